/*
 * Token kind numbers for the tool-text tokeniser, with DEFAULT as its lexical state; each kind
 * indexes its printable image in tokenImage.
 */
package com.velvedex.wave.tools;

public interface WaveToolTokeniserConstants {

  int EOF = 0;
  int CONVERSION = 3;
  int TEXT = 4;
  int FIELDNAME = 5;
  int PROMPT = 6;
  int SELECTED_ROWS = 7;
  int INTERNAL_DISPLAY = 8;
  int INTERNAL_PASSWORD = 9;
  int INTERNAL_SERVER = 10;
  int INTERNAL_UID = 11;
  int INTERNAL_PORTAL = 12;
  int INTERNAL_USERNAME = 13;
  int END_OF_SQL_LINE = 14;

  int DEFAULT = 0;

  /**
   * Indices 1 and 2 hold the newline and carriage-return images, which have no named constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\"\\n\"",
    "\"\\r\"",
    "<CONVERSION>",
    "<TEXT>",
    "<FIELDNAME>",
    "<PROMPT>",
    "<SELECTED_ROWS>",
    "\"%display\"",
    "\"%password\"",
    "\"%server\"",
    "\"%uid\"",
    "\"%portal_var\"",
    "\"%username\"",
    "\";\"",
  };

}
