/*
 * Holds one SQL query request: the SQL text, result options, a sessioned flag and an optional
 * connection-sessions object, each kept as a plain field behind getters and setters.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.wave.utility.Utility;

/**
 * NCW implementation of {@link com.velvedex.ncw.datasource.NCWQueryRequest}
 * interface.
 */
public class NCWSimpleSQLQueryRequest implements NCWQueryRequest
{
  protected NCWResultOptions _options = new NCWResultOptions();

  /**
   * Starts empty, and setSQL never stores an empty value, so "" means no SQL has been set.
   */
  protected String _sql = "";

  protected boolean _isSessioned = false;

  protected NCWConnectionSessions _ncwConnectionSessions = null;

  public NCWConnectionSessions getConnectionSessions()
  {
    return _ncwConnectionSessions;
  }

  public void setConnectionSessions(
      NCWConnectionSessions ncwConnectionSessions)
  {
    _ncwConnectionSessions = ncwConnectionSessions;
  }

  public boolean isSessioned()
  {
    return _isSessioned;
  }

  public void setIsSessioned(boolean sessioned)
  {
    _isSessioned = sessioned;
  }

  /**
   * constructor
   */
  public NCWSimpleSQLQueryRequest()
  {
  }

  /**
   * constructor
   *
   * @param sql the SQL statement of the request
   */
  public NCWSimpleSQLQueryRequest(String sql)
  {
    try
    {
      // setSQL throws on null or "", and the catch only prints the trace, so new
      // NCWSimpleSQLQueryRequest("") still builds and getSQL() returns "".
      setSQL(sql);
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

  }

  /**
   * @see com.velvedex.ncw.datasource.NCWQueryRequest#getSQL()
   */
  public String getSQL()
  {
    return _sql;
  }

  /**
   * @see com.velvedex.ncw.datasource.NCWQueryRequest#setSQL(java.lang.String)
   */
  public void setSQL(String sql) throws IllegalArgumentException
  {
    if ((sql != null) && !("".equals(sql)))
      _sql = sql;
    else
      throw new IllegalArgumentException("No SQL specified!");
  }

  public int getQueryType()
  {
    // Returns 0 for every instance, whatever SQL it holds.
    return 0;
  }

  public void setResultOptions(NCWResultOptions options)
  {
    // There is no null check here, so passing null replaces the default options and
    // getResultOptions then returns null.
    this._options = options;
  }

  public NCWResultOptions getResultOptions()
  {
    return this._options;
  }
}
