// Stand-in for the host console framework's adapter type table (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.util.Hashtable;

/** The adapter types plug-ins registered with the console, by name. */
public class AdapterTypeTable
{
    private static final Hashtable types_ = new Hashtable();

    public static void addAdapterType(AdapterType type)
    {
        types_.put(type.getName(), type);
    }
}
