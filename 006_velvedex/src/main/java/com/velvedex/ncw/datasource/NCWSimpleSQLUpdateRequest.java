package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

/**
 * A request for a simple remote SQL update. Holds the connection sessions
 * and the SQL update string.
 */

public class NCWSimpleSQLUpdateRequest implements NCWUpdateRequest
{
    protected NCWConnectionSessions _connectionSessions = null;
    protected String _sql = "";

    public NCWSimpleSQLUpdateRequest()
    {
    }

    public NCWSimpleSQLUpdateRequest(String sql)
    {
        setSQL(sql);
    }

    public int getUpdateType()
    {
        return 0;
    }

    public void setConnectionSessions(NCWConnectionSessions sessions)
    {
        _connectionSessions = sessions;
    }

    public NCWConnectionSessions getConnectionSessions()
    {
        return _connectionSessions;
    }

    /**
     * Setter for {@link #_sql}
     */
    public void setSQL(String sql)
        throws NullPointerException
    {
        // Unlike the query request, an empty string is allowed here; only null is rejected.
        if (sql == null)
        {
            throw new NullPointerException();
        }

        _sql = sql;
    }

    /**
     * Getter for {@link #_sql}
     */
    public String getSQL()
        throws NullPointerException
    {
        return _sql;
    }
}
