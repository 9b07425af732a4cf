package com.velvedex.ncw.datasource.definition;

/**
 * The definition of one datasource, read from the definitions file. getType is -101 for a
 * single server datasource and -100 for a multiple server one.
 */
public interface NCWDataSourceDefinition
{
    String getName();

    int getType();

    void setConnectionTimeout(int connectionTimeout);
}
