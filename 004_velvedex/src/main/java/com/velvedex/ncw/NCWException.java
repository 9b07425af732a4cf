package com.velvedex.ncw;

/**
 * A superclass for any NCW-related problem.
 */
public class NCWException extends Exception {

	/**
	 * Constructs an instance with a detailed message
	 */
	public NCWException(String msg) {
		// The message is passed to Exception, so callers see it through getMessage.
		super(msg);
	}

	/**
	 * Constructs an instance
	 */
	public NCWException() {
		// This leaves the message null.
		super();
	}
}
