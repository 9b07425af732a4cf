/*
 * Renders the middle frame of the ACL selection dialog as one HTML page, but only after the admin
 * check passes. It reads a case digit and an optional form name from the raw query string and
 * fetches ACL names from the ACLManager singleton. It sorts those names for the request locale,
 * then writes them twice: once as a JavaScript array and once as a form table with one checkbox
 * per name. The "*" entry leads both lists; case 0 shows it as a fixed default, while any other
 * case makes it a checkbox.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for middle frame of acl dialog
 * Operation
 *  Reads the query string and draws a list of available
 *  acl names with a checkbox list.
 */
public class ACLDialogMiddle extends NCOAdminServlet {

	public void doGet (HttpServletRequest req, HttpServletResponse res)
	  throws ServletException, IOException
	{
		setNoCache (res);
		res.setContentType ("text/html; charset=utf-8");
        req.setCharacterEncoding("UTF-8");
		PrintWriter out = res.getWriter ();

		String query = req.getQueryString ();

		// When validation fails nothing is drawn, but the writer is still closed below.
		if (adminPageValidate (req, res, true))
			drawMiddleFrame (out, query, req);

		out.close ();
	}
	/**
	 * Create the middle frame of the acl dialog
	 */

	private void drawMiddleFrame (PrintWriter out, String query,
	  HttpServletRequest req)
	{

				NCWTranslator
			translator = _tranFactory.getTranslator (I18NLocale.getLocale(req), "acldialogmiddle");

		boolean rowToggle = true;
		// Example: the query "type=2&form=editForm" gives case type 2, from the character after
		// the first '=', and form name "editForm".
		int caseType = getCaseType (query);
		String formName = getFormName (query);

		String[] acls = getAclList ();
		// Sorting happens before both the JavaScript array and the table are written, so their
		// orders match.
		acls = Utility.sortStringArray(acls, I18NLocale.getLocale(req));

		out.println ("<html><head>");
		out.println ("<script language=\"JavaScript1.2\" src=\""
		  + req.getContextPath ()
		  + "/Admin/scripts/acls/selectacls.js\"></script>");
		// The script block goes into the head so the array exists before the body's onload handler
		// runs.
		printJSAclsArray (out, acls, caseType);

		out.println ("<link rel=\"stylesheet\" type=\"text/css\" href=\""
		  + NCW_STYLESHEET + "\">");
		out.println ("</head><body onload=\"NCOWebtopInit();\">");
             
               
		out.println ("<form name=\"availableAcls\">");

		// A form name switches the hidden context to "specified" and carries that name, escaped,
		// as formTarget; with no name the context is "base".
		if (formName != null)
		{
			out.println ("<input type=\"hidden\" name=\"targetContext\" "
			  + "value=\"specified\">");
			out.println ("<input type=\"hidden\" name=\"formTarget\" value=\""
			  + escapeAttribute (formName) + "\">");
		}
		else
		{
			out.println ("<input type=\"hidden\" name=\"formContext\" "
			  + "value=\"base\">");
		}

		out.println ("<table class=\"availableaclstable\" width=\"100%\" "
		  + "align=\"center\" border=\"0\" cellspacing=\"0\" "
		  + "cellpadding=\"2\">");
		int j = acls.length;
		// A non-zero case makes "*" a checkbox and flips the toggle, so the first ACL row gets
		// rowTwo styling; in case 0 the toggle stays true, so the first ACL row is also rowOne.
		if (caseType != 0)
		{
			out.println ("<tr>");
			out.print ("<td class=\"rowOneInput\" width=\"15\" "
			  + "align=\"center\"><input type=\"checkbox\" "
			  + "class=\"checkbox\" name=\"*\" id=\"_star\" ></td>");
			out.println ("<td class=\"rowOneLabel\" align=\"left\">"
			  + "<label for=\"_star\" >  *  </label></td>");
			out.println ("</tr>");
			rowToggle = false;
		}
		else
		{
			out.println ("<tr>");
			out.print ("<td class=\"rowOneInput\" width=\"15\" "
			  + "align=\"center\"><input type=\"hidden\" name=\"*\"> * </td>");
			out.println ("<td class=\"rowOneLabel\" align=\"left\">"
			  + translator.str("acldialog.default","[default]")+ " </td>");
			out.println ("</tr>");
		}

		// Rows alternate rowOne and rowTwo classes, and the id "acls" plus the index ties each
		// label to its checkbox.
		for (int i=0; i<j; i++)
		{
			if (rowToggle)
			{
				out.println ("<tr>");
				out.print ("<td class=\"rowOneInput\" width=\"15\" "
				  + "align=\"center\"><input type=\"checkbox\" "
				  + "class=\"checkbox\" name=\""
				  + acls[i] + "\" id=\"acls" + i + "\"></td>");
				out.println ("<td class=\"rowOneLabel\" align=\"left\">"
				  + "<label for=\"acls" + i + "\" >" + acls[i] + "</label>"
				  + "</td>");
				out.println ("</tr>");
				rowToggle = false;
			}
			else
			{
				out.println ("<tr>");
				out.print ("<td class=\"rowTwoInput\" width=\"15\" "
				  + "align=\"center\"><input type=\"checkbox\" "
				  + "class=\"checkbox\" name=\""
				  + acls[i] + "\" id=\"acls" + i + "\"></td>");
				out.println ("<td class=\"rowTwoLabel\" align=\"left\">"
				  + "<label for=\"acls" + i + "\" >" + acls[i] + "</label>"
				  + "</td>");
				out.println ("</tr>");
				rowToggle = true;
			}
		}

		out.println ("</table>");
		out.println ("</form></body></html>");
	}
	/**
	 * Writes the acls array to the javascript layer.
	 *
	 *@param out PrintWriter - The print writer of the servlet
	 *@param acls String[] - An array of the available ACLS from acl
	 *manager
	 *@param caseType int - the menu type: 0 for user ACL editing,
	 *1 for cgi ACL editing, 2 for tool ACL editing
	 */

