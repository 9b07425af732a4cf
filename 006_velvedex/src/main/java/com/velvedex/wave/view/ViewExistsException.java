/*
 * Checked exception that carries a message and nothing else.
 */
package com.velvedex.wave.view;

public class ViewExistsException extends Exception {

    public ViewExistsException(String message) {
        super(message);
    }

}
