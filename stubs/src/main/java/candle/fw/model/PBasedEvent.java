// Stand-in for the host console framework's model event (candle.fw.model); not the vendor's code.
package candle.fw.model;

import java.util.EventObject;

/** A change of a property-based object; its properties are read through the event. */
public class PBasedEvent extends EventObject
{
    public PBasedEvent(PBased source)
    {
        super(source);
    }

    public Object getProperty(String name)
    {
        return ((PBased) getSource()).getProperty(name);
    }
}
