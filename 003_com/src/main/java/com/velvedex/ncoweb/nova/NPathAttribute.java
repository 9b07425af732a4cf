package com.velvedex.ncoweb.nova;

/**
 * A property of a Nova seen as an XPath attribute node (see NovaNavigator).
 */
public class NPathAttribute
{
    protected Nova _parent;
    protected String _name;
    protected Object _value;

    public NPathAttribute(Nova parent, String name, Object value)
    {
        _parent = parent;
        _name = name;
        _value = value;
    }

    public Nova getParent()
    {
        return _parent;
    }

    public String getName()
    {
        return _name;
    }

    public Object getValue()
    {
        return _value;
    }

    public String toString()
    {
        return String.valueOf(_value);
    }
}
