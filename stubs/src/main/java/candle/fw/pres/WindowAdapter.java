// Stand-in for the host console framework's window adapter (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import java.awt.Container;
import java.awt.Frame;

/** A window of the console; the adapters it shows are placed inside it. */
public class WindowAdapter extends Adapter
{
    private final Frame frame_;

    public WindowAdapter(Frame frame)
    {
        frame_ = frame;
    }

    public Object getComponent()
    {
        return frame_;
    }

    /** The frame a container lies in, or null when it lies in none. */
    public static Frame getFrame(Container container)
    {
        while (container != null && !(container instanceof Frame))
            container = container.getParent();
        return (Frame) container;
    }
}
