/*
 * Carries a fired timer's name as the source and its message type as the message.
 */
package com.velvedex.wave.utility;

public class TimerMessage
{
	int msg;
	String source;

	public TimerMessage (String source, int msg)
	{
		this.msg = msg;
		this.source = source;
	}

	public int getMessage ()
	{
		return msg;
	}

	public String getSource ()
	{
		return source;
	}
}
