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
 * Runs SQL against an Object Server data source picked by name, or the factory's default when the
 * name is empty.
 */
public class OS
    implements Observer {

  public static final String MSG_BAD_FILTER = "Unable to parse filter: ";
  private static final String _exceptionQuery = "Exception while performing query. Error: ";
  private static final String _exceptionUpdate = "Exception while performing update. Error: ";

  /**
   * All field lookups go to the alerts.status table.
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

  protected NCWDataSource getDataSource()
    throws Exception
  {
    NCWDataSource dataSource = null;
    String dataSourceName = getDataSourceName();
    // A null or empty name selects the default data source.
    if(dataSourceName != null && !"".equals(dataSourceName))
      dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
    else
      dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();

    return dataSource;
  }

  /**
   * Checks whether or not object servers are available
   * @return boolean if not available returns true, else false
   */
  public boolean noObjectServersAvailable()
  {
    // Despite its name this holds the unavailable flag; on any failure it stays false, reporting
    // servers as available.
    boolean isAvailable= false;

    try{
      isAvailable = getDataSource().isInAvailable();
    }catch(Exception e){
       e.printStackTrace();
    }

    return isAvailable;
  }

  /**
   * Gets the OS alerts.status field names
   * @return String[] the field names
   */
 public synchronized String [] getFieldNames()
 {
   // Stays null when the lookup fails or the source is not relational.
   String [] fields = null;
   try{
      fields = ((NCWRelationalDataSource) getDataSource()).getFieldNames(_tableRef);
   }catch(Exception e){
      e.printStackTrace();
   }

   return fields;
 }

  /**
   * Executes the specified query using the user's selected OS.
   * @param query the query to be performed
   * @return the Vector object based on the results of the query. If the query
   * fails for some reason this method will return null.
   */
  public synchronized Vector doQuery(String query)
  {
    // Starts at 100 rows and grows by 100 at a time.
    Vector v = new Vector(100, 100);
    try
    {
       NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);

       NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) getDataSource().doQuery(request);
        // A nonzero status returns null, as does a thrown exception.
        if (result.getStatus() == 0)
        {
          //No error returned
          List resultsList = result.getResultsList();
          Iterator i = resultsList.iterator();
          while (i.hasNext())// for each row
          {
            Object []rowData = (Object[])i.next();
            String []convertedRowData = new String[rowData.length];

            for(int j = 0; j < rowData.length; j++)
            {
              // Every column is turned into a String; a null column value throws and makes the
              // whole query return null.
              convertedRowData[j] = rowData[j].toString();
            }

            v.addElement(convertedRowData);
          }
        }
        else
        {
          return null;
        }
      return v;
    }
    catch(Exception e)
    {
       LogFile.println(_exceptionQuery + e.toString());
       return null;
    }
  }

  /**
   * Does an update on the Object Server.
   * @param update the update string.
   * @return true if the update succeeded otherwise false.
   */
  public synchronized boolean doUpdate(String update)
  {
     boolean executed = false;

    try
    {
      NCWSimpleSQLUpdateRequest updateRequest = new NCWSimpleSQLUpdateRequest();
      updateRequest.setSQL(update);
      // Every update statement is echoed to standard output before it runs.
      System.out.println(update);

      NCWUpdateResponse updateResponse = getDataSource().doUpdate(updateRequest);
      if(updateResponse.getStatus() == 0)
      {
        executed = true;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      LogFile.println(_exceptionUpdate + e.toString());
    }
    return executed;
  }

  /**
   * Observer callbacks and added observers are ignored.
   */
  public void update(Observable o, Object arg)
  {
  }

  public void addObserver(Observer o)
  {
    //empty
  }

  /**
   * Gets the OS name.
   * @return the String containing the OS name.
   */
  public String getOSName()
  {
    return getDataSourceName();
  }

  protected String getDataSourceName()
  {
     return _dataSourceName;
  }

  /**
   * Validate a filter against the default data source.
   * @param filter the filter to validate
   * @return boolean true if the filter is valid
   */
  public static boolean validateFilter(String filter)
  {
     boolean isValidated = false;
     try
     {
        // Any failure counts as an invalid filter; the trace is printed only in debug mode.
        isValidated = NCWOSUtils.validateFilter(filter, NCWDataSourceFactory.getInstance().getDefaultDataSourceName());
     }
     catch(Exception e)
     {
        if (Utility.debug()){
          e.printStackTrace();
        }
     }

     return isValidated;
  }
}
