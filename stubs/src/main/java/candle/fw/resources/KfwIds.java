// Stand-in for the host console framework's resource ids (candle.fw.resources); not the vendor's code.
package candle.fw.resources;

/** Ids of the framework's own resources; the plug-in uses none of them, so the stand-in declares none. */
public interface KfwIds
{
}
