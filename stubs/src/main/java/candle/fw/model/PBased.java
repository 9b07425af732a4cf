// Stand-in for the host console framework's property-based object (candle.fw.model); not the vendor's code.
package candle.fw.model;

/** An object whose data is a set of named properties. */
public interface PBased
{
    Object getProperty(String name);

    /** The property, or the given default when it is absent. */
    Object getProperty(String name, Object defaultValue);
}
