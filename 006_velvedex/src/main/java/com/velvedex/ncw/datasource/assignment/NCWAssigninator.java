package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * Assigns each connection session a read server of its provider.
 */
public interface NCWAssigninator
{
    void setProvider(NCWAssigninatorProvider provider) throws NCWDataSourceException;

    NCWDataSource getConnection(NCWConnectionSession connectionSession, NCWConnection writeConnection) throws NCWDataSourceException;
}
