package com.velvedex.wave.applets.ael.glue;

import com.velvedex.wave.glue.WebtopURLConnection;

/**
 * Issues GET requests through the shared HttpGlue, returning either parsed content or a raw
 * stream.
 */
public class HttpGetGlue extends GlueBase {

  /**
   * @param httpGlue The http glue.
   */
  public HttpGetGlue(HttpGlue httpGlue) {
    super(httpGlue);
  }

  /**
   * @param targetUrl The target URL.
   * @return The Http reply.
   * @exception Exception occurred.
   */
  public HttpReply getFromInputStream(String targetUrl) throws Exception {
    return processRequest(targetUrl, false);
  }

  /**
   * @param targetUrl The target URL.
   * @return The Http reply.
   * @exception Exception ocurred.
   */
  public HttpReply getFromContent(String targetUrl) throws Exception {
    return processRequest(targetUrl, true);
  }

  /**
   * @param targetUrl The target URL.
   * @param byContent The by content.
   * @return The Http reply.
   * @exception Exception ocurred.
   */
  public HttpReply processRequest(String targetUrl, boolean byContent)
           throws Exception {
    // If getConnection fails it returns null, so setRequestMethod throws NullPointerException,
    // which is logged and rethrown.
    WebtopURLConnection clientConnection = null;
    // This placeholder reply is always replaced or abandoned by an exception; it is never returned
    // as is.
    HttpReply reply = new HttpReply();

    try {
      clientConnection = _httpGlue.getConnection(targetUrl);
      // Must be set before reading content or a stream, since reading sends the request.
      clientConnection.setRequestMethod("GET");

      if (byContent) {
        reply = getByContent(clientConnection);
      } else {
        reply = getByInputStream(clientConnection);
      }

    } catch (Exception E) {
      E.printStackTrace();
      throw E;
    }

    return reply;
  }

}
