/*
 * Runs an external CGI program for the request path and relays its output to the client, once the
 * session is valid and the manager grants access. service asks _cgiManager for an invocation and
 * branches on its access code. runCgi builds a CGI/1.1 environment and starts the process. It then
 * feeds the request body to the script on one thread and discards its error output on another. On
 * the current thread it turns the script's header block into response headers, cookies and a
 * status, then copies the rest of the output or hands it to the inserter's smart page path.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * a CGI servlet..........
 **/
public class CGIServlet extends Inserter {
    /**
     * Used only by runCgi, to localise the message sent when the script cannot be started.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Shared by all instances: it decides access for a user and path, turns the script path into
     * the command line, and supplies extra environment entries.
     */
    protected static CGIManager _cgiManager = CGIManager.getInstance();
    private static final String EXPIRES = "expires";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String SECURE = "secure";
    /**
     * The expires attribute must match this pattern exactly for buildCookie to turn it into a max
     * age; other formats are logged and ignored.
     */
    private static final String COOKIE_DATE_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss zzz";
    /**
     * Static and shared by every request thread, so buildCookie locks it while parsing; each init
     * call replaces it.
     */
    private static SimpleDateFormat _formatter;

    /**
     * most things are done for us in the super class, Inserter......
     **/
    public void init(ServletConfig sc) throws ServletException {
        super.init(sc);
        // No locale is given, so day and month names in cookie dates are parsed in the JVM default
        // locale.
        _formatter = new SimpleDateFormat(COOKIE_DATE_FORMAT);
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        CgiInvokation invoke = null;
        String base = null;
        HttpSession session = null;
        String userName = null;

        // When validation fails, this method writes nothing more and the script is not run.
        if (!validateSession(req, res)) {
            return;
        }

        setNoCache(res);

        userName = getUserName(req, res);
        // The path info names the script below the servlet mapping; together with the user it is
        // what the manager checks.
        base = req.getPathInfo();
        invoke = _cgiManager.allow(userName, base);

        // Code 0 runs the script, and 1 sends only a forbidden status with no body. Code 2 and any
        // other value give the not-found page.
        switch (invoke.getAccess()) {
        case 0:
            {
                try {
                    runCgi(invoke, req, res);
                } catch (IOException IOEx) {
                    String message = IOEx.getMessage();
                    // log the error and then return the file not found message to the client...........
                    LogFile.println("Error invoking CGI. - " + (message == null ? "" : message));

                    fileNotFound(req, res);
                }
            }
            break;
        case 1:
            {
                res.setStatus(res.SC_FORBIDDEN);
            }
            break;
        case 2:
            {
                res.setStatus(res.SC_NOT_FOUND);
                fileNotFound(req, res);
            }
            break;
        default:
            {
                fileNotFound(req, res);
                res.setStatus(res.SC_NOT_FOUND);
            }
            break;
        }
    }

