package com.velvedex.ncw.datasource.definition;

/**
 * Where an NCWDataSourceDefinitionStorer stores a definition.
 */
public interface NCWDataStoreLocation
{
}
