/*
 * Carries a text message together with the object that sent it.
 */
package com.velvedex.wave.uicomponents;

public class MessageEvent {

	String _message;

	Object _source;

	public MessageEvent(String msg, Object source) {
		_message = msg;
		_source = source;
	}

	public String getMessage() {
		return _message;
	}

	public Object getSource() {
		return _source;
	}
}
