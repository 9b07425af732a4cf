/*
 * Holds one displayed cell of a list row: the text to show, the raw value behind it, its field
 * name, a justification keyword and a column width.
 */
package com.velvedex.ncw.beans.lwsel;

import java.io.Serializable;

public class LwselRowElement implements Serializable
{
	protected String _displayValue = null;
	protected String _fieldName = null;
	protected String _trueValue = null;
	protected String _fieldJustify = null;
	protected int _width = 0;

	public LwselRowElement()
	{
	}


	public void setDisplayValue(String value)
	{
		_displayValue = value;
	}


	public String getDisplayValue()
	{
		return _displayValue;
	}
	public void setTrueValue(String value)
	{
		_trueValue = value;
	}


	public String getTrueValue()
	{
		return _trueValue;
	}
	public void setFieldName(String fieldName)
	{
		_fieldName = fieldName;
	}


	public String getFieldName()
	{
		if( _fieldName == null )
			return null;
		return _fieldName;
	}
	public void setFieldJustify(String _justify)
	{
		_fieldJustify = _justify;
	}


	public String getFieldJustify()
	{
		// Rewrites the stored "centre" to "center" on read, so later reads and the field itself
		// keep the normalized spelling.
		if( "centre".equals( _fieldJustify ) )
			_fieldJustify = "center";
		return _fieldJustify;
	}
	public void setWidth(int width)
	{
		_width = width;
	}


	public int getWidth()
	{
		// Returns the stored width scaled by five, e.g. a stored width of 20 reads back as 100;
		// setWidth takes the unscaled value.
		return _width*5;
	}
}
