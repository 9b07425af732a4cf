/*
 * Builds the HTTP transport the applet editor uses, rooted at the base URL given to the
 * constructor. It also offers a cookie setter and a probe of the login path.
 */
package com.velvedex.wave.applets.editor;

import com.velvedex.wave.applets.glue.AppletHttpGlue;
import com.velvedex.wave.editor.glue.GlueFactory;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;

import java.io.IOException;

/**
 * This class is UI responsible for creating TransportGlue ( HTTP connection )
 * which communicates with WebTop
 */
public class AppletGlueFactory extends GlueFactory {
    protected String _host = null;

    protected static String LOGIN_URL = "_thx1138_admin_login/";

    public AppletGlueFactory( String host ) {
        HttpGlue _httpGlue = new AppletHttpGlue( host );
        super.init( _httpGlue );
    }

    public void setCookie( String cookie ) {
        ((AppletHttpGlue)_httpGlue).setCookie( cookie );
    }

    public boolean initialiseConnection() throws IOException {
        // An IOException from the GET itself reaches the caller. Only failures while reading the
        // reply become false, and the probe returns true only for a 200 whose content could be
        // read.
        HttpReply reply = _httpGlue.doGet( LOGIN_URL, null, null );
        try{
            reply.getContent();
            if( reply.getResponseCode() != 200 ){ // OK
                return false;
            }
            return true;

        } catch (Exception e){
            return false;
        }
    }
}
