/*
 * Contract for rendering an NCWReport as a string.
 */
package com.velvedex.ncw;

public interface NCWReportFormat
{

  public abstract String format(NCWReport report);
}
