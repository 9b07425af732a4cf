/*
 * Serves an admin page for managing per-map resource files stored under a configured resources
 * directory. doPost checks the session and admin rights, then dispatches on the submitted "Op"
 * value to pages that list maps or build add, remove and preview forms, or that carry out an
 * upload or a removal. Multipart posts are parsed first, so an upload can be moved from a temp
 * directory into the map's folder and registered with the resource box. doGet either shows the
 * main page or, for a preview request, streams one resource file back with a MIME type from the
 * servlet context. Paths built from request values are checked with isWithinDirectory before files
 * are read or moved.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.MapExistsException;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.NoSuchResourceException;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Resources admin servlet
 */
public class Resources extends NCOAdminServlet {

    /**
     * Shared translator factory. Every handler asks it for the "resources" bundle in the session's
     * locale, and the string fields below are passed with each key as English fallbacks.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory
	    .getInstance();

    private String _problemValues = "There was a problem reading the form values submitted.";

    private String _errorUpload = "while uploading File";

    private String pageTitle = "Resource Manager";

    /**
     * The add-resource and remove-resource labels reach doPost translated, because their buttons
     * send their visible text as Op, so doPost translates these before comparing.
     */
    private String addResourceValue = "Add Resource";

    private String removeResourceValue = "Remove Resource";

    /**
     * These three labels double as Op codes. The main page buttons show translated text but write
     * these untranslated strings into the hidden Op field, so doPost compares them without
     * translation.
     */
    private String addValue = "Add Map Resource";

    private String removeValue = "Remove Map Resource";

    private String previewValue = "Preview Resources";

    /**
     * The return label is registered as the error value and compared, translated, against Op to
     * route back to the main page.
     */
    private String returnValue = "Resource Manager";

    /**
     * Form opening tag shared by init, the main page, the remove page and the preview page's
     * return button, so all of them post back to this servlet.
     */
    private static String pageAction = "<FORM action=./Resources METHOD=POST>";

    public void init(ServletConfig config) throws ServletException {
	super.init(config);

	// Registers pageAction with the base class once the base init has run.
	super.registerAction(pageAction);
    }

    /**
     * Singleton map registry, the source of map names and of the public-map check in doGet.
     */
    MapBox mapbox = MapBox.getInstance();

    /**
     * Singleton store of resources per map, used for listing, sizes, adding, removing and creating
     * a map's resource entry.
     */
    ResourceBox resbox = ResourceBox.getInstance();

    /**
     * Resolved once per servlet instance. Uploads and the temp directory use this value, while
     * doGet resolves the same setting again on each preview.
     */
    String resourcedir = Utility.expandPath("resources.directory",
	    "%%/config/resources/");

    String resourcebase = resourcedir;

    /**
     * Upload staging directory inside the resource base. doPost creates it on demand, and keeping
     * it under the base keeps the later renameTo within one directory tree.
     */
    String tmpresourcebase = resourcebase + "tmp/";

    /**
     * Operation codes for makeResourceForm, which writes a layout for OP_ADD, OP_PREVIEW and
     * OP_REMOVE and otherwise only the closing tags.
     */
    static final int OP_SELECT = 1;

    static final int OP_ADD = 2;

    static final int OP_REMOVE = 3;

    static final int OP_PREVIEW = 4;

