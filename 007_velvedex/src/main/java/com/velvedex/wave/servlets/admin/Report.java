/*
 * Admin servlet that shows the server report produced by WebtopProbe. GET and POST both go through
 * doGet. doGet runs the session, user name and admin checks and, if all pass, calls
 * processMainPage. processMainPage writes the standard heading and the report text inside a pre
 * block.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.reporting.WebtopProbe;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Report extends NCOAdminServlet
{
    /**
     * Hides the inherited field of the same name; code in this class uses this one.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    public void init(ServletConfig config)  throws ServletException
    {
        super.init(config);

    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doGet(req, res);
    }

    /**
     * If a check fails, this method writes nothing itself. Any response then comes from
     * validateSession, and the admin-only page from the base class is not written.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        setNoCache( res );

        if( !validateSession( req, res  ) )
            return;

        String username = getUserName( req, res );

        if ( username == null )
        {
            return;
        }
        if ( isUserAdmin(req, res) != true)
        {
            return;
        }

        processMainPage( req, res );

    }

    public void processMainPage(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale( req ), "report");

        String pageTitle = translator.str("report.webtopserverreport",
            "Webtop - Server Report");
        
        res.setContentType( "text/html; charset=utf-8");

        PrintWriter out = res.getWriter();

        pageHeading(req, out, pageTitle, null);

        out.println("<pre>");
        // The report is inserted as given inside pre, which keeps its line breaks and spacing.
        out.println(WebtopProbe.getInstance().generateReport());
        out.println("</pre>");

        out.close();
    }
}
