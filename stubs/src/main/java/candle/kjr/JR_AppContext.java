// Stand-in for the host console framework's application context (candle.kjr); not the vendor's code.
package candle.kjr;

import java.applet.Applet;

/**
 * The console's application context. The stand-in console runs as an application, not as an
 * applet, so it holds no applet.
 */
public class JR_AppContext
{
    private static Applet applet_ = null;

    public static Applet getApplet()
    {
        return applet_;
    }
}
