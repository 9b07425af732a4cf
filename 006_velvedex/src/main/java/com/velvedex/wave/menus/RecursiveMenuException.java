/*
 * Checked exception that carries only a message string.
 */
package com.velvedex.wave.menus;

public class RecursiveMenuException extends java.lang.Exception
{
  public RecursiveMenuException(String s)
  {
    super(s);
  }
}
