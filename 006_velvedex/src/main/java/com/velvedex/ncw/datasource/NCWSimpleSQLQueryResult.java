/*
 * Holds the rows, status, request and options of one SQL query. The request must be an
 * NCWSimpleSQLQueryRequest, and its options become the result's options.
 */
package com.velvedex.ncw.datasource;

import java.util.List;

public class NCWSimpleSQLQueryResult implements NCWResult
{

    protected List _resultsList = null;
    protected NCWResultOptions _options = new NCWResultOptions();
    protected NCWQueryRequest _request = null;
    /**
     * Starts at 2, but setStatus accepts only 0 or 1, so 2 cannot be set again once changed.
     */
    protected int _status = 2;

    public int getStatus()
    {
        return _status;
    }

    public void setStatus(int status)
        throws IllegalArgumentException
    {
        if (status != 0 && status != 1)
        {
            throw new IllegalArgumentException();
        }

        _status = status;
    }

    public java.util.List getResultsList()
    {
        return _resultsList;
    }

    public void setResultsList(List list)
    {
        this._resultsList = list;
    }

    public int getResultType()
    {
        return 0;
    }

    public NCWQueryRequest getRequest()
    {
        return _request;
    }

    public void setRequest(NCWQueryRequest request)
        throws IllegalArgumentException
    {
        // instanceof is false for null, so a null request is rejected here too.
        if (! (request instanceof NCWSimpleSQLQueryRequest))
        {
            throw new IllegalArgumentException("Invalid request type. Must be NCWSimpleSQLQueryRequest");
        }
        _request = request;
        // This replaces any options set earlier with the request's own options.
        setResultOptions(request.getResultOptions());
    }

    public void setResultOptions(NCWResultOptions options)
    {
        _options = options;
    }

    public NCWResultOptions getResultOptions()
    {
        return _options;
    }
}
