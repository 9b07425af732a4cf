// Stand-in for the ICE browser's SSL classes (ice.ssl), over the JDK's; not the vendor's code.
package ice.ssl;

import java.net.Socket;

/** A socket to a named server, as the certificate manager is told of it. */
public class SSLSocket
{
    private final String host_;

    public SSLSocket(Socket socket, String host)
    {
        host_ = host;
    }

    public String getHost()
    {
        return host_;
    }
}
