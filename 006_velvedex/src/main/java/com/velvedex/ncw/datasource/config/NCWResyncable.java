package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * Holds a copy of server data that resync() reloads from the server.
 */
public interface NCWResyncable
{
    void resync() throws NCWDataSourceException;
}
