package com.velvedex.wave.applets.ael.glue;

import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Issues POST requests: writes a UTF-8 body, then reads back content or a stream.
 */
public class HttpPostGlue extends GlueBase {

  // support for returning content, ie authentication, or a stream, most other stuff
  protected static final int _GET_STREAM = 0;
  protected static final int _GET_CONTENT = 1;

  /**
   * @param httpGlue The http glue.
   */
  public HttpPostGlue(HttpGlue httpGlue) {
    super(httpGlue);
  }

  /**
   * @param targetUrl The target URL.
   * @param dataPostString The data post string.
   * @return The Http reply.
   * @exception Exception ocurred.
   */
  public HttpReply getFromInputStream(String targetUrl, String dataPostString)
           throws Exception {
    return processRequest(targetUrl, dataPostString, _GET_STREAM);
  }

  /**
   * @param targetUrl The target URL.
   * @param dataPostString The data post string.
   * @return The Http reply.
   * @exception Exception ocurred.
   */
  public HttpReply getFromContent(String targetUrl, String dataPostString)
           throws Exception {
    return processRequest(targetUrl, dataPostString, _GET_CONTENT);
  }

  /**
   * @param targetUrl The target URL.
   * @param dataPostString The data post string.
   * @param action The action.
   * @return The Http reply.
   * @exception Exception ocurred.
   */
  protected HttpReply processRequest(String targetUrl, String dataPostString,
                                     int action)
           throws Exception {
    HttpReply reply = new HttpReply();

    try {
      // A null connection from getConnection makes doPost throw NullPointerException, which is
      // logged and rethrown.
      WebtopURLConnection clientConnection = _httpGlue.getConnection(targetUrl);
      // The body must be written before the reply is read, since reading sends the request.
      doPost(clientConnection, dataPostString);

      // Any action other than _GET_STREAM is treated as _GET_CONTENT.
      if (action == _GET_STREAM) {
        reply = getByInputStream(clientConnection);
      } else {
        reply = getByContent(clientConnection);
      }
    } catch (Exception Ex) {
      System.err.println("HttpPostGlue:processRequest: caught exception");
      Ex.printStackTrace();
      throw Ex;
    }

    return reply;
  }

  /**
   * @param clientConnection The client connection.
   * @param dataPostString The data post string.
   * @exception IOException If an error occurs.
   */
  protected void doPost(WebtopURLConnection clientConnection, String dataPostString)
                 throws IOException {
    clientConnection.setRequestMethod("POST");
    // Output has to be enabled before getOutputStream is called in writePostData.
    clientConnection.setDoOutput(true);

    writePostData(clientConnection, dataPostString);
  }

  /**
   * @param clientConnection The client connection.
   * @param dataPostString The data post string.
   * @exception IOException If an error occurs.
   */
  protected void writePostData(WebtopURLConnection clientConnection, String dataPostString)
                        throws IOException {
    Writer writer = null;
    try {
      // The body is always encoded as UTF-8 whatever the platform default is. A null
      // dataPostString makes write throw.
      writer = new OutputStreamWriter(clientConnection.getOutputStream(), "UTF-8");
      writer.write(dataPostString);
    } catch (IOException ioe) {
      throw ioe;
    } finally {
      // Closing flushes the body. A failure here is only printed, so a body that did not fully
      // flush does not raise.
      try {
        if (writer != null) {
          writer.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
}
