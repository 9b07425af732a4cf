package com.velvedex.ncw.datasource.utils;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWUserIdentifier;

/**
 * Template holding what is needed to build an update request:
 * the connection sessions, the user, the data source and the
 * tool update request itself.
 */
public class NCWUpdateRequestTemplate {

    // need to capture sessions
    protected NCWConnectionSessions _connectionSessions = null;


    // need to get userID
    protected NCWUserIdentifier _userIdentifier = null;


    // needs sessioned connections
    protected NCWDataSource _dataSource = null;


    // holds the server side implimentation of the NCWUpdateRequest i.e.
    // the actual template...which this request is built around
    protected NCWSQLToolUpdateRequest _sqlToolUpdateRequest = null;

    public NCWUpdateRequestTemplate() {
    }

    public NCWSQLToolUpdateRequest getSqlToolUpdateRequest() {
        return _sqlToolUpdateRequest;
    }

    public void setSqlToolUpdateRequest(NCWSQLToolUpdateRequest
                                        sqlToolUpdateRequest) {
        _sqlToolUpdateRequest = sqlToolUpdateRequest;
    }

    public NCWUserIdentifier getUser() {
        return _userIdentifier;
    }

    public NCWConnectionSessions getConnectionSessions() {
        return _connectionSessions;
    }

    public void setConnectionSessions(NCWConnectionSessions connectionSessions) {
        _connectionSessions = connectionSessions;
    }

    public void setUser(NCWUserIdentifier id) {
        _userIdentifier = id;
    }

    public void setDataSource(NCWDataSource dataSource) {
        _dataSource = dataSource;
    }

    public NCWDataSource getDataSource() {
        return _dataSource;
    }

}
