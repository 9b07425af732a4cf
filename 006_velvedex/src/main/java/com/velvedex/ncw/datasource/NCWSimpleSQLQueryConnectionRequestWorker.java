/*
 * Runs one SQL query request and packs its rows into a result. doQuery takes the SQL from the
 * request and binds the request to a new result. It then reads every row through the inherited
 * getResultSet and getRow, and stores the list of rows.
 */
package com.velvedex.ncw.datasource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NCWSimpleSQLQueryConnectionRequestWorker extends NCWQueryConnectionRequestWorker
{

    public NCWResult doQuery(NCWQueryRequest request)
        throws NCWDataSourceException, SQLException
    {
        NCWSimpleSQLQueryResult result = new NCWSimpleSQLQueryResult();
        java.util.List resultsList = null;

        // A request of another type fails this cast with ClassCastException before the try, so it
        // is not wrapped.
        String queryString = ((NCWSimpleSQLQueryRequest)request).getSQL();

        result.setRequest(request);

        try
        {
            resultsList = getSimpleQueryResultList(queryString, result);
        }
        catch (SQLException SQLEx)
        {
            // SQLException passes through unchanged so callers can examine its message; any other
            // exception is rewrapped keeping only its message.
            throw SQLEx;
        }
        catch (Exception Ex)
        {
            throw new NCWDataSourceException(Ex.getMessage());
        }

        result.setResultsList(resultsList);

        return result;
    }

    protected List getSimpleQueryResultList(String query, NCWResult result)
        throws SQLException, Exception
    {
        ResultSet resultSet = null;
        List resultsList = new ArrayList();

        try
        {
            resultSet = getResultSet(query);
            // A null result set yields an empty list, and the status is still set to 0.
            while (resultSet != null && resultSet.next())
            {
                Object[] row = getRow(resultSet);
                resultsList.add(row);
            }

            // Reached only after all rows are read; on an exception the status keeps its default
            // of 2, while finally still closes the result set.
            result.setStatus(0);

        }
        finally
        {
            if (resultSet != null)
            {
                resultSet.close();
            }
        }

        return resultsList;
    }

}
