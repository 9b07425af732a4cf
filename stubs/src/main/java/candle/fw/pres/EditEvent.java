// Stand-in for the host console framework's dialog button event (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.util.EventObject;

/** A press of one of a dialog adapter's buttons. */
public class EditEvent extends EventObject
{
    public EditEvent(DialogAdapter source)
    {
        super(source);
    }
}
