/*
 * Checked exception carrying a message; it defines no fields or methods beyond Exception.
 */
package com.velvedex.wave.map;

public class NoSuchResourceException extends Exception {
	public NoSuchResourceException(String message) {
		super(message);
	}
}
