/*
 * Defines the debug message texts as static string constants, each resolved once when the class
 * initialises by calling getString, inherited from MessageCatalog, with the bundle name, a key
 * equal to the constant's name, and a built-in English text. Numbered placeholders such as {0} and
 * {1} are left in the text for the caller to fill when logging.
 */
package com.velvedex.wave.applets.ael.messages;

public class DebugMessages extends MessageCatalog {
  /**
   * Declared above the constants on purpose: static fields initialise in textual order, and a
   * constant placed before this line would call getString with a null bundle name.
   */
  static String bundle = "ael.messages.debugmessages";

  /**
   * Every field is static, so reading a message needs no instance.
   */
  public DebugMessages() {
  }

  /**
   * Lookups run when DebugMessages is first initialised, and later bundle changes don't alter
   * these already-assigned values. Because the initialisers are method calls rather than constant
   * expressions, the compiler doesn't inline them into other classes.
   */
  public static final String D0001 = getString(bundle, "D0001", "AEL.init().");
  public static final String D0002 = getString(bundle, "D0002", "AEL.destroy().");
  /**
   * Two placeholders in order: filled with 3 and 2, this reads "AEL.init() Num AEL applets=3. Num
   * initialised AEL applets=2."
   */
  public static final String D0003 = getString(bundle, "D0003", "AEL.init() Num AEL applets={0}. Num initialised AEL applets={1}.");
  /**
   * D0010 follows D0003: keys need not be consecutive, and each constant's key repeats its own
   * name.
   */
  public static final String D0010 = getString(bundle, "D0010", "SessionManager.processTransaction() user {0} logged in.");
  /**
   * Messages ending in "created.." take no arguments and mark a manager's construction.
   */
  public static final String D0011 = getString(bundle, "D0011", "ColorManager created..");
  public static final String D0012 = getString(bundle, "D0012", "ColorManager.resync() response code = {0}.");
  public static final String D0013 = getString(bundle, "D0013", "ColorManager.processTransaction() adding color {0}.");
  public static final String D0014 = getString(bundle, "D0014", "ToolComponent.doGet() ..done get, {0}.");
  public static final String D0015 = getString(bundle, "D0015", "ToolComponent.constructGetQueryString() value ={0}.");
  public static final String D0016 = getString(bundle, "D0016", "ToolComponent.showDocument() query = {0}.");
  public static final String D0017 = getString(bundle, "D0017", "Tool() adding {0} tool component.");
  /**
   * {0} names the thread being started.
   */
  public static final String D0018 = getString(bundle, "D0018", "Tool.run() starting tool execution thread {0}.");
  public static final String D0019 = getString(bundle, "D0019", "PreferenceManager created..");
  /**
   * {0} is the preference name and {1} its new value, so setting a key refresh to 30 gives
   * "PreferencePanel.apply() setting preference refresh=30."
   */
  public static final String D0020 = getString(bundle, "D0020", "PreferencePanel.apply() setting preference {0}={1}.");
  public static final String D0021 = getString(bundle, "D0021", "PreferencePanel.apply() applying changed preferences..");
  public static final String D0022 = getString(bundle, "D0022", "PreferencesWindow.save() saving preferences.. {0}.");
  public static final String D0023 = getString(bundle, "D0023", "PreferencesWindow created..");
  public static final String D0024 = getString(bundle, "D0024", "ProgressWindow created..");
  public static final String D0025 = getString(bundle, "D0025", "MenuManager created..");
  public static final String D0026 = getString(bundle, "D0026", "MenuManager.resync() response code = {0}.");
  public static final String D0027 = getString(bundle, "D0027", "MenuManager.processTransaction() adding menu {0} to cache.");
  public static final String D0028 = getString(bundle, "D0028", "MenuManager.createMenu() creating JMenu {0}.");
  /**
   * Argument order matters: {0} is the sub menu and {1} the parent menu, matching the order in the
   * text.
   */
  public static final String D0029 = getString(bundle, "D0029", "MenuManager.addMenuItems() adding sub menu {0} to {1} menu.");
  public static final String D0030 = getString(bundle, "D0030", "MenuManager.addMenuItems() adding separator to {0} menu.");
  public static final String D0031 = getString(bundle, "D0031", "MenuManager.addMenuItems() adding tool item {0} to {1} menu.");
  public static final String D0032 = getString(bundle, "D0032", "ConversionManager created..");
  public static final String D0033 = getString(bundle, "D0033", "ConversionManager.resync() response code = {0}.");
  public static final String D0034 = getString(bundle, "D0034", "ConversionManager.processTransaction() conversions cached.");
  public static final String D0035 = getString(bundle, "D0035", "ViewManager created..");
  public static final String D0036 = getString(bundle, "D0036", "ViewManager.resync() response code = {0}.");
  public static final String D0037 = getString(bundle, "D0037", "ViewManager.getColumns()  returning columns for view {0}.");
  public static final String D0038 = getString(bundle, "D0038", "ViewManager.processTransaction()  add view {0}, {1}.");
  public static final String D0039 = getString(bundle, "D0039", "ViewManager.addViewListener() for entity {0}, {1}.");
  public static final String D0040 = getString(bundle, "D0040", "ViewManager.removeViewListener() for entity {0}, {1}.");
  public static final String D0041 = getString(bundle, "D0041", "EntityManager created..");
  public static final String D0042 = getString(bundle, "D0042", "EntityManager.run() starting refresh thread..");
  public static final String D0043 = getString(bundle, "D0043", "EntityManager.run() refresh thread stopped.");
  /**
   * Same pattern of {0} preference and {1} new value as D0054, D0057 and D0061.
   */
  public static final String D0044 = getString(bundle, "D0044", "EntityManager.preferenceChangePerformed() preference = {0}, new value = {1}.");
  public static final String D0045 = getString(bundle, "D0045", "EntityManager.resync() response code = {0}");
  public static final String D0046 = getString(bundle, "D0046", "EntityManager.processRefresh() ..completed.");
  /**
   * The escaped quotes put literal double quotes around the entity name, e.g. entity "X" firing
   * update.
   */
  public static final String D0047 = getString(bundle, "D0047", "EntityManager.processRefresh() entity \"{0}\" firing update.");
  public static final String D0048 = getString(bundle, "D0048", "EntityManager.storeEntityData() Processing {0}");
  public static final String D0049 = getString(bundle, "D0049", "EntityManager.storeEntityData() completed entity processing.");
  public static final String D0050 = getString(bundle, "D0050", "EntityManager.addEntityListener() for entity {0}, {1}.");
  public static final String D0051 = getString(bundle, "D0051", "EntityManager.removeEntityListener() from entity {0}, {1}.");
  /**
   * Takes no arguments; the whole sentence is fixed text.
   */
  public static final String D0052 = getString(bundle, "D0052", "EventPanel.updateView() EntityManager is currently uninitialised. Unable to display events.");
  public static final String D0053 = getString(bundle, "D0053", "EntityManager.getEntityRowData() found rowdata for entity{0}, serial{1}");
  public static final String D0054 = getString(bundle, "D0054", "EventCellRenderer.preferenceChangePerformed() preference = {0}, new value = {1}.");
  public static final String D0055 = getString(bundle, "D0055", "EventPanel.displayEmptyTable() 0 rows matched.");
  public static final String D0056 = getString(bundle, "D0056", "EventPanel.updateRowDisplay() Updating events.");
  public static final String D0057 = getString(bundle, "D0057", "MonitorPanel.preferenceChangePerformed() preference = {0}, new value = {1}.");
  public static final String D0058 = getString(bundle, "D0058", "TableCellColorManager.run() Starting Flash thread..");
  public static final String D0059 = getString(bundle, "D0059", "TableCellColorManager.run() Flash thread stopped.");
  public static final String D0060 = getString(bundle, "D0060", "EventPanel.dataEventPerformed() source is {0}");
  public static final String D0061 = getString(bundle, "D0061", "SummaryBar.preferenceChangePerformed() preference = {0}, new value = {1}.");
  public static final String D0062 = getString(bundle, "D0062", "EventManager.setFrozen() {0}.");
  /**
   * Two second counts: with 40 and 20 it reads "Last update was 40 seconds ago. Next resync will
   * be in  20 seconds."
   */
  public static final String D0063 = getString(bundle, "D0063", "EventManager.ResyncThread.run() Last update was {0} seconds ago. Next resync will be in  {1} seconds.");
  public static final String D0064 = getString(bundle, "D0064", "EventManager.ResyncThread.die() thread is stopping..");
  public static final String D0065 = getString(bundle, "D0065", "RowCache created..");
  public static final String D0066 = getString(bundle, "D0066", "FilterManager created....");
  /**
   * Unlike the others, this text carries no class or method prefix.
   */
  public static final String D0067 = getString(bundle, "D0067", "Adding filter {0}");
  public static final String D0068 = getString(bundle, "D0068", "FilterManager.resync() response code {0}");
  /**
   * Keys jump from D0068 to D0100; the D01xx range holds connection and entity validation
   * messages.
   */
  public static final String D0100 = getString(bundle, "D0100", "HttpGluCe.getConnection() url is {0}");
  public static final String D0101 = getString(bundle, "D0101", "Entity.validateSummaryData()no row data found for row {0}.");
  /**
   * The \n escape splits this message into two lines wherever it is printed.
   */
  public static final String D0102 = getString(bundle, "D0102", "Entity.validateSummaryData() {0} row(s) rationalized.  \nStateChange reset for next request.");
  /**
   * {0} is the row for which no data was found.
   */
  public static final String D0103 = getString(bundle, "D0103", "Entity.validateRowData() No row data found for row {0}, removing from table datasource Nova.");

}
