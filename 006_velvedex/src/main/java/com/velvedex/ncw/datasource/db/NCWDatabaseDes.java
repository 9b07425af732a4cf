package com.velvedex.ncw.datasource.db;

/**
 * Describes a database by its name and its tables.
 */
public interface NCWDatabaseDes
{
    String getDatabaseName();

    NCWTableDes getTable(String tableName) throws IllegalArgumentException, NCWUnknownTableException;
}
