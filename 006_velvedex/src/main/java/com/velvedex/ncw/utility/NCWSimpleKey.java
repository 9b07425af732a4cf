package com.velvedex.ncw.utility;

/**
 * A key made of one string, e.g. the SQL of a cached query; keys with equal strings are equal.
 */
public class NCWSimpleKey
{
    protected String _value = null;

    public NCWSimpleKey(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }

    public int hashCode()
    {
        return _value == null ? 0 : _value.hashCode();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof NCWSimpleKey))
        {
            return false;
        }
        String value = ((NCWSimpleKey) o)._value;
        return _value == null ? value == null : _value.equals(value);
    }
}
