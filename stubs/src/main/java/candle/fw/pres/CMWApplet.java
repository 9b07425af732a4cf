// Stand-in for the host console framework's applet (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import ice.ssl.CertificateManager;

/** The console's applet; plug-ins use its certificate handler. */
public class CMWApplet
{
    /** Decides on server certificates the console is shown; the stand-in decides as the JDK's trust store does. */
    public static final CertificateManager certHandler = CertificateManager.getCertificateManager();
}
