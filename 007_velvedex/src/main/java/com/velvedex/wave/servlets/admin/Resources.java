/*
 * Serves an administrator page for managing the files attached to each map: listing them,
 * uploading new ones, removing them and sending a single file back to the browser. Every request
 * first passes the session, user-name and admin checks, then dispatches on the "Op" request
 * parameter. GET either shows the main page or streams one resource, and POST reaches the add,
 * remove and preview pages. An upload is parsed from a multipart body into a tmp directory,
 * renamed into the map's directory and recorded in ResourceBox. The generated HTML forms post back
 * here with Op values that doPost compares against the same strings the forms were built with. The
 * MapBox and ResourceBox singletons and the resources directory path are the shared state.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.MapExistsException;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.NoSuchResourceException;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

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
 * Relies on the inherited validateSession, getUserName, isUserAdmin, pageHeading, errorMessage and
 * button writers for access control and page framing.
 */
public class Resources extends NCOAdminServlet {
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
	/**
	 * English texts that are handed to translator.str together with a message key wherever a label
	 * or message is shown.
	 */
	private String _problemValues = "There was a problem reading the form values submitted.";
	private String _errorUpload = "while uploading File";
	private String pageTitle = "Map Resource Browser";
	private String addResourceValue = "Add Resource";
	private String removeResourceValue = "Remove Resource";
	/**
	 * Besides being fallback labels, these three are also submitted untranslated as the Op value
	 * by the main page's buttons, so doPost must compare against them without translating.
	 */
	private String addValue = "Add Map Resource";
	private String removeValue = "Remove Map Resource";
	private String previewValue = "Preview Resources";
	private String returnValue = "Resource Manager";
	private String resourceTooBig = "There has been a problem while trying to add the resource";
	/**
	 * Form tag with a relative action, so the form posts back to this servlet; it is printed at
	 * the top of several pages, and makeResourceForm writes the matching closing tag.
	 */
	private static String pageAction = "<FORM action=./Resources METHOD=POST>";

	/**
	 * Hands the form tag to the base class once at start-up, before any request is served.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		super.registerAction(pageAction);
	}

	/**
	 * Singletons shared by all requests: MapBox supplies the map list and public status, and
	 * ResourceBox keeps each map's resource names and sizes.
	 */
	MapBox mapbox = MapBox.getInstance();
	ResourceBox resbox = ResourceBox.getInstance();
	/**
	 * Read when the servlet instance is created. Later paths are built by plain string
	 * concatenation, so this value must end with a separator for "tmp/" and the map names to land
	 * inside it.
	 */
	String resourcedir = WebtopProps.getInstance().getFileProperty("resources.directory");
	String resourcebase = resourcedir;
	/**
	 * Upload staging directory, for example "/res/" becomes "/res/tmp/"; doPost creates it when it
	 * is missing.
	 */
	String tmpresourcebase = resourcebase + "tmp/";

	/**
	 * Select which branch of makeResourceForm draws the page.
	 */
	static final int OP_SELECT = 1;
	static final int OP_ADD = 2;
	static final int OP_REMOVE = 3;
	static final int OP_PREVIEW = 4;

