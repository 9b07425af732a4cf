/*
 * Stands in for a browser's AppletContext when AEL applets run outside one. A shared object keeps
 * applets by name and string parameters in tables. showDocument opens a URL in the desktop's
 * browser after transformURL may rewrite it. When the URL points at the home server named by the
 * host and port parameters, transformURL wraps it in a login URL carrying Username and Password,
 * so the browser signs in and is redirected to the page. Stream and audio methods return null, and
 * showStatus only logs.
 */
package com.velvedex.wave.applets.ael;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.AppletUtils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class AELWrapperAppletContext
    implements AppletContext {

  /**
   * Holds the object made by instance(); getInstance keeps its own in INSTANCE, so each of the two
   * methods creates and returns its own object.
   */
  protected static AELWrapperAppletContext context;

  /**
   * Parameter values by name, read by getParameter and transformURL; Hashtable accepts no null key
   * or value.
   */
  protected Hashtable parameters_;
  protected Hashtable applets;

  protected Hashtable _params;

  protected final static String _browserErrMsg = "Failed to launch browser!";
  protected final static String _ngfLogin = "/portal/action/JLoginUser?username={0}&password={1}&request_url={2}";
  /**
   * MessageFormat patterns: {0} is the user, {1} the password and {2} the encoded redirect path,
   * all filled in by transformURL.
   */
  protected final static String _webtop13Login = "/Login?user={0}&password={1}&redirect={2}";

  protected static AELWrapperAppletContext INSTANCE = null;

  /**
   * Creates the object on the first call; being synchronized, concurrent first calls still create
   * only one.
   */
  public static synchronized AELWrapperAppletContext getInstance() {
      if (INSTANCE == null) {
          INSTANCE = new AELWrapperAppletContext();
      }
      return INSTANCE;
  }
  
  private AELWrapperAppletContext() {
    ClientLogger.log(3, "AELWrapperAppletContext", "constructor", "started");

    applets = new Hashtable();
    parameters_ = new Hashtable();

    ClientLogger.log(3, "AELWrapperAppletContext", "constructor", "ended");
  }

  public static synchronized AELWrapperAppletContext instance() {

    ClientLogger.log(3, "AELWrapperAppletContext", "instance", "started");

    if (context == null) {
      context = new AELWrapperAppletContext();
    }

    ClientLogger.log(3, "AELWrapperAppletContext", "instance", "ended");

    return context;
  }

  public void addApplet(Applet applet, String name) {
    applets.put(name, applet);
  }

  public Applet getApplet(String name) {
    ClientLogger.log(3, "AELWrapperAppletContext", "getApplet", "called: " + name);
    return (Applet) applets.get(name);
  }

  public Enumeration getApplets() {
    ClientLogger.log(3, "AELWrapperAppletContext", "getApplet", "called");
    return applets.elements();
  }

  public Enumeration getParameters() {
    return parameters_.elements();
  }

  public String getParameter(String name) {
    String result = null;

    try {
      // A null name makes Hashtable throw, which is logged and gives null.
      result = (String) parameters_.get(name);
    }
    catch (Exception e) {
      ClientLogger.log(3, "AELWrapperAppletContext", "getParameter", "getting param=" + name + ", caught exception: " + e);
    }

    return result;
  }

  public void setParameter(String name, String value) {
    try {
      // A null name or value makes Hashtable throw; the error is logged and the parameter is left
      // unchanged.
      parameters_.put(name, value);
    }
    catch (Exception e) {
      ClientLogger.log(1, "AELWrapperAppletContext", "setParameter", "setting param=" + name + " to " + value + ",caught exception: " + e);
    }
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public void showDocument(URL url) {
    ClientLogger.log(3, "AELWrapperAppletContext", "showDocument", "Show document on: " + url);

    // The rewrite is done first so every platform branch opens the same final URL.
    String finalURLString = transformURL(url);

    String osName = System.getProperty("os.name");

    try {
      if (osName.startsWith("Mac OS")) {
        // The Mac class is loaded by reflection, so it is not needed to compile or load this class
        // elsewhere; openURL is static, hence the null target.
        Class fileMgr = Class.forName("com.apple.eio.FileManager");
        Method openURL =
            fileMgr.getDeclaredMethod("openURL", new Class[] {
                                      String.class});
        openURL.invoke(null, new Object[] {finalURLString});
      }
      else if (osName.startsWith("Windows")) {
      	// Write a temporary Internet shortcut file
          File shortcut = new File("temp.url");
          PrintWriter out = new PrintWriter(new FileWriter(shortcut));
          out.println("[InternetShortcut]");
          out.println("URL=" + finalURLString);
          out.close();
      
          DateFormat df = new SimpleDateFormat("yyyy/mm:dd hh:mm:ss");
          Date date = new Date();
      
          // Now create a batch file for running it
          File batch = new File("temp.bat");
          PrintWriter batchOut = new PrintWriter(new FileWriter(batch));
          String batchPath = batch.getCanonicalPath();
          String shortCutPath = shortcut.getCanonicalPath();
          batchOut.println("@echo off");
          batchOut.println("rem This file was created by the AEL on " + df.format(date));
          // The batch opens the shortcut through the URL handler, then deletes the shortcut and
          // itself.
          batchOut.println("rundll32 url.dll,FileProtocolHandler " + shortCutPath);
          batchOut.println(":Repeat " + shortCutPath);
          batchOut.println("del " + shortCutPath);
          batchOut.println("if exist " + shortCutPath + " + goto Repeat");
          batchOut.println("del " + batchPath);
          batchOut.close();
      
          // Run the batch file
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + batchPath);
      }
      else {
        // assume Unix or Linux
        String[] browsers =
            {"firefox", "opera", "konqueror", "epiphany",
            "mozilla", "netscape"};
        String browser = null;
        // Browsers are tried in list order; the first one for which which exits with 0 is
        // launched.
        for (int count = 0; count < browsers.length && browser == null;
             count++)
          if (Runtime.getRuntime().exec(
              new String[] {"which", browsers[count]}).waitFor() == 0)
            browser = browsers[count];
        if (browser == null)
          throw new Exception("Could not find web browser");
        else
          Runtime.getRuntime().exec(new String[] {browser, finalURLString});
      }
    }
    catch (Exception e) {
      // Any failure on any platform is shown in a dialog rather than thrown.
      JOptionPane.showMessageDialog(null,
                                    _browserErrMsg + ":\n" +
                                    e.getLocalizedMessage());
    }
  }

  public void showDocument(URL url, String target) {
    ClientLogger.log(3, "AELWrapperAppletContext.showDocument: show document on: " + url + " in frame " + target);
      
    // The target frame is ignored; the document always opens in the external browser.
    showDocument(url);
  }

  protected String transformURL(URL url) {
    String urlString = url.toExternalForm();
    String finalURL = urlString;
    
    String protocol = url.getProtocol();
    String urlHost = url.getHost();
    String urlPort = AppletUtils.getPortString(url, true);
    String homeHost = getParameter("host");
    String homePort = getParameter("port");
      
    // Only URLs on the home host and port are rewritten; getPort gives -1 when the URL has no
    // explicit port, so such a URL matches only if the port parameter is "-1".
    if ((homeHost != null) && homeHost.equals(urlHost) && (homePort != null) && homePort.equals(url.getPort() + "")) {
        ClientLogger.log(3, "AELWrapperAppletContext", "transformURL", "Transform URL to allow GET request login and redirect " + urlString);
        
        String majorVersion = getParameter("server.major.version");

        // Server major version 2 selects the portal login; 1, any other value or none falls back
        // to the 1.3 login.
        String loginBase = _webtop13Login;

        if(majorVersion == null) {
            ClientLogger.log(3, "AELWrapperAppletContext.transformURL. Unable to determine server version. Assuming Webtop 1.3");
        }
        else if("1".equals(majorVersion)) {
            ClientLogger.log(3, "AELWrapperAppletContext.transformURL. Using Webtop 1.3 login redirection.");
        }
        else if("2".equals(majorVersion)) {
            ClientLogger.log(3, "AELWrapperAppletContext.transformURL. Using Webtop 2.0 login redirection.");
            loginBase = _ngfLogin;
        }

        String page = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();
        // Rebuilt from path, query and fragment, e.g. /a/b?x=1#top, then encoded whole so it
        // travels as one redirect value.
        String redirect_url = "";
        
        if(page != null) {
            redirect_url = page;
        }
    
        if(query != null) {
            redirect_url = redirect_url + "?" + query;
        }
            
        if(ref != null) {
            // The reference (#) character is escaped by the encoding below
            redirect_url = redirect_url + "#" + ref;
        }

        String user = getParameter("Username");
        String password = getParameter("Password");

        try {
            // Encoding also keeps characters such as & or = in the user and password from
            // splitting the query string.
            redirect_url = URLEncoder.encode(redirect_url, "UTF-8");
            user = URLEncoder.encode(user, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            ClientLogger.log(1, "AELWrapperAppletContext", "transformURL", "caught exception: " + e);
        }

        Object[] params = {user, password, redirect_url};

        ClientLogger.log(3, "AELWrapperAppletContext.transformURL. redirect_url " + redirect_url);
              
        // E.g. with the 1.3 pattern, user bob, password pw and path /a give
        // .../Login?user=bob&password=pw&redirect=%2Fa after the host part.
        finalURL =  protocol + "://" + urlHost + urlPort + MessageFormat.format(loginBase, params);
        
        // Log the URL with the password masked
        Object[] logParams = {params[0], "****", redirect_url};
        ClientLogger.log(3, "AELWrapperAppletContext.transformURL. returning " + protocol + "://" + urlHost + urlPort + MessageFormat.format(loginBase, logParams));
      }
  
      return finalURL;
  }

  /**
   * Status text is only logged.
   */
  public void showStatus(String status) {
    ClientLogger.log(3, "AELWrapperAppletContext", "showStatus", "status=" + status);
  }

  /**
   * No streams are kept: getStream and getStreamKeys return null and setStream discards its input.
   */
  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return null;
  }

  public void setStream(String key, InputStream stream) throws IOException {}

  public AudioClip getAudioClip(URL url) {
    return null;
  }

}
