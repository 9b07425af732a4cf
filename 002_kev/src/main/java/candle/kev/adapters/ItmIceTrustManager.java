package candle.kev.adapters;

import candle.fw.pres.CMWApplet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import ice.cert.X509CertificateFactory;
import ice.ssl.CertificateManager;
import ice.ssl.SSLSocket;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * This class implements an X509TrustManager object that delegates the trust decision
 * for server certificates to the ICE CertificateManager, falling back to the
 * applet's certificate handler.
 * This section of code requires the ice.ssl library for its functionality.
 */
public class ItmIceTrustManager
    extends X509ExtendedTrustManager
{
    private static Unit unit = null;
    static
    {
        unit = new Unit("ItmIceTrustManager", "candle.kit.adapters", "$Revision: 1.0 $");
    }

    /**
     * Constructs the Trust Manager capable of checking server certs
     * and unable to determine a client certs authenticity.
     */
    public ItmIceTrustManager()
    {
        Function function = null;

        function = unit.entry(entryOf.Public, "ItmIceTrustManager");
        function.exit();
    }

    /**
    * Client certificates are not supported.
    *
    * This method is required by the javax.net.ssl.X509TrustManager interface.
    * It always throws a CertificateException.
    *
    * @param chain The peer certificate chain
    * @param authType The authentication type based on the client certificate.
    * @exception  java.security.cert.CertificateException always
    */
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
    {
        throw new CertificateException();
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
    throws CertificateException
    {
        throw new CertificateException();
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
    throws CertificateException
    {
        throw new CertificateException();
    }

    /**
     * A server chain is checked with the host of the socket being connected (below); these forms,
     * with no socket, always throw a CertificateException.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        throw new CertificateException();
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
    {
        throw new CertificateException();
    }

    /**
     * Checks the certificate chain provided by the server.
     *
     * This method is required by the javax.net.ssl.X509ExtendedTrustManager class.
     * The standard certificate objects from the connection are converted into ICE objects
     * so the acceptance decision can be delegated to the ICE certificate manager, or
     * otherwise to the applet's certificate handler.
     *
     * @param chain The certificate chain to be validated.
     * @param authType The authentication type based on the certificate chain.
     * @param socket The socket being connected, whose host the chain must be issued to.
     *
     * @exception java.security.cert.CertificateException, if the certificate chain is not trusted by this TrustManager.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
    {

        Function function = null;

        function = unit.entry(entryOf.Public, "checkServerTrusted");
        try
        {
            ice.cert.X509Certificate[] secureICECerts = new ice.cert.X509Certificate[chain.length];
            int iter = 0;
            SSLSocket dummySocket = null;
            X509CertificateFactory certFactory = new X509CertificateFactory();
            for (iter = 0; iter < chain.length; iter++)
            {
                secureICECerts[iter] = certFactory.generateCertificate(new ByteArrayInputStream(chain[iter].getEncoded()));
            }

            String host = ((javax.net.ssl.SSLSocket) socket).getHandshakeSession().getPeerHost();

            // we have to create a dummy socket with the hostname of the server and verify we are connecting to the correct server
            dummySocket = new SSLSocket(new Socket(), host);

            // ask the ICE certificate manager first
            if (CertificateManager.getCertificateManager().acceptCertificate(secureICECerts, dummySocket) == true)

            {
                //do nothing, we have accepted
            }
            // see if we can fall back to the certificate handler's acceptance decision
            else if (CMWApplet.certHandler.acceptCertificate(secureICECerts, new SSLSocket(new Socket(), host)) == true)
            {
                //do nothing, we have accepted

            }
            else
            {

                // neither accepted the chain
                throw new CertificateException();

            }
        }
        catch (Exception e)
        {
            function.print(e, true);
            e.printStackTrace();
            throw new CertificateException();

        }

        function.exit();

    }

    public X509Certificate[] getAcceptedIssuers()
    {
    	return null;
    }
}
