package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

/**
 * A query for a datasource. Type 0 is plain SQL, type 1 a monitor box query.
 */
public interface NCWQueryRequest
{
    int getQueryType();

    NCWResultOptions getResultOptions();

    NCWConnectionSessions getConnectionSessions();

    boolean isSessioned();
}
