/*
 * Serves an admin-only page showing the server report produced by WebtopProbe as preformatted
 * text. GET and POST are handled alike; a request that fails the session, user-name or admin check
 * gets no page from this class.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.reporting.WebtopProbe;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Report extends NCOAdminServlet
{
  /**
   * Hides the inherited factory field; both come from NCWTranslatorFactory.getInstance().
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  public Report()
  {
  }

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
                     throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                    throws ServletException, IOException
  {
    setNoCache(res);

    // Unlike adminPageValidate with printing on, failures here write no error page.
    if(!validateSession(req, res))
      return;

    String username = getUserName(req, res);

    if (username == null)
    {
      return;
    }

    if (!isUserAdmin(req, res))
    {
      return;
    }

    processMainPage(req, res);
  }

  public void processMainPage(HttpServletRequest req, HttpServletResponse res)
                              throws ServletException, IOException
  {
    // Uses the "report" translation set and needs an existing session, since getSession(false)
    // returns null otherwise.
    NCWTranslator translator = _tranFactory.getTranslator( (Locale) req.getSession(false).getAttribute("login.locale"), "report");

    String pageTitle = translator.str( "report.webtopserverreport", "Webtop - Server Report");

    res.setContentType(InserterConstants.TEXT_HTML);
    PrintWriter out = res.getWriter();

    pageHeading(out, pageTitle, null);

    out.println("<pre>");
    out.println(WebtopProbe.getInstance().generateReport());
    out.println("</pre>");

    out.close();
  }
}
