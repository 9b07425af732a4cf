/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.velvedex.wave.servlets;

public class CgiCorruptException extends Exception
{
  public CgiCorruptException(String message)
  {
    super(message);
  }
}
