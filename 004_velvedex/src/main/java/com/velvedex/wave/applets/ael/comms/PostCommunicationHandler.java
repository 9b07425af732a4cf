/*
 * Runs POST requests through one HTTP glue object taken from the factory at construction, sending
 * the request's encoded body with each call. The reply is wrapped in a response that reads it
 * according to the request's action. Errors come back as exception responses, not thrown.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.wave.applets.ael.glue.GlueFactory;
import com.velvedex.wave.applets.ael.glue.HttpPostGlue;
import com.velvedex.wave.applets.ael.glue.HttpReply;

public
class PostCommunicationHandler
  extends CommunicationHandler {

  HttpPostGlue _httpPostGlue;

  public
  PostCommunicationHandler( GlueFactory glueFactory ) {

    super( glueFactory );

    _httpPostGlue = _glueFactory.getHttpPostGlue();
  }

  public
  void setCookie( String cookie ) {

    _httpPostGlue.setCookie( cookie );
  }

  public
  HttpCommunicationResponse handleRequest( CommunicationRequest commReq ) {

    String                    target =  commReq.getTarget();
    int                       action = commReq.getActionType();
    // Passed through unchanged; it is null when a Map request failed to encode.
    String                    postString = commReq.getPostData();
    HttpCommunicationResponse commResponse = null;

    HttpReply                 httpReply = null;

    try {
      // Content uses the glue's content fetch; the other four actions post and get back a stream
      // that the response reads by action.
      switch ( action ) {
        case ACTION_GET_CONTENT :
          httpReply = _httpPostGlue.getFromContent( target, postString );
          break;
        case ACTION_GET_STREAM :
          httpReply = _httpPostGlue.getFromInputStream( target, postString );

          break;
        case ACTION_GET_BYTES :
          httpReply = _httpPostGlue.getFromInputStream( target, postString );

          break;
        case ACTION_GET_NONE :
          httpReply = _httpPostGlue.getFromInputStream( target, postString );

          break;
        case ACTION_GET_STRING :
          httpReply = _httpPostGlue.getFromInputStream( target, postString );

          break;
        // An unknown action leaves httpReply null, which makes the response constructor throw into
        // the catch below.
        default :
          break;
      }

      commResponse = new HttpCommunicationResponse( httpReply, action );

    }
    catch ( Exception Ex ) {
      commResponse = new HttpCommunicationResponse( Ex );
      // -1 with a null message marks a request that never got an HTTP status.
      commResponse.setHttpResponse( -1, null );

    }

    return commResponse;
  }

}
