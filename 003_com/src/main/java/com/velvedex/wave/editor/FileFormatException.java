/*
 * Checked exception that logs its info at debug level 1 when it is created.
 */
package com.velvedex.wave.editor;

public class
        FileFormatException
        extends Exception {

    public
    FileFormatException(String info) {
        com.velvedex.wave.utility.Utility.debug(1, info);
    }
}
