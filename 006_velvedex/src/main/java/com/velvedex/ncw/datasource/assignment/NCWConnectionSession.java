/*
 * Holds the connection address assigned to one data source's session; the assignment classes set
 * and read it, and it stays null until an assignment is made.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;

/**
 * <p>Description: Connection session used to store connection information.</p>
 */
class NCWConnectionSession implements NCWObject
{
    private NCWConnectionAddress connectionAddress   = null;

    public void setConnectionAddress(NCWConnectionAddress address)
    {
        connectionAddress = address;
    }

    public NCWConnectionAddress getConnectionAddress()
    {
        return connectionAddress;
    }

    /**
     * Always returns null.
     */
    public NCWReport getReport(NCWReportRequest request)
    {
        return null;
    }
}
