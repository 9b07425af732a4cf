/*
 * Builds a grouped aggregate SQL statement from group-by field names, an aggregate expression, a
 * table name and an optional where clause. It runs that statement once, in the constructor,
 * against the named data source and keeps the result rows. The getValue variants scan those rows
 * in order for the first one whose columns match the requested values. They parse its last column,
 * the aggregate, as a double and return 0 when no row matches. Column positions come from each
 * field's index in the group-by list, which lines up with the select order because getQuery
 * selects the group-by fields first.
 */
package com.velvedex.dash.charts.data;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class GroupByDataSet extends DataSet 
{
  protected List _groupByFields    = null;
  protected List _orderBys         = null;
  protected String _whereClause    = null;
  protected String _aggregate      = null; 
  protected String _tableName      = null;
  /**
   * Each element is one result row as returned by the query; the vector is empty if the query
   * failed or reported a non-zero status.
   */
  protected Vector _data           = null;

  public GroupByDataSet(List groupByFields, 
                        List orderBys,
                        String aggregate,
                        String whereClause,
                        String dataSourceName,
                        String tableName)
  { 
    setGroupByFields( groupByFields);          
    setOrderBys( orderBys);                    
    setAggregate( aggregate);                  
    setWhereClause( whereClause);              
    setDataSourceName(dataSourceName);
    setTableName( tableName);
    // Must come after every setter above, because getQuery reads all of those fields to build the
    // statement.
    setData( getDataFromOS());
  }
  
  protected void setData(Vector data)
  {
    _data = data;
  }
  
  protected Vector getData()
  {
    return _data;
  }
  
  protected Vector getDataFromOS()
  {
    Vector data = new Vector();
    String[] row = null;

    try
    {
      NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
      NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest( getQuery());

      request.getResultOptions().setCachable(true);

      NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)dataSource.doQuery(request);

      // Only status 0 copies rows; any other status leaves the vector empty. If an exception is
      // thrown mid-loop, rows added before it remain.
      if(results.getStatus() == 0)
      {
        List dataList = results.getResultsList();

        Object[] rowData = null;
        for(Iterator i = dataList.iterator() ; i.hasNext();)
        {
          rowData = (Object[])i.next();
          data.addElement(rowData);
        }
      }
    } catch (Throwable Th)
    {
      Utility.printStackTrace(Th);
    }

    return data;
  }
  

  protected String getTableName()
  {
    return _tableName;
  }

  protected void setTableName(String tableName)
  {
    _tableName = tableName;
  }

  public List getFieldValues(String fieldName)
  {
    return null;
  }
  
  /**
   * With fields [region, year], aggregate sum(sales), table t and where x=1 this yields: select
   * region,year,sum(sales) from t where x=1 group by region,year;
   */
  protected String getQuery()
  {
    StringBuffer buffer = new StringBuffer();

    Iterator iterator = getGroupByFields().iterator();
    String fieldName = null;

    buffer.append("select ");

    while(iterator.hasNext())
    {
      fieldName = (String)iterator.next();
      buffer.append(fieldName).append(",");
    }

    buffer.append(getAggregate());

    buffer.append(" from ").append(getTableName());

    // A null or empty where clause is left out entirely.
    if(getWhereClause() != null && getWhereClause().length() > 0)
    {
      buffer.append(" where ").append(getWhereClause());
    }

    if(getGroupByFields() != null)
    {
      if(getGroupByFields().size() > 0)
      {
        buffer.append(" group by ");

        // Every field but the last is followed by a comma; the last one is appended alone, so a
        // single field gives "group by region".
        if(getGroupByFields().size() > 1)
        {
          for(int i = 0; i < (getGroupByFields().size() - 1); i++)
          {
            buffer.append((String)getGroupByFields().get(i)).append(",");
          }
        }
        buffer.append((String)getGroupByFields().get(getGroupByFields().size() - 1));
      }
    }
    buffer.append(";");
    
    return buffer.toString();
  }
  
  /**
   * Matches the key against column 1, the second selected field, by its toString, and parses the
   * last column of the first matching row. A key with no match returns 0, which cannot be told
   * apart from a real zero. A non-numeric aggregate throws NumberFormatException.
   */
  public double getValue( String key)
  {
    String strValue = null;
    String rowValue = null;
    Object[] row = null;
    double value = 0;
    int columnIndex = 1;

    Iterator iterator = getData().iterator();

    while(iterator.hasNext())
    {
      row = (Object[])iterator.next();
      rowValue = row[columnIndex].toString();

      if(key.equals( rowValue))
      {
        strValue = row[ row.length - 1].toString();
        value = Double.parseDouble( strValue);
        break;
      }
    }
    return value;
  }

  /**
   * Each axis name maps to its position in the group-by list; a name not in that list gives -1.
   */
  protected int[] getColumnIndices( List axisLocations)
  {
    int[] indices = new int[ axisLocations.size()];

    for( int i = 0; i < axisLocations.size(); i++)
    {
      indices[i] = getColumnIndex( ((GroupByDataAxisLocation)axisLocations.get(i)).getAxisName());
    }
    return indices;
  }

  /**
   * A row matches only when every given axis coordinate equals its cell; the first such row's
   * aggregate is returned, otherwise 0.
   */
  public double getValue( List axisLocations)
  {
    String strValue = null;
    Object[] row = null;
    double value = 0;

    int[] indices = getColumnIndices( axisLocations);
    Iterator iterator = getData().iterator();

    while(iterator.hasNext())
    {
      row = (Object[])iterator.next();
      // the aggregate value is the last column of a matching row
      if( isLocation( row, indices, axisLocations))
      {
        strValue = row[ row.length - 1].toString();
        value = Double.parseDouble( strValue);
        break;
      }
    }
    return value;
  }

  /**
   * Compares each coordinate string with the row cell's toString in axis order and stops at the
   * first mismatch. An empty location list matches the first row.
   */
  protected boolean isLocation( Object[] dataRow, int[] indices, List axisLocations)
  {
    for( int i = 0; i < indices.length; i++)
    {
      if( ((GroupByDataAxisLocation)axisLocations.get(i)).getAxisCoordinate().equals( dataRow[indices[i]].toString()))
      {
        // coordinate matches; check the next axis
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Finds the first row whose two named columns equal both given values; rows are read as String
   * arrays here, and the result is 0 when nothing matches.
   */
  public double getValue( String primaryColumn, String primaryValue, String secondaryColumn, String secondaryValue)
  {
    String strValue = null;
    String primaryRowValue = null;
    String secondaryRowValue = null;
    String[] row = null;
    double value = 0;

    int primaryIndex = getColumnIndex( primaryColumn);
    int secondaryIndex = getColumnIndex( secondaryColumn);

    Iterator iterator = getData().iterator();

    while(iterator.hasNext())
    {
      row = (String[])iterator.next();
      primaryRowValue = row[primaryIndex];
      secondaryRowValue = row[secondaryIndex];

      if(primaryValue.equals( primaryRowValue) && secondaryValue.equals( secondaryRowValue))
      {
        strValue = row[row.length-1];
        value = Double.parseDouble( strValue);
        break;
      }
    }
    return value;
  }

  /**
   * The index in the group-by list equals the column position in each row, since getQuery selects
   * the group-by fields first and in list order.
   */
  protected int getColumnIndex(String columnName)
  {
    return getGroupByFields().indexOf( columnName);
  }

  protected void setWhereClause(String whereClause)
  {
    _whereClause = whereClause;
  }

  protected String getWhereClause()
  {
    return _whereClause;
  }

  protected void setOrderBys(List orderBys)
  {
    _orderBys = orderBys;
  }

  protected List getOrderBys()
  {
    return _orderBys;
  }

  protected void setGroupByFields(List groupByFields)
  {
    _groupByFields = groupByFields;
  }

  protected List getGroupByFields()
  {
    return _groupByFields;
  }

  protected void setAggregate(String aggregate)
  {
    _aggregate = aggregate;
  }

  protected String getAggregate()
  {
    return _aggregate;
  }

}
