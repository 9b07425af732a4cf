/*
 * Serves a localised "service unavailable" page. POST requests are passed to doGet, which takes
 * the locale from the session's login.locale attribute, or the JVM default when there is no
 * session. doGet then gets a string translator and a file translator rooted at the system config
 * directory and writes whatever getOutputPage returns. getOutputPage picks an HTML file by the
 * code parameter and returns its contents. If that file is missing or unreadable, it builds a
 * fallback page from the constant fragments and translated strings.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Unavailable extends NCOServlet {
	/**
	 * The fragments are joined in numbered order; those ending in t are default texts that the
	 * translator may replace.
	 */
	protected static final String _FALL_BACK_MESSAGE1 =
		"<HTML><TITLE>";
	protected static final String _FALL_BACK_MESSAGE2_4t =
		"Service Unavailable";
	protected static final String _FALL_BACK_MESSAGE3 =
		"</TITLE><BODY><H2>";
	protected static final String _FALL_BACK_MESSAGE5 =
	"</H2><HR><P>";
	protected static final String _FALL_BACK_MESSAGE6t =
	"{0} is currently unavailable.";
protected static final String _FALL_BACK_MESSAGE7 =
	"<P></P><P></P><HR><BR><a href=\"/\">";
protected static final String _FALL_BACK_MESSAGE8t =
	"Go back to the Home page";
protected static final String _FALL_BACK_MESSAGE9 =
	"</a></BODY></HTML>\n";

	/**
	 * Resolved once, when the class loads.
	 */
	protected static final String _fileBase =
		Utility.expandPath("system.directory", "%%/config/system");
	protected static final String _unavailableFileName =
		"unavailable.html";
protected static final String _unavailableFileNameUser =
	"unavailable_user.html";
protected static final String _unavailableFileNameLicence =
	"unavailable_license.html";
protected static final String _unavailableFileNameDataSource =
	"unavailable_datasource.html";

	// Login forwards a sign-on POST here when it refuses the session
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		// Lets a forwarded sign-on POST get the same page as a GET.
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
Locale locale = null;

// Get the locale from the session, or the default if there is none.
HttpSession session = req.getSession(false);
NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
// getSession(false) does not create a session; if a session exists without a locale attribute,
// null is passed to the factory.
if (session == null)
	locale = Locale.getDefault();
else
{
	locale = (Locale)session.getAttribute("login.locale");
}
NCWTranslator translator = _tranFactory.getTranslator(locale, "unavailable");
NCWFileTranslator fileTran = _tranFactory.getFileTranslator(locale, _fileBase);
		setNoCache(res);
		res.setContentType(InserterConstants.TEXT_HTML);

		// All requests come in as UTF-8.
		req.setCharacterEncoding("UTF-8");

		String code = req.getParameter("code");
		PrintWriter out = res.getWriter();
		out.print(getOutputPage(code, translator, fileTran));
		out.close();
	}

private String getOutputPage(String code, NCWTranslator translator, NCWFileTranslator fileTranslator) {
try {
// Only the exact values user, licence and datasource select a specific file; null or any other
// value, such as license, falls through to unavailable.html.
if (code != null && "user".equals(code))
return Utility.readFile(fileTranslator.getFile(_unavailableFileNameUser).getAbsolutePath());
if (code != null && "licence".equals(code))
return Utility.readFile(fileTranslator.getFile(_unavailableFileNameLicence).getAbsolutePath());
if (code != null && "datasource".equals(code))
return Utility.readFile(fileTranslator.getFile(_unavailableFileNameDataSource).getAbsolutePath());
return Utility.readFile(fileTranslator.getFile(_unavailableFileName).getAbsolutePath());
}
catch (FileNotFoundException FNFE) {
// FileNotFoundException is an IOException, so it must be caught first; both handlers return the
// same fallback page and differ only in the log line.
LogFile.println("No unavailable page found!");
// The product name fills {0}, giving e.g. "<product> is currently unavailable."
Object[] args = {Identity.getProduct()};

			// The same translated "Service Unavailable" text serves as both the title and the H2
			// heading.
			return _FALL_BACK_MESSAGE1 +
		   translator.str (
	"doget.serviceunavailable", _FALL_BACK_MESSAGE2_4t) +
	 _FALL_BACK_MESSAGE3 +

		translator.str (
		"doget.serviceunavailable", _FALL_BACK_MESSAGE2_4t) +
		_FALL_BACK_MESSAGE5 +
	translator.format (
	"doget.currentlyunavailable", _FALL_BACK_MESSAGE6t, args) +
	_FALL_BACK_MESSAGE7 +
	translator.str (
			"doget.goback", _FALL_BACK_MESSAGE8t) +
	_FALL_BACK_MESSAGE9;

}
catch (IOException IOEx) {
// Any other read error gets the same fallback page.
LogFile.println("Unable to process unavailable page");
Object[] args = {Identity.getProduct()};

			return _FALL_BACK_MESSAGE1 +
		   translator.str (
	"doget.serviceunavailable", _FALL_BACK_MESSAGE2_4t) +
	 _FALL_BACK_MESSAGE3 +

		translator.str (
		"doget.serviceunavailable", _FALL_BACK_MESSAGE2_4t) +
		_FALL_BACK_MESSAGE5 +
	translator.format (
	"doget.currentlyunavailable", _FALL_BACK_MESSAGE6t, args) +
	_FALL_BACK_MESSAGE7 +
	translator.str (
			"doget.goback", _FALL_BACK_MESSAGE8t) +
	_FALL_BACK_MESSAGE9;


}
}
}
