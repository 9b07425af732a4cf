package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.StreamCopier;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * A servlet that "fixes up" pages before serving. It alters certain areas of
 * the page according to information it gets from the database.
 *
 * @see InserterPage
 *
 */
public class Inserter
        extends NCOHandlerServlet
        implements InserterConstants {

    private NCWTranslatorFactory _tranFactory =
            NCWTranslatorFactory.getInstance();

    private static final String _badInsertCommandFound =
            "<P>Bad Insert Command Found</P>Line is<BR> <I>&lt;!-- {0} </I>" +
            "<P>";
    private static final String badInsertCommandFound1 = "<P>";
    private static final String badInsertCommandFound2t =
            "Bad Insert Command Found";
    private static final String badInsertCommandFound3 = "</P>";
    private static final String badInsertCommandFound4t = "Line is";
    private static final String badInsertCommandFound5 = "<BR> <I>&lt;!-- ";

    private static final String errorPage = "Error Page";
    private static final String errorFileNotFound =
            "Error - File Not Found";
    private static final String errorFileNotReadable =
            "IO Error - File Not readable";

    /**
     * The fileserver's system base turned into a canonical name.
     *
     */
    protected static final String _systemFileBase =
            WebtopProps.getInstance().getFileProperty("system.directory");
    /**
     * The file not found page name.
     *
     */
    protected static final String _fileNotFoundPage = "filenotfound.html";

    /**
     * Stores a refernce of the ACLManager.
     */
    ACLManager aclmanager = ACLManager.getInstance();

    private TableViewHandler _tableViewHandler = new TableViewHandler();

    private MapViewHandler _mapViewHandler = new MapViewHandler();

    protected String _fileBase;
    private static final String _WAAPI_DTD = "waapi.dtd";
    private static final String PUBLIC_DIRECTORY =
            System.getProperty("public_directory", null);
    private static final String FWD_SLASH = "/";

    /**
     * Initialises the canonical files base
     */
    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        _fileBase =
                WebtopProps.getInstance().getFileProperty("file.base");
    }

    /**
     * Handles GET requests by serving the requested page.
     *
     * @param req implicit parameter.
     *
     * @param res implicit parameter.
     *
     * @exception ServletException if an error occurs.
     *
     * @exception IOException if an I/O error occurs.
     *
     */
    public void doGet(HttpServletRequest req,
            HttpServletResponse res)
            throws ServletException, IOException {
        String uri = req.getRequestURI();
        // relativize strips the context path. Example: context "/webtop" and URI
        // "/webtop/Default/x.html" give "Default/x.html", and the slash is added back just below.
        String relativeURI = URI.create(req.getContextPath()).
                relativize(URI.create(uri)).toString();

        // make sure we get a leading slash despite our request URI.
        if(!relativeURI.startsWith(FWD_SLASH)){
            relativeURI = FWD_SLASH + relativeURI;
        }
        String pagename = URLDecoder.decode(relativeURI, "UTF-8");
        // The decoded path is normalized so that "." and ".." segments cannot make a page look
        // like the wAAPI DTD or part of the public area. The session check below tests this
        // resolved form, while the file is still looked up by the decoded pagename.
        String resolvedPath = normalizePath(pagename);
        // the wAAPI DTD and the public area are served without a session
        // check.
        if (!isWaapiDtd(resolvedPath) &&
            !isPublicAreaRequest(resolvedPath) &&
            !validateSession(req, res)) {
            return;
        }

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:URI is:-" + uri);
        }

        // if entering at the root of WAWE, redirect to the users home page...
        // Hopefully they'll have one, else we'll try and catch it later on....
        if (FWD_SLASH.equals(relativeURI)) {
            String username = getUserName(req, res);
            if (username != null) {
                UserBox ub = UserBox.getInstance();
                String homePage = ub.getUserProperty(username, "homepage");
                if ((homePage != null) && (homePage.length() > 0)) {
                    // need to check if it starts with the contextPath...
                    relativeURI = URI.create(req.getContextPath()).
                                  relativize(URI.create(homePage)).toString();

                    // if the relativeURI is not homePage then it was formed
                    // within the context and so we send a forward.
                    if (!relativeURI.equals(homePage) &&
                        !relativeURI.startsWith(FWD_SLASH)) {
                        LogFile.println("Inserter Servlet: The users hompage "
                                        + "seems to be a webtop context "
                                        + "relative uri, trying to forward to "
                                        + "'" + relativeURI + "'.");
                        doRedirect(req, res, relativeURI);
                    }else{
                        LogFile.println("Inserter Servlet: The users homepage "
                                        + "seems not to be a webtop context "
                                        + "relative uri, need to send a "
                                        + "redirect to '" + relativeURI +
                                        "'.");
                        res.sendRedirect(relativeURI);
                    }
                    // Both branches commit the response, so nothing further may be written.
                    return;
                }
            }
        }

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:Page Name is:-" + pagename);
        }

        ServletContext context = getServletContext();

        String filename = context.getRealPath(pagename);

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:Filename is :-" + filename);
        }

        String mimetype = context.getMimeType(filename);

        // Files with no known MIME type are treated as UTF-8 HTML, so they go through the
        // SmartPage processing path.
        if (mimetype == null) {
            mimetype = "text/html; charset=utf-8";
        }

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:Mimetype is:-" + mimetype);
        }

        // text files are never cached.
        if (mimetype.startsWith("text")) {
            setNoCache(res);
        }

        servePage(req, res, pagename, filename, mimetype);
    }

    /**
     * Serves the named file; directories are redirected to their index page.
     *
     * @param req implicit parameter.
     *
     * @param res implicit parameter.
     *
     * @exception ServletException if an error occurs.
     *
     * @exception IOException if an I/O error occurs.
     *
     */
    protected void servePage(HttpServletRequest req,
            HttpServletResponse res,
            String pagename,
            String filename,
            String mimetype)
            throws ServletException, IOException {
        try {
            File file = new File(filename);
            String canonicalPath = file.getCanonicalPath();
            boolean isDirectory = file.isDirectory();
            if (isDirectory) {
                canonicalPath = canonicalPath + File.separatorChar;
            }
            // The containment check compares canonical paths, so symbolic links and ".." segments
            // in the real path are resolved before comparing against _fileBase. Directories get a
            // trailing separator first, so the base directory itself passes when _fileBase ends
            // with a separator.
            if (!canonicalPath.startsWith(_fileBase)) {
                LogFile.println(filename + " Not found! needs to start with " +
                                _fileBase);
                fileNotFound(req, res);
                return;
            }
            if (isDirectory) {
                // avoiding:
                // .../webtop//index.html
                // when accessed at:
                // .../webtop/Default
                if (pagename.endsWith("/")) {
                    // Trimming the trailing slash stops a double slash when the index page path,
                    // which comes from the file translator, is appended.
                    pagename = pagename.substring(0, pagename.length() - 1);
                }
                NCWFileTranslator fileTranslator = _tranFactory.
                        getFileTranslator(I18NLocale.getLocale(req), _fileBase);
                // The index page name comes from the locale's file translator, so a directory can
                // redirect to a localized index page.
                String indexPage = fileTranslator.getPathName("index.html");
                // send a redirect
                doRedirect(req, res, pagename + indexPage);

                if (Utility.debug()) {
                    Utility.debug(9, "Inserter Servlet:Redirecting from:-" +
                                  pagename + " to:-" +
                                  pagename + indexPage);
                }
                return;
            }

            if (!file.isFile()) {
                fileNotFound(req, res);
                return;
            }
            // servePage may be called directly by subclasses with a null mimetype, so the default
            // is applied again here.
            if (mimetype == null) {
                mimetype = "text/html; charset=utf-8";
            }

            // The HTML test is case sensitive beyond these two spellings, so a type such as
            // "Text/Html" is streamed as a plain file.
            if (mimetype.startsWith("text/html") ||
                mimetype.startsWith("TEXT/HTML")) {
                serveHtmlPage(req, res, file);
            } else {
                serveOtherPage(req, res, file);
            }
        } catch (FileNotFoundException fnfe) {
            fileNotFound(req, res);
        }
    }

    /**
     * Serves the file not found page.
     */
    protected void fileNotFound(HttpServletRequest req,
            HttpServletResponse res)
            throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        NCWFileTranslator fileTranslator = _tranFactory.
                getFileTranslator(locale, _systemFileBase);
        // The content type is set before getWriter, so the writer takes its charset.
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();
        res.setStatus(res.SC_NOT_FOUND);
        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:File Not Found");
        }
        try {
            // use our own version of a "file not found" page.
            out.println(Utility.readFile(fileTranslator.getFile(
                    _fileNotFoundPage).getAbsolutePath()));
        } catch (Exception IOEx) {
            // there was a problem getting at the filenotfound.html so just do
            // the usual here
            LogFile.println("Unable to process '" +
                            fileTranslator.getPathName(_fileNotFoundPage) +
                            "' page");
            // write something quick and dirty.
            out.println("<html><head><title>");
            out.println(translator.str(
                "inserter.errorpage",
                errorPage));
            out.println("</title></head>");
            out.println("<BODY><H1>");
            out.println(translator.str(
                "filenotfound.error.filenotfound",
                errorFileNotFound));
            out.println("</H1>");
            out.println("</BODY></HTML>");
        }

        // Closing the writer commits the 404 response, so callers must not write anything after
        // fileNotFound.
        out.close();
    }

    /**
     * Serve a non-html file. These files are just streamed to the client.
     *
     * @param req implicit parameter.
     *
     * @param res implicit parameter.
     *
     * @param file the file to be served via a stream.
     *
     * @exception ServletException if an error occurs.
     *
     * @exception IOException if an I/O error occurs.
     *
     */
    protected void serveOtherPage(HttpServletRequest req,
            HttpServletResponse res,
            File file)
            throws ServletException, IOException {
        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "inserter");
        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:Streaming Data");
        }
        InputStream in = null;
        int len = 0;

        // The cast to int overflows for files of 2 GB or more, which gives a wrong or negative
        // Content-Length and copy length.
        len = (int) file.length();

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:Data Length is " + len);
        }
        res.setContentLength(len);
        res.setDateHeader("Last-Modified", file.lastModified());

        in = new FileInputStream(file);
        try {
            ServletOutputStream dout = res.getOutputStream();
            StreamCopier.copy(in, dout, len);
        } catch (Exception ioe) {
            Utility.debug(9, "Inserter Servlet:File Not Readable");
            res.setContentType("text/html; charset=utf-8");
            PrintWriter out = res.getWriter();
            out.println("<html><head><title>");
            out.println(translator.str(
                "inserter.errorpage",
                errorPage));
            out.println("</title></head>");
            out.println("<BODY><H1>");
            out.println(translator.str(
                "serverotherpage.error.filenotreadable",
                errorFileNotReadable));
            out.println("</H1>");
            out.println("</BODY></HTML>");
            out.close();
        } finally {
            // The file stream is closed on every path, including after the error page has been
            // written.
            in.close();
        }
    }

    /**
     * HTML files are handled by serveInserterPage if they are SmartPages.
     *
     * @param req implicit parameter.
     *
     * @param res implicit parameter.
     *
     * @param file implicit parameter.
     *
     * @exception ServletException if an error occurs.
     *
     * @exception IOException if an I/O error occurs.
     *
     */
    protected void serveHtmlPage(HttpServletRequest req,
            HttpServletResponse res,
            File file)
            throws ServletException, IOException {
        BufferedReader in = null;
        String line;
        PrintWriter out = null;

        try {
            // charset used to read and serve the html file
            String charset = System.getProperty("html.charset", "UTF-8");
            InputStreamReader isr = null;
            FileInputStream fis = new FileInputStream(file);
            try {
                isr = new InputStreamReader(fis, charset);
            } catch (UnsupportedEncodingException e) {
                LogFile.println("Inserter:" +
                                " Caught UnsupportedEncoding Exception. \n" +
                                e.getMessage() + "\n" +
                                "Check the value of System property " +
                                "html.charset in server.init is correct." +
                                " \n" + "Current value is " +
                                "'" + charset + "', reset to " + "" +
                                "UTF-8" + "");
                // An unsupported html.charset falls back to UTF-8 rather than failing the request.
                // The charset variable is reset too, so the Content-Type header matches.
                charset = "UTF-8";
                isr = new InputStreamReader(fis, charset);
            }
            in = new BufferedReader(isr);
            String ucline = null;

            line = in.readLine();
            // An empty file sets no content type and writes no body.
            if (line != null) {
                ucline = line.toUpperCase();
                res.setContentType("text/html; charset=" + charset);
                out = res.getWriter();

                // Catch DOCTYPE lines below root and assign to out stream
                if (ucline.startsWith("<!DOCTYPE")) {
                    out.println(line);
                    line = in.readLine();
                }

                if (line != null) {
                    ucline = line.toUpperCase();
                    // Check that the page is a smartpage
                    if (ucline.startsWith("<!-- ENABLE:SMARTPAGE -->")) {
                        serveInserterPage(req, res, in, out);
                    } else {
                        out.println(line);
                        while ((line = in.readLine()) != null) {
                            out.println(line);
                        }
                    }
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    Utility.printStackTrace(ioe);
                }
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Serves a SmartPage, processing its insert commands line by line.
     *
     * @param req implicit parameter.
     *
     * @param res implicit parameter.
     *
     * @exception ServletException if an error occurs.
     *
     * @exception IOException if an I/O error occurs.
     *
     */
    protected void serveInserterPage(HttpServletRequest req,
            HttpServletResponse res,
            BufferedReader in,
            PrintWriter out)
            throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCOHandlerParameters handlerParameters =
                getHandlerParameters(req);
        InserterPage page = new InserterPage(1024);
        String line = null;
        String ucline = null;
        String username = getPossibleUserName(req, res);

        if (Utility.debug()) {
            Utility.debug(9, "Inserter Servlet:SmartPage Found");
        }

        // The fallback target is stored before the validate command runs, so a redirect to the
        // login page can return the user to this page.
        setLoginFallBack(req, res);

        // Get the next line and check for a validate command
        line = in.readLine();
        if (line != null) {
            ucline = line.toUpperCase();
            // A VALIDATE command is only honoured on the first line after the SmartPage marker.
            // Placed anywhere later, it goes through insert as an ordinary comment.
            if (ucline.startsWith("<!-- VALIDATE:")) {
                // On failure, userValidated has already sent a redirect. Nothing from the page,
                // including the DOCTYPE already written, may be added after this.
                if (!userValidated(username, line, res, locale, req)) {
                    // Nothing to do here - user validated method sends redirect
                    return;
                }
            } else {
                // Not the validate command but the line still needs to be
                // inserted/parsed
                line = insert(page, line, username, req, res, handlerParameters);
            }
        }

        // Pass remaining lines to be processed
        while ( (line = in.readLine()) != null) {
            line = insert(page, line, username, req, res, handlerParameters);
        }

        // The whole page is buffered in the InserterPage and written in one go. No SmartPage
        // output reaches the client until every line has been processed.
        out.println(page);
    }

    /**
     * sets up where a login will send users upon reset.
     *
     * @param req http The servlet request
     * @param res http The servlet response
     */
    protected void setLoginFallBack(HttpServletRequest req,
            HttpServletResponse res) {
        HttpSession sess = req.getSession(true);

        // set up so that the login servlet, if invoked, will redirect
        // to here
        if ( ( (String) sess.getValue("login.target"))
            == null) {
            // set up to go right back to here after login
            String URI = req.getRequestURI();
            String queryString = null;
            if (Utility.debug()) {
                String URL = null;
                URL = HttpUtils.getRequestURL(req).toString();
                Utility.debug(9,
                              "Inserter Servlet:Setting pagelogin.target to:"
                              + URL);
            }
            // Only the request URI is stored, without the query string.
            sess.putValue("pagelogin.target", URI);
        }
    }

    /**
     * The method generates introductory  information.
     *
     * @return the servlet info
     */
    public String getServletInfo() {
        return "Inserter Servlet";
    }

    /**
     * Processes an html line into a new InserterPage, without handler
     * parameters.
     *
     * @param line is the html line that should be processed before writing
     * out.
     * @param username represents the name of the user requesting a page.
     * @param req is the HttpRequest Servlet Object.
     * @param res is HttpResponse object.
     */
    String insert(String line,
            String username,
            HttpServletRequest req,
            HttpServletResponse res) {
        return insert(new InserterPage(1024),
                      line,
                      username,
                      req,
                      res,
                      (NCOHandlerParameters) null);
    }

    /**
     * Processes an html line into a new InserterPage.
     *
     * @param line is the html line that should be processed before writing
     * out.
     * @param username represents the name of the user requesting a page.
     * @param req is the HttpRequest Servlet Object.
     * @param res is HttpResponse object.
     * @param params conatins the parameters being passed.
     */
    String insert(String line,
            String username,
            HttpServletRequest req,
            HttpServletResponse res,
            NCOHandlerParameters params) {
        return insert(new InserterPage(1024),
                      line,
                      username,
                      req,
                      res,
                      params);
    }

    /**
     * Processes an html line into the given InserterPage. Use this when
     * processing many lines into the same page.
     *
     * @param line is the html line that should be processed before writing
     * out.
     * @param username represents the name of the user requesting a page.
     * @param req is the HttpRequest Servlet Object.
     * @param res is HttpResponse object.
     * @param params conatins the parameters being passed.
     * @param page the InsertPage object.
     */
    String insert(String line,
            String username,
            HttpServletRequest req,
            HttpServletResponse res,
            NCOHandlerParameters params,
            InserterPage page) {
        return insert(page,
                      line,
                      username,
                      req,
                      res,
                      params);
    }

    /**
     * Processes an html line, substituting any insert command it holds, and
     * appends the result to the page.
     *
     * @see Inserter#serveInserterPage
     *
     * @param page the InsertPage object.
     * @param line is the html line that should be processed before writing
     * out.
     * @param username represents the name of the user requesting a page.
     * @param req is the HttpRequest Servlet Object.
     * @param res is HttpResponse object.
     * @param handlerParameters conatins the parameters being passed.
     */
    private String insert(InserterPage page,
            String line,
            String username,
            HttpServletRequest req,
            HttpServletResponse res,
            NCOHandlerParameters handlerParameters) {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator =
                _tranFactory.getTranslator(locale, "inserter");

        if (Utility.debug()) {
            Utility.debug(20, "Insert called on line:" + line);
        }

        int startIndex = 0;
        int commentIndex = 0;
        int endIndex = 0;

        // Check for html comment start
        String orgline = line;
        // Only the first "<!--" on a line is examined. Text before it is dropped from the
        // substituted output of insert commands, but kept when the comment is not an insert.
        commentIndex = orgline.indexOf("<!--", commentIndex);
        if (commentIndex >= 0) {

            // Skipping four characters passes over "<!--". The trim allows spaces, as in "<!--
            // INSERT:".
            line = line.substring(commentIndex + 4);
            line = line.trim();
            String ucline = line.toUpperCase();
            // The "INSERT:" prefix is matched case-insensitively. Any other comment passes through
            // unchanged.
            if (!ucline.startsWith("INSERT:")) {
                // It isnt a command, so just print the line
                page.append(orgline);
                return orgline;
            }
            startIndex = 7; // First char after 'INSERT:'
            endIndex = line.indexOf("-->", startIndex);
            // A missing "-->" makes indexOf return -1, which is below 7, so an unterminated insert
            // command is reported instead of being cut short.
            if (endIndex < startIndex) {
                Object[] params = new Object[1];
                params[0] = orgline.substring(commentIndex + 4);
                line = translator.format("inserter.badinsertcommandfound",
                                         _badInsertCommandFound,
                                         params);
                page.append(line);
                return line;
            }

            // Else it<em>is</em> an insert command, so retrieve the dataname
            String command = line.substring(startIndex, endIndex);
            command = command.trim();

            // The the content appropriately
            String uccommand = command.toUpperCase();
            // getSession() creates a session when none exists, so TABLEVIEW always gets a non-null
            // session.
            HttpSession session = req.getSession();
            // the following if statement is for the maplet.
            if (uccommand.startsWith("MAPLET")) {
                return getMAPLETSubstitution(command, orgline, page, req,
                                             username, commentIndex);
            } else if (uccommand.startsWith("FILTERPAGE")) {
                return getFILTERPAGESubstitution(command, orgline, page, req,
                                                 username, commentIndex);
            } else if (uccommand.startsWith("AELMAPVIEW")) {
                return getAELMAPVIEWSubstitution(command, orgline, page,
                                                 commentIndex, req);
            } else if (uccommand.startsWith("AELENTITIESVIEW")) {
                return getAELENTITIESVIEWSubstitution(command, orgline, page,
                                                      commentIndex, req);
            } else if (uccommand.startsWith("AEL")) {
                return getAELSubstitution(command, orgline, page, commentIndex,
                                          req);
            } else if (uccommand.startsWith("USERMAPLIST")) {
                return getUSERMAPLISTSubstitution(req, command, orgline, page,
                                                  commentIndex, username,
                                                  locale);
            } else if (uccommand.startsWith("TABLESUMMARY")) {
                return getTABLESUMMARYSubstitution(command, orgline, page,
                                                   commentIndex, locale);
            } else if (uccommand.startsWith("TABLEVIEW")) {
                return getTABLEVIEWSubstitution(command, orgline, page,
                                                commentIndex, username,
                                                handlerParameters, session);
            } else if (uccommand.startsWith("USERNAME")) {
                return getUSERNAMESubstitution(command, orgline, page,
                                               commentIndex, username, locale);
            } else if (uccommand.startsWith("USERSTATISTICS")) {
                return getUSERSTATISTICSSubstitution(command, orgline, page,
                                                     commentIndex, req, res);
            } else if (uccommand.startsWith("USERSHOMEURL")) {
                return getUSERSHOMEURLSubstitution(command, orgline, page,
                                                   commentIndex, username,
                                                   locale, req);
            } else if (uccommand.startsWith("USERSTIMEZONE")) {
                return getUSERSTIMEZONESubstitution(command, orgline, page,
                                                    commentIndex, username,
                                                    locale);
            } else if (uccommand.startsWith("SESSIONIDVAR")) {
                return getSESSIONIDVARSubstitution(command, orgline, page,
                                                   commentIndex, username, req);
            }
            /* For all other commands */
            // check to see if another class handles the inserter command
            line = handleOtherInserterCommands(line, command, locale);
            page.append(line);

            return line;
        } // end if for html comments line processing
        // Else this is not an insert command, so just print the line
        if (Utility.debug()) {
            Utility.debug(20, "Returning line:" + line);
        }
        // The original line is never null here, because indexOf was already called on it. The
        // check only guards this final append.
        if (line != null) {
            page.append(line);
        }
        return line;
    }

    /**
     * Validate the users permissions. Should the user be validated against the
     * ACLManager.
     *
     * @param commanddata the command data from the smartpage.
     * @param username the name of the user we wish to authenticate.
     */
    private boolean _validate(String commanddata,
            String username) {
        // The command data has the form "acl,url". Without a comma, validation always fails, and
        // _url then falls back to the context path.
        int i = commanddata.indexOf(',');
        if (i == -1) {
            return false;
        }
        String aclname = commanddata.substring(0, i);
        if (Utility.debug()) {
            Utility.debug(9, "User " + username + " found");
            Utility.debug(9, "ACL " + aclname + " found");
        }
        // Users who are not logged in never pass an ACL check.
        if (username == null) {
            if (Utility.debug()) {
                Utility.debug(9, "User " + username + " not logged in");
            }
            return false;
        }
        if (aclmanager.isValid(aclname, username)) {
            return true;
        }
        return false;
    }

    /**
     * a method to return the url to redirect users who are not validated to.
     *
     * @param commanddata the command data from the smartpage.
     * @param userName represents the name of the user browsing the smartpage.
     * @param req the http request.
     */
    private String _url(String commanddata,
            String userName,
            HttpServletRequest req) {
        int i = commanddata.indexOf(',');
        String contextPath = req.getContextPath();
        // Without a comma there is no target URL, so the user is sent to the context root.
        if (i == -1) {
            return contextPath;
        }
        String url = commanddata.substring(i + 1);
        // The "%USERSHOMEURL%" placeholder resolves to the user's home page under the context
        // path, with one trailing slash removed. Example: context "/webtop" and home "/Default/"
        // give "/webtop/Default".
        if ("%USERSHOMEURL%".equals(url)) {
            UserBox ub = UserBox.getInstance();
            try {
                String line = ub.getUserProperty(userName, "homepage");

                if (line == null || line.length() == 0) {
                    url = contextPath;
                } else {

                    if (line.endsWith("/")) {
                        line = line.substring(0, line.length() - 1);
                    }

                    url = contextPath + line;
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return url;
    }

    /**
     * Checks whether the user is allowed to view the content of the current
     * page, validating against the ACLManager. Sends a redirect and returns
     * false when the user is not.
     *
     * @param username represents the name of the user browsing the smartpage.
     * @param line contains the validate command.
     */
    private final boolean userValidated(String username, String line,
            HttpServletResponse res,
            Locale locale,
            HttpServletRequest req) throws IOException {
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        // Find the acl info
        if (username == null) {
            if (Utility.debug()) {
                Utility.debug(9, "User not logged in");
            }
            // The relative "Login/" is resolved by the container against the current request URI.
            res.sendRedirect("Login/");
            Utility.debug(9, "Login/");
            // If userValidated returns false the page needs to stop
            // parsing
            return false;
        }

        int startData = line.indexOf("[");
        int endData = line.indexOf("]");
        // Check that the insertcommand is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = line.substring(4);
            line = translator.format("inserter.badinsertcommandfound",
                                     _badInsertCommandFound,
                                     params);
            res.sendRedirect(req.getContextPath());
            return false;
        }
        // The text between the first "[" and the first "]" is taken as "acl,url".
        String commandData = line.substring(startData + 1, endData);

        // Validate the user
        if (!_validate(commandData, username)) {
            if (Utility.debug()) {
                Utility.debug(9, "User not vaildated for this page");
            }
            // User not validated to see page:
            // redirect to the url in the ACLfile
            String url = _url(commandData, username, req);
            res.sendRedirect(url);
            if (Utility.debug()) {
                Utility.debug(9, url);
            }
            return false;
        }

        if (Utility.debug()) {
            Utility.debug(9, "User vaildated for this page");
        }

        return true;
    }

    /**
     * Method that handles those insert commands not handled by the insert
     * method of this class. It just returns an error Message. Subclasses can
     * override this method to handle other insert commands.
     *
     * @param line is the html line that should be processed.
     * @param command is insert command.
     * @param locale the locale of the error message.
     */
    protected String handleOtherInserterCommands(String line, String command,
                                                 Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");

        Object[] args = {command};
        // The unknown-command message is appended after the whole remaining comment text, so the
        // command stays visible in the page source.
        String unknownCommand = "<P> "
                                + translator.format(
                                        "handleotherinsertercommands.error." +
                                        "unknowncommand",
                                        "Unknown command {0}",
                                        args)
                                + " <P>";
        return line + unknownCommand;
    }

    /**
     * Gets the maplet element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param req the http request.
     * @param username the current logged in user.
     * @param commentIndex the comment index.
     */
    private String getMAPLETSubstitution(String command,
            String orgline,
            InserterPage page,
            HttpServletRequest req,
            String username,
            int commentIndex) {
        // process maplet insert
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(
                req), "inserter");
        String data = command.substring(0, 6);
        // The bracket check compares the two positions and also rejects a command in which
        // either bracket is missing.
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String line = MapViewHandler.getMapView(commandData, username, req,
                                                "maplet");
        page.append(line);

        // Add Javascript
        line = MapViewHandler.getMapletJavaScript();
        page.append(line);
        // Unlike the other handlers, this one returns the whole page buffer rather than just the
        // inserted text.
        return page.toString();
    }

    /**
     * Gets the filter page element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param req the http request.
     * @param username the current logged in user.
     * @param commentIndex the comment index.
     */
    private String getFILTERPAGESubstitution(String command,
            String orgline,
            InserterPage page,
            HttpServletRequest req,
            String username,
            int commentIndex) {
        // process filter page insert
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(
                req), "inserter");
        String data = command.substring(0, 10);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");
        // Check that the insert command is correctly formed
        if (endData < startData) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        Hashtable params = null;

        try {
            String commandData = command.substring(startData + 1, endData);
            // Parse the Element
            String peStr = new String("(" + commandData + ")");
            ParsedElement parsedElement = new ParsedElement(peStr);
            params = parsedElement.getAttribs();
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }
            LogFile.println(
                    "Inserter.getFILTERPAGESubstitution() caught exception " +
                    "for user:" +
                    username);
        }

        // If FilterPage fails, the original line is returned but nothing is appended to the page,
        // so the line disappears from the output.
        String line = orgline;
        try {
            line = FilterPage.getUserFilterMap(req, username, params);
            page.append(line);
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }
            LogFile.println(
                    "Inserter.getFILTERPAGESubstitution() caught exception " +
                    "for user:" +
                    username);
        }

        return line;
    }

    /**
     * Gets the aelmapview element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param req the http request.
     */
    private String getAELMAPVIEWSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            HttpServletRequest req) {
        // process table insert
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(
                req), "inserter");
        String data = command.substring(0, 10);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String line = AELUtils.getTableViewString(
                commandData, req);
        page.append(line);
        return line;
    }

    /**
     * Gets the aelentitiesview element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param req the http request.
     */
    private String getAELENTITIESVIEWSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            HttpServletRequest req) {
        // process entities view insert
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(
                req), "inserter");
        String data = command.substring(0, 15);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String line = AELUtils.getEntitiesViewString(
                commandData, req);
        page.append(line);
        return line;
    }

    /**
     * Gets the ael element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param req the http request.
     */
    private String getAELSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            HttpServletRequest req) {
        // process entity view insert
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(
                req), "inserter");
        String data = command.substring(0, 3);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String line = AELUtils.getEntityViewString(
                commandData, req);
        page.append(line);
        return line;
    }

    /**
     * Gets the maps list element substitution.
     *
     * @param req the http request.
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param username the current logged in user.
     * @param locale the locale.
     */
    private String getUSERMAPLISTSubstitution(HttpServletRequest req,
            String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            Locale locale) {
        // process map list insert
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        String data = command.substring(0, 11);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String line = MapUtils.getUserMaps(
                req.getContextPath(), username, commandData);
        page.append(line);
        return line;
    }

    /**
     * Gets the table summary element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param locale the locale.
     */
    private String getTABLESUMMARYSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        // process TABLESUMMARY insert
        String data = command.substring(0, 12);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");
        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        // Parse the Element
        TableViewSummaryPageElement summary =
                new TableViewSummaryPageElement(commandData);
        // The summary element is appended as an object, not as text. Later TABLEVIEW commands on
        // the same page find it through getTableSummaryPageElement and fill it in, so TABLESUMMARY
        // must come before the tables it summarizes.
        page.append(summary);
        return "";
    }

    /**
     * Gets the table view element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param username the current logged in user.
     * @param handlerParameters the handler parameters.
     * @param session the http session.
     */
    private String getTABLEVIEWSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            NCOHandlerParameters handlerParameters,
            HttpSession session) {
        Locale locale = I18NLocale.getLocale(session);
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        // process table insert
        String data = command.substring(0, 9);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData || startData == -1 || endData == -1) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound,
                                            params);
            page.append(line);
            return line;
        }
        String commandData = command.substring(startData + 1, endData);
        String dataSource = null;
        int maxRows = -1;

        // Parse the Element
        if (commandData.indexOf("/") != -1 || commandData.indexOf("=") == -1) {
            // if false, this tableview insert command has new syntax
            // else:
        } else {
            // if true,this tableview insert command, "must" have the old
            // syntax.
            String peStr = new String("(" + commandData + ")");
            // The result of toLowerCase is discarded, so attribute keys must already be lowercase
            // in the page.
            peStr.toLowerCase();
            ParsedElement parsedElement = new ParsedElement(peStr);
            Hashtable params = parsedElement.getAttribs();
            dataSource = (String) params.get("datasource");
            String entity = (String) params.get("entity");
            String maxRowsParam = (String) params.get("maxrows");
            String options = (String) params.get("tableviewoptions");

            // If maxrows is missing or not a number, -1 is kept, and "maxrows=-1" is emitted.
            try {
                maxRows = Integer.parseInt(maxRowsParam);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }

            String map = (String) params.get("map");

            StringBuffer commandBuf = new StringBuffer();

            // The command is rebuilt in the new form. Example: map=m, entity=e, datasource=d and
            // maxrows=5 give "m/e/d/maxrows=5". Missing map or entity values are written as
            // "null".
            commandBuf.append(map);
            commandBuf.append(FWD_SLASH);
            commandBuf.append(entity);
            if (dataSource != null) {
                commandBuf.append(FWD_SLASH);
                commandBuf.append(dataSource);
            }
            if (options != null) {
                commandBuf.append(FWD_SLASH);
                commandBuf.append(
                        "tableviewoptions=" +
                        options);
            }
            commandBuf.append(FWD_SLASH);
            commandBuf.append("maxrows=" + maxRows);
            commandData = commandBuf.toString();
        }

        TableViewHandlerResponse response = null;
        TableViewHandlerRequest request =
                new TableViewHandlerRequest(commandData, username, dataSource,
                                            handlerParameters,
                                            page.getTableSummaryPageElement(),
                                            session);
        // The dataSource is only set for the old syntax. With the new syntax it stays null, and
        // the request carries the data inside commandData.
        response = TableViewHandler.getTableView(request, locale);

        // The summary is appended before the table itself. Only the table text is returned to the
        // caller.
        page.append(response.getSummary());
        page.append(response.getResponseString());
        return response.getResponseString();
    }

    /**
     * Gets the username display element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param username the current logged in user.
     * @param locale the locale.
     */
    private String getUSERNAMESubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            Locale locale) {
        // process username insert
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        String data = command.substring(0, 8);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        // When nobody is logged in, the placeholder "[Default User]" is shown.
        String line = username == null ? "[Default User]" : username;
        page.append(line);
        return line;
    }

    /**
     * Gets the userstatics element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param req http servlet request
     * @param res http servlet response
     */
    private String getUSERSTATISTICSSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            HttpServletRequest req,
            HttpServletResponse res) {
        // process usersstatistics insert
        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req),
                "inserter");
        String data = command.substring(0, 14);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }

        // Check authorisation - only admin can see this
        try {
            // Only admins see the statistics. Other users get an unauthorised message that echoes
            // the command. If the admin check throws, nothing is appended and the command
            // vanishes.
            if (!isUserAdmin(req, res)) {
                String line =
                        "<P>" +
                        translator.str("unauthorised.error",
                                       "Unauthorised Inserter command:")
                        + "<BR><I>&lt;!-- " +
                        orgline.substring(commentIndex + 4) + "</I><P>";
                page.append(line);
                return line;
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
            return "";
        }

        // Get info
        UserMonitor monitor = UserMonitor.getInstance();
        // All three counts are read, but only the active count is written out.
        int activeCount = monitor.numOfActiveUsers();
        int allcount = monitor.numOfUsers();
        int timingoutcount = monitor.numOfTimedOutUsers();

        Hashtable params = null;
        try {
            String commandData = command.substring(startData + 1, endData);
            // Parse the Element
            String peStr = new String("(" + commandData + ")");
            ParsedElement parsedElement = new ParsedElement(peStr);
            params = parsedElement.getAttribs();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // Build the results string
        String TD = "<td>";
        String TR = "<tr>";
        StringBuffer sb = new StringBuffer(255);
        if (params != null) {
            String tdClass = (String) params.get("tdclass");
            if (tdClass != null) {
                TD = "<td class=\"" + tdClass + "\">";
            }
            String trClass = (String) params.get("trclass");
            if (trClass != null) {
                TR = "<tr class=\"" + trClass + "\">";
            }
        }
        // With the "rows" attribute, the label and the count share one table row. Without it, each
        // gets its own row.
        if (params != null && params.get("rows") != null) {
            // Write the output with rows
            sb.append("\n" + TR + TD +
                      translator.str("inserter.activeusersessions",
                                     "Active User Sessions") + "</td>");
            sb.append("\n" + TD + translator.formatNum(activeCount) +
                      "</td>");
            sb.append("\n</tr>");
        } else {
            // Write the standard output
            sb.append("\n" + TR + TD +
                      translator.str("inserter.activeusersessions",
                                     "Active User Sessions") + "</td></tr>");
            sb.append("\n" + TR + TD + translator.formatNum(activeCount) +
                      "</td>");
            sb.append("\n</tr>");
        }

        String line = sb.toString();
        page.append(line);
        return line;
    }

    /**
     * Gets the user's home url element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param username the current logged in user.
     * @param locale the locale.
     * @param req http servlet request
     */
    private String getUSERSHOMEURLSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            Locale locale,
            HttpServletRequest req) {
        // process userhomeurl insert
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        String data = command.substring(0, 8);
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        UserBox ub = UserBox.getInstance();
        String line = ub.getUserProperty(username, "homepage");
        String contextPath = req.getContextPath();
        // When no home page is set, the context root is used. Otherwise one trailing slash is
        // removed and the context path is prefixed. Example: "/webtop" plus "/Default/" gives
        // "/webtop/Default".
        if (line == null || line.length() == 0) {
            line = contextPath;
        } else {

            if (line.endsWith("/")) {
                line = line.substring(0, line.length() - 1);
            }

            line = contextPath + line;
        }

        page.append(line);
        return line;
    }

    /**
     * Gets the users time zone element substitution.
     *
     * @param command the insert command string.
     * @param orgline the original html line.
     * @param page the inserter page.
     * @param commentIndex the comment index.
     * @param username the current logged in user.
     * @param locale the locale.
     */
    private String getUSERSTIMEZONESubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            Locale locale) {
        // process time zone insert
        NCWTranslator translator = _tranFactory.getTranslator(locale,
                "inserter");
        int startData = command.indexOf("[");
        int endData = command.indexOf("]");

        // Check that the insert command is correctly formed
        if (endData < startData) {
            Object[] params = new Object[1];
            params[0] = orgline.substring(commentIndex + 4);
            String line = translator.format("inserter.badinsertcommandfound",
                                            _badInsertCommandFound, params);
            page.append(line);
            return line;
        }
        UserBox ub = UserBox.getInstance();
        String[] timeZones =
                Utility.sortStringArray(TimeZone.getAvailableIDs());
        String userPreferdTimeZone = ub.getUserProperty(username,
                TimeZoneConstants.TIMEZONE);
        StringBuffer selectTimeZone = new StringBuffer();
        selectTimeZone.append("<SELECT NAME=\"" + TimeZoneConstants.TIMEZONE
                              + "\">\n");
        boolean timeZoneSelected = false;
        // The first pass decides whether the user's stored zone exists at all. If it does not, the
        // server's default zone is preselected instead.
        for (int i = 0; i < timeZones.length; i++) {
            if (timeZones[i].equals(userPreferdTimeZone)) {
                timeZoneSelected = true;
            }
        }
        for (int i = 0; i < timeZones.length; i++) {
            // Zone IDs that have an entry in the TimeZoneConstants mapping are left out of the
            // list.
            if (TimeZoneConstants.getMapping().get(timeZones[i]) ==
                null) {
                selectTimeZone.append("<OPTION ");
                if (timeZoneSelected && timeZones[i].equals(
                        userPreferdTimeZone)) {
                    selectTimeZone.append("SELECTED");
                } else if (timeZoneSelected == false && timeZones[i].equals(
                        TimeZone.getDefault().getID())) {
                    selectTimeZone.append("SELECTED");
                }
                selectTimeZone.append("> ");
                selectTimeZone.append(timeZones[i]);
                selectTimeZone.append("\n");
            }
        }
        selectTimeZone.append("</SELECT>");
        String line = selectTimeZone.toString();
        page.append(line);
        return line;
    }

    /**
     * Resolves "." and ".." segments of a decoded path.
     */
    private static String normalizePath(String path) {
        // Backslashes are treated as separators too, so "a\..\b" resolves the same way as
        // "a/../b". Example: "/x/./y/../z/" gives the segments [x, z] and the result "/x/z/".
        String[] parts = path.replace('\\', '/').split("/");
        List segments = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // A ".." at the top level is dropped rather than rejected, so "/../../secret"
                // resolves to "/secret" and can never climb above the root.
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            }
            segments.add(part);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            sb.append(FWD_SLASH);
            sb.append((String) segments.get(i));
        }
        // An empty or all-dot path resolves to "/", never to the empty string.
        if (sb.length() == 0) {
            return FWD_SLASH;
        }
        // A trailing separator on the input is kept, so a path that names a directory still reads
        // as one.
        if (path.endsWith(FWD_SLASH) || path.endsWith("\\")) {
            sb.append(FWD_SLASH);
        }
        return sb.toString();
    }

    private boolean isWaapiDtd(String uri) {
        // Any path ending in the DTD file name matches, in whatever directory it sits.
        if (uri != null && uri.endsWith(_WAAPI_DTD)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the uri lies in the public directory, whose pages are served
     * without a session check.
     *
     */
    private boolean isPublicAreaRequest(String uri) {
        boolean isPublic = false;
        if (PUBLIC_DIRECTORY != null && uri != null) {
            // Slashes on both sides of the directory name mean only full path segments match. With
            // "pub" configured, "/pub/a.html" matches and "/public/a.html" does not. When the
            // property is unset, nothing is public.
            if (uri.startsWith(FWD_SLASH + PUBLIC_DIRECTORY + FWD_SLASH)) {
                isPublic = true;
            }
        }
        return isPublic;
    }

    /**
     * Writes a javascript variable holding the session id.
     */
    private String getSESSIONIDVARSubstitution(String command,
            String orgline,
            InserterPage page,
            int commentIndex,
            String username,
            HttpServletRequest req) {
        // getSession() creates a session if there is none, so a fresh id is written instead of a
        // null one.
        String sessionId = req.getSession().getId();
        String line = "var sessionID = \"" + sessionId + "\"\n";
        page.append(line);
        return line;
    }

}
