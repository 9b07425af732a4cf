/*
 * Decodes views whose format marker contains "xml". getView(InputStream) parses the stream with a
 * Xerces SAX-backed XMLDataParser into a Nova tree and wraps it in a View, while getView(String)
 * hands the file name to View itself. Both paths log any failure and rethrow it as
 * ViewCorruptException. The static parser field is shared by all instances and holds the parser
 * from the latest stream read.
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
     * The parser made by the last stream read; each read parses with its own parser.
     */
    static XMLDataParser _xdp = null;

    public boolean checkFormat(String formatString) {
        // Substring match, so "xml" anywhere in the marker counts, for example a first line
        // starting "<?xml". A null argument throws NullPointerException.
        return formatString.indexOf(DATA_FORMAT_STRING) != -1;
    }

    public View getView(InputStream formatInputStream) throws ViewCorruptException {

        try {
            Nova view = null;
            System.out.println("ViewFormat3: getView(InputStream stream )");
            XMLDataParser xdp = new XMLDataParser("org.apache.xerces.parsers.SAXParser");
            // Overwritten on every stream read, so after overlapping reads it holds only the last
            // parser created.
            _xdp = xdp;

            view = xdp.parseInputStream(formatInputStream);

            // The stream is closed only after a successful parse, and errors from close are
            // ignored.
            try {
                formatInputStream.close();
            }
            catch (Exception Ex) {}

            return new View(view);

        }
        catch (ParseException Pe) {
            LogFile.println("Error parsing view file: " + Pe.getMessage());
            System.err.println("ParseException in ViewFormat3 : " + Pe.getMessage());
        }
        catch (Exception Ex) {
            System.err.println("Exception in ViewFormat3 : " + Ex.getMessage());
            LogFile.println("Error parsing view file");
        }
        // Reached only after one of the catches runs, since a successful parse returns earlier.
        throw new ViewCorruptException("View file is corrupt");
    }

    public View getView(String fileName) throws ViewCorruptException {

        Utility.debug(11, "ViewFormat3: processing " + fileName + " .........starting.");
        System.out.println("ViewFormat3: processing " + fileName + " .........starting.");
        View newView = null;

        try {
            newView = new View(fileName);
        }
        catch (Exception Ex) {
            System.err.println(Ex);
            LogFile.println("Error processing view file:" + fileName);
            // The cause is printed but not attached to the new exception.
            throw new ViewCorruptException("View file is corrupt");
        }
        Utility.debug(11, "ViewFormat3: processing " + fileName + " .........done.");
        System.out.println("ViewFormat3: processing " + fileName + " .........done.");
        return newView;
    }

    public boolean isCurrentVersion() {
        // Because this is true, ViewTable.addViewFromFile never rewrites views decoded by this
        // format.
        return true;
    }

    protected static InputStream getFile(String fileName) throws IOException {
        return new FileInputStream(fileName);
    }

    protected static OutputStream getFileOut(String fileName) throws IOException {
        return new FileOutputStream(fileName);
    }

}
