package com.velvedex.ncw.datasource;

import java.sql.DatabaseMetaData;

/**
 * Gives the database meta data of a connection.
 */
public interface NCWDBMetaDataProvider
{
    DatabaseMetaData getMetaData();
}
