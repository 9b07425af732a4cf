/*
 * Holds a conversion string and an integer value as bean properties, starting as an empty string
 * and zero.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.wave.utility.Utility;

public class NCWConversion
{
    protected String _conversion = "";
    protected int _value = 0;

    public NCWConversion()
    {

    }



    //===============================//
    // Bean Methods
    //===============================//

    public String getConversion()
    {
	return _conversion;
    }



    public int getValue()
    {
	return _value;
    }



    public void setConversion(String conversion)
    {
	// A null conversion is logged at debug level 5 and ignored, so the earlier value stays. An
	// empty string is accepted.
	if (conversion == null)
	{
	    Utility.debug(5,
			  "NCWConversion.setConversion() null conversion passed!");

	    return;
	}

	_conversion = conversion;
    }



    public void setValue(int value)
    {
	_value = value;
    }

}
