/*
 * A failover-pair definition of type -100 that also carries a read cloud of extra servers and a
 * fail-back resync wait time.
 */
package com.velvedex.ncw.datasource.definition;

public class NCWMSDataSourceDefinition extends NCWFailoverPairDefinition
{
	protected NCWReadCloudDefinition _readCloudDefinition;
	/**
	 * Stays 0 until set, and the setter accepts any value without a range check.
	 */
	protected long _failBackResyncWaitTime = ( long )0;

	public long getFailBackResyncWaitTime()
	{
		return _failBackResyncWaitTime;
	}

	public void setFailBackResyncWaitTime( long failBackResyncWaitTime )
	{
		_failBackResyncWaitTime = failBackResyncWaitTime;
	}

	public int getType()
	{
		return -100;
	}

	public NCWReadCloudDefinition getNCWReadCloudDefinition(  )
	{
		return _readCloudDefinition;
	}

	public void setNCWReadCloudDefinition(
	NCWReadCloudDefinition readCloudDefinition )
	{
		_readCloudDefinition = readCloudDefinition;
	}
}
