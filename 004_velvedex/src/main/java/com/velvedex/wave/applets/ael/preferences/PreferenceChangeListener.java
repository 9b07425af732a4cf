package com.velvedex.wave.applets.ael.preferences;

/**
 * This is the listener interface for receiving <code>PreferenceChangeEvents</code>
 */
public interface PreferenceChangeListener {

    /**
     * This method is invoked when the associated prefernce changes.
     * @param event |<code>PreferenceChangeEvent</code> object.
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event);
}
