package com.velvedex.wave.editor;

public class AddStateEvent {
	private int _state;

	public AddStateEvent(int state) {
		_state = state;
	}

	/**
	 * Returns the new add state...
	 */
	public int getAddState() {
		return _state;
	}
}
