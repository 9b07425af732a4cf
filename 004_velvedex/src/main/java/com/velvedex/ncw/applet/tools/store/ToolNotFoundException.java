package com.velvedex.ncw.applet.tools.store;

import com.velvedex.ncw.NCWException;

/**
 * Indicates that the specified tool could not be found. 
 *
 */
public class ToolNotFoundException extends NCWException {
	
	/**
	 * Constructor
	 * 
	 * @param message the exception message.
	 */
    public ToolNotFoundException(String message) {super(message);}

    /**
     * Default constructor.
     */
    public ToolNotFoundException(){super();}
}
