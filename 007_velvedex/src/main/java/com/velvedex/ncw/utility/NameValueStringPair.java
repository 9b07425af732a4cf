/*
 * Pairs a name with a value, both kept as given; with no setters, only subclasses can reassign the
 * protected fields.
 */
package com.velvedex.ncw.utility;

/**
 * A name and a value, both strings.
 */
public class NameValueStringPair
{
    protected String _name;
    protected String _value;

    public NameValueStringPair(String name, String value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }
}
