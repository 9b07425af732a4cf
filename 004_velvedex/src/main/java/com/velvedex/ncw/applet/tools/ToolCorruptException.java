package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.NCWException;

/**
 * An exception thrown when there is a problem with tool representation within
 * the ViewDesk model.
 *
 *
 */
public class ToolCorruptException extends NCWException {

  /**
   * Thrown by converters when required tool properties are missing or invalid, with the offending
   * names listed in the message.
   */
  public ToolCorruptException(String message) {
    super(message);
  }

  public ToolCorruptException() {
  }

}
