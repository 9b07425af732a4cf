package com.velvedex.wave.applets.ael.common;

import com.velvedex.wave.applets.utils.AppletConstants;

import java.applet.Applet;
import java.net.URL;

/**
 * Miscellaneous utility functions.
 */
public class AppletUtils {

    private static final String EMPTY_STRING = "";

    /**
     * Take a generic path (URL) String:
     * <ul>
     * <li>if the path does not contain $(SERVER). Return the path unchanged
     * <li>if the path does contain $(SERVER), create a new path by replacing the leading $(SERVER)
     * prefix with documentBase protocol, host and port strings (captured from the incoming Applet). Finally take into
     * account the portal prefix setting (if set). Also added the "/" forward
     * slash if not already present.
     */
    public static String parseURLString(String urlText, Applet applet) {
        // With null input, the URL text is returned unchanged.
        if (urlText == null || applet == null) {
            return urlText;
        }

        // The macro match ignores case, but the code always strips exactly the first nine
        // characters, so the macro is expected at the start.
        String path = urlText.toUpperCase();
        int index;

        index = path.indexOf("$(SERVER)");

        if (index > -1) {
            path = urlText.substring("$(SERVER)".length(), urlText.length());
        } else {
            // Not a match - return the path unmodified.
            return urlText;
        }

        // ok, this url String starts with a $(SERVER) macro 
        // we will build the url String depending the applets connection
        if (applet != null) {
            URL home = applet.getDocumentBase();
            String prependURI = AppletUtils.EMPTY_STRING;
            String prependParameterName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, null);

            // A portal prefix, if configured, is placed between the host/port and the path, and
            // always gets a leading slash.
            if (prependParameterName != null) {
                prependURI = applet.getParameter(prependParameterName);

                if (prependURI == null || prependURI.length() == 0) {
                    prependURI = AppletUtils.EMPTY_STRING;
                } else if (prependURI.charAt(0) != '/') {
                    prependURI = "/" + prependURI;
                }
            }

            if (home != null) {
                urlText = home.getProtocol() +
                        "://" +
                        home.getHost() +
                        AppletUtils.getPortString(home, true) +
                        prependURI +
                        "/" +
                        path;
            }
        }

        return urlText;
    }

    /**
     * Return the path the server's pages are reached under: the portal prefix parameter when
     * set (with a leading "/"), else the part of the code base path before "/classes", e.g.
     * "/webtop" for a code base of http://host:8080/webtop/classes/.
     */
    public static String getURIPrefix(Applet applet) {
        String prefixParameterName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, null);
        String prefix = (prefixParameterName == null) ? null : applet.getParameter(prefixParameterName);

        if (prefix != null && prefix.length() > 0) {
            return (prefix.charAt(0) == '/') ? prefix : "/" + prefix;
        }

        String path = applet.getCodeBase().getPath();
        int index = path.indexOf("/classes");

        return (index < 0) ? AppletUtils.EMPTY_STRING : path.substring(0, index);
    }

    /**
     * Return a String representing the Port number of the URL.
     */
    private static String getPortString(URL url) {
        int portNumber = url.getPort();

        // URL.getPort returns -1 when no port is given, and that yields an empty string.
        if (portNumber < 0) {
            return AppletUtils.EMPTY_STRING;
        }

        return Integer.toString(portNumber);
    }

    /**
     * Return a String representing the Port number of the URL.
     * If colonRequired = true then a ":" will be prepended to the start of the port string (if present).
     */
    public static String getPortString(URL url, boolean colonRequired) {
        // The colon is only added when a port exists, so the result is never a bare ":".
        if (colonRequired) {
            String portNumber = getPortString(url);

            if (portNumber.equals(AppletUtils.EMPTY_STRING)) {
                return AppletUtils.EMPTY_STRING;
            }

            return ":" + AppletUtils.getPortString(url);
        }

        return getPortString(url);
    }

}
