package com.velvedex.wave.servlets;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A java servlet wrapper around executables.
 *
 * The request path is mapped by the CGI manager to an executable, which is
 * run with a CGI/1.1 style environment. The headers and output of the
 * executable are then sent back to the client.
 */
public class CGIServlet extends Inserter {

    protected static CGIManager _cgiManager = CGIManager.getInstance();

    private static final String NCHOME = "nchome";
    private static final String CATALINA_BASE = "catalina.base";
    private static final String DEFAULT_HOME_UNIX = "/opt/netcool";
    private static final String DEFAULT_HOME_WIN = "C:\\Program Files\\Velvedex\\Netcool";

    private static final String EXPIRES = "expires";
    private static final String DOMAIN = "domain";
    private static final String PATH = "path";
    private static final String SECURE = "secure";
    private static final String COOKIE_DATE_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss zzz" ;
    private static SimpleDateFormat _formatter;


    public void init(ServletConfig config) throws ServletException {
        super.init(config) ;
        // The formatter is created from the cookie expiry date format.
        _formatter = new SimpleDateFormat(COOKIE_DATE_FORMAT);
    }

    /**
     * Used to process a request for the CGI servlet.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        CgiInvokation invoke = null;
        String base = null;
        HttpSession session = null;
        String userName = null;

        if(!validateSession(req, res)) {
            return;
        }

        setNoCache(res);
        userName = getUserName(req, res);
        //
        // Get the base and application path for this request.
        base = req.getPathInfo();
        //
        // Look for the alias.
        invoke = _cgiManager.allow(userName, base);
        //
        // Now let's just see what we should do with the request.
        switch (invoke.getAccess()) {
        // An access code of 0 runs the executable, 1 answers 403 and 2 answers 404. Any other code
        // is treated as not found.
        case 0:
            try {
                this.runCgi(invoke, req, res);
            }
            catch (IOException IOEx) {
                String message = IOEx.getMessage();
                LogFile.println("Error invoking CGI. - " + ((message == null) ? "" : message));
                // A failure to run the CGI is logged and answered with the not found page.
                this.fileNotFound(req, res);
            }
            break;

         case 1:
            //
            // Set the response code as error
            res.setStatus(403);
            break;

         case 2:
            res.setStatus(404);
            this.fileNotFound(req, res);
            break;

         default:
            //
            // Nothing we recognise
            this.fileNotFound(req, res);
            res.setStatus(404);
         }
    }

    /**
    * This is used to process and send the output from the CGI to the client.
    *
    * @param invoke a CgiInvokation object containing the details of the request.
    * @param req a HttpServletRequest object
    * @param res a HttpServletResponse object
    */
    protected void runCgi(CgiInvokation invoke, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        String fullPath = invoke.getFullPath();
        String[] enviroment = this.getCgiEnvironment(req, res);

        dumpEnvironment(enviroment);

        fullPath = _cgiManager.formatCGICommand(fullPath);

        try {
            //
            // Run the external process.
            Process process = Runtime.getRuntime().exec(fullPath, enviroment);
            drainErrorStream(process);
            try {
                // write out the the header
                // bytes that are greater than zero mean
                // there is more data to be received
                int numOfBytesRead = -1;
                boolean binaryData = false;
                String line = null;
                InputStream cgiStream = null;
                // The wrapper returns end of stream right after the CR LF CR LF that ends the
                // header block. The BufferedReader therefore cannot buffer body bytes, and the
                // binary branch can read the body straight from the raw process stream.
                InputStream processedStream = new StripOffHTTPHeaderInputStream(process.getInputStream());
                // The header pass below consumes bytes from this stream. This mark is what
                // processNonBinaryData tries to reset to, so text output can be read again from
                // its first header line.
                process.getInputStream().mark(Integer.MAX_VALUE);
                BufferedReader headerReader = new BufferedReader(new InputStreamReader(processedStream));

                // This stops at the first empty line or at end of stream. A header line without a
                // colon is logged and skipped.
                while ((line = headerReader.readLine()) != null && !"".equals(line)) {
                    if (line.indexOf(":") >= 0) {
                        // Got something we can get our teeth into
                        String headerType = line.substring(0, line.indexOf(":")).trim();
                        String headerValue = line.substring(line.indexOf(":") + 1).trim();

                        res.addHeader(headerType, headerValue);
                        // if we have content type header then we need to check to see if its a binary stream
                        if(headerType.toLowerCase().equals("content-type")) {
                            if(!headerValue.toLowerCase().startsWith("text")) {
                                binaryData = true;
                                res.setContentType(headerValue);
                                res.setHeader("Cache-Control", "public");
                            }
                        }
                    }
                    else {
                        LogFile.println("The header contains a corrupt line");
                    }
                }

                // Text output is re-parsed from the start by processNonBinaryData, which applies
                // Status, Set-Cookie and the other headers and may serve it as a smart page.
                if(!binaryData) {
                    processNonBinaryData(req,res, process, invoke, fullPath, enviroment);
                }
                else {
                    byte[] buffer = new byte[4096];
                    OutputStream out = res.getOutputStream();
                    cgiStream = process.getInputStream();
                    // The binary body is copied in 4096 byte chunks until the process stream ends.
                    while ((numOfBytesRead = cgiStream.read(buffer)) != -1) {
                        out.write(buffer,0,numOfBytesRead);
                     }
                    cgiStream.close();
                }
            }
            catch(IOException e) {
                Utility.printStackTrace(e);
            }
           finally {
                // The process is destroyed on every path once its output has been handled or has
                // failed.
                process.destroy();
            }
        }
        catch (Exception e) {
                Utility.printStackTrace(e);
                String msg = req.getServletPath()+req.getPathInfo();

                LogFile.println("Failed to execute CGI \"" + msg +
                "\". Check that the file exists and is executable.");
                req.setAttribute("cgimsg", msg);
                // Now pass control to the JSP page we are responsible
                // for generating the responses to the client.
                getServletContext().getRequestDispatcher("/public/cgi_post_error.jsp").forward(req,res);
            }
    }