    /**
     * run the CGI....
     **/
    protected void runCgi(CgiInvokation invoke, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        // The locale saved at login picks the language of the failure message; it has no effect on
        // the script itself.
        NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"), "cgiservlet");

        String fullPath = invoke.getFullPath();
        // now get the enviromental variables.............
        String[] enviroment = getCgiEnvironment(req, res);

        // Writes each variable to the debug log, and only when debugging is on.
        dumpEnvironment(enviroment);

        fullPath = _cgiManager.formatCGICommand(fullPath);

        try {
            // Passing an environment array means the child gets only these variables, not the
            // server's own. The command string is split on whitespace into program and arguments.
            final Process process = Runtime.getRuntime().exec(fullPath, enviroment);
            // Started before stdout is read so that a script writing heavily to stderr cannot
            // stall.
            drainErrorStream(process);
            // The body goes to the script on its own thread while the output is read here, so
            // neither side waits on a full pipe.
            Thread bodyWriter = new Thread() {
                public void run() {
                    pipeRequestBody(req, process);
                }
            };
            bodyWriter.start();
            try {
                InputStream is = process.getInputStream();
                LineNumberReader lineReader = new LineNumberReader(new InputStreamReader(is));

                // we could read this in a thread?
                Hashtable httpHeaders = getHTTPHeaders(lineReader);
                // Hashtable keys come back in no fixed order, so headers are applied in an
                // unpredictable order.
                Enumeration headers = httpHeaders.keys();

                while (headers.hasMoreElements()) {
                    String name = headers.nextElement().toString();
                    String[] valueArray = (String[]) httpHeaders.get(name);
                    String cookieHeaders = "";

                    for (int i = 0; i < valueArray.length; i++) {
                        String value = valueArray[i];

                        // Each Set-Cookie value is parsed into its own Cookie, so a script may set
                        // several cookies.
                        if (name.equalsIgnoreCase("Set-Cookie")) {
                            cookieHeaders = cookieHeaders + ": " + value;
                            Cookie cookie = buildCookie(value);

                            res.addCookie(cookie);
                        } else if (name.equalsIgnoreCase("Status")) {
                            try {
                                // The leading number of a Status value such as "404 Not Found"
                                // sets the status. A value that does not start with a number is
                                // ignored.
                                res.setStatus(new Integer(value.trim().split("\\s+")[0]).intValue());
                            } catch (NumberFormatException NFE) {
                                // if there is an NFE we don't need to bother
                                // 		about it.
                            }
                        } else {
                            // setHeader replaces any earlier value, so when a name repeats only
                            // its last value reaches the client.
                            res.setHeader(name, value);
                        }
                    }
                }

                StringBuffer cg = new StringBuffer();
                // The writer is taken only after every header and the status are set; the reader
                // is now positioned at the first body line.
                PrintWriter out = res.getWriter();
                String line = null;

                // The first body line is checked only when the invocation allows smart pages. The
                // peek leaves that line in the stream for whichever branch runs.
                if (invoke.useSmartPage() && isSmartPage(lineReader)) {
                    serveInserterPage(req, res, lineReader, out);
                } else while ((line = lineReader.readLine()) != null) {
                        // Flushing each line sends output to the client as the script produces it
                        // instead of buffering it all.
                        out.println(line);
                        out.flush();
                    }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Ends the script if it is still running once its output is done or reading
                // failed. Joining waits for the body writer, which still reads from the request,
                // before the request finishes.
                process.destroy();
                try {
                    bodyWriter.join();
                } catch (InterruptedException ie) {
                    // the request ends anyway
                }
            }
        } catch (Exception e) {
            // Reached mainly when exec fails, for example when the file is missing or not
            // executable.
            e.printStackTrace();
            String msg = req.getServletPath() + req.getPathInfo();

            LogFile.println("Failed to execute CGI \"" + msg + "\". Check that the file exists and is executable.");

            PrintWriter out = res.getWriter();

            // The path is converted to entities because it is placed inside the HTML message.
            Object[] args = { Utility.convertToEntities(msg) };

            out.println(translator.format("runcgi.failedexecute", "Failed to execute CGI \"{0}\". Contact your administrator.", args));

            out.close();
        }
    }

    /**
     * check whether the page is a smartpage or not...........
     **/
    private boolean isSmartPage(LineNumberReader lineReader) throws IOException {
        // The reset below works only if the first line fits within these 1024 characters.
        lineReader.mark(1024);

        String smartPageIndicator = lineReader.readLine();

        lineReader.reset();

        // Upper-casing the line makes the marker case-insensitive, and the marker may appear
        // anywhere on the first line.
        if (smartPageIndicator != null && smartPageIndicator.toUpperCase().indexOf("<!-- ENABLE:SMARTPAGE -->") != -1) {
            return true;
        }

        return false;
    }

    /**
     * get the CGI enviroment variables.
     **/
    private String[] getCgiEnvironment(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String userName = null;

        try {
            // The user name fills WEBTOP_USER; if the lookup fails, the variable becomes
            // "WEBTOP_USER=null".
            userName = getUserName(req, res);
        } catch (ServletException se) {
            // this will not get thrown here..... but just in the case someone
            // uses this and the session variable gets deleted.
            LogFile.println(se.getMessage());
        }

        // String concatenation turns absent values into "null"; for example, a request without a
        // Forwarded header gives "HTTP_FORWARDED=null". CONTENT_LENGTH is -1 when the length is
        // unknown, and SCRIPT_NAME carries the full request URI.
        String[] environment = { "AUTH_TYPE=" + req.getAuthType(), "CONTENT_LENGTH=" + req.getContentLength(), "CONTENT_TYPE=" + req.getContentType(), "GATEWAY_INTERFACE=CGI/1.1", "HTTP_ACCEPT=" + req.getHeader("Accept"), "HTTP_ACCEPT_CHARSET=" + req.getHeader("Accept-Charset"), "HTTP_ACCEPT_ENCODING=" + req.getHeader("Accept-Encoding"), "HTTP_ACCEPT_LANGUAGE=" + req.getHeader("Accept-Language"), "HTTP_FORWARDED=" + req.getHeader("Forwarded"), "HTTP_HOST=" + req.getHeader("Host"), "HTTP_PROXY_AUTHORIZATION=" + req.getHeader("Proxy-authorization"), "HTTP_USER_AGENT=" + req.getHeader("User-Agent"), "PATH_INFO=" + req.getPathInfo(), "PATH_TRANSLATED=" + req.getPathTranslated(), "QUERY_STRING=" + getQueryString(req), "REMOTE_ADDR=" + req.getRemoteAddr(), "REMOTE_HOST=" + req.getRemoteHost(), "REMOTE_USER=" + req.getRemoteUser(), "REQUEST_METHOD=" + req.getMethod(), "SCRIPT_NAME=" + req.getRequestURI(), "SERVER_NAME=" + req.getServerName(), "SERVER_PORT=" + req.getServerPort(), "SERVER_PROTOCOL=" + req.getProtocol(), "SERVER_SOFTWARE=" + getServletContext().getServerInfo(), "HTTP_COOKIE=" + createHTTPCookieString(req), "WEBTOP_USER=" + userName };
        // Extra variables from the manager follow the standard ones and are copied into a new
        // array only when there are any.
        String[] additionalEnviromentVaribles = _cgiManager.getEnviromentVariables();

        if (additionalEnviromentVaribles.length > 0) {
            ArrayList totalEnviromentVariblesList = new ArrayList();

            for (int i = 0; i < environment.length; i++) {
                totalEnviromentVariblesList.add(environment[i]);
            }

            for (int i = 0; i < additionalEnviromentVaribles.length; i++) {
                totalEnviromentVariblesList.add(additionalEnviromentVaribles[i]);
            }

            String[] totalEnviromentVaribles = new String[totalEnviromentVariblesList.size()];

            for (int i = 0; i < totalEnviromentVariblesList.size(); i++) {
                totalEnviromentVaribles[i] = (String) totalEnviromentVariblesList.get(i);
            }

            return totalEnviromentVaribles;
        }

        return environment;
    }

