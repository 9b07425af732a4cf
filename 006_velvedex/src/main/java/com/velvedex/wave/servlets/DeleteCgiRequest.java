package com.velvedex.wave.servlets;

/**
 * A change request that removes the given CgiDescription.
 */
public class DeleteCgiRequest
   extends CgiChangeRequest
{

   /**
    * Default constructor.
    */
   public DeleteCgiRequest()
   {
      super ();
   }

   /**
    * Parameterised DeleteCgiRequest constructor.
    */
   public DeleteCgiRequest( CgiDescription cgiDescription )
   {
      super( cgiDescription );
   }

}
