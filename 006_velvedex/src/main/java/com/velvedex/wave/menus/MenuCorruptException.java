/*
 * Checked exception that carries only a message string.
 */
package com.velvedex.wave.menus;

public class MenuCorruptException extends java.lang.Exception
{
  public MenuCorruptException(String s)
  {
    super(s);
  }
}
