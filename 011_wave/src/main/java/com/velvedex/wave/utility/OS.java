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

/**
 * Wrapper around a named data source, using the alerts.status table for field names.
 */
public class OS implements Observer {

    /**
     * Error messages used by the OS class
     */
    public static final String MSG_BAD_FILTER = "Unable to parse filter: ";
    private static final String _exceptionQuery = "Exception while performing query. Error: ";
    private static final String _exceptionUpdate = "Exception while performing update. Error: ";
    protected static final NCWTableReference _tableRef = new NCWTableReference("alerts", "status");
    private String _dataSourceName = "";



    public OS(String dataSourceName) {
        setDataSourceName(dataSourceName);
    }

    /**
     * Sets the name of NCWDataSource being used by this OS
     *
     * @param dataSourceName the name of NCWDataSource being used by this OS
     */
    protected void setDataSourceName(String dataSourceName) {
        _dataSourceName = dataSourceName;
    }

    protected NCWDataSource getDataSource() throws Exception {
        NCWDataSource dataSource = null;

        String dataSourceName = getDataSourceName();
        // A null or empty name falls back to the factory's default data source.
        if(dataSourceName != null && !"".equals(dataSourceName)){
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        }
        else {
            dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        }

        return dataSource;
    }
    
    /**
     * Returns whatever isInAvailable reports, or false if the data source cannot be obtained.
     */
    public boolean noObjectServersAvailable() {
        boolean isAvailable = false;
        try {
			isAvailable = getDataSource().isInAvailable();
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		return isAvailable;
    }

    /**
     * Returns null if the lookup fails or the data source is not relational.
     */
    public synchronized String[] getFieldNames() {
        String[] fields = null;

        try {
            fields = ((NCWRelationalDataSource) getDataSource()).getFieldNames(_tableRef);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return fields;
    }


    /**
     * Performs a query on Object Server
     *
     * @param query the SQL query
     * @return the result rows as <code>String</code> arrays, <code>null</code> on error
     */
    public synchronized Vector doQuery(String query) {
        Vector rows = new Vector(100, 100);

        try {

            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);
            NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) getDataSource().doQuery(request);

            // A non-zero status gives null, as a thrown exception does.
            if (result.getStatus() == 0) {
                List resultsList = result.getResultsList();

                Iterator iterator = resultsList.iterator();
                Object[] rowData;
                String[] convertedRowData;

                while (iterator.hasNext()) {
                    rowData = (Object[]) iterator.next();
                    convertedRowData = new String[rowData.length];

                    for (int j = 0; j < rowData.length; j++) {
                        // Every cell is converted with toString; a null cell stays null.
                        convertedRowData[j] = (rowData[j] == null) ? null : rowData[j].toString();
                    }

                    rows.addElement(convertedRowData);
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            LogFile.println(_exceptionQuery + e.toString());
            return null;
        }
        return rows;
    }


    /**
     * Performs an update on Object Server
     *
     * @param update the SQL update statement
     * @return <code>true</code> if the update succeeded, <code>false</code> otherwise
     */
    public synchronized boolean doUpdate(String update) {
        boolean executed = false;

        try {

            NCWSimpleSQLUpdateRequest updateRequest = new NCWSimpleSQLUpdateRequest();
            updateRequest.setSQL(update);

            Utility.debug(5, update);
            NCWUpdateResponse updateResponse = getDataSource().doUpdate(updateRequest);

            // Only status 0 counts as success; exceptions are logged and give false.
            if (updateResponse.getStatus() == 0) {
                executed = true;
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
            LogFile.println(_exceptionUpdate + e.toString());
        }
        return executed;
    }

    /**
     * Gets the name of the data source used by this OS.
     *
     * @return data source name
     */
    public String getOSName() {
        return getDataSourceName();
    }


    /**
     * Does nothing.
     */
    public void addObserver(Observer o) {
    }

    /**
     * Observer callback; does nothing.
     */
	public void update(Observable o, Object arg) {
	}

    /**
     * Determines whether a given filter is valid
     *
     * @param filter the filter under test
     * @return <code>true</code> if valid, <code>false</code> otherwise
     */
    public static boolean validateFilter(String filter) {
    	boolean isValidated = false;
    	
    	try{
    		isValidated = NCWOSUtils.validateFilter(filter, NCWDataSourceFactory.getInstance().getDefaultDataSourceName());
    	}
    	catch (Exception e){
    		// Stack traces are printed only when debugging is enabled; the failure result is still
    		// false.
    		if(Utility.debug()) {
    			Utility.printStackTrace(e);
    		}
    	}
    	
    	return isValidated; 
    }


    protected String getDataSourceName(){
    	return _dataSourceName;
    }
}
