package com.velvedex.ncw.datasource.config;

/**
 * <p>Description: Container object for column visual
 * configuration information.</p>
 * <p>This will be used by clients to help present coloumns
 * in a sensible way.  It is intended to contain utility
 * information.</p>
 */
public class NCWColumnVisual
{
	/**
	 * Both fields start empty, and the setters below never store null or an empty string.
	 */
	protected String _title = "";
	protected String _field ="";

	/**
	 * <p>Gets the title of this colum.  The title will be
	 * a more human readable form of the database column name.</p>
	 * @return <code>String</code> containing the column title. 
	 */
	public String getTitle()
	{
		return _title;
	}
	
	/**
	 * <p>Sets the title to be used when this column is represented
	 * to the user.</p>
	 * @param title <code>String</code> the column title.
	 */
	public void setTitle(String title) throws NullPointerException
	{
		// An empty title is rejected with the same exception as a null one.
		if(title == null || "".equals(title))
			throw new NullPointerException();
		_title = title;
	}
	
	/**
	 * <p>Gets the datasource field for which this configuration
	 * information refers.</p>
	 * @return <code>String</code> the name of the datasource field.
	 */
	public String getField()
	{
		return _field;
	}
	
	/**
	 * <p>Sets the datasource field for which this configuration
	 * information refers.</p>
	 * @param field <code>String</code> the name of the datasource field.
	 */
	public void setField(String field) throws NullPointerException
	{
		// An empty field name is rejected with the same exception as a null one.
		if(field == null || "".equals(field))
			throw new NullPointerException();
		_field = field;
	}
}
