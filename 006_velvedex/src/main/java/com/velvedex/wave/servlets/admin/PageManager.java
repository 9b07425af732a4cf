/*
 * Serves an admin web page for browsing and editing the files under a configured document root. A
 * GET request only renders the listing. A POST request is parsed as a multipart form, and its "Op"
 * value (the label of the button that was pressed) is matched against translated labels to pick a
 * handler. The handlers read the hidden "Directory" and "Parent" fields, which hold paths relative
 * to the root, act on the disk, and then show either the listing through mainPage or an error page
 * through errorMessage. Those pages write the same hidden fields again, so state travels between
 * requests in the form. rootdir and tmppagedir are set in init and shared by every request, and
 * the handlers check resolved paths with isUnderRoot before they read or change anything.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Web resource manager
 */
public class PageManager extends NCOAdminServlet {
    /**
     * Obtained once in the constructor and shared by all requests; each request asks it for a
     * translator that matches the session's "login.locale".
     */
    private NCWTranslatorFactory _tranFactory;

    /**
     * Fallback text for the upload error heading, passed to translator.str under the key
     * "pagemanager.whileuploadingfile".
     */
    private String _errorUpload = "while uploading File";
    private static final String _errorCreate = "";
    private static final String _errorModify = "";
    private static final String _errorDelete = "";

    private String pageTitle = "Page Manager";
    /**
     * Opening form tag printed by every page this servlet renders. Multipart encoding is required
     * because doPost parses every submission through MultipartRequestHandler. The tag is also
     * registered with the base class in init.
     */
    private static String pageAction = "<FORM action=./PageManager " +
                                       "ENCTYPE=\"multipart/form-data\" METHOD=POST>";
    /**
     * Registered with the base class in init as the error value.
     */
    private String errorReturnValue = "Return to Document Root";

    private String returnValue = "Return to Administration Menu";

    /**
     * The label fields below are the English fallbacks passed to translator.str. doPost compares
     * the submitted Op against the same translated strings, so a button's label and its dispatch
     * test must use the same key, or a click on it falls through to the generic error branch.
     */
    private String addValue = "Add file to Dir";
    private String subdirValue = "Create Sub Directory";

    private String previewFValue = "View File";
    private String deleteFValue = "Delete File";

    private String previewDValue = "View Dir";
    private String recurseDelValue = "Recursively Delete This Directory";
    private String deleteDValue = "Remove Dir";
    private String backValue = "Go back";
    private String upValue = "Parent Directory";
    private static final String pathSep = "" + File.separator;

    // replaced by the configured document root in init
    private String rootdir = "/";
    /**
     * Upload staging directory. init resets it to the "tmp" subdirectory of the document root, and
     * doPost creates it if it is absent.
     */
    private String tmppagedir = "/tmp";

    public PageManager() {
        // One factory per servlet instance, reused by every request.
        _tranFactory = NCWTranslatorFactory.getInstance();
    }

    public void init(ServletConfig config)
            throws ServletException {
        // The base class is initialised first so that its configuration is in place before the
        // action and error value are registered with it.
        super.init(config);
        super.registerAction(pageAction);
        super.registerErrorValue(errorReturnValue);
        // The document root comes from the "file.base" setting, with the shown default, and always
        // gets a separator appended. tmppagedir is built from this value before the trim below.
        rootdir = Utility.expandPath("file.base", "%%/config/docs/") + File.separator;
        Utility.debug(8, "Root dir is " + rootdir);
        tmppagedir = rootdir + "tmp" + File.separator;
        Utility.debug(8, "Path Separator is " + File.separator);
        // If the configured path already ended in a separator, the append above doubled it, so one
        // is dropped. For example "/srv/docs/" becomes "/srv/docs//" and is trimmed back to
        // "/srv/docs/". The concatenations of rootdir with a relative path rely on this single
        // trailing separator.
        if (rootdir.endsWith("" + File.separator + File.separator)) {
            rootdir = rootdir.substring(0, rootdir.length() - 1);
        }
    }

