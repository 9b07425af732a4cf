// Stand-in for the host console framework's adapter pane (candle.fw.pres.adapters); not the vendor's code.
package candle.fw.pres.adapters;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import candle.fw.pres.Adapter;

/** The pane an adapter fills with its view; the console puts it into the adapter's workspace. */
public class AdapterExtender extends JPanel
{
    public AdapterExtender(Adapter adapter)
    {
        super(new BorderLayout());
    }
}
