package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.NCWException;

/**
 * This class describes an exception that occurs where you are trying to
 * get a parameter that could not be found.
 *
 */
public class NoSuchParameterException extends NCWException {
    
    /**
     * Constructs a NoSuchParameterException exception
     * with the specified detail message.
     */
    public NoSuchParameterException(String message) {
        // Used when a field is requested while no EventList rows are selected.
        super(message);
    }
    
    /**
     * Constructs a NoSuchParameterException exception with
     * no detail message.
     */
    public NoSuchParameterException() {
        super();
    }
    
}
