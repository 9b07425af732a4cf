/*
 * A checked exception with a message; the CGI name is kept only when the two-argument constructor
 * supplies it, otherwise it stays null.
 */
package com.velvedex.wave.servlets;

public class NoSuchCgiException extends Exception
{
  protected String _cgiName = null;

  public NoSuchCgiException(String message)
  {
    super(message);
  }

  public NoSuchCgiException(String message, String cgiName)
  {
    this(message);
    _cgiName = cgiName;
  }
}
