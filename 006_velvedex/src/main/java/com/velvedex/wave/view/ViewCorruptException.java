package com.velvedex.wave.view;

/**
 * Thrown when view data is in an unrecognised format or cannot be
 * parsed into a view.
 */
public class ViewCorruptException extends Exception {

    /**
     * Carries only a message; callers treat any parse or format failure of view data as this one
     * type.
     */
    public ViewCorruptException(String message) {
        super(message);
    }

}