	/**
	 * Handles every form submission: multipart bodies come only from the add page and go to doAdd,
	 * while plain posts are dispatched on Op to the sub-pages or to doRemove.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
	  String value;
		// The request encoding must be set before any parameter is read, or non-ASCII map and
		// resource names would be decoded with the container default.
		req.setCharacterEncoding("UTF-8");
		super.registerErrorValue(translator.str("returnval.resourcemanager", returnValue));
		// Session, user and admin checks come before any work; a failure ends the request at that
		// point.
		if (!validateSession(req, res)) {
			return;
		}
		// Created before parsing because the upload handler below is given this directory as its
		// repository.
		File tmpdir = new File(tmpresourcebase);
		if (!tmpdir.exists())
			tmpdir.mkdirs();

		req.getServletPath();

		String username = getUserName(req, res);
		if (username == null)
			return;

		if (!isUserAdmin(req, res))
			return;

		req.getContentType();
		value = "";
		// Parameters of a multipart body are not visible through req.getParameter, so Op has to
		// come from the handler after parseRequest.
		if (MultipartRequestHandler.isMultipartContent(req)) {
			//
			// Create a new file upload handler
			//
			MultipartRequestHandler multi = new MultipartRequestHandler();
			// A size threshold of zero is given together with the repository path; doAdd later
			// reads the uploads back as files through getFile.
			multi.setSizeThreshold(0);
			//
			// Set the maximum size and location of the overall file upload...
			//
			multi.setRepositoryPath(tmpresourcebase);
			multi.setSizeMax(-1L); // No maximum size

			try {
				multi.parseRequest(req);

				// have an Op so find out what type we started with
				value = multi.getParameter("Op");
				// The add page's button sets Op to this translated label, so the comparison must
				// use the same key and fallback.
				if (value.equals(translator.str("menu.item.addresource", addResourceValue))) {
					doAdd(req, res, multi);
					return;
				} else if (value.equals(translator.str("returnval.resourcemanager", returnValue))) {
					processMainPage(req, res);
					return;
				}

			} catch (FileUploadException fue) {
				// A parse failure gets its own small page showing the exception message and a
				// button that returns to the resource manager.
				PrintWriter out = res.getWriter();
				pageHeading(req, out, translator.str("page.title.resourcemanager", pageTitle), null);
				out.println(pageAction);
				out.println("<CENTER>");
				out.println(translator.str("errormessage.whileuploading", _errorUpload) + ":<BR><BR>");
				out.println("<B>" + fue.getMessage() + "</B><BR><BR>");
				out.println("<INPUT TYPE=submit VALUE=\"" + translator.str("page.title.resourcemanager", pageTitle) + "\" NAME=\"Op\">");
				out.println("</CENTER>");
				out.println("</FORM></CENTER></BODY></HTML>");
				out.close();
			} finally {
				// Runs on every path out of the try, including the returns after doAdd and
				// processMainPage.
				multi.destroy();
			}
			// Only the two Op values above are acted on in a multipart post, so the multipart path
			// never reaches the dispatch below.
			return;
		} else {
			//
			// Get the value for the Op field to act upon.
			//
			value = req.getParameter("Op");
		}

		// A missing Op means the form values could not be read; the same error page is used for
		// unknown values at the end.
		if (value == null) {
			errorMessage(req, res, translator.str("errormessage.fromform", "Error - from Form"), translator.str("errormessage.problemreadingvalues", _problemValues));
			return;
		}

		if (value.equals(translator.str("returnval.resourcemanager", returnValue))) {
			processMainPage(req, res);
		} else if (value.equals(addValue)) {
			processAdd(req, res);
		} else if (value.equals(removeValue)) {
			processRemove(req, res);
		} else if (value.equals(previewValue)) {
			processPreview(req, res);
		} else if (value.equals(translator.str("menu.item.removeresource", removeResourceValue))) {
			doRemove(req, res);
		} else if (value.equals(translator.str("returnval.resourcemanager", returnValue))) {
			processMainPage(req, res);
		} else {
			//
			// Unknown value in the Op field
			//
			errorMessage(req, res, translator.str("errormessage.fromform", "Error - from Form"), translator.str("errormessage.problemreadingvalues", _problemValues));
		}
	}

	/**
	 * Shows the main page unless Op asks for a preview, in which case the named resource file is
	 * streamed raw to the client instead of an HTML page.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (!validateSession(req, res))
			return;


	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
		req.setCharacterEncoding("UTF-8");
		super.registerErrorValue(translator.str("returnval.resourcemanager", returnValue));

		String username = getUserName(req, res);
		if (username == null)
			return;

		if (!isUserAdmin(req, res))
			return;

		// A GET without Op, or with any Op other than the preview value, falls back to the main
		// page.
		String value = req.getParameter("Op");
		if (value == null) {
			processMainPage(req, res);
			return;
		}
		if (!value.equals(previewValue)) {
			processMainPage(req, res);
			return;
		} else {
			//handle view by sending the resource out to client
			String mapname = req.getParameter("MAPNAME");
			String resname = req.getParameter("RESNAME");

			if (!mapbox.publicmap(mapname)) {
				if (username == null)
					return;
			}
			try {
				//
				// Get the name of the resources directory base.
				//
				String resourcedir = WebtopProps.getInstance().getFileProperty("resources.directory");
				String resourcebase = resourcedir;
				// Both names must be single path components, so "city" and "logo.png" pass while
				// "..", "a/b" or "" end the request with nothing written.
				if (!isPlainName(mapname) || !isPlainName(resname))
					return;
				// For example, "/res/" + "city" + separator + "logo.png" gives
				// "/res/city/logo.png".
				String filename = resourcebase + mapname + File.separator + resname;

				ServletContext sc = getServletContext();
				// The servlet container picks the MIME type from the file name's extension and the
				// charset is appended, for example "image/png;charset=UTF-8" with the default
				// html.charset.
				String contenttype = sc.getMimeType(filename);
				String charset = System.getProperty("html.charset", "UTF-8");
				contenttype = contenttype + ";charset=" + charset;
				res.setContentType(contenttype);

				FileInputStream fis = null;
				ServletOutputStream out = res.getOutputStream();
				// Copies the file in 4096-byte chunks until read returns -1; the finally block
				// closes the input even if writing to the client fails.
				try {
					fis = new FileInputStream(filename);
					int bytesRead;
					byte[] buf = new byte[4096];
					while ((bytesRead = fis.read(buf)) != -1)
						out.write(buf, 0, bytesRead);
				} finally {
					//Close the requested resource.
					if (fis != null)
						fis.close();
				}
			} catch (FileNotFoundException nsme) {
				// A file that cannot be opened ends the request after the content type has been
				// set, with no body written.
				return;
			} catch (Exception e) {
				//any other problem is only logged
				Utility.debug(9, "Caught Exception in Resources:" + e.getMessage());
			}
		}
	}

	/**
	 * Draws the landing page: a list of all maps named MAP and three buttons that each fill the
	 * hidden Op field and submit the form back to doPost.
	 */
	private void processMainPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
		res.setContentType("text/html; charset=utf-8");
		PrintWriter out = res.getWriter();

