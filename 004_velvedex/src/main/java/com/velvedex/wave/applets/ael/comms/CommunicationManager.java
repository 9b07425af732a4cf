/*
 * Single shared entry point that turns a request into an HTTP response. The first getInstance call
 * builds a glue factory from the applet's code base and portal prefix, and one GET handler and one
 * POST handler that share that factory. commsEventPerformed routes each request by its operation
 * type and stamps the request's uid on the reply.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.wave.applets.ael.glue.GlueFactory;

import java.net.URL;

public
class CommunicationManager
  implements CommunicationEvent {

  GlueFactory _glueFactory;

  private static CommunicationManager _instance = null;
  URL                                 _codeBase;

  GetCommunicationHandler  _getHandler;
  PostCommunicationHandler _postHandler;

  /**
   * Creates the instance lazily; later calls return the existing one and ignore their arguments.
   */
  public static
  CommunicationManager getInstance( URL codeBase, String portalPrepend ) {

    if ( _instance == null ) {
      _instance = new CommunicationManager( codeBase, portalPrepend );
    }
    return _instance;
  }

  /**
   * Returns null until the two-argument getInstance has run once.
   */
  public static
  CommunicationManager getInstance() {

    return _instance;
  }

  private
  CommunicationManager( URL codeBase, String portalPrepend ) {

    _getHandler    = null;
    _postHandler   = null;
    _portalPrepend = "";

    _portalPrepend = portalPrepend;
    _codeBase      = codeBase;
    // Must run after both fields above are set, because it reads them to build the factory and
    // handlers.
    sendInTheHorses();
  }

  String _portalPrepend;

  private
  void sendInTheHorses() {

    String urlBase;

    urlBase = getUrlBase();

    _glueFactory = new GlueFactory( urlBase, _portalPrepend );

    _getHandler  = new GetCommunicationHandler( _glueFactory );
    _postHandler = new PostCommunicationHandler( _glueFactory );

  }

  /**
   * The same cookie goes to both handlers, so GET and POST requests carry the same session.
   */
  public
  void setCookie( String cookie ) {

    _getHandler.setCookie( cookie );
    _postHandler.setCookie( cookie );
  }

  private
  String getUrlBase() {

    String result;
    int    port = _codeBase.getPort();

    if ( port < 0 ) {
      result = _codeBase.getProtocol()
          + "://"
          + _codeBase.getHost();
    }
    else {
      result = _codeBase.getProtocol()
          + "://"
          + _codeBase.getHost()
          + ":"
          + port;

    }
    return result;

  }

  public
  HttpCommunicationResponse commsEventPerformed( CommunicationRequest commReq ) {

    int                       eventType  = commReq.getOperationType();
    HttpCommunicationResponse comsResponse = null;

    // PUT requests and any unknown code fall to the default case and get an exception response
    // instead of reaching a handler.
    switch ( eventType ) {
      case DO_HTTP_GET :
        comsResponse = _getHandler.handleRequest( commReq );
        break;

      case DO_HTTP_POST :

        comsResponse = _postHandler.handleRequest( commReq );
        break;

      default :
        comsResponse = generateRequestException( eventType );
        break;
    }

    // Copying the uid lets the caller match an asynchronous reply to its request.
    comsResponse.setUid( commReq.getUid() );

    return comsResponse;
  }

  /**
   * Nothing is thrown here; the stored exception comes out of the response's checked getters.
   */
  HttpCommunicationResponse generateRequestException( int eventType ) {

    Exception                 myEx = new Exception( "Illegal Comms request" );
    HttpCommunicationResponse rsp  = new HttpCommunicationResponse( myEx );
    return rsp;
  }

}
