/*
 * Runs SQL queries and updates against one data source. The data source is looked up through
 * NCWDataSourceFactory by the name given at construction, or is the factory's default when that
 * name is null or empty. Each call resolves the data source again through getDataSource, so a
 * changed name takes effect on the next call. doQuery, doUpdate and getFieldNames are synchronized
 * and run one at a time per object. Their failures are logged and returned as null or false
 * instead of being thrown.
 */
package com.velvedex.wave.utility;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWSimpleSQLUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.db.NCWTableReference;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class OS implements Observer
{
    public static final String MSG_BAD_FILTER = "Unable to parse filter: ";
    private static final String _exceptionQuery = "Exception while performing query. Error: ";
    private static final String _exceptionUpdate = "Exception while performing update. Error: ";
    /**
     * Only getFieldNames reads this table; doQuery and doUpdate run whatever SQL text they are
     * given.
     */
    protected static final NCWTableReference _tableRef = new NCWTableReference("alerts", "status");

    private String _dataSourceName = "";

    public OS(String dataSourceName)
    {
        setDataSourceName(dataSourceName);
    }

    protected void setDataSourceName(String dataSourceName)
    {
        _dataSourceName = dataSourceName;
    }

    /**
     * new OS("") and new OS(null) both end up with the factory's default data source.
     */
    protected NCWDataSource getDataSource() throws Exception
    {
        NCWDataSource dataSource = null;
        String dataSourceName = getDataSourceName();
        if (dataSourceName != null && !"".equals(dataSourceName))
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        else
            dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        return dataSource;
    }

    public void addObserver(Observer observer)
    {}

    /**
     * Returns what the data source's isInAvailable reports, and false when resolving the data
     * source throws.
     */
    public boolean noObjectServersAvailable()
    {
        boolean isAvailable = false;
        try
        {
            isAvailable = getDataSource().isInAvailable();
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
        return isAvailable;
    }

    /**
     * Returns null if the lookup throws, including when the data source is not an
     * NCWRelationalDataSource and the cast fails.
     */
    public synchronized String[] getFieldNames()
    {
        String[] fields = null;
        try
        {
            fields = ((NCWRelationalDataSource)getDataSource()).getFieldNames(_tableRef);
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
        return fields;
    }

    public synchronized Vector doQuery(String query)
    {
        // Starts with room for 100 rows and grows by 100 at a time; each element is a String[]
        // row, so {42, "x"} becomes {"42", "x"}.
        Vector v = new Vector(100, 100);

        try
        {
            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);
            NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult)getDataSource().doQuery(request);

            // A non-zero status yields null, as an exception does, so callers can tell a failure
            // from a query with no rows.
            if (result.getStatus() == 0)
            {
                List resultsList = result.getResultsList();
                Iterator i = resultsList.iterator();

                while (i.hasNext())
                {
                    Object[] rowData = (Object[])i.next();
                    String[] convertedRowData = new String[rowData.length];
                    for (int j = 0; j < rowData.length; j++)
                    {
                        // Every cell becomes its toString form; a null cell stays null.
                        convertedRowData[j] = (rowData[j] == null) ? null : rowData[j].toString();
                    }
                    v.addElement(convertedRowData);
                }
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // Exceptions are written to LogFile only, with no call to Utility.printStackTrace as
            // in doUpdate.
            LogFile.println(_exceptionQuery + e.toString());
            return null;
        }

        return v;
    }

    /**
     * Returns true only for response status 0; a non-zero status or any exception gives false.
     */
    public synchronized boolean doUpdate(String update)
    {
        boolean executed = false;
        try
        {
            NCWSimpleSQLUpdateRequest updateRequest = new NCWSimpleSQLUpdateRequest();
            updateRequest.setSQL(update);
            Utility.debug(5, update);
            NCWUpdateResponse updateResponse = getDataSource().doUpdate(updateRequest);

            if (updateResponse.getStatus() == 0)
                executed = true;
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
            LogFile.println(_exceptionUpdate + e.toString());
        }

        return executed;
    }

    public String getOSName()
    {
        return getDataSourceName();
    }

    protected String getDataSourceName()
    {
        return _dataSourceName;
    }

    public void update(Observable observable, Object arg)
    {}

    /**
     * This method is static, so it always uses the factory's default data source name, whatever
     * name an instance holds. False stands both for a rejected filter and for an exception, and
     * the stack trace is printed only when Utility.debug() is true.
     */
    public static boolean validateFilter(String filter)
    {
        boolean isValidated = false;
        try
        {
            isValidated = NCWOSUtils.validateFilter(filter, NCWDataSourceFactory.getInstance().getDefaultDataSourceName());
        }
        catch (Exception e)
        {
            if (Utility.debug())
                Utility.printStackTrace(e);
        }
        return isValidated;
    }
}
