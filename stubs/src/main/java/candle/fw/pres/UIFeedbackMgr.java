// Stand-in for the host console framework's busy feedback (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.awt.Cursor;
import java.awt.Frame;

/** Shows whether the console's window is busy, by its cursor. */
public class UIFeedbackMgr
{
    public static void setForegroundBusy(Frame frame, boolean busy)
    {
        if (frame != null)
            frame.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
