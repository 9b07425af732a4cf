package com.velvedex.wave.applets.ael.messages;

/**
 * <p>Title: InfoMessages</p>
 * <p>Description: Info messages to be used by the Active Event List</p>
 */

public class InfoMessages extends MessageCatalog {

  static String bundle = "ael.messages.infomessages";

  /**
   * init()
   * <p>Message: Initialising Active Event List</p>
   * <p>Arguments: </p>
   * <p>Applet No: 20</p>
   */
  public static final String
      I0001 = getString(InfoMessages.bundle, "I0001", "Initialising Active Event List");

  /**
   * init()
   * <p>Message: ..validating session</p>
   * <p>Arguments: </p>
   * <p>Applet No: 21</p>
   */
  public static final String
      I0002 = getString(InfoMessages.bundle, "I0002", "..validating session");

  /**
   * init()
   * <p>Message: ..loading parameters</p>
   * <p>Arguments: </p>
   * <p>Applet No: 22</p>
   */
  public static final String
      I0003 = getString(InfoMessages.bundle, "I0003", "..loading parameters");

  /**
   * init()
   * <p>Message: ..creating data managers</p>
   * <p>Arguments: </p>
   * <p>Applet No: 23</p>
   */
  public static final String
      I0004 = getString(InfoMessages.bundle, "I0004", "..creating data managers");

  /**
   * ColorManager.resync()
   * <p>Message: Starting color manager..</p>
   * <p>Arguments: </p>
   * <p>Applet No: 25</p>
   */
  public static final String
      I0005 = getString(InfoMessages.bundle, "I0005", "Starting color manager..");

  /**
   * ConversionManager.resync()
   * <p>Message: Starting conversion manager..</p>
   * <p>Arguments: </p>
   * <p>Applet No: 26</p>
   */
  public static final String
      I0006 = getString(InfoMessages.bundle, "I0006", "Starting conversion manager..");

  /**
   * MenuManager.resync()
   * <p>Message: Starting menu manager..</p>
   * <p>Arguments: </p>
   * <p>Applet No: 27</p>
   */
  public static final String
      I0007 = getString(InfoMessages.bundle, "I0007", "Starting menu manager..");

  /**
   * ViewManager.resync()
   * <p>Message: Starting view manager..</p>
   * <p>Arguments: </p>
   * <p>Applet No: 30</p>
   */
  public static final String
      I0008 = getString(InfoMessages.bundle, "I0008", "Starting view manager..");

  /**
   * SessionManager.resync()
   * <p>Message: ..loading colors</p>
   * <p>Arguments: </p>
   * <p>Applet No: 41</p>
   */
  public static final String
      I0009 = getString(InfoMessages.bundle, "I0009", "..loading colors");

  /**
   * SessionManager.resync()
   * <p>Message: ..loading conversions</p>
   * <p>Arguments: </p>
   * <p>Applet No: 42</p>
   */
  public static final String
      I0010 = getString(InfoMessages.bundle, "I0010", "..loading conversions");

  /**
   * SessionManager.resync()
   * <p>Message: ..loading menus</p>
   * <p>Arguments: </p>
   * <p>Applet No: 43</p>
   */
  public static final String
      I0011 = getString(InfoMessages.bundle, "I0011", "..loading menus");

  /**
   * SessionManager.resync()
   * <p>Message: ..loading views</p>
   * <p>Arguments: </p>
   * <p>Applet No: 44</p>
   */
  public static final String
      I0012 = getString(InfoMessages.bundle, "I0012", "..loading views");

  /**
   * ColorManager.resync()
   * <p>Message: Colors synchronised with server</p>
   * <p>Arguments: </p>
   * <p>Applet No: 45</p>
   */
  public static final String
      I0013 = getString(InfoMessages.bundle, "I0013", "Colors synchronised with server");

  /**
   * ConversionManager.resync()
   * <p>Message: Conversions synchronised with server</p>
   * <p>Arguments: </p>
   * <p>Applet No: 46</p>
   */
  public static final String
      I0014 = getString(InfoMessages.bundle, "I0014", "Conversions synchronised with server");

  /**
   * MenuManager.resync()
   * <p>Message: Menus synchronised with server</p>
   * <p>Arguments: </p>
   * <p>Applet No: 47</p>
   */
  public static final String
      I0015 = getString(InfoMessages.bundle, "I0015", "Menus synchronised with server");

