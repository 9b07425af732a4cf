package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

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
 * Servlet return message to user, informing that they have been removed from
 * the server.
 */
public class UserRemoved extends NCOServlet {
	protected static final String _fileBase =
		Utility.expandPath("system.directory", "%%/config/system");
	protected static final String _TARGET_URL = "<!-- INSERT:TARGETURL -->";
	protected static final String _TIMEOUT = "<!-- INSERT:TIMEOUT -->";
	protected static final String _TIMEOUT_MINS =
		"<!-- INSERT:MINSTIMEOUT -->";
	protected static final String _INSERT_START_PART =
		"<!-- INSERT:";
	protected static final String _TARGET_URL_PART = "TARGETURL -->";
	protected static final String _TIMEOUT_PART = "TIMEOUT -->";
	protected static final String _MINS_PART = "MINSTIMEOUT -->";

	protected static final int _INSERT_START_LEN = _INSERT_START_PART.length();
	protected static final int _TIMEOUT_LEN = _TIMEOUT.length();
	protected static final int _MINS_TIME_LEN = _TIMEOUT_MINS.length();
	protected static final int _TARGET_URL_LEN = _TARGET_URL.length();

	protected static final String _userRemovedFileName =
		"userremoved.html";

	// doGet overwrites the superclass.
	/**
	 * The Http doGet() method processes the request from the user's browser
	 * and formats an html page to inform the user that their session has
	 * been removed
	 *
	 * @param		req  	Servlet request object with all the incoming data
	 *                    	from the user's browser
	 * @param		res   	Servlet response object for replying to the user's
	 *                     	browser
	 *
	 * @exception	ServletException
	 * @exception	IOException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

			req.setCharacterEncoding("UTF-8");

		setNoCache(res);

		String readPage = null;		// string to hold data to output

		// if you drop through here then you should re-attach to original
		// cookie......
		if (!CheckCookie(req, res))
			return;

		// Get the session object, creating one if it doesn't already exist.
		HttpSession sess = req.getSession(true);
		NCWTranslator translator = _tranFactory.getTranslator((Locale)sess.getAttribute("login.locale"), "UserRemoved");

		// get removed time from session object.  redirect to the home page
		// if the session has not been removed.
		Long remtime = (Long) sess.getValue("removed.time");
		if (remtime == null) {
			doRedirect(req, res, "/");
			return;
		}

		Long curtime = new Long(System.currentTimeMillis());

		// get number of secs to wait before allowing you back into the
		// system.  This is read from the removesecs system property.  Default is 30 mins.
		int removesecs = Integer.parseInt(System.getProperty("removesecs", "1800"));
		int waitsecs = removesecs - new Long((curtime.longValue() - remtime.longValue()) / 1000).intValue();
		if (waitsecs < 0)
			waitsecs = 0;

		// set content type of reply to html/text
		res.setContentType(InserterConstants.TEXT_HTML);
		String targeturl = (String) sess.getValue("removed.target");
		sess.removeValue("removed.target");
		if (targeturl == null)
			targeturl = "/";
		PrintWriter out = res.getWriter();
		try {
			Locale userLocale = (Locale)req.getSession(false).getAttribute("login.locale");
			NCWFileTranslator fileTran = _tranFactory.getFileTranslator(userLocale, _fileBase);
			readPage = getOutputPage(targeturl, waitsecs, fileTran);
			out.print(readPage);
		} catch (IOException IOEx) {
			LogFile.println("Unable to process user removed page");
			out.println("<HTML>");
			out.println("<TITLE>");
			out.println(translator.str("sessionremoved.userremoved", "User Removed"));
			out.println("</TITLE>");
			out.println("<BODY>");
			out.println("<H2>");
			out.println(translator.str("sessionremoved.sessionremoved", "Session Removed"));
			out.println("</H2>");
			out.println("<HR>");
			out.println("<CENTER>");
			out.println("<a href=\"" + targeturl + "\">");

			Integer intWaitSecs = new Integer(waitsecs);
			Object[] args = {intWaitSecs};
			out.println(translator.format("sessionremoved.reactivatesession", "Continue here</a> to reactivate your session (in \"{0}\" seconds)", args));
			out.println("<P>");
			out.println("<a href=\"/\">");
			out.println(translator.str("sessionremoved.returntonetcoolhomepage", "Return to the Netcool/Wave Home page</a> (when available)"));
			out.println("</CENTER>");
			out.println("</BODY></HTML>");
		}
		out.close();

	}

private String getOutputPage(String targetUrl, int waitSecs, NCWFileTranslator translator) throws IOException {
File f = translator.getFile(_userRemovedFileName);
FileReader file = new FileReader(f);

StringBuffer buffer = new StringBuffer(1024);
BufferedReader reader = new BufferedReader(file);
String line = null;
try {
while ((line = reader.readLine()) != null) {
line = checkLine(line, targetUrl, waitSecs);
buffer.append(line).append('\n');
}
}
finally {
file.close();
}
return buffer.toString();
}


private String checkLine(String line, String targetUrl, int waitSecs) throws IOException {
int startIndex = -1;
if ((startIndex = line.indexOf("<!--")) == -1)
return line;
try {
return processLine(line, targetUrl, waitSecs);
}
catch (IOException IOEx) {
throw IOEx;
}
}


private String processLine(String line, String targetUrl, int waitSecs) throws IOException {
String uline = line.toUpperCase();

StringBuffer buffer = new StringBuffer(256);
int location = 0;
int lastLocation = 0;
int insertLength = 0;
while ((location = uline.indexOf(_INSERT_START_PART, lastLocation)) >= 0) {
buffer.append(line.substring(lastLocation, location));
insertLength = insertData(uline, location + _INSERT_START_LEN, buffer, targetUrl, waitSecs);
lastLocation = location + insertLength;
}
buffer.append(line.substring(lastLocation));
return buffer.toString();
}


private int insertData(String uline, int startPoint, StringBuffer buffer, String targetUrl, int waitSecs) throws IOException {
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
LogFile.println("UserRemoved:Invalid insertion command:" +
uline.substring(startPoint));
throw new IOException("Invalid insertion.");
}


private String getMinsTime(int waitSecs) {
if (waitSecs < 1)
return "1/2 ";

int numMins = waitSecs / 60;
int remainSecs = waitSecs - (numMins * 60);

if (remainSecs < 30 && numMins < 1)
return "1/2";

if (numMins >= 1) {
if (remainSecs >= 45)
return Integer.toString(numMins + 1);
else
if (remainSecs < 15)
return Integer.toString(numMins);
else
return Integer.toString(numMins) + " 1/2";
}
return "1";
}
}
