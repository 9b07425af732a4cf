/*
 * A failover-pair definition of type -101 that adds cache settings; these start as a fresh object,
 * and the setter rejects null so they cannot be cleared through it.
 */
package com.velvedex.ncw.datasource.definition;

public class NCWSSDataSourceDefinition
extends NCWFailoverPairDefinition
{

	public int getType()
	{
		return -101;
	}

	protected NCWCacheConfigurationProperties
	_cacheProperties = new NCWCacheConfigurationProperties(  );

	public void setCacheProperties(
	NCWCacheConfigurationProperties cacheProperties ) throws NullPointerException
	{
		if (  cacheProperties == null  ) throw new NullPointerException(  );

		_cacheProperties = cacheProperties;
	}

	public NCWCacheConfigurationProperties getCacheProperties()
	{
		return _cacheProperties;
	}
}
