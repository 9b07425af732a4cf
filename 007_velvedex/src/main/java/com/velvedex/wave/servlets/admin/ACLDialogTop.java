/*
 * Renders the heading frame of the dialog. It reads the case type from the query string the same
 * way the middle frame does, then writes one localized h3 heading chosen by that value. The ACL
 * manager's group count is read on every request, but only case 0 uses it, to say whether only the
 * defaults are available. Cases 1 and 2 use fixed CGI and tool headings, and any other value
 * writes no heading.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Contains top frame of acl dialog page
 * Draws the instruction heading.
 *
 */
public class ACLDialogTop extends NCOAdminServlet {
   	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
	public void doGet (HttpServletRequest req, HttpServletResponse res)
	  throws ServletException, IOException
	{
          // Unlike the frameset servlet, a null session falls back to the JVM default locale
          // instead of passing null to the translator.
          Locale locale = null;            
            HttpSession session = req.getSession();
               if (session != null) {
                 locale = I18NLocale.getLocale(req);
              }else{
                  locale = Locale.getDefault();
              }

		NCWTranslator
			     translator = _tranFactory.getTranslator (locale, "acldialogtop");
		// setNoCache is applied before the writer is obtained, so the heading is regenerated on
		// each load rather than served from cache.
		setNoCache (res);
		res.setContentType ("text/html; charset=utf-8");
        req.setCharacterEncoding("UTF-8");
		PrintWriter out = res.getWriter ();

		String query = req.getQueryString ();

		drawTopFrame (req, out, query, translator);

		out.close ();
	}
	protected void drawTopFrame (HttpServletRequest req, PrintWriter out,
	  String query, NCWTranslator translator)
	{
		ACLManager aclManager = ACLManager.getInstance ();

		int len = (aclManager.getAcls()).length;
		int caseType = getCaseType (query);
		out.println ("<html><head>");
		out.println ("<link rel=\"stylesheet\" type=\"text/css\" href=\""
		  + NCW_STYLESHEET + "\">");
		out.println ("</head><body>");
		out.println ("<table border=\"0\" cellspacing=\"0\" "
		  + "cellpadding=\"3\" width=\"100%\"><tr><td>");

		switch (caseType)
		{
			case 0 :
				out.println ("<h3 >");
				// A length of 0 means the ACL manager returned no group names, so only the default
				// entry shown in the middle frame can be chosen.
				out.println (
					 translator.str (
						"dialogheading.usereditor",
						"User Editor - ")
					+ ((len == 0)
					    ? translator.str (
					       "dialogheading.onlydefaultaclavailable",
					       "Only default groups available") : translator.str (
					    "dialogheading.selectaclsforthisuser",
					    "Please select groups for this user")));
				out.println ("</h3>");
				
				break;
			case 1 :
				out.println ("<h3 >");
				out.println (
					translator.str (
						"dialogheading.cgiregistration",
									"CGI Registration - Please select Groups for this CGI"));
				out.println ("</h3>");

				break;

			case 2 :
				out.println ("<h3 >");
				out.println (
					translator.str (
						"dialogheading.toolseditor",
						"Tools Editor - Please select Groups for this tool"));
				out.println ("</h3>");

				break;

			default :
				break;
		}

		out.println ("</td></tr></table>");
		out.println ("</form></body></html>");
	}
	/**
	 * Gets the case type from the digit following the first '=' of the query
	 */

	private int getCaseType (String query)
	{
		// This parsing matches the middle frame's copy, so for the same query the heading and the
		// checkbox layout use the same case type.
		int index = query.indexOf("=");
		char thisChar = query.charAt(index+1);
		new Character(thisChar);
		int caseType = Character.getNumericValue(thisChar);
		return caseType;
	}
}
