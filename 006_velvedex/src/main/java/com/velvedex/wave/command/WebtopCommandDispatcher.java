/*
 * Listens for connection events from each NCW data source and queues a "resync all" command for
 * the current sessions when certain event types arrive. The constructor registers this listener
 * with every data source the factory lists, so getInstance must be called before any events are
 * delivered. CommandQueue then merges the new command into a queued one with the same text and no
 * arguments, or appends it.
 */
package com.velvedex.wave.command;

import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionEventDispatcher;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Iterator;

public class WebtopCommandDispatcher implements NCWConnectionListener
{
	private static WebtopCommandDispatcher _instance = null;

	protected WebtopCommandDispatcher()
	{
		/*
		 * Get the list of NCW datasources and register with each of them as
		 * connection listener.
		 */
		Collection dataSources =
		NCWDataSourceFactory.getInstance().getDataSourcesList();

		Iterator i = dataSources.iterator();

		while (i.hasNext())
		{
			// This cast assumes every listed data source is an NCWConnectionEventDispatcher; any
			// other type throws ClassCastException.
			NCWConnectionEventDispatcher dataSource =
				(NCWConnectionEventDispatcher) i.next();

			dataSource.addConnectionListener(this);
		}
	}

	public static WebtopCommandDispatcher getInstance()
	{
		if (_instance == null)
		{
			_instance = new WebtopCommandDispatcher();
		}

		return _instance;
	}

	public void connectionEvent(final NCWConnectionEvent connectionEvent)
	{
		// Only these three event type codes trigger a resync; all other events are ignored.
		if (connectionEvent.getType() == -101
				|| connectionEvent.getType() == -102
				|| connectionEvent.getType() == -104)
		{
			NCWDataSource dataSource = (NCWDataSource) connectionEvent.getSource();

			Command resyncCommand = new Command(
					"resync all");

			// No resync is queued while the source's failover state is -9, though the command has
			// already captured the current sessions.
			if (dataSource.getFailoverState() != -9)
			{
				Utility.monitor(1,
						"WebtopCommandDispatcher dispatching RESYNC_ALL command");
				CommandQueue.getInstance().addCommand(resyncCommand);
			}
		}
	}
}
