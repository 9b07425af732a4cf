package com.velvedex.wave.applets.ael;

import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * The socket factory of the "https" protocol the AEL login registers with HttpClient: SSL
 * sockets checked against the Java runtime's trusted certificates.
 */
public class AELSSLSocketFactory extends SSLProtocolSocketFactory
{
}
