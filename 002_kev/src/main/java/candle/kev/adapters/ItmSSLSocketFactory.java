package candle.kev.adapters;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
*   This class implements an SSLSocketFactory
*/

public class ItmSSLSocketFactory extends SSLSocketFactory
{
    private SSLSocketFactory factory_;

    private static Unit unit = null;
    static
    {
        unit = new Unit("ItmSSLSocketFactory", "candle.kit.adapters", "$Revision: 1.0 $");
    }

    /**
     * Constructor.
     */
    public ItmSSLSocketFactory()
    {
        super();

        Function function = null;

        function = unit.entry(entryOf.Public, "ItmSSLSocketFactory");
        try
        {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, new TrustManager[] { new ItmIceTrustManager() }, null);
            factory_ = sslcontext.getSocketFactory();
        }
        catch (Exception ex)
        {
            function.print(ex, true);
            ex.printStackTrace();
            if (factory_ == null)
            {
                String msg = "ItmSSLSocketFactory failed to create a working socket factory.  Expect major problems with TEC if the TEC server is set to FORCE_SSL. ";
                function.print(msg);
                System.err.println(msg);
            }
        }

        function.exit();
    }

    /**
     * Returns the list of cipher suites which are enabled by default.
     *
     * Unless a different list is enabled, handshaking on an SSL connection
     * will use one of these cipher suites.  The minimum quality of service
     * for these defaults requires confidentiality protection and server
     * authentication (that is, no anonymous cipher suites).
     */
    public String[] getDefaultCipherSuites()
    {
        return factory_.getDefaultCipherSuites();
    }

    /**
     * Returns the names of the cipher suites which could be enabled
     * for use on an SSL connection.
     *
     * Normally, only a subset of these will actually
     * be enabled by default, since this list may include cipher suites which do
     * not support the mutual authentication of servers and clients, or which do
     * not protect data confidentiality.
     */
    public String[] getSupportedCipherSuites()
    {
        return factory_.getSupportedCipherSuites();
    }

    /**
     * Creates a socket layered over an
     * existing socket connection.  The four parameters have the same
     * interpretation as <em>javax.net.ssl.SSLSocketFactory</em>
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return factory_.createSocket(socket, host, port, autoClose);
    }

    /**
   * Creates a socket and connects it to the specified port
   * at the specified address.  The parameters are the same as the
   * parameters to <em>javax.net.ssl.SSLSocketFactory</em>.
   */
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return factory_.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException, UnknownHostException
    {
        return factory_.createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        return factory_.createSocket(address, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return factory_.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Returns a new factory of this class.
     *
     * @return a new <code>ItmSSLSocketFactory</code>
     */
    public static SocketFactory getDefault()
    {
        return new ItmSSLSocketFactory();
    }
}
