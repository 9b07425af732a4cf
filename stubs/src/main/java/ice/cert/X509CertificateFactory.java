// Stand-in for the ICE browser's certificate classes (ice.cert), over the JDK's; not the vendor's code.
package ice.cert;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/** Reads X.509 certificates (DER or PEM) with the JDK's certificate factory. */
public class X509CertificateFactory
{
    public X509Certificate generateCertificate(InputStream in) throws CertificateException
    {
        return new X509Certificate((java.security.cert.X509Certificate)
            CertificateFactory.getInstance("X.509").generateCertificate(in));
    }
}
