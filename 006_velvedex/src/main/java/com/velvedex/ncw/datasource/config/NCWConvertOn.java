package com.velvedex.ncw.datasource.config;

/**
 * <p>Names the field on which conversions are defined.</p>
 */
public class NCWConvertOn
{
	/**
	 * <p>The name of the field of which this
	 * definition represents conversions.</p>
	 */
	protected String _field = null;

	public String getField()
	{
		return _field;
	}
	
	public void setField(String field) throws NullPointerException
	{
		// An empty field is rejected with the same exception as a null one, so the field is either
		// null or non-empty.
		if(field == null || "".equals(field))
			throw new NullPointerException();
		_field = field;
	}
}
