// Stand-in for the host console framework's workspace links (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

/** Opens the console workspace that shows a situation's event results. */
public class WorkspaceLinkHelper
{
    /** 0 when the workspace was opened; the stand-in console has no such workspaces, so it returns 1. */
    public static int LocateEventResultsWorkspace(String situation, String source, String displayItem)
    {
        return 1;
    }
}
