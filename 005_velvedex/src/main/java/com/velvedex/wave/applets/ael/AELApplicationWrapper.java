/*
 * Holds server connection settings and drives login, trying a 2.0 login object first and falling
 * back to a 1.3 one, then creates the AEL view once login succeeds. login() must come first: it
 * fills _alb and, on result 0, _ael, which getAEL, init, getTemplateList and the other delegates
 * dereference. Shared state lives in two statics: the session cookie held by AELLoginBase and the
 * server-version flag held by AEL, which login() both reads and sets. init(filter) hands the
 * filter to the login object and runs AEL.init on a new thread.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.itm.AELITMCommSource;
import com.velvedex.wave.applets.ael.messages.InfoMessages;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AELApplicationWrapper {

  private String _hostname = "appserver.example";

  private int _port = 16152;

  private String _userId = "admin";

  private String _password = "<password>";

  private AEL _ael;

  /**
   * Login object for the server version in use; it is replaced on each login() call, so delegate
   * calls go to the most recent one.
   */
  AELLoginBase _alb;

  private boolean debug = true;

  private Applet _applet = null;

  public AELApplicationWrapper() {
    this("localhost", 
         8080, 
         "", 
         "", 
         null);
  }

  /**
   * Only stores the settings; no login work happens until login() is called.
   */
  public AELApplicationWrapper(String host, 
                               int port, 
                               String user, 
                               String password, 
                               Applet applet) {

    // The password is masked as **** in the log entry.
    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "constructor", 
                     new StringBuffer().append("started").append(", host=").append(host).append(", port=").append(port).append(", user=").append(user).append(", password=").append("****").toString());

    _hostname = host;
    _port = port;
    _userId = user;
    _password = password;
    _applet = applet;

    ClientLogger.log(3, "AELApplicationWrapper", "constructor", "create the AEL object");

    ClientLogger.log(3, "AELApplicationWrapper", "constructor", "ended");
  }

  /**
   * Requires a login() that returned 0, since _ael is only created then.
   */
  public Container getAEL() {
    return _ael.getContentPane();
  }

  /**
   * login
   * 
   * @return int Also ensures that the created AEL object is not called before
   *         login occurs.
   */
  public int login() {
    // The static cookie decides among three cases. With no cookie a full login is issued. With a
    // cookie but a lost connection the login is reissued, and result 8 shows an error dialog. With
    // a cookie and a live connection, a login object matching the recorded server version is
    // rebuilt and the result is 0 without calling its login().
    int loginResult = 4;

    // check for an existing session
    if(AELLoginBase.getCookie() == null) {

      ClientLogger.log(3, 
                       "AELApplicationWrapper", 
                       "login", 
                       "issuing login");

      loginResult = issueLoginRequest(_hostname, 
                                      _port, 
                                      _userId, 
                                      _password);
    } else {

      ClientLogger.log(3, 
                       "AELApplicationWrapper", 
                       "login", 
                       "Already logged in!");

      // we have a login.
      // make sure we are still connected to Webtop
      if(!AEL.isTepClientConnectedToWebtop()) {

        ClientLogger.log(3, 
                         "AELApplicationWrapper", 
                         "login", 
                         "Lost our connection to Webtop.");

        // lost our connection to webtop.
        // attempt to log back in.
        loginResult = issueLoginRequest(_hostname, 
                                        _port, 
                                        _userId, 
                                        _password);

        if(8 == loginResult) {

          ClientLogger.log(3, 
                           "AELApplicationWrapper", 
                           "login", 
                           "Attempted tp log back in, but attempt failed.");

          JOptionPane.showMessageDialog(null, 
                                        InfoMessages.I0321, 
                                        InfoMessages.I0320, 
                                        JOptionPane.ERROR_MESSAGE);
        }
      } else {

        // recreate the AELLoginBase derivative to match the version
        // of the webtop server 
        if(AEL.getTepAELVersion2()) {

          ClientLogger.log(3, 
                           "AELApplicationWrapper", 
                           "login", 
                           "Creating 2.0 login obj!");

          // Rebuilding keeps _alb consistent with the version flag set by the earlier login, so
          // later delegate calls use the matching server protocol.
          _alb = new AELTepLogin_NGF(_hostname, 
                                     _port, 
                                     _userId, 
                                     _password);
        } else {

          ClientLogger.log(3, 
                           "AELApplicationWrapper", 
                           "login", 
                           "Creating 1.3 login obj!");

          _alb = new AELTepLogin_1_3(_hostname, 
                                     _port, 
                                     _userId, 
                                     _password);
        }

        // we've got the right cookie, and we're still connected to webtop.
        loginResult = 0;
      }
    }

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "login", 
                     new StringBuffer().append("ended").append(", result=").append(loginResult).toString());

    // Each path that yields 0 gets a fresh AEL tied to the applet given at construction, which may
    // be null.
    if(loginResult == 0) {
      _ael = new AEL(_hostname, 
                     _port);

      _ael.setApplet(_applet);
    }

    return loginResult;
  }

  /**
   * Helper method to issue a login request to either the NGF or 1.3 server.
   */
  private int issueLoginRequest(String host, 
                                int port, 
                                String user, 
                                String password) {
    // start from scratch and re-create the login object

    int result = 4;

    // we don't have a valid sessions.
    _alb = new AELTepLogin_NGF(host, 
                               port, 
                               user, 
                               password);

    // The 2.0 login object is tried first; result 0 marks the server as version 2.0 in the static
    // flag read by login() and isWebTop2().
    result = _alb.login();

    if(result == 0) {
      AEL.setTepAELVersion2(true);
    }

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "issueLoginRequest", 
                     new StringBuffer().append("result from 2.0 login=").append(result).toString());

    // Result 6, logged as the 2.0 login URL not being found, is the only result that triggers the
    // 1.3 attempt; any other failure is returned as is. The fallback reads the fields rather than
    // the parameters, and every call here passes those same fields.
    if(result == 6) {

      ClientLogger.log(3, 
                       "AELApplicationWrapper", 
                       "issueLoginRequest", 
                       "URL not found, try the 1.3 login");

      // the 2.0 login URL was not found, so fall back to the 1.3 login.
      _alb = new AELTepLogin_1_3(_hostname, 
                                 _port, 
                                 _userId, 
                                 _password);

      result = _alb.login();

      if(result == 0) {
        // A successful fallback clears the version flag; a failed one leaves it untouched.
        AEL.setTepAELVersion2(false);
      }
    }

    return result;
  }

  /**
   * getTemplateList
   */
  public HashMap getTemplateList() {

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "getTemplateList", 
                     "started");

    HashMap entityList = _alb.getTemplateList();

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "getTemplateList", 
                     "ended");

    return entityList;
  }

  /**
   * isServiceId Delegates to the 2.0 login object.
   * 
   * @param serviceId
   *          String
   * @return boolean
   */
  public boolean isServiceId(String serviceId) {

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "isServiceId", 
                     "started");

    // Only valid while _alb is the 2.0 login object, which holds after a login that set the
    // version flag; with the 1.3 object the cast throws ClassCastException.
    boolean result = ((AELTepLogin_NGF) _alb).isServiceId(serviceId);

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "isServiceId", 
                     "ended");

    return result;
  }

  public void init(AELFilterStruct filter) {

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "init", 
                     "started");

    // The filter must reach the login object before AEL.init runs, so it is set before the thread
    // starts.
    _alb.setAELParameters(_ael, filter);

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "init", 
                     "about to invoke AEL.init");

    try {
      // AEL.init runs on its own thread so this method returns without waiting; the catch covers
      // only creating and starting the thread.
      Thread t1 = new Thread() {

        public void run() {
          _ael.init();
        }
      };

      t1.start();
    } catch(Exception e) {
      ClientLogger.logException(e);
    }

    ClientLogger.log(3, 
                     "AELApplicationWrapper", 
                     "init", 
                     "ended");

  }

  /**
   * getDatasources
   * 
   * @return ArrayList
   */
  public ArrayList getDatasources() {
    // Like the other delegates, this needs login() to have set _alb.
    return _alb.getDatasources();
  }

  /**
   * getEntities
   * 
   * @return ArrayList
   */
  public ArrayList getEntities() {
    return _alb.getEntities();
  }

  /**
   * getEntityGroupList
   * 
   * @return HashMap
   */
  public HashMap getEntityGroupList() {
    return _alb.getEntityGroupList();
  }

  /**
   * Each setter changes only the field and returns the stored value; it takes effect at the next
   * login(), when login objects are rebuilt from the fields.
   */
  public String setHostname(String hostname) {
    _hostname = hostname;
    return _hostname;
  }

  public int setPort(int port) {
    _port = port;
    return _port;
  }

  /**
   * getUser
   * 
   * @return String
   */
  public String getUser() {
    return _userId;
  }

  public String setUser(String user) {
    _userId = user;
    return _userId;
  }

  public String getPassword() {
    return _password;
  }

  public String setPassword(String password) {
    _password = password;
     
    return _password;
  }

  /**
   * Reads the static version flag, so it reflects the last login recorded by any wrapper in the
   * same JVM.
   */
  public boolean isWebTop2() {
     
    return AEL.getTepAELVersion2();
  }

  // ----------------------------------------
  // DEBUGGING methods
  //-----------------------------------------
  public static void main(String[] args) {

    String ahost = "devhost.example";
    String auser = "root";
    String apassword = "";

    AELApplicationWrapper appWrap = new AELApplicationWrapper(ahost, 8080, auser, apassword, null);

    JFrame frame = new JFrame();
    // resize is the older AWT form of setSize, giving an 800 by 500 frame.
    frame.resize(new Dimension(800, 500));

    frame.getContentPane().add(appWrap.getAEL());

    frame.setVisible(true);

  }

  /**
   * Return the _ael object
   */
  public AELITMCommSource getITMCommSource() {
    // AEL is returned through the AELITMCommSource type it implements; this is null until login()
    // has returned 0.
    return _ael;
  }

}
