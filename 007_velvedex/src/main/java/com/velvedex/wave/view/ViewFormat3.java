/*
 * Reads view data whose header line contains "xml". checkFormat matches on that text, and
 * getView(InputStream) parses the stream with a SAX-based XML parser into a Nova tree for a new
 * View. getView(String) builds the View from the file name alone, and both getView methods log a
 * failure and then throw ViewCorruptException.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.XMLDataParser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ViewFormat3 implements ViewDataFormat {

    protected static String DATA_FORMAT_STRING = "xml";
    /**
     * The parser is shared by all instances, and every stream-based getView call replaces it.
     */
    static XMLDataParser _xdp = null;

    public boolean checkFormat ( String headerFormat ) {
        // This is a substring test, so "xml" anywhere in the header matches, and a null header
        // throws NullPointerException.
        return headerFormat.indexOf ( DATA_FORMAT_STRING ) != -1;
    }

    public View getView ( InputStream stream ) throws ViewCorruptException {

        try {
            Nova data = null;
            Utility.debug ( 5, "ViewFormat3: getView(InputStream stream )" );
            _xdp = new XMLDataParser ( "org.apache.xerces.parsers.SAXParser" );
            data = _xdp.parseInputStream ( stream );

            try {
                // Close errors are ignored so that a parsed view is still returned. If parsing
                // fails, the stream is left open.
                stream.close ();
            }
            catch ( Exception Ex ) {
            }

            return new View ( data );
        }
        catch ( ParseException Pe ) {
            LogFile.println ( "Error parsing view file: " + Pe.getMessage () );
            LogFile.println ( "ParseException in ViewFormat3 : " + Pe.getMessage () );
        }
        catch ( Exception Ex ) {
            LogFile.println ( "Exception in ViewFormat3 : " + Ex.getMessage () );
            LogFile.println ( "Error parsing view file" );
        }
        // Reached only after one of the catches, because the try block otherwise returns.
        throw new ViewCorruptException ( "View file is corrupt" );
    }

    public View getView ( String fileName ) throws ViewCorruptException {
        Utility.debug ( 11, "ViewFormat3: processing " + fileName + " .........starting." );
        View newView = null;

        try {
            newView = new View ( fileName );
        }
        catch ( Exception Ex ) {
            Utility.printStackTrace ( Ex );
            LogFile.println ( "Error processing view file:" + fileName );
            throw new ViewCorruptException ( "View file is corrupt" );
        }
        Utility.debug ( 11, "ViewFormat3: processing " + fileName + " .........done." );
        return newView;
    }

    public boolean isCurrentVersion () {
        // ViewTable rewrites a loaded view only when this is false, so files in this format are
        // not rewritten on load.
        return true;
    }

    protected static InputStream getFile ( String fileName ) throws IOException {
        return ( new FileInputStream ( fileName ) );
    }

    protected static OutputStream getFileOut ( String fileName ) throws IOException {
        return ( new FileOutputStream ( fileName ) );
    }
}
