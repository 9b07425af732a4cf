/*
 * Pairs a table reference with a field name. The two-argument constructor and every setter throw
 * NullPointerException on null, and setField also throws it for an empty name.
 */
package com.velvedex.ncw.datasource.db;

/*
	A NCWFieldAddress encapsulates the information required
	to navigate to a single field in a <database, table, field> schema.
*/
public class NCWFieldAddress 
{
	public NCWFieldAddress(
		NCWTableReference ref, 
		String field)
		throws NullPointerException
	{
		// An empty field name passes this check but is then rejected by setField with the same
		// exception.
		if ((ref == null) ||
			(field == null))
		{
			throw new NullPointerException();
		}
		setTableReference(ref);
		setField(field);
	}

	/**
	 * Leaves the field empty and the table reference holding null names until the setters are
	 * called.
	 */
	public NCWFieldAddress()
	{
	}
	
	String _field = ""; 
	public void setField(String field)
		throws NullPointerException
	{
		if ((field == null) ||
			("".equals(field)))
		{
			throw new NullPointerException();
		}

		_field = field;
	}
	public String getField()
	{
		return _field;
	}

	NCWTableReference _tableRef = new NCWTableReference(); 
	public void setTableReference(NCWTableReference ref)
		throws NullPointerException
	{
		if (ref == null)
		{
			throw new NullPointerException();
		}

		_tableRef = ref;
	}
	public NCWTableReference getTableReference()
	{
		return _tableRef;
	}
}
