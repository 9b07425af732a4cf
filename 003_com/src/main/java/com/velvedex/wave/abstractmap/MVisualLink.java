/*
 * Turns a map visual into a clickable link. The constructor reads an action, URL and target from
 * the parsed element, and clickAction turns the action into a URL and asks the applet context to
 * show it. Action, url and target are also exposed as named properties. propertyList, getProperty,
 * setProperty and propertyValues each consult or include the superclass first, then handle these
 * three.
 */
package com.velvedex.wave.abstractmap;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

public class MVisualLink extends MVisual implements MVConstants {

    String action = "", url = "", target = "";

    /**
     * One row per own property, appended after the superclass rows by propertyList; column 0 is
     * the name that getProperty and setProperty match against.
     */
    private final static String[][] properties = {{"action", "str", "r", "action"},
            {"url", "str", "r", "URL"}, {"target", "str", "r", "target"}};


    public MVisualLink(ParsedElement pe, DisplayContext dc) {

        super(pe, dc);

        // Missing attributes fall back to defaults, so a bare link opens an empty URL in the
        // "_self" target.
        action = pe.getStringAttrib("action", "Open URL");
        url = pe.getStringAttrib("url", "");
        target = pe.getStringAttrib("target", "_self");
    }


    public Vector propertyList() {
        Vector v;

        v = super.propertyList();
        for (int i = 0; i < properties.length; ++i) {
            v.addElement(properties[i]);
        }
        return (v);
    }


    public boolean clickAction(LiveMapInterface app) {
        if (action == null) {
            return (false);
        }

        try {

            // Each action accepts a short code or a long display label, e.g. "go" or "Open URL";
            // an unrecognised action falls through and returns false.
            if ((action.equals("go")) || ("Open URL".equals(action))) {

                openURL(app, app.expandURL(url), target);
                // True only means the action was recognised; openURL prints a malformed URL's
                // error and returns without navigating, and the caller is not told.
                return (true);
            } else if ((action.equals("table")) || ("Event Table (TableView)".equals(action))) {

                // Entity and datasource attributes are URL-encoded as UTF-8 before the app builds
                // the URL, so a space becomes '+'; the AEL and LEL branches follow the same
                // pattern.
                String tableurl = app.getTableURL(URLEncoder.encode(
                        pe.getStringAttrib("entity", ""), "UTF-8"),
                        URLEncoder.encode(pe.getStringAttrib("datasource", ""), "UTF-8"));

                openURL(app, tableurl, target);
                return (true);
            } else if ((action.equals("ael")) || ("Active Event List (AEL)".equals(action))) {

                String aelurl = app.getAELURL(URLEncoder.encode(
                        pe.getStringAttrib("entity", ""), "UTF-8"),
                        URLEncoder.encode(pe.getStringAttrib("datasource", ""), "UTF-8"));

                openURL(app, aelurl, target);
                return (true);
            } else if (("Lightweight Event List (LEL)".equals(action)) || ("Light Weight Event List (LWEL)"
                    .equals(action)) || ("lel".equals(action))) {

                String aelurl = app.getLWELURL(URLEncoder.encode(
                        pe.getStringAttrib("entity", ""), "UTF-8"),
                        URLEncoder.encode(pe.getStringAttrib("datasource", ""), "UTF-8"));

                openURL(app, aelurl, target);
                return (true);
            }
        } catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return (false);
        }


        return (false);
    }


    protected void openURL(LiveMapInterface app, String url, String target) {
        URL gourl;

        System.out.println(url);
        try {
            gourl = new URL(url);
        } catch (MalformedURLException mfe) {
            System.out.println(name + " has a bad associated URL");
            return;
        }

        app.getAppletContext().showDocument(gourl, target);
    }


    protected String propertyValues() {
        String upperProps;

        upperProps = super.propertyValues();

        // Appends quoted name=value pairs to the superclass text; the defaults give ,action="Open
        // URL",url="",target="_self".
        return (upperProps + ",action=" + '"' + action + '"' + ",url=" + '"' + url + '"' +
        ",target=" + '"' + target + '"');
    }


    public Object getProperty(String pname) {
        Object tmp;

        // The superclass gets the first chance; only a null from it lets this class match its own
        // three names, and any other name yields null.
        if ((tmp = super.getProperty(pname)) != null) {
            return (tmp);
        } else if (pname.equals(properties[0][0])) {
            return (action);
        } else if (pname.equals(properties[1][0])) {
            return (url);
        } else if (pname.equals(properties[2][0])) {
            return (target);
        }
        return (null);
    }


    public boolean setProperty(String pname, Object value) {

        // Own properties are stored via toString and announced with fireMVChange carrying the
        // property name; false means neither class claimed the name.
        if (super.setProperty(pname, value)) {
            return (true);
        } else if (pname.equals(properties[0][0])) {
            action = value.toString();
            fireMVChange(this, 2, properties[0][0]);
            return (true);
        } else if (pname.equals(properties[1][0])) {
            url = value.toString();
            fireMVChange(this, 2, properties[1][0]);
            return (true);
        } else if (pname.equals(properties[2][0])) {
            target = value.toString();
            fireMVChange(this, 2, properties[2][0]);
            return (true);
        }
        return (false);
    }
}
