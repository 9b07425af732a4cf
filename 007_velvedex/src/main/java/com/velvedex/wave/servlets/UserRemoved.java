package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet shows a removed user the page telling when the session can be
 * reactivated.
 */
public class UserRemoved extends NCOServlet {

    protected static final String _fileBase =
            WebtopProps.getInstance().getFileProperty("system.directory");

    protected static final String _TARGET_URL = "<!-- INSERT:TARGETURL -->";
    protected static final String _TIMEOUT = "<!-- INSERT:TIMEOUT -->";
    protected static final String _TIMEOUT_MINS = "<!-- INSERT:MINSTIMEOUT -->";
    protected static final String _INSERT_START_PART = "<!-- INSERT:";
    protected static final String _TARGET_URL_PART = "TARGETURL -->";
    protected static final String _TIMEOUT_PART = "TIMEOUT -->";
    protected static final String _MINS_PART = "MINSTIMEOUT -->";
    protected static final int _INSERT_START_LEN = _INSERT_START_PART.length();
    protected static final int _TIMEOUT_LEN = _TIMEOUT.length();
    protected static final int _MINS_TIME_LEN = _TIMEOUT_MINS.length();
    protected static final int _TARGET_URL_LEN = _TARGET_URL.length();
    protected static final String _userRemovedFileName = "userremoved.html";

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws
            ServletException, IOException {

        // Set character encoding to UTF-8
        req.setCharacterEncoding("UTF-8");


        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale
                .getLocale(req),
                "UserRemoved");

        setNoCache(res);
        String readPage = null;

        if (!CheckCookie(req, res)) {
            return;
        }

        // Warning: cannot close session or accessing getValue will throw Exception!
        HttpSession sess = req.getSession(true);
        Long remtime = (Long) sess.getValue("removed.time");
        if (remtime == null) {
            // no removal time set so just go to default page
            doRedirect(req, res, "/");
            return;
        }
        Long curtime = new Long(System.currentTimeMillis());
        int removesecs = Integer
                .parseInt(System.getProperty("removesecs",
                "1800"));
        // calculate how long to wait. So if now is less than 30 mins minus the time they were
        // disconnected then just show page till that 30 mins are up!!
        int waitsecs = removesecs - new Long((curtime.longValue() - remtime.
                longValue()) / 1000).intValue();

        // Just incase the times in system have messed up, reset the time left to zero.
        if (waitsecs < 0)
            waitsecs = 0;

        res.setContentType("text/html; charset=utf-8");

        String targeturl = (String) sess
                .getValue("removed.target");
        sess.removeValue("removed.target");
        if (targeturl == null) {
            targeturl = "";
        }

        PrintWriter out = res.getWriter();

        try {
            Locale userLocale = I18NLocale.getLocale(req);
            NCWFileTranslator fileTran = _tranFactory.
                                         getFileTranslator(userLocale, _fileBase);

            readPage = getOutputPage(targeturl, waitsecs, fileTran);
            out.print(readPage);

        } catch (IOException IOEx) {
            LogFile.println("Unable to process user removed page");

            out.println("<HTML>");

            out.println("<TITLE>");
            out.println(translator
                    .str("sessionremoved.userremoved", "User Removed"));
            out.println("</TITLE>");
            out.println("<BODY>");
            out.println("<H2>");
            out.println(translator.str("sessionremoved.sessionremoved",
                                       "Session Removed"));
            out.println("</H2>");
            out.println("<HR>");
            out.println("<CENTER>");
            out.println("<a href=\"" + targeturl + "\">");
            Integer intWaitSecs = new Integer(waitsecs);
            Object[] args = new Object[1];
            args[0] = intWaitSecs;
            out.println(translator
                        .format("sessionremoved.reactivatesession",
                                "Continue here</a> to reactivate your session (in \"{0}\" seconds)",
                                args));
            out.println("<P>");
            out.println("<a href=\"\">");
            out.println(translator
                    .str("sessionremoved.returntonetcoolhomepage",
                         "Return to the Netcool/Wave Home page</a> (when available)"));
            out.println("</CENTER>");
            out.println("</BODY></HTML>");
        }

