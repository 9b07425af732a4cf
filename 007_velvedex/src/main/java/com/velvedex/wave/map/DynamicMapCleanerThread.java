package com.velvedex.wave.map;

import com.velvedex.ncw.utility.LoopCmdListener;
import com.velvedex.ncw.utility.LoopRegister;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Date;

/**
 * Cleans up dynamic Wave Maps.
 * The DynamicMapCleanerThread thread wakes every sleepTime milliseconds and
 * deletes all dynamic Wave maps. This is only done if sleepTime is greater than zero.
 */
class DynamicMapCleanerThread extends Thread implements LoopCmdListener
{
    private long sleepTime;
    
    DynamicMapCleanerThread(long sleepTime)
    {
		this.sleepTime = sleepTime;
		setName("DynamicMapCleanerThread");
		// Registering lets the loop register call stopLoop, which interrupts the sleep below to
		// end the thread.
		LoopRegister.getInstance().addLoopCmdListener(this);
	}
	
    /**
     * Wake every sleepTime milliseconds and delete all dynamic maps
     *
     */
    public void run()
    {
        // With zero or negative sleepTime, run returns at once and no maps are ever cleaned.
        if(sleepTime > 0)
        {
		    try
		    {
		        while(true)
		        {
					// Sleeping comes first, so the first cleanup happens one full interval after
					// start.
					sleep(sleepTime);
					MapBox mapBox = MapBox.getInstance();
					ParsedMapPage[] removedMaps = mapBox.deleteAllDynamicMaps();
					Utility.debug(9, new Date() + ": DynamicMapCleanerThread cleaned " +
								removedMaps.length + " maps");
			    }
			}
			catch(InterruptedException ie)
			{
				LogFile.println("WARNING DynamicMapCleanerThread.run(): " +
						"Caught InterruptedException. Stopping thread...");
		    }
		}
	}
	
	public void stopLoop()
	{
		Utility.debug(2, "Stopping DynamicMapCleanerThread...");
	    interrupt();
	}
}
