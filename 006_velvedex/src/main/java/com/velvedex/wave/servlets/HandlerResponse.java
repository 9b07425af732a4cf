package com.velvedex.wave.servlets;

/** Holds the response string produced by a handler.
 */
public class HandlerResponse
{

   protected String _responseString = null;


   public HandlerResponse( String responseString )
   {
      _responseString = responseString;
   }

   public String getResponseString()
   {
      return _responseString;
   }
}