    public Resources() {
	super();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	// The session may not exist yet, since validateSession runs after this step, and in that case
	// a null locale is passed to the translator.
	Locale locale = req.getSession(false) == null ? null : (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	req.setCharacterEncoding("UTF-8");

	// Gives the base class the translated return label before any error page can be written.
	super.registerErrorValue(translator.str("returnval.resourcemanager",
		returnValue));

	if (!validateSession(req, res))
	    return;

	// The temp directory has to exist before the multipart parser is pointed at it.
	File tmpdir = new File(tmpresourcebase);
	if (!tmpdir.exists())
	    tmpdir.mkdirs();

	req.getServletPath();

        // A null user name or a non-admin user ends the request here. Both checks receive the
        // response, and this handler then returns without writing anything more.
        String username = getUserName(req, res);
        if(username == null)
            return;

        if(!isUserAdmin(req, res))
            return;

	
	String value = new String();

	// The add page's form is the multipart one. Its fields, including Op, are read through the
	// parser rather than req.getParameter.
	if (MultipartRequestHandler.isMultipartContent(req)) {

	    MultipartRequestHandler multi = new MultipartRequestHandler();

	    multi.setSizeThreshold(0);
	    // Uploaded content is directed to the temp directory. doAdd later finds each staged file
	    // through getFile and moves it.
	    multi.setRepositoryPath(tmpresourcebase);

	    multi.setSizeMax(-1);

	    try {
		// A parse failure is rethrown as an IOException that carries the parser's message.
		multi.parseRequest(req);
	    } catch (FileUploadException fue) {
		throw new IOException("Error while parsing the multipart request."
			+ fue.getMessage());
	    }

	    value = (multi.getParameter("Op"));

	    // The add button sends its translated label as Op, so the comparison uses the translated
	    // string. The handler is destroyed only after doAdd has finished with the staged files.
	    if (value != null && value.equals(translator.str("menu.item.addresource",
		    addResourceValue))) {

		doAdd(req, res, multi);
		multi.destroy();
		return;
	    }

	    // For any other Op the parser is released, and the value falls through to the dispatch
	    // below.
	    multi.destroy();

	} else {
	    value = (req.getParameter("Op"));
	}

	// A missing Op from either path yields the form-values error page.
	if (value == null) {
	    errorMessage(req, res, translator.str("errormessage.fromform",
		    "from Form"), translator.str(
		    "errormessage.problemreadingvalues", _problemValues));
	    return;
	}

	// Op is matched against two kinds of labels. Buttons that submit their visible text (return,
	// remove resource) are matched translated, while the main page's add, remove and preview
	// buttons post the raw field value. For example, with a German bundle the Remove Map Resource
	// button shows German text but posts "Remove Map Resource", which equals removeValue and leads
	// to processRemove.
	if (value.equals(translator.str("returnval.resourcemanager",
		returnValue))) {
	    processMainPage(req, res);

	} else if (value.equals(addValue)) {
	    processAdd(req, res);

	} else if (value.equals(removeValue)) {
	    processRemove(req, res);

	} else if (value.equals(previewValue)) {
	    processPreview(req, res);

	} else if (value.equals(translator.str("menu.item.removeresource",
		removeResourceValue))) {
	    doRemove(req, res);

	} else if (value.equals(translator.str("returnval.resourcemanager",
		returnValue))) {
	    processMainPage(req, res);

	} else {
	    // Any other Op value gets the same error page as a missing one.
	    errorMessage(req, res, translator.str("errormessage.fromform",
		    "from Form"), translator.str(
		    "errormessage.problemreadingvalues", _problemValues));

	}

    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	// Session validation runs first here, before the session is read for the locale, unlike in
	// doPost.
	if (!validateSession(req, res))
	    return;

	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	req.setCharacterEncoding("UTF-8");

	super.registerErrorValue(translator.str("returnval.resourcemanager",
		returnValue));

        String username = getUserName(req, res);
        if(username == null)
            return;

        if(!isUserAdmin(req, res))
            return;

	
	String value = (req.getParameter("Op"));

	// No Op, or any Op other than the untranslated preview label, shows the main page. The preview
	// rows built by makeResourceForm send exactly previewValue.
	if (value == null) {
	    processMainPage(req, res);
	    return;
	}

	if (!value.equals(previewValue)) {
	    processMainPage(req, res);
	    return;
	}

	// MAPNAME and RESNAME come from the hidden fields of a preview row.
	String mapname = req.getParameter("MAPNAME");
	String resname = req.getParameter("RESNAME");

	/*
	 * Ensure user is allowed to view resource, if the map is public, always
	 * allow view
	 */
	if (!(mapbox.publicmap(mapname)) && (username == null))
	    return;

	try {
	    String resourcedir = Utility.expandPath("resources.directory",
		    "%%/config/resources/");

	    String resourcebase = resourcedir;

	    // The path is joined from request values, so it is checked against the canonical resource
	    // base. For example, MAPNAME "m" with RESNAME "../../x" resolves outside the base, and the
	    // request ends with nothing written.
	    String filename = resourcebase + mapname + File.separator + resname;
	    if (!isWithinDirectory(resourcebase, new File(filename)))
		return;
	    ServletContext sc = getServletContext();
	    // The MIME type comes from the container's mapping by file extension and can be null for
	    // an unknown extension.
	    String contenttype = sc.getMimeType(filename);

	    res.setContentType(contenttype);

	    FileInputStream fis = null;
	    ServletOutputStream out = res.getOutputStream();

	    // Copies the file to the response in 4096-byte chunks until read returns -1. The input
	    // stream is closed in finally even if a write fails.
	    try {
		fis = new FileInputStream(filename);
		byte[] buf = new byte[4096];
		int bytesRead;
		while ((bytesRead = fis.read(buf)) != -1) {
		    out.write(buf, 0, bytesRead);
		}
	    } finally {
		if (fis != null)
		    fis.close();
	    }
	} catch (FileNotFoundException nsme) {
	    // A missing file ends the request silently. Other failures are only written to the debug
	    // log at level 9.
	    return;
	} catch (Exception e) {
	    Utility.debug(9, "Caught Exception in Resources:"+e.getMessage());
	}

    }

    /**
     * Renders the landing page: a MAP select listing every map from mapbox, and buttons that set
     * the hidden Op field by script before submitting.
     */
    private void processMainPage(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
       Locale locale = (Locale) req.getSession(false).getAttribute("login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	res.setContentType(InserterConstants.TEXT_HTML);

	PrintWriter out = res.getWriter();

	pageHeading(out, translator.str("page.title.resourcemanager",
		pageTitle), null);

	out.println(pageAction);
	out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");

	out.println("<CENTER>");
	out
		.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	out.println("<tr><td class=\"borderSegment\">");
	out
		.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

	out.println("<TR><TD valign=top class=\"borderSegment\">");

	// The select's size and width come from base class settings. The chosen option is sent as MAP
	// to processAdd, processRemove or processPreview.
	out.println("<SELECT NAME=MAP SIZE=\"" + getFormSelectSize()
		+ "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:"
		+ getFormSelectWidth() + ";\">");

	String maps[] = mapbox.getMaps();
	int n;
	for (n = 0; n < maps.length; n++) {
	    out.println("<OPTION>" + maps[n]);
	}
	out.println("</SELECT>");

	out.println("</TD>");
	out.println("<TD valign=top class=\"borderSegment\">");
	out.println("<TABLE>");
	out
		.println("<TR><TD ALIGN=CENTER WIDTH=50% class=\"borderSegment\">");
	// Each button shows the translated label but writes the untranslated constant into Op, because
	// that is what doPost compares against.
	out.println("<INPUT TYPE=button VALUE=\""
		+ translator.str("menu.item.addmapres", addValue)
		+ "\" onclick=\"document.forms[0].elements['Op'].value='"
		+ addValue + "'; submit();\" WIDTH=\"200\" style=\"width:200;\">");
	out.println("</TD></TR>");
	out
		.println("<TR><TD ALIGN=CENTER WIDTH=50% class=\"borderSegment\">");
	out.println("<INPUT TYPE=button VALUE=\""
		+ translator.str("menu.item.removemapres", removeValue)
		+ "\" onclick=\"document.forms[0].elements['Op'].value='"
		+ removeValue + "'; submit();\" WIDTH=\"200\" style=\"width:200;\">");
	out.println("</TD></TR>");
	out
		.println("<TR><TD ALIGN=CENTER WIDTH=50% class=\"borderSegment\">");
	out.println("<INPUT TYPE=button VALUE=\""
		+ translator.str("menu.item.previewmapres", previewValue)
		+ "\" onclick=\"document.forms[0].elements['Op'].value='"
		+ previewValue + "'; submit();\" WIDTH=\"200\" style=\"width:200;\">");
	out.println("</TD></TR>");

	// The help button row is written only when the base class says it is required.
	if (helpButtonRequired()) {
	    out.println("<TR><TD class=\"borderSegment\">&nbsp;</TD></TR>"
		    + "<TR><TD align=center width =\"50%\" class=\"borderSegment\">");
	    writeHelpButton(
		    out,
		    "/help/webtop/nco-webtop.htm#nco_webtop/introduction_resource_manager.htm",
		    null, 200, translator);

	    out.print("</TD></TR>");
	}

	out.println("</TABLE>");
	out.println("</TD></TR>");

	// Either a return button row or an empty spacer row closes the outer table, depending on the
	// base class setting.
	if (returnButtonRequired()) {
	    out
		    .println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");

	    writeReturnButton(out);

	    out.println("</td></tr>");
	} else {
	    out
		    .println("<tr><td colspan=2 class=\"borderSegment\">&nbsp;</td></tr>");
	}

	out.println("</TD></TR></TABLE>");
	out.println("</TABLE>");

	out.println("</FORM></CENTER></BODY></HTML>");
	// Closing the writer ends the page output.
	out.close();
    }

    /**
     * Needs the MAP chosen on the main page, and without it an error page is shown. doRemove also
     * calls this to redisplay the list after a removal. The form is opened with pageAction, so its
     * submit buttons come back as plain parameters.
     */
    private void processRemove(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	res.setContentType(InserterConstants.TEXT_HTML);
	String mapname = req.getParameter("MAP");
	if (mapname == null) {
	    errorMessage(req, res, null, translator.str(
		    "errormessage.nomapselected", "No Map selected."));
	    return;
	}
	PrintWriter out = res.getWriter();
	pageHeading(out, translator.str("page.title.resourcemanager",
		pageTitle), translator.str("pageheading.removefrommapname",
		"Remove from ")
		+ mapname);
	out.println(pageAction);

	makeResourceForm(OP_REMOVE, out, mapname, translator.str(
		"makeresourceform.modifyresdetailsbelow",
		"modify resource details below"), translator.str(
		"menu.item.removeresource", removeResourceValue), locale);

	out.close();

    }

    /**
     * Applies the same MAP check as processRemove. No form is opened here, because the preview
     * layout writes its own GET form per resource row and opens pageAction only for its return
     * button.
     */
    private void processPreview(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	res.setContentType(InserterConstants.TEXT_HTML);
	String mapname = req.getParameter("MAP");
	if (mapname == null) {
	    errorMessage(req, res, null, translator.str(
		    "errormessage.nomapselected", "No Map selected."));
	    return;
	}
	PrintWriter out = res.getWriter();

	pageHeading(out, translator.str("page.title.resourcemanager",
		pageTitle), translator.str("pagetitle.previewformapname",
		"Preview for ")
		+ mapname);

	makeResourceForm(OP_PREVIEW, out, mapname, translator.str(
		"makeresourceform.viewresourcedetailsbelow",
		"View resource details below"), "not used by preview", locale);

	out.close();

    }

    /**
     * Opens a multipart form, unlike the other pages, because the add layout contains a file
     * input. doPost detects this encoding and routes the request to doAdd.
     */
    private void processAdd(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	res.setContentType(InserterConstants.TEXT_HTML);
	String mapname = req.getParameter("MAP");
	if (mapname == null) {
	    errorMessage(req, res, null, translator.str(
		    "errormessage.nomapselected", "No Map selected."));
	    return;
	}
	PrintWriter out = res.getWriter();
	pageHeading(out, translator.str("page.title.resourcemanager",
		pageTitle), translator.str("page.heading.addto", "Add to") + " "
		+ mapname);
	out
		.println("<FORM action=./Resources ENCTYPE=\"multipart/form-data\" METHOD=POST>");

	makeResourceForm(OP_ADD, out, mapname, translator.str(
		"makeresourceform.modresdetailsbelow",
		"Modify resource details below"), translator.str(
		"menu.item.addresource", addResourceValue), locale);

	out.close();
    }

    /**
     * Moves each staged upload into the map's folder and records it. For every file name the
     * parser reports, the staged file has to exist and be non-empty. Otherwise an error is shown
     * and the method returns without rendering the main page.
     */
    private void doAdd(HttpServletRequest req, HttpServletResponse res,
	    MultipartRequestHandler multi) throws ServletException, IOException {
	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	try {

	    String mapname = multi.getParameter("MAP");

	    Iterator fileNamesIterator = multi.getFileNames().iterator();
	    while (fileNamesIterator.hasNext()) {
		String name = (String) fileNamesIterator.next();
		File tmpFile = multi.getFile(name);

		// A zero-length file counts as no selection, so an empty file input takes the "no file"
		// branch.
		if (tmpFile != null && tmpFile.exists()
			&& tmpFile.length() != 0) {

		    // The target is resourcebase/mapname/name. For example, map "site" and upload
		    // "logo.png" give ".../site/logo.png" under the base captured when the servlet was
		    // created.
		    File realFile = new File(resourcebase + mapname,
			    name);

		    LogFile.println("old file is " + tmpFile.getPath());

		    LogFile.println("new file is " + realFile.getPath());

		    // The containment check runs before renameTo, so a name that escapes the base is never
		    // moved. A failed check or rename shows the upload error, and the loop moves on to the
		    // next file.
		    if (isWithinDirectory(resourcebase, realFile)
			    && tmpFile.renameTo(realFile)) {
			LogFile.println("Moved uploaded resource from "
				+ tmpFile.getPath() + " to "
				+ realFile.getPath());

			// The resource is registered with the size read from the moved file.
			resbox.addResource(mapname, name, realFile.length());

			LogFile.println("Added Resource "
				+ realFile.getPath() + " to map " + mapname);

		    } else {
			errorMessage(req, res, translator.str(
				"errormessage.whileuploading", _errorUpload),
				translator.str(
					"errormessage.unabletoupload",
					"Unable to upload specified file."));
		    }
		} else {
		    errorMessage(req, res, translator.str(
			    "errormessage.whileuploading", _errorUpload),
			    translator.str("errormessage.nofiletoupload",
				    "You have not selected a file to upload."));
		    return;

		}
	    }
	} catch (NoSuchMapException f) {
	    errorMessage(req, res, translator.str(
		    "errormessage.unabletofindmap", "unable to find map"), f
		    .getMessage());
	}

	// After the loop, or after a NoSuchMapException, the main page is rendered.
	processMainPage(req, res);
    }

    /**
     * Removes the RESOURCE chosen in the remove form from MAP, then redisplays the remove page for
     * the same map, which is still in the request.
     */
    private void doRemove(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	Locale locale = (Locale) req.getSession(false).getAttribute(
		"login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	String mapname = req.getParameter("MAP");
	String resname = req.getParameter("RESOURCE");

	// Both values are required. A select with no option picked sends no RESOURCE value, so that
	// case lands here.
	if ((mapname == null) || (resname == null)) {
	    errorMessage(req, res, translator.str(
		    "errormessage.removingresource.label",
		    "removing resource"), translator.str(
		    "errormessage.noresourcetoremove",
		    "You have not specified a resource to remove."));
	    return;
	}

	// Each failure shows its own error page, and an IOException is also logged with the map and
	// resource names.
	try {
	    resbox.removeResource(mapname, resname);
	} catch (NoSuchResourceException e) {
	    errorMessage(req, res, translator.str(
		    "errormessage.unabletofindres",
		    "unable to find specified resource"), e.getMessage());
	} catch (NoSuchMapException f) {
	    errorMessage(req, res, translator.str(
		    "errormessage.unabletofindmap", "unable to find map"), f
		    .getMessage());
	} catch (IOException g) {
	    LogFile.println("Problem removing resource " + resname
		    + " for map " + mapname + " " + g.getMessage());

	    errorMessage(req, res, null, g.getMessage());
	}

	processRemove(req, res);
    }

    /**
     * Writes the body of the add, preview or remove page for one map. operation picks the layout,
     * and button is the label for the add or remove submit. The map name is entity-escaped
     * wherever it goes into markup. In every layout, resources whose size lookup throws
     * NoSuchResourceException are left out of the list.
     */
    private void makeResourceForm(int operation, PrintWriter out, String mapname, String heading, String button, Locale locale) {

	NCWTranslator translator = _tranFactory.getTranslator(locale,
		"resources");
	out.println("<CENTER>");

	if (operation == OP_ADD) {
	    out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");

	    out
		    .println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");
	    out
		    .println("<TR><TD ALIGN=CENTER class=\"borderSegment\"><B>"
			    + heading + "</B></TD></TR>");

	    out.print("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
	    out.println(translator.str("makeresourceform.resourcemapname",
		    "Resource Map Name:"));
	    out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname)
		    + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");

	    out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

	    out
		    .println("<TABLE BORDER=1 CELLPADDING=3 CELLSPACING=3 class=\"bordersegmentTable\">");
	    out.print("<TR><TH COLSPAN=2 class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.currentresources",
		    "Current Resources"));
	    out.println("</TH></TR>");

	    out.print("<TR><TH class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.filename", "Filename"));
	    out.print("</TH><TH class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.filesize", "File Size"));
	    out.println("</TH></TR>");
	    try {

		// Each row shows the name and the size in brackets, so a 2048-byte file appears as [2048].
		String resources[] = resbox.getResources(mapname);
		for (int n = 0; n < resources.length; n++) {
		    try {
			Long size = resbox.getFileSize(mapname, resources[n]);
			out
				.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
			out.println(resources[n] + "</TD>");
			out
				.println("<TD ALIGN=CENTER class=\"borderSegment\">[" + size.toString() + "]</TD></TR>");
		    } catch (NoSuchResourceException NSRE) {
		    }
		}

	    } catch (NoSuchMapException e) {

		out.println("<TR>");
		out
		.print("<TD COLSPAN=2 VALIGN=CENTER class=\"borderSegment\"> ");
		out.println(translator.str(
			"makeresourceform.error.noresformap",
			"No Resources for this map"));
		out.println("</TD></TR>");
		try {
		    // For a map without a resource entry, the page both reports that and creates the entry
		    // through setNewMapResources. A MapExistsException from that call is only logged.
		    resbox.setNewMapResources(mapname);

		} catch (MapExistsException mee) {

		    LogFile.println("Problem Creating resource dir for map " + mapname + " - Map already exists!");
		    LogFile.println(mee.getMessage());
		}

	    }
	    out.println("</TABLE>");

	    out.println("<hr></TD></TR>");
	    out.println("<TR><TD align=center class=\"borderSegment\">");
	    out
		    .println("<INPUT TYPE=\"FILE\" NAME=\"FILE\" class=\"fileinput\" WIDTH=\"300\" style=\"width:300;\">");
	    out.println("</TD></TR>");

	    out
		    .println("<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");
	    out.println("<tr><td class=\"borderSegment\"><table>");
	    out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

	    // The script is written before the add button because the button's onclick calls
	    // checkDuplicateMapName, and the form is submitted only when that call returns true.
	    out.println(checkDuplicateMapNameScript(mapname));
	    out
		    .println("<INPUT TYPE=button VALUE=\""
			    + button
			    + "\" onclick=\"document.forms[0].elements['Op'].value='"
			    + button
			    + "'; if(checkDuplicateMapName( document.forms[0].elements['FILE'].value)) submit();\" WIDTH=\"150\" style=\"width:150;\">");
	    out.println("</TD>");
	    out
		    .println("<TD ALIGN=CENTER class=\"borderSegment\">");
	    // The return button writes the translated return label into Op, which matches doPost's
	    // first branch.
	    out.println("<INPUT TYPE=button VALUE=\""
		    + translator.str("makeresourceform.returnvalue",
			    returnValue)
		    + "\" onclick=\"document.forms[0].elements['Op'].value='"
		    + translator.str("returnval.resourcemanager", returnValue)
		    + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
	    out.println("</td>");

	    if (helpButtonRequired()) {
		out
			.println("<TD align=center class=\"borderSegment\">");
		writeHelpButton(
			out,
			"/help/webtop/nco-webtop.htm#nco_webtop/resource_manager_page_add_map_resource_button.htm",
			null, 150, translator);
		out.print("</TD>");
	    }

	    out.println("</td></TR></table>");
	    out.println("</TABLE>");
	    out.println("</td></tr></table>");
	    out.println("</td></tr></table>");

	} else if (operation == OP_PREVIEW) {
	    // Each listed resource gets its own GET form carrying Op, MAPNAME and RESNAME, which doGet
	    // turns into a file download.
	    out
		    .println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");
	    out
		    .println("<TR><TD ALIGN=CENTER class=\"borderSegment\"><B>"
			    + heading + "</B></TD></TR>");

	    out.print("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
	    out.println(translator.str("makeresourceform.resourcemapname",
		    "Resource Map Name:"));
	    out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname)
		    + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");

	    out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");

	    out
		    .println("<TABLE BORDER=1 CELLPADDING=3 CELLSPACING=3 class=\"bordersegmentTable\">");
	    out.print("<TR><TH COLSPAN=3 class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.currentresources",
		    "Current Resources"));

	    out.print("<TR><TH class=\"borderSegment\">&nbsp;</TH>"
		    + "<TH class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.filename", "Filename"));
	    out.print("</TH><TH class=\"borderSegment\">");
	    out.print(translator.str("makeresourceform.filesize", "File Size"));
	    out.println("</TH></TR>");
	    try {

		String resources[] = resbox.getResources(mapname);
		for (int n = 0; n < resources.length; n++) {
		    try {
			Long size = resbox.getFileSize(mapname, resources[n]);
			out
				.println("<TR><TD class=\"borderSegment\">");
			out.println("<FORM ACTION=\"./Resources\" METHOD=GET>");
			// previewValue is sent untranslated because doGet compares Op against the raw label.
			out.println("<INPUT TYPE=HIDDEN NAME=Op VALUE=\""
				+ previewValue + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=MAPNAME VALUE=\""
				+ Utility.convertToEntities(mapname) + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=RESNAME VALUE=\""
				+ resources[n] + "\">");
			out.print("<INPUT TYPE=SUBMIT VALUE =\"");
			out
				.print(translator.str("makeresourceform.view",
					"View"));
			out.println("\"></FORM></TD>");

			out
				.println("<TD VALIGN=CENTER class=\"borderSegment\">"
					+ resources[n]);
			out.println("</TD>");
			out.println("<TD VALIGN=CENTER class=\"borderSegment\">[" + size.toString() + "]</TD></TR>");
		    } catch (NoSuchResourceException f) {
		    }
		}

	    } catch (NoSuchMapException e) {

		out.println("<TR>");
		out
			.print("<TD COLSPAN=3 VALIGN=CENTER class=\"borderSegment\">");
		out
			.println(translator.str("errormessage.noresformap",
				"No Resources for this map"));
		out.println("</TD></TR>");
	    }
	    out.println("</TABLE>");
	    out.println("<hr></TD></TR>");
	    out
		    .println("<tr><td colspan=2 class=\"borderSegment\"><table>");
	    out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
	    // pageAction opens a POST form just for the return button, whose submit sends the
	    // translated return label as Op.
	    out.println(pageAction);
	    out.println("<INPUT TYPE=submit VALUE=\""
		    + translator.str("returnval.resourcemanager", returnValue)
		    + "\" NAME=\"Op\" WIDTH=\"150\" style=\"width:150;\">");
	    out.println("</TD>");

	    if (helpButtonRequired()) {
		out
			.println("<TD align=center class=\"borderSegment\">");
		writeHelpButton(
			out,
			"/help/webtop/nco-webtop.htm#nco_webtop/resource_manager_page_preview_resources_button.htm",
			null, 150, translator);

		out.print("</TD>");
	    }

	    out.println("</tr></table></td></tr>");
	    out.println("</TABLE>");
	    out.println("</td></tr></table>");
	    out.println("</td></tr></table>");

	} else if (operation == OP_REMOVE) {
	    // The remove layout is a RESOURCE select whose option values are raw resource names, plus
	    // submit buttons named Op whose visible labels are what doPost receives.
	    out
		    .println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

	    out.println("<tr><td class=\"borderSegment\">");
	    out
		    .println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");

	    out
		    .println("<TR><TD ALIGN=CENTER colspan=2 class=\"borderSegment\"><B>"
			    + heading + "</B></TD></TR>");

	    out.println("<TR><TD ALIGN=CENTER colspan=2 class=\"borderSegment\">");
	    out.println(translator.str("makeresourceform.resourcemapname",
		    "Resource Map Name:"));
	    out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname)
		    + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");

