/*
 * HTTP form of the response: it adds the status code, the status message and an error stream to
 * the base result. The HttpReply constructor fills it from a finished reply. The other
 * constructors take the status and data directly.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.wave.applets.ael.glue.HttpReply;

import java.io.InputStream;

/**
 * <b>HTTP specific CommunicationResponse</b>
 */
public
class HttpCommunicationResponse
  extends CommunicationResponse {

  /**
   * 200 and "OK" are defaults until setHttpResponse overwrites them, including on the exception
   * constructor.
   */
  protected int         _httpReturnCode = 200;
  protected String      _httpReturnMessage = "OK";
  /**
   * Set only through setErrorStream.
   */
  protected InputStream _errorStream;

  /**
   * <b>HTTP Communications Response</b> for an Exception.
   */
  public
  HttpCommunicationResponse( Exception MyEx ) {

    super( MyEx );
    _errorStream = null;
  }

  public
  HttpCommunicationResponse( HttpReply httpReply, int action ) {

    super();
    // Content keeps the reply's fetched object. Every other action takes the reply's stream, and
    // bytes or string reads it immediately.
    if (action != ACTION_GET_CONTENT) {

      setResponse( httpReply.getInputStream(), action );
    }
    else {
      setResponse( httpReply.getContent(), action );
    }
    // Runs after the data is stored; a null httpReply fails before this point.
    setHttpResponse( httpReply.getResponseCode(),
                     httpReply.getResponseMessage()
                     );

  }

  /**
   * <b>HTTP Communications Response</b> as Content stream.
   */
  public
  HttpCommunicationResponse( int httpResponse, String httpMessage,
                             InputStream inputStream ) {

    super( inputStream );
    setHttpResponse( httpResponse, httpMessage );
  }

  /**
   * <b>HTTP Communications Response</b> for a stream read according to the action.
   */
  public
  HttpCommunicationResponse( int httpResponse, String httpMessage,
                             InputStream inputStream, int action ) {

    super( inputStream, action );
    setHttpResponse( httpResponse, httpMessage );
  }

  /**
   * <b>HTTP Communications Response</b> for already retrieved content.
   */
  public
  HttpCommunicationResponse( int httpResponse, String httpMessage,
                             Object content, int action ) {

    super( content, action );
    setHttpResponse( httpResponse, httpMessage );
  }

  /**
   * Handlers pass -1 and null here when the request threw.
   */
  public
  void setHttpResponse( int httpResponse, String httpMessage ) {

    _httpReturnCode    = httpResponse;
    _httpReturnMessage = httpMessage;
  }

  public
  int getResponseCode() {

    return _httpReturnCode;
  }

  public
  String getResponseMessage() {

    return _httpReturnMessage;
  }

  public
  InputStream getErrorStream() {

    return _errorStream;
  }

  public
  void setErrorStream( InputStream errorStream ) {

    _errorStream = errorStream;
  }

}
