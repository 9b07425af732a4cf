package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.data.Context;
import com.velvedex.wave.uicomponents.CenterParc;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Loads and stores a frame's geometry in an InnerProperties preference holding left, top, width,
 * height and state.
 */
public class WindowPreferencesHelper {
    /** How close a window's edge can be to a screen border before an alternative default location is used. */
    private static final int MIN_EDGE_DISTANCE = 20;

    /**
     * Restore the size, location and state of a frame from the named preference.
     */
    public static void restoreWindowPreferences(String preferenceName, JFrame frame) {
        //  get user preference for window geometry.
        Preference preference = PreferenceManager.getInstance().getPreference(preferenceName);
        InnerProperties properties = (InnerProperties)preference.getValue();

        ClientLogger.log(3, WindowPreferencesHelper.class.getName(), "restoreWindowPreferences", preferenceName + ": " + properties); //$NON-NLS-1$ //$NON-NLS-2$

        boolean useDefault = false;

        // Get window position and size for the current resolution.
        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;

        boolean maximized = false;

        String state = properties.getAsString("state"); //$NON-NLS-1$
        // A maximized window restores with default size and a centred position before it is
        // maximized, so un-maximizing it gives a normal-sized window.
        if ("maximized".equals(state)) { //$NON-NLS-1$
            maximized = true;
            // Set size and location to default.
            useDefault = true;
        } else {

            left = properties.getAsInteger("left"); //$NON-NLS-1$
            top = properties.getAsInteger("top"); //$NON-NLS-1$
            width = properties.getAsInteger("width"); //$NON-NLS-1$
            height = properties.getAsInteger("height"); //$NON-NLS-1$

            // Check if window is too big for this screen.
            Dimension screenSize = frame.getToolkit().getScreenSize();
            // A stored size equal to the screen size is also rejected; for example, 1280 by 1024
            // on a 1280 by 1024 screen falls back to the default.
            if (width >= screenSize.width ||
                height >= screenSize.height) {
                // Set size to default
                useDefault = true;
                ClientLogger.log(3, WindowPreferencesHelper.class.getName(), "restoreWindowPreferences", preferenceName + ": default size."); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Check if window is hanging off the screen or has no stored location
            int right = left + width;
            int bottom = top + height;
            // The window must overlap the screen by more than MIN_EDGE_DISTANCE on every side; for
            // example, on a 1280-wide screen, left = 1260 is rejected while 1259 is kept. The
            // value -99999 marks a location that has never been stored.
            if (right <= MIN_EDGE_DISTANCE || left >= screenSize.width - MIN_EDGE_DISTANCE ||
                bottom <= MIN_EDGE_DISTANCE || top >= screenSize.height - MIN_EDGE_DISTANCE ||
                 left == -99999 || top == -99999) {
                // Set location to default
                useDefault = true;
                ClientLogger.log(3, WindowPreferencesHelper.class.getName(), "restoreWindowPreferences", preferenceName + ": default location."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if(useDefault) {
            // Size and location are reset together, so a bad location also discards the stored
            // size.
            resetSizeAndPosition(properties);
            width = properties.getAsInteger("width"); //$NON-NLS-1$
            height = properties.getAsInteger("height"); //$NON-NLS-1$
        }
        frame.setSize(width, height);
        // Setting the preferred size to the restored size keeps pack() from shrinking the frame
        // back to its layout size.
        frame.setPreferredSize(frame.getSize());
        frame.pack();

        // Set the location.
        if (useDefault)
            CenterParc.centerOnScreen(frame);
        else {
            // The stored location is used only when every check passed.
            frame.setLocation(left, top);
        }

        // Set window to maximised AFTER position and size settings are applied to it.
        if (maximized) {
            // This must come after setSize and pack, which would otherwise override the maximized
            // state.
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }


    }

    /**
     * Store the size, location and state of a frame in the named preference
     * and save it if it changed.
     */
    public static void saveWindowPreferences(String preferenceName, JFrame frame, Context context) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        Preference preference = preferenceManager.getPreference(preferenceName);
        InnerProperties properties = (InnerProperties)preference.getValue();
        // Save size and location.
        Rectangle bounds = frame.getBounds();
        properties.set("left", bounds.x); //$NON-NLS-1$
        properties.set("top", bounds.y); //$NON-NLS-1$
        properties.set("width", bounds.width); //$NON-NLS-1$
        properties.set("height", bounds.height); //$NON-NLS-1$
        // Save if maximized
        int extendedState = frame.getExtendedState();
        // Both the horizontal and vertical bits must be set; a window maximized in only one
        // direction is saved as normal with its actual bounds.
        if ((extendedState & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
            // The maximized bounds are replaced by defaults so that restoring and then
            // un-maximizing does not give a full-screen normal window.
            resetSizeAndPosition(properties);
            properties.set("state", "maximized"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            properties.set("state", "normal"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        ClientLogger.log(3, WindowPreferencesHelper.class.getName(), "saveWindowPreferences", preferenceName + ": " + properties); //$NON-NLS-1$ //$NON-NLS-2$

        // The preference is sent to the server only if these properties report a change.
        if(properties.isDirty())
            preferenceManager.savePreferences(new String[]{preferenceName}, context);
    }

    private static void resetSizeAndPosition(InnerProperties properties) {
        properties.reset(new String[]{"left", "top", "width", "height"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

}