	    out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
	    out.println("<SELECT NAME=RESOURCE SIZE=\"" + getFormSelectSize()
		    + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:"
		    + getFormSelectWidth() + ";\">");
	    try {

		String resources[] = resbox.getResources(mapname);
		for (int n = 0; n < resources.length; n++) {
		    try {
			Long size = resbox.getFileSize(mapname, resources[n]);
			out.println("<OPTION VALUE=\"" + resources[n] + "\">"
				+ resources[n] + " [" + size.toString() + "]");
		    } catch (NoSuchResourceException f) {
		    }
		}

	    } catch (NoSuchMapException e) {
		out.println("<TR>");
		out
		.print("<TD COLSPAN=2 VALIGN=CENTER class=\"borderSegment\"> ");
		out.println(translator.str(
			"makeresourceform.error.noresformap",
			"No Resources for this map"));
		out.println("</TD></tr>");
	    }
	    out.println("</SELECT>");
	    out.println("</TD>");

	    out
	    .println("<td align=center valign=top class=\"borderSegment\"><table border=0>");
	    // This submit carries button, the translated remove label, so doPost routes it to
	    // doRemove.
	    out
	    .println("<tr><TD ALIGN=CENTER class=\"borderSegment\"><INPUT TYPE=submit VALUE=\""
		    + button + "\" NAME=\"Op\" WIDTH=\"170\" style=\"width:170;\"></TD></tr>");

