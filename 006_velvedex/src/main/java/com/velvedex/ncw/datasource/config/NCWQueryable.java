/*
 * Anything a query request can be run against, giving back its result or one of two exceptions.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWQueryRequest;
import com.velvedex.ncw.datasource.NCWResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;

/**
 * Something queries can be run against.
 */
public interface NCWQueryable
{
    NCWResult doQuery(NCWQueryRequest queryRequest) throws NCWDataSourceException, NCWUnknownQueryTypeException;
}
