package com.velvedex.wave.applets.ael.messages;

/**
 * <p>Title: ErrorMessages</p>
 * <p>Description: The set of Error messages to to be user by the Active Event List</p>
 */

public class ErrorMessages extends MessageCatalog {

  /**
   * The constants below are computed by static initializers, which run in the order they are
   * written, so this field must stay above them. If it were moved below, every getString call
   * would receive a null bundle name. It is not final, so reassigning it later has no effect on
   * messages already loaded.
   */
  static String bundle = "ael.messages.errormessages";

  /**
   * ColorManager.resync()
   * <p>Message: ColorManager.resync() caught unknown exception, {0}.</p>
   * <p>Translation: ColorManager.resync() unknown exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0001 = getString(ErrorMessages.bundle, "E0001", "ColorManager.resync() caught unknown exception, {0}.");

  /**
   * ColorManager.processTransaction()
   * <p>Message: ColorManager.processTransaction() property not found {0}.</p>
   * <p>Translation: ColorManager.processTransaction() unable to find {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Serial</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0002 = getString(ErrorMessages.bundle, "E0002", "ColorManager.processTransaction() property not found {0}.");

  /**
   * ColorManager.getColor()
   * <p>Message: ColorManager.getColor() caught exception, value = {0}, state = {1}.</p>
   * <p>Translation: ColorManager.getColor() exception {3}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = ??</li><li> {1} = ??</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0003 = getString(ErrorMessages.bundle, "E0003", "ColorManager.getColor() caught exception, value = {0}, state = {1}.");

  /**
   * ColorManager.preferenceChangePerformed()
   * <p>Message: ColorManager.preferenceChangePerformed() caught exception setting {0} preference, {1}.</p>
   * <p>Translation: ColorManager.preferenceChangePerformed() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = {preference name}.</li><li> {1} = {exception}.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0004 = getString(ErrorMessages.bundle, "E0004", "ColorManager.preferenceChangePerformed() caught exception setting {0} preference, {1}.");

  /**
   * HttpGlue.getConnection()
   * <p>Message: HttpGlue.getConnection() url ={0}, caught exception, {1}.</p>
   * <p>Translation: HttpGlue.getConnection() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The url.</li> <li> {1} = The exception caught.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0005 = getString(ErrorMessages.bundle, "E0005", "HttpGlue.getConnection() url ={0}, caught exception, {1}.");

  /**
   * ToolComponent.sortSelectedRowData()
   * <p>Message: ToolComponent.sortSelectedRowData() Unable to find row data for row {0}.</p>
   * <p>Translation: ToolComponent.sortSelectedRowData() Unable to find row data, {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The row number (returned by calling jTableSelection.getSelectionModel().getMinSelectionIndex())</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0006 = getString(ErrorMessages.bundle, "E0006", "ToolComponent.sortSelectedRowData() Unable to find row data for row {0}.");

  /**
   * ToolComponent.getUserParams()
   * <p>Message: ToolComponent.getUserParams() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.getUserParams() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0007 = getString(ErrorMessages.bundle, "E0007", "ToolComponent.getUserParams() caught exception, {0}.");
  

  /**
   * ToolComponent.doGet()
   * <p>Message: ToolComponent.doGet() caught MalformedURL exception, {0}.</p>
   * <p>Translation: ToolComponent.doGet() Malformed URL ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The URL caught.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0008 = getString(ErrorMessages.bundle, "E0008", "ToolComponent.doGet() caught MalformedURL exception, {0}.");

  /**
   * ToolComponent.doGet()
   * <p>Message: ToolComponent.doGet() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.doGet() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception caught.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0009 = getString(ErrorMessages.bundle, "E0009", "ToolComponent.doGet() caught exception, {0}.");

/**
   * ToolComponent.constructGetQueryString()
   * <p>Message: ToolComponent.constructGetQueryString() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.constructGetQueryString() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception caught.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0010 = getString(ErrorMessages.bundle, "E0010", "ToolComponent.constructGetQueryString() caught exception, {0}.");

  /**
   * ToolComponent.showDocument()
   * <p>Message: ToolComponent.showDocument() caught MalformedURL exception, {0}.</p>
   * <p>Translation: ToolComponent.showDocument() Malformed URL ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception caught.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0011 = getString(ErrorMessages.bundle, "E0011", "ToolComponent.showDocument() caught MalformedURL exception, {0}.");

  /**
   * Tool()
   * <p>Message: Tool() caught exception, {0}.</p>
   * <p>Translation: Tool() exception {0} errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0012 = getString(ErrorMessages.bundle, "E0012", "Tool() caught exception, {0}.");

  /**
   * PreferenceManager()
   * <p>Message: PreferenceManager.getBooleanPreference() {0}, caught exception {1}.</p>
   * <p>Translation: PreferenceManager.getBooleanPreference() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Preference Name</li><li>{1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0013 = getString(ErrorMessages.bundle, "E0013", "PreferenceManager.getBooleanPreference() {0}, caught exception {1}.");

  /**
   * PreferenceManager()
   * <p>Message: PreferenceManager.getIntegerPreference() {0}, caught exception {1}.</p>
   * <p>Translation: PreferenceManager.getIntegerPreference() (errno = {path}, exception {1}).</p>
   * <p>Arguments: <ol><li> {0} = Preference Name.</li><li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0014 = getString(ErrorMessages.bundle, "E0014", "PreferenceManager.getIntegerPreference() {0}, caught exception {1}.");

  /**
   * PreferenceManager()
   * <p>Message: PreferenceManager.getStringPreference() {0}, caught exception {1}.</p>
   * <p>Translation: PreferenceManager.getStringPreference() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Preference Name.</li> <li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0015 = getString(ErrorMessages.bundle, "E0015", "PreferenceManager.getStringPreference() {0}, caught exception {1}.");

  /**
   * PreferencePanel
   * <p>Message: PreferencePanel.initialiseCheckBoxPreference() {0}, caught exception {1}.</p>
   * <p>Translation: PreferencePanel.initialiseCheckBoxPreference() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = CheckBoxPreference name.</li><li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0016 = getString(ErrorMessages.bundle, "E0016", "PreferencePanel.initialiseCheckBoxPreference() {0}, caught exception {1}.");

  /**
   * PreferencePanel
   * <p>Message: PreferencePanel.initialiseRadioButtonPreference() {0}, caught exception {1}.</p>
   * <p>Translation: PreferencePanel.initialiseRadioButtonPreference() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = RadioButtonPreference name.</li><li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0017 = getString(ErrorMessages.bundle, "E0017", "PreferencePanel.initialiseRadioButtonPreference() {0}, caught exception {1}.");

  /**
   * FontPreferncePanel
   * <p>Message: FontPreferencePanel.initaliseFontSizeCombo() {0}, caught exception {1}.</p>
   * <p>Translation: FontPreferencePanel.initaliseFontSizeCombo() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The preference name.<li><li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0018 = getString(ErrorMessages.bundle, "E0018", "FontPreferencePanel.initaliseFontSizeCombo() {0}, caught exception {1}.");

  /**
   * FontPreferncePanel
   * <p>Message: FontPreferencePanel.initaliseFontNameCombo() {0}, caught exception {1}.</p>
   * <p>Translation: FontPreferencePanel.initaliseFontNameCombo() exception {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The preference name.</li><li> {1} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0019 = getString(ErrorMessages.bundle, "E0019", "FontPreferencePanel.initaliseFontNameCombo() {0}, caught exception {1}.");

  /**
   * PreferecesWindow
   * <p>Message: PreferencesWindow.save() caught MalformedURL exception, {0}.</p>
   * <p>Translation: PreferencesWindow.save() Malformed URL ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The url</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0020 = getString(ErrorMessages.bundle, "E0020", "PreferencesWindow.save() caught MalformedURL exception, {0}.");

  /**
   * PreferencesWindow.save()
   * <p>Message: PreferencesWindow.save() caught exception, {0}.</p>
   * <p>Translation: PreferencesWindow.save() exception ({0}.), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The exception.<ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0021 = getString(ErrorMessages.bundle, "E0021", "PreferencesWindow.save() caught exception, {0}.");

  /**
   * MenuManger
   * <p>Message: MenuManager processTransaction() caught exception, {0}.</p>
   * <p>Translation: MenuManager.processTransaction() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The exception.<ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0024 = getString(ErrorMessages.bundle, "E0024", "MenuManager processTransaction() caught exception, {0}.");

  /**
   * MenuManger.resync()
   * <p>Message: MenuManager.resync() inputstream is null!</p>
   * <p>Translation: MenuManager.resync() invalid stream has been created!, errno = {path}</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0025 = getString(ErrorMessages.bundle, "E0025", "MenuManager.resync() inputstream is null!");

  /**
   * MenuManger.resync()
   * <p>Message: MenuManager.resync() Caught exception {0}.</p>
   * <p>Translation: MenuManager.resync() exception, {0}, errno = {path}</p>
   * <p>Arguments: <ol><li>{0} = The caught exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0026 = getString(ErrorMessages.bundle, "E0026", "MenuManager.resync() Caught exception {0}.");

  /**
   * MenuManger.createMenu()
   * <p>Message: MenuManager.createMenu() Caught exception {0}.</p>
   * <p>Translation: MenuManger.createMenu()  exception {0}, errno = {path}</p>
   * <p>Arguments: <ol><li>{0} = the caught exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0027 = getString(ErrorMessages.bundle, "E0027", "MenuManager.createMenu() Caught exception {0}.");

  /**
   * MenuManger.addMenuItem()
   * <p>Message: MenuManager.addMenuItems() Caught exception {0}.</p>
   * <p>Translation: MenuManger.addMenuItmes() exception {0}, errno = {path}</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0028 = getString(ErrorMessages.bundle, "E0028", "MenuManager.addMenuItems() Caught exception {0}.");


/**
   * MenuManger.resync()
   * <p>Message: MenuManager.resync() Unable to load menu data!</p>
   * <p>Translation: MenuManger.resync() can't load menu data from server., errno = {path}</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0029 = getString(ErrorMessages.bundle, "E0029", "MenuManager.resync() Unable to load menu data!");

  /**
   * ColorManager.resync()
   * <p>Message: ColorManager.resync() Unable to load color data!</p>
   * <p>Translation: ColorManager.resync() unable to load data, errno = {path}</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0030 = getString(ErrorMessages.bundle, "E0030", "ColorManager.resync() Unable to load color data!");

  /**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() caught ConnectException exception, {0}.</p>
   * <p>Translation: ConversionManager.resync() connect exception ({0}), errno {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0031 = getString(ErrorMessages.bundle, "E0031", "ConversionManager.resync() caught ConnectException exception, {0}.");
  /**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() caught IOException exception, {0}.</p>
   * <p>Translation: ConversionManager.resync() IO exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0032 = getString(ErrorMessages.bundle, "E0032", "ConversionManager.resync() caught IOException exception, {0}.");

  /**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() caught ParseException exception, {0}.</p>
   * <p>Translation: ConversionManager.resync() Parse exception ({0}.), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0033 = getString(ErrorMessages.bundle, "E0033", "ConversionManager.resync() caught ParseException exception, {0}.");

  /**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() caught unknown exception, {0}.</p>
   * <p>Translation: ConversionManager.resync() exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0034 = getString(ErrorMessages.bundle, "E0034", "ConversionManager.resync() caught unknown exception, {0}.");

 /**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() Unable to load conversion data!</p>
   * <p>Translation: ConversionManager.resync() unable to load data - errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0035 = getString(ErrorMessages.bundle, "E0035", "ConversionManager.resync() Unable to load conversion data!");

  /**
   * ConversionManager.getConversion()
   * <p>Message: ConversionManager.getConversion() Caught NoSuchItemException {0}, for column {1}, value = {2}.</p>
   * <p>Translation: ConversionManager.getConversion() NoSuchItemException ({0}), filed = {1}, value = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Conversion Field</li><li>{2} = Conversion Value</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0036 = getString(ErrorMessages.bundle, "E0036", "ConversionManager.getConversion() Caught NoSuchItemException {0}, for column {1}, value = {2}.");

/**
   * ConversionManager.getConversion()
   * <p>Message: ConversionManager.getConversion() Caught unknown exception {0}, for column {1}, value = {2}.</p>
   * <p>Translation: ConversionManger.getConversion() unknown exception ({0}), filed = {1}, value = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><li> {1} = Conversion Field</li><li> {2} = Conversion Value</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0037 = getString(ErrorMessages.bundle, "E0037", "ConversionManager.getConversion() Caught unknown exception {0}, for column {1}, value = {2}.");

/**
   * ConversionManager.columnIsConverted()
   * <p>Message: ConversionManager.columnIsConverted() Caught NoSuchItemException {0}, column = {1}.</p>
   * <p>Translation: ConversionManger.columnIsConverted() No such conversion ({0}), field = {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Conversion field</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0038 = getString(ErrorMessages.bundle, "E0038", "ConversionManager.columnIsConverted() Caught NoSuchItemException {0}, column = {1}.");

/**
   * ConversionManager.resync()
   * <p>Message: ConversionManager.resync() inputstream is null!</p>
   * <p>Translation: ConversionManager.resync() invalid stream has been created!,  errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0039 = getString(ErrorMessages.bundle, "E0039", "ConversionManager.resync() inputstream is null!");

  /**
   * VeiwManager.resync()
   * <p>Message: ViewManager.resync() caught unknown exception, {0}.</p>
   * <p>Translation: ViewManager.resync() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0040 = getString(ErrorMessages.bundle, "E0040", "ViewManager.resync() caught unknown exception, {0}.");

/**
   * VeiwManager.getColumns()
   * <p>Message: ViewManager.getColumns() no columns found for view {0}.</p>
   * <p>Translation:  ViewManager.getColumns() view not found {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The view</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0041 = getString(ErrorMessages.bundle, "E0041", "ViewManager.getColumns() no columns found for view {0}.");

  /**
   * VeiwManager.resync()
   * <p>Message: ViewManager.processTransaction() NoSuchItemException caught {0}.</p>
   * <p>Translation: ViewManager.processTransaction() NoSuchItemException({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0042 = getString(ErrorMessages.bundle, "E0042", "ViewManager.processTransaction() NoSuchItemException caught {0}.");

  /**
   * EntityManager.preferenceChangePerformed()
   * <p>Message: EntityManager.prefrenceChangePerformed() caught exception ({0}), preference = {1}, value ={2}.</p>
   * <p>Translation: EntityManager.prefrenceChangePerformed() exception ({0}), preference = {1}, value = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li> {1} = Preference name</li><li> {2} = Preference value</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0043 = getString(ErrorMessages.bundle, "E0043", "EntityManager.prefrenceChangePerformed() caught exception ({0}), preference = {1}, value ={2}.");

/**
   * EntityManager.resync()
   * <p>Message: EntityManager.resync() inputstream is null!</p>
   * <p>Translation: EntityManager.resync() invalid stream has been created!, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0044 = getString(ErrorMessages.bundle, "E0044", "EntityManager.resync() inputstream is null!");

  /**
   * EntityManager.processRefresh()
   * <p>Message: EntityManager.processRefresh() NoSuchItemException caught {0}.</p>
   * <p>Translation: EntityManager.processRefresh() NoSuchItemException ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0045 = getString(ErrorMessages.bundle, "E0045", "EntityManager.processRefresh() NoSuchItemException caught {0}.");

  /**
   * EntityManager.storeEntityData()
   * <p>Message: EntityManager.storeEntityData() Expected Nova type "{0}", found "{1}".</p>
   * <p>Translation: EntityManager.storeEntityData() Nova type expected as "{0}", found as "{1}", errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Expected type</li><li>{1} = Type found</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0046 = getString(ErrorMessages.bundle, "E0046", "EntityManager.storeEntityData() Expected Nova type \"{0}\", found \"{1}\".");

  /**
   * EntityManager.storeEntityData()
   * <p>Message: EntityManager.storeEntityData() caught NoSuchItemException {0}.</p>
   * <p>Translation: EntityManager.storeEntityData() NoSuchItemException ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0047 = getString(ErrorMessages.bundle, "E0047", "EntityManager.storeEntityData() caught NoSuchItemException {0}.");

  /**
   * EntityManager.getEntityRowData()
   * <p>Message: EntityManager.getEntityRowData() entity {0} not found!</p>
   * <p>Translation: EntityManager.getEntityRowData() entity ({0}) not found, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = This entity name.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0048 = getString(ErrorMessages.bundle, "E0048", "EntityManager.getEntityRowData() entity {0} not found!");

    /**
   * EntityManager.getEntityRowData()
   * <p>Message: EntityManager.getEntityRowData() unable to find row data for serial {0}!</p>
   * <p>Translation: EntityManager.getEntityRowData() serial ({0}) not found, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The serial.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0049 = getString(ErrorMessages.bundle, "E0049", "EntityManager.getEntityRowData() unable to find row data for serial {0}!");

  /**
   * EntityManager>getRowSeverity()
   * <p>Message: EntityManager.getRowSeverity() unable to find severity for serial {0}.</p>
   * <p>Translation: EntityManager.getRowSeverity() severity not found for serial ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Serial</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0050 = getString(ErrorMessages.bundle, "E0050", "EntityManager.getRowSeverity() unable to find severity for serial {0}.");

 /**
   * EventPanel.filterOnSelectedCell()
   * <p>Message: EventPanel.filterOnSelectedCell() caught exception {0}.</p>
   * <p>Translation: EventPanel.filterOnSelectedCell() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0051 = getString(ErrorMessages.bundle, "E0051", "EventPanel.filterOnSelectedCell() caught exception {0}.");

  /**
   * EventPanel.updateView()
   * <p>Message: EventPanel.updateView() unable to find view for entity "{0}".</p>
   * <p>Translation: EventPanel.updateView() view not found for entity ({0}) , errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Entity</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0052 = getString(ErrorMessages.bundle, "E0052", "EventPanel.updateView() unable to find view for entity \"{0}\".");

 /**
   * EventPanel.updateView()
   * <p>Message: EventPanel.updateView() unable to find columns for view "{0}".</p>
   * <p>Translation: EventPanel.updateView() columns not found for view ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = View</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0053 = getString(ErrorMessages.bundle, "E0053", "EventPanel.updateView() unable to find columns for view \"{0}\".");

/**
   * EventPanel.getSelectedSerials()
   * <p>Message: EventPanel.getSelectedSerials() caught NoSuchItemException, {0}. Unable to find {1} for row {2}.</p>
   * <p>Translation: EventPanel.getSelectedSerials() NoSuchItemException ({0}), field = {1}, row = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Field</li><li>{2} = Row</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0054 = getString(ErrorMessages.bundle, "E0054", "EventPanel.getSelectedSerials() caught NoSuchItemException, {0}. Unable to find {1} for row {2}.");

/**
   * EventPanel.getSelectedSerials()
   * <p>Message: EventPanel.getSelectedSerials() caught exception {0}, row number {1}.</p>
   * <p>Translation: EventPanel.getSelectedSerials() exception {0}, row number = {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = The exception</li><li>{1} = The row number</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0055 = getString(ErrorMessages.bundle, "E0055", "EventPanel.getSelectedSerials() caught exception {0}, row number {1}.");

  /**
   * EventPanel.displayEmptyTable()
   * <p>Message: EventPanel.displayEmptyTable() caught NoSuchItemException {0}.</p>
   * <p>Translation: EventPanel.displayEmptyTable() NoSuchItemException ({0}) calling updateStatusBar(), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0056 = getString(ErrorMessages.bundle, "E0056", "EventPanel.displayEmptyTable() caught NoSuchItemException {0}.");


/**
   * MonitorPanel.validateSummaryComponents()
   * <p>Message: MonitorPanel.validateSummaryComponents() caught Exception {0}.</p>
   * <p>Translation: MonitorPanel.validateSummaryComponents() caught excepion {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0057 = getString(ErrorMessages.bundle, "E0057", "MonitorPanel.validateSummaryComponents() caught Exception {0}.");

  /**
   * MonitorPanel.createDistributionMeter()
   * <p>Message: MonitorPanel.createDistributionMeter() caught Exception {0}. Setting distribution meter to {1}.</p>
   * <p>Translation: MonitorPanel.createDistributionMeter() Exception ({0}), setting distribution meter = {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Meter to set</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0058 = getString(ErrorMessages.bundle, "E0058", "MonitorPanel.createDistributionMeter() caught Exception {0}. Setting distribution meter to {1}.");

  /**
   * FlashManager.updateRowMap()
   * <p>Message: FlashManager.updateRowMap() caught ArrayIndexOutOfBoundsException {0}.</p>
   * <p>Translation: FlashManager.updateRowMap() ArrayIndexOutOfBounds ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0060 = getString(ErrorMessages.bundle, "E0060", "FlashManager.updateRowMap() caught ArrayIndexOutOfBoundsException {0}.");

  /**
   * EventCellRenderer.recalculateTableFont()
   * <p>Message: EventCellRenderer.recalculateTableFont() caught Exception {0}.</p>
   * <p>Translation: EventCellRenderer.recalculateTableFont() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0062 = getString(ErrorMessages.bundle, "E0062", "EventCellRenderer.recalculateTableFont() caught Exception {0}.");

  /**
   * FindWindow.setColumns()
   * <p>Message: FindWindow.setColumns() caught Exception {0}.</p>
   * <p>Translation: FindWindow.setColumns() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0063 = getString(ErrorMessages.bundle, "E0063", "FindWindow.setColumns() caught Exception {0}.");

  /**
   * EventCellRender.draw()
   * <p>Message: EventCellRenderer.draw() caught Exception {0} rendering row {1}, column {2}.</p>
   * <p>Translation: EventPanel.draw() exception {0}, row = {1}, column = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception<li>{1} = Row</li><li>{2} = Column</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0065 = getString(ErrorMessages.bundle, "E0065", "EventCellRenderer.draw() caught Exception {0} rendering row {1}, column {2}.");

/**
   * ListTableEx.paintComponent()
   * <p>Message: ListTableEx.paintComponent() caught Exception {0}.</p>
   * <p>Translation: ListTableEx.paintComponent() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0066 = getString(ErrorMessages.bundle, "E0066", "ListTableEx.paintComponent() caught Exception {0}.");

  /**
   * ListTableEx.doSmartMatch()
   * <p>Message: ListTableEx.doSmartMatch() caught Exception {0} performing smart match on row {1}, column {2}..</p>
   * <p>Translation: ListTableEx.doSmartMatch() exception {0} performing smart match on row = {1},
   * column = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><li>{1} = Row</li><li>{2} = Column</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0067 = getString(ErrorMessages.bundle, "E0067", "ListTableEx.doSmartMatch() caught Exception {0} performing smart match on row {1}, column {2}..");

  /**
   * EntityManager.processTransaction()
   * <p>Message: EntityManager.processTransaction() NoSuchItemException caught {0}.</p>
   * <p>Translation: EntityManager.processTransaction() NoSuchItemException ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0068 = getString(ErrorMessages.bundle, "E0068", "EntityManager.processTransaction() NoSuchItemException caught {0}.");

/**
   * EntityManager.processRefresh()
   * <p>Message: EntityManager.processRefresh() caught Exception {0}.</p>
   * <p>Translation: EntityManager.processRefresh() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0069 = getString(ErrorMessages.bundle, "E0069", "EntityManager.processRefresh() caught Exception {0}.");

  /**
   * EntityManager.processRefresh()
   * <p>Message: EntityManager.processRefresh() caught ClassCastException {0}.</p>
   * <p>Translation: EntityManager.processRefresh()  ClassCastException {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0070 = getString(ErrorMessages.bundle, "E0070", "EntityManager.processRefresh() caught ClassCastException {0}.");

  /**
   * SummaryBar.dataEventPerformed
   * <p>Message: SummaryBar.dataEventPerformed() caught Exception {0} updating data from source {1}.</p>
   * <p>Translation: SummaryBar.dataEventPerformed() exception {0}, source= {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} =  Exception</li><li> {1} = Source</li>
   * <p>Applet No:</p>
   */
  public static final String
      E0080 = getString(ErrorMessages.bundle, "E0080", "SummaryBar.dataEventPerformed() caught Exception {0} updating data from source {1}.");

