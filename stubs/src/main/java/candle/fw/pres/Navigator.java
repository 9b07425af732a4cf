// Stand-in for the host console framework's navigator (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

/**
 * The console's navigator tree. The stand-in console has no managed systems: its navigator sits
 * on one empty node.
 */
public class Navigator
{
    private final Context context_ = new Context();
    private final PBased selected_ = new PropertySet();

    public Context getCurrentContext()
    {
        return context_;
    }

    public PBased getSelectedModel()
    {
        return selected_;
    }
}
