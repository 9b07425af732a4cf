/*
 * Serves the outer frameset of the group-assignment dialog. The frameset is written only when the
 * admin check passes and a query string is present. It has three frames, whose sources are the
 * top, middle and bottom dialog servlets. The query string is attribute-escaped and handed to the
 * top and middle frames, which read the case type and form name from it; the bottom frame gets no
 * query. Titles come from the "acldialog" translator for the request locale.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Contains Dialog servlet which creates a dialog for managing acl asignments
 * to users or tools or cgis.
 *
 *
 */
public class ACLDialog extends NCOAdminServlet {
    /**
     * One translator factory per servlet instance, shared by every request it serves.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Passed as the third argument to adminPageValidate on every request and never reassigned
     * here.
     */
    private boolean printFailureMessage=true;



	/**
	 * Create acl dialog window
	 */
	public void doGet (HttpServletRequest req, HttpServletResponse res)
	  throws ServletException, IOException
	{

		         // getSession() without arguments creates a session when none exists, so the
		         // request locale is normally used; otherwise the null locale goes straight to
		         // getTranslator.
		         Locale locale = null;            
            HttpSession session = req.getSession();
               if (session != null) {
                 locale = I18NLocale.getLocale(req);
              }

		NCWTranslator
			translator = _tranFactory.getTranslator (locale, "acldialog");
	
		// The content type must be set before getWriter is called for its UTF-8 charset to apply
		// to the writer.
		res.setContentType ("text/html; charset=utf-8");
       		req.setCharacterEncoding("UTF-8");
		PrintWriter out = res.getWriter ();
		// When validation fails nothing more is written here, but the writer is still closed
		// below.
		if(adminPageValidate(req, res, printFailureMessage)){
			String query = req.getQueryString ();

			drawFrameset (req, out, query, translator);
		}

		out.close ();
	}


	private void drawFrameset (HttpServletRequest req, PrintWriter out,
	  String query, NCWTranslator translator)
	{
		// With no query string nothing is written, leaving an empty response body.
		if (query != null)
		{
			out.println ("<html><head><title>");
			out.println (
				translator.str("infomessage.title.accesscontrolist",
				  "Assign Groups"));
			out.println ("</title></head>");
			// Rows are 80 pixels for the heading frame, the remaining height for the group list,
			// and 75 pixels for the buttons.
			out.println ("<frameset border=\"0\" frameborder=\"0\" "
			  + "rows=\"80,*,75\">");
			out.println ("<frame border=\"0\" ");
			out.println ("title=\"");
			out.println (
				translator.str ("frame.title.acldialogtop",
				  "ACL Dialog Top"));

			out.println ("\" ");
			// The query sits inside a double-quoted src attribute, so it is escaped; e.g.
			// type=1&form=f becomes type=1&amp;form=f, which the browser decodes back before
			// requesting the frame.
			out.println ("frameborder=\"0\" marginheight=\"0\" "
			  + "marginwidth=\"0\" name=\"top\" src=\""
			  + req.getContextPath () + "/Admin/Dialogs/ACLDialogTop/?"
			  + escapeAttribute (query) + "\" />");

			 out.println ("<frame border=\"0\" ");
			out.println ("title=\"");
			out.println (
				translator.str ("frame.title.acldialogmiddle",
				  "ACL Dialog Middle"));

			out.println ("\" ");
			out.println ("frameborder=\"0\" marginheight=\"0\" "
			  + "marginwidth=\"0\" name=\"middle\" src=\""
			  + req.getContextPath () + "/Admin/Dialogs/ACLDialogMiddle/?"
			  + escapeAttribute (query) + "\" />");

			out.println ("<frame border=\"0\" ");
			out.println ("title=\"");
			out.println (
				translator.str ("frame.title.acldialogbottom",
				  "ACL Dialog Bottom"));

			out.println ("\" ");
			out.println ("frameborder=\"0\" marginheight=\"0\" "
			  + "marginwidth=\"0\" name=\"bottom\" src=\""
			  + req.getContextPath ()
			  + "/Admin/Dialogs/ACLDialogBottom/\" />");

			out.println ("</frameset>");
			out.println ("</html>");
		}
	}

	/**
	 * Replaces the five characters special in HTML attribute values with entities and copies every
	 * other character unchanged; the buffer starts at the input length, since output is at least
	 * that long.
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
