/*
 * Serves files from a configured document base in answer to HTTP GET, and expands special comment
 * tags in HTML "smart pages" into generated content. doGet maps the request path onto the base
 * directory and, except for waapi.dtd and the public area, checks the session. servePage keeps the
 * resolved path inside the base, redirects directories to index.html, and sends the file either as
 * raw bytes or as HTML. A page whose first line is the smart page marker goes through
 * serveInserterPage, which may run an ACL check and then passes each line to insert. insert picks
 * a handler by the tag's command name, and the results are collected in an InserterPage that is
 * printed once at the end.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.LicenceQueueLicenceCount;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.StreamCopier;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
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
 * The servlet's session and user helpers (validateSession, getPossibleUserName, isUserAdmin,
 * getHandlerParameters, doRedirect, setNoCache) come from NCOHandlerServlet, and shared constants
 * such as TEXT_HTML come from InserterConstants.
 */
public class Inserter extends NCOHandlerServlet implements InserterConstants
{

	/**
	 * Each method asks this factory for an "inserter" translator for the session's "login.locale".
	 * A null locale is passed when there is no session.
	 */
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory
			.getInstance();
	/**
	 * The five badInsertCommandFound parts are joined in order, followed by the tag text after
	 * "<!--" and "</I><P>", to build the HTML shown in place of a malformed tag. Parts 2t and 4t
	 * are only the defaults given to translator.str.
	 */
	private static final String badInsertCommandFound1 = "<P>";
	private static final String badInsertCommandFound2t = "Bad Insert Command Found";
	private static final String badInsertCommandFound3 = "</P>";
	private static final String badInsertCommandFound4t = "Line is";
	private static final String badInsertCommandFound5 = "<BR> <I>&lt;!-- ";
	/**
	 * Default titles and headings for the inline error pages, used when the translator has no
	 * entry for the key.
	 */
	private static final String errorPage = "Error Page";
	private static final String errorFileNotFound = "Error - File Not Found";
	private static final String errorFileNotReadable = "IO Error - File Not readable";
	/**
	 * Directory holding the localized filenotfound.html, built by Utility.expandPath from the
	 * "system.directory" property with the given default.
	 */
	protected static final String _systemFileBase = Utility.expandPath(
			"system.directory", "%%/config/system");
	protected static final String _fileNotFoundPage = "filenotfound.html";
	/**
	 * Used only by _validate to check whether a user belongs to the ACL named in a VALIDATE tag.
	 */
	ACLManager aclmanager = ACLManager.getInstance();

	private TableViewHandler _tableViewHandler = new TableViewHandler();
	private MapViewHandler _mapViewHandler = new MapViewHandler();

	/**
	 * Set in init. servePage refuses any file whose canonical path does not begin with this
	 * string.
	 */
	protected String _fileBase;
	private static final String _WAAPI_DTD = "waapi.dtd";
	/**
	 * Read once when the class loads. When the property is absent, no request counts as public and
	 * only waapi.dtd skips session validation.
	 */
	private static final String PUBLIC_DIRECTORY = System.getProperty("public_directory",
			null);
	private static final String FWD_SLASH = "/";

