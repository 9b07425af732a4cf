/*
 * Named table holding field descriptors keyed by field name. getFieldDescriptor rejects a null
 * name with IllegalArgumentException and a name not present with NCWUnknownFieldException.
 */
package com.velvedex.ncw.datasource.db;

import java.util.HashMap;
import java.util.Map;

public class NCWTable implements NCWTableDes
{
	String _tableName = null;
	public String getTableName()
	{
		return _tableName;
	}
	public void setTableName(String name)
	{
		_tableName = name;
	}

	Map _fieldDescriptors = new HashMap();
	public Map getFieldDescriptors()
	{
		return _fieldDescriptors;
	}

	public void addFieldDescriptor(NCWFieldDes fieldDes)
		throws NullPointerException
	{
		if (fieldDes == null)
		{
			throw new NullPointerException();
		}

		// The key is taken from the descriptor when added; a second descriptor with the same name
		// replaces the first.
		_fieldDescriptors.put(fieldDes.getFieldName(), fieldDes);
	}
	
	public NCWFieldDes getFieldDescriptor(String fieldName)
	throws IllegalArgumentException, NCWUnknownFieldException
	{
		if (fieldName == null)
		{
			throw new IllegalArgumentException(
				"NCWTable.getFieldDescriptor: field name is null");
		}

		// Checks the key itself, so a missing field is told apart from a name mapped to null.
		if (!_fieldDescriptors.containsKey(fieldName))
		{
			throw new NCWUnknownFieldException(
				"NCWTable.getFieldDescriptor: field does not exist in table "+
				_tableName);
		}
		
		return (NCWFieldDes)_fieldDescriptors.get(fieldName);
	}
}
