// Stand-in for the charting library's utility class (ilog.views), which no registry serves:
// only the member the start servlet calls. Written from its callers.
package ilog.views;

import java.util.HashSet;
import java.util.Set;

public class IlvUtil
{
    private static final Set keys = new HashSet();

    /** Records a library key; the same key may be registered more than once. */
    public static synchronized void registerKey(String key)
    {
        keys.add(key);
    }
}
