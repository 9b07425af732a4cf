package com.velvedex.wave.abstractmap;

import java.applet.AppletContext;

/**
 * This interface gives abstract access to URLs and the applet context of the
 * live map host.
 */
public interface LiveMapInterface {
    /**
     * Every URL-producing method returns a String, which may be a relative or absolute path.
     */
    String expandURL(String baseURL);

    AppletContext getAppletContext();

    String getTableURL(String name, String serverName);

    String getAELURL(String name, String serverName);

    String getLWELURL(String name, String serverName);
}
