package com.velvedex.ncw.datasource.db;

/*
	A NCWTableReference encapsulates the information required
	to navigate to a table in a <database, table> schema.
*/
public class NCWTableReference 
{
	/*
		Default constructor, database and table names must be
		set manually.
	*/
	public NCWTableReference()
	{
	}

	/*
		Constructs a new NCWTableReference to the table
		with the name tableName, located in the database
		with the name dbName.
	*/
	public NCWTableReference(String dbName, String tableName)
	{
		setDatabaseName(dbName);
		setTableName(tableName);
	}

	String dbName = null; 
	public String getDatabaseName()
	{
		return dbName;
	}
	public void setDatabaseName(String name)
	{
		dbName = name;
	}

	String tableName = null; 
	public String getTableName()
	{
		return tableName;
	}
	public void setTableName(String name)
	{
		tableName = name;
	}

}
