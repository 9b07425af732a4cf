/*
 * Holds one named value and notifies registered listeners whenever setValue replaces it. setValue
 * saves the previous value, stores the new one, then builds a single PreferenceChangeEvent with
 * the name, old and new values and passes it to each listener in list order. The listener list is
 * created on the first successful add, so until then notification does nothing.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.utility.Utility;

import java.util.Vector;

/**
 * This class is a place holder for a name value pair which
 * manages a single persistence value.
 *
 * When the value object is set with calling <code>setValue()</code>
 * any preference change listeners are notified.
 */
public class Preference {
    protected Vector _listeners;
    protected String _name;
    protected Object _value;
    /**
     * Value replaced by the most recent setValue call; null until setValue is first called.
     */
    protected Object _oldValue;

    public Preference(String name, Object value) {
        _name =  name;
        _value = value;
    }

    public void setValue(Object value) {
        // Saved before the overwrite so the event can report both the old and the new value.
        _oldValue = _value;
        _value = value;
        firePreferenceChangeEvent();
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        if (listener == null) {
            System.err.println("Preference.addPreferenceChangeListener() listener is null");
            return;
        }
        if (_listeners == null) {
            _listeners = new Vector();
        }
        Utility.appletDebug(0, "", getClass().getName() + ".addPreferenceChangeListener() " + _name + " " + listener.getClass().getName());
        // Duplicates are not checked, so a listener added twice is notified twice per change.
        _listeners.add(listener);
        Utility.appletDebug(0, "", getClass().getName() + "._listeners.size() = " + _listeners.size());
    }

    public void removePreferenceChangeListener(PreferenceChangeListener listener) {
        if (_listeners != null) {
            Object args[] = new Object[2];
            args[0] = _name;
            args[1] = listener.toString();
            // Vector.remove drops only the first match, so this loop repeats until every copy
            // added by addPreferenceChangeListener is gone.
            while (_listeners.contains(listener)) {
                Utility.appletDebug(0, "", getClass().getName() + ".removePreferenceChangeListener() " + _name + " " + listener.getClass().getName());
                _listeners.remove(listener);
            }
            Utility.appletDebug(0, "", getClass().getName() + "._listeners.size() = " + _listeners.size());
        }
    }

    void firePreferenceChangeEvent() {
        if (_listeners == null) {
            return;
        }
        PreferenceChangeEvent event = new PreferenceChangeEvent(this, _name, _oldValue, _value);
        for (int i=0; i<_listeners.size(); i++) {
            PreferenceChangeListener  listener = (PreferenceChangeListener)_listeners.get(i);
            if (listener != null) {
                listener.preferenceChangePerformed(event);
                // If a listener removed itself during its callback, the next listener has shifted
                // into index i, so i steps back to avoid skipping it. With listeners [A, B], if A
                // removes itself at i=0, B moves to index 0; i becomes -1 and the loop increment
                // brings it back to 0 to call B.
                if (i < _listeners.size() && _listeners.get(i) != listener) {
                    i--;
                }
            }
        }
    }
}
