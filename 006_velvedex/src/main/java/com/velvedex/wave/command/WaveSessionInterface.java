/*
 * Session view that Command matches by getSessionId and drops in cleanup once isTimedOut returns
 * true.
 */
package com.velvedex.wave.command;

import javax.servlet.http.HttpSession;

public interface WaveSessionInterface
{
	public HttpSession getHttpSession();

	public boolean equals(final WaveSessionInterface otherSession);
	
	public boolean isTimedOut();
	
	public String getSessionId();
}
