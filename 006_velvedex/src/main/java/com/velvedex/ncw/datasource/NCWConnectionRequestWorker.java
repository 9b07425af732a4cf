package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.Utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Abstract connection request worker. All conretet connections settings and type should be set before calling any of the query 
 * methods.
 */
public abstract class NCWConnectionRequestWorker
{
	protected Connection _connection = null;

	int _connectionTimeout = 30;

	
	protected Statement _stmt;
	protected ResultSet _resultSet;


	public int getConnectionTimeout()
	{
		return _connectionTimeout;
	}

	/**
	 * Values of 4 or less leave the current timeout, 30 seconds to start, in place.
	 */
	public void setConnectionTimeout(int connectionTimeout)
	{
		Utility.monitor(3, "NCWConnectionRequestWorker: setConnectionTimeout : "+connectionTimeout);
		
		//  values of 4 seconds or less are ignored
		if (connectionTimeout > 4)
		{
			_connectionTimeout = connectionTimeout;
		}
	}

	/**
	 * Populate an array of objects with the values of the current row of a ResultSet.
	 * Values of VARCHAR and LONGVARCHAR columns that are shorter than the column's
	 * display size have their last character removed.
	 *
	 * @param resultSet a ResultSet positioned on the row to read.
	 * @return an array of objects.
	 */
	protected Object[] getRow(ResultSet resultSet) throws Exception
	{
		ResultSetMetaData resultSetMetadata = resultSet.getMetaData();
		int columnCount = resultSetMetadata.getColumnCount();
		Object[] row = new Object[columnCount];

		for (int i = 1; i <= columnCount; i++)
		{
			//  JDBC columns are indexed from 1
			row[i - 1] = getColumnValue(resultSet.getObject(i), resultSetMetadata, i);
		}
		return row;
	}
	
	/**
	 * index is 1-based, as in JDBC.
	 */
	protected Object getColumnValue(Object value, ResultSetMetaData resultSetMetadata, int index) throws Exception
	{
		int columnType = resultSetMetadata.getColumnType(index);
		
		if (isHackySybaseVarChar(columnType)) 
		{
			value = getValueForHackySybaseVarchar((String)value, resultSetMetadata.getColumnDisplaySize(index));					
		}		
		
		return value;
	}
	
	protected Object getValueForHackySybaseVarchar(String value, int displaySize)
	{	
		if (value == null)
		{
			return value;
		}

		int length = value.length();

		// Trims only non-empty values shorter than the display size. With display size 10, "abc|"
		// becomes "abc"; a value of length 10 is kept.
		if (length > 0 && length < displaySize)
		{
			value = value.substring(0, length - 1);
		}	
	
		return value;
	}
	
	protected boolean isHackySybaseVarChar(int columnType) 
	{
		return columnType == java.sql.Types.VARCHAR || columnType == java.sql.Types.LONGVARCHAR;
	}

	/**
	 * Uses its own statement, closed even on failure, so the shared _stmt and _resultSet stay
	 * open.
	 */
	protected int executeUpdate(String updateString) throws SQLException
	{
		Statement stmt = null;
		int rowCount = 0;

		try
		{
			stmt = getConnection().createStatement();
			stmt.setQueryTimeout(getConnectionTimeout());
			rowCount = stmt.executeUpdate(updateString);
		}
		finally
		{
			if (stmt != null)
				stmt.close();
		}
		return rowCount;
	}

	/**
	 * Closes the result set before its statement. The fields keep their references after closing.
	 */
	protected void closeJdbcObjs()
	{
		if (_resultSet != null )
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
		if( _stmt != null )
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
	}

	/**
	 * Only one result set is open at a time: the next call closes the one returned before.
	 */
	protected ResultSet getResultSet(String query) throws SQLException
	{
		closeJdbcObjs();
		_stmt = getConnection().createStatement();
		_stmt.setQueryTimeout(getConnectionTimeout());

		_stmt.executeQuery(query);
		_resultSet = _stmt.getResultSet();
		
		return _resultSet;
	}

	public Connection getConnection()
	{
		return _connection;
	}

	public void setConnection(Connection connection)
	{
		_connection = connection;
	}
}
