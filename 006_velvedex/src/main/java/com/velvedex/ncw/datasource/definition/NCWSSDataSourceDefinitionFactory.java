/*
 * Builds an NCWSSDataSourceDefinition from a Nova tree in the same order as the other factory, but
 * it requires a cache section in place of a read cloud. It gathers the enabled flag and the
 * credentials, failover-pair, polling and config-cache sections, then rejects a missing pair. Next
 * it sets the cache properties, name and connection parameters, and finally calls
 * populateFailoverPairDefinition. Cache parsing reads maxAge and cleanerSleepTime only when the
 * enabled property is exactly "true".
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;

/**
 * Factory for creating NCWSSDataSourceDefinition 's
 */
public class NCWSSDataSourceDefinitionFactory
extends NCWDataSourceDefinitionFactory
{

	public NCWDataSourceDefinition generateDefinition(
	Nova novaDefinition )
	throws NCWMalformedDataSourceDefinitionException
	{
		NCWSSDataSourceDefinition dataSourceDefinition =
			new NCWSSDataSourceDefinition(  );

		dataSourceDefinition.setEnabled( isDataSourceEnabled(
									  novaDefinition  )  );

		Nova credentialsNova = getCredentialsDefinition(
									  novaDefinition  );

		Nova
		failOverPairDefinitionNova = getFailOverPairDefinition(
									  novaDefinition  );

		Nova pollingParameters =
			getPollingParameters( novaDefinition  );

		Nova configCacheParameters = getConfigCacheParameters(
										novaDefinition  );

		// The pair is checked before the cache section, so a tree missing both reports the
		// failover pair.
		if (  failOverPairDefinitionNova == null  )
			throw new NCWMalformedDataSourceDefinitionException(

			"No failover pair defined in : " + novaDefinition.toString(  )	);

		// A failure here aborts the build before the name or connection parameters are set.
		setCacheProperties( dataSourceDefinition, novaDefinition  );
		setName( dataSourceDefinition, novaDefinition  );
		setConnectionParameters( novaDefinition, dataSourceDefinition  );

		populateFailoverPairDefinition(
				dataSourceDefinition,
				pollingParameters,
				credentialsNova,
				failOverPairDefinitionNova,
				configCacheParameters  );

		return dataSourceDefinition;
	}

	protected void setCacheProperties(
	NCWSSDataSourceDefinition dataSourceDefinition,
	Nova novaDefinition )
	throws NCWMalformedDataSourceDefinitionException
	{
		Nova cacheNova = getCacheConfigNova( novaDefinition  );
		NCWCacheConfigurationProperties cacheProperties = null;

		// A missing cache section is an error here, even though the definition would otherwise
		// keep its default cache properties.
		if (  cacheNova == null  )
			throw new NCWMalformedDataSourceDefinitionException(

			"No cached defined in : " + novaDefinition.toString(  )	);

		cacheProperties = generateCacheConfigurationProperties( cacheNova  );

		dataSourceDefinition.setCacheProperties( cacheProperties  );
	}

	protected NCWCacheConfigurationProperties generateCacheConfigurationProperties(
	Nova nCWCacheConfigurationProperties )
	throws NCWMalformedDataSourceDefinitionException
	{
		NCWCacheConfigurationProperties
		cacheConfigurationProperties = new NCWCacheConfigurationProperties(  );

		boolean isEnabled = false;

		try
		{
			// The match is exact and case-sensitive, so "TRUE" or a missing property leaves the
			// cache disabled.
			isEnabled = getCacheEnabled( nCWCacheConfigurationProperties  );

			cacheConfigurationProperties.setEnabled( isEnabled  );

			// When the cache is disabled, maxAge and cleanerSleepTime are not read at all, so they
			// may be absent or non-numeric without error.
			if (  isEnabled == true  )
			{
				cacheConfigurationProperties.setMaxAge(
							getMaxAge( nCWCacheConfigurationProperties  )  );

				cacheConfigurationProperties.setCleanSleepTime(
							getCleanerSleepTime(
							nCWCacheConfigurationProperties  )  );
			}

			return cacheConfigurationProperties;

		}
		catch (  Exception Ex  )
		{
			// Any parse or cast failure, such as maxAge="abc" with enabled="true", is rethrown as
			// a malformed-definition exception holding the cache Nova's text.
			Ex.printStackTrace(  );
			throw
				new NCWMalformedDataSourceDefinitionException(
						nCWCacheConfigurationProperties.toString(  )  );
		}
	}

	protected Nova getCacheConfigNova(
	Nova novaDefinition )
	{
		return getPathEngine(  ).getNovaValue(
						getCacheConfigPath(  ),
						novaDefinition );
	}

	protected long getMaxAge(
	Nova nCWCacheConfigurationProperties
		  ) throws Exception
	{
		// The property must be a String, or the cast fails; a missing property reaches
		// Long.parseLong as null and throws NumberFormatException.
		return Long.parseLong(
						 ( String )nCWCacheConfigurationProperties.getProperty(
									  "maxAge"  )  );
	}

	protected long getCleanerSleepTime(
	Nova nCWCacheConfigurationProperties
		  ) throws Exception
	{
		return Long.parseLong(
						 ( String )nCWCacheConfigurationProperties.getProperty(
									  "cleanerSleepTime"  )  );
	}

	protected boolean getCacheEnabled(
	Nova nCWCacheConfigurationProperties
		  ) throws Exception
	{
		return
			"true".equals(
					 ( String )nCWCacheConfigurationProperties.getProperty(
								"enabled"  )  );
	}
}
