/*
 * Runs one SQL update string through the inherited executeUpdate and returns its int unchanged.
 */
package com.velvedex.ncw.datasource;

import java.sql.SQLException;

public class NCWSimpleSQLUpdateConnectionRequestWorker extends NCWConnectionRequestWorker
{

    public NCWSimpleSQLUpdateConnectionRequestWorker()
    {
    }

    public int doUpdate(String sqlUpdateString)
        throws SQLException
    {
        return executeUpdate(sqlUpdateString);
    }
}
