/*
 * Runs the editor's login against a Wave server from a standalone application. The static login
 * entry point creates one shared instance, which registers itself as the server communicator. It
 * then either connects directly with the given credentials or shows a login frame, whose callback
 * tries the credentials the user typed. A successful connection stores an ApplicationGlueFactory,
 * which other code reaches through getService. The kept username and password are reused to
 * re-establish a lost connection once the user agrees.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.editor.glue.GlueFactory;
import com.velvedex.wave.glue.ConnectionWatch;
import com.velvedex.wave.glue.InitConnectionException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.Utility;

import javax.swing.JOptionPane;

public class StandaloneCommunication extends StandardCommunication implements LoginOwner, ConnectionWatch {
  protected static NCWTranslator translator = null;
  /**
   * Set only while showLoginDialog runs; loginCallback reads the typed credentials from it, so the
   * callback must happen before that method clears it again.
   */
  LoginFrame _lf;
  GlueFactory _factory;
  private String username = null;
  private String password = null;
  static String _hostname;
  private static StandardCommunication server = null;
  private static boolean secure = false;

  public StandaloneCommunication() {
    _lf = null;
    setServerComms(this);
  }

  public GlueFactory getService() {
    return _factory;
  }

  public boolean reconnect() {
    int choice_result = JOptionPane.showConfirmDialog(null, "Do you wish to reconnect to the Wave server?", "Connection to server lost", JOptionPane.YES_NO_OPTION,
        JOptionPane.ERROR_MESSAGE);

    if (choice_result != JOptionPane.YES_OPTION)
      return false;

    // Reuses the credentials kept by the last login callback; performLogin stores only an
    // ApplicationGlueFactory or null here, so this needs an earlier successful login.
    return ((ApplicationGlueFactory) _factory).initialiseConnection(username, password);

  }

  public boolean connected() {
    return (_factory != null);
  }

  public boolean doLogin(String user) {
    showLoginDialog(user);
    return true;
  }

  public void loginCallback() {
    Utility.debug(9, "Login Callback");

    username = _lf.getUserName();
    password = _lf.getPassword();
    String dnsname = _hostname;

    // On failure the frame stays open with its password cleared, so the user can try again.
    if (performLogin(dnsname, username, password)) {
      _lf.setPassword("");
      _lf.dispose();
    } else {
      JOptionPane.showMessageDialog(null, "Unknown username/password", "Login failed", JOptionPane.ERROR_MESSAGE);
      _lf.setPassword("");
    }
  }

  protected synchronized void showLoginDialog(String user) {
    _lf = new LoginFrame(this, "Login to " + Identity.getProduct());
    if (user != null) {
      _lf.setUserName(user);
    }
    _lf.show();
    _lf = null;
  }

  protected boolean performLogin(String dnsname, String username, String password) {
    // Cleared first so connected() reports false if the connection attempt below throws.
    _factory = null;

    System.getProperty(Identity.getPackage() + ".editor.secure", "off");

    // The port comes from a system property named after the product package and defaults to 8080,
    // so dnsname "h" connects to "h:8080".
    String port = System.getProperty(Identity.getPackage() + ".editor.port", "8080");
    System.getProperty(Identity.getPackage() + ".editor.secureport", port);

    try {
      secure = false;
      _factory = new ApplicationGlueFactory(dnsname + ":" + port, username, password, this);
    } catch (InitConnectionException ice) {
      Utility.debug(10, "Connection failed:" + ice.getMessage());
      return false;
    }

    return true;
  }

  public static boolean isSecure() {
    return secure;
  }

  public static void initialise() {
    if (server == null)
      server = new StandaloneCommunication();
  }

  /**
   * Expects non-null user and pass. With a user, it first connects directly. If that fails with a
   * non-empty password, the process exits. With an empty password, the login dialog opens
   * prefilled with the user. With no user, it goes straight to the dialog.
   */
  public static void login(String hostname, String user, String pass) {
    initialise();
    _hostname = hostname;

    if (!user.equals("")) {
      if (!server.performLogin(_hostname, user, pass)) {
        if (!pass.equals("")) {
          Utility.debug(0, "Connection failed to " + _hostname);
          System.err.println("Connection failed to " + _hostname);
          System.exit(1);
        } else {
          Utility.debug(7, "Connecting to " + _hostname);
          if (!server.doLogin(user)) {
            Utility.debug(0, "Login failed, exiting");
            System.exit(1);
          }
        }
      }
    } else {
      Utility.debug(7, "Connecting to " + _hostname);
      if (!server.doLogin(user)) {
        Utility.debug(0, "Login failed, exiting");
        System.exit(1);
      }
    }
    // Shared by all instances and fetched only once.
    if (translator == null) {
      translator = TranslatorManager.getInstance().getTranslator();
    }
  }

  public boolean isConnectionSecure() {
    return false;
  }
}
