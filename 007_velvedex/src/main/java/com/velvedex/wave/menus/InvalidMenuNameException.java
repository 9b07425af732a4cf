/*
 * Checked exception whose detail message is the supplied menu name.
 */
package com.velvedex.wave.menus;

public class InvalidMenuNameException extends Exception {

  public InvalidMenuNameException(String menuname) {
    super(menuname);
  }
}
