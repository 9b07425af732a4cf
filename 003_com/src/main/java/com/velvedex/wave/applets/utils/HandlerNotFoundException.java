/*
 * Checked exception raised when no handler is registered for a command text. It carries a fixed
 * message.
 */
package com.velvedex.wave.applets.utils;

public class HandlerNotFoundException extends Exception {
    private static String HANDLER_NOT_FOUND = "No handler found for this command!!";

    public HandlerNotFoundException() {
        super(HANDLER_NOT_FOUND);
    }
}
