/*
 * Reads a table's column descriptors and names through a JDBC DatabaseMetaData object, and keeps a
 * cache of database objects keyed by database name. setDatabaseMetaData must be called before
 * cacheMetaDataResults, getFieldDescriptors or getFieldNames, because they run getColumns on the
 * stored metadata. cacheMetaDataResults builds a database named "alerts" holding a table named
 * "status", fills it from getFieldDescriptors and stores it in the map. getFieldDescriptor and
 * fieldExists then look fields up in that cache and do not query the server.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWDatabase;
import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTable;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.Utility;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Provides the meta data of the connection. Field descriptors read from the database meta data
 * are cached so they can be looked up without querying the server each time.
 */

public class NCWConnectionMetaDataWorker
{
	/**
	 * Maps a database name to its NCWDatabase. Only cacheMetaDataResults fills it, and
	 * getFieldDescriptor reads it.
	 */
	protected Map _cachedMetaData = new HashMap();
	protected DatabaseMetaData _databaseMetaData = null;

	public DatabaseMetaData getMetaData()
	{
		return _databaseMetaData;
	}

	public void setDatabaseMetaData(DatabaseMetaData databaseMetaData)
	{
		_databaseMetaData = databaseMetaData;
	}
	
	public void cacheMetaDataResults()
	{
		//perform a database metadata query and cache the results.	
		try
		{			
			NCWDatabase db = new NCWDatabase();
			db.setDatabaseName("alerts");	
		
			NCWTable table = new NCWTable();
			table.setTableName("status");
		
			db.addTable(table);

			NCWTableReference tableRef = new NCWTableReference("alerts", "status");
			
			// If the metadata query fails, getFieldDescriptors logs the error and returns an empty
			// or partial array. The table is still cached, but it may hold no fields.
			NCWFieldDes[] fieldDescs = getFieldDescriptors(tableRef);
						
			//now add the field descriptors to the table
			for( int i=0; i<fieldDescs.length; i++)
			{
				table.addFieldDescriptor(fieldDescs[i]);	
			}				
			
			// Replaces any earlier entry under the same name, so calling this method again
			// refreshes the cache.
			_cachedMetaData.put(db.getDatabaseName(), db);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}	
	}
	
	public NCWFieldDes getFieldDescriptor(NCWFieldAddress address) throws NullPointerException, IllegalArgumentException
	{
		validateGetFieldDescriptorParams(address);

		/*
		 * Look up the field in the cached meta data for this datasource
		 */
		NCWTableReference tableRef = address.getTableReference();
		
		String databaseName = tableRef.getDatabaseName();
		
		String tableName = tableRef.getTableName();
		 
		String fieldName = address.getField();
		
		NCWFieldDes fieldDes = null;
		
		try
		{
			// A null from the map or from getTable makes this chained call fail. Every exception
			// here is rethrown as a NullPointerException with no message, so the cause is lost.
			fieldDes = ((NCWDatabase)_cachedMetaData.get(databaseName)).getTable(tableName).getFieldDescriptor(fieldName);
			
		}
		catch(Exception e)
		{
			throw new NullPointerException();
		}
		
		return fieldDes;
	}
	
