/*
 * Holds the settings for a data source served by a primary server and an optional backup:
 * credentials, polling timings, an enabled flag, a connection timeout and config-cache properties.
 * Factories fill these through the setters, and subclasses only add getType plus their own extra
 * settings. Until set, the defaults are enabled, a 30 second timeout and 1 for base poll time,
 * backoff multiplier and heartbeat poll time. toString joins the name, the server definitions and
 * the polling values into one line for logging.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncw.datasource.NCWDataSourceCredentials;
import com.velvedex.wave.utility.Utility;

public abstract class NCWFailoverPairDefinition implements NCWDataSourceDefinition
{
	protected NCWOSDefinition _primaryOSDefinition = null;
	protected NCWOSDefinition _backupOSDefinition = null;
	protected NCWDataSourceCredentials _credentials = null;
	/**
	 * Starts as a fresh object, and setConfigCacheProperties rejects null, so the setter can never
	 * clear it.
	 */
	protected NCWConfigCacheConfigurationProperties _configCacheProperties = new NCWConfigCacheConfigurationProperties();

	protected String _name = null;

	protected long _basePollTime = 1;
	protected int _backoffMultiplier = 1;
	protected long _heartBeatPollTime = 1;

	protected boolean _enabled = true;

	/**
	 * Changed only by setConnectionTimeout, which keeps this default unless the new value is above
	 * 3: setConnectionTimeout(3) leaves 30, while setConnectionTimeout(4) stores 4.
	 */
	protected int _connectionTimeout = 30;

	public int getConnectionTimeout()
	{
		return _connectionTimeout;
	}


	public void setConnectionTimeout( int connectionTimeout )
	{
		// The requested value is logged before the range check, so rejected values still show up
		// in the monitor output.
		Utility.
		monitor( 1, "NCWFailoverPairDefinition: Setting connection time out to " + connectionTimeout );
		// values of 3 seconds or less are ignored
		if ( connectionTimeout > 3 ) _connectionTimeout = connectionTimeout;
	}


	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled( boolean enabled )
	{
		_enabled = enabled;
	}


	public String toString()
	{
		// A primary definition must be set before calling this, because its toString is called
		// directly; the backup is added only when present. With name "a", a default primary, no
		// backup and default polling, the result is
		// NCWFailoverPairDefinition(name="a",NCWOSDefinition(port=4100,host="localhost"),basePollTime=1,backoffMultiplier=1,heartBeatPollTime=1).
		String primaryString = getPrimaryOSDefinition(  ).toString(  );
		String backUpString = null;

		String serverStrings = primaryString;

		String pollingString =
		",basePollTime=" + Long.toString( getBasePollTime(  ) ) +
		",backoffMultiplier=" + Integer.toString( getBackoffMultiplier(  ) ) +
		",heartBeatPollTime=" + Long.toString( getHeartBeatPollTime(  ) );

		if (  (  getBackupOSDefinition(  )  ) != null )
		{
			backUpString = getBackupOSDefinition(  ).toString(  );
			serverStrings += "," + backUpString;
		}

		return "NCWFailoverPairDefinition(name=\"" +
		getName(  ) + "\"," +
		serverStrings +
		pollingString +
		")";
	}

	public long getHeartBeatPollTime()
	{
		return _heartBeatPollTime;
	}

	public void setHeartBeatPollTime( long heartBeatPollTime )
	{
		_heartBeatPollTime = heartBeatPollTime;
	}

	public NCWOSDefinition getPrimaryOSDefinition()
	{
		return _primaryOSDefinition;
	}

	public void setPrimaryOSDefinition( NCWOSDefinition masterOSDefinition )
	{
		_primaryOSDefinition = masterOSDefinition;
	}

	public NCWOSDefinition getBackupOSDefinition()
	{
		return _backupOSDefinition;
	}

	public void setBackupOSDefinition( NCWOSDefinition slaveOSDefinition )
	{
		_backupOSDefinition = slaveOSDefinition;
	}

	/**
	 * Each concrete subclass returns a fixed code for its kind, such as -100 or -101 in the
	 * subclasses here.
	 */
	public abstract int getType();

	public String getName()
	{
		return _name;
	}

	public void setName( String name )
	{
		_name = name;
	}

	public void setCredentials( NCWDataSourceCredentials credentials )
	{
		_credentials = credentials;
	}

	public NCWDataSourceCredentials getCredentials()
	{
		return _credentials;
	}

	public long getBasePollTime()
	{
		return _basePollTime;
	}

	public void setBasePollTime( long basePollTime )
	{
		_basePollTime = basePollTime;
	}

	public int getBackoffMultiplier()
	{
		return _backoffMultiplier;
	}

	public void setBackoffMultiplier( int backoffMultiplier )
	{
		_backoffMultiplier = backoffMultiplier;
	}

	public void setConfigCacheProperties(
	NCWConfigCacheConfigurationProperties cacheProperties ) throws NullPointerException
	{
		// The explicit check keeps the non-null invariant that the field initializer sets up.
		if (  cacheProperties == null  ) throw new NullPointerException(  );

		_configCacheProperties = cacheProperties;
	}

	public NCWConfigCacheConfigurationProperties getConfigCacheProperties()
	{
		return _configCacheProperties;
	}
}
