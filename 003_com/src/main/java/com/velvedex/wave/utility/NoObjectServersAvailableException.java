/*
 * Checked exception whose message is always the fixed text in MESSAGE.
 */
package com.velvedex.wave.utility;

public class NoObjectServersAvailableException
    extends Exception
{

  private static final String MESSAGE = "No more Object Server failovers available";

  public NoObjectServersAvailableException(){
      super(MESSAGE);
  }
}
