package com.velvedex.wave.utility;

/**
 * Handles the case where there are no object servers found in the server init file
 */

public class NoObjectServersFoundException
    extends Exception
{
    /**
     * Message shown when no Object Server entries could be read from the server init file.
     */
    private static final String NO_OBJECT_SERVERS_EXCEPTION_MSG = "No Object Servers found in server.init file - please check format of entries.";

  public NoObjectServersFoundException(){
      super(NO_OBJECT_SERVERS_EXCEPTION_MSG);
  }
}
