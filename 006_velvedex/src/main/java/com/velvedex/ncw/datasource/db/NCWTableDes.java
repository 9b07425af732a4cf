package com.velvedex.ncw.datasource.db;

/**
 * Describes a table by its name and its fields.
 */
public interface NCWTableDes
{
    String getTableName();

    NCWFieldDes getFieldDescriptor(String fieldName) throws IllegalArgumentException, NCWUnknownFieldException;
}
