package com.velvedex.wave.applets.ael.glue;

import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Builds full URLs as host + portal prefix + path and opens connections on them, sending a cookie
 * shared by all instances.
 */
public class HttpGlue {
  private String _host = null;
  private String _portalPrepend = "";

  /**
   * Static, so a cookie set through any instance is sent by every instance.
   */
  private static String _persistCookie = null;

  /**
   * Constructs a new HttpGlue.
   *
   * @param hostname The hostname.
   * @param portalPrepend The portal prepend.
   */
  public HttpGlue(String hostname, String portalPrepend) {
    _host = hostname;
    _portalPrepend = portalPrepend;
  }

  /**
   * Sets the cookie.
   *
   * @param cookie The cookie.
   */
  public void setCookie(String cookie) {
    _persistCookie = cookie;
  }

  /**
   * @param url The URL.
   * @return WebtopURLConnection value
   * @exception IOException If an error occurs
   */
  public WebtopURLConnection getConnection(String url) throws IOException {

    URL targetUrl = null;
    WebtopURLConnection clientConn = null;

    // only the first "?" may start the query; any later "?" is turned into "&"
    url = HttpGlue.validateURL(url);

    try {
      targetUrl = new URL(getUrlString(url));
      clientConn = new WebtopURLConnection(targetUrl.openConnection());

      if (_persistCookie != null) {
        clientConn.setRequestProperty("Cookie", _persistCookie);
      }

    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("HttpGlue.getConnection() caught exception " + url + " : " + e.getMessage());
    }

    return clientConn;
  }

  /**
   * @param tail The tail.
   * @return The URL string.
   */
  protected String getUrlString(String tail) {
    return _host + _portalPrepend + tail;
  }

  /**
   * @param url The validated URL.
   * @return The String value.
   */
  public static String validateURL(String url) {
    if (url == null || url.equals("")) {
      return "";
    }

    int index = url.indexOf("?");

    if (index != -1) {
      // Every "?" becomes "&" first; the first one is then put back at its original index.
      StringBuffer sb = new StringBuffer(url.replace('?', '&'));
      sb.setCharAt(index, '?');

      return sb.toString();
    } else {
      return url;
    }
  }

}
