/*
 * A checked exception holding just a message, with no cause or extra fields.
 */
package com.velvedex.wave.servlets;

public class CgiExistsException extends Exception
{
  public CgiExistsException(String message)
  {
    super(message);
  }
}
