// Stand-in for the host console framework's image loader (candle.kjr.util); not the vendor's code.
package candle.kjr.util;

/** Loader a bundle is given for its image entries; the plug-in reads no images through it. */
public class ImageLoader
{
}