  /**
   * MenuManager.resync()
   * <p>Message: Views synchronised with server</p>
   * <p>Arguments: </p>
   * <p>Applet No: 48</p>
   */
  public static final String
      I0016 = getString(InfoMessages.bundle, "I0016", "Views synchronised with server");

  /**
   * EntityManager.resync()
   * <p>Message: Done!</p>
   * <p>Arguments: </p>
   * <p>Applet No: 49</p>
   */
  public static final String
      I0017 = getString(InfoMessages.bundle, "I0017", "Done!");

  /**
   * EntityManager.intialUpdate()
   * <p>Message: Building EventList window..</p>
   * <p>Arguments:  </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0018 = getString(InfoMessages.bundle, "I0018", "Building EventList window..");

  /**
   * EntityManager.intialUpdate()
   * <p>Message: Building menus..</p>
   * <p>Arguments:  </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0019 = getString(InfoMessages.bundle, "I0019", "Building menus..");

  /**
   * EntityManager.intialUpdate()
   * <p>Message: Building MonitorBox..</p>
   * <p>Arguments:  </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0020 = getString(InfoMessages.bundle, "I0020", "Building MonitorBox..");

  /**
   * EntityManager.intialUpdate()
   * <p>Message: Ready..</p>
   * <p>Arguments:  </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0021 = getString(InfoMessages.bundle, "I0021", "Ready..");

  /**
   * EntityManager.updateAlerts()
   * <p>Message: updating alert data..</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0023 = getString(InfoMessages.bundle, "I0023", "updating alert data..");

  /**
   * EntityManager.resync()
   * <p>Message: EntityManager.resync() No registered entities.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0024 = getString(InfoMessages.bundle, "I0024", "EntityManager.resync() No registered entities.");

  /**
   * EntityManager.EntityManager()
   * <p>Message: Initialising EntityManager..</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0025 = getString(InfoMessages.bundle, "I0025", "Initialising EntityManager..");

  /**
   * EntityManager.resync()
   * <p>Message: Starting entity manager..</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0026 = getString(InfoMessages.bundle, "I0026", "Starting entity manager..");

  /**
   * AEL.createUI()
   * <p>Message: Building user interface..</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      I0027 = getString(InfoMessages.bundle, "I0027", "Building user interface..");

  /**
   * EntityManager.processRefresh()
   * <p>Message: {0} rows inserted, {1} rows updated, and {2} rows deleted.</p>
   * <p>Arguments: {0} - no. rows inserted, {1} - no. rows updated, {2} - no. rows deleted,</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0028 = getString(InfoMessages.bundle, "I0028", "{0} rows inserted, {1} rows updated, and {2} rows deleted.");

  /**
   * EntityPanel
   * <p>Message: Show events for entity {0}</p>
   * <p>Arguments: var{0} - Entity name,</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0029 = getString(InfoMessages.bundle, "I0029", "Show events for entity {0}");

  /**
   * AEL.init()
   * <p>Message: Applet started for Entity {0}</p>
   * <p>Arguments: var{0} Name - Entity name,</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0030 = getString(InfoMessages.bundle, "I0030", "Applet started for Entity {0}");

  /**
   * AEL.destroy()
   * <p>Message: Applet stopped for Entity {0}</p>
   * <p>Arguments: var{0} Name - Entity name,</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0031 = getString(InfoMessages.bundle, "I0031", "Applet stopped for Entity {0}");

  /**
   * AEL.isCapabilityAllowed()
   * Tool.isCapabilityAllowed()
   * <p>Message: Applet signature has been denied - Local tools disabled.</p>
   * <p>Arguments: N/a</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0032 = getString(InfoMessages.bundle, "I0032", "Applet signature has been denied - Local tools disabled.");

 /**
   * AEL.isCapabilityAllowed()
   * Tool.isCapabilityAllowed()
   * <p>Message: Applet signature has been denied - Copy & Paste disabled on {0}.</p>
   * <p>Arguments: var{0} O/s - operating system,</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0033 = getString(InfoMessages.bundle, "I0033", "Applet signature has been denied - Copy & Paste disabled on {0}.");

  /**
   * AEL.init()
   * <p>Message: Creating FilterManager..</p>
   * <p>Arguments: N/a</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0034 = getString(InfoMessages.bundle, "I0034", "Creating FilterManager..");

  /**
   * FilterManager.resync()
   * <p>Message: Filters synchronised with server</p>
   * <p>Arguments: </p>
   * <p>Applet No: 35</p>
   */
  public static final String
      I0035 = getString(InfoMessages.bundle, "I0035", "Filters synchronised with server");

