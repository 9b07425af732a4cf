/*
 * Stand-in for the browser bridge netscape.javascript (not served by any registry): a JavaScript
 * object of the page an applet runs in. A host without a browser plays the page: its
 * AppletContext, when it is itself a JSObject, is the window getWindow hands to the applet.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject
{
    public abstract Object call(String name, Object[] args);

    public abstract Object eval(String script);

    public abstract Object getMember(String name);

    /** The window of the page holding the applet, or null when its host offers none. */
    public static JSObject getWindow(Applet applet)
    {
        AppletContext context = applet.getAppletContext();
        return (context instanceof JSObject) ? (JSObject) context : null;
    }
}
