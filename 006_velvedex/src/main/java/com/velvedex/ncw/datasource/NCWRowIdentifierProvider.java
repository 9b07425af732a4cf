package com.velvedex.ncw.datasource;

/**
 * Holds the ids (Serials) of the rows a request is for.
 */
public interface NCWRowIdentifierProvider
{
    Object[] getRowIdentifiers();

    void setRowIdentifiers(Object[] identifiers);
}
