package com.velvedex.wave.editor;

/**
 * interface to allow us to react to changes in the state of adding objects 
 */

public interface AddStateListener {
	void wvAddStateChanged(AddStateEvent evt);
}
