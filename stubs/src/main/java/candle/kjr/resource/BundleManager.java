// Stand-in for the host console framework's bundle registry (candle.kjr.resource); not the vendor's code.
package candle.kjr.resource;

import java.util.Hashtable;
import java.util.Locale;

/** The console's registry of bundles, by id, in the locale the console runs in. */
public class BundleManager
{
    private static final Hashtable bundles_ = new Hashtable();

    public static Locale getCurrentLocale()
    {
        return Locale.getDefault();
    }

    public static void addBundle(Bundle bundle)
    {
        bundles_.put(bundle.getId(), bundle);
    }
}
