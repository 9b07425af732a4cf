/*
 * Server connection for the editor when it runs as an applet. The constructor derives a base URL
 * from the applet's codebase plus an optional portal prefix, and builds an AppletGlueFactory on
 * it. It passes on any cookie from the Set-Cookie parameter, registers itself with setServerComms,
 * and then probes the login path. The login and connection overrides do nothing and report
 * success, and getService returns the factory built here.
 */
package com.velvedex.wave.applets.editor;

import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.editor.StandardCommunication;
import com.velvedex.wave.editor.glue.GlueFactory;

import java.applet.Applet;
import java.io.IOException;
import java.net.URL;

class AppletCommunication extends StandardCommunication {
    private URL _codeBase;
    private GlueFactory _glueFactory;

    AppletCommunication( Applet applet ) throws IOException {
        super();
        // This must be set before getURLBase runs, because that method reads it.
        _codeBase = applet.getCodeBase();

        String urlBase = this.getURLBase( applet );
        _glueFactory = new AppletGlueFactory( urlBase );

        String cookie = applet.getParameter( "Set-Cookie" );
        if( cookie != null ) {
            ((AppletGlueFactory)_glueFactory).setCookie( cookie );
        }
        setServerComms( this );
        /** check the connection. */
        ((AppletGlueFactory)_glueFactory).initialiseConnection();
    }

    private String getURLBase( Applet applet ) {
        String prependURI = "";
        String result;

        // The name of the applet parameter holding the prefix comes from a constant. When no such
        // name is configured, no prefix is used.
        String prependParameterName = AppletConstants.get( AppletConstants.PORTAL_PREFIX_PARAMETER, null );
        if( prependParameterName != null ) {
            prependURI = applet.getParameter( prependParameterName );
            // An absent or empty prefix becomes "", and a prefix without a leading slash gets one,
            // so portal becomes /portal.
            if( ( prependURI == null ) || ( prependURI.length() == 0 ) ) {
                prependURI = "";
            } else if( prependURI.charAt( 0 ) != '/' ) {
                prependURI = "/" + prependURI;
            }
        }

        int port = _codeBase.getPort();
        if( port < 0 ) {
            result = _codeBase.getProtocol() + "://" + _codeBase.getHost() + prependURI;
        } else {

            result = _codeBase.getProtocol() + "://" + _codeBase.getHost() + ":" + port + prependURI;
        }
        return result;
    }

    public GlueFactory getService() {
        return _glueFactory;
    }

    public boolean reconnect() {
        return true;
    }

    public boolean connected() {
        return true;
    }

    public boolean doLogin( String user ) {
        return true;
    }

    public void loginCallback() {}

    protected void showLoginDialog( String user ) {}

    protected boolean performLogin( String dnsname, String username, String password ) {
        return true;
    }

    public boolean isConnectionSecure() {
        // Returns true only when the codebase was loaded over https.
        return _codeBase.getProtocol().equals( "https" );
    }
}