        out.close();

    }

    /**
     * Handles a user removed file and replaces the insertion points with the relevant
     * data.
     * @param targetUrl The target URL to continue to
     * @param waitSecs The s=seconds to wait before moving onto the target page
     * @param translator The translator to use
     * @return the formatted page expliciting the fact that the user has been removed
     * @throws IOException any exceptions
     */
    private String getOutputPage(String targetUrl, int waitSecs,
                                 NCWFileTranslator translator)
                                 throws IOException {
        File f = translator.getFile(_userRemovedFileName);

        FileReader file = new FileReader(f);

        StringBuffer buffer = new StringBuffer(1024);
        BufferedReader reader = new BufferedReader(file);

        String line = null;

        try {
            
            // Read through each line of the page looking for insertion points
            while ((line = reader.readLine()) != null) {
                line = checkLine(line, targetUrl, waitSecs);
                buffer.append(line).append('\n');
            }
        } finally
        {
            file.close();
        }

        return buffer.toString();
    }

    /**
     * Checks a line to see if it contains any insertion points.  If it does then sending it
     * of to be processed, otherwise it is just returned
     * @param line the line to process
     * @param targetUrl the target url to continue to
     * @param waitSecs the seconds to wait before moving onto the target url
     * @return the processed string if there are insertion points, otherwise just the line
     * @throws IOException any exceptions
     */
    private String checkLine(String line, String targetUrl, int waitSecs) throws
            IOException {
        int startIndex = -1;

        // Check that line contains at least an inseriton comment
        if ((startIndex = line.indexOf("<!--")) == -1)
            return line;

        try
        {
            return processLine(line, targetUrl, waitSecs);
        } catch (IOException IOEx)
        {
            throw IOEx;
        }

    }

    /**
     * Processes the line to replace the insertion points with the data required.
     * @param line the line to process
     * @param targetUrl the target url to continue to
     * @param waitSecs the seconds to wait before moving onto the target url
     * @return the processed string
     * @throws IOException any exception
     */
    private String processLine(String line, String targetUrl, int waitSecs) throws
            IOException {
        String uline = line.toUpperCase();
        StringBuffer buffer = new StringBuffer(256);
        int location = 0;
        int lastLocation = 0;
        int insertLength = 0;

        while ((location = uline.indexOf(_INSERT_START_PART, lastLocation)) >=
               0) {
            buffer.append(line.substring(lastLocation, location));
            insertLength = insertData(uline, location + _INSERT_START_LEN,
                                      buffer, targetUrl, waitSecs);
            lastLocation = location + insertLength;
        }
        buffer.append(line.substring(lastLocation));

        return buffer.toString();
    }

    /**
     * Inserts the needed parts into the buffer.
     * @param uline line being processed
     * @param startPoint position in the line to process from
     * @param buffer where to put the string
     * @param targetUrl the target url to continue to
     * @param waitSecs the seconds to wait before moving onto the target url
     * @throws IOException any exception
     * @return the number of characters processed. Will be the number of characters in the
     * insertion command
     */
    private int insertData(String uline, int startPoint, StringBuffer buffer,
                           String targetUrl, int waitSecs) throws IOException {

        if (uline.startsWith(_TARGET_URL_PART, startPoint)) {
            buffer.append(targetUrl);
            return _TARGET_URL_LEN;
        }

        if (uline.startsWith(_MINS_PART, startPoint)) {
            buffer.append(getMinsTime(waitSecs));
            return _MINS_TIME_LEN;
        }

        if (uline.startsWith(_TIMEOUT_PART, startPoint)) {
            buffer.append(waitSecs);
            return _TIMEOUT_LEN;
        }

        LogFile.println("UserRemoved:Invalid insertion command:" + uline.
                        substring(startPoint));

        throw new IOException("Invalid insertion.");
    }

    private String getMinsTime(int waitSecs) {
        if (waitSecs < 1)
            return "1/2 ";

        int numMins = waitSecs / 60;
        int remainSecs = waitSecs - (numMins * 60);

        if (remainSecs < 30 && numMins < 1)
            return "1/2";

        if (numMins < 1)
            return "1";
        else {
            if (remainSecs >= 45)
                return Integer.toString(numMins + 1);
            else {
                if (remainSecs < 15)
                    return Integer.toString(numMins);
                else
                    return Integer.toString(numMins) + " 1/2";
            }
        }
    }

}
