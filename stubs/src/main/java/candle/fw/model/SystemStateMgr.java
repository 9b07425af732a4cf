// Stand-in for the host console framework's system state (candle.fw.model); not the vendor's code.
package candle.fw.model;

import java.util.Vector;

/** Holds the listeners of the console's system state (start-up, shut-down). */
public class SystemStateMgr
{
    private static final Vector listeners_ = new Vector();

    public static void addStateListener(PBasedModel.Listener listener)
    {
        listeners_.addElement(listener);
    }
}
