/*
 * Checked exception that carries only a message string.
 */
package com.velvedex.wave.menus;

public class MenuExistsException extends java.lang.Exception
{
  public MenuExistsException(String s)
  {
    super(s);
  }
}