    private void processNonBinaryData(HttpServletRequest req, HttpServletResponse res, Process process, CgiInvokation invoke, String fullPath, String[] enviroment) throws IOException {
        try {
            // This tries to rewind to the mark set in runCgi. When the reset fails with exactly
            // this message, the command is run again with the same environment, so its output is
            // read from the beginning.
            process.getInputStream().reset();
        }
        catch(IOException e) {
            if("Resetting to invalid mark".equals(e.getMessage().toString())) {
                process = Runtime.getRuntime().exec(fullPath, enviroment);
                drainErrorStream(process);
            }
        }
        InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
        LineNumberReader lineReader = new LineNumberReader(inputStreamReader);

        try {
          Hashtable httpHeaders = this.getHTTPHeaders(lineReader);
          Enumeration headers = httpHeaders.keys();
          while(headers.hasMoreElements()) {
              String name = headers.nextElement().toString();
              String[] valueArray = (String[]) httpHeaders.get(name);
              String cookieHeaders = "";
              for(int i=0; i<valueArray.length; i++) {
                  String value = valueArray[i];
                  // Every Set-Cookie value becomes a servlet Cookie. Status values must start with
                  // a numeric code, and any other header replaces a value already set under that name.
                  if(name.equalsIgnoreCase("Set-Cookie")) {
                    cookieHeaders = cookieHeaders + ": " + value;

                    Cookie cookie = buildCookie(value);
                    res.addCookie(cookie);
                  }
                  else if(name.equalsIgnoreCase("Status")) {
                    try {
                       res.setStatus(new Integer(value.split(" ")[0]).intValue());
                    }
                    catch(NumberFormatException NFE) {
                        // A non-numeric status is ignored.
                    }
                  }
                  else {
                      res.setHeader(name,value);
                  }
            }
        }

        PrintWriter out = res.getWriter();
        String outputLine = null;
        // The output is served as a smart page only when the invocation allows it and the first
        // line carries the SMARTPAGE marker.
        if(invoke.useSmartPage() && isSmartPage(lineReader)) {
            serveInserterPage(req, res, lineReader, out);
        }
        else {
            while ((outputLine = lineReader.readLine()) != null) {
                out.println(outputLine);
                out.flush();
            }
        }
        out.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(ServletException e) {
            e.printStackTrace();
        }
    }

    private boolean isSmartPage(LineNumberReader lineReader) throws IOException{
        // This peeks at the first line and restores the position, so that line is still written
        // out afterwards. The marker match ignores case.
        lineReader.mark(1024);
        String smartPageIndicator = lineReader.readLine();
        lineReader.reset();

        if(smartPageIndicator != null && smartPageIndicator.toUpperCase().indexOf("<!-- ENABLE:SMARTPAGE -->") != -1) {
            return true;
        }
        return false;
    }

    /**
    * This is used to construct the enviroment that the external process will
    * use, as per the CGI/1.1 specification.
    *
    * @param req a HttpServletRequest object.
    * @param res a HttpServletResponse object.
    */
    private String[] getCgiEnvironment(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String userName = null;

        try {
            userName = getUserName(req, res);
        }
        catch (ServletException se) {
            LogFile.println(se.getMessage());
        }

        // NCHOME is taken from the "nchome" property first. Failing that, it is the parent of
        // catalina.base. As a last resort it is a fixed default chosen by the OS name.
        String ncHome = System.getProperty(NCHOME);
        if(ncHome == null) {
            ncHome = System.getProperty(CATALINA_BASE);
            if(ncHome == null) {
                if(System.getProperty("os.name").indexOf("Windows") != -1) {
                    ncHome = DEFAULT_HOME_WIN;
                }
                else {
                    ncHome = DEFAULT_HOME_UNIX;
                }
            }
            else {
                ncHome = ncHome + "/..";
            }
            LogFile.println("CGIServlet.getEnvironment(): " 
                            + "NCHOME not defined, using " + ncHome);
        }

        // Put together the bare minimum that the external program will need.
        String[] environment = {"AUTH_TYPE=" + req.getAuthType(),
                                        "CONTENT_LENGTH=" + req.getContentLength(),
                                        "CONTENT_TYPE=" + req.getContentType(),
                                        "GATEWAY_INTERFACE=CGI/1.1",
                                        "HTTP_ACCEPT=" + req.getHeader("Accept"),
                                        "HTTP_ACCEPT_CHARSET=" + req.getHeader("Accept-Charset"),
                                        "HTTP_ACCEPT_ENCODING=" + req.getHeader("Accept-Encoding"),
                                        "HTTP_ACCEPT_LANGUAGE=" + req.getHeader("Accept-Language"),
                                        "HTTP_FORWARDED=" + req.getHeader("Forwarded"),
                                        "HTTP_HOST=" + req.getHeader("Host"),
                                        "HTTP_PROXY_AUTHORIZATION=" + req.getHeader("Proxy-authorization"),
                                        "HTTP_USER_AGENT=" + req.getHeader("User-Agent"),
                                        "PATH_INFO=" + req.getPathInfo(),
                                        "PATH_TRANSLATED=" + req.getPathTranslated(),
                                        "QUERY_STRING=" + this.getQueryString(req),
                                        "REMOTE_ADDR=" + req.getRemoteAddr(),
                                        "REMOTE_HOST=" + req.getRemoteHost(),
                                        "REMOTE_USER=" + req.getRemoteUser(),
                                        "REQUEST_METHOD=" + req.getMethod(),
                                        "SCRIPT_NAME=" + req.getRequestURI(),
                                        "SERVER_NAME=" + req.getServerName(),
                                        "SERVER_PORT=" + req.getServerPort(),
                                        "SERVER_PROTOCOL=" + req.getProtocol(),
                                        "SERVER_SOFTWARE=" + this.getServletContext().getServerInfo(),
                                        "HTTP_COOKIE=" + this.createHTTPCookieString(req),
                                        "WEBTOP_USER=" + userName,
                                        "NCHOME=" + ncHome};

        // Extra variables from the CGI manager are appended after the standard ones. The standard
        // array is returned as is when there are none.
        String[] additionalEnviromentVaribles = _cgiManager.getEnviromentVariables();
        if(additionalEnviromentVaribles.length > 0 ) {
            ArrayList totalEnviromentVariblesList = new ArrayList();
            for(int i = 0; i < environment.length; i++) {
                totalEnviromentVariblesList.add(environment[i]);
            }
            for(int i = 0; i < additionalEnviromentVaribles.length; i++) {
                totalEnviromentVariblesList.add(additionalEnviromentVaribles[i]);
            }

            String[] totalEnviromentVaribles = new String[totalEnviromentVariblesList.size()];
            for(int i=0; i<totalEnviromentVariblesList.size(); i++) {
                totalEnviromentVaribles[i] = (String)totalEnviromentVariblesList.get(i);
            }

            return totalEnviromentVaribles;
        }
        else {
            return environment;
        }
    }

    /**
    * This is used to get a Hashtable of headers that have been received from
    * the external process.
    *
    * @param lineReader a LineNumberReader object.
    * @return the Hashtable of headers received from the external process.
    */
   private Hashtable getHTTPHeaders(LineNumberReader lineReader) throws IOException {
        Hashtable keyMap = new Hashtable();
        String header = "";
        //This will reset the Line number to 0
        lineReader.setLineNumber(0);
        while((header = lineReader.readLine()) != null && header.trim().length() !=0) {
            int indexOfColon = header.indexOf((int) ':');
            String key = header.substring(0, indexOfColon);
            String value = header.substring(indexOfColon + 1).trim();
            // A repeated header name keeps every value in arrival order. Name matching is case
            // sensitive.
            if(keyMap.containsKey(key)) {
                // Repeated header: append the value to the existing ones.
                String[] oldArray = (String[])(String[])keyMap.get(key);
                String[] newArray = new String[oldArray.length + 1];
                int i = 0;
                for(i=0; i< oldArray.length; i++ ) {
                    newArray[i] = oldArray[i];
                }
                newArray[i] = value;
                keyMap.remove(key);
                keyMap.put(key, newArray);
            }
            else {
                String[] valueArray = {value};
                keyMap.put(key, valueArray);
            }
        }
        return keyMap;
    }

    /**
    * This is used to get the query string provided by the client.
    *
    * @param req a HttpServletRequest object.
    * @return the query string, or null if there is no query string.
    */
    private String getQueryString(HttpServletRequest req) {
        // GET passes the raw query string through. Other methods rebuild it from the parameters,
        // e.g. a="1&2", b="x" gives "a=1%262&b=x" in enumeration order.
        if(req.getMethod().equalsIgnoreCase("GET")) {
            return req.getQueryString();
        }
        else {
            //For other requests, the query string has to be formed out of
            //the request parameters.
            StringBuffer sB = new StringBuffer();

            for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
                String name =  (String) e.nextElement();
                String[] values = req.getParameterValues(name);
                for(int i = 0; i < values.length; i++) {
                    sB.append(name).append("=").append(encodeSpecialCharacters(values[i])).append("&");
                }
            }

            String queryString = sB.toString();
            // This returns null when there are no parameters, and the trailing '&' is dropped.
            if(queryString.length() == 0) {
                return null;
            }
            if(queryString.endsWith("&")) {
                queryString = queryString.substring(0, queryString.length() - 1);
            }
            return queryString;
        }
    }

