/*
 * A single-server data source definition: a failover pair definition plus cache configuration. It
 * reports type code -101, which the file reader maps from "singleServerOSDataSource".
 */
package com.velvedex.ncw.datasource.definition;

public class NCWSSDataSourceDefinition extends NCWFailoverPairDefinition {
    /**
       The type of data source.
     */
    public int getType() {
        return -101;
    }

    /**
     * Starts as a fresh default object, so getCacheProperties returns non-null before a factory
     * sets it; the setter accepts any value.
     */
    protected NCWCacheConfigurationProperties _cacheProperties = new NCWCacheConfigurationProperties();

    public void setCacheProperties(NCWCacheConfigurationProperties cacheProperties) throws NullPointerException {
        _cacheProperties = cacheProperties;
    }

    public NCWCacheConfigurationProperties getCacheProperties() {
        return _cacheProperties;
    }
}
