/*
 * Base for request handlers: it keeps the manager's glue factory so subclasses can take their HTTP
 * glue from it once, in their constructors.
 */
package com.velvedex.wave.applets.ael.comms;

import com.velvedex.wave.applets.ael.glue.GlueFactory;

public
abstract
class CommunicationHandler
  implements CommunicationEvent {

  GlueFactory _glueFactory;

  protected CommunicationHandler( GlueFactory glueFactory ) {

    _glueFactory = glueFactory;

  }

  public abstract
  HttpCommunicationResponse handleRequest( CommunicationRequest commReq );

}
