/*
 * Carries the SQL text of a query together with result options and session data. The SQL must be
 * non-empty, and the query type is always 0.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

public class NCWSimpleSQLQueryRequest implements NCWQueryRequest
{

    protected NCWResultOptions _options = new NCWResultOptions();
    /**
     * Stays "" when no valid SQL has been set, including after the one-argument constructor
     * rejects its input.
     */
    protected String _sql = "";
    protected boolean _isSessioned = false;
    protected NCWConnectionSessions _ncwConnectionSessions = null;

    public NCWConnectionSessions getConnectionSessions()
    {
        return _ncwConnectionSessions;
    }

    public void setConnectionSessions(NCWConnectionSessions sessions)
    {
        _ncwConnectionSessions = sessions;
    }

    public boolean isSessioned()
    {
        return _isSessioned;
    }

    public void setIsSessioned(boolean b)
    {
        _isSessioned = b;
    }

    public NCWSimpleSQLQueryRequest()
    {
    }

    /**
     * Invalid SQL is printed rather than thrown, so the object is still built, with empty SQL.
     */
    public NCWSimpleSQLQueryRequest(String sqlString)
    {
        try
        {
            setSQL(sqlString);
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    public String getSQL()
    {
        return _sql;
    }

    public void setSQL(String sql)
        throws IllegalArgumentException
    {
        // Whitespace-only SQL passes this check.
        if (sql == null || "".equals(sql))
        {
            throw new IllegalArgumentException("No SQL specified!");
        }

        _sql = sql;
    }

    public int getQueryType()
    {
        return 0;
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
