package com.velvedex.ncw.datasource.definition;

/**
 * Stores a datasource definition at a location.
 */
public interface NCWDataSourceDefinitionStorer
{
    void storeDataSourceDefinition(NCWMSDataSourceDefinition definition, NCWDataStoreLocation location) throws Exception;
}
