package com.velvedex.ncw.datasource;

/**
 * A parameter of a tool update, put into the tool's SQL as text.
 */
public interface NCWToolUpdateParam
{
    String toSQLString();
}