		pageHeading(req, out, translator.str("page.title.resourcemanager", pageTitle), null);

		out.println(pageAction);
		// Left empty here; one of the button scripts below fills it before submitting.
		out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
		out.println("<CENTER>");
		out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
		out.println("<tr><td class=\"\">");
		out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
		out.println("<TR><TD valign=top class=\"\">");
		out.println("<SELECT NAME=MAP title=\"" + translator.str("page.title.resourcemanager", pageTitle ) + "\" SIZE=\"" + getFormSelectSize() + "\" >");

		// Map names are sorted for the request's locale before being listed.
		String[] maps = Utility.sortStringArray(mapbox.getMaps(), locale);
		for (int n = 0; n < maps.length; n++) {
			out.println("<OPTION>" + maps[n]);
		}
		out.println("</SELECT>");
		out.println("</TD>");
		out.println("<TD valign=top class=\"\">");
		out.println("<TABLE>");
		out.println("<TR><TD ALIGN=CENTER class=\"\">");
		// The visible label is translated, but the script submits the English addValue, which
		// doPost's untranslated comparison expects.
		out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("menu.item.addmapres", addValue) + "\" " +
				"onclick=\"document.forms[0].elements['Op'].value='" + addValue + "'; submit();\" " + "style=\"width:100%;\">");
		out.println("</TD></TR>");
		out.println("<TR><TD ALIGN=CENTER class=\"\">");
		out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("menu.item.removemapres", removeValue) + "\" " +
				"onclick=\"document.forms[0].elements['Op'].value='" + removeValue + "'; submit();\" " + "style=\"width:100%;\">");
		out.println("</TD></TR>");
		out.println("<TR><TD ALIGN=CENTER class=\"\">");
		out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("menu.item.previewmapres", previewValue) + "\" " +
				"onclick=\"document.forms[0].elements['Op'].value='" + previewValue + "'; submit();\" " + "style=\"width:100%;\">");
		out.println("</TD></TR>");

		// The help button and the return button are added only when the base class asks for them;
		// otherwise a spacer row keeps the layout.
		if(helpButtonRequired()) {	out.println("<TR><TD class=\"\">&nbsp;</TD></TR><TR><TD align=center class=\"\">");
			writeHelpButton(out, req.getContextPath()+ "/help/CHDCJIGE.html#CHDEFHDH", null, "style=\"width:100%;\"", translator);
		out.print("</TD></TR>");
		}

		out.println("</TABLE>");
		out.println("</TD></TR>");


		if(returnButtonRequired()) { out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">");
			writeReturnButton(out);
		out.println("</td></tr>");
		} else out.println("<tr><td colspan=2 class=\"\">&nbsp;</td></tr>");
		out.println( "</TD></TR></TABLE>");


		out.println("</TABLE>");


		out.println("</FORM></CENTER></BODY></HTML>");
		out.close();
	}

	/**
	 * Shows the remove form for the map chosen on the main page; doRemove calls it again
	 * afterwards so the list reflects the deletion.
	 */
	private void processRemove(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
		res.setContentType("text/html; charset=utf-8");

		String mapname = req.getParameter("MAP");
		if (mapname == null) {
			errorMessage(req, res, null, translator.str("errormessage.nomapselected", "No Map selected."));
			return;
		}

		PrintWriter out = res.getWriter();
		pageHeading(req, out, null, translator.str("pageheading.removefrommapname", "Remove Map Resource"));

		// Opens the form that makeResourceForm's remove branch fills and closes, so the resource
		// list and submit buttons post back here.
		out.println(pageAction);
		makeResourceForm( OP_REMOVE, out, mapname, translator.str("makeresourceform.modifyresdetailsbelow", "modify resource details below"), translator.str("menu.item.removeresource", removeResourceValue), locale );

		out.close();
	}
	
	/**
	 * Unlike the add and remove pages, no outer form is opened here, because the preview branch
	 * writes its own per-row GET forms and a separate return form.
	 */
	private void processPreview(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
		res.setContentType("text/html; charset=utf-8");

	    String mapname = req.getParameter("MAP");
		if (mapname == null) {
			errorMessage(req, res, null, translator.str("errormessage.nomapselected", "No Map selected."));
			return;
		}

		PrintWriter out = res.getWriter();
		pageHeading(req, out, null, translator.str("pagetitle.previewformapname", "Preview Map Resources")); 

		makeResourceForm( OP_PREVIEW, out, mapname, translator.str("makeresourceform.viewresourcedetailsbelow", "View resource details below"), "not used by preview", locale );

		out.close();
	}

	

	/**
	 * Opens a multipart form, because only a multipart body makes doPost take the upload path that
	 * leads to doAdd.
	 */
	private void processAdd(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");
		res.setContentType("text/html; charset=utf-8");

		String mapname = req.getParameter("MAP");
		if (mapname == null) {
			errorMessage(req, res, null, translator.str("errormessage.nomapselected", "No Map selected."));
			return;
		}

		PrintWriter out = res.getWriter();
		pageHeading(req, out, null, translator.str("page.heading.addto", "Add Map Resource"));

		out.print("<FORM action=");
		out.print(req.getContextPath());
		// The action is built from the context path, for example "/app" + "/Admin/Resources".
		out.println("/Admin/Resources ENCTYPE=\"multipart/form-data\" METHOD=POST>");
		makeResourceForm( OP_ADD, out, mapname, translator.str("makeresourceform.modresdetailsbelow", "Modify resource details below"), translator.str("menu.item.addresource", addResourceValue), locale );

		out.close();
	}

	/**
	 * Moves each uploaded file from the tmp directory into the map's resource directory and
	 * records its size with ResourceBox, then redraws the main page.
	 */
	private void doAdd(HttpServletRequest req, HttpServletResponse res, MultipartRequestHandler multi) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");

		try {
			String mapname = multi.getParameter("MAP");
			multi.getParameter("RESOURCE");

			// Each name the upload handler reports is processed in turn, and the same name is used
			// for the target file.
			Iterator fileNamesIterator = multi.getFileNames().iterator();

			while (fileNamesIterator.hasNext()) {
				String name = (String) fileNamesIterator.next();
				File tmpFile = multi.getFile(name); // one of the uploaded files
				// A missing or empty upload stops at once with an error page, and the main page is
				// not drawn after it.
				if (tmpFile == null || !tmpFile.exists() || (tmpFile.length() == 0)) {
					//
					// missing, non-existent or empty upload
					//
					errorMessage(req, res, translator.str("errormessage.whileuploading", _errorUpload), translator.str("errormessage.nofiletoupload", "You have not selected a file to upload."));
					return;
				}

				// Target path, for example resourcebase "/res/" and map "city" give
				// "/res/city/logo.png".
				File realFile = new File(resourcebase + mapname, name);

				LogFile.println("old file is " + tmpFile.getPath());
				LogFile.println("new file is " + realFile.getPath());

				if (tmpFile.length() == 0) {
					errorMessage(req, res, translator.str("errormessage.whileuploading", _errorUpload), translator.str("errormessage.zerobytefile", "The specified file is zero bytes in length."));
				} else {
					try {
						// Names are checked before the rename so the target stays directly inside
						// the map's directory; a bad name goes through the same IOException
						// handling as a failed move.
						if (!isPlainName(mapname) || !isPlainName(name))
							throw new IOException("Invalid resource name " + name + " for map " + mapname);
						// Registration happens only after a successful rename, and its size is
						// read from the moved file.
						Utility.renameFile(tmpFile, realFile);
						Utility.debug(1, "Moved uploaded resource from " + tmpFile.getPath() + " to " + realFile.getPath());
						resbox.addResource(mapname, name, realFile.length());
						Utility.debug(1, "Added Resource " + name + " to map " + mapname);
					} catch (IOException ioe) {
						//
						// file move failed for some reason
						//
						LogFile.println("ERROR Resources.doAdd() " + ioe.getMessage());
						errorMessage(req, res, translator.str("errormessage.whileuploading", _errorUpload), translator.str("errormessage.unabletoupload", "Unable to upload specified file."));
					}
				}
			}
		} catch (NoSuchMapException f) {
			errorMessage(req, res, translator.str("errormessage.unabletofindmap", "unable to find map"), f.getMessage());
		}

		// Reached after success and after the handled errors, except the early return for an empty
		// upload.
		processMainPage(req, res);
	}

	/**
	 * Needs both the map from the hidden MAP field and the chosen RESOURCE option; each failure
	 * from ResourceBox is reported with its own message.
	 */
	private void doRemove(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	  Locale locale = I18NLocale.getLocale(req);
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");

		String mapname = req.getParameter("MAP");
		String resname = req.getParameter("RESOURCE");

		if ((mapname == null) || (resname == null)) {
			errorMessage(req, res, translator.str("errormessage.removingresource.label", "removing resource"), translator.str("errormessage.noresourcetoremove", "You have not specified a resource to remove."));
			return;
		} else {
			try {
				resbox.removeResource(mapname, resname);
			} catch (NoSuchResourceException e) {
				errorMessage(req, res, translator.str("errormessage.unabletofindres", "unable to find specified resource"), e.getMessage());
			} catch (NoSuchMapException f) {
				errorMessage(req, res, translator.str("errormessage.unabletofindmap", "unable to find map"), f.getMessage());
			} catch (java.io.IOException g) {
				LogFile.println("Problem removing resource " + resname + " for map " + mapname + " " + g.getMessage());
				errorMessage(req, res, null, g.getMessage());
			}
			// Redraws the remove form for the same map after success or a reported failure, so the
			// user can keep removing.
			processRemove(req, res);
		}
	}

	/**
	 * Writes the body of the add, preview or remove page for one map and always ends with the
	 * closing FORM, BODY and HTML tags, so the caller must already have written the page heading.
	 */
	private void makeResourceForm( int operation, PrintWriter out, String mapname, String heading, String button, Locale locale ) {
	  NCWTranslator translator = _tranFactory.getTranslator(locale, "resources");

		/**
		 * Draw the form for the requested operation
		 */
		out.println("<CENTER>");

		// Add page: lists the current resources with sizes, a file chooser named FILE, and buttons
		// that submit through the multipart form that processAdd opened.
		if (operation == OP_ADD) {
			out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
			out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
			out.println("<tr><td class=\"\">");
			out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
			out.println("<tr><td class=\"\">");
			out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
			out.println("<TR><TD ALIGN=CENTER class=\"\"><B>" + heading + "</B></TD></TR>");
			out.print("<TR><TD ALIGN=CENTER class=\"\">");
			out.println(translator.str("makeresourceform.resourcemapname", "Resource Map Name:"));

			// The map name is entity-encoded both in the hidden field that doAdd reads back and in
			// the visible text.
			out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname) + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");
			out.println("<TR><TD ALIGN=CENTER class=\"\">");
			out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3 class=\"\">");
			out.print("<TR><TH COLSPAN=2 class=\"\">");
			out.print(translator.str("makeresourceform.currentresources", "Current Resources"));
			out.println("</TH></TR>");
			out.print("<TR><TH class=\"\">");
			out.print(translator.str("makeresourceform.filename", "Filename"));
			out.print("</TH><TH class=\"\">");
			out.print(translator.str("makeresourceform.filesize", "File Size"));
			out.println("</TH></TR>");
			try {
				String resources[] = Utility.sortStringArray(resbox.getResources(mapname), locale);
				for (int n = 0; n < resources.length; n++) {
					try {
						// A resource whose size cannot be read raises NoSuchResourceException and
						// is left out of the table.
						Long size = resbox.getFileSize(mapname, resources[n]);
						out.println("<TR><TD ALIGN=CENTER class=\"\">");
						out.println(resources[n] + "</TD>");
						out.println("<TD ALIGN=CENTER class=\"\">[" + size.toString() + "]</TD></TR>");
					} catch (NoSuchResourceException NSRE) {
						// skip resources without a readable size
					}
				}
			} catch (NoSuchMapException e) {
				out.println("<TR>");
				out.print("<TD COLSPAN=2 VALIGN=CENTER class=\"\"> ");
				out.println(translator.str("makeresourceform.error.noresformap", "No Resources for this map"));
				out.println("</TD></TR>");
				// A map with no resource entry yet is given one here, so a following upload has a
				// map to be added to; if it already exists, that is only logged.
				try {
					resbox.setNewMapResources(mapname);
				} catch (MapExistsException mee) {
					LogFile.println("Problem Creating resource dir for map " + mapname + " - Map already exists!");
					LogFile.println(mee.getMessage());
				}
			}
			out.println("</TABLE>");
			out.println("<hr></TD></TR>");
			out.println("<TR><TD align=center class=\"\">");
			out.println("<INPUT TYPE=\"FILE\" NAME=\"FILE\" title=\"" + translator.str("makeresourceform.filename", "Filename") + "\" class=\"fileinput\" WIDTH=\"300\" style=\"width:300;\">");
			out.println("</TD></TR>");
			out.println("<tr><td colspan=2 class=\"\"><p class=\"\"></td></tr>");

			out.println("<tr><td class=\"\"><table>");
			out.println("<TR><TD ALIGN=CENTER class=\"\">");
			// The duplicate-name script must be printed before the button, whose onclick calls the
			// function it defines.
			out.println(checkDuplicateMapNameScript(mapname));
			// Op is set to the translated add label, which doPost's multipart branch compares
			// against, and the form submits only if the duplicate check returns true.
			out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + button + "\" " + "onclick=\"document.forms[0].elements['Op'].value='" + button
							+ "'; if(checkDuplicateMapName( document.forms[0].elements['FILE'].value)) submit();\" " + "style=\"width:100%;\">");
			out.println("</TD>");
			out.println("<TD ALIGN=CENTER class=\"\">");
			out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("makeresourceform.returnvalue", returnValue) + "\" "
							+ "onclick=\"document.forms[0].elements['Op'].value='" + translator.str("returnval.resourcemanager", returnValue) + "'; submit();\" " + "style=\"width:100%;\">");
			out.println("</td>");

			if(helpButtonRequired()) { out.println("<TD align=center class=\"\">");
				writeHelpButton(out, "../help/CHDCJIGE.html#xF203737515", null, "style=\"width:100%;\"", translator);
			out.print("</TD>");
			}

			out.println("</td></TR></table>");
			out.println("</TABLE>");
			out.println("</td></tr></table>");
			out.println("</td></tr></table>");
		} // end if (add)
		else if (operation == OP_PREVIEW) {
			out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
			out.println("<tr><td class=\"\">");
			out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
			out.println("<tr><td class=\"\">");
			out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
			out.println("<TR><TD ALIGN=CENTER class=\"\"><B>" + heading + "</B></TD></TR>");
			out.print("<TR><TD ALIGN=CENTER class=\"\">");
			out.println(translator.str("makeresourceform.resourcemapname", "Resource Map Name:"));

			out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname) + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");
			out.println("<TR><TD ALIGN=CENTER class=\"\">");
			out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3 class=\"\">");
			out.print("<TR><TH COLSPAN=3 class=\"\">");
			out.print(translator.str("makeresourceform.currentresources", "Current Resources"));
			out.print("<TR><TH class=\"\">&nbsp;</TH><TH class=\"\">");
			out.print(translator.str("makeresourceform.filename", "Filename"));
			out.print("</TH><TH class=\"\">");
			out.print(translator.str("makeresourceform.filesize", "File Size"));
			out.println("</TH></TR>");
			try {
				String resources[] = Utility.sortStringArray(resbox.getResources(mapname), locale);
				for (int n = 0; n < resources.length; n++) {
					try {
						Long size = resbox.getFileSize(mapname, resources[n]);
						out.println("<TR><TD class=\"\">");
						out.println("<FORM ACTION=\"./Resources\" METHOD=GET>");
						// The untranslated previewValue is the only Op that doGet treats as a
						// request to stream a file.
						out.println("<INPUT TYPE=HIDDEN NAME=Op VALUE=\"" + previewValue + "\">");
						out.println("<INPUT TYPE=HIDDEN NAME=MAPNAME VALUE=\"" + Utility.convertToEntities(mapname) + "\">");
						out.println("<INPUT TYPE=HIDDEN NAME=RESNAME VALUE=\"" + resources[n] + "\">");
						out.print("<INPUT TYPE=SUBMIT class=\"submitViaHrefCmdButton\"VALUE =\"");
						out.print(translator.str("makeresourceform.view", "View"));
						out.println("\"></FORM></TD>");
						out.println("<TD VALIGN=CENTER class=\"\">" + resources[n]);
						out.println("</TD>");
						out.println("<TD VALIGN=CENTER class=\"\">[" + size.toString() + "]</TD></TR>");
					} catch (NoSuchResourceException f) {
						// skip resources without a readable size
					}
				}
			} catch (NoSuchMapException e) {
				out.println("<TR>");
				out.print("<TD COLSPAN=3 VALIGN=CENTER class=\"\">");
				out.println(translator.str("errormessage.noresformap", "No Resources for this map"));
				out.println("</TD></TR>");
			}
			out.println("</TABLE>");
			out.println("<hr></TD></TR>");
			out.println("<tr><td colspan=2 class=\"\"><table>");
			out.println("<TR><TD ALIGN=CENTER style=\"vertical-align: middle;\" class=\"\">");
			// Opens the form for the return button; the closing tag written at the end of this
			// method closes it.
			out.println(pageAction);
			out.println("<INPUT TYPE=submit class=\"submitViaHrefCmdButton\" VALUE=\"" + translator.str("returnval.resourcemanager", returnValue) + "\" NAME=\"Op\" " + "style=\"width:100%;\">");
			out.println("</TD>");

			if(helpButtonRequired()) { out.println("<TD ALIGN=CENTER style=\"vertical-align: middle;\" class=\"\">");
				writeHelpButton(out, "../help/CHDCJIGE.html#xF156172238", null, "style=\"width:100%;\"", translator);
				out.print("</TD>");
			}

			out.println("</tr></table></td></tr>");
			out.println("</TABLE>");
			out.println("</td></tr></table>");
			out.println("</td></tr></table>");
		} else if (operation == OP_REMOVE) {
			out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
			out.println("<tr><td class=\"\">");
			out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
			out.println("<tr><td class=\"\">");
			out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
			out.println("<TR><TD ALIGN=CENTER colspan=2 class=\"\"><B>" + heading + "</B></TD></TR>");
			out.println("<TR><TD ALIGN=CENTER colspan=2 class=\"\">");
			out.println(translator.str("makeresourceform.resourcemapname", "Resource Map Name:"));
			out.println("<INPUT TYPE=HIDDEN VALUE=\"" + Utility.convertToEntities(mapname) + "\" NAME=\"MAP\">" + Utility.convertToEntities(mapname) + "</TD></TR>");
			out.println("<TR><TD ALIGN=CENTER class=\"\">");
			out.println("<SELECT NAME=RESOURCE SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");
			try {
				// Get the list of resources of this map.
				String resources[] = Utility.sortStringArray(resbox.getResources(mapname), locale);
				for (int n = 0; n < resources.length; n++) {
					try {
						Long size = resbox.getFileSize(mapname, resources[n]);
						out.println("<OPTION VALUE=\"" + resources[n] + "\">" + resources[n] + " [" + size.toString() + "]");
					} catch (NoSuchResourceException f) {
						// skip resources without a readable size
					}
				}
			} catch (NoSuchMapException e) {
				out.println("<TR>");
				out.print("<TD COLSPAN=2 VALIGN=CENTER class=\"\"> ");
				out.println(translator.str("makeresourceform.error.noresformap", "No Resources for this map"));
				out.println("</TD></tr>");
			}
			out.println("</SELECT>");
			out.println("</TD>");

			out.println("<td align=center valign=top class=\"\"><table border=0>");

			// The button text, the translated remove label, becomes the Op value that doPost
			// matches to call doRemove.
			out.println("<tr><TD ALIGN=CENTER class=\"\"><INPUT TYPE=submit class=\"submitViaHrefCmdButton\"  VALUE=\"" + button + "\" NAME=\"Op\" style=\"width:100%;\"></TD></tr>");

			out.println("<tr><TD ALIGN=CENTER class=\"\"><INPUT TYPE=submit class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("returnval.resourcemanager", returnValue) + "\" NAME=\"Op\" style=\"width:100%;\">");

			if(helpButtonRequired()) { out.println("<tr><td class=\"\"><p></td></tr><tr><TD class=\"\" align=center>");
				writeHelpButton(out, "../help/CHDCJIGE.html#xF203737515", null, "style=\"width:100%;\"", translator);
			out.print("</TD></tr>");
			}

			
			out.println("</table>");
			out.println("</td></TR>");
			out.println("</TABLE>");
			out.println("</td></TR>");
			out.println("</TABLE>");
			out.println("</td></TR>");
			out.println("</TABLE>");
		} // end if (remove)
		// Shared ending for every branch; an operation with no branch writes only these tags.
		out.println("</CENTER>");
		out.println("</FORM></BODY></HTML>");
	} // end makeResourceForm

	public String getServletInfo() {
		return "Resource Admin Servlet";
	}

	/**
	 * Accepts only a single non-empty path component: "logo.png" passes, while null, "", ".",
	 * "..", "a/b", "a\\b" and any name that File.getName would shorten are rejected.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * Builds a script that holds the map's current resource names and defines
	 * checkDuplicateMapName, which asks for confirmation before an upload whose chosen path
	 * contains an existing name.
	 */
	public String checkDuplicateMapNameScript(String mapname) {
		try {
			String[] resources = resbox.getResources(mapname);
			// With no resource names, or no map at all, the result is an empty string and no
			// script is written.
			if (resources == null || resources.length == 0)
				return "";
			StringBuffer duplicateNameScript = new StringBuffer();
			duplicateNameScript.append("<script language=\"JavaScript\">").append("\n");
			// Counts only the names whose size could be read; for "a.png" and "b.gif" both
			// readable, n is 2 and the line reads var mapNames = new Array("a.png", "b.gif");
			int n = 0;
			for (int i = 0; i < resources.length; i++) {
				try {
					resbox.getFileSize(mapname, resources[i]);
					if (n == 0)
						duplicateNameScript.append("  var mapNames = new Array(\"" + resources[i] + "\"");
					else
						duplicateNameScript.append(", \"" + resources[i] + "\"");
					n++;
				} catch (NoSuchResourceException NSRE) {
					// skip resources without a readable size
				}
			}
			// When n stays 0 the array is never declared, but the loop below then runs zero times
			// and never touches it.
			if (n > 0)
				duplicateNameScript.append(");").append("\n");
			duplicateNameScript.append("  function checkDuplicateMapName(name)").append("\n");
			duplicateNameScript.append("  {").append("\n");
			duplicateNameScript.append("     for(i = 0; i < " + n  + "; i++)").append("\n");
			duplicateNameScript.append("     {").append("\n");
			// The check is a substring test on the chosen path, so "C:\\pics\\a.png" matches
			// "a.png", and so would "sa.png".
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
			// no resources for this map
			return "";
		}
	}
}
