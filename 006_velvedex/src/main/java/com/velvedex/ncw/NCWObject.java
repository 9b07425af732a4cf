package com.velvedex.ncw;

/**
 * An object of the server that can report on its own state.
 */
public interface NCWObject
{
    NCWReport getReport(NCWReportRequest reportRequest);
}
