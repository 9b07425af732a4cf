package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

/**
 * An update for a datasource. Type 0 is a simple update of the write server.
 */
public interface NCWUpdateRequest
{
    int getUpdateType();

    NCWConnectionSessions getConnectionSessions();
}
