/*
 * Checked exception holding just a message, with no extra fields or behaviour of its own.
 */
package com.velvedex.wave.map;

public class MapFileException extends Exception {
	public MapFileException(String message) {
		super(message);
	}
}
