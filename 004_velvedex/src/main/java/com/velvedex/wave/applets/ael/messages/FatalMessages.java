package com.velvedex.wave.applets.ael.messages;

/**
 * <p>Title: FatalMessages</p>
 * <p>Description: Fatal error messages to be used by the Active Event List</p>
 */

public class FatalMessages extends MessageCatalog {

  /**
   * This must be declared before the F constants, because static initialization runs top to bottom
   * and each constant reads this field once, when the class loads.
   */
  static String bundle = "ael.messages.fatalmessages";

  /**
   * init()
   * <p> Message: The {0} parameter is required! </p>
   * <p>Translation: The {0} parameter is required, errno = {path}.</p>
   * <p>Arguments: <ol><li>{0} = name of missing parameter<ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0001 = getString(FatalMessages.bundle, "F0001", "The {0} parameter is required!");

  /**
   * init()
   * <p> Message: Failed to retrieve data from {0}://{1}:{2}\nThe server may be down! </p>
   * <p>Translation: Failed to retrive workspace data from {0}://{1}:{2}, errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = protocol</li><li> {1} = host</li><li> {2} = port</li><ol></p>
   * <p>Applet No: 01</p>
   */
  public static final String
      F0002 = getString(FatalMessages.bundle, "F0002", "Failed to retrieve data from {0}://{1}:{2}\nThe server may be down!");

  /**
   * init()
   * <p> Message: Authorisation failed! </p>
   * <p>Translation: Authorization failed - Invalid username/password, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No: 02</p>
   */
  public static final String
      F0003 = getString(FatalMessages.bundle, "F0003", "Authorisation failed!");

  /**
   * AEL.serverNotResponding()
   * <p> Message:  AEL.serverNotResponding()! </p>
   * <p>Translation: The server is currently not responding,  errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No: </p>
   */
  public static final String
      F0004 = getString(FatalMessages.bundle, "F0004", "AEL.serverNotResponding()!");

  /**
   * SessionManager.processTransaction()
   * <p> Message: SessionManager.processTransaction() username not found! </p>
   * <p>Translation: Failed to retrive username from the server, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No: </p>
   */
  public static final String
      F0005 = getString(FatalMessages.bundle, "F0005", "SessionManager.processTransaction() username not found!");

  /**
   * SessionManager.resync
   * <p> Message: SessionManager.resync() Failed! Response code = {0}! </p>
   * <p>Translation: Failed to valida the user, invalid response code from the server,
   * invalid response code = {0} , errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The http response code returned</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0006 = getString(FatalMessages.bundle, "F0006", "SessionManager.resync() Failed! Response code = {0}!");


  /**
   * ViewManger.resync()
   * <p> Message: ViewManager.resync() caught unknown exception {0}! </p>
   * <p>Translation: ViewManager.resync() exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0008 = getString(FatalMessages.bundle, "F0008", "ViewManager.resync() caught unknown exception {0}!");

  /**
   * ViewMaanger.resync()
   * <p> Message:  ViewManager.resync() Unable to load view data!</p>
   * <p>Translation: ViewManager.resync() unable to load view data, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No: </p>
   */
  public static final String
      F0009 = getString(FatalMessages.bundle, "F0009", "ViewManager.resync() Unable to load view data!");

  /**
   * EntityManager.resync()
   * <p> Message: EntityManager.resync() Failed to retrive entity data! </p>
   * <p>Translation: EntityManager.resync() No such entity exception (), errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No: </p>
   */
  public static final String
      F0010 = getString(FatalMessages.bundle, "F0010", "EntityManager.resync() Failed to retrive entity data!");

  /**
   * EntityManager.resync()
   * <p> Message: EntityManager.resync() caught ConnectException {0}! </p>
   * <p>Translation: EntityManager.resync() connect exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0011 = getString(FatalMessages.bundle, "F0011", "EntityManager.resync() caught ConnectException {0}!");

  /**
   * EntityManager.resync()
   * <p> Message: EntityManager.resync() caught IOException {0}! </p>
   * <p>Translation: EntityManager.resync() IO exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = Exception</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0012 = getString(FatalMessages.bundle, "F0012", "EntityManager.resync() caught IOException {0}!");

  /**
   * EntityManager.resync()
   * <p> Message: EntityManager.resync() ParseException {0}! </p>
   * <p>Translation: EntityManager.resync() parse exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0013 = getString(FatalMessages.bundle, "F0013", "EntityManager.resync() ParseException {0}!");

  /**
   * EntityManager.resync()
   * <p> Message: EntityManager.resync() caught unknown exception {0}! </p>
   * <p>Translation: EntityManager.resync() exception ({0}), errno = {path}.</p>
   * <p>Arguments: <ol><li> {0} = The exception</li><ol></p>
   * <p>Applet No: </p>
   */
  public static final String
      F0014 = getString(FatalMessages.bundle, "F0014", "EntityManager.resync() caught unknown exception {0}!");
 /**
   * SessionManager.processTransaction()
   * <p> Message:  SessionManager.processTransaction() unable to determine username! </p>
   * <p>Translation: No such user found for transaction, errno = {path}.</p>
   * <p>Arguments: </p>
   * <p>Applet No:</p>
   */
  public static final String
      F0015 = getString(FatalMessages.bundle, "F0015", "SessionManager.processTransaction() unable to determine username!");

}
