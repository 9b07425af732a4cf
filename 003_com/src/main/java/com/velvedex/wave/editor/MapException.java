package com.velvedex.wave.editor;

/**
 * Used to report map errors back to a user interface
 */
public class MapException extends Exception {
    /**
     * The message is what the user interface shows.
     */
    public MapException(String errorMessage) {
        super(errorMessage);
    }
}
