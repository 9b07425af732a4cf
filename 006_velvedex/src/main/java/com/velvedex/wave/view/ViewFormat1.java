/*
 * Decodes views whose first line neither starts with '#' nor contains 'xml'. It parses the file
 * under the views directory into a ParsedView and wraps that in a View. Because it reports itself
 * as not current, ViewTable writes each such view back out after loading it.
 */
package com.velvedex.wave.view;

import com.velvedex.wave.utility.Utility;

import java.io.InputStream;

class ViewFormat1 implements ViewDataFormat {

    static String viewsDir = Utility.expandPath("views.directory", "%%/config/views/");

    public boolean checkFormat(String headerFormat) {
        // The 'xml' test keeps this format apart from ViewFormat3; the header must not be null.
        return !headerFormat.startsWith("#") && headerFormat.indexOf("xml") == -1;
    }

    public View getView(InputStream formatInputStream) throws ViewCorruptException {
        return null;
    }

    public View getView(String fileName) throws ViewCorruptException {
        ParsedView pView = null;
        View newView = null;

        try {
            pView = new ParsedView(viewsDir + fileName);
            newView = new View(pView);
        }
        catch (Exception Ex) {
            throw new ViewCorruptException(Ex.getMessage());
        }
        return newView;
    }

    public boolean isCurrentVersion() {
        return false;
    }

}
