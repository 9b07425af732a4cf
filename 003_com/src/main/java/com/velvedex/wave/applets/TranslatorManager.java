/*
 * Supplies one shared translator for the applet's UI text, created on the first getInstance call.
 * Construction immediately tries to fetch a serialized translator from the server that served the
 * codebase. If that yields nothing, it falls back to the locally packaged uiresources bundle.
 * Every later getInstance call returns that same instance, whatever codebase it is passed.
 */
package com.velvedex.wave.applets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.utility.ResourceBundleSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

public class TranslatorManager {
    private NCWTranslator _translator = null;
    private static TranslatorManager instance = null;

    public static TranslatorManager getInstance( URL codebase ) {
        if( instance == null )
            instance = new TranslatorManager( codebase );

        return instance;
    }

    private TranslatorManager( URL codebase ) {
        loadTranslator( codebase );
    }

    public NCWTranslator getTranslator() {
        return _translator;
    }

    /**
     * Builds the server origin from the codebase alone and drops its path. getPort is -1 when the
     * URL names no port, so the port part is added only when one is present: protocol, "://",
     * host, then for example ":8080".
     */
    private void loadTranslator( URL codebase ) {
        String url_string = "";
        try {
            int port = codebase.getPort();
            if (port < 0) {
                url_string = codebase.getProtocol()+"://"+codebase.getHost();
            } else {

                url_string = codebase.getProtocol()+"://"+codebase.getHost()+":"+port;
            }
            URL url = new URL(url_string+"/_tb37b/ResourceBundleLoader?BundleName=editor.uiresources");
            URLConnection con = url.openConnection();
            InputStream is = con.getInputStream();
                if( is != null ){
                    ObjectInputStream ois = ResourceBundleSource.openStream(is);
                    // The response is read through ResourceBundleSource.openStream, and its first
                    // object must be an NCWTranslator; any other type throws ClassCastException,
                    // which the generic catch below reports.
                    _translator =  (NCWTranslator)ois.readObject();
                    ois.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                System.out.println("Malformed URL! "+url_string+"/_tb37b/ResourceBundleLoader?BundleName=editor.uiresources");
            } catch( IOException e ){
                System.out.println( "Property file uiresources.properties is not found for this locale! " + e.getMessage() );
            } catch( Exception e ){
                System.out.println( "Exception Caught ! " + e.getMessage() );
            }

        // Every failure above only prints a message and leaves _translator null, so this line
        // installs a translator over the packaged bundle instead; getBundle throws if that bundle
        // is also absent.
        if( _translator == null )
            _translator = new ResourceBundleSource(ResourceBundle.getBundle("com.velvedex.wave.editor.uiresources"));
    }
}
