/*
 * Checked exception whose detail message is the menu label given to it.
 */
package com.velvedex.wave.menus;

public class InvalidMenuLabelException extends Exception {

  public InvalidMenuLabelException(String menuLabel) {
    super(menuLabel);
  }
}