	/**
	 * Empty strings are rejected as well as nulls. For example, a reference ("alerts", "status")
	 * with field "" throws IllegalArgumentException.
	 */
	protected void validateGetFieldDescriptorParams(NCWFieldAddress address) throws NullPointerException, IllegalArgumentException
	{
		if (address == null)
			throw new NullPointerException();
			
		NCWTableReference tableRef = address.getTableReference();
		
		if (tableRef == null)
			throw new IllegalArgumentException("Invalid NCWTableReference. Expected table reference!");
			
		String databaseName = tableRef.getDatabaseName();
		
		String tableName = tableRef.getTableName();
		 
		String fieldName = address.getField();
		
		//a database, table and field must be specified
		if (databaseName == null || "".equals(databaseName) || 
			tableName == null || "".equals(tableName) || 
			fieldName == null || "".equals(fieldName) ) 
		{
			throw new IllegalArgumentException("Invalid NCWTableReference. Expected database, table and field name!");	
		}
	}

	
	public NCWFieldDes[] getFieldDescriptors(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException
	{
		// A null reference gives IllegalArgumentException here, whereas getFieldNames throws
		// NullPointerException for the same input.
		if (tableRef == null)
			throw new IllegalArgumentException("Invalid NCWTableReference. Expected table reference!");

		String databaseName = tableRef.getDatabaseName();

		String tableName = tableRef.getTableName();	
		
		if (databaseName == null || "".equals(databaseName) || 
			tableName == null || "".equals(tableName) ) 
		{
			throw new IllegalArgumentException("Invalid NCWTableReference. Expected database and table names!");	
		}	
		
		Vector fields = new Vector();
		
		ResultSet resultSet = null;
		try
		{				
			
		    // The database name goes in as the schema pattern of getColumns. The catalog and the
		    // column pattern are null, so every column matches.
		    DatabaseMetaData dbm = getMetaData();
		    
		    //second parameter is database or table qualifier		  
		    resultSet = dbm.getColumns(null, tableRef.getDatabaseName(), tableRef.getTableName(), null);
		   		   		   
		    ResultSetMetaData rsmd = resultSet.getMetaData();

			rsmd.getColumnCount();	
				
			// Each result row becomes an NCWField named from column 1, with column 2 kept as its
			// type string.
			while (resultSet.next())
			{
				// add to field descriptor array
				NCWField fieldDes = new NCWField(resultSet.getString(1));
				//other values type is string i.e. field types have been translate into a label
				fieldDes.setFieldType(resultSet.getString(2));
				fields.add(fieldDes);						
			}
		}
		catch (SQLException sqle)
		{
			// Errors are logged, not thrown, so a failure part way through returns only the fields
			// read before it.
			Utility.printStackTrace(sqle);
		}
		catch (Exception ex)
		{
			Utility.printStackTrace(ex);
		}
		finally
		{
			// The result set is closed in finally, so it is released whether the loop finishes or
			// fails.
			if (resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException sqle)
				{
					Utility.printStackTrace(sqle);	
				}	
			}
		}			
		// The array is created as NCWField[] to match the Vector's elements and is returned under
		// the NCWFieldDes[] type.
		return (NCWFieldDes[]) fields.toArray(new NCWField[fields.size()]);
	}

	/**
	 * Get the names of all fields in the table.
	 */
		
	public String[] getFieldNames(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException, NCWDataSourceException
	{
		// Null gives NullPointerException here, unlike getFieldDescriptors.
		if (tableRef == null)
			throw new NullPointerException();
			
		String databaseName = tableRef.getDatabaseName();

		String tableName = tableRef.getTableName();	
		
		if (databaseName == null || "".equals(databaseName) || 
			tableName == null || "".equals(tableName) ) 
		{
			throw new IllegalArgumentException("Invalid NCWTableReference. Expected database and table name!");	
		}
		
		Vector fieldNames = new Vector();
		
		ResultSet resultSet = null;
		try
		{				
			
		    // This is the same getColumns query as in getFieldDescriptors, but it keeps only
		    // column 1 of each row.
		    DatabaseMetaData dbm = getMetaData();
		    
		    //second parameter is database or table qualifier		  
		    resultSet = dbm.getColumns(null, tableRef.getDatabaseName(), tableRef.getTableName(), null);
		   		   		   
		    ResultSetMetaData rsmd = resultSet.getMetaData();

			rsmd.getColumnCount();	
				
			while (resultSet.next())
			{				
				fieldNames.add(resultSet.getString(1));						
			}	
		}
		catch (SQLException e)
		{
			// Only SQLException is caught. A null metadata object therefore escapes as a
			// NullPointerException, after the finally block runs with a null result set.
			Utility.printStackTrace(e);
		}
		finally
		{
			if (resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch(SQLException sqle)
				{
					Utility.printStackTrace(sqle);	
				}	
			}
		}
		
		return (String[]) fieldNames.toArray(new String[fieldNames.size()]);	
	}
	
	/**
	 * Returns false both when the lookup throws NullPointerException or IllegalArgumentException
	 * (which are logged) and when it returns null. It returns true only for a non-null descriptor
	 * found in the cache.
	 */
	protected boolean fieldExists(NCWFieldAddress address)
	{			
		NCWFieldDes fieldDes = null;
		
		try
		{
			fieldDes = getFieldDescriptor(address);	
		}
		catch (NullPointerException npe)
		{
			Utility.printStackTrace(npe);
		}
		catch(IllegalArgumentException iae)
		{
			Utility.printStackTrace(iae);	
		}
		
		return fieldDes != null;
	}		
}