  /**
   * EntityManager.createTransientEntity()
   * <p>Message: Transient Entity registered with server </p>
   * <p>Arguments: N/a</p>
   * <p>Applet No: </p>
   */
  public static final String
      I0050 = getString(InfoMessages.bundle, "I0050", "Transient Entity registered with server");

   /**
   * EventPanel.updateStatusBar()
   *  <p>Message: {0} rows selected</p>
   * <p>Arguments: 0 - no. selected rows</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0100 = getString(InfoMessages.bundle, "I0100", "{0} rows selected");

  /**
   * EventPanel.updateStatusBar
   * <p>Message: Window is frozen - results will not be displayed until you refresh</p>
   * <p>Arguments:</p>
   * <p>Applet No:</p>
   */
  public static final String
      I0101 = getString(InfoMessages.bundle,"I0101","Window is frozen - results will not be displayed until you refresh");

  /**
   * <p>Message: {0} rows matched</p>
   * <p>Arguments: {0} - the number of rows matched.</p>
   * <p>Applet No: Unassigned.</p>
   */
  public static final String
  I0102 = getString(InfoMessages.bundle,"I0102","{0} rows matched");

  /**
   * CommentPanell.saveBoolean()
   * <p>Message : Journal Information has not been saved.Do you wish to save it?
   *
   * <p>Arguments : N/a
   */
  public static final String
  I0150 = getString(InfoMessages.bundle,"I0150","Journal Information has not been saved.Do you wish to save it?");

  /**
   * I0151 CommentPanel.saveBoolean()
   * <p>Message : Failed to save journal entry!
   *
   * <p>Arguments : N/a
   */
  public static final String
  I0151 = getString(InfoMessages.bundle,"I0151","Failed to save journal entry!");

  /**
   * Tool.commandLaunch
   * <p>Message :  Executing {0} tool. </p>
   *
   * <p>Arguments : {0} - the name of the tool
   */
  public static final String
  I0200 = getString(InfoMessages.bundle,"I0200","Executing {0} tool.");

  /**
   * Tool.commandLaunch
   * <p>Message:  Execution of {0} tool complete! </p>
   *
   * <p>Arguments : {0} - the name of the tool
   */
  public static final String
  I0201 = getString(InfoMessages.bundle,"I0201","Execution of {0} tool complete!");

  /** MenuItemManager.doViewAction()
   * <p>Message : Failed to execute tool.\nPossible reasons are:\n1. The server is in failover or failback.\n2. The Event List configuration has been modified by the administrator.\nThe Event List will be resynchronized.</p
   *
   * <p>Arguments : N/a
   */
  public static final String
  I0300 = getString(InfoMessages.bundle,"I0300","Failed to execute tool.\nPossible reasons are:\n1. The server is in failover or failback.\n2. The Event List configuration has been modified by the administrator.\nThe Event List will be resynchronized.");

  /** EventPanel.updateView()
   * <p>Message : Datasource {0} failing back. EventList set to read-only display of last known events. Please wait a few moments for failback to complete ....      </p
   *
   * <p>Arguments : {0} - datasource
   */
  public static final String
  I0301 = getString(InfoMessages.bundle,"I0301","Datasource {0} failing back. EventList set to read-only display of last known events. Please wait a few moments for failback to complete ....      ");

  /** AELApplicationWrapper.login()
   * <p>Message : Connection to Webtop lost</p>
   *
   * <p>Arguments : N/a
   */
  public static final String
  I0320 = getString(InfoMessages.bundle,"I0320","Connection to Webtop lost");

  /** AELApplicationWrapper.login()
   * <p>Message : The connection to Webtop was lost and logging in again failed.</p>
   *
   * <p>Arguments : N/a
   */
  public static final String
  I0321 = getString(InfoMessages.bundle,"I0321","The connection to Webtop was lost and logging in again failed.");

}
