package com.velvedex.wave.tools;

/**
 * Exception class developed specifically to throw exceptions connected to the WAAPI.
 */
public class
ToolWAAPIException extends Exception
{
  /**
   * Constructs an <code>ToolWAAPIException</code> with no detail message.
   */
  public ToolWAAPIException()
  {
    super();
  }

  /**
   * Constructs an <code>ToolWAAPIException</code> with the specified
   * detail message.
   *
   * @param   s   the detail message.
   */
  public ToolWAAPIException(String s)
  {
    super(s);
  }

  /**
   * Constructs an <code>ToolWAAPIException</code> from
   * a <code>Throwable</code>.
   */
  public ToolWAAPIException(Throwable  cause)
  {
    super(cause);
  }

  /**
   * Constructs an <code>ToolWAAPIException</code> from
   * a <code>Throwable</code> with a detail message.
   */
  public ToolWAAPIException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
