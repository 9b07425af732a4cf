/*
 * Runs GET requests through one HTTP glue object taken from the factory at construction and shared
 * with setCookie. Each request becomes an HttpReply, which is wrapped in a response that reads it
 * according to the request's action.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.wave.applets.ael.glue.GlueFactory;
import com.velvedex.wave.applets.ael.glue.HttpGetGlue;
import com.velvedex.wave.applets.ael.glue.HttpReply;

public
class GetCommunicationHandler
  extends CommunicationHandler {

  HttpGetGlue _httpGetGlue;

  public
  GetCommunicationHandler( GlueFactory glueFactory ) {

    super( glueFactory );
    _httpGetGlue = _glueFactory.getHttpGetGlue();
  }

  public
  void setCookie( String cookie ) {

    _httpGetGlue.setCookie( cookie );
  }

  public
  HttpCommunicationResponse handleRequest( CommunicationRequest commReq ) {

    String                    target =  commReq.getTarget();
    int                       action = commReq.getActionType();
    HttpCommunicationResponse commResponse = null;

    HttpReply                 httpReply = null;

    try {
      // Content uses the glue's content fetch. The other four actions fetch the same stream and
      // leave the response to read it.
      switch ( action ) {
        case ACTION_GET_CONTENT :
          httpReply = _httpGetGlue.getFromContent( target );
          break;
        case ACTION_GET_STREAM :
          httpReply = _httpGetGlue.getFromInputStream( target );
          break;
        case ACTION_GET_BYTES :
          httpReply = _httpGetGlue.getFromInputStream( target );
          break;
        case ACTION_GET_NONE :
          httpReply = _httpGetGlue.getFromInputStream( target );
          break;
        case ACTION_GET_STRING :
          httpReply = _httpGetGlue.getFromInputStream( target );
          break;
        // An unknown action leaves httpReply null, so the response constructor throws and the
        // catch below produces an exception response.
        default :
          break;
      }
      commResponse = new HttpCommunicationResponse( httpReply, action );

    }
    catch ( Exception Ex ) {
      commResponse = new HttpCommunicationResponse( Ex );
      // -1 with a null message marks a failure that never got an HTTP status.
      commResponse.setHttpResponse( -1, null );
    }

    return commResponse;
  }

}
