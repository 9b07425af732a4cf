// Stand-in for the host console framework's action adapter (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

/** A menu or tool bar action of the console. */
public class ActionAdapter extends Adapter
{
}
