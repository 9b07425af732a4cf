/*
 * Checked exception carrying a message; MenuDescription catches it and gives the submenu an empty
 * label.
 */
package com.velvedex.wave.menus;

public class NoSuchMenuException extends java.lang.Exception
{
  public NoSuchMenuException(String s)
  {
    super(s);
  }
}
