/*
 * A background thread that, about once a second, ticks each registered timer and tells the
 * listener with a TimerMessage when that timer's period in seconds is reached. Registering,
 * deregistering and ticking all lock the Timer.
 */
package com.velvedex.wave.utility;

import java.util.Enumeration;
import java.util.Hashtable;

public class Timer extends Thread
{
	TimerListener tl;
	Hashtable timers;

	class TimerEvent
	{
		String name;
		int    secondstimer;
		int elapsedtimer;
		int    msgtype;

		TimerEvent (String name, int secselapse, int msgtype)
	{
			this.name = name;
			this.secondstimer = secselapse;
			this.elapsedtimer = 0;
			this.msgtype = msgtype;
		}

		void tick ()
		{
			elapsedtimer++;

			// Fires on the secsElapse-th tick and then restarts the count; 3 fires every third
			// tick, and 0 or less fires on every tick.
			if (elapsedtimer >= secondstimer)
			{
				tl.timerEvent(new TimerMessage(name, msgtype));
				elapsedtimer = 0;
			}
	}
	}

	public Timer (TimerListener tl)
	{
		timers = new Hashtable();
		this.tl = tl;
	}


	public synchronized void registerTimer (String name, int secsElapse,
		int msgType)
	{
		TimerEvent t = new TimerEvent(name, secsElapse, msgType);

		timers.put(name, t);
	}

	public synchronized void deregisterTimer (String name)
	{
		timers.remove(name);
	}

	public void run ()
	{
		while (true)
		{
			try
			{
				for (; ; )
				{
					doTicks();
					sleep(1000L);
				}
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

	private synchronized void doTicks ()
	{
		TimerEvent t;
		Enumeration e = timers.elements();

		while (e.hasMoreElements())
		{
			t = (TimerEvent) e.nextElement();
			t.tick();
		}
	}
}
