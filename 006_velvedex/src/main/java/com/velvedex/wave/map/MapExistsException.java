/*
 * Checked exception that carries a message string and adds nothing else to Exception.
 */
package com.velvedex.wave.map;

public class MapExistsException extends Exception {
	public MapExistsException(String message) {
		super(message);
	}
}