 /**
   * AEL.acitonPerformed()
   * <p>Message: AEL.actionPerformed() caught MalformedURLException {0} from actionurl= {1}.</p>
   * <p>Translation: AEL.actionPerformed() caught MlaformetURL ({0}), actionurl= {1}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Action url</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0081 = getString(ErrorMessages.bundle, "E0081", "AEL.actionPerformed() caught MalformedURLException {0} from actionurl= {1}.");

  /**
   * FindWindow.findNext()
   * <p>Message: FindWindow.findNext() caught Exception {0} column = {1}, value = {2}.</p>
   * <p>Translation: FindWindow.findNext() exception {0} column = {1}, value = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Column</li><li>{2} = Value</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0082 = getString(ErrorMessages.bundle, "E0082", "FindWindow.findNext() caught Exception {0} column = {1}, value = {2}.");

  /**
   * FindWindow.findNext()
   * <p>Message: FindWindow.findNext() caught Exception {0} column = {1}, value = {2}.</p>
   * <p>Translation: FindWindow.findNext() exception {0}, column = {1}, value = {2}, row count = {3}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Column</li><li>{2} = Value</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0083 = getString(ErrorMessages.bundle, "E0083", "FindWindow.findNext() caught Exception {0} column = {1}, value = {2}.");

  /**
   * FindWindow.matchesRegularExpression()
   * <p>Message: FindWindow.matchesRegularExpression() caught MalformedPatternException {0} pattern = {1}, input = {2}.</p>
   * <p>Translation: FindWindow.matchesRegularExpression() MalformedPatternException ({0}), pattern = {1}, input = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Pattern</li><li>{2} = Input</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0084 = getString(ErrorMessages.bundle, "E0084", "FindWindow.matchesRegularExpression() caught MalformedPatternException {0} pattern = {1}, input = {2}.");

  /**
   * RowConversionCellRenderer.draw()
   * <p>Message: RowConversionCellRenderer.draw() caught Exception {0} rendering row {1}, column {2}.</p>
   * <p>Translation: RowConversionCellRenderer.draw() exception {0}, row = {1}, column = {2}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><li>{1} = Row</li><li>{2} = Column</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0085 = getString(ErrorMessages.bundle, "E0085", "RowConversionCellRenderer.draw() caught Exception {0} rendering row {1}, column {2}.");

 /**
   * No Action Found!
   * <p>Message: Failed to retrieve alert information!</p>
   * <p>Translation: Action Not Found!, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0086 = getString(ErrorMessages.bundle, "E0086", "Failed to retrieve alert information!");

 /**
   * DataDetailManager.retreiveAlerts()
   * <p>Message: DetailDataManager.retreiveAlerts() caught unknown Exception {0}!</p>
   * <p>Translation: DataDetailManager.retreiveAlerts() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0087 = getString(ErrorMessages.bundle, "E0087", "DetailDataManager.retreiveAlerts() caught unknown Exception {0}!");

 /**
   * DataDetailManager.retreiveAlerts()
   * <p>Message: DetailDataManager.retreiveAlerts() caught unknown Throwable {0}!</p>
   * <p>Translation: DataDetailManager.retreiveAlerts() Throwable {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} =  Throwable</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0088 = getString(ErrorMessages.bundle, "E0088", "DetailDataManager.retreiveAlerts() caught unknown Throwable {0}!");

 /**
   * DataDetailManager.retreiveAlerts()
   * <p>Message: DetailDataManager.retreiveAlerts() failed to retrieve Alert information.</p>
   * <p>Translation: DataDetailsManager.retreiveAlerts() Alert not found, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0089 = getString(ErrorMessages.bundle, "E0089", "DetailDataManager.retreiveAlerts() failed to retrieve Alert information.");
/**
   * DataDetailManager.retreiveAlerts()
   * <p>Message: DetailDataManager.retreiveAlerts() failed to retrieve Alert information. Response code  = {0}.</p>
   * <p>Translation: DataDetailsManager.retreiveAlerts() Alert not found, response code = {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Response code</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0090 = getString(ErrorMessages.bundle, "E0090", "DetailDataManager.retreiveAlerts() failed to retrieve Alert information. Response code  = {0}.");

  /**
   * processTransaction()
   * <p>Message: DetailDataManager.processTransaction() caught NoSuchItemException {0}.</p>
   * <p>Translation: DetailDataManager.processTransaction() NoSuchItemException ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0091 = getString(ErrorMessages.bundle, "E0091", "DetailDataManager.processTransaction() caught NoSuchItemException {0}.");

  /**
   * EntityManager.updateColors()
   * <p>Message: EntityManager.updateColors() internal alignment error for Serial {0}</p>
   * <p>Translation: EntityManager.updateColors() alignment error for entity {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Serial</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0092 = getString(ErrorMessages.bundle, "E0092", "EntityManager.updateColors() internal alignment error for Serial {0}");

  /**
   * EntityManager.updateColors()
   * <p>Message: EntityManager.updateColors() caught Exception {0}!</p>
   * <p>Translation: EntityManager.updateColors() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0093 = getString(ErrorMessages.bundle, "E0093", "EntityManager.updateColors() caught Exception {0}!");

  /**
   * EntityManager.storeEntityData()
   * <p>Message: EntityManager.storeEntityData() caught Exception {0}!</p>
   * <p>Translation: EntityManager.storeEntityData() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0094 = getString(ErrorMessages.bundle, "E0094", "EntityManager.storeEntityData() caught Exception {0}!");

  /**
   * EntityManager.updateFlashColors()
   * <p>Message: EntityManager.updateFlashColors() caught Exception {0}!</p>
   * <p>Translation: EntityManager.updateFlashColors() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0095 = getString(ErrorMessages.bundle, "E0095", "EntityManager.updateFlashColors() caught Exception {0}!");

  /**
   * Tool.commandLaunch()
   * <p>Message: IOException caught running tool {0}: {1}</p>
   * <p>Translation: Tool.commandLaunch() IOException ({1}), Tool={0}.</p>
   * <p>Arguments: <ol><li>{0} = Tool</li><li>{1} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0096 = getString(ErrorMessages.bundle, "E0096", "IOException caught running tool {0}: {1}");

  /**
   * Tool.commandLaunch()
   * <p>Message: Unexpected Exception running tool {0}: {1}</p>
   * <p>Translation: Tool.commandLaunch() Exception ({1}), Tool={0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Tool</li><li>{1} = Exception</p></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0097 = getString(ErrorMessages.bundle, "E0097", "Unexpected Exception running tool {0}: {1}");

  /**
   * ToolComponent.getMissingFieldPair()
   * <p>Message: ToolComponent.getMissingFieldPair() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.getMissingFieldPair() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0098 = getString(ErrorMessages.bundle, "E0098", "ToolComponent.getMissingFieldPair() caught exception, {0}.");

  /**
   * ToolComponent.doPostForMissingFields()
   * <p>Message: ToolComponent.doPostForMissingFields() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.doPostForMissingFields() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0099 = getString(ErrorMessages.bundle, "E0099", "ToolComponent.doPostForMissingFields() caught exception, {0}.");

  /**
   * ToolComponent.constructFieldPostQueryString()
   * <p>Message: ToolComponent.constructFieldPostQueryString() caught exception, {0}.</p>
   * <p>Translation: ToolComponent.constructFieldPostQueryString() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception.</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0100 = getString(ErrorMessages.bundle, "E0100", "ToolComponent.constructFieldPostQueryString() caught exception, {0}.");

  /**
   * CommandToolComponent.getMissingFieldPairS()
   * <p>Message: CommandToolComponent.getMissingFieldPairs() caught exception, {0}.</p>
   * <p>Translation: CommandToolComponent.getMissingFieldPairs() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0101 = getString(ErrorMessages.bundle, "E0101", "CommandToolComponent.getMissingFieldPairs() caught exception, {0}.");

  /**
   * Tool.commandLaunch()
   * <p>Message: Error running tool {0}: tool not configured for field {1}.</p>
   * <p>Translation: Tool.commandLaunch() No such field ({1}), tool={0}.</p>
   * <p>Arguments: <ol><li>{0} = Tool</li><li<{1} = Field</p></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0102 = getString(ErrorMessages.bundle, "E0102", "Error running tool {0}: tool not configured for field {1}.");

  /**
   * Tool.commandLaunch()
   * <p>Message: Error running tool {0}: field {1} not found in Object Server.</p>
   * <p>Translation: Tool.commandLaunch() unable to find field ({1}, tool={0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Tool</li><li>{1} = Field</p></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0103 = getString(ErrorMessages.bundle, "E0103", "Error running tool {0}: field {1} not found in Object Server.");

  /**
   * Tool.commandLaunch()
   * <p>Message: Error running tool {0}: unable to retrieve a value for field {1} from the Object Server.</p>
   * <p>Translation: Tool.commandLaunch() unable to retrieve value for field ({1}), Tool =0, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Tool</li><li>{1} = Field</p></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0104 = getString(ErrorMessages.bundle, "E0104", "Error running tool {0}: unable to retrieve a value for field {1} from the Object Server.");

  /**
   * ToolComponent.doPostForAllFieldNames()
   * <p>Message: ToolComponent.doPostForAllFieldNames() {0}.</p>
   * <p>Translation: ToolComponent.doPostForAllFieldNames() exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = Exception</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0105 = getString(ErrorMessages.bundle, "E0105", "ToolComponent.doPostForAllFieldNames() {0}.");

  /**
   * ??
   * <p>Message: Exception copying from {0} to clipboard: {1}.</p>
   * <p>Translation: ?? exception {1} copying from {0}, errno = {path}.</p>
   * <p>Arguments: <ol> <li> {0} = ??.</li><li> {1} = ??</li><ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0106 = getString(ErrorMessages.bundle, "E0106", "Exception copying from {0} to clipboard: {1}.");


  /**
   * FilterManager.processTransaction()
   * <p>Message: FilterManager.processTransaction() caught Exception {0}</p>
   * <p>Translation: FilterManager.processTransaction() exception {0}, errno = {path}</p>
   * <p>Arguments: <ol><li>{0} = Exception</li></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0107 = getString(ErrorMessages.bundle, "E0107", "FilterManager.processTransaction() caught Exception {0}");

  /**
   * FilterManager.resync()
   * <p>Message: FilterManager.resync. InputStream was empty!</p>
   * <p>Translation: FilterManager.resync() invalid stream created, errno = {path}</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
    E0108 = getString(ErrorMessages.bundle, "E0108", "FilterManager.resync. InputStream was empty!");

  /**
   * FilterManager.resync()
   * <p>Message: FilterManager.resync() caught ConnectException exception, {0}.</p>
   * <p>Translation: FilterManager.resync() connection exception {0}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0109 = getString(ErrorMessages.bundle, "E0109", "FilterManager.resync() caught ConnectException exception, {0}.");

  /**
   * FilterManager.resync()
   * <p>Message: FilterManager.resync() caught IOException exception, {0}.</p>
   * <p>Translation: FilterManager.resync() IOException ({0}), errno = {path}</p>
   * <p>Arguments: <ol><li> {0} = Exception</li></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0110 = getString(ErrorMessages.bundle, "E0110", "FilterManager.resync() caught IOException exception, {0}.");

  /**
   * FilterManger.resync()
   * <p>Message: FilterManager.resync() caught ParseException exception, {0}.</p>
   * <p>Translation: FilterManager.resync() ParseException ({0}), errno = {path}</p>
   * <p>Arguments: <ol><li>{0} = Exception</li></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0111 = getString(ErrorMessages.bundle, "E0111", "FilterManager.resync() caught ParseException exception, {0}.");

  /**
   * FilterManager.resync()
   * <p>Message: FilterManager.resync() caught unknown exception, {0}.</p>
   * <p>Translation: FilterManager.resync() exception ({0}), errno = {path}</p>
   * <p>Arguments: <ol><li>{0} = Exception</li></ol></p>
   * <p>Applet No:</p>
   */
  public static final String
      E0112 = getString(ErrorMessages.bundle, "E0112", "FilterManager.resync() caught unknown exception, {0}.");

  /**
   * FilterManager.resync()
   * <p>Message: FilterManager.resync() Unable to load filter data!</p>
   * <p>Translation: FilterManager.resync() unable to load data, errno = {path}</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      E0113 = getString(ErrorMessages.bundle, "E0113", "FilterManager.resync() Unable to load filter data!");

}
