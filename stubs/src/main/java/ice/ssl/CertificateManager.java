// Stand-in for the ICE browser's SSL classes (ice.ssl), over the JDK's; not the vendor's code.
package ice.ssl;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ice.cert.X509Certificate;

/**
 * Decides whether a server's certificate chain is accepted: the chain must be trusted by the JDK's
 * default trust store and name the host the socket is for.
 */
public class CertificateManager
{
    private static final CertificateManager manager_ = new CertificateManager();

    public static CertificateManager getCertificateManager()
    {
        return manager_;
    }

    public boolean acceptCertificate(X509Certificate[] chain, SSLSocket socket)
    {
        try {
            java.security.cert.X509Certificate[] certs = new java.security.cert.X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++)
                certs[i] = chain[i].getCertificate();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            for (int i = 0; i < managers.length; i++) {
                if (managers[i] instanceof X509TrustManager) {
                    ((X509TrustManager) managers[i]).checkServerTrusted(certs, "UNKNOWN");
                    return socket.getHost() != null && socket.getHost().equalsIgnoreCase(chain[0].getSubjectDN().getElement("CN"));
                }
            }
        }
        catch (Exception e) {
            // not trusted
        }
        return false;
    }
}