    /**
     * get a list of HTTP headers from the passed reader.
     **/
    private Hashtable getHTTPHeaders(LineNumberReader lineReader) throws IOException {
        // Maps each header name to its values in the order the script printed them.
        Hashtable keyMap = new Hashtable();
        String header = "";

        // Only resets the line counter; it does not move the reader.
        lineReader.setLineNumber(0);

        // The first blank or whitespace-only line ends the header block, as CGI requires, leaving
        // the reader at the start of the body.
        while ((header = lineReader.readLine()) != null && header.trim().length() != 0) {
            int indexOfColon = header.indexOf(':');
            // The name is kept exactly as written, neither trimmed nor case-folded. For example,
            // "Content-Type: text/html" gives key "Content-Type" and value "text/html", while
            // "status" and "Status" become separate keys.
            String key = header.substring(0, indexOfColon);
            String value = header.substring(indexOfColon + 1).trim();

            if (keyMap.containsKey(key)) {
                // if the key already exists joins the current value with the
                // previous one
                String[] oldArray = (String[]) keyMap.get(key);
                String[] newArray = new String[oldArray.length + 1];
                int i;

                for (i = 0; i < oldArray.length; i++) {
                    newArray[i] = oldArray[i];
                }

                // The new value goes last, so repeated headers keep the order in which they
                // arrived.
                newArray[i] = value;
                keyMap.remove(key);
                keyMap.put(key, newArray);
            } else {
                String[] valueArray = { value };

                keyMap.put(key, valueArray);
            }
        }

        return keyMap;
    }

