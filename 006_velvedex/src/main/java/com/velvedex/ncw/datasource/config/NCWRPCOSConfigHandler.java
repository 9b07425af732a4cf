/*
 * Singleton that registers itself with the XML-RPC server under the osresync command. When called,
 * it resyncs the configuration of every data source the factory lists, then queues a resync all
 * command.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class NCWRPCOSConfigHandler implements CommandConstants
{
	private static final String XML_RPC_COMMAND = "osresync";
	private CommandQueue _queue = null;
	private static NCWRPCOSConfigHandler _instance = null;


	/**
	 * The first call creates and registers the instance; initialise calls getInstance again on the
	 * same thread, which the reentrant lock allows, and _instance is already set by then so no
	 * second instance is made.
	 */
	public static synchronized NCWRPCOSConfigHandler getInstance()
	{
		if (_instance == null)
		{
			_instance = new NCWRPCOSConfigHandler();
			_instance.initialise();
		}
		return _instance;
	}

	private NCWRPCOSConfigHandler()
	{
	}
	
	private synchronized void initialise()
	{
		_queue = CommandQueue.getInstance();
		AutoAdminXMLRPCServer.getInstance().addHandler(XML_RPC_COMMAND, getInstance());
	}

	/**
	 * XML-RPC entry point; the argument is ignored and a fixed confirmation string is returned.
	 */
	public String refreshOSCache(Vector emptyVector)
	{
		refreshOSCache();
		return "NCWRPCOSConfigHandler.refreshOSCache() command excecuted.";
	}
	
	public synchronized void refreshOSCache()
	{
		NCWDataSourceFactory factory = NCWDataSourceFactory.getInstance();
		Collection dataSources = factory.getDataSourcesList();
		Iterator it = dataSources.iterator();
		NCWDataSource dataSource;
		while (it.hasNext())
		{
			dataSource = (NCWDataSource)it.next();	
			// Each source has its own try, so one failing resync is logged and the loop moves on
			// to the next.
			try
			{			
				NCWDataSourceConfig dataSourceConfig = dataSource.getDataSourceConfig();
				dataSourceConfig.resync();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogFile.println("NCWRPCOSConfigHandler.refreshOSCache() caught exception "+e.getMessage());
			}
		}

		// Queued once after every source has been attempted, whether or not some of them failed.
		Command resyncCommand = new Command("resync all");
		_queue.addCommand(resyncCommand);
	}
}
