/*
 * Holds a java.util.Properties set and one chosen property name, so a caller can set the name and
 * then read its value as a bean property. The properties come either from setProps or from
 * setReader, which parses a character stream into a new Properties object.
 */
package com.velvedex.ncw.beans.utility;

import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.Properties;

public class NCWProps implements Serializable
{
    /**
     * Returns null when either the name or the properties are unset. Otherwise it returns whatever
     * Properties.getProperty gives, which is also null for an absent key.
     */
    public String getPropertyValue()
    {
        String value = null;
        if(
            (getPropertyName() != null)
            && (getProps() != null)
        )
        {
	    value = 
		getProps().getProperty(getPropertyName());
        }
        return value;
    }

    public java.lang.String getPropertyName()
    {
	return _propertyName;
    }
    public void setPropertyName(java.lang.String param_propertyName)
    {
	this._propertyName = param_propertyName;
    }

    public NCWProps()
    {
	clearValues();
    }
    protected void clearValues()
    {
    }
    public Properties getProps() 
    {
	return _props;
    }
    public void setProps(Properties p) 
    {
	this._props=p;
    }
    protected Reader _inStream=null;
    protected Properties _props=null;
    protected java.lang.String _propertyName = null;
    /**
     * Reads a property list from the given reader and stores it
     * as this bean's properties.
     */
    public void setReader(Reader inStream)
    {
        Properties p = new Properties();

	BufferedReader reader = null;

	StringBuffer sb = new StringBuffer();

	ByteArrayInputStream b;

	try
	{
	    reader = new BufferedReader(inStream);

	    // read all lines into a single string
	    String l = null;
	    while( (l = reader.readLine()) != null) sb.append(l).append('\n');

	    // The lines are joined again with '\n' and turned back into bytes, because the
	    // Properties.load call here takes an InputStream rather than the reader.
	    b = new ByteArrayInputStream(sb.toString().getBytes());
	    p.load(b);

	    // The stored properties are replaced only after a load succeeds. On any exception the
	    // stack trace is printed and the earlier properties stay in place.
	    setProps(p);
        }
	catch(Exception Ex)
	{
	    Utility.printStackTrace(Ex);
	}
    }
};
