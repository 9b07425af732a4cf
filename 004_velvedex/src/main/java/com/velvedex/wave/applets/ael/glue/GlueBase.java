package com.velvedex.wave.applets.ael.glue;

import com.velvedex.wave.glue.WebtopURLConnection;

/**
 * Shared base for the GET and POST glue: holds the HttpGlue that opens connections and a
 * connection-state string that only its setter and getter touch.
 */
public abstract class GlueBase {
  HttpGlue _httpGlue;
  String _connectionState;

  // support for returning content, ie authentication, or a stream, most other stuff
  protected static final int _GET_STREAM = 0;
  protected static final int _GET_CONTENT = 1;

  GlueBase(HttpGlue httpGlue) {
    _httpGlue = httpGlue;
  }

  /**
   * Does nothing when the base was built with a null HttpGlue. The cookie lands in a static field
   * of HttpGlue, so it applies to every HttpGlue instance.
   */
  public void setCookie(String cookie) {
    if (_httpGlue != null) {
      _httpGlue.setCookie(cookie);
    }
  }

  public String getConnectionState() {
    return _connectionState;
  }

  public void setConnectionState(String state) {
    _connectionState = state;
  }

  /**
   * Builds a reply from the connection's parsed content; any failure propagates to the caller.
   */
  protected HttpReply getByContent(WebtopURLConnection clientConnection)
                                                             throws Exception {
    HttpReply reply = new HttpReply();
    reply.setFromContent(clientConnection);
    return reply;
  }

  /**
   * Builds a reply around the connection's input stream. HttpReply.setFromStream keeps an error
   * status in the reply; a failed connection propagates to the caller.
   */
  protected HttpReply getByInputStream(WebtopURLConnection clientConnection)
                                                                 throws Exception {
    HttpReply reply = new HttpReply();
    reply.setFromStream(clientConnection);
    return reply;
  }
}
