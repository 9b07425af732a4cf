/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.velvedex.wave.map;

public class NoSuchMapException extends Exception {
	public NoSuchMapException(String message) {
		super(message);
	}
}
