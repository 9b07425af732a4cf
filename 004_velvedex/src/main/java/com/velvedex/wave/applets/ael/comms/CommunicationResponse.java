/*
 * Holds the result of a communication request: a stored exception, a raw input stream, stream data
 * read eagerly into bytes or a string according to the action code, or content that was already
 * retrieved. The constructors and setResponse fill the fields, and setDataResponse reads and
 * closes the stream only when the action asks for bytes or a string. The content, content type,
 * stream, bytes and string getters rethrow a stored exception first. getObject deserializes from
 * the stream through a FilteredObjectInputStream.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;

public
class CommunicationResponse
  implements CommunicationEvent {

  /**
   * Action code compared against the CommunicationEvent action constants in setDataResponse.
   */
  protected int       _action = 0;
  protected String _uid = null;
  /**
   * When this is non-null, the checked getters throw it instead of returning their field.
   */
  protected Exception       _exception = null;
  protected String          _stringData = null;
  protected byte[]          _byteData = null;
  protected InputStream     _inputStream = null;
  protected Object          _content = null;
  protected String          _contentType = null;

  protected CommunicationResponse() {

    super();
  }

  /**
   * <b>Communications Response</b> for an Exception.
   */
  public
  CommunicationResponse( Exception exception ) {

    super();
    _exception = exception;
  }

  /**
   * <b>Communications Response</b> for a Content stream.
   */
  public
  CommunicationResponse( InputStream inputStream ) {

    super();
    _inputStream = inputStream;
  }

  /**
   * <b>Communications Response</b> for a stream read according to the action.
   */
  public
  CommunicationResponse( InputStream inputStream, int action ) {

    // Delegating first stores the stream, so setDataResponse finds it instead of returning null.
    this( inputStream );
    _action = action;
    setDataResponse();
  }

  protected
  void setResponse( InputStream inputStream, int action ) {

    _inputStream = inputStream;
    _action      = action;
    setDataResponse();
  }

  /**
   * Unlike the stream overload, this leaves any stream as it is and reads nothing.
   */
  protected
  void setResponse( Object content, int action ) {

    _action  = action;
    _content = content;
  }

  /**
   * <b>Communications Response</b> for already retrieved content.
   */
  public
  CommunicationResponse( Object content, int action ) {

    super();
    _action  = action;
    _content = content;
  }

  public
  void setUid( String uid ) {

    _uid = uid;
  }

  public
  String getUid() {

    return _uid;
  }

  protected
  void setDataResponse() {

    // Other actions leave the stream unread, so getInputStream or getObject can still consume it.
    switch ( _action ) {
      case ACTION_GET_BYTES :
        _byteData = getBytesFromStream();
        break;
      case ACTION_GET_STRING :
        _stringData = getStringFromStream();
        break;
      default :
        break;
    }
  }

  protected
  byte[] getBytesFromStream() {

    // Each read adds at most 102400 bytes, so a 250000-byte stream takes at least three reads.
    byte[]              buffy = new byte[102400]; //100K byte read buffer
    ByteArrayOutputStream data;
    int                 count;

    if ( _inputStream == null ) {
      return null;
    }

    try {
      data = new ByteArrayOutputStream();

      while ( ( count = _inputStream.read( buffy, 0, buffy.length ) ) != -1 ) {
        data.write( buffy, 0, count );
      }

      data.close();
      // Both successful readers close the stream, so a later getInputStream returns it already
      // closed.
      _inputStream.close();
      return data.toByteArray();
    }
    catch ( Exception Ex ) {
      Ex.printStackTrace();
      // Any bytes collected before the failure are discarded.
      return null;
    }
  }

  protected
  String getStringFromStream() {

    BufferedReader      buffy;
    StringBuffer        data;
    Reader              reader;
    String              currentLine = null;

    if ( _inputStream == null ) {
      return null;
    }

    data = new StringBuffer( 1024 );

    try {
      // No charset is given, so the platform default decodes the bytes.
      reader = new InputStreamReader( _inputStream );
      buffy = new BufferedReader( reader );

      while ( ( currentLine = buffy.readLine() ) != null ) {
        // Every line gets a trailing "\n", including the last, so "a\r\nb" becomes "a\nb\n".
        data.append( currentLine ).append( "\n" );
      }

      _inputStream.close();
    }
    catch ( Exception Ex ) {
      Ex.printStackTrace();
      // A failure yields this fixed text rather than null, so a null check cannot detect it.
      return "Error in Communication Response.";
    }

    return data.toString();
  }

  public
  Object getObject() {

    ObjectInputStream oi;
    Object obj = null;

    if ( _inputStream == null ) {
      return null;
    }

    try {
      // The stream class is given Nova.STREAM_CLASSES along with the input.
      oi = new FilteredObjectInputStream( _inputStream, Nova.STREAM_CLASSES );
      obj = oi.readObject();

      _inputStream.close();

    }
    catch ( Exception Ex ) {
      Ex.printStackTrace();
      // On failure the caller receives this String instead of the deserialized object.
      return "Error in Communication Response.";
    }

    return obj;

  }

  public
  void setContentType( String contentType ) {

    _contentType = contentType;
  }

  public
  String getContentType()
      throws Exception {

    checkForException();
    return _contentType;
  }

  public
  Object getContent()
      throws Exception {

    checkForException();
    return _content;
  }

  public
  InputStream getInputStream()
      throws Exception {

    checkForException();
    return _inputStream;
  }

  public
  byte[] getBytes()
      throws Exception {

    checkForException();
    return _byteData;
  }

  public
  int getAction() {

    return _action;
  }

  public
  String getString()
      throws Exception {

    checkForException();
    return _stringData;
  }

  private
  void checkForException()
      throws Exception {

    // Rethrows the stored instance itself, so the caller sees the original exception and its stack
    // trace.
    if ( _exception != null ) throw _exception;
  }

}
