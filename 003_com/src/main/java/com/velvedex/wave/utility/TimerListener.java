/*
 * Receives the messages a Timer sends when a registered timer fires.
 */
package com.velvedex.wave.utility;

public interface TimerListener
{
	public void timerEvent (TimerMessage msg);
}
