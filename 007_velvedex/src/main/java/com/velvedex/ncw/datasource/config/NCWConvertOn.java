/*
 * Holds a field name as a bean property, null until a non-empty name is set.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.wave.utility.Utility;

public class NCWConvertOn
{
    protected String _field = null;

    public NCWConvertOn()
    {
    }



    public String getField()
    {
	return _field;
    }



    public void setField(String field)
    {
	// A null or empty name is logged and ignored, so the earlier field stays.
	if ((field == null) || "".equals(field))
	{
	    Utility.debug(5,
			  "NCWConvertOn.setField() null or empty field passed!");

	    return;
	}

	_field = field;
    }

}
