package com.velvedex.wave.applets.ael;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps a list of registered applets and supplies static methods to get at
 * that list.
 */
public class AppletRegistry extends Applet {

    /**
     * One list shared by every instance; register skips duplicates, so each applet appears at most
     * once.
     */
    private static Vector appletVect = new Vector();

    /**
     * Adds the applet to the registry unless it is already registered.
     */
    public static void register(Applet applet) {
        if (!appletVect.contains(applet)) {
            appletVect.addElement(applet);
        }
    }

    /**
     * Removes the applet from the registry.
     */
    public static void unRegister(Object applet) {
        appletVect.remove(applet);
    }

    /**
     * The enumeration reads the live vector, so registering or removing during iteration can
     * change what it returns.
     */
    public static Enumeration getApplets() {
        return appletVect.elements();
    }

}