    private Cookie buildCookie(String cookieAsString) {
        // The first ';' separated token is the name=value pair. Later tokens are attributes: only
        // the first "secure" sets the flag, while expires, domain and path are applied and other
        // keys are ignored.
        StringTokenizer mainTokenizer = new StringTokenizer(cookieAsString, ";");
        if(mainTokenizer.hasMoreTokens()) {
            String cookieString = mainTokenizer.nextToken();
            int indexOfEqual = cookieString.indexOf('=');
            String cookieKey = cookieString.substring(0, indexOfEqual).trim();
            String cookieValue = cookieString.substring(indexOfEqual + 1).trim();
            Cookie cookie = new Cookie(cookieKey, cookieValue);

            boolean secureCaseHandled = false;
            int counter = 0;
            while(mainTokenizer.hasMoreTokens()) {
                String cookieParameter = mainTokenizer.nextToken();
                if(!secureCaseHandled && cookieParameter.trim().equalsIgnoreCase(SECURE)) {
                    cookie.setSecure(true);
                    secureCaseHandled = true;
                }
                else {
                    indexOfEqual = cookieParameter.indexOf('=');
                    if(indexOfEqual < 0) {
                        continue;
                    }
                    String cookieParameterKey = cookieParameter.substring(0, indexOfEqual).trim();
                    String cookieParameterValue = cookieParameter.substring(indexOfEqual + 1).trim();

                    if(cookieParameterKey.equalsIgnoreCase(EXPIRES)){
                        ParsePosition position = new ParsePosition(0);
                        Date expireTime = new SimpleDateFormat(COOKIE_DATE_FORMAT).parse(cookieParameterValue,  position);
                        // An expiry that does not match the cookie date format is logged and
                        // leaves the max age unset.
                        if(expireTime == null) {
                            String msg = "CGIServlet.buildCookie(): expiry time in cookie null - time not set.";
                            LogFile.println(msg);
                        }
                        else {
                            Date currentTime = new Date();
                            // The expiry date becomes a max age relative to now. For example, a
                            // date 90 seconds ahead gives 90, and a past date gives 0, which
                            // deletes the cookie.
                            long whenToExpireInSeconds = (expireTime.getTime() - currentTime.getTime())/1000;
                            cookie.setMaxAge(new Long(Math.max(0, whenToExpireInSeconds)).intValue());
                        }
                    }
                    else if(cookieParameterKey.equalsIgnoreCase(DOMAIN)) {
                        cookie.setDomain(cookieParameterValue);
                    }
                    else if(cookieParameterKey.equalsIgnoreCase(PATH)) {
                        cookie.setPath(cookieParameterValue);
                    }
                }
            }
            return cookie;
        }
        else {
            return null;
        }
    }
    /**
    * This is used to provide the HTTP_COOKIE as per RFC.
    *
    * @param req a HttpServletRequest object.
    * @return the HTTP cookies.
    */
    private String createHTTPCookieString(HttpServletRequest req) {
        StringBuffer cookiesString = new StringBuffer();
        Cookie[] cookies = req.getCookies();
        boolean findValidCookie = false;

        // This returns null when the request has no cookies or when only session-id cookies
        // remain.
        if (cookies == null || cookies.length <= 0) {
            return null;
        }
        else {
            // A session is created if none exists, so the session cookie can be excluded from
            // HTTP_COOKIE.
            HttpSession session = req.getSession(true);
            String sessionId = session.getId();
            for (int i = 0; i < cookies.length; i++) {
                // Cookies whose value equals the session id are never passed to the script. The
                // rest are joined as "n1=v1;n2=v2".
                if(!cookies[i].getValue().equals(sessionId)){
                    if(!findValidCookie) {
                        cookiesString.append(cookies[i].getName() + "=" + cookies[i].getValue());
                        findValidCookie = true;
                    }
                    else {
                        cookiesString.append(";"+cookies[i].getName() + "=" + cookies[i].getValue());
                    }
                }
            }
            if(cookiesString.toString().trim().length() == 0) {
                return null;
            }
            else {
                return cookiesString.toString();
            }
        }
    }

