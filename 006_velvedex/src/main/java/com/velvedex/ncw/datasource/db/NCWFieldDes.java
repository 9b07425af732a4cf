package com.velvedex.ncw.datasource.db;

/**
 * Describes a field of a table: its name and its type code (0 integer, 1 time, 2 string, ...).
 */
public interface NCWFieldDes
{
    String getFieldName();

    int getFieldType();
}