    /**
     * GET only displays a directory. Any failed session, login or admin check ends the request
     * without rendering the listing.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        if (! validateSession(req, res)) {
            return;
        }
        // Get user interface language
        Locale locale = ( Locale )req.getSession( false ).getAttribute( "login.locale" );
        // The translator is taken from the session locale under the "PageManager" bundle name, the
        // same one doPost uses to build its dispatch labels.
        NCWTranslator translator = _tranFactory.getTranslator( locale, "PageManager" );

        // make sure user is logged in
        String username = getUserName(req, res);
        if (username == null) {
            return;
        }
        if (! isUserAdmin(req, res))
            return;
        String dirvalue = req.getParameter("Directory");
        String opvalue = req.getParameter("Op");
        // A missing Directory parameter shows the document root, because mainPage treats null as
        // the empty relative path.
        mainPage(req, res, dirvalue, translator);
    }

    /**
     * Handles every form button. It checks the session and admin rights, parses the multipart
     * body, dispatches on the Op label, and releases the parsed request afterwards.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        if (! validateSession(req, res)) {
            return;
        }
        // Get user interface language
        Locale locale = ( Locale )req.getSession( false ).getAttribute( "login.locale" );
        NCWTranslator translator = _tranFactory.getTranslator( locale, "PageManager" );

        // The staging directory has to exist before parsing, because it is handed to the handler
        // as its repository path.
        File tmpdir = new File(tmppagedir);
        if (! tmpdir.exists()) {
            tmpdir.mkdirs();
        }
        String page = req.getServletPath();
        // make sure user is logged in
        String username = getUserName(req, res);
        if (username == null) {
            return;
        }
        if (! isUserAdmin(req, res))
            return;
        String type = req.getContentType();
        MultipartRequestHandler multi = new MultipartRequestHandler();
        // These settings are applied before parseRequest, which is the call that reads the request
        // body.
        multi.setSizeThreshold(0);
        multi.setRepositoryPath(tmppagedir);
        multi.setSizeMax(-1);
        try {
            multi.parseRequest(req);
        } catch(FileUploadException fue) {
            // A parse failure is rethrown as an IOException carrying the library's message, so no
            // page is rendered for it.
            throw new IOException("Error while parsing the multipart request."+fue.getMessage());
        }

        // Perform the requested Operation
        String value = multi.getParameter("Op");
        String dirvalue = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        // Without an Op value the pressed button is unknown. An error page is shown, and destroy
        // is called on this path too before returning.
        if (value == null) {
            errorMessage(req, res,
                         translator.str( "multipartreq.fromform", "from Form" ),
                         translator.str( "multipartreq.gobackandresub", "please go back and resubmit." ),
                         dirvalue, parentdir, null);
            multi.destroy();
            return;
        }
        // The labels are translated again here with the current locale and compared exactly. For
        // example, a page rendered in one locale and submitted after the session locale changed
        // reaches the else branch.
        if (value.equals(translator.str( "pagemanager.goback", backValue ))) {
            mainPage(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.addfiletodir", addValue ))) {
            processAdd(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.parentdir", upValue ))) {
            processUp(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.viewdir", previewDValue ))) {
            processGoto(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.removedir", deleteDValue ))) {
            processRemove(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.viewfile", previewFValue ))) {
            processPreview(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.deletefile", deleteFValue ))) {
            processDelete(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.recursivedelthisdir", recurseDelValue ))) {
            processRecurseRemove(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.createsubdir", subdirValue ))) {
            processSubDir(req, res, multi, translator);
        } else if    (value.equals(translator.str( "pagemanager.returntoadminmenu", returnValue ))) {
            gotoAdminMenuURL(req, res);
        } else {
            // Fallback for any Op value that matches none of the labels above.
            errorMessage(req, res,
                         translator.str( "multipartreq.fromresourceform", "from Resource Form" ),
                         translator.str( "multipartreq", "please go back and resubmit." ),
                         dirvalue, parentdir, null);
        }
        // Runs after any handler that returns normally. An exception thrown by a handler skips it.
        multi.destroy();
    }

    /**
     * Overload used by "Go back": it takes the directory from the parsed multipart fields instead
     * of the query string.
     */
    public void mainPage(HttpServletRequest req, HttpServletResponse res,
                         MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dirvalue = multi.getParameter("Directory");
        mainPage(req, res, dirvalue, translator);
    }

