/*
 * Update result that holds a status and supplies no report. The status starts at 2 and can be
 * changed only to 0 or 1.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;

/**
 * A basic update response holding a status.
 */

public class NCWUpdateResponse implements NCWObject
{
    /**
     * The no-argument constructor leaves this at 2.
     */
    protected int _status = 2;

    public NCWUpdateResponse()
    {
    }

    /**
     * Passing through setStatus means any status other than 0 or 1 throws IllegalArgumentException
     * at construction.
     */
    public NCWUpdateResponse(int status)
    {
        setStatus(status);
    }

    // No report is provided.
    public NCWReport getReport(NCWReportRequest reportRequest)
    {
        return null;
    }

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
}
