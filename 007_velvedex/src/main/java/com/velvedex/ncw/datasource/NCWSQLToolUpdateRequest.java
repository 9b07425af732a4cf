package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.config.NCWUserIdentifier;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NCWSQLToolUpdateRequest extends NCWSimpleSQLUpdateRequest
    implements NCWRowIdentifierProvider
{

  /**
   * The SQL query string that was defined for the Tool.
   */
  protected String _toolSQLString = null;

  /**
   * The list of row identifiers used to execute this Tool.
   */
  protected List _rowIdList = null;

  /**
   * Construtor.
   *
   * @param toolSQLString  The SQL query string that was defined for the Tool.
   * @param toolUpdateParams  The values to substitute into the place holders,
   *      etc.
   */
  public NCWSQLToolUpdateRequest (String toolSQLString,
                                    Map toolUpdateParams)
  {
    super ();

    setToolSQLString (toolSQLString);
    setToolUpdateParams (toolUpdateParams);
  }

  /**
   * Parameters for variables in the tool update string. See the formatting
   * guidelines for details on how these parameters are used.
   */
  protected Map _toolUpdateParams = null;

  /**
   * Returns the tool SQL string with the row identifier lists substituted
   * into its placeholders.
   */
  public String getSQL ()
  {
    //substitute in the new SQL
    String finalSql =
        MessageFormat.format (getToolSQLString (), getArgs ());
    return finalSql;
  }

  public String toString ()
  {
    return
        "NCWSQLToolUpdateRequest(toolSQLString=" + getToolSQLString ()
        +
        ", ParameterMap=" + _toolUpdateParams + ")";
  }

  protected Object[] getArgs ()
  {
    if (getRowIdList () == null)
    {
      return new Object[0];
    }

    //There is one entry in the Object[] for each list of identifiers that the
    //Tool is to be executed for.
    Object[] args = new String[getRowIdList ().size ()];
    Object[] rowIdArray = null;
    //A StringBuffer for building up the comma delimited strings.
    StringBuffer buffer = null;
    //Traverse the list of Object[] arrays and build the strings.
    Iterator iterator = getRowIdList ().iterator ();
    int index = 0;
    while (iterator.hasNext ())
    {
      //Get a fresh StringBuffer instance.
      buffer = new StringBuffer ();
      //Get the next Object[] from the list. It contains unique row
      //identifiers.
      rowIdArray = (Object[]) iterator.next ();
      //Iterate over the array building up a String with the elements of the
      //array.
      if (rowIdArray != null && rowIdArray.length > 0)
      {
        for (int i = 0; i < rowIdArray.length - 1;
             i++)
        {
          buffer.append (rowIdArray[i]).append (",");
        }
        buffer.append (rowIdArray[rowIdArray.length - 1]);
        //Add the string to the list.
        args[index++] = buffer.toString ();
      }
      else
      {
        args[index++] = "";
      }
    }
    return args;
  }

  /**
   * Setter for the list of lists of identifiers for which the SQL in this
   * request is to be executed. If there are no identifiers, you can set this
   * to null.
   */
  public void setRowIdList (List rowIdList)
  {
    _rowIdList = rowIdList;
  }

  /**
   * Getter for the list of lists of identifiers for which the SQL in this
   * request is to be executed.
   */
  protected List getRowIdList ()
  {
    return _rowIdList;
  }

  /**
   * Getter for the tool sql string.
   */
  public String getToolSQLString ()
  {
    return _toolSQLString;
  }

  /**
   * Setter for the tool sql string. The SQL can contain parameter
   * placeholders in the form {0}. 0, 1, 2, ... are indexes to zero based
   * arrays of elements associated with placeholders. For example {0} defines
   * a placeholder which will be substituted with the string representation of
   * the first element associated with the placeholder, other elements being
   * given the succeeding indexes.
   */
  public void setToolSQLString (String toolSQLString)
  {
    _toolSQLString = toolSQLString;
  }

  /**
   * Getter for the tool update params.
   */
  public Map getToolUpdateParams ()
  {
    return _toolUpdateParams;
  }

  /**
   * Setter for the tool update params.
   */
  public void setToolUpdateParams (Map toolUpdateParams)
  {
    _toolUpdateParams = toolUpdateParams;
  }

  protected Object[] _rowIds = null;
  protected NCWUserIdentifier _userId = null;

  public NCWSQLToolUpdateRequest ()
  {
  }

  /**
   * Get the type of update being performed.
   *
   * @return The code of the tool update type.
   */
  public int getUpdateType ()
  {
    return 2;
  }

  public void setUserID (NCWUserIdentifier uid)
  {
    _userId = uid;
  }

  public void setRowIdentifiers (Object[] rowIds)
  {
    _rowIds = rowIds;
  }

  public Object[] getRowIdentifiers ()
  {
    return _rowIds;
  }

  public NCWUserIdentifier getUserID ()
  {
    return _userId;
  }
}
