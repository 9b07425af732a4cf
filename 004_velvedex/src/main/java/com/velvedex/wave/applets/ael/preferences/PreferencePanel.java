/*
 * Serves as the base for preference editing panels, which stage edits and commit them later.
 * addPreferenceToUpdateList keeps each edit in a pending table and tells the panel's own listeners
 * right away. Only apply writes the pending values into PreferenceManager, at which point each
 * Preference notifies its own listeners. The two initialise helpers set a button's state from the
 * current stored value when the panel is built.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * This base class is used by various preference panels.
 */
public abstract class PreferencePanel extends JPanel {
    static String _resourceBundle = "ael.uiresources";

    protected PreferenceManager _preferenceManager = null;
    /**
     * Pending edits, keyed by preference name. A later edit to the same name replaces the earlier
     * one, so apply writes only the latest value.
     */
    private Hashtable _updatePrefs = null;
    /**
     * Created on first registration. These listeners hear each edit as it is staged, before apply
     * stores it.
     */
    protected Vector _listeners = null;

    public PreferencePanel(PreferenceManager preferenceManager) {
        _preferenceManager = preferenceManager;
        _updatePrefs = new Hashtable();
    }

    /**
     * This method centralises the  initial value setting of check when the GUI is first created.
     *
     * @param cb
     * @param preferenceName
     */
    protected void initialiseCheckBoxPreference(AbstractButton cb, String preferenceName) {
        // An unknown preference name leaves the button as it is.
        Preference preference = _preferenceManager.getPreference(preferenceName);
        if (preference == null) {
           return;
        }
        try {
            Boolean value = (Boolean)preference.getValue();
            cb.setSelected(value.booleanValue());
        } catch (ClassCastException e) {
            Object[] args = new Object[2];
            args[0] = preferenceName;
            args[1] = e.getMessage();
            ErrorMessages.println("E0016", ErrorMessages.E0016, args);
        }
    }

    /**
     * This method centralises the initial selection of a radio button by the
     * value associated with a preference
     *
     * @param btn
     * @param preferenceName
     */
    protected void initaliseRadioButtonPreference (AbstractButton btn, String preferenceName, String expectedValue) {
        Preference preference = _preferenceManager.getPreference(preferenceName);
        if (preference == null) {
            return;
        }
        try {
            String value = (String)preference.getValue();
            // This helper only ever selects the button. A value that does not match leaves its
            // state as it is.
            if (value.equals(expectedValue)) {
                btn.setSelected(true);
            }
        } catch (ClassCastException e) {
            Object[] args = new Object[2];
            args[0] = preferenceName;
            args[1] = e.getMessage();
            ErrorMessages.println("E0017", ErrorMessages.E0017, args);
        }
    }

    public void apply() {
        // With no staged edits, apply does nothing.
        if (_updatePrefs.size() > 0) {
            Utility.appletDebug(3, "D0021", DebugMessages.D0021);
            // Hashtable keys come back in no fixed order, so preferences are written, and their
            // listeners fired, in no set sequence.
            for (Enumeration e=_updatePrefs.keys(); e.hasMoreElements();) {
                String name = (String)e.nextElement();
                Object value = _updatePrefs.get(name);
                Object args[] = new Object[2];
                args[0] = name;
                args[1] = value;
                Utility.appletDebug(3, "D0020", DebugMessages.D0020, args);
                // setPreference either creates a new Preference, which fires nothing, or calls
                // setValue on the existing one, which notifies that preference's listeners.
                _preferenceManager.setPreference(name, value);
            }
            // Clearing the table means a second apply with no new edits writes nothing.
            _updatePrefs.clear();
        }
    }

    protected void addPreferenceToUpdateList(String name, Object value) {
        // Hashtable throws NullPointerException on a null name or value. Staging the same name
        // again overwrites the pending value.
        _updatePrefs.put(name, value);
        if (_listeners != null) {
            // Built fresh for each staged edit, with this panel as the source. The listeners run
            // synchronously, while the manager still holds the old value.
            PreferenceChangeEvent event = new PreferenceChangeEvent(this, name, _preferenceManager.getPreference(name), value);
            for (int i=0; i<_listeners.size(); i++) {
                PreferenceChangeListener listener = (PreferenceChangeListener)_listeners.get(i);
                listener.preferenceChangePerformed(event);
            }
        }
    }

    /**
     * This method registers a PreferenceChangeListener.
     *
     * @param listener  | <code>PreferenceChangeListener</code>
     */
    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        if (_listeners == null) {
            _listeners = new Vector();
        }
        // Duplicates are kept. removePreferenceChangeListener drops only the first copy, since
        // Vector.remove(Object) removes a single match.
        _listeners.add(listener);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener listener) {
        if (_listeners != null) {
            _listeners.remove(listener);
        }
    }
}
