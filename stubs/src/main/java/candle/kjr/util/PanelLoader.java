// Stand-in for the host console framework's panel loader (candle.kjr.util); not the vendor's code.
package candle.kjr.util;

/** Loader a bundle is given for its panel entries; the plug-in reads no panels through it. */
public class PanelLoader
{
}
