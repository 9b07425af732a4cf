// Stand-in for the host console framework's property set (candle.fw.model); not the vendor's code.
package candle.fw.model;

import java.util.HashMap;

/** A plain set of named properties; a null value is kept like any other. */
public class PropertySet implements MutablePBased
{
    private final HashMap properties_ = new HashMap();

    public PropertySet()
    {
    }

    public Object getProperty(String name)
    {
        return properties_.get(name);
    }

    public Object getProperty(String name, Object defaultValue)
    {
        return properties_.containsKey(name) ? properties_.get(name) : defaultValue;
    }

    public void putProperty(String name, Object value)
    {
        properties_.put(name, value);
    }
}
