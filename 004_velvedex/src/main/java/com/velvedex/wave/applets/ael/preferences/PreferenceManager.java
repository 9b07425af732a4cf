package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class managers the underlying persistent preferences held by the GUI.
 *
 * This allows easy access to the current values for a preference
 * and the caller can also elect to receive notification by way of a callback
 * asynchronously whenever a preference value change. ie. Its gets set by the preference
 * editing panel.
 */
public class PreferenceManager {
    protected static PreferenceManager _instance = null;
    protected Map _preferences = null;

    protected PreferenceManager() {
        // Wrapped map makes single get and put calls atomic, but iterating over keys or values is
        // not guarded.
        _preferences = Collections.synchronizedMap(new HashMap());
        Utility.appletDebug(0, "D0019", DebugMessages.D0019);
    }

    public static synchronized PreferenceManager getInstance() {
        if (_instance == null) {
            _instance = new PreferenceManager();
        }
        return _instance;
    }

    /**
     * This routine packages up the current prefences and values
     * into a Map.
     *
     * Each Preferance object is converted to key value pairs and
     * put into a new HashMap instance.
     *
     * The resulting Map is returned to the caller.
     *
     * @ return | A collection containing current key value pairs..
     */
    public Map getPreferencesMap() {
        HashMap map = new HashMap();

        Set set = _preferences.keySet();
        // Takes a key snapshot first so later changes to the map do not disturb this loop.
        Object[] keys = set.toArray();
        for (int i=0; i<keys.length; i++) {
            String key = (String)keys[i];
            Preference preference = (Preference)_preferences.get(key);
            map.put(key, preference.getValue());
        }
        return map;
    }

    public void addPreference(String name, Object value) {
        if (_preferences.get(name) != null) {
            // put actual warning messages here..
        }
        // Replaces any existing entry, so listeners registered on the old Preference object stop
        // receiving events.
        _preferences.put(name, new Preference(name, value));
    }

    public Preference getPreference(String name) {
        return (Preference)_preferences.get(name);
    }

    /**
     * A missing preference or one of the wrong type is logged and reads as false.
     */
    public boolean getBooleanValue(String name) {
        try {
            Preference preference = getPreference(name);
            Boolean val = (Boolean)preference.getValue();
            return val.booleanValue();
        } catch(Exception e) {
            Object[] args = new Object[2];
            args[0] = name;
            args[1] = e.getMessage();
            ErrorMessages.println("E0013", ErrorMessages.E0013, args);
        }
        return false;
     }

    /**
     * Returns -1 on failure, which callers cannot tell apart from a stored -1.
     */
    public int getIntegerValue(String name) {
        try {
           Preference preference = getPreference(name);
            Integer val = (Integer)preference.getValue();
            return val.intValue();
        } catch(Exception e) {
            Object[] args = new Object[2];
            args[0] = name;
            args[1] = e.getMessage();
            ErrorMessages.println("E0014", ErrorMessages.E0014, args);
        }
        return -1;
    }

    /**
     * Returns "" on failure; a stored null is returned as null because the cast succeeds.
     */
    public String getStringValue(String name) {
         try {
            Preference preference = getPreference(name);
            String val = (String)preference.getValue();
            return val;
        } catch(Exception e) {
            Object[] args = new Object[2];
            args[0] = name;
            args[1] = e.getMessage();
            ErrorMessages.println("E0015", ErrorMessages.E0015, args);
        }
        return "";
    }

    /**
     * Only an existing Preference fires change events; creating a new one notifies nobody.
     */
    public void setPreference(String name, Object value) {
        Preference preference = (Preference) _preferences.get(name);
        if (preference == null) {
            preference = new Preference(name, value);
            _preferences.put(name, preference);
        } else {
            preference.setValue(value);
        }
    }

    /**
     * This method allws a caller to add a listener interest in a particular
     * prefernece changes.
     *
     * Warning this routine searchs though a Map of names and values,
     * for the associated Preference abject with the given name.
     *
     * You have been warned, its not very efficent.
     *
     * @param name | Preference name.
     * @param listener | PreferenceChangeListener to be called on interest.
     */
    public void addPreferenceChangeListener(String name, PreferenceChangeListener listener) {
        // Registration needs the preference to exist already; an unknown name only logs a warning
        // and the listener is dropped.
        Collection values = _preferences.values();
        Iterator i = values.iterator();
        while (i.hasNext()) {
            Preference preference = (Preference)i.next();
            if (preference.getName().equals(name)) {
                preference.addPreferenceChangeListener(listener);
                return;
            }
        }
        Object[] args = new Object[1];
        args[0] = name;
        WarningMessages.println("W0008", WarningMessages.W0008, args);
    }
 
    public void removePreferenceChangeListener(String name, PreferenceChangeListener listener) {
        Collection values = _preferences.values();
        Iterator i = values.iterator();
        while (i.hasNext()) {
            Preference preference = (Preference)i.next();
            if (preference.getName().equals(name)) {
                preference.removePreferenceChangeListener(listener);
                return;
            }
        }
    }

    /**
     * These add a listener and return the current value, so the caller starts from the present
     * state.
     */
    public boolean addBooleanPreferenceListener(String name, PreferenceChangeListener listener) {
        addPreferenceChangeListener(name, listener);
        return getBooleanValue(name);
    }

    public int addIntegerPreferenceListener(String name, PreferenceChangeListener listener) {
        addPreferenceChangeListener(name, listener);
        return getIntegerValue(name);
    }

    public String addStringPreferenceListener(String name, PreferenceChangeListener listener) {
        addPreferenceChangeListener(name, listener);
        return getStringValue(name);
    }
}
