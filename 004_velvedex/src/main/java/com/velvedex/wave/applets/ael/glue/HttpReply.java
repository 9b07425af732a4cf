package com.velvedex.wave.applets.ael.glue;

import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds status, headers and either parsed content or streams of one HTTP response. Defaults are
 * 200, "OK", no type and length -1 until the set methods fill them.
 */
public class HttpReply {
  protected int _httpResponseCode = 200;
  protected String _httpResponseMessage = "OK";
  protected String _contentType = null; // for example: text/plain, or text/html
  protected int _contentLength = -1;

  protected Object _content = null;
  protected InputStream _inputStream = null;
  protected InputStream _errorStream = null;

  /**
   * @param clientConnection The client connection.
   * @exception IOException if an error occurs.
   */
  protected void setBaseValues(WebtopURLConnection clientConnection)
                        throws IOException {
    // Reading the response code sends the request, if nothing before it has.
    setResponseCode(clientConnection.getResponseCode());
    setResponseMessage(clientConnection.getResponseMessage());
    setErrorStream(clientConnection.getErrorStream());
    setContentType(clientConnection.getContentType());
    setContentLength(clientConnection.getContentLength());
  }

  /**
   * @param clientConnection The client connection.
   * @exception IOException if an error occurs.
   * @exception Exception occurred.
   */
  public void setFromStream(WebtopURLConnection clientConnection)
                     throws IOException, Exception {
    try {
      // The stream is read before the status, so an HTTP error status usually throws here and the
      // base values are then read in the catch.
      setInputStream(clientConnection.getInputStream());
      setBaseValues(clientConnection);
    } catch (Exception e) {
      System.out.println("HttpReply.setFromStream() " + e.getMessage());
      setBaseValues(clientConnection);
    }
  }

  /**
   * @param clientConnection The client connection.
   * @exception IOException Thrown if an error occurs.
   */
  public void setFromContent(WebtopURLConnection clientConnection)
                      throws IOException {
    // Unlike setFromStream, failures here propagate to the caller.
    setContent(clientConnection.getContent());
    setBaseValues(clientConnection);
  }

  /* -- getters -- */

  /**
   * @return The Response code.
   */
  public int getResponseCode() {
    return _httpResponseCode;
  }

  /**
   * @return The Response message.
   */
  public String getResponseMessage() {
    return _httpResponseMessage;
  }

  /**
   * @return The Input stream.
   */
  public InputStream getInputStream() {
    // Null unless the reply was built by setFromStream.
    return _inputStream;
  }

  /**
   * @return The Content.
   */
  public Object getContent() {
    // Null unless the reply was built by setFromContent.
    return _content;
  }

  /**
   * @return The Error stream.
   */
  public InputStream getErrorStream() {
    return _errorStream;
  }

  /**
   * @return The Content length.
   */
  public int getContentLength() {
    return _contentLength;
  }

  /**
   * @return The Content type.
   */
  public String getContentType() {
    return _contentType;
  }

  /* -- setters -- */

  /**
   * @param responseCode The response code.
   */
  public void setResponseCode(int responseCode) {
    _httpResponseCode = responseCode;
  }

  /**
   * Set The Response Message.
   *
   * @param message The Http Response Message
   */
  public void setResponseMessage(String message) {
    _httpResponseMessage = message;
  }

  /**
   * Set The Input Stream
   *
   * @param inputStream The Input Stream
   */
  public void setInputStream(InputStream inputStream) {
    _inputStream = inputStream;
  }

  /**
   * Set the Content
   *
   * @param content The Content
   */
  public void setContent(Object content) {
    _content = content;
  }

  /**
   * @param errorStream The error stream.
   */
  public void setErrorStream(InputStream errorStream) {
    _errorStream = errorStream;
  }

  /**
   * @param contentLength The content length.
   */
  public void setContentLength(int contentLength) {
    _contentLength = contentLength;
  }

  /**
   * @param contentType The content type.
   */
  public void setContentType(String contentType) {
    _contentType = contentType;
  }
}
