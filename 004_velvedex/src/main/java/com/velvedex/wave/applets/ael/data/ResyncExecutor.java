/*
 * Runs a ServerResyncable's doServerResync on a background thread, one request at a time: execute
 * starts a worker only when none is held, and logs and drops any request that arrives while one is
 * still running.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncw.applet.utility.ClientLogger;

public class ResyncExecutor {

	private Thread _worker;

    public synchronized void execute(final ServerResyncable serverResyncable) {
		if (_worker == null) {
			ClientLogger.log(3, getClass().getName(), "resync",
					"Starting worker thread for server resynchronization..");

			_worker = new Thread(new Runnable() {
				public void run() {
					try {
						serverResyncable.doServerResync();

				    	ClientLogger.log(3, getClass().getName(), "resync", "Worker thread finished.");
					}
					catch (Exception e) {
					    ClientLogger.logException(e);
					}
					finally {
						// Cleared whether the resync finished or threw, so the next execute call
						// can start a new worker.
						_worker = null;
					}
				}
			});

			_worker.start();
		}
		else {
	        ClientLogger.log(3, getClass().getName(), "resync",
	        			"resynchronization is in progress for " +
	        			serverResyncable.getClass().getName() +
	        			". Resync request ignored.");
		}
    }

}
