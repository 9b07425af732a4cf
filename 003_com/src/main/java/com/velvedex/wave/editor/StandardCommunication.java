/*
 * Holds the communicator that static callers use: a subclass registers itself with setServerComms,
 * after which getServer and isSecure forward to it, so both need a registration first.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.editor.glue.GlueFactory;

/**
 * defines the neccessary abstract methods required to manage login and connection to Wave.
 */
public abstract class StandardCommunication {
  /**
   * Separate from a subclass field of the same name; only setServerComms assigns it, and a later
   * call replaces the earlier communicator.
   */
  private static StandardCommunication server = null;

  protected void setServerComms(StandardCommunication comms) {
    server = comms;
  }

  public abstract GlueFactory getService();
  public abstract boolean reconnect ();
  public abstract boolean connected ();
  public abstract boolean doLogin (String user);
  public abstract void loginCallback ();
  protected abstract void showLoginDialog (String user);
  protected abstract boolean performLogin(String dnsname, String username, String password);
  public abstract boolean isConnectionSecure();
  public static GlueFactory getServer() {
    return server.getService();
  }
  public static boolean isSecure () {
    return server.isConnectionSecure();
  }

}