    /**
     * Resolves dirvalue against rootdir, computes the parent for the "Parent Directory" button,
     * rejects paths that are not directories or lie outside the root, and renders the two-panel
     * listing form. The hidden fields it writes are what every later button post reads back.
     */
    public void mainPage(HttpServletRequest req, HttpServletResponse res,
                         String dirvalue, NCWTranslator translator)
            throws ServletException, IOException {
        Utility.debug(8, "Entered Main Page - dirvalue is " + dirvalue);
        // Null is treated as the root itself.
        if (dirvalue == null) {
            dirvalue = "";
        }
        String tmpdirname;
        // A trailing separator is removed so that getParent below returns the real parent rather
        // than the directory itself. For example "a/b/" becomes "a/b".
        if (dirvalue.endsWith(File.separator)) {
            tmpdirname = dirvalue.substring(0, dirvalue.length() - 1);
        } else {
            tmpdirname = dirvalue;
        }
        File dir = null;
        // Accepts either a path relative to the root or one that already starts with rootdir.
        if (tmpdirname.startsWith(rootdir))
            dir = new File(tmpdirname);
        else
            dir = new File(rootdir + tmpdirname);
        // A null parent can only occur at the top of the file system; it is mapped to rootdir,
        // which the steps below turn into "".
        String parentdir = dir.getParent();
        if (parentdir == null) {
            parentdir = rootdir;
        }
        // With rootdir "/srv/docs/" and dirvalue "a/b/", the parent "/srv/docs/a" becomes "a".
        // With dirvalue "a/", the parent "/srv/docs" lacks the trailing separator, so it is not
        // stripped here.
        if (parentdir.startsWith(rootdir)) {
            parentdir = parentdir.substring(rootdir.length());
        }
        // That second case, where the parent is a prefix of rootdir (the root itself or above it),
        // is flattened to "" so the parent button goes to the root.
        if (rootdir.startsWith(parentdir)) {
            parentdir = "";
        }
        if (! dir.isDirectory() || ! isUnderRoot(dir)) {
            // The echoed path goes through convert and quote escaping because it appears both in
            // the message and inside a quoted hidden value.
            String safedir = convert(dirvalue).replace("\"", "&quot;");
            errorMessage(req, res,
                         translator.str( "multipartreq.invaliddir", "invalid Directory" ),
                         translator.str( "multipartreq.nosuchdir", "No Such Directory - " ) + safedir + ".",
                         safedir, parentdir, null);
            return;
        }
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str( "pagemanager.pagemanager", pageTitle ), null);
        out.println(pageAction);
        Utility.debug(8, "rootdir is " + rootdir);
        Utility.debug(8, "dirvalue is " + dirvalue);
        Utility.debug(8, "parentdir is " + parentdir);
        // Directory and Parent are posted back with every button on this form, and each handler
        // relies on them to find where it is.
        out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Directory"
                    + "\" VALUE=\"" + dirvalue + "\">");
        out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Parent"
                    + "\" VALUE=\"" + parentdir + "\">");

        out.println("<CENTER>");
        out.println("<TABLE border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
        out.println("	<TR>");
        out.println("		<TD class=\"bordersegment\">");
        out.println("		<TABLE border=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
        out.println("			<TR>");
        out.println("				<TD ALIGN=CENTER COLSPAN=2 class=\"bordersegment\">");
        // Relative values are shown with a leading separator, so the root shows as the bare
        // separator.
        if (dirvalue.startsWith(File.separator)) {
            out.println(translator.str("pageheading.currentdir", "Current Directory"));
            out.println("- " + dirvalue);
        } else {
            out.println(translator.str("pageheading.currentdir", "Current Directory"));
            out.println("- " + File.separator + dirvalue);
        }
        out.println("				</TD>");
        out.println("			</TR>");
        out.println("			<TR>");
        out.println("				<TD ALIGN=CENTER COLSPAN=2 class=\"bordersegment\">");
        out.println("<INPUT TYPE=SUBMIT NAME=\"Op\" WIDTH=\"150\" style=\"width:150\" VALUE=\"" + translator.str("pagemanager.parentdir", upValue)
                    + "\">");
        out.println("				</TD>");
        out.println("			</TR>");
        out.println("			<TR>");
        out.println("				<TD class=\"lightbordersegment\">");
        // Directory panel
        out.println("				<TABLE BORDER=0 class=\"lightbordersegment\">");
        out.println("					<TR>");
        out.println("						<TH ALIGN=CENTER>");
        out.println("						");
        out.println(translator.str("pageheading.directories", "Directories"));
        out.println("						</TH>");
        out.println("					</TR>	");
        out.println("					<TR>");
        out.println("						<TD>");
        out.println("							<TABLE >");
        out.println("								<TR>");
        out.println("									<TD VALIGN=TOP>");
        out.println("										<TABLE BORDER=0 class=\"lightbordersegment\">");
        out.println("											<TR>");
        out.println("												<TD>");
        out.println("<INPUT TYPE=submit WIDTH=\"150\" style=\"width:150\" VALUE=\"" + translator.str("pagemanager.viewdir", previewDValue)
                    + "\" NAME=\"Op\">");
        out.println("											</TD>");
        out.println("												</TR>");
        out.println("											<TR>");
        out.println("												<TD>");
        out.println("<INPUT TYPE=submit WIDTH=\"150\" style=\"width:150\" VALUE=\"" + translator.str("pagemanager.removedir", deleteDValue)
                    + "\" NAME=\"Op\">");
        out.println("												</TD>");
        out.println("											</TR>");
        out.println("										</TABLE>");
        out.println("									</TD>");
        out.println("									<TD VALIGN=TOP>");

        out.println("<SELECT SIZE=10 NAME=\"Dir\" WIDTH=\"150\" style=\"width:150\" >");

        // Directory panel. Subdirectories are emitted with a trailing separator in their option
        // value, so processGoto and processRemove can append the value to Directory without adding
        // one.
        String [] files = Utility.sortStringArray(dir.list());

        for (int n = 0; n < files.length; n++) {
            File file = new File(rootdir + dirvalue + File.separator + files[n]);
            if (file.isDirectory()) {
                out.println("<OPTION VALUE=\"" + files[n] + File.separator
                            + "\">" + files[n] + " [Dir]");
            } else if (! file.isFile()) {
                out.println("<OPTION VALUE=\"" + files[n] + "\">"
                            + files[n] + " [?]");
            }
        }

        out.println("</SELECT>");

        out.println("									</TD>");
        out.println("								</TR>");
        out.println("								</TABLE>");

        out.println("						</TD>");
        out.println("					</TR>");
        out.println("					<TR>");
        out.println("						<TD ALIGN=CENTER>");
        out.println("<INPUT TYPE=TEXT  class=\"textfield\" WIDTH=\"200\" style=\"width:200\" NAME=\"" + "SubDir" + "\">");
        out.println("						</TD>");
        out.println("					</TR>	");
        out.println("					<TR>");
        out.println("						<TD ALIGN=CENTER>");
        out.println("<INPUT TYPE=submit WIDTH=\"200\" style=\"width:200\" VALUE=\"" + translator.str("pagemanager.createsubdir", subdirValue)
                    + "\" NAME=\"Op\">");
        out.println("						</TD>");
        out.println("					</TR>	");
        out.println("				</TABLE>		");
        // File panel
        out.println("			</TD>");
        out.println("			<TD class=\"lighterbordersegment\">");
        out.println("				<TABLE BORDER=0 class=\"lighterbordersegment\">");
        out.println("					<TR>");
        out.println("						<TH ALIGN=CENTER>");
        out.print(translator.str("mainpage.files", "Files"));
        out.println("						</TH>");
        out.println("					</TR>	");
        out.println("					<TR>");
        out.println("						<TD class=\"lighterbordersegment\">");
        out.println("							<TABLE>");
        out.println("								<TR>");
        out.println("									<TD VALIGN=TOP class=\"lighterbordersegment\">");
        out.println("<SELECT SIZE=10 NAME=\"File\" WIDTH=\"150\" style=\"width:150\" >");

        // The directory is listed and sorted again for the file panel. Directories are skipped by
        // the empty branch, and regular files are marked "[File]".
        files = Utility.sortStringArray(dir.list());

        for (int n = 0; n < files.length; n++) {
            File file = new File(rootdir + dirvalue + File.separator + files[n]);
            if (file.isDirectory()) {
            } else if (file.isFile()) {
                out.println("<OPTION VALUE=\"" + files[n] + "\">"
                            + files[n] + " [File]");
            } else {
                out.println("<OPTION VALUE=\"" + files[n] + "\">"
                            + files[n] + " [?]");
            }
        }

        out.println("</SELECT>");

        out.println("									</TD>");
        out.println("									<TD VALIGN=TOP class=\"lighterbordersegment\">");
        out.println("										<TABLE BORDER=0 class=\"lightbordersegment\">");
        out.println("											<TR>");
        out.println("												<TD class=\"lighterbordersegment\">");
        out.println("<INPUT TYPE=submit WIDTH=\"150\" style=\"width:150\" VALUE=\"" + translator.str("pagemanager.viewfile", previewFValue)
                    + "\" NAME=\"Op\">");
        out.println("												</TD>");
        out.println("											</TR>");
        out.println("											<TR>");
        out.println("												<TD class=\"lighterbordersegment\">");
        out.println("<INPUT TYPE=submit WIDTH=\"150\" style=\"width:150\" VALUE=\"" + translator.str("pagemanager.deletefile", deleteFValue)
                    + "\" NAME=\"Op\">");
        out.println("												</TD>");
        out.println("											</TR>");
        out.println("										</TABLE>");
        out.println("									</TD>");
        out.println("								</TR>");
        out.println("								</TABLE>");
        out.println("						</TD>");
        out.println("					</TR>");
        out.println("					<TR>");
        out.println("						<TD ALIGN=CENTER>");
        // This upload input shares the name "File" with the select above. processAdd reads uploads
        // through getFileNames and getFile, while processPreview and processDelete read the
        // selected name through getParameter("File").
        out.println("<INPUT TYPE=FILE class=\"fileinput\" WIDTH=\"200\" style=\"width:200\"  NAME=\"" + "File" + "\">");
        out.println("						</TD>");
        out.println("					</TR>");
        out.println("					<TR>");
        out.println("						<TD ALIGN=CENTER>");
        out.println("<INPUT TYPE=submit WIDTH=\"200\" style=\"width:200\" VALUE=\"" + translator.str("pagemanager.addfiletodir", addValue)
                    + "\" NAME=\"Op\">");
        out.println("						</TD>");
        out.println("					</TR>	");
        out.println("				</TABLE>		");
        out.println("			</TR>	");

        // Help row
        out.println("			<TR>");
        out.println("				<TD colspan=2 align=center class=\"bordersegment\">");
        out.println("					&nbsp;<br>");
        // The help button and return button only appear when the base class reports that they are
        // required.
        if (helpButtonRequired()) {
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_page_manager.htm", null, 150, translator);
        }
        out.println("				</TD>	");
        out.println("			</TR>");
        // Finish the page
        if (returnButtonRequired()) {
            out.println("<tr><td class=\"borderSegment\">&nbsp");
            out.println("</td></tr>");
            out.println("<tr><td align=\"center\" colspan=\"2\">");
            writeReturnButton(out);
            out.println("</td></tr>");
        }
        out.println("		</TABLE>");

        out.println("		</TD>");
        out.println("	</TR>");
        out.println("</TABLE>");

        out.println("</FORM></CENTER></BODY></HTML>");
        // The writer is closed once the page is complete.
        out.close();
    }

    /**
     * "View Dir": joins the current relative directory with the selected subdirectory. For example
     * "a/" plus "b/" gives "a/b/". mainPage then checks that the result exists and lies under the
     * root.
     */
    public void processGoto(HttpServletRequest req, HttpServletResponse res,
                            MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }

        String newdir = multi.getParameter("Dir");
        String dirname = rootdir + dir + newdir;
        File file = new File(dirname);

        // No subdirectory was selected, which includes the case where the user picked an entry in
        // the file list instead.
        if (newdir == null) {
            errorMessage(req, res,
                         translator.str("newdir.notadir", "not a Directory"),
                         translator.str("newdir.selectdir", "Select a Directory to View<br>or<br>Choose 'View File' to view a file."), dir, parentdir, null);
        } else {
            mainPage(req, res, dir + newdir, translator);
        }
    }

    /**
     * "Parent Directory": shows the directory named by the Parent field that mainPage wrote, after
     * checking it is a directory under the root.
     */
    public void processUp(HttpServletRequest req, HttpServletResponse res,
                          MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String parent = multi.getParameter("Parent");
        String directory = multi.getParameter("Directory");
        if (parent == null) {
            parent = "";
        }
        if (directory == null) {
            directory = "";
        }

        File newDir = new File(rootdir + parent);

        if (! newDir.isDirectory() || ! isUnderRoot(newDir)) {
            errorMessage(req, res,
                         translator.str("newdir.missingparentinfo", "missing parent info"),
                         translator.str("newdir.chooseviewfile", "Choose 'View file' to view a file."), directory, parent, null);
        } else {
            // A separator is appended before calling mainPage. For the root, Parent "" becomes the
            // bare separator, which mainPage strips back to "", meaning rootdir.
            mainPage(req, res, parent + File.separator, translator);
        }
    }

    /**
     * "Add file to Dir": moves each staged upload from the temp directory into the current
     * directory under the name returned by getFileNames, then re-renders the listing.
     */
    public void processAdd(HttpServletRequest req, HttpServletResponse res,
                           MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }
        Iterator fileNamesIterator = multi.getFileNames().iterator();
        while(fileNamesIterator.hasNext()) {
            String name = (String)fileNamesIterator.next();
            File tmpFile = multi.getFile(name);

            // A missing, empty or non-regular staged file writes an error page and returns, so any
            // later uploads in the same request are not moved.
            if (tmpFile == null || ! tmpFile.exists() || tmpFile.length() == 0) {
                errorMessage(req, res,
                             translator.str("pagemanager.whileuploadingfile", _errorUpload),
                             translator.str("newdir.havenotspecfiletoupload", "You have not specified a file to upload."),
                             dir, parentdir, null);
                return;
            }
            if (! tmpFile.isFile()) {
                errorMessage(req, res,
                             translator.str("pagemanager.whileuploadingfile", _errorUpload),
                             translator.str("newdir.havenotspecfiletoupload", "You have not specified a file to upload."),
                             dir, parentdir, null);
                return;
            }
            if (tmpFile.length() == 0) {
                errorMessage(req, res,
                             translator.str("pagemanager.whileuploadingfile", _errorUpload),
                             translator.str("newdir.specifiedfilezerobytes", "The specified file is zero bytes in length."),
                             dir, parentdir, null);
                return;
            }
            // The target is resolved under rootdir plus the current directory and must pass
            // isUnderRoot before renameTo moves the staged file into place. File.renameTo reports
            // failure by returning false rather than by throwing.
            File realfile = new File(rootdir + dir, name);
            if (isUnderRoot(realfile) && tmpFile.renameTo(realfile)) {
                LogFile.println("Moved uploaded file from " + tmpFile.getPath() + " to " + realfile.getPath());
            } else {
                LogFile.println("Failed to uploaded file from " + tmpFile.getPath() + " to " + realfile.getPath());
                errorMessage(req, res,
                             translator.str("pagemanager.whileuploadingfile", _errorUpload),
                             translator.str("newdir.trytouploadfileagain", "Please try and upload file again."),
                             dir, parentdir, null);
                // On failure an error page is written and the loop moves on to the remaining
                // uploads.
                continue;
            }
        }
        // The listing of the current directory is rendered once the loop finishes.
        mainPage(req, res, dir, translator);
    }

    /**
     * "View File": renders the selected file inside a PRE block, with its text escaped or, for
     * images, an IMG tag. It adds a link to the file and a "Go back" button that keeps the current
     * directory.
     */
    public void processPreview(HttpServletRequest req, HttpServletResponse res,
                               MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }
        String file = multi.getParameter("File");
        String dirname = rootdir + dir;
        if (file == null) {
            errorMessage(req, res,
                         translator.str("processpreview.canonlypreviewfiles", "can only preview files"),
                         translator.str("processpreview.selectfiletopreview", "Select a file to preview<br>or<br>Choose 'View Dir' to view directories."), dir,
                         parentdir, null);
        } else {
            // The selected name is appended directly to rootdir plus the current directory, and
            // the result must lie under the root.
            File newfile = new File(dirname + file);
            if (! isUnderRoot(newfile)) {
                errorMessage(req, res,
                             translator.str("processpreview.canonlypreviewfiles", "can only preview files"),
                             translator.str("processpreview.selectfiletopreview", "Select a file to preview<br>or<br>Choose 'View Dir' to view directories."), dir,
                             parentdir, null);
                return;
            }

            // Assume default encoding.
            BufferedReader reader = new BufferedReader(new FileReader(newfile));

            res.setContentType(InserterConstants.TEXT_HTML);
            PrintWriter out = res.getWriter();
            pageHeading(out, translator.str( "pagemanager.pagemanager", pageTitle ), translator.str( "newfile.previewfile", "Preview File" ));
            out.println(pageAction);

            out.println("<CENTER>");
            out.println(translator.str( "newfile.filecode", "File Code" ));
            out.println("</CENTER><HR>");
            out.println("<PRE>");
            // The reader is opened before the image test and closed in the finally block,
            // including for images, where it is never read.
            try {
                if (isImage(file)) {
                    // Images are not inlined; the tag points at the URL that buildRedirectURL
                    // produces for the file's path under the root.
                    out.println("<IMG SRC=\"" + buildRedirectURL(req, "/" + dir + file) + "\">");
                } else {
                    // Reads line by line while the reader reports ready. Each line is passed
                    // through convert so that markup in the file shows as text.
                    while (reader.ready()) {
                        String line = reader.readLine();
                        line = convert(line);
                        out.println(line);
                    }
                }
            } finally {
                reader.close();
            }
            out.println("</PRE><CENTER><HR>");
            out.println(translator.str( "reader.endfilecode", "End File Code" ));
            out.println("<HR><P>");
            out.println("<A HREF=\"" + buildRedirectURL(req, "/" + dir + file) + "\">");
            out.println(translator.str( "reader.linktofile", "link to the file" ));
            out.println("</A><P>");
            out.println("<TABLE>");
            out.println("<TR><TD ALIGN=CENTER>");
            // Hidden fields carry the current directory so that "Go back" returns to it.
            out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Directory"
                        + "\" VALUE=\"" + dir + "\">");
            out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Parent"
                        + "\" VALUE=\"" + parentdir + "\">");
            out.println("<table>");
            out.println("<tr><td align=\"center\">");
            out.println("<INPUT TYPE=submit width=\"150\" style=\"width:150\" VALUE=\"" + translator.str( "pagemanager.goback", backValue )
                        + "\" NAME=\"Op\"></td>");

            if (helpButtonRequired()) {
                out.println("<td align=\"center\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_page_manager.htm", null, 150, translator);
                out.println("</td>");
            }
            out.println("</tr></table>");

            // Return button
            if (returnButtonRequired()) {
                out.println("or ");
                writeReturnButton(out);
                out.println("<P></CENTER>");
            }
            out.println("</TD></TR></TABLE></CENTER>");
            out.println("</BODY></HTML>");
            out.close();
        }
    }

    /**
     * Extension check only, and case-sensitive: "logo.png" is treated as an image, "LOGO.PNG" is
     * not. A null name would throw.
     */
    private boolean isImage(String file) {
        return file.endsWith(".gif") || file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".png") || file.endsWith(".bmp");
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. For
     * example, with root "/srv/docs", "/srv/docs/a/../../etc" resolves to "/srv/etc" and is
     * rejected.
     */
    private boolean isUnderRoot(File file) throws IOException {
        String base = new File(rootdir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator on the prefix stops a sibling such as "/srv/docs2" from matching the root
        // "/srv/docs". The equals test admits the root itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * "Delete File": deletes the selected entry in the current directory and then re-renders the
     * listing.
     */
    public void processDelete(HttpServletRequest req, HttpServletResponse res,
                              MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }
        String file = multi.getParameter("File");
        String dirname = rootdir + dir;

        File newfile = new File(dirname + file);

        if (file == null) {
            errorMessage(req, res,
                         translator.str("procdel.canonlydelfiles", "can only delete files"),
                         translator.str("procdel.choosefiletodel", "Choose file to delete<br>or<br>Use 'Remove Dir' to remove directories."), dir, parentdir,
                         null);
        } else {
            // The delete is refused outside the root. File.delete also returns false for a
            // directory that is not empty.
            if (! isUnderRoot(newfile) || ! newfile.delete()) {
                errorMessage(req, res,
                             null, translator.str("procdel.unabletodel", "Unable to delete file."),
                             dir, parentdir, null);
            }
        }
        mainPage(req, res, dir, translator);
    }

    /**
     * "Remove Dir": deletes the selected subdirectory only when it is empty. Otherwise it shows
     * its contents with a button that offers recursive removal.
     */
    public void processRemove(HttpServletRequest req, HttpServletResponse res,
                              MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }
        String file = multi.getParameter("Dir");
        String dirname = rootdir + dir;
        if (file == null) {
            errorMessage(req, res,
                         translator.str("procrem.canonlyremdir", "can only remove directories"),
                         translator.str("procrem.seldirtorem", "Select a Directory to remove<br>or<br>Choose 'Delete File' to delete a file."), dir, parentdir,
                         null);
        } else if (! isUnderRoot(new File(dirname + file))) {
            errorMessage(req, res,
                         null, translator.str( "procrem.cantremdir", "Cannot remove directory." ),
                         dir, parentdir, null);
        } else {
            File newfile = new File(dirname + file);
            // The selected value already ends in a separator, for example "b/", so it joins
            // directly onto dirname.
            String [] filelist = Utility.sortStringArray(newfile.list());
            if (filelist.length == 0) {
                if (! newfile.delete()) {
                    errorMessage(req, res,
                                 null, translator.str( "procrem.cantremdir", "Cannot remove directory." ),
                                 dir, parentdir, null);
                }
            } else {
                // The message lists every entry name followed by a line break and is passed to
                // errorMessage unescaped.
                String err = new String( translator.str( "procrem.dircontainsfiles", "Directory contains the following files<P>" ) );
                for (int n =0;n<filelist.length;n++) {
                    err += filelist[n]+ "<BR>";
                }
                err += translator.str( "procrem.delbeforeremdir", "<P>Please delete before removing the directory<BR>or<BR> Using Recursive Remove below (Dangerous)." );
                // The error form's hidden fields are set for the recursive-removal button. Inside
                // "a/" with "b/" selected, Directory becomes "a/b/" and Parent becomes "a/".
                // processRecurseRemove then deletes "a/b/" and lists "a/".
                errorMessage(req, res,
                             translator.str( "procrem.cantremdir", "cannot remove directory" ),
                             err,
                             dir + file, dir,
                             translator.str("pagemanager.recursivedelthisdir", recurseDelValue));
            }
        }
        mainPage(req, res, dir, translator);
    }

    /**
     * "Recursively Delete This Directory": the target is the Directory field, which
     * processRemove's error form set to the directory to remove, and the listing afterwards shows
     * the Parent field.
     */
    public void processRecurseRemove(HttpServletRequest req, HttpServletResponse res,
                                     MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        if (dir == null) {
            dir = "";
        }
        _recurseRemove(req, res, multi, parentdir, dir, translator);
        mainPage(req, res, parentdir, translator);
    }

    /**
     * Depth-first delete. Regular files are deleted, subdirectories are recursed into, and the
     * directory itself is removed last. Each level is checked with isUnderRoot first, and each
     * failure writes an error page.
     */
    private void _recurseRemove(HttpServletRequest req, HttpServletResponse res,
                                MultipartRequestHandler multi, String parentdir, String dir, NCWTranslator translator)
            throws ServletException, IOException {
        // dir is expected to end in a separator, because child names are appended to dirname
        // without one.
        String dirname = rootdir + dir;
        String [] filelist  = null;

        File directory = new File(dirname);
        if (! isUnderRoot(directory)) {
            errorMessage(req, res,
                         null, translator.str( "procrem.cantremdir", "Cannot remove directory." ),
                         dir, parentdir, null);
            return;
        }
        filelist = Utility.sortStringArray(directory.list());
        // A null listing, as happens when the path is not a readable directory, skips both the
        // children and the final delete.
        if (filelist != null) {
            for (int n = 0; n < filelist.length; n++) {
                File delfile = new File(dirname + filelist[n]);
                if (delfile.isFile()) {
                    if (! delfile.delete()) {
                        Object[] args = { filelist[n], dir };
                        errorMessage(req, res,
                                     null, translator.format( "recremove.cantdelfilein", "Cannot delete file {0} in {1}", args ),
                                     dir, parentdir, null);
                    }
                } else if (delfile.isDirectory()) {
                    // The child path keeps the trailing separator so the next level can append
                    // names directly. The current dir is passed down as that level's parent.
                    _recurseRemove(req, res, multi, dir, dir + filelist[n] + File.separator, translator);
                } else {
                    Object[] args = { dir, dirname };
                    errorMessage(req, res,
                                 null, translator.format( "recremove.cantremdir", "Cannot remove directory {0} {1}.", args),
                                 dir, parentdir, null);
                }
            }
            // This delete only succeeds once every child is gone, so one child that could not be
            // removed makes it fail as well.
            if (! directory.delete()) {
                errorMessage(req, res,
                             null, translator.str( "recremove.cantremdir", "Cannot remove directory " ) + dir + " " + dirname + ".",
                             dir, parentdir, null);
            }
        }
    }

    /**
     * "Create Sub Directory": creates the name typed in the SubDir field inside the current
     * directory and re-renders the listing. An empty or missing name gives an error page instead.
     */
    public void processSubDir(HttpServletRequest req, HttpServletResponse res,
                              MultipartRequestHandler multi, NCWTranslator translator)
            throws ServletException, IOException {
        String dir = multi.getParameter("Directory");
        String parentdir = multi.getParameter("Parent");
        String subdir = multi.getParameter("SubDir");
        if (dir == null) {
            dir = "";
        }
        if (subdir != null && subdir.length()>0) {
            String dirname = rootdir + dir;
            File newfile = new File(dirname + subdir);
            // An existing file or directory with that name is reported instead of being reused.
            if (newfile.exists()) {
                errorMessage(req, res,
                             translator.str( "procsubdir.fileordirexists", "file or directory exists" ),
                             translator.str( "procsubdir.chooseunusedfilename", "Choose an unused filename." ),
                             dir, parentdir, null );
            } else {
                // mkdir creates a single level and fails if the parent is missing. The root check
                // runs before it.
                if (! isUnderRoot(newfile) || ! newfile.mkdir()) {
                    errorMessage(req, res,
                                 null, translator.str( "procsubdir.cantmakedir", "Cannot make directory." ),
                                 dir, parentdir, null);
                }
            }

            mainPage(req, res, dir, translator);
            return;
        }

        errorMessage(req, res,
                     translator.str( "procsubir.nodirname", "no directory name entered" ),
                     translator.str( "procsubdir.enterdirname", "Please enter a directory name." ),dir, parentdir, null);
    }

    /**
     * Renders an error page with an optional heading, the message, an optional extra submit button
     * and a "Go back" button. Its hidden fields decide where those buttons lead.
     */
    public void errorMessage(HttpServletRequest req, HttpServletResponse res,
                             String heading, String message,
                             String dirvalue, String parentdir, String button)
            throws ServletException, IOException {
        Locale locale = (Locale)req.getSession( false ).getAttribute( "login.locale" );
        // The translator is looked up again from the session, under the name "pagemanager", so
        // callers do not pass one in.
        NCWTranslator translator = _tranFactory.getTranslator( locale, "pagemanager" );

        // A missing directory defaults to the separator, which mainPage resolves to the root when
        // "Go back" is pressed.
        if (dirvalue == null) {
            dirvalue = "/";
        }
        if (parentdir == null) {
            parentdir = "";
        }
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        pageHeading(out, translator.str( "pagemanager.error", "Error" ), heading);
        out.println("<CENTER><H2><B>" + message + "</B></H2></CENTER>");
        out.println(pageAction);
        out.print("<HR><CENTER>");
        out.println("<TABLE>");
        out.println("<TR><TD ALIGN=CENTER>");
        out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Directory"
                    + "\" VALUE=\"" + dirvalue + "\">");
        out.println("<INPUT TYPE=HIDDEN NAME=\"" + "Parent"
                    + "\" VALUE=\"" + parentdir + "\">");
        // The optional button submits its label as Op, so it must be a translated label that
        // doPost recognises, such as the recursive-delete label passed by processRemove.
        if (button != null) {
            out.println("<INPUT TYPE=submit width=\"230\" style=\"width:230\" VALUE=\"" + button
                        + "\" NAME=\"Op\"><P>");
        }
        out.println("<INPUT TYPE=submit width=\"230\" style=\"width:230\" VALUE=\"" + translator.str( "pagemanager.goback", backValue )
                    + "\" NAME=\"Op\"><P>");

        // Return button
        if (returnButtonRequired()) {
            writeReturnButton( out );
            out.println("<P>");
        }

        out.println("</TD></TR></TABLE>");

        out.println("</FORM></CENTER></BODY></HTML>");
        out.close();
    }

    public String getServletInfo() {
        // Description reported to the servlet container.
        return "Resource Admin Servlet";
    }

    /**
     * Convert HTML special characters in a String.
     */
    private String convert(String line) {
        // Escapes "&", "<" and ">" for HTML in that order. "&" must come first so the entities
        // added later are not escaped again. For example "a<b&c" becomes "a&lt;b&amp;c". A null
        // line would throw.
        int Index = 0, count;

        Index = 0;
        count = 0;
        // The search restarts just past the replaced character, which is the "&" starting the new
        // "&amp;", so the inserted entity is not matched again.
        while ((count = line.indexOf("&", Index)) >= Index) {
            line = line.substring(0, count) + "&amp;" + line.substring(count + 1);
            Index = count + 1;
        }

        Index = 0;
        count = 0;
        // Here the search restarts at the replaced position, which now holds the "&" of "&lt;"
        // rather than "<", so the next match is the following real "<". The ">" loop below works
        // the same way.
        while ((count = line.indexOf("<", Index)) >= Index) {
            line = line.substring(0, count) + "&lt;" + line.substring(count + 1);
            Index = count;
        }

        Index = 0;
        count = 0;
        while ((count = line.indexOf(">", Index)) >= Index) {
            line = line.substring(0, count) + "&gt;" + line.substring(count + 1);
            Index = count;
        }
        return line;
    }
}
