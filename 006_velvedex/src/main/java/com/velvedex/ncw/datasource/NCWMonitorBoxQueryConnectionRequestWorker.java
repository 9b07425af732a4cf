package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.DataHolder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NCWMonitorBoxQueryConnectionRequestWorker
    extends NCWQueryConnectionRequestWorker
{
  /**
   * Creates a monitor box query result after executing the given
   * request. The data source executes the query and packs the results into
   * the given request's DataHolder, which is then put into the result.
   * The result's status is set to:
   * <pre>
   * 	0	- the query was successful, results were obtained
   * 	1	- the query returned no results
   * </pre>
   *
   * @throws NCWDataSourceException if an error occurs while executing the given
   *                                NCWMonitorBoxQueryRequest or while extracting
   *                                the information from the resulting ResultSet
   */
  public NCWResult doQuery(NCWQueryRequest request)
      throws NCWDataSourceException,
             SQLException
  {
    NCWMonitorBoxQueryResult result = new NCWMonitorBoxQueryResult();
    String queryString = ( (NCWMonitorBoxQueryRequest) request).getSQL();

    result.setRequest(request);

    DataHolder dataHolder = ( (NCWMonitorBoxQueryRequest) request).
        getDataHolder();
    //get results
    getMonitorBoxQueryResults(queryString, dataHolder, result);
    result.setDataHolder(dataHolder);
    return result;
  }

  protected void getMonitorBoxQueryResults(String query,
                                           DataHolder data,
                                           NCWResult result)
      throws SQLException,
             NCWDataSourceException
  {
    java.sql.ResultSet resultSet = null;

    try
    {
      resultSet = getResultSet(query);
      if (resultSet == null)
      {

        String errorMsg =
            "NCWMonitorBoxQueryConnectionRequestWorker.getMonitorBoxQueryResults(): null resultSet";
        System.err.println(errorMsg);
        throw new NCWDataSourceException(errorMsg);
      }

      if (!resultSet.next())
      {
        System.err.println("WARNING: NCWConnection.getMonitorBoxQueryResults() no results!");

        result.setStatus(1);
        return;
      }
      this.populateMonitorBox(resultSet, data);

    }
    catch (SQLException sqle)
    {
      throw sqle;
    }
    catch (Exception Ex)
    {
      throw new NCWDataSourceException(Ex.getMessage());
    }
    finally
    {
      if (resultSet != null)
        resultSet.close();
    }
    result.setStatus(0);
  }

  /**
   * Fills the given DataHolder with the severity range, severity
   * distribution, metric and flash values of the current row.
   */
  protected void populateMonitorBox(java.sql.ResultSet resultSet, DataHolder data)
      throws Exception
  {
    getRow(resultSet);
    ResultSetMetaData rsmd = resultSet.getMetaData();
    int colcount = rsmd.getColumnCount();

    int baseAdd = 2;

    //only 1 row returned - skip resultSet.next() loop
    data.setMaxSeverity(resultSet.getInt(1));
    data.setMinSeverity(resultSet.getInt(2));
    int[] rs = new int[colcount - (baseAdd + 2)];

    for (int i = 0; i < rs.length; i++)
    {
      rs[i] = resultSet.getInt(i + baseAdd + 1);
    }
    data.setDistribution(rs);
    data.setMetric(resultSet.getInt(colcount - 1));
    data.setFlash(resultSet.getInt(colcount));
  }
}
