/*
 * Builds an NCWMSDataSourceDefinition from a Nova configuration tree, reading each setting through
 * the inherited path engine and path getters. generateDefinition gathers the sub-trees first,
 * rejects a definition without a failover pair, then sets the name, connection parameters, resync
 * wait time and read cloud before handing the collected trees to populateFailoverPairDefinition.
 * Read server entries that fail to parse are printed and skipped. The resync wait time must parse
 * as a long of at least 5.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWMSDataSourceDefinitionFactory
extends NCWDataSourceDefinitionFactory
{

	public NCWDataSourceDefinition generateDefinition(
	Nova novaDefinition )
	throws NCWMalformedDataSourceDefinitionException
	{
		Utility.nCWAssert(  novaDefinition  );

		NCWMSDataSourceDefinition dataSourceDefinition =
			new NCWMSDataSourceDefinition(  );

		dataSourceDefinition.setEnabled( isDataSourceEnabled(
									  novaDefinition  )  );

		Nova credentialsNova = getCredentialsDefinition(
									  novaDefinition  );

		Nova configCacheParameters = getConfigCacheParameters(
									  novaDefinition  );

		NCWReadCloudDefinition readCloudDefinition = null;

		Nova
		failOverPairDefinitionNova = getFailOverPairDefinition(
									  novaDefinition  );

		Nova pollingParameters =
			getPollingParameters( novaDefinition  );

		// The check comes after the credentials, cache and polling trees are fetched but before
		// any name or connection value is set, so a rejected definition only has its enabled flag
		// applied.
		if (  failOverPairDefinitionNova == null  )
			 throw new NCWMalformedDataSourceDefinitionException(

				 "No failover pair defined in : " + novaDefinition.toString(  )	  );

		setName( dataSourceDefinition, novaDefinition  );
		setConnectionParameters( novaDefinition, dataSourceDefinition  );
		// Any parse or range failure in getResyncWaitBaseTime propagates out of
		// generateDefinition.
		dataSourceDefinition.setFailBackResyncWaitTime(
									  getResyncWaitBaseTime( novaDefinition  )  );

		readCloudDefinition = getReadCloudDefinition( novaDefinition  );

		Utility.nCWAssert( readCloudDefinition  );

		dataSourceDefinition.setNCWReadCloudDefinition(
									  readCloudDefinition  );

		populateFailoverPairDefinition(
				dataSourceDefinition,
				pollingParameters,
				credentialsNova,
				failOverPairDefinitionNova,
				configCacheParameters  );

		return dataSourceDefinition;
	}


	protected NCWReadCloudDefinition getReadCloudDefinition(
	Nova novaDefinition )
	{
		// A bad entry does not fail the whole read cloud, so the resulting list may hold fewer
		// definitions than entries, or none.
		NCWReadCloudDefinition readCloudDef = new NCWReadCloudDefinition(  );

		List readServerDefinitionList = getReadServerList( novaDefinition  );

		List readServerList = new ArrayList(  );

		Nova oSDefintion = null;
		NCWOSDefinition osDefinition = null;
		Iterator iterator = readServerDefinitionList.iterator(  );

		// malformed read server entries are reported and skipped
		while ( iterator.hasNext(  ) )
		{
			try
			{
				oSDefintion = ( Nova )iterator.next(  );

				osDefinition = generateOSDefintion( oSDefintion  );
				readServerList.add( osDefinition  );
			}
			catch (  NCWMalformedDataSourceDefinitionException Ex  )
			{
				Ex.printStackTrace(  );
			}
		}

		readCloudDef.setOSDefinitions( readServerList  );

		return readCloudDef;
	}


	protected List getReadServerList(
	Nova novaDefinition )
	{
		// Each element is a Nova node under the read server cloud path and is cast back to Nova by
		// getReadCloudDefinition.
		List
		readServers = getPathEngine(  ).getNovaListValues(
						getReadServerCloudPath(  ),
						novaDefinition );

		Utility.nCWAssert( readServers  );

		return readServers;
	}

	protected long getResyncWaitBaseTime(
	Nova ncwDatasourceDefinition )
	throws NCWMalformedDataSourceDefinitionException
	{
		String
		resyncWaitBaseTimeString = getPathEngine(  ).getStringValue(
									  getFailBackResyncWaitTimePath(  ),
									  ncwDatasourceDefinition
										);

		long resyncWaitBaseTime = ( long )0;

		try
		{
			resyncWaitBaseTime = Long.parseLong( resyncWaitBaseTimeString  );
		}
		catch (  Exception Ex  )
		{
			Ex.printStackTrace(  );
			throw
				new NCWMalformedDataSourceDefinitionException(
						ncwDatasourceDefinition.toString(  )  );
		}

		// For example, "4" parses to 4 and is rejected, while "5" is returned as 5.
		if (  resyncWaitBaseTime < 5  )
			throw
				new NCWMalformedDataSourceDefinitionException(
						"resyncWaitBaseTime of " +
						resyncWaitBaseTime + " is not big enough" );

		return resyncWaitBaseTime;

	}

	protected String getFailBackResyncParametersBaseTimePath(
	)
	{
		// Names the basePollingTime attribute of the first ncwFailbackResyncWait node under the
		// first polling parameters node.
		return
	"/ncwDataSourcePollingParameters[1]/ncwFailbackResyncWait[1]/@basePollingTime";
	}

}
