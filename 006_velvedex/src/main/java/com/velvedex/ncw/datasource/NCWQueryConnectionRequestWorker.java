package com.velvedex.ncw.datasource;

import java.sql.SQLException;

/**
 * A connection request worker that runs one kind of query on the connection.
 */
public abstract class NCWQueryConnectionRequestWorker extends NCWConnectionRequestWorker
{
    public abstract NCWResult doQuery(NCWQueryRequest request) throws NCWDataSourceException, SQLException;
}
