package com.velvedex.wave.applets.utils;

import java.util.Hashtable;

/**
 * Constants used in an applet context.
 * 
 */
public class AppletConstants {

    // parameter constants
    public static final Integer PORTAL_PREFIX_PARAMETER = new Integer(0x00001000);
    
    // parameter indices
    private static Hashtable _constants = null;
    //String text char encoding
    public static final String CHAR_ENC = "UTF-8";

    public AppletConstants() {
    }

    /**
     * Gets the constant String associated with a given Integer key, or null if none exists.
     * 
     * @param id The request parameter constant
     * @return Either the name of the parameter or <b>null</b>.
     */
    public static String get (Integer id) {
        if (_constants == null)
            init();

        return (String)_constants.get(id);
    }

    /**
     * Gets the constant String associated with the given Integer key, or
     * the given default String if none exists or the constant is null.
     * 
     * @param id The request parameter constant.
     * @param defaultValue The value to return if the constant is not set.
     */
    public static String get (Integer id, String defaultValue) {
        String value = get(id);
        return value == null ? defaultValue : value;
    }

    private static void init() {
        _constants = new Hashtable(89);
        
        _constants.put(PORTAL_PREFIX_PARAMETER,"PortalPrefix");
    }
}
