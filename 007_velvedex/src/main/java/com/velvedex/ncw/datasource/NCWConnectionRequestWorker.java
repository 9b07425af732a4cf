package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.Utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * An abstract class for classes that make particular requests to their db connections.
 */
public abstract class NCWConnectionRequestWorker
{



  /**
  * The java.sql.Connection instance
  */
  protected Connection _connection = null;


  /**
   * The time (in seconds) a Statement will wait for a timeout when executing queries.
   */
  int _connectionTimeout = 30;
  protected Statement _stmt;


  protected ResultSet _resultSet;
  /**
   * Gets the connection timeout.
   * @return The connectionTimeout.
   */
  public int getConnectionTimeout()
  {
    return _connectionTimeout;
  }

  /**
   * Sets the jdbc connection timeout.
   * The timeout is in seconds; values below 5 are ignored.
   * @param newConnectionTimeout The connectionTimeout to set.
   */
  public void setConnectionTimeout(int newConnectionTimeout)
  {
    Utility.monitor(3,"NCWConnectionRequestWorker: setConnectionTimeout : " + newConnectionTimeout);
    // Values of 4 or less are ignored, leaving the previous timeout; for example 3 keeps 30, 5 is
    // applied.
    if (newConnectionTimeout > 4)
    {
      _connectionTimeout = newConnectionTimeout;
    }
  }


  /**
   * Create a row 1 dimensional array with objects.
   */
    protected Object[] getRow(ResultSet resultSet) throws
        Exception
    {
      ResultSetMetaData resultSetMetadata = resultSet.getMetaData();
      int columnCount = resultSetMetadata.getColumnCount();
      Object[] row = new Object[columnCount];
      Object value;
      // JDBC columns are 1-based while the array is 0-based, so column i goes to row[i - 1].
      for (int i = 1; i <= columnCount; i++)
      {
        value = resultSet.getObject(i);
        row[i - 1] = getColumnValue(value, resultSetMetadata, i);
      } //end for
      return row;
    } // end method getRow


  /**
   * Returns an Object representing the column.
   */
  protected Object getColumnValue(Object value,
                                  ResultSetMetaData resultSetMetadata,
                                  int index) throws
      Exception
  {
    int columnType = resultSetMetadata.getColumnType(index);
    if (isSybaseVarChar(columnType))
    {
      // The cast assumes the driver returns VARCHAR and LONGVARCHAR values as String; another type
      // fails with ClassCastException.
      value = adjustSybaseVarCharValue( (String) value,
                                       resultSetMetadata.getColumnDisplaySize(index));
    } // end if
    return value;
  } // end method getColumnValue


  /**
   * Strips a trailing '\0' character from the value.
   */
  protected Object adjustSybaseVarCharValue(String value,
                                            int displaySize)
  {
    // Null and empty values are returned unchanged, avoiding charAt(-1).
    if (value == null || value.length() == 0)
    {
      return value;
    }
    int length = value.length();
    // Only one trailing '\0' is removed; for example "ab\0\0" becomes "ab\0". The display size is
    // not used.
    if (value.charAt(length - 1) == '\0')
    {
      value = value.substring(0, length - 1);
    } // end if
    return value;
  } // end method adjustSybaseVarCharValue


  /**
   * Tells if the type is Sybase varChar
   */
  protected boolean isSybaseVarChar(int columnType)
  {
    return columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR;
  }

  /**
   * Execute the command.
   */
  protected int executeUpdate(String updateString) throws
      SQLException
  {
    Statement stmt = null;
    int rowCount = 0;

    try
    {
      stmt = getConnection().createStatement();
      // The timeout is in seconds, as taken by setQueryTimeout.
      stmt.setQueryTimeout(getConnectionTimeout());
      rowCount = stmt.executeUpdate(updateString);
    }
    finally
    {
      if (stmt != null)
      {
        // The statement is closed even when the update throws; a close failure replaces any
        // earlier exception.
        stmt.close();
      }
    }
    return rowCount;
  } // end method executeUpdate

 /**
   * Closes the jdbc ResultSet and jdbc Statement.
   * A new query (a new ResultSet) is about to be created, so if old one is actve - close it.
   */
  protected void closeJdbcObjs()
  {
    if (_resultSet != null)
    {
      try
      {
        _resultSet.close();
      }
      catch (SQLException sqle1)
      {
        Utility.printStackTrace(sqle1);
      }
    }
    // The statement is closed after its result set.
    if (_stmt != null)
    {
      try
      {
        _stmt.close();
      }
      catch (SQLException sqle2)
      {
        Utility.printStackTrace(sqle2);
      }
    }
  } // end method closeJdbcObjs

  /**
   * Executes query. Any previous statement and result set are closed first,
   * and a new statement is created for the query.
   */
  protected ResultSet getResultSet(String query) throws
      SQLException
  {
    // Only one statement and result set are held at a time, so any ResultSet returned earlier is
    // closed by this call.
    closeJdbcObjs();

    _stmt = getConnection().createStatement();
    _stmt.setQueryTimeout(getConnectionTimeout());
    _stmt.executeQuery(query);
    _resultSet = _stmt.getResultSet();
    return _resultSet;
  }


  /**
   *
   * @return The java.sql.Connection instance that is being serviced.
   */

  public Connection getConnection()
  {
    return _connection;
  }

  /**
   * Sets the java.sql.Connection instance. (for this ConnectionRequestWorker).
   * @param connection Connection to be set.
   */
  public void setConnection(Connection connection)
  {
    _connection = connection;
  }



}
