// Stand-in for the ICE browser's certificate classes (ice.cert), over the JDK's; not the vendor's code.
package ice.cert;

/** An X.509 certificate, holding the JDK's certificate. */
public class X509Certificate
{
    private final java.security.cert.X509Certificate certificate_;

    X509Certificate(java.security.cert.X509Certificate certificate)
    {
        certificate_ = certificate;
    }

    public java.security.cert.X509Certificate getCertificate()
    {
        return certificate_;
    }

    public X500Name getSubjectDN()
    {
        return new X500Name(certificate_.getSubjectX500Principal().getName());
    }
}
