package com.velvedex.wave.servlets;

import java.util.Map;

/**
 * The per-entity table parameters of a page request (NCOHandlerServlet reads them from the
 * "operationtype" values): columns to show and the first and last rows. Each map is keyed by
 * entity name and is null when the request names none.
 */
public class NCOHandlerParameters
{
  protected Map _columns = null;
  protected Map _startRows = null;
  protected Map _endRows = null;

  public void setColumnsParameters(Map columns) { _columns = columns; }

  public void setStartRowsParameters(Map startRows) { _startRows = startRows; }

  public void setEndRowsParameters(Map endRows) { _endRows = endRows; }

  public int[] getColumnsParameters(String entityName) {
    return (_columns == null) ? null : (int[]) _columns.get(entityName);
  }

  public Integer getStartRowsParameters(String entityName) {
    return (_startRows == null) ? null : (Integer) _startRows.get(entityName);
  }

  public Integer getEndRowsParameters(String entityName) {
    return (_endRows == null) ? null : (Integer) _endRows.get(entityName);
  }
}