    /**
    * Dumps the current enviroment via a call to log.
    */
    private void dumpEnvironment(String[] environment) {
        if (Utility.debug()) {
            int size = environment.length;
            for (int i = 0; i < size; i++) {
                Utility.debug(12, "CGIServlet:dumping environment: " + environment[i]);
            }
        }
    }

    /**
     * Reads and discards the error output of the process so it cannot block.
     */
    private void drainErrorStream(Process process) {
        final InputStream errorStream = process.getErrorStream();
        Thread drainer = new Thread() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    while (errorStream.read(buffer) != -1) {
                        // The error output is discarded.
                    }
                }
                catch (IOException e) {
                    // The stream ends when the process is destroyed.
                }
            }
        };
        drainer.setDaemon(true);
        drainer.start();
    }

    /**
     * This is used to encode the '&' and '=' characters of a request
     * parameter value using java's URLEncoder.
     */
    public String encodeSpecialCharacters(String value) {
        // Only '&' and '=' are encoded, to "%26" and "%3D", so they cannot split the rebuilt query
        // string.
        String[] specialCharacters = {"&","="};
        String encodedString = value;
        for(int i=0; i<specialCharacters.length; i++) {
            int charPos = value.indexOf(specialCharacters[i]);
            if(charPos != -1) {
                try {
                    String encodedCharacter = URLEncoder.encode(value.charAt(charPos) + "", "UTF-8");
                    encodedString = encodedString.replaceAll(specialCharacters[i], encodedCharacter);
                }
                catch(UnsupportedEncodingException e) {
                    LogFile.println("UTF-8 encoding is not supported");
                }
                encodeSpecialCharacters(encodedString);
            }
        }
        return encodedString;
    }

    //////////////////////////////////////////////////////////////
    // This class is used to strip off the HTTP headers from
    // the InputStream.
    // It represents a Finite State Machine (FSM) with state 4 as
    // the accepting state.
    //
    //
    // STATE 0 ------CR----> STATE 1 ------LF----> STATE 2
    //    |                                          ^  |
    //    +-------------------LF---------------------+  |
    //                                                  |
    //            STATE 4 <-----LF----- STATE 3 <--CR---+
    //
    // Any other character returns the machine to state 0.
    //
    // The idea of the FSM is to read the input character by character
    // and update the state. So If following characters
    // are read: CR LF CR ......
    // the state is: 0 1 2 3 .....
    // until we reach the final state 4 and then we stop reading.
    //
    /////////////////////////////////////////////////////////////


    public class StripOffHTTPHeaderInputStream extends InputStream {
        private static final int POSITION = 0;
        private static final int FIRST_CR = 1;
        private static final int FIRST_LF = 2;
        private static final int SECOND_CR = 3;
        private static final int STRIP_OFF_HTTP_HEADER_END = 4;

        private int currentPos;
        private InputStream inputStream;

        StripOffHTTPHeaderInputStream(InputStream inputStreamParam) {
            this.inputStream = inputStreamParam;
            currentPos = POSITION;
        }

       /**
        * The states follow the diagram above. This returns -1 once state 4 is reached, without
        * reading further from the wrapped stream.
        */
       public int read() throws IOException {
        // if we got to the end of the http header then stop
        if( currentPos == STRIP_OFF_HTTP_HEADER_END) {
            return -1;
        }

        int valueOfByte = inputStream.read();

        // NB - '\r' = Carriage Return = CR = 13 == 0x0D
        if(valueOfByte == 13) {
            switch(currentPos) {
                case POSITION:
                    currentPos = FIRST_CR;
                    break;
                case FIRST_LF:
                    currentPos = SECOND_CR;
                    break;
                default:
                    break;
            }
        }
        // NB - '\n' = Line Feed = LF = 10 == 0x0A
        else if(valueOfByte == 10) {
            switch(currentPos) {
                // A bare LF also counts as a line end. A second LF in state 2 ends the header, as
                // does a CR followed by an LF.
                case POSITION:
                    currentPos = FIRST_LF;
                    break;
                case FIRST_CR:
                    currentPos = FIRST_LF;
                    break;
                case FIRST_LF:
                    currentPos = STRIP_OFF_HTTP_HEADER_END;
                    break;
                case SECOND_CR:
                    currentPos = STRIP_OFF_HTTP_HEADER_END;
                    break;
                default:
                    break;
            }
        }
        else {
            // Any other byte, including end of stream (-1), restarts the match.
            currentPos = POSITION;
        }
        return valueOfByte;
       }
    }
}
