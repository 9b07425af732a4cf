package com.velvedex.wave.map;

import com.velvedex.wave.utility.Utility;

import java.util.Date;

/**
 * This class is a thread that will remove dynamic maps from the heap.
 * It will do this every "sleepTime" milliseconds.
 */

class DynamicMapCleanerThread extends Thread
{
	private long sleepTime;

	DynamicMapCleanerThread(long sleepTimeParam)
	{
		sleepTime = sleepTimeParam;
	}

	public void run()
	{
		ParsedMapPage[] removedMaps;
		
		// A zero or negative sleep time makes the thread return at once, so dynamic maps are then
		// never cleaned.
		if (sleepTime > 0)
		{
			// Loops forever. An interrupt is only logged and the next sleep starts, so the thread
			// cannot be stopped by interrupting it.
			for ( ; ; )
			{
				try
				{
					sleep(sleepTime);
					MapBox mapBox = MapBox.getInstance();
					removedMaps = mapBox.deleteAllDynamicMaps();
					Utility.debug(
						9,
						(new Date()) + ": DynamicMapCleanerThread " +
						"cleaned " + removedMaps.length + " maps");
				}
				catch (InterruptedException ie)
				{
					Utility.debug(3,
						"Problem with the DynamicMapCleanerThread:" +
						ie);
				}
			}
		}
	}
}
