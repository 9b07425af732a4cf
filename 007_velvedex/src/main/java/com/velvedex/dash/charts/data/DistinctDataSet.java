/*
 * Runs a SQL query against a named data source the first time its values are needed, and keeps the
 * distinct first-column values as strings in the order they first appear. Those values are then
 * rendered as one comma-separated list. Each value is single-quoted, with embedded quotes doubled,
 * unless the type marks them as integers. Both getData and getFormattedData start the load while
 * _data is still null. Connection sessions must therefore be set before either is first called to
 * reach the request.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.wave.utility.Utility;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistinctDataSet extends DataSet implements DistinctDataSetIfc
{
  protected String _query = null;

  /**
   * Null means not yet loaded; every path through getDataFromSource leaves it non-null, even if
   * empty, so the query runs at most once per instance.
   */
  protected List _data = null;

  protected int _type = -1;
  protected NCWConnectionSessions connectionSessions = null;	

  public DistinctDataSet(String queryString, int type, String dataSourceName)
  {
    setDataSourceName(dataSourceName);
    setQuery(queryString);
    setType(type);
  }

  public DistinctDataSet()
  {
  }

  protected int getType()
  {
    return _type;
  }

  protected void setType(int type)
  {
    _type = type;
  }

  protected String getQuery()
  {
    return _query;
  }

  protected void setQuery(String query)
  {
    _query = query;
  }

  protected void setDataPro(List data)
  {
    _data = data;
  }

  protected List getDataPro()
  {
    return _data;
  }

  protected List getDataValues()
  {
    return _data;
  }

  /**
   * Type value 4 switches getFormattedData to unquoted output; every other value, including the
   * default -1, gives quoted strings.
   */
  protected boolean isInteger()
  {
    return getType() == 4;
  }

  public void setConnectionSessions(NCWConnectionSessions sessions)
  {
	  connectionSessions = sessions; 
  }	  
  
  protected void getDataFromSource()
  {
    // The job is always ended and the card closed, because the catch below swallows every
    // Throwable instead of rethrowing.
    ClockCard aCard = new ClockCard("ChartDataQuery");

    aCard.startJob("LELQuery");

    try
    {
      NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
      NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
      request.setConnectionSessions(connectionSessions); 	
      request.setSQL(getQuery());

      request.getResultOptions().setCachable(true);

      NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)dataSource.doQuery(request);

      List data = results.getResultsList();

      List dataList = new ArrayList();

      Object[] dataEntry = null;

      Iterator iterator = null;

      String value = null;

      // A null result list is treated as zero rows, so the loop below yields an empty list.
      if (data == null)
      {
        setDataPro(new ArrayList());
        data = new ArrayList();
      }

      for (iterator = data.iterator(); iterator.hasNext(); )
      {
        dataEntry = (Object[])(Object[])iterator.next();

        // Rows with no columns are skipped. The contains check keeps the first occurrence only,
        // e.g. rows ["a"],["b"],["a"] give ["a","b"]. A null first cell throws, which the catch
        // turns into an empty list.
        if (Array.getLength(dataEntry) > 0)
        {
          value = dataEntry[0].toString();

          if (!dataList.contains(value))
          {
            dataList.add(value);
          }
        }
      }

      setDataPro(dataList);

    } catch (Throwable Th)
    {
      // Any failure is logged and leaves an empty, non-null list, so later calls do not retry the
      // query.
      Utility.printStackTrace(Th);
      setDataPro(new ArrayList());
    }

    aCard.endJob("LELQuery");
    aCard.closeCard();

  }

  /**
   * Loads on first use, then returns the same cached list on every call.
   */
  public List getData(DistinctDataSetFilterIfc dataSetFilter)
  {
    if (getDataValues() == null)
    {
      getDataFromSource();
    }
    return _data;
  }

  public String getFormattedData()
  {
    String formattedData = null;
    if (getDataValues() == null)
    {
      getDataFromSource();
    }

    if (isInteger())
      formattedData = getFormattedInt();
    else
      formattedData = getFormattedString();

    return formattedData;
  }

  protected String getFormattedString()
  {
    StringBuffer buffer = new StringBuffer();

    // totalLength is the last index; an empty list gives -1 and a null result. For ["a","o'b"] the
    // output is 'a','o''b'.
    int totalLength = getDataValues().size() - 1;

    if (totalLength == -1) return null;

    for (int i = 0; i < totalLength; i++)
    {
      buffer.append("'").append(String.valueOf(getDataPro().get(i)).replace("'", "''")).append("',");
    }

    buffer.append("'").append(String.valueOf(getDataPro().get(totalLength)).replace("'", "''")).append("'");

    return buffer.toString();
  }

  protected String getFormattedInt()
  {
    StringBuffer buffer = new StringBuffer();

    // Values are appended via their toString without quoting, e.g. [1,2,3] gives 1,2,3; an empty
    // list returns null.
    int totalLength = getDataValues().size() - 1;

    if (totalLength == -1) return null;

    for (int i = 0; i < totalLength; i++)
    {
      buffer.append(getDataPro().get(i)).append(",");
    }

    buffer.append(getDataPro().get(totalLength));

    return buffer.toString();
  }
}
