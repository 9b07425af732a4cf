/*
 * Checked exception with only a message, raised here when map text fails to parse or validate.
 */
package com.velvedex.wave.map;

public class MapDataException extends Exception {
	public MapDataException(String message) {
		super(message);
	}
}
