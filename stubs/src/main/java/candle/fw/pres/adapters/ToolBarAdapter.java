// Stand-in for the host console framework's tool bar adapter (candle.fw.pres.adapters); not the vendor's code.
package candle.fw.pres.adapters;

import candle.fw.pres.Adapter;

/** A tool bar of the console. */
public class ToolBarAdapter extends Adapter
{
}
