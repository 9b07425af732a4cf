package com.velvedex.ncw.datasource.definition;

import java.util.List;

/**
 * Provides the names of the datasources used when a client names none.
 */
public interface NCWDefaultDataSourceListProvider
{
    List getDefaultDataSourceList();
}
