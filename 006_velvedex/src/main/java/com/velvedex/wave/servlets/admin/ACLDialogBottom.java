/*
 * Writes the fixed HTML of the ACL dialog's bottom frame. It picks a translator for the user's
 * login locale, turns off caching, and prints a page that loads the ACL selection script and two
 * stylesheets. The page holds only the OK and Cancel row, which NCOAdminServlet draws in the
 * translator's language.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The bottom frame of the ACL dialog: OK hands the ACLs checked in the middle frame to the form
 * that opened the dialog, Cancel closes it (selectacls.js).
 */
public
class ACLDialogBottom extends NCOAdminServlet 
{

	// INTERNATIONALIZATION
   	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    public
    void doGet(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
    	Locale locale = null;
    	HttpSession session = req.getSession();
    	if (session != null) {
    	    // A session without the login.locale attribute gives the translator a null locale.
    	    locale = (Locale)session.getAttribute("login.locale");
    	} else {
    	    locale = Locale.getDefault();
    	}
    	NCWTranslator translator = _tranFactory.getTranslator(locale, "ACLDialogBottom");

    	// The no-cache headers and the content type are set before getWriter and before any
    	// output, while headers can still change.
    	setNoCache(res);
        res.setContentType(InserterConstants.TEXT_HTML);

        PrintWriter out = res.getWriter();
        out.println("<html><head>");
        // The script and stylesheet paths are absolute under /Admin, not relative to this
        // servlet's URL.
        out.println("<script language=\"JavaScript1.2\" " + 
        "src=\"/Admin/scripts/acls/selectacls.js\"></script>");
        out.println("<link rel=\"stylesheet\" " + 
        "type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
        out.println("<link rel=\"stylesheet\" " + 
        "type=\"text/css\" href=\"/Admin/stylesheets/acls/dialog.css\">");
        out.println("</head><body>");
        out.println("<table border=\"0\" width=\"100%\">");
        // The buttons are the only content of the page, in a full-width borderless table.
        printOKAndCancelButtons(out, translator);
        out.println("</table>");
        out.println("</body></html>");
        out.close();
    }  // doGet()

}
