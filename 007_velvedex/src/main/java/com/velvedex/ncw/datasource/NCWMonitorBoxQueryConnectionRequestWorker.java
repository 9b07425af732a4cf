package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.Utility;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NCWMonitorBoxQueryConnectionRequestWorker extends
    NCWQueryConnectionRequestWorker
{

  /**
   * Does a monitorbox query to check the general status of the master server.
   * @param request An instance of NCWMonitorBoxQueryRequest.
   * @return An NCWMonitorBoxQueryResult, containing latest status information
   *         about the master server.
   * @see NCWMonitorBoxQueryRequest
   * @see NCWMonitorBoxQueryResult
   */
  public NCWResult doQuery (NCWQueryRequest request) throws
      NCWDataSourceException, SQLException
  {
    NCWMonitorBoxQueryResult result = new NCWMonitorBoxQueryResult ();
    String queryString = ( (NCWMonitorBoxQueryRequest) request).getSQL ();

    result.setRequest (request);

    DataHolder dataHolder = ( (NCWMonitorBoxQueryRequest) request).
        getDataHolder ();
    //@todo the dataholder stuff needs remvoing and the new to be put in
    //dataholderserviceimpl
    getMonitorBoxQueryResults (queryString, dataHolder, result);
    result.setDataHolder (dataHolder);

    return result;
  }

  /**
   * This method runs the passed in SQL query, and pass the results to the
   * result object.
   */
  protected void getMonitorBoxQueryResults (String query, DataHolder data,
                                            NCWResult result)throws
                                            SQLException,
      NCWDataSourceException
  {

    ResultSet resultSet = null;
    try
    {
      //Execute the query, and put the results in resultSet object.
      resultSet = getResultSet (query);

      //error checking
      if (resultSet == null)
      {
        String errorMsg =
            "NCWMonitorBoxQueryConnectionRequestWorker.getMonitorBoxQueryResults(): null resultSet";
        Utility.debug (1, errorMsg);
        throw new NCWDataSourceException (errorMsg);
      }

      //move result set on one. not sure quite why
      if (!resultSet.next ())
      {
        Utility.debug (5,
                       "WARNING: NCWConnection.getMonitorBoxQueryResults() no results!");
        result.setStatus (1); // status 1 = fail

        return;
      }

      populateMonitorBox (resultSet, data);
    } //try
    catch (SQLException sqle)
    {
      throw sqle;
    }
    catch (Exception Ex)
    {
      throw new NCWDataSourceException (Ex.getMessage ());
    }
    finally
    {
      // Close SQL Result Set
      if (resultSet != null)
        resultSet.close ();
    }

    result.setStatus (0);
  }

  protected void populateMonitorBox (ResultSet resultSet, DataHolder data) throws
      Exception
  {
    //moved results pointer to the first row, in case there is some silly bug
    //later
    getRow (resultSet);

    int colcount;

    ResultSetMetaData rsmd = resultSet.getMetaData ();

    colcount = rsmd.getColumnCount ();

    int baseAdd = 2;

    //Get max and min severities
    data.setMaxSeverity (resultSet.getInt (1));
    data.setMinSeverity (resultSet.getInt (2));

    int[] rs = new int[colcount - (baseAdd + 2)];

    for (int i = 0; i < rs.length; i++)
    {
      rs[i] = resultSet.getInt (i + baseAdd + 1);
    }

    data.setDistribution (rs);
    data.setMetric (resultSet.getInt (colcount - 1));

    //Get Current Flash, it is always last order by in query.
    data.setFlash (resultSet.getInt (colcount));
  }

}
