/*
 * Writes the HTML heading page of the tool editor's field selection dialog, with the heading text
 * translated for the session's login locale. doGet finds the locale, gets a translator for the
 * "adminfieldsdialogtop" bundle, then writes a fixed page around that one translated string.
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
 * The top frame of the field selection dialog of a CGI tool: its heading.
 */
public class AdminFieldsDialogTop extends NCOAdminServlet
{
    /**
     * The factory is obtained once, when the servlet is created; doGet asks it for a translator on
     * every request.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    public void doGet(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException
    {
    // getSession(false) makes no new session, so a request without one falls back to the server's
    // default locale.
    HttpSession session = req.getSession(false);
    Locale locale = null;
        if( session != null)
           locale = (java.util.Locale)session.getAttribute("login.locale");
        else
           locale =  java.util.Locale.getDefault();

    NCWTranslator translator = _tranFactory.getTranslator(locale, "adminfieldsdialogtop");

      // No-cache headers are set before the writer is taken, because headers can no longer change
      // once output is committed.
      setNoCache(res);
      res.setContentType(InserterConstants.TEXT_HTML);
      PrintWriter out = res.getWriter();
      out.println("<html><head>");
      out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
      out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/tools/dialog.css\">");
      out.println("</head><body>");
      out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\" width=\"100%\"><tr><td>");
      out.println("<h2 class=\"dialogHeading\">");
      out.println(translator.str("dialogheading.toolseditor", "Tools Editor - Please select the fields for this tool"));
      out.println("</h2>");
      out.println("</td></tr></table>");
      out.println("</body></html>");
      out.close();
    }
}
