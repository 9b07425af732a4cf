/*
 * Named container of table descriptors keyed by table name. getTable rejects a null name with
 * IllegalArgumentException and a missing name with NCWUnknownTableException.
 */
package com.velvedex.ncw.datasource.db;

import java.util.HashMap;
import java.util.Map;

public class NCWDatabase implements NCWDatabaseDes
{
	String _dbName = null;
	public String getDatabaseName()
	{
		return _dbName;
	}
	public void setDatabaseName(String name)
	{
		_dbName = name;
	}


	public Map _tables = new HashMap();
	public Map getTables()
	{
		return _tables;
	}
	
	public NCWTableDes getTable(String tableName)
		throws IllegalArgumentException, NCWUnknownTableException
	{
		if (tableName == null)
		{
			throw new IllegalArgumentException(
				"NCWDatabase.getTable: table name is null");
		}

		// containsKey rather than a null result from get tells a missing table apart from a name
		// mapped to null.
		if (!_tables.containsKey(tableName))
		{
			throw new NCWUnknownTableException(
				"NCWDatabase.getTable: table does not exist in database "+
				_dbName);
		}
		
		return (NCWTableDes)_tables.get(tableName);
	}
	public void addTable(NCWTableDes table)
		throws NullPointerException
	{
		if (table == null)
		{
			throw new NullPointerException();
		}

		// The key is the table's name at the time of adding; a second table with that name
		// replaces the first.
		_tables.put(table.getTableName(), table);
	}
}