	    out
	    .println("<tr><TD ALIGN=CENTER class=\"borderSegment\"><INPUT TYPE=submit VALUE=\"" +
		    translator.str("returnval.resourcemanager", returnValue) + "\" NAME=\"Op\" WIDTH=\"170\" style=\"width:170;\">");
	    if (helpButtonRequired()) {
		out.println("<tr><td class=\"borderSegment\"><p></td></tr><tr><TD class=\"borderSegment\" align=center>");
		writeHelpButton(out,
			"/help/webtop/nco-webtop.htm#nco_webtop/resource_manager_page_remove_map_resource_button.htm",
			null, 170, translator);
		out.print("</TD></tr>");
	    }

	    out.println("</table>");
	    out
		    .println("</td></TR>");
	    out.println("</TABLE>");

	    out
		    .println("</td></TR>");
	    out.println("</TABLE>");

	    out
		    .println("</td></TR>");
	    out.println("</TABLE>");

	}

	// These closing tags are written for every operation, including the form the caller opened.
	out.println("</CENTER>");
	out.println("</FORM></BODY></HTML>");

    }

    public String getServletInfo() {
	return "Resource Admin Servlet";
    }

    private static boolean isWithinDirectory(String base, File file)
	    throws IOException {
	// Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
	// A separator is appended to the base so that a sibling sharing the base's prefix fails: base
	// /data/res does not contain /data/resources/x. Canonicalizing can throw IOException, which
	// goes up to the caller.
	String basePath = new File(base).getCanonicalPath();
	if (!basePath.endsWith(File.separator))
	    basePath = basePath + File.separator;
	return file.getCanonicalPath().startsWith(basePath);
    }

    // builds a script that asks before replacing an existing resource of the map
        public String checkDuplicateMapNameScript(String mapname) {
            // Returns an empty string when the map has no resources or is unknown. Otherwise it
            // returns a script with a mapNames array of the resources whose size lookup succeeds,
            // counted by n, and a function that loops up to that count.
            try {
                String resources[] = resbox.getResources(mapname);
                if (resources == null || resources.length == 0)
                    return "";

                StringBuffer duplicateNameScript = new StringBuffer();

                duplicateNameScript.append("<script language=\"JavaScript\">").append("\n");
                int n = 0;
                // For example, resources a.png and b.png give var mapNames = new Array("a.png",
                // "b.png"); and a loop bound of 2. The array literal is opened on the first
                // success and closed after the loop only if n is positive.
                for (int i = 0; i < resources.length; i++) {
                    try {
                        resbox.getFileSize(mapname, resources[i]);
                        if (n == 0)
                            duplicateNameScript.append("  var mapNames = new Array(\"" + resources[i] + "\"");
                        else
                            duplicateNameScript.append(", \"" + resources[i] + "\"");
                        n++;
                    } catch (NoSuchResourceException NSRE) {
                    }
                }
                if (n > 0)
                    duplicateNameScript.append(");").append("\n");

                duplicateNameScript.append("  function checkDuplicateMapName(name)").append("\n");
                duplicateNameScript.append("  {").append("\n");
                duplicateNameScript.append("     for(i = 0; i < " + n + "; i++)").append("\n");
                duplicateNameScript.append("     {").append("\n");
                // Matching is a substring test on the file input's value, so a chosen path such as
                // C:\img\logo.png matches "logo.png". The user's answer to the confirm decides
                // whether the form is submitted.
                duplicateNameScript.append("         if ( name.indexOf(mapNames[i]) != -1 )").append("\n");
                duplicateNameScript.append("           if ( confirm('Resource ' + mapNames[i] + ' already exist for this map, do you want to replace it?') )").append("\n");
                duplicateNameScript.append("               return true;").append("\n");
                duplicateNameScript.append("            else").append("\n");
                duplicateNameScript.append("               return false;").append("\n");
                duplicateNameScript.append("     }").append("\n");
                duplicateNameScript.append("     return true;").append("\n");
                duplicateNameScript.append("  }").append("\n");
                duplicateNameScript.append("</script>").append("\n");

                return duplicateNameScript.toString();
            } catch (NoSuchMapException NSRE) {
                return "";
            }
        }
}
