/*
 * Wraps an NCW data source, found by name or else the factory default, behind calls for queries,
 * updates, field names and availability. Every call fetches the data source again through
 * getDataSource, so a change to the stored name takes effect on the next call. The synchronized
 * methods hold this instance's lock, so queries, updates and field-name lookups on one OS object
 * run one at a time. Failures are logged or printed and come back as null or false rather than as
 * exceptions. The Observer methods have empty bodies.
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

public class OS
    implements Observer
{
    public static final String MSG_BAD_FILTER = "Unable to parse filter: ";

    private static final String _exceptionQuery = "Exception while performing query. Error: ";
    private static final String _exceptionUpdate = "Exception while performing update. Error: ";

    /**
     * getFieldNames reads its columns from this fixed table reference; doQuery and doUpdate take
     * their own SQL and do not use it.
     */
    protected static final NCWTableReference _tableRef = new NCWTableReference("alerts", "status");

    /**
     * Null or empty here means getDataSource uses the factory's default data source.
     */
    private String _dataSourceName = "";

    public OS(String dataSourceName)
    {
        setDataSourceName(dataSourceName);
    }

    // Sets the data source name.
    protected void setDataSourceName(String dataSourceName)
    {
        _dataSourceName = dataSourceName;
    }

    /**
     * The data source is looked up on every call and not cached; any exception from the factory
     * passes to the caller.
     */
    protected NCWDataSource getDataSource() throws Exception
    {
        NCWDataSource dataSource = null;
        String dataSourceName = getDataSourceName();
        if((null != dataSourceName) && (!"".equals(dataSourceName)))
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        else
            dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        return dataSource;
    }

    /**
     * Returns the data source's isInAvailable flag; if the lookup or that call throws, the trace
     * is printed and false is returned.
     */
    public boolean noObjectServersAvailable()
    {
        boolean isAvailable = false;
        try
        {
            isAvailable = getDataSource().isInAvailable();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Gives null if the lookup fails, and also if the data source is not an
     * NCWRelationalDataSource, because that ClassCastException is caught like any other.
     */
    public synchronized String[] getFieldNames()
    {
        String[] fields = null;
        try
        {
            fields = ((NCWRelationalDataSource) getDataSource()).getFieldNames(_tableRef);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Each row comes back as a String array built with toString, and a null cell stays null in
     * that array. A non-zero status gives null, as an exception does, so callers can
     * tell failure from no rows.
     */
    public synchronized java.util.Vector doQuery(String query)
    {
        // Initial capacity 100, growing by 100, so a 250-row result grows the array twice (100 to
        // 200 to 300).
        java.util.Vector v = new java.util.Vector(100, 100);

        try
        {
            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);
            NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) getDataSource().doQuery(request);
            if(result.getStatus() == 0)
            {
                List resultsList = result.getResultsList();
                Iterator i = resultsList.iterator();
                while(i.hasNext())
                {
                    // Each result row is cast to an Object array; any other type throws
                    // ClassCastException, which the catch turns into a null return.
                    Object rowData[] = (Object[]) i.next();
                    String convertedRowData[] = new String[rowData.length];
                    for(int j = 0; j < rowData.length; j++)
                        convertedRowData[j] = (rowData[j] == null) ? null : rowData[j].toString();
                    v.addElement(convertedRowData);
                }
            }
            else
                return null;
            return v;
        }
        catch(Exception e)
        {
            LogFile.println(_exceptionQuery + e.toString());
            return null;
        }
    }

    /**
     * Returns true only when the response status is 0; a non-zero status or any exception gives
     * false, and exceptions are also logged.
     */
    public synchronized boolean doUpdate(String update)
    {
        boolean executed = false;
        try
        {
            NCWSimpleSQLUpdateRequest updateRequest = new NCWSimpleSQLUpdateRequest();
            updateRequest.setSQL(update);
            // The SQL text is echoed to standard output on every call, before it is sent.
            System.out.println(update);
            NCWUpdateResponse updateResponse = getDataSource().doUpdate(updateRequest);
            if(updateResponse.getStatus() == 0)
                executed = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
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


    /**
    *   Validates a filter by obtaining the default NCWDataSource object
    *   and passing it to the static NCWOSUtils.validateFilter method.
    *
    */
    public static boolean validateFilter(String filter)
    {
        boolean isValidated = false;
        try
        {
            // Because the method is static, it uses the factory's default data source name and not
            // any instance's name.
            isValidated = NCWOSUtils.validateFilter(filter, NCWDataSourceFactory.getInstance().getDefaultDataSourceName());
        }
        catch(Exception e)
        {
            // An exception leaves the result false; its trace is printed only in debug mode.
            if(Utility.debug())
                e.printStackTrace();
        }

        return isValidated;
    }

    public void addObserver(Observer o)
    {
    }

    // Implementation of the Observer interface.
    public void update(Observable o, Object arg)
    {
    }
}
