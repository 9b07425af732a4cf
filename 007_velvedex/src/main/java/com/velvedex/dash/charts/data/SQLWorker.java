/*
 * Assembles SQL text from Nova query descriptors. It reads string properties such as action,
 * fieldName, tableName, where and orderBy, and gets the sort_element children through a
 * PathEngine. buildBasicOSQuery writes select, from, where, order by and a closing semicolon.
 * buildSortedOSQuery also adds one select column per sort entry, a group by on the main field, and
 * an order by on the sort aliases. The append helpers write into one shared StringBuffer, so each
 * one relies on the clauses written before it. A property that is missing or unreadable reads as
 * null.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLWorker implements DataProviderPaths
{
  protected PathEngine _pathEngine = null;
  public SQLWorker()
  {
    setPathEngine( new PathEngine());
  }

  protected PathEngine getPathEngine()
  {
    return _pathEngine;
  }
  protected void setPathEngine( PathEngine pathEngine)
  {
    _pathEngine = pathEngine;
  }
  /**
   * fieldType integer writes the value raw, and string wraps it in single quotes (abc becomes
   * 'abc'). Any other or missing type gives an empty string.
   */
  public String getFormattedSelectValue( Nova nova, String value)
  {
    StringBuffer buffer = new StringBuffer();
    String type = getNovaProperty( nova, "fieldType");

    if( "integer".equals( type))
    {
      buffer.append( value);
    }
    else if( "string".equals( type))
    {
      buffer.append( "'").append( value).append( "'");
    }

    return buffer.toString();

  }
  /**
   * Produces fieldName=value. For example, a string field name and the value O'Brien give
   * name='O\'Brien'.
   */
  protected String getFormattedFieldEquals( Nova nova, String value)
  {
    StringBuffer buffer = new StringBuffer();

    if( value != null)
    {
      // Backslashes are doubled before quotes are escaped. In the other order, the backslash added
      // in front of each quote would be doubled as well.
      value = value.replaceAll("\\\\", "\\\\\\\\");
      value = value.replaceAll("'", "\\\\'");
    }

    buffer.append( getNovaProperty( nova, "fieldName")).append( "=").append( getFormattedSelectValue( nova, value));

    return buffer.toString();
  }

  /**
   * For example, action select, fieldName host, tableName t, where a=1, additionalWhere b=2 and
   * orderBy host give: select host from t where a=1 and b=2 order by host;
   */
  public String buildBasicOSQuery( Nova queryNova, String additionalWhere)
  {
    StringBuffer queryString = new StringBuffer();

    appendAction( queryString, queryNova);
    appendFrom( queryString, queryNova);
    appendWhereClause( queryString, queryNova, additionalWhere);
    appendOrderBy( queryString, queryNova);
    appendTermination( queryString, queryNova);

    return queryString.toString();
  }

  /**
   * For example, action count on host from t, with one sort entry (select severity as s, order
   * desc), gives select, Count( host ), then ,severity as s, from t group by host order by s desc
   * and a closing semicolon.
   */
  public String buildSortedOSQuery( Nova queryNova, String additionalWhere)
  {
    StringBuffer queryString = new StringBuffer();
    List sortOns = getSortEntries( queryNova);

    appendAction( queryString, queryNova);
    appendSortingAction( queryString, sortOns);
    appendFrom( queryString, queryNova);
    appendWhereClause( queryString, queryNova, additionalWhere);
    appendGroupBy( queryString, queryNova);
    appendSortingOrderBy( queryString, sortOns);
    appendTermination( queryString, queryNova);

    return queryString.toString();
  }
  /**
   * Writes each alias with its order, with commas only between entries. No order by clause is
   * written when there are no sort entries.
   */
  protected void appendSortingOrderBy( StringBuffer queryString, List sortOns)
  {
    Iterator iterator = sortOns.iterator();
    SortEntry sortEntry = null;
    int totalSorts = sortOns.size();
    int count = 0;

    if( totalSorts > 0)
    {
      queryString.append( " order by ");
      for( ; iterator.hasNext(); )
      {
        sortEntry = (SortEntry)iterator.next();
        queryString.append( sortEntry.getAs()).append( " ").append( sortEntry.getOrder());
        if( count < (totalSorts - 1))
        {
          queryString.append( ",");
        }
        count++;
      }
    }
  }
  /**
   * Each entry starts with a comma, because appendAction has already written the main select
   * column. The action select uses the bare field; any other action goes through the aggregate
   * names.
   */
  protected void appendSortingAction( StringBuffer queryString, List sortOns)
  {
    Iterator iterator = sortOns.iterator();
    SortEntry sortEntry = null;

    for( ; iterator.hasNext(); )
    {
      sortEntry = (SortEntry)iterator.next();
      queryString.append( ",");
      if( "select".equals( sortEntry.getAction()))
        queryString.append( sortEntry.getField());
      else
        appendAggregateBaseToBuffer( queryString, sortEntry.getField(), sortEntry.getAction());

      queryString.append( " as ").append( sortEntry.getAs());
    }

  }

  /**
   * Any action other than select is treated as an aggregate function name.
   */
  protected void appendAction( StringBuffer queryString, Nova queryNova)
  {
    String action = getNovaProperty( queryNova, "action");
    String fieldName = getNovaProperty( queryNova, "fieldName");

    if( "select".equals( action))
      appendBasicSelectToBuffer( queryString, fieldName);
    else
      appendAggregateSelectToBuffer( queryString, fieldName, action);
  } 
  protected void appendGroupBy( StringBuffer buffer, Nova queryNova)
  {
    String fieldName = getFieldName( queryNova);
    buffer.append( " group by ").append( fieldName);
  }

  protected void appendAggregateSelectToBuffer( StringBuffer queryString, String fieldName, String function)
  {
    queryString.append( "select ");
    appendAggregateBaseToBuffer( queryString, fieldName, function);
  }

  /**
   * Recognises only these five exact lowercase names. Any other name appends nothing, so the
   * select list then has no column.
   */
  protected void appendAggregateBaseToBuffer( StringBuffer queryString, String fieldName, String function)
  {
    if( "min".equals( function))
      queryString.append( " Min( ").append( fieldName).append( " )");
    else if( "max".equals( function))
      queryString.append( " Max( ").append( fieldName).append( " )");
    else if( "avg".equals( function))
      queryString.append( " Avg( ").append( fieldName).append( " )");
    else if( "count".equals( function))
      queryString.append( " Count( ").append( fieldName).append( " )");
    else if( "sum".equals( function))
      queryString.append( " sum( ").append( fieldName).append( " )");
  }
  protected void appendBasicSelectToBuffer( StringBuffer queryString, String fieldName)
  {
    queryString.append( "select ").append( fieldName);
  }
  protected void appendFrom( StringBuffer queryString, Nova queryNova)
  {
    String tableName = getNovaProperty( queryNova, "tableName");
    queryString.append( " from ").append( tableName);
  }
  protected void appendTermination( StringBuffer queryString, Nova queryNova)
  {
    queryString.append( ";");
  }
  protected void appendOrderBy( StringBuffer queryString, Nova queryNova)
  {
    String orderBy = getOrderBy( queryNova);

    if( orderBy != null && orderBy.length() > 0)
    {
      queryString.append( " order by ").append( orderBy);
    }
  }
  /**
   * Any exception, including a property value that is not a String, is swallowed, and null is
   * returned.
   */
  protected String getNovaProperty( Nova nova, String property)
  {
    String value = null;

    try
    {
      value = (String)nova.getProperty( property);
    }
    catch(Throwable Th)
    {
      // missing or unreadable property yields null
    }

    return value;
  }
  /**
   * An empty where property counts as absent, and the additional condition is joined with and when
   * both are present. A non-null additionalWhere is appended even if it is empty.
   */
  protected void appendWhereClause( StringBuffer queryString, Nova queryNova, String additionalWhere)
  {
    String whereClause = getWhereClause( queryNova);

    if( whereClause != null && whereClause.length() > 0)
    {
      queryString.append( " where ").append( whereClause);
      if( additionalWhere != null)
        queryString.append( " and ").append( additionalWhere);
    }
    else
      if( additionalWhere != null)
        queryString.append( " where ").append( additionalWhere);
  }
  protected String getAction( int index, List queryList)
  {
    Nova elementNova = (Nova)queryList.get( index);
    return getNovaProperty( elementNova, "action");
  }
  protected String getFieldName( Nova nova) 
  {
    return getNovaProperty( nova, "fieldName");
  }
  protected String getFieldName( int index, List queryList)
  {
    Nova elementNova = (Nova)queryList.get( index);
    return getFieldName( elementNova);
  }

  protected String getOrderBy( Nova nova)
  {
    return getNovaProperty( nova, "orderBy");
  }
  protected String getOrderBy( int index, List queryList)
  {
    Nova elementNova = (Nova)queryList.get( index);
    return getOrderBy( elementNova);
  }

  protected String getWhereClause( Nova queryNova)
  {
    return getNovaProperty( queryNova, "where");
  }
  protected String getWhere( int index, List queryList)
  {
    Nova elementNova = (Nova)queryList.get( index);
    return getWhereClause( elementNova);
  }
  protected String getTableName( int index, List queryList)
  {
    Nova elementNova = (Nova)queryList.get( index);
    return getNovaProperty( elementNova, "tableName");
  }

  protected List getSortByConditions( Nova queryElement)
  {
    return getPathEngine().getNovaListValues( "/sort_element", queryElement, false);
  }

  /**
   * Wraps each sort_element Nova in a SortEntry, keeping the document order.
   */
  protected List getSortEntries( Nova queryElement)
  {
    List sortEntries = new ArrayList();
    List sortDefs = getSortByConditions( queryElement);
    SortEntry sortEntry = null;

    for( Iterator iterator = sortDefs.iterator(); iterator.hasNext();)
    {
      sortEntry = new SortEntry( (Nova)iterator.next());
      sortEntries.add( sortEntry);
    }

    return sortEntries;
  }

}