	/**
	 * super.init must run first so the base servlet is configured before the document base is
	 * resolved from the "file.base" property.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		_fileBase = Utility.expandPath("file.base", "%%/config/docs");
	}


	/**
	 * pagename is the URI with the context path removed. For example, context "/wave" and URI
	 * "/wave/maps/a.html" give pagename "/maps/a.html", which is appended to _fileBase to form the
	 * file name.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{

		String uri = req.getRequestURI();
		String pagename = uri.substring(req.getContextPath().length());
		//skip session validation for waapi.dtd and public area requests
		if (!isWaapiDtd(pagename) && !isPublicAreaRequest(pagename) &&
				!validateSession(req, res))
		{
			// When validateSession returns false the request goes no further here. Nothing else is
			// written to the response.
			return;
		}
		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:URI is:-" + uri);


		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:Page Name is:-" + pagename);

		ServletContext context = getServletContext();
		String filename = _fileBase;

		// The URI within the context is appended to the file base. A bare "/" maps to the base directory, which
		// servePage then redirects to "/index.html".
		if (!pagename.equals(FWD_SLASH))
		{
			filename += pagename;
		}

		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:Filename is :-" + filename);

		// The container chooses the type from the file name's extension. A null result, for an
		// unknown extension or a directory, falls back to text/html.
		String mimetype = context.getMimeType(filename);

		if (mimetype == null)
		{
			mimetype = InserterConstants.TEXT_HTML;
		}

		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:Mimetype is:-" + mimetype);

		// Only text types get no-cache headers, so images and other binary files stay cacheable by
		// the browser.
		if (mimetype.startsWith("text"))
		{
			setNoCache(res);
		}
		servePage(req, res, pagename, filename, mimetype);
	}


	/**
	 * Resolves the file, enforces the base-directory rule, and sends the request to a redirect,
	 * the 404 page, the byte streamer or the HTML path.
	 */
	protected void servePage(HttpServletRequest req, HttpServletResponse res,
			String pagename, String filename, String mimetype)
			throws ServletException, IOException
	{

		try
		{
			File file = new File(filename);
			// Canonicalization resolves ".." segments and links, so "/a/../../etc" ends up outside
			// _fileBase and fails the prefix check below.
			String canonicalPath = file.getCanonicalPath();

			boolean isDirectory = file.isDirectory();
			// A canonical directory path has no trailing separator. Adding one lets a directory
			// still pass the prefix check when _fileBase ends with a separator.
			if (isDirectory)
				canonicalPath += File.separatorChar;
			if (!canonicalPath.startsWith(_fileBase))
			{
				LogFile.println(filename + " Not found! needs to start with " + _fileBase);
				fileNotFound(req, res);
				return;
			}

			if (isDirectory)
			{
				// Dropping one trailing slash avoids a double slash. "/maps/" redirects to
				// "/maps/index.html", and "/" becomes "" and redirects to "/index.html".
				if (pagename.endsWith("/"))
					pagename = pagename.substring(0, pagename.length() - 1);
				doRedirect(req, res, pagename + "/index.html");
				if (Utility.debug())
					Utility.debug(9, "Inserter Servlet:Redirecting from:-" + pagename + " to:-" + pagename + "/index.html");
				return;
			}

			// A path that is neither a directory nor a regular file, including one that does not
			// exist, gets the 404 page.
			if (!file.isFile()) {
				fileNotFound(req, res);
				return;
			}

			// doGet never passes null, but subclasses or other callers may, so the text/html
			// default is applied again here.
			if (mimetype == null) {
				mimetype = InserterConstants.TEXT_HTML;
			}

      // Only text/html, in either letter case, takes the line-based HTML path. For example,
      // "text/css" or "image/png" is streamed as raw bytes by serveOtherPage.
      if (!mimetype.startsWith("text/html") && !mimetype.startsWith("TEXT/HTML")) {
 				serveOtherPage(req, res, file);
			}
			else {
				serveHtmlPage(req, res, file);
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// Raised when a file passes the checks above but cannot be opened. Other IOExceptions
			// are passed on to the container.
			fileNotFound(req, res);
		}
	}


	/**
	 * Sets status 404 and sends the localized filenotfound.html from the system directory. If that
	 * file cannot be read for any reason, a small inline page with translated title and heading is
	 * written instead.
	 */
	protected void fileNotFound(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException
	{
		// getSession(false) returns null when there is no session, as for waapi.dtd and the
		// public area. The default locale is then used.
		HttpSession session = req.getSession(false);
		Locale locale = session == null ? null : (Locale) session.getAttribute(
				"login.locale");
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator(
				locale, _systemFileBase);

		res.setContentType(InserterConstants.TEXT_HTML);
		PrintWriter out = res.getWriter();
		res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:File Not Found");

		try
		{
			// The file translator chooses the locale-specific copy of filenotfound.html. Any
			// exception while locating or reading it leads to the fallback page below.
			out.println(Utility.readFile(fileTranslator.getFile(
					_fileNotFoundPage).getAbsolutePath()));
		} catch (Exception IOEx)
		{
			LogFile.println("Unable to process 'system/" + _fileNotFoundPage +
					"' page");
			//create default error page
			out.println("<html><head><title>");
			out.println(translator.str("inserter.errorpage", errorPage));
			out.println("</title></head>");
			out.println("<BODY><H1>");
			out.println(translator.str("filenotfound.error.filenotfound",
					errorFileNotFound));
			out.println("</H1>");
			out.println("</BODY></HTML>");
		}

		// Closing the writer completes the response body.
		out.close();
	}


	/**
	 * Sends a non-HTML file as bytes, with Content-Length set from the file size and Last-Modified
	 * from its timestamp, and copies exactly that many bytes.
	 */
	protected void serveOtherPage(HttpServletRequest req,
			HttpServletResponse res, File file) throws ServletException,
			IOException
	{
		// waapi.dtd and the public area are served without a session
		HttpSession session = req.getSession(false);
		Locale locale = session == null ? null : (Locale) session.getAttribute(
				"login.locale");
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:Streaming Data");

		InputStream in = null;
		int len = 0;
		len = (int) file.length();

		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:Data Length is " + len);

		res.setContentLength(len);
		// Taken from the file's modification time, so clients can tell when the served file
		// changed.
		res.setDateHeader("Last-Modified", file.lastModified());
		in = new FileInputStream(file);

		try
		{
			// StreamCopier is given the same length that was declared in Content-Length.
			ServletOutputStream dout = res.getOutputStream();
			StreamCopier.copy(in, dout, len);
		} catch (Exception ioe)
		{
			Utility.debug(9, "Inserter Servlet:File Not Readable");
			res.setContentType(InserterConstants.TEXT_HTML);
			PrintWriter out = res.getWriter();
			out.println("<html><head><title>");
			out.println(translator.str("inserter.errorpage", errorPage));
			out.println("</title></head>");
			out.println("<BODY><H1>");
			out.println(translator.str("serverotherpage.error.filenotreadable",
					errorFileNotReadable));
			out.println("</H1>");
			out.println("</BODY></HTML>");
			out.close();
		}finally {
		  // Runs whether or not the copy succeeded, so the file handle is released on both paths.
		  in.close();
		}
	}


	/**
	 * Generates an InserterPage based on 'file', if file is a Smart Page or
	 * just streams page data to output.
	 */
	protected void serveHtmlPage(HttpServletRequest req,
				HttpServletResponse res, File file) throws ServletException, IOException
	{

		// The same charset decodes the file and is declared in the Content-Type, so the file's
		// characters are sent in the encoding the browser is told to expect. It comes from
		// "file.encoding", with "utf-8" as the default.
		String charset = System.getProperty("file.encoding","utf-8");
		res.setContentType("text/html; charset="+charset);
		PrintWriter out = res.getWriter();
		BufferedReader in = null;
		try
		{
			InputStreamReader isr = null;
			FileInputStream fis = new FileInputStream(file);
			try {
				// The InputStreamReader constructor throws UnsupportedEncodingException for an
				// unknown charset name. The fallback reader then uses the platform default
				// encoding on the same open stream.
				isr = new InputStreamReader(fis, charset);
			}
			catch(UnsupportedEncodingException e) {
				Utility.printStackTrace(e);
				LogFile.println("Caught UnsupportedEncoding Exception. \n" +
				                e.getMessage()+ "\n" +
				                "Check the value of the character.encoding System property is correct. \n" +
				                "Current value is '" + InserterConstants.CHARACTER_ENCODING + "'");
				//on error, just use the default system encoding
				isr = new InputStreamReader(fis);
			}
	  	in = new BufferedReader(isr);
			String line = null;

			// If the first line is a smart page tag, then run the process over the file
			// otherwise, stream it to output.
			line = in.readLine();
			// An empty file produces an empty response body. The finally block still closes the
			// reader and the writer.
			if (line == null)
			{
				// empty file, nothing to serve
				return;
			}
			// The marker is matched without regard to case and must begin the first line. The
			// marker line itself is never sent to the client.
			String ucline = line.toUpperCase();
			if (ucline.startsWith("<!-- ENABLE:SMARTPAGE -->"))
			{
				// The reader is passed on already positioned after the marker line, so
				// serveInserterPage starts reading at the page's second line.
				serveInserterPage(req, res, in, out);
			}
			else
			{
				// Plain HTML is copied line by line. println ends each line with the writer's line
				// separator, so the file's own line endings are not kept.
				out.println(line);
				while ((line = in.readLine()) != null)
				{
					out.println(line);
				}
			}
		} finally
		{
			// Runs on every exit, including the early return for an empty file, so the file and
			// the response writer are always closed.
			if (in != null)
				try
				{
					in.close();
				} catch (IOException ioe)
				{
					Utility.printStackTrace(ioe);
				}
			out.close();
		}
	}

	/**
	 * Rewrite page but also substituting template keys
	 */
	protected void serveInserterPage(HttpServletRequest req,
			HttpServletResponse res, BufferedReader in, PrintWriter out)
			throws ServletException, IOException
	{
		// The session may not exist yet, giving a null locale here. setLoginFallBack below creates
		// one before any call to insert.
		HttpSession session = req.getSession(false);
		Locale locale = session == null ? null : (Locale) session.getAttribute(
				"login.locale");

		NCOHandlerParameters handlerParameters = getHandlerParameters(req);
		// Every processed line is collected in this page, and nothing is printed until the end.
		// This lets userValidated still send a redirect, because no page content has been written
		// yet.
		InserterPage page = new InserterPage(1024);
		String line = null;
		String ucline = null;

		// Check user is logged in
		String username = getPossibleUserName(req, res);

		if (Utility.debug())
			Utility.debug(9, "Inserter Servlet:SmartPage Found");

		// We're loading an inserter page, so set the fallback login page
		setLoginFallBack(req, res);

		// If page requires ACL validation then do it now.
		line = in.readLine();
		if (line != null) {
		  ucline = line.toUpperCase();
			if (ucline.startsWith("<!-- VALIDATE:"))
			{
				// userValidated has already sent a redirect or written an error, so the page is
				// abandoned without printing anything.
				if (!userValidated(username, line, res, locale)) {
					return ;
				}
			}
			else {
			  // The returned value is not needed here because insert itself appends the processed
			  // line to page.
			  line = insert(page, line, username, req, res, handlerParameters);
			}	
		}

		// Read input file line by line and process it and send to output.
		while ((line = in.readLine()) != null)
		{
		  line = insert(page, line, username, req, res, handlerParameters);
		}
		// Prints the page's string form in one write once all lines have been processed.
		out.println(page);
	}


	/**
	 * Specify the page to be used as a fallback whenever a login is required
	 * if not already specified
	 * @param req
	 */
	protected void setLoginFallBack(HttpServletRequest req, HttpServletResponse res)
	{
		// getSession(true) creates the session if needed, which the later insert calls rely on.
		HttpSession sess = req.getSession(true);
		// "pagelogin.target" is only set when the session has no "login.target". It receives the
		// request URI without the query string.
		if ((String) sess.getValue("login.target") == null)
		{

			String URI = req.getRequestURI();
			String queryString = null;
			if (Utility.debug())
			{
				// The full URL is built only for the debug message and is not stored.
				String URL = HttpUtils.getRequestURL(req).toString();
				Utility.debug(9, "Inserter Servlet:Setting pagelogin.target to:" + URL);
			}
			//Specify the parent page as the fallback login page
			sess.putValue("pagelogin.target", URI);

		}
	}


	public String getServletInfo()
	{
		return "Inserter Servlet";
	}

	/**
	 * Interpret the given line using a new page.
	 *
	 * @param line
	 *            the line we want to seek insert commands in.
	 * @param username
	 *            the user that is going to receive the page.
	 * @return the processed line.
	 */
	String insert(String line, String username, HttpServletRequest req,
			HttpServletResponse res)
	{
		// Processes a single line into a new, separate page with no handler parameters. Only the
		// returned string carries the result to the caller.
		return insert(new InserterPage(1024), line, username, req,
				res, (NCOHandlerParameters) null);
	}

	String insert(String line, String username, HttpServletRequest req,
			HttpServletResponse res, NCOHandlerParameters params)
	{
		return insert(new InserterPage(1024), line, username, req,
				res, params);
	}

	/**
	 * Load 'line' into 'page'.
	 * If line is a Smart Page Tag, make substitutions.
	 *
	 * @return the processed line.
	 */
	String insert(String line, String username, HttpServletRequest req,
			HttpServletResponse res, NCOHandlerParameters params, InserterPage page)
	{
		// Same as the private insert; only the position of the page argument differs.
		return insert(page, line, username, req,
				res, params);
	}

	/**
	 * Interpret line.
	 * Keep a copy of processed line in page.
	 * 
	 * New Smart Page Tags Should be added here.
	 *
	 * @return the processed line.
	 */
	private String insert(InserterPage page, String line, String username,
		HttpServletRequest req, HttpServletResponse res, NCOHandlerParameters handlerParameters)
	{
		// getSession(false) must return a session here. serveInserterPage ensures one exists by
		// calling setLoginFallBack first.
		Locale locale = (Locale) req.getSession(false).getAttribute(
				"login.locale");
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");

		if (Utility.debug())
			Utility.debug(20, "Insert called on line:" + line);

		// startIndex stays 0, so the "endIndex < startIndex" test below just means that no "-->"
		// was found.
		int startIndex = 0;
		int commentIndex = 0;
		int endIndex = 0;

		String orgline = line;

		// Search (from position commentIndex) for '<!--'
		// if found commentIndex set to position of '<'
		// if not found commentIndex is -1
		if ((commentIndex = orgline.indexOf("<!--", commentIndex)) >= 0)
		{
			// Only the first "<!--" on the line is examined, and the handlers return replacement
			// text for the whole line. For "abc <!-- INSERT:USERNAME --> def" the output is only
			// the user name, so "abc " and " def" are not kept.
			line = line.substring(commentIndex + "<!--".length());
			line = line.trim();

			// case insensitive search to check line contains insert tag
			String ucline = line.toUpperCase();
			// A comment that is not an INSERT tag is kept in the output unchanged.
			if (!ucline.startsWith("INSERT:"))
			{
				page.append(orgline);
				return orgline;
			}

			// Search line for '-->' after the insert tag
			// if found, endIndex set to position of '-'
			// if not found, endIndex is -1
			endIndex = line.indexOf("-->",
					"INSERT:".length());

			// no closing '-->' found
			if (endIndex < startIndex)
			{
				// prepare error message - syntax error in line
				line = badInsertCommandFound1
						+ translator.str("inserter.badinsertcommandfound",
								badInsertCommandFound2t)
						+ badInsertCommandFound3
						+ translator.str("inserter.lineis", badInsertCommandFound4t)
						+ badInsertCommandFound5
						+ orgline.substring(commentIndex
								+ "<!--".length()) + "</I><P>";
				// write error message to page
				page.append(line);
				// and return - we are done here
				return line;
			}

			// retrieve command from line
			String command = line.substring("INSERT:".length(),
					endIndex);
			// The command is the text between "INSERT:" and "-->", trimmed. The search for "-->"
			// starts just after "INSERT:". For example, "<!-- INSERT: TABLEVIEW[m/e] -->" gives
			// "TABLEVIEW[m/e]".
			command = command.trim();
			// The upper-case copy is used only to match the command name. Handlers receive the
			// original command, so the data in brackets keeps its case.
			String uccommand = command.toUpperCase();
			// getSession() creates a session if none exists. The result is handed to the table
			// view handler.
			HttpSession session = req.getSession();
			// Process command - based on the command start
			if (uccommand
					.startsWith("MAPLET"))
			{
				// Commands match by prefix, so "USERNAMEX" is handled as USERNAME.
				return getMAPLETSubstitution(command, orgline, page, req,
						username, commentIndex);
			}
			else
			if (uccommand
					.startsWith("FILTERPAGE"))
			{
				return getFILTERPAGESubstitution(command, orgline, page, req,
						username, commentIndex);
			}
			else
			if (uccommand
					.startsWith("AELMAPVIEW"))
			{
				return getAELMAPVIEWSubstitution(command, orgline, page,
						commentIndex, req);
			}
			else
			if (uccommand
					.startsWith("AELENTITIESVIEW"))
			{
				return getAELENTITIESVIEWSubstitution(command, orgline, page,
						commentIndex, req);
			}
			else
					if (uccommand.startsWith("AEL"))
			{
				// This test must come after AELMAPVIEW and AELENTITIESVIEW, since "AEL" is also a
				// prefix of both of those names.
				return getAELSubstitution(command, orgline, page, commentIndex,
						req);
			}
			else
			if (uccommand.startsWith("USERMAPLIST"))
			{
				return getUSERMAPLISTSubstitution(command, orgline, page,
						commentIndex, username, locale);
			}
			else
			if (uccommand.startsWith("TABLESUMMARY"))
			{
				return getTABLESUMMARYSubstitution(command, orgline, page,
						commentIndex, locale);
			}
			else
			if (uccommand.startsWith("TABLEVIEW"))
			{
				return getTABLEVIEWSubstitution(command, orgline, page,
						commentIndex, username, handlerParameters, session);
			}
			else
			if (uccommand.startsWith("USERNAME"))
			{
				return getUSERNAMESubstitution(command, orgline, page,
						commentIndex, username, locale);
			}
			else
			if (uccommand.startsWith("USERSTATISTICS"))
			{
				return getUSERSTATISTICSSubstitution(command, orgline, page,
						commentIndex, req, res);
			}
			else
			if (uccommand.startsWith("USERSHOMEURL"))
			{
				return getUSERSHOMEURLSubstitution(command, orgline, page,
						commentIndex, username, locale);
			}
			else
			if (uccommand.startsWith("USERSTIMEZONE"))
			{
				return getUSERSTIMEZONESubstitution(command, orgline, page,
						commentIndex, username, locale);
			}
			else
			if(uccommand.startsWith("SESSIONIDVAR"))
			{
			  return getSESSIONIDVARSubstitution(command, orgline, page, commentIndex, 
			      username, req);
			}			
			
			// other command (e.g. custom tag)
			line = handleOtherInserterCommands(line, command, locale);
			page.append(line);
			return line;
			
		}


		// Reached only when the line contains no "<!--". The line is appended to the page
		// unchanged.
		if (Utility.debug())
			Utility.debug(20, "Returning line:" + line);

		// no change to default
		if (line != null) {
		  page.append(line);
		}

		// Return processed line
		return line;
	}


	/**
	 * Expects "acl,url" data and checks only the part before the first comma. For example,
	 * "admins,/denied.html" checks ACL "admins". The result is false when there is no comma or no
	 * user, or when the ACL check fails.
	 */
	private boolean _validate(String commanddata, String username)
	{
		int i = commanddata.indexOf(',');
		if (i == -1)
			return false;
		String aclname = commanddata.substring(0, i);

		if (Utility.debug()) {
			Utility.debug(9, "User " + username + " found");
			Utility.debug(9, "ACL " + aclname + " found");
		}

		if (username == null)
		{
			if (Utility.debug())
				Utility.debug(9, "User " + username + " not logged in");
			return false;
		}

		if (aclmanager.isValid(aclname, username))
			return true;

		return false;
	}

	/**
	 * Returns the text after the first comma, or "/" when there is no comma. "%USERSHOMEURL%" is
	 * replaced by the user's "homepage" property, or "/" if that is empty. If the lookup throws,
	 * the literal "%USERSHOMEURL%" is returned.
	 */
	private String _url(String commanddata, String userName)
	{
		int i = commanddata.indexOf(',');
		String url = "/";
		if (i == -1)
			return url;
		url = commanddata.substring(i + 1);

		if("%USERSHOMEURL%".equals(url)){
			//use user's home page
			UserBox ub = UserBox.getInstance();
			try {
				String line = ub.getUserProperty(userName, "homepage");
				if(line == null || line.length() == 0) {
					line = "/";
				}
				url = line;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Returns false after a redirect has been sent: to /Login/ when no user is logged in, or
	 * to the URL from the tag when the ACL check fails. It also returns false, after writing an
	 * error message, when the tag has no valid brackets.
	 */
	private final boolean userValidated(String username, String line,
		HttpServletResponse res, Locale locale)
		throws IOException
	{
		// The translator is only needed for the bad-tag message below.
		NCWTranslator translator = _tranFactory.getTranslator(locale, "inserter");

		if (username == null)
		{
			if (Utility.debug()) {
			  Utility.debug(9, "User not logged in");
      }
			
			// Sends anyone who is not logged in to the fixed login path before the tag is parsed.
			res.sendRedirect("/Login/");

      Utility.debug(9, "/Login/");
			
			return false;
		}

		// The ACL data is whatever lies between the first "[" and the first "]" on the line. For
		// example, "<!-- VALIDATE:[admins,/noaccess.html] -->" gives "admins,/noaccess.html".
		int startData = line.indexOf("[");
		int endData = line.indexOf("]");
		if ((endData < startData) || (startData == -1) || (endData == -1))
		{
			// Cutting four characters removes "<!--". That is correct because the caller only gets
			// here for lines starting with "<!-- VALIDATE:".
			line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ line.substring("<!--".length()) + "</I><P>";
			// The message goes straight to the response because no page object exists here. The
			// caller then returns, so this is the only output.
			res.getWriter().println(line);
			return false;
		}

		String commandData = line
				.substring(startData + 1, endData);

		// A user who fails the ACL is redirected to the URL given after the comma. If there is no
		// comma, the redirect goes to "/".
		if (!_validate(commandData, username))
		{
			if (Utility.debug()) {
			  Utility.debug(9, "User not vaildated for this page");
      }
			
			String url = _url(commandData, username);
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
	 * Handles inserter commands that insert does not know how to handle.
	 * By default appends an "unknown command" message to the line.
	 *
	 * @param line
	 *            the line being processed
	 * @param inserterCommand
	 *            the unrecognised command
	 * @param locale
	 *            the locale used for the message
	 * @return the line that should be displayed after processing is completed.
	 */
	protected String handleOtherInserterCommands(String line,
			String inserterCommand, Locale locale)
	{

		// Formats "{0}" with the command text and appends the result after the line. The returned
		// string is what insert appends to the page.
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");

		Object[] args =
		{ inserterCommand };
		String unknownCommand = "<P> "
				+ translator.format(
						"handleotherinsertercommands.error.unknowncommand",
						"Unknown command {0}", args) + " <P>";

		return (line + unknownCommand);
	}


	/**
	 * Writes the map view returned by MapViewHandler for the data in brackets.
	 */
	private String getMAPLETSubstitution(String command, String orgline,
			InserterPage page, HttpServletRequest req, String username,
			int commentIndex)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");
		// Each handler checks that "]" does not come before "[". Handlers that read the bracket
		// data also reject a missing "]".
		String commandMaplet = command.substring(0,
				6);
		// These indices are positions in command, not in orgline. The data between them is what
		// the handler receives.
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (endData == -1))
		{
			// With default translations, the tag "<!-- INSERT:MAPLET]x[ -->" produces "<P>Bad
			// Insert Command Found</P>Line is<BR> <I>&lt;!-- INSERT:MAPLET]x[ --></I><P>". The tag
			// is shown as visible text in place of its output.
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		// If there is no "[" but there is a "]", startData is -1, so the data is everything before
		// "]", including the command name.
		String commandData = command.substring(startData + 1, endData);
		String line = MapViewHandler
				.getMapView(commandData, username, req);
		page.append(line);
		return line;
	}

	/**
	 * Builds the user's filter map from attributes parsed out of the bracket data.
	 */
	private String getFILTERPAGESubstitution(String command, String orgline,
			InserterPage page, HttpServletRequest req, String username,
			int commentIndex)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");
		String commandMaplet = command.substring(0,
				10);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if (endData < startData)
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		// If there are no brackets, substring(0, -1) throws inside the try block. params then
		// stays null and getUserFilterMap is called with null.
		Hashtable params = null;
		try
		{
			String commandData = command.substring(startData + 1, endData);

			// The bracket data is wrapped in parentheses before ParsedElement parses it.
			// getAttribs then supplies the attribute table.
			String peStr = new String("(" + commandData + ")");
			ParsedElement parsedElement = new ParsedElement(peStr);
			params = parsedElement.getAttribs();
		} catch (Exception e)
		{
			if (Utility.debug())
				e.printStackTrace();
			LogFile.println("Inserter.getFILTERPAGESubstitution() caught exception for user:"
					+ username);
		}
		// If getUserFilterMap throws, the original tag line is returned but nothing is appended to
		// the page, so the tag produces no output.
		String line = orgline;
		try
		{
			line = FilterPage.getUserFilterMap(req, username, params);
			page.append(line);
		} catch (Exception e)
		{
			if (Utility.debug())
				e.printStackTrace();
			LogFile.println("Inserter.getFILTERPAGESubstitution() caught exception for user:"
					+ username);
		}
		return line;
	}

	/**
	 * Sends the bracket data to AELUtils.getTableViewString and appends the result.
	 */
	private String getAELMAPVIEWSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, HttpServletRequest req)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");
		String commandMaplet = command.substring(0,
				10);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (endData == -1))
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		String commandData = command.substring(startData + 1, endData);
		String line = AELUtils.getTableViewString(commandData, req);
		page.append(line);
		return line;
	}

	/**
	 * Sends the bracket data to AELUtils.getEntitiesViewString and appends the result.
	 */
	private String getAELENTITIESVIEWSubstitution(String command,
			String orgline, InserterPage page, int commentIndex,
			HttpServletRequest req)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");
		String commandMaplet = command.substring(0,
				15);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (endData == -1))
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		String commandData = command.substring(startData + 1, endData);
		String line = AELUtils.getEntitiesViewString(commandData, req);
		page.append(line);
		return line;
	}

