/*
 * Checked exception that only carries the message passed to its constructor.
 */
package com.velvedex.wave.editor;

public class CommunicationException extends Exception {
	String _errorString;
	public CommunicationException(String error) {
		super(error);
	}
}