	private void printJSAclsArray (PrintWriter out, String[] acls, int caseType)
	{

		out.println ("<script language=\"JavaScript1.2\">");
		out.println ("var NCOWebtopAclArray=new Array();");
		out.println ("var count=0;");
		// "*" is added first only when it is also a table row, keeping array positions aligned
		// with the checkboxes.
		if (caseType != 0)
		{
			out.println ("NCOWebtopAclArray[count++]=\"*\";");
		}
		// With an empty list, acls.length - 1 would be -1, so this guard avoids indexing acls[-1];
		// the array then holds only "*" or nothing.
		if (acls.length != 0)
		{
			int j = acls.length - 1;
			for (int i=0; i<j; i++)
			{
				out.println ("NCOWebtopAclArray[count++]=\"" + acls[i]
				  + "\";");
			}
			// The last element is written after the loop, which gives the same output as looping
			// over every index.
			out.println ("NCOWebtopAclArray[count++]=\"" + acls[j] + "\";");
		}
		// The array is also placed on document so other scripts on the page can read it.
		out.println ("document.NCOWebtopAclArray = NCOWebtopAclArray;");
		out.println ("</script>");

	}
	/**
	 * Gets acl names from acl manager
	 */

	private String[] getAclList ()
	{

		ACLManager aclManager = ACLManager.getInstance ();
		String[] acls = aclManager.getAcls ();
		return acls;
	}
	/**
	 * Gets the case type from the digit following the first '=' of the query
	 */

	private int getCaseType (String query)
	{

		// Example: for "t=x9" the index is 1 and the character read is 'x'; a non-digit yields
		// whatever Character.getNumericValue returns for it.
		int index = query.indexOf ("=");
		char thisChar = query.charAt (index + 1);
		new Character (thisChar);
		int caseType = Character.getNumericValue (thisChar);
		return caseType;
	}

	/**
	 * Gets current form name for reassignment
	 */

	private String getFormName (String query)
	{

		String formName = null;
		// A name is looked for only when the query has a '&'; it is then the text after the last
		// '=', so "type=1" gives null and "type=1&f=a=b" gives "b".
		int index = query.indexOf ("&");
		if (index != -1)
		{
			index = query.lastIndexOf ("=");
			formName = query.substring (index + 1);
		}
		return formName;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a"b becomes a&quot;b; other
	 * characters pass through unchanged.
	 */
	private static String escapeAttribute (String value)
	{
		StringBuffer sb = new StringBuffer (value.length ());
		for (int i = 0; i < value.length (); i++)
		{
			char c = value.charAt (i);
			switch (c)
			{
				case '&': sb.append ("&amp;"); break;
				case '<': sb.append ("&lt;"); break;
				case '>': sb.append ("&gt;"); break;
				case '"': sb.append ("&quot;"); break;
				case '\'': sb.append ("&#39;"); break;
				default: sb.append (c);
			}
		}
		return sb.toString ();
	}
}
