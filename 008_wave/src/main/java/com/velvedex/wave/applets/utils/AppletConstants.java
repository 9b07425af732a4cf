/*
 * Maps Integer keys to string values through a Hashtable that is filled on first lookup, and lets
 * callers supply a default for keys with no entry.
 */
package com.velvedex.wave.applets.utils;

import java.util.Hashtable;

public class AppletConstants {
    public static final Integer PORTAL_PREFIX_PARAMETER = new Integer(0x1000);
    private static Hashtable _constants = null;
    public static final String CHAR_ENC = "UTF-8";
    public static final String NGFSERVER_KEYWORD = "$(NGFSERVER)";
    public static final String SERVER_KEYWORD = "$(SERVER)";

    /**
     * Builds the table on the first call, so callers need no setup step.
     */
    public static String get(Integer constant) {
        if (AppletConstants._constants == null)
            AppletConstants.init();
        return (String)AppletConstants._constants.get(constant);
    }

    /**
     * Any key other than PORTAL_PREFIX_PARAMETER yields defaultVal.
     */
    public static String get(Integer constant, String defaultVal) {
        String value = AppletConstants.get(constant);
        if (value == null)
            return defaultVal;
        return value;
    }

    private static void init() {
        AppletConstants._constants = new Hashtable(89);

        // The table's sole entry maps key 0x1000 (4096) to "PortalPrefix".
        AppletConstants._constants.put(AppletConstants.PORTAL_PREFIX_PARAMETER, "PortalPrefix");
    }
}
