/*
 * Field descriptor with a name that may never be null and an integer type that starts at 2.
 */
package com.velvedex.ncw.datasource.db;

public class NCWField implements NCWFieldDes
{
	public NCWField(String name)
	{
		setFieldName(name);
	}

	String fieldName = null;
	public String getFieldName()
	{
		return fieldName;
	}
	public void setFieldName(String fieldName)
		throws IllegalArgumentException
	{
		if (fieldName == null)
		{
			throw new IllegalArgumentException(
				"NCWField.setFieldName: field name is null");
		}

		this.fieldName = fieldName;
	}

	int fieldType = 2;
	public int getFieldType()
	{
		return fieldType;
	}
	public void setFieldType(int fieldType)
	{
		this.fieldType = fieldType;
	}
	/**
	 * Parses the text as an integer, so "5" sets type 5; text that does not parse is printed and
	 * the current type is kept.
	 */
	public void setFieldType(String fieldType)
	{
		try 
		{
			int value = Integer.parseInt(fieldType);
			setFieldType(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
