/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.velvedex.wave.utility;

public class FileFormatException extends Exception
{
  public FileFormatException(String s){super (s);}
}