	/**
	 * Handles every command starting with "AEL" other than the two longer AEL commands. The data
	 * goes to AELUtils.getEntityViewString.
	 */
	private String getAELSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, HttpServletRequest req)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");
		String ael = command.substring(0, 3);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (endData == -1))
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		String commandData = command.substring(startData + 1, endData);
		String line = AELUtils.getEntityViewString(commandData, req);
		page.append(line);
		return line;
	}

	/**
	 * Lists the maps for the current user. The bracket data is passed to MapUtils.getUserMaps
	 * together with the user name.
	 */
	private String getUSERMAPLISTSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username, Locale locale)
	{
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		String commandMaplet = command.substring(0,
				11);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (endData == -1))
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		String commandData = command.substring(startData + 1, endData);

		String line = MapUtils.getUserMaps(username, commandData);
		page.append(line);
		return line;
	}

	/**
	 * Unlike most handlers, this one requires both brackets to be present and in order.
	 */
	private String getTABLESUMMARYSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, Locale locale)
	{
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		String commandTableSummary = command.substring(0,
				12);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if ((endData < startData) || (startData == -1) || (endData == -1))
		{
			StringBuffer linebuffer = new StringBuffer(badInsertCommandFound1);
			linebuffer
					.append(translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t));
			linebuffer.append(badInsertCommandFound3);
			linebuffer.append(translator.str("inserter.lineis",
					badInsertCommandFound4t));
			linebuffer.append(badInsertCommandFound5);
			linebuffer
					.append(orgline
							.substring(commentIndex + "<!--".length()));
			linebuffer.append("</I><P>");
			// The StringBuffer is appended as it stands. The same text is returned as a String.
			page.append(linebuffer);
			return linebuffer.toString();
		}
		String commandData = command.substring(startData + 1, endData);

		TableViewSummaryPageElement summary = new TableViewSummaryPageElement(
				commandData);
		// A page element object goes into the page in place of text, and an empty string is
		// returned. TABLEVIEW later passes page.getTableSummaryPageElement() into its request.
		page.append(summary);
		return "";
	}

	/**
	 * Turns the bracket data into a TableViewHandlerRequest and appends both the summary and the
	 * table returned by TableViewHandler. Only the table text is returned.
	 */
	private String getTABLEVIEWSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username,
			NCOHandlerParameters handlerParameters, HttpSession session)
	{
		Locale locale = (Locale) session.getAttribute("login.locale");
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		String commandTableView = command.substring(0,
				9);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");

		if ((endData < startData) || (endData == -1))
		{
			StringBuffer linebuffer = new StringBuffer(badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t) + badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5);
			linebuffer
					.append(orgline
							.substring((commentIndex + "<!--".length())));
			linebuffer.append("</I><P>");
			page.append(linebuffer);
			return linebuffer.toString();
		}

		String commandData = command.substring(startData + 1, endData);
		String dataSource = null;
		int maxRows = -1;
		// Data with no "/" and at least one "=" is treated as key=value attributes and rewritten
		// into the path form. Any other data is passed through unchanged, with dataSource left
		// null.
		if ((commandData.indexOf("/") == -1) && (commandData.indexOf("=") != -1))
		{
			String peStr = new String("(" + commandData + ")");
			peStr.toLowerCase();
			ParsedElement parsedElement = new ParsedElement(peStr);
			Hashtable params = parsedElement.getAttribs();
			dataSource = (String) params.get("datasource");
			String entity = (String) params.get("entity");
			String maxRowsParam = (String) params.get("maxrows");
			String options = (String) params.get("tableviewoptions");
			try
			{
				// A missing or non-numeric "maxrows" makes parseInt throw. maxRows then stays -1,
				// and "maxrows=-1" is added to the path.
				maxRows = Integer.parseInt(maxRowsParam);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			String map = (String) params.get("map");
			StringBuffer commandBuf = new StringBuffer();
			commandBuf.append(map);
			commandBuf.append("/");
			commandBuf.append(entity);
			if (dataSource != null)
			{
				commandBuf.append("/");
				commandBuf.append(dataSource);
			}
			if (options != null)
			{
				commandBuf.append("/");
				commandBuf.append("tableviewoptions=" + options);
			}
			commandBuf.append("/");
			commandBuf.append("maxrows=" + maxRows);
			// For example, map "M", entity "E", datasource "D", no options and maxrows "10" give
			// "M/E/D/maxrows=10". A missing map or entity appears as "null" in its position.
			commandData = commandBuf.toString();
		}
		TableViewHandlerResponse response = null;
		TableViewHandlerRequest request = new TableViewHandlerRequest(
				commandData, username, dataSource, handlerParameters,
				page.getTableSummaryPageElement(), session);
		// The locale comes from the session passed in, the same session that is stored in the
		// request.
		response = TableViewHandler.getTableView(request, locale);
		page.append(response.getSummary());
		page.append(response.getResponseString());
		return response.getResponseString();
	}

	private String getUSERNAMESubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username, Locale locale)
	{
		NCWTranslator translator = _tranFactory.getTranslator(locale,
				"inserter");
		String userName = command.substring(0, 8);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if (endData < startData)
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}
		// Any bracket data is ignored. An anonymous visitor is shown the fixed text "[Default
		// User]".
		String line = username == null ? "[Default User]" : username;
		page.append(line);
		return line;
	}

	/**
	 * Builds table rows with licence and session counts, for administrators only.
	 */
	private String getUSERSTATISTICSSubstitution(String command,
			String orgline, InserterPage page, int commentIndex,
			HttpServletRequest req, HttpServletResponse res)
	{
		NCWTranslator translator = _tranFactory.getTranslator((Locale) req
				.getSession(false).getAttribute("login.locale"),
				"inserter");

		String user_statistics = command.substring(0,
				14);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if (endData < startData)
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound",
							badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5
					+ orgline
							.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}

		try
		{
			// Non-administrators see an "Unauthorised" message that quotes the tag. If the admin
			// check itself throws, an empty string is returned and nothing is added to the page.
			if (!isUserAdmin(req, res))
			{
				String line = "<P>"
						+ translator.str("unauthorised.error",
								"Unauthorised Inserter command:") + "<BR>"
						+ "<I>&lt;!-- "
						+ orgline
								.substring(commentIndex + "<!--".length())
						+ "</I><P>";
				page.append(line);
				return line;
			}
		} catch (Exception e)
		{
			return "";
		}
		UserMonitor monitor = UserMonitor.getInstance();
		int activeCount = monitor.numOfActiveUsers();
		int currentUserCount = monitor.numOfUsers(); // unused
		int totalLicences = monitor.numOfLicences();
		int currentTimedOutUserCount = monitor.numOfTimedOutUsers(); // unused
		LicenceQueueLicenceCount queuedCount = monitor
				.getQueuedLicenceCount();
		// Unused licences are the total minus active sessions minus queued reads. For example, 50
		// total, 12 active and 3 queued gives 35.
		int unusedLicences = totalLicences - activeCount;
		unusedLicences -= queuedCount.getReadCount();

		Hashtable params = null;
		try
		{
			// If the tag has no brackets, substring(0, -1) throws and params stays null. That
			// gives plain "<td>" and "<tr>" tags and the horizontal layout.
			String commandData = command.substring(startData + 1, endData);

			String peStr = new String("(" + commandData + ")");
			ParsedElement parsedElement = new ParsedElement(peStr);
			params = parsedElement.getAttribs();
		} catch (Exception e)
		{
			// params will remain null
		}

		String TD = "<td>";
		String TR = "<tr>";

		StringBuffer sb = new StringBuffer(255);
		// The optional "tdclass" and "trclass" attributes become class attributes on every cell
		// and row produced below.
		if (params != null)
		{
			String tdClass = (String) params.get("tdclass");
			if (tdClass != null)
			{
				TD = "<td class=\"" + tdClass + "\">";
			}
			String trClass = (String) params.get("trclass");
			if (trClass != null)
			{
				TR = "<tr class=\"" + trClass + "\">";
			}
		}
		//if new format, use header info
		if (params != null && params.get("rows") != null)
		{
			sb.append("\n" + TR + TD
					+ translator.str("inserter.totallicenses", "Total Licenses")
					+ "</td>");
			sb.append("\n" + TD + translator.formatNum(totalLicences)
					+ "</td></tr>");
			sb.append("\n" + TR + TD
					+ translator.str("inserter.unusedlicenses", "Unused Licenses")
					+ "</td>");
			sb.append("\n" + TD + translator.formatNum(unusedLicences)
					+ "</td></tr>");
			sb.append("\n" + TR
					+ TD
					+ translator.str("inserter.activeusersessions",
							"Active User Sessions") + "</td>");
			sb.append("\n" + TD + translator.formatNum(activeCount) + "</td>");
			sb.append("\n</tr>");
		}
		else
		{
			//if old format, use hard-coded headers
			sb.append("\n" + TR + TD
					+ translator.str("inserter.totallicenses", "Total Licenses")
					+ "</td>");
			sb.append("\n" + TD
					+ translator.str("inserter.unusedlicenses", "Unused Licenses")
					+ "</td>");
			sb.append("\n" + TD
					+ translator.str("inserter.activeusersessions",
							"Active User Sessions") + "</td></tr>");
			sb.append("\n" + TR + TD + translator.formatNum(totalLicences)
					+ "</td>");
			sb.append("\n" + TD + translator.formatNum(unusedLicences) + "</td>");
			sb.append("\n" + TD + translator.formatNum(activeCount) + "</td>");
			sb.append("\n</tr>");
		}
		String line = sb.toString();
		page.append(line);

		return line;
	}

	/**
	 * Outputs the user's "homepage" property, or "/" when it is missing or empty. The bracket data
	 * is not used.
	 */
	private String getUSERSHOMEURLSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username, Locale locale)
	{
		NCWTranslator translator = _tranFactory.getTranslator(locale, "inserter");
		String userName = command.substring(0, 8);
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		if (endData < startData)
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound", badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5 + orgline.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}

		UserBox ub = UserBox.getInstance();
		String line = ub.getUserProperty(username, "homepage");
		if(line == null || line.length() == 0) {
			line = "/";
		}
		page.append(line);
		return line;
	}
	
	/**
	 * Inserts a select drop down box of timezones available
	 */
	private String getUSERSTIMEZONESubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username, Locale locale)
	{
		NCWTranslator translator = _tranFactory.getTranslator(locale, "inserter");
		
		int startData = command.indexOf("[");
		int endData = command.indexOf("]");
		
		if (endData < startData)
		{
			String line = badInsertCommandFound1
					+ translator.str("inserter.badinsertcommandfound", badInsertCommandFound2t)
					+ badInsertCommandFound3
					+ translator.str("inserter.lineis", badInsertCommandFound4t)
					+ badInsertCommandFound5 + orgline.substring(commentIndex + "<!--".length())
					+ "</I><P>";
			page.append(line);
			return line;
		}

		UserBox ub = UserBox.getInstance();
		// The available time zone IDs are sorted so the options appear in a stable order.
		String[] timeZones = Utility.sortStringArray(TimeZone.getAvailableIDs());
		String userPreferdTimeZone = ub.getUserProperty(username, TimeZoneConstants.TIMEZONE);
		// Select the user's time zone if known, otherwise the server default
		StringBuffer selectTimeZone = new StringBuffer();
		selectTimeZone.append("<SELECT NAME=\"" + TimeZoneConstants.TIMEZONE + "\">\n");
		boolean timeZoneSelected = false;
		// The first pass checks whether the stored preference is an available ID. If it is not, or
		// there is none, the second pass selects the server's default zone instead, so at most one
		// option is selected.
		for (int i=0; i<timeZones.length; i++)
		{
			if (timeZones[i].equals(userPreferdTimeZone))
				timeZoneSelected = true;
		}
		for (int i=0; i<timeZones.length; i++)
		{
			// The options have no VALUE attribute, so the form submits each option's displayed
			// zone ID under the TIMEZONE field name.
			selectTimeZone.append("<OPTION ");
			if (timeZoneSelected && timeZones[i].equals(userPreferdTimeZone))
				selectTimeZone.append("SELECTED");
			else if (!timeZoneSelected && timeZones[i].equals(TimeZone.getDefault().getID()))
				selectTimeZone.append("SELECTED");
			selectTimeZone.append("> ");
			selectTimeZone.append(timeZones[i]);
			selectTimeZone.append("\n");
		}
		selectTimeZone.append("</SELECT>");
		String line = selectTimeZone.toString();

		page.append(line);
		return line;
	}

	/**
	 * True for paths ending in "/waapi.dtd" that contain no ".." segment. "/x/waapi.dtd" matches,
	 * but "/x/../waapi.dtd" and "/waapi.dtdx" do not.
	 */
	private boolean isWaapiDtd(String uri)
	{
		if(uri != null && !hasParentSegment(uri) && uri.endsWith(FWD_SLASH + _WAAPI_DTD))
			return true;
		else
			return false;
	}

	private static boolean hasParentSegment(String uri)
	{
		// Backslashes are turned into slashes first, so "\..\a" is caught as "/../a". Only whole
		// ".." segments count; "a..b" does not.
		String path = uri.replace('\\', '/');
		return path.equals("..") || path.startsWith("../") || path.endsWith("/..")
				|| path.indexOf("/../") != -1;
	}

	private boolean isPublicAreaRequest(String uri)
	{
		boolean isPublic = false;
		if(PUBLIC_DIRECTORY != null)
		{
		  // With PUBLIC_DIRECTORY "pub", "/pub/a.html" is public, while "/pub" and
		  // "/public/a.html" are not, because a slash is required on both sides.
		  if(uri != null && !hasParentSegment(uri) && uri.startsWith( FWD_SLASH+PUBLIC_DIRECTORY+FWD_SLASH ))
			  isPublic = true;
		}
		return isPublic;
	}

	private String getSESSIONIDVARSubstitution(String command, String orgline,
			InserterPage page, int commentIndex, String username, HttpServletRequest req)
	{
	  // getSession() creates a session if none exists. The tag's data is ignored. A session id
	  // "ABC" produces the script line var sessionID = "ABC" followed by a newline.
	  String sessionId = req.getSession().getId();
	  String line = "var sessionID = \"" + sessionId + "\"\n";
	  page.append(line);
	  
		return line;
	}
}
