/*
 * Builds one aggregate SQL select that summarizes severities over a single table, which is
 * alerts.status unless it is replaced. reformatBaseQuery rebuilds the select list whenever the
 * table reference or the colors change. getSQL then appends the metric, max(Flash), the from
 * clause and a where clause built from the user filter and the filter. _baseQuery starts empty, so
 * setTableReference or setColors must be called before getSQL to fill in the severity columns.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.DataHolder;

import java.text.MessageFormat;

public class NCWMonitorBoxQueryRequest
    extends NCWSimpleSQLQueryRequest
{
  protected DataHolder _dataHolder = new DataHolder();
  protected NCWTableReference _tableReference = new NCWTableReference("alerts",
      "status");
  protected String _filterSQL = "";
  protected String _userFilter = "";
  /**
   * Default extra column, appended after the distribution columns unless setMetric replaces it.
   */
  protected String _metric = "avg(Severity)";
  protected String _baseQuery = "";
  protected NCWColors _colors = null;

  protected static final String SINGLE_FILTER_EXPRESSION = " where ( {0} );";

  protected static final String AND_FILTER_EXPRESSION =
      " where ( ({0}) and ({1}) );";

  protected static final int DEFAULT_MAXIMUM_SEVERITY_LEVEL = 5;

  protected NCWConnectionSessions _ncwConnectionSesssions = null;

  public NCWMonitorBoxQueryRequest()
  {
  }

  public NCWConnectionSessions getConnectionSesssions()
  {
    return _ncwConnectionSesssions;
  }

  public void setConnectionSesssions(NCWConnectionSessions
                                     ncwConnectionSesssions)
  {
    _ncwConnectionSesssions = ncwConnectionSesssions;
  }

  public void setDataHolder(DataHolder dataHolder)
      throws NullPointerException
  {
    if (dataHolder == null)
      throw new NullPointerException();

    _dataHolder = dataHolder;
  }

  public DataHolder getDataHolder()
  {
    return _dataHolder;
  }

  public void setTableReference(NCWTableReference tableRef)
      throws NullPointerException, IllegalArgumentException, Exception
  {
    if (tableRef == null)
      throw new NullPointerException();

    String databaseName = tableRef.getDatabaseName();
    String tableName = tableRef.getTableName();
    if (databaseName == null || "".equals(databaseName)
        || tableName == null || "".equals(tableName))
    {
      throw new IllegalArgumentException("Invalid NCWTableReference. Expected database and table name!");
    }

    _tableReference = tableRef;
    // Rebuilding here fills the select list even when colors are still unset, in which case the
    // default of five severity levels is used.
    reformatBaseQuery();
  }

  public NCWTableReference getTableReference()
  {
    return _tableReference;
  }

  protected void reformatBaseQuery()
      throws
      Exception
  {
    NCWColors colors = getColors();
    // Null-safe: missing colors, or a missing max-severity color, leave maxSeverity at 5.
    NCWColor color = (colors != null) ? colors.getMaxSeverityColor() : null;
    int maxSeverity = 5;
    if (color != null)
    {
      maxSeverity = color.getNumericValue();
    }
    StringBuffer buffer = new StringBuffer("select max(Severity)," +
                                           "min(Severity), ");
    // Emits one dist column for each level from 0 through maxSeverity inclusive, with commas
    // between them and none after the last. With maxSeverity 5, that is dist(Severity,0) through
    // dist(Severity,5), giving six columns after max and min.
    for (int i = 0; i < maxSeverity + 1; i++)
    {
      buffer.append("dist(Severity," + i + ")");
      if (i != maxSeverity)
      {
        buffer.append(",");
      }
    }
    _baseQuery = buffer.toString();
  }

  protected String getBaseQuery()
  {
    return _baseQuery;
  }

  public void setMetric(String metric)
      throws NullPointerException
  {
    // An empty metric is rejected with NullPointerException, as null is. After trimming, one
    // trailing comma is removed because getSQL adds its own separator, so " count(*), " becomes
    // "count(*)", while "a,," keeps one comma.
    if (metric == null || "".equals(metric))
      throw new NullPointerException();

    String str = metric.trim();
    if (str.endsWith(","))
    {
      _metric = str.substring(0, str.length() - 1);
    }
    else
    {
      _metric = str;
    }
  }

  public String getMetric()
  {
    return _metric;
  }

  public void setUserFilter(String sql)
  {
    // Null is stored as empty so getSQL treats it as no filter.
    if (sql == null)
      sql = "";

    _userFilter = sql;
  }

  public String getUserFilter()
  {
    return _userFilter;
  }

  public void setFilter(String sql)
  {
    if (sql == null)
      sql = "";
    _filterSQL = sql;
  }

  public String getFilter()
  {
    return _filterSQL;
  }

  public void setColors(NCWColors colors)
      throws NullPointerException, Exception
  {
    if (colors == null)
      throw new NullPointerException();

    _colors = colors;
    // Recomputes the dist columns from the new maximum severity color, so a color set with value 3
    // yields four dist columns.
    reformatBaseQuery();
  }

  public NCWColors getColors()
  {
    return _colors;
  }

  public String getSQL()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getBaseQuery());
    String metric = getMetric();
    if (metric != null && !"".equals(metric))
    {
      sb.append(",");
      sb.append(metric);
    }

    sb.append(",");
    sb.append("max(Flash)");

    sb.append(" from ");
    sb.append(getTableReference().getDatabaseName());
    sb.append(".");
    sb.append(getTableReference().getTableName());

    String filter = getFilter();
    String userFilter = getUserFilter();
    // When both filters are present, the user filter comes first, and each one is wrapped in
    // parentheses and joined by and. For example, "Node = 1" and "Severity > 3" give " where (
    // (Node = 1) and (Severity > 3) );".
    if (userFilter != null && !"".equals(userFilter) && filter != null
        && !"".equals(filter))
    {
      Object[] args =
          {
          userFilter, filter};
      sb.append(MessageFormat.format(AND_FILTER_EXPRESSION, args));
    }
    else if (filter != null && !"".equals(filter))
    {
      Object[] args =
          {
          filter};
      sb.append(MessageFormat.format(SINGLE_FILTER_EXPRESSION, args));
    }
    else if (userFilter != null && !"".equals(userFilter))
    {
      Object[] args =
          {
          userFilter};
      sb.append(MessageFormat.format(SINGLE_FILTER_EXPRESSION, args));
    }
    else
    {
      // Without any filter, the statement still ends in a semicolon, as the where forms do.
      sb.append(";");
    }
    return sb.toString();
  }

  public int getQueryType()
  {
    return 1;
  }
}
