/*
 * Describes one outgoing call: the URL tail, the HTTP operation, how the reply should be read, and
 * the body. The constructor chosen fixes the operation. A Map or String gives POST, a lone target
 * gives GET, and an InputStream gives PUT. Action and guess type default to stream and none until
 * their setters are called.
 */
package com.velvedex.wave.applets.ael.comms;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public
class CommunicationRequest
  implements CommunicationEvent {

  /**
   * Form-encoded body for POST. It stays null for GET and PUT, and for a Map request whose
   * encoding failed.
   */
  protected String _postData;
  protected String _uid = null;
  /**
   * The string tail to append to the complete URL of the portal.
   */
  protected String _targetURLTail;
  protected int    _operType = DO_HTTP_POST;
  protected int    _actionType = ACTION_GET_STREAM;
  protected int    _guessType = GUESS_NONE;

  /**
   * Set only by the PUT constructor.
   */
  protected InputStream _dataSource;

  /**
   * <b>Post Communications Request</b> for a list of key/object pairs.
   */
  public
  CommunicationRequest( Map postData, String target ) {

    super();
    _operType = DO_HTTP_POST;

    try {

      _targetURLTail = target;
      _postData      = encodePostData( postData );
    }
    catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * <b>Post Communications Request</b> for a String.
   */
  public
  CommunicationRequest( String postData, String target ) {

    super();
    _operType = DO_HTTP_POST;
    _targetURLTail = target;
    _postData      = postData;
  }

  /**
   * <b>Get Communications Request</b> for a target url
   */
  public
  CommunicationRequest( String target ) {

    super();
    _operType = DO_HTTP_GET;
    _targetURLTail = target;
  }

  /**
   * <b>Put Communications Request</b> for the supplied data.
   */
  public
  CommunicationRequest( InputStream dataSource, String target ) {

    super();
    _operType = DO_HTTP_PUT;
    _targetURLTail = target;
    _dataSource    = dataSource;
  }

  public
  void setActionType( int actionType ) {

    _actionType = actionType;

  }

  public
  void setContentGuessType( int guessType ) {

    _guessType = guessType;

  }

  public
  String getUid() {

    return _uid;
  }

  public
  void setUid( String uid ) {

    _uid = uid;
  }

  public
  String getTarget() {

    return _targetURLTail;
  }

  public
  String getPostData() {

    return _postData;
  }

  public
  int getOperationType() {

    return _operType;
  }

  public
  int getActionType() {

    return _actionType;
  }

  public
  InputStream getInputStream() {

    return _dataSource;
  }

  /**
   * Joins the pairs as name=value with "&" between pairs, both parts UTF-8 URL-encoded. For
   * example, {a:"x y", b:1} gives "a=x+y&b=1". Pair order follows the map's key iteration.
   */
  protected
  String encodePostData( Map dataMap )
      throws
        NullPointerException,
        UnsupportedEncodingException {

    StringBuffer returnData = new StringBuffer( 512 );
    boolean      firstElement = true;
    String       encodedParamName;
    String       encodedValue;
    String       parameterName;
    String       value;
    Iterator     elements;

    if ( dataMap == null ) throw new NullPointerException();

    elements = dataMap.keySet().iterator();

    while ( elements.hasNext() ) {

      parameterName    = ( String ) elements.next();
      encodedParamName = URLEncoder.encode( parameterName, "UTF-8" );
      // Values can be any object; toString supplies the text.
      value            = dataMap.get( parameterName ).toString();
      encodedValue     = URLEncoder.encode( value, "UTF-8" );

      // Puts "&" only between pairs, so there is neither a leading nor a trailing separator.
      if ( firstElement ) {
        returnData.append( encodedParamName ).append( "=" )
            .append( encodedValue );
        firstElement = false;
      }
      else {
        returnData.append( "&" ).append( encodedParamName ).append( "=" )
            .append( encodedValue );
      }
    }
    return returnData.toString();
  }

}
