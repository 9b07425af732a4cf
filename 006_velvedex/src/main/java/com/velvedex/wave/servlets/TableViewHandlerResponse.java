/*
 * Holds the HTML text for one table view request, together with the TableViewSummary that getTable
 * attaches after rendering.
 */
package com.velvedex.wave.servlets;

public class TableViewHandlerResponse extends HandlerResponse {

  protected int _startPoint = -1;
  protected int _endPoint = -1;
  /**
   * Stays null on error responses, because only the successful rendering path sets it.
   */
  protected TableViewSummary _summary = null;

  public TableViewHandlerResponse(String responseString) {
    super(responseString);
  }

  public TableViewSummary getSummary () {
    return _summary;
  }

  public void setSummary (TableViewSummary summary) {
    _summary = summary;
  }
}
