// Stand-in for the host console framework's globals (candle.fw); not the vendor's code.
package candle.fw;

public class FW_Globals
{
    /** The notice plug-ins copy into their classes; the stand-in carries its own. */
    public static final String IBMCopyright = "\nStand-in console framework for running the console plug-in.\n";
}
