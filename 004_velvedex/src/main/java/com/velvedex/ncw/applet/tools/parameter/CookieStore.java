/*
 * Reads the browser page's cookie string through the JavaScript bridge of the applet given to
 * setApplet, which must be called before either getCookie. The named lookup takes the first
 * "name=" in that string and returns the text up to the next semicolon.
 */
package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.utility.ClientLogger;

import java.applet.Applet;

import netscape.javascript.JSObject;

public class CookieStore {

    private Applet _applet = null;


    public String getCookie() {
        // Stays "?" if the bridge call throws, and the named lookup then finds no cookie in it.
        String cookie = "?";
        try {

            JSObject jWindow = JSObject.getWindow(getApplet());
            JSObject jDocument = (JSObject) jWindow.getMember("document");
            cookie = (String) jDocument.getMember("cookie");
            ClientLogger.log(3, "cookies read, length: " + (cookie == null ? 0 : cookie.length()));
        } catch (Exception ex) {
            ClientLogger.log(0, "Failed to read document cookie!");
            ClientLogger.logException(ex);
        }
        return cookie;
    }


    public String getCookie(String cookieName) {
        String catcookie = getCookie();

        String tofindcookie = cookieName + "=";
        // Returned unchanged, so a null or empty cookie string or a missing name yields "".
        String cookieValue = "";
        int offset;
        int end;



        if (catcookie != null && catcookie.length() > 0) {



            offset = catcookie.indexOf(tofindcookie);

            if (offset != -1) {

                offset += tofindcookie.length();

                // For "a=1; b=2" and name "b", offset becomes 7, no semicolon follows, end becomes
                // 8, and the value is "2".
                end = catcookie.indexOf(";", offset);

                if (end == -1) {
                    end = catcookie.length();
                }

                cookieValue = catcookie.substring(offset, end);

            } else {
                ClientLogger.log(0, "Did not find cookie: " + cookieName);
            }
        }

        ClientLogger.log(3, cookieName + ": value length " + cookieValue.length());
        return cookieValue;
    }


    public Applet getApplet() {
        return _applet;
    }

    public void setApplet(Applet applet) {
        assert applet != null : "applet must not be null!";
        _applet = applet;
    }
}
