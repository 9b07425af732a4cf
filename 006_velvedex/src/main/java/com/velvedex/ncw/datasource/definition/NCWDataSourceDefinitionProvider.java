package com.velvedex.ncw.datasource.definition;

import java.util.List;

/**
 * Provides a list of NCWDataSourceDefinitions.
 */
public interface NCWDataSourceDefinitionProvider
{
    List getDataSourceDefinitionList();
}
