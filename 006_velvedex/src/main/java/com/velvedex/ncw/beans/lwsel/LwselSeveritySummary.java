/*
 * Counts events of one severity, both on the current page and in total. Callers increment the two
 * counters separately. isPopulated depends only on the total, so a severity with no events on the
 * shown page can still be populated.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselSeveritySummary {

    protected int _severity = 0;

    protected int _pageCount = 0;

    protected int _totalCount = 0;

    public LwselSeveritySummary()
    {
    }

    public void setSeverity(int severity)
    {
       _severity = severity;
    }

    public boolean isPopulated()
    {
        return (getTotalCount() > 0);
    }

    public int getSeverity()
    {
       return _severity;
    }

    public void incrTotalCount()
    {
        _totalCount++;
    }

    public void incrPageCount()
    {
        _pageCount++;
    }

    public int getTotalCount()
    {
       return _totalCount;
    }

    public int getPageCount()
    {
       return _pageCount;
    }
}
