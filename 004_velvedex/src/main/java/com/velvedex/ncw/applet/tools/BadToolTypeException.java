package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.NCWException;

/**
 * This exception indicates that a tool instances should have
 * been of a different type.
 */
public class BadToolTypeException extends NCWException {

	/**
	 * This constructor associates an exception with a specified
	 * message text.
	 * 
	 * @param msg the text associated with this exception
	 */
	public BadToolTypeException(String msg) {
		// The message is passed up through NCWException to Exception, so callers can read it with
		// getMessage.
		super(msg);
	}

	/**
	 * This constructor leaves the message null, so getMessage returns null.
	 */
	public BadToolTypeException() {
		super();
	}

}
