/*
 * Token kind numbers and the DEFAULT lexical state for a tokeniser of tool text. tokenImage gives
 * a printable form for each kind by index; entries 1 and 2 are the newline and carriage-return
 * tokens, which have no named constant.
 */
package com.velvedex.wave.tools;

public
    interface
        WaveToolTokeniserConstants
    {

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
    int INTERNAL_USERNAME = 12;
    int INTERNAL_DATASOURCE = 13;
    int END_OF_SQL_LINE = 14;

    int DEFAULT = 0;

    String[]
        tokenImage =
        {"<EOF>", "\"\\n\"", "\"\\r\"", "<CONVERSION>", "<TEXT>", "<FIELDNAME>", "<PROMPT>", "<SELECTED_ROWS>", "\"%display\"", "\"%password\"", "\"%server\"", "\"%uid\"", "\"%username\"", "\"%datasource\"", "\";\""};
}
