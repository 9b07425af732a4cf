/*
 * Holds one typed property value; the type set by setType decides whether getBooleanValue and
 * getIntegerValue return the stored value or their default.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.wave.utility.Utility;

/**
 * A single OS property: a name, a type and a value.
 * Types: 1 = boolean, 2 = integer, 3 = string.
 */
public class NCWOSProperty
{
    public static int BOOLEAN_PROPERTY = 1;

    public static int INTEGER_PROPERTY = 2;

    public static int STRING_PROPERTY = 3;

    protected String _name = "";

    protected Object _value = null;

    /**
     * Stays boolean (1) until setType is called.
     */
    protected int _type = BOOLEAN_PROPERTY;

    public NCWOSProperty(String name)
    {
        setName(name);
    }
    
    void setName(String name) throws NullPointerException
    {
        // Empty names are rejected too, with the same exception type as null.
        if(name == null || "".equals(name))
            throw new NullPointerException("NCWOSProperty.setName() name null!");
            
        _name = name;            
    }

    public String getName()
    {
        return _name;
    }

    void setType(int type) throws IllegalArgumentException 
    {
        // Only 1, 2 and 3 are accepted; the current type is left unchanged when it throws.
        if(type != BOOLEAN_PROPERTY &&
            type != INTEGER_PROPERTY &&
            type != STRING_PROPERTY)
                throw new IllegalArgumentException("Uknown property type " + type);
        _type = type;
    }

    public int getType()
    {
        return _type;
    }

    public boolean getBooleanValue()
    {
        boolean val = false;
        
        if(getType() == BOOLEAN_PROPERTY)
        {
            try
            {
                // The value's text must parse as an integer equal to 1: "1" gives true, "0" or "2"
                // give false, and "true" fails to parse, is printed and gives false; a non-boolean
                // type also gives false.
                int i = new Integer(getValue().toString()).intValue();
                if(i == 1)
                    val = true;
            }
            catch (Exception ex)
            {
                Utility.printStackTrace(ex);
            }
        }
        
        return val;
    }
    
    public int getIntegerValue()
    {
        // -1 is returned for a non-integer type or a value whose text won't parse, so it cannot be
        // told apart from a stored -1.
        int val = -1;
        
        if(getType() == INTEGER_PROPERTY)
        {
            try
            {
                val = new Integer(getValue().toString());
            }
            catch (Exception ex)
            {
                Utility.printStackTrace(ex);
            }
        }
        
        return val;        
    }
    
    public String getStringValue()
    {
        // Works for every type, since it only uses the value's toString.
        return getValue().toString();
    }
    
    void setValue(Object value)
    {
        _value = value;
    }

    public Object getValue()
    {
        return _value;
    }
}
