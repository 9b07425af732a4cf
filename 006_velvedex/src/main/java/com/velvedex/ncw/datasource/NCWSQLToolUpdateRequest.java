package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.config.NCWUserIdentifier;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Update request built from a tool SQL string whose placeholders are filled
 * with the comma separated row identifiers of each row.
 */
public class NCWSQLToolUpdateRequest
    extends NCWSimpleSQLUpdateRequest 
    implements NCWRowIdentifierProvider
{

  protected String _toolSQLString = null;

  protected java.util.List _rowIdList = null;

  public NCWSQLToolUpdateRequest( String toolSQLString,
                                  Map toolUpdateParams )
  {
    setToolSQLString( toolSQLString );
    setToolUpdateParams( toolUpdateParams );
  }

  protected Map _toolUpdateParams = null;

  /**
   *
   * Overrides NCWSimpleSQLUpdateRequest.getSQL()
   */
  public String getSQL()
  {
    String finalSql = MessageFormat.format( getToolSQLString(), getArgs() );

    return finalSql;
  }

  public String toString()
  {
    return "NCWSQLToolUpdateRequest(toolSQLString=" + getToolSQLString() + ", ParameterMap="
           + String.valueOf( _toolUpdateParams ) + ")";
  }

  protected Object[] getArgs()
  {
    if( getRowIdList() == null )
    {
      return new Object[ 0 ];
    }

    Object[] args = new String[ getRowIdList().size() ];

    Object[] rowIdArray = null;
    StringBuffer buffer = null;

    Iterator iterator = getRowIdList().iterator();

    int index = 0;

    while( iterator.hasNext() )
    {
      buffer = new StringBuffer();
      rowIdArray = ( Object[] )iterator.next();

      if( rowIdArray != null && rowIdArray.length > 0 )
      {
        for( int i = 0; i < rowIdArray.length - 1; i++ )
        {
          buffer.append( rowIdArray[ i ] ).append( "," );
        }

        buffer.append( rowIdArray[ rowIdArray.length - 1 ] );
        args[ index++ ] = buffer.toString();
      }
      else
      {
        args[ index++ ] = "";
      }

    }

    return args;
  }

  public void setRowIdList( java.util.List rowIdList )
  {
    this._rowIdList = rowIdList;
  }

  protected java.util.List getRowIdList()
  {
    return _rowIdList;
  }

  public String getToolSQLString()
  {
    return _toolSQLString;
  }

  public void setToolSQLString( String toolSQLString )
  {
    this._toolSQLString = toolSQLString;
  }

  public Map getToolUpdateParams()
  {
    return _toolUpdateParams;
  }

  public void setToolUpdateParams( Map toolUpdateParams )
  {
    this._toolUpdateParams = toolUpdateParams;
  }

  /**
   * The row identifier of the core row to be updated.
   */
  protected Object[] _rowIds = null;
  /**
   * The user id.
   */
  protected NCWUserIdentifier _userId = null;


  /**
   * Constructs an empty NCWSQLToolUpdateRequest object.
   */
  public NCWSQLToolUpdateRequest()
  {
  }

  /**
   * Returns the update type.
   */
  public int getUpdateType()
  {
    return 2;
  }

  /**
 * Sets the user id
 *
 * @param uid The user id object to set.
 */
  public void setUserID( NCWUserIdentifier uid )
  {
    _userId = uid;
  }

  /**
   * Setter for table Id numbers used to identify affected rows in the core table.
   *
   * @param rowIds the row identifiers to set.
   */
  public void setRowIdentifiers( Object[] rowIds )
  {
    _rowIds = rowIds;
  }

  /**
   * Getter for table Id numbers used to identify affected rows in the core table.
   */
  public Object[] getRowIdentifiers()
  {
    return _rowIds;
  }

  /**
   * Returns the user id object.
   */
  public NCWUserIdentifier getUserID()
  {
    return _userId;
  }

}
