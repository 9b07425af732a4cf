/*
 * Defines the warning texts as public string constants. Each one is resolved once, when the class
 * initializes, by calling the inherited getString with the bundle name, a key equal to the
 * constant's name and an English fallback text. Most texts begin with the class and method that
 * report the warning. Numbered markers such as {0} show where the reporting code's arguments go.
 */
package com.velvedex.wave.applets.ael.messages;

public class WarningMessages
  extends MessageCatalog
{
  /**
   * This field must stay above the constants. Static initializers run in textual order, so every
   * getString call below reads it only after it has been assigned. Reassigning it later has no
   * effect, because the constants are computed only once.
   */
  static String bundle = "ael.messages.warningmessages";
  /**
   * In each of the three preference warnings, {0} is the caught exception value, {1} the
   * preference being processed and {2} the default used instead. The \n puts the fallback notice
   * on a second line.
   */
  public static final String W0002 = getString(bundle, "W0002", 
                                               "SessionManager.processStringPreference() caught exception value = {0}, while processing {1} preference.\nUsing default value {2}");
  public static final String W0003 = getString(bundle, "W0003", 
                                               "SessionManager.processIntegerPreference() caught exception value = {0}, while processing {1} preference.\nUsing default value {2}");
  public static final String W0004 = getString(bundle, "W0004", 
                                               "SessionManager.processBooleanPreference() caught exception value = {0}, while processing {1} preference.\nUsing default value {2}");
  public static final String W0005 = getString(bundle, "W0005", 
                                               "EventPanel.init() Failed to set Table cell renderer");
  /**
   * {0} is the transaction type that was not recognised; W0011 and W0012 use the same slot the
   * same way.
   */
  public static final String W0006 = getString(bundle, "W0006", 
                                               "SessionManager.processTransaction() unknown transaction type {0}");
  public static final String W0007 = getString(bundle, "W0007", 
                                               "SessionManager.processTransaction() property not found '{0}'");
  public static final String W0008 = getString(bundle, "W0008", 
                                               "PreferenceManager.addPreferenceChangeListener() Preference not found {0}");
  /**
   * This one takes no arguments, because the fallback text is already a complete sentence.
   */
  public static final String W0009 = getString(bundle, "W0009", 
                                               "PreferencesWindow.init() pack() exception. Setting window to default size.");
  public static final String W0010 = getString(bundle, "W0010", 
                                               "MenuManager.getMenu() unable to retrieve menu {0}");
  public static final String W0011 = getString(bundle, "W0011", 
                                               "EntityManager.processTransaction() unknown transaction type {0}.");
  public static final String W0012 = getString(bundle, "W0012", 
                                               "EntityManager.processRefresh() unknown transaction type {0}.");
  /**
   * It has two slots: {0} is the item that could not be extracted and {1} is the serial of the row
   * it was read from.
   */
  public static final String W0013 = getString(bundle, "W0013", 
                                               "EntityManager.storeRow() unable to extract {0} for serial {1}.");
  public static final String W0014 = getString(bundle, "W0014", 
                                               "EventPanel.updateView() EntityManager is currently unavailable (null). Unable to display events.");
  public static final String W0016 = getString(bundle, "W0016", 
                                               "EventPanel.createPopupMenu() {0} menu not available.");
  public static final String W0017 = getString(bundle, "W0017", 
                                               "AlertStatus.init() Failed to set Table cell renderer");
  /**
   * There is no argument slot here; the text itself states that 0 is used as the fallback.
   */
  public static final String W0018 = getString(bundle, "W0018", 
                                               "EntityManager.processRefresh() Failed to to obtain LastKnownStateChange, using 0.");
  public static final String W0019 = getString(bundle, "W0019", 
                                               "EntityManager.addEntityMessageListener() entity {0} does not exist!");
  public static final String W0020 = getString(bundle, "W0020", 
                                               "Entity.validateRowNovaSequence() caught Exception {0}!");
  public static final String W0021 = getString(bundle, "W0021", 
                                               "FilterManager.getFiltereredRows() caught Exception {0}!");
  public static final String W0022 = getString(bundle, "W0022", 
                                               "FindWindow.init() caught Exception {0}! Unable to set window icon.");
  /**
   * {0} receives the IllegalArgumentException, and the text says the short date-time format is
   * used instead.
   */
  public static final String W0023 = getString(bundle, "W0023", 
                                               "CustomTimeFormat.applyPatten() caught IllegalArgumentException {0}! Using 'short' DateTime format.");
  public static final String W0024 = getString(bundle, "W0024", 
                                               "FlashManager caught Exception {0}!");
  /**
   * W0025 and W0026 name no class or method and speak to the user rather than to a maintainer,
   * unlike the other texts.
   */
  public static final String W0025 = getString(bundle, "W0025", 
                                               "This entity is unavailable! Contact your administrator.");
  public static final String W0026 = getString(bundle, "W0026", 
                                               "No view available for this entity!  Contact your administrator.");
  /**
   * W0022, W0027, W0028 and W0034 share one pattern, in which {0} is the exception that stopped a
   * window icon from being set.
   */
  public static final String W0027 = getString(bundle, "W0027", 
                                               "InformationWindow.init() caught Exception {0}! Unable to set window icon.");
  public static final String W0028 = getString(bundle, "W0028", 
                                               "JournalDialog.init() caught Exception {0}! Unable to set window icon.");
  public static final String W0029 = getString(bundle, "W0029", 
                                               "PreferencesWindow.help() caught Exception {0}!");
  public static final String W0030 = getString(bundle, "W0030", 
                                               "JournalDialog.doActionHelp() caught Exception {0}!");
  public static final String W0031 = getString(bundle, "W0031", 
                                               "InformationWindow.doActionHelp() caught Exception {0}!");
  public static final String W0032 = getString(bundle, "W0032", 
                                               "FindWindow.actionPerformed() caught Exception {0}!");
  public static final String W0033 = getString(bundle, "W0033", 
                                               "AEL.actionPerformed() caught Exception {0}!");
  public static final String W0034 = getString(bundle, "W0034", 
                                               "AELProgressWindow.() caught Exception {0}! Unable to set window icon.");
}
