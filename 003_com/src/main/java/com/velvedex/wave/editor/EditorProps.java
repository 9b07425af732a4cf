package com.velvedex.wave.editor;

import java.util.Properties;

/**
 * EditorProps.java
 *
 * Pull properties from an override set if one was given, else from the system properties.
 */
public class
        EditorProps {

    /**
     * While this is null, lookups go to the system properties.
     */
    private static Properties _override = null;

    private
    EditorProps() {
    }

    public static void
    initProperties(Properties props) {
        // Only the first set of properties given is kept
        if (_override == null) {
            _override = props;
        }
    }


    public static String
    getProperty(String propName) {
        return getProperty(propName, null);
    }

    public static String
    getProperty(String propName, String defValue) {
        if (_override == null) {
            return System.getProperty(propName, defValue);
        } else {
            // With an override set, system properties are not consulted at all.
            String value = _override.getProperty(propName, null);
            return value == null ? defValue : value;
        }
    }
}