    /**
     * get the query string......
     **/
    private String getQueryString(HttpServletRequest req) {

        // A GET passes the raw query string. Other methods rebuild one from the decoded
        // parameters; for example, a=1, a=2 and b=x give "a=1&a=2&b=x".
        if (req.getMethod().equalsIgnoreCase("GET")) {
            return req.getQueryString();
        } else {
            StringBuffer sB = new StringBuffer();
            Enumeration e = req.getParameterNames();

            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String[] values = req.getParameterValues(name);

                for (int i = 0; i < values.length; i++) {
                    sB.append(name).append("=").append(values[i]).append("&");
                }
            }

            String queryString = sB.toString();

            // With no parameters the result is null, which the environment shows as
            // "QUERY_STRING=null".
            if (queryString.length() == 0) {
                return null;
            }

            if (queryString.endsWith("&")) {
                queryString = queryString.substring(0, queryString.length() - 1);
            }

            return queryString;
        }
    }

    /**
     * build a cookie.........
     **/
    private Cookie buildCookie(String cookieAsString) {
        // Attributes are split on ';', and the first part must be the name=value pair that names
        // the cookie.
        StringTokenizer mainTokenizer = new StringTokenizer(cookieAsString, ";");

        if (mainTokenizer.hasMoreTokens()) {
            // get the mandatory first key=value pair
            String cookieString = mainTokenizer.nextToken();
            int indexOfEqual = cookieString.indexOf('=');
            String cookieKey = cookieString.substring(0, indexOfEqual).trim();
            String cookieValue = cookieString.substring(indexOfEqual + 1).trim();
            Cookie cookie = new Cookie(cookieKey, cookieValue);
            // Tracks the secure flag so that only its first appearance is applied.
            boolean secureCaseHandled = false;
            int counter = 0;

            // get the optional cookie values....
            while (mainTokenizer.hasMoreTokens()) {
                String cookieParameter = mainTokenizer.nextToken();

                // Only the first bare "secure" flag is taken. Any other attribute without '=',
                // such as HttpOnly or a second secure, is skipped.
                if (!secureCaseHandled && cookieParameter.trim().equalsIgnoreCase("secure")) {
                    cookie.setSecure(true);
                    secureCaseHandled = true;
                    continue;
                }

                indexOfEqual = cookieParameter.indexOf('=');
                if (indexOfEqual < 0) {
                    continue;
                }
                cookieKey = cookieParameter.substring(0, indexOfEqual).trim();
                cookieValue = cookieParameter.substring(indexOfEqual + 1).trim();

                if (cookieKey.equalsIgnoreCase(EXPIRES)) {
                    ParsePosition position = new ParsePosition(0);
                    Date expireTime;
                    synchronized (_formatter) {
                        // Parsing with a ParsePosition returns null instead of throwing when the
                        // text does not match the pattern.
                        expireTime = _formatter.parse(cookieValue, position);
                    }

                    if (expireTime == null) {
                        LogFile.println("CGIServlet.buildCookie(): expiry time in cookie null - time not set.");
                        continue;
                    }

                    Date currentTime = new Date();
                    // The date is turned into a relative max age. For example an expiry 90 seconds
                    // ahead gives 90, and a past date gives 0, which deletes the cookie.
                    long whenToExpireInSeconds = (expireTime.getTime() - currentTime.getTime()) / 1000;

                    cookie.setMaxAge(new Long(Math.max(0L, whenToExpireInSeconds)).intValue());
                } else if (cookieKey.equalsIgnoreCase(DOMAIN)) {
                    // Domain and path are passed through unchanged; any other attribute with '='
                    // is ignored.
                    cookie.setDomain(cookieValue);
                } else if (cookieKey.equalsIgnoreCase(PATH)) {
                    cookie.setPath(cookieValue);
                }
            }

            return cookie;
        }

        // Reached when the header value is empty or holds only ';' characters.
        return null;
    }

    /**
     * create the HTTP Cookie String.
     **/
    private String createHTTPCookieString(HttpServletRequest req) {
        StringBuffer cookiesString = new StringBuffer();
        Cookie[] cookies = req.getCookies();
        boolean findValidCookie = false;

        // Without request cookies the script receives "HTTP_COOKIE=null".
        if (cookies == null || cookies.length <= 0) {
            return null;
        }

        // Creates a session if none exists, so that the session id is available to compare.
        HttpSession session = req.getSession(true);
        String sessionId = session.getId();

        for (int i = 0; i < cookies.length; i++) {
            // not using user session id.
            if (!cookies[i].getValue().equals(sessionId)) {
                if (!findValidCookie) {
                    cookiesString.append(cookies[i].getName() + "=" + cookies[i].getValue());
                    findValidCookie = true;
                } else {
                    cookiesString.append(";" + cookies[i].getName() + "=" + cookies[i].getValue());
                }
            }
        }

        // Null is also returned when every cookie was withheld.
        if (cookiesString.toString().trim().length() == 0) {
            return null;
        }

        return cookiesString.toString();
    }

    private void dumpEnvironment(String[] environment) {
        // The debug check keeps the loop and the string building out of normal runs.
        if (Utility.debug()) {
            int size = environment.length;

            for (int i = 0; i < size; i++) {
                Utility.debug(12, "CGIServlet:dumping environment: " + environment[i]);
            }
        }
    }

    /**
     * Copies the request body to the script's standard input and then closes it.
     */
    private void pipeRequestBody(HttpServletRequest req, Process process) {
        OutputStream os = process.getOutputStream();
        try {
            InputStream body = req.getInputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the body in 4 KB chunks until the request stream ends.
            while ((read = body.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // the script may stop reading its input early
        } finally {
            try {
                // Closing stdin signals end of input to the script, even when copying stopped
                // early on an error.
                os.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /**
     * Reads and discards the script's error output on its own thread, so a script that writes
     * much there does not block on a full pipe.
     */
    private void drainErrorStream(final Process process) {
        Thread drainer = new Thread() {
            public void run() {
                InputStream errors = process.getErrorStream();
                byte[] buffer = new byte[4096];
                try {
                    while (errors.read(buffer) != -1) {
                        // the error output is discarded
                    }
                } catch (IOException e) {
                    // the stream ends when the process is destroyed
                }
            }
        };
        // A daemon thread cannot keep the JVM alive, and it is never joined; it ends when the
        // process's error stream closes.
        drainer.setDaemon(true);
        drainer.start();
    }
}
