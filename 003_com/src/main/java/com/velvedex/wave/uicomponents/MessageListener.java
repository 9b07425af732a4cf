/*
 * Callback interface that receives each delivered MessageEvent.
 */
package com.velvedex.wave.uicomponents;

public interface MessageListener {

	void messageReceived(MessageEvent e);
}
