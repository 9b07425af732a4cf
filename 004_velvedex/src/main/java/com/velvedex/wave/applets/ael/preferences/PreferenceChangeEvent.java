/*
 * Carries a preference name with its old and new values from whoever fired the change, either a
 * Preference or a PreferencePanel, to each listener. Only the name and new value can be read back.
 */
package com.velvedex.wave.applets.ael.preferences;

/**
 * This class represents a preference change event.
 */
public class PreferenceChangeEvent {
    protected Object _source;
    protected String _name;
    protected Object _newValue;
    protected Object _oldValue;

    public PreferenceChangeEvent(Object source, String name, Object oldValue, Object newValue) {
        _source = source;
        _name = name;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public String getName() {
        return _name;
    }

    public Object getNewValue() {
        return _newValue;
    }
}
