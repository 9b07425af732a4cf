/*
 * Serves the admin page for modifying one CGI registration. Each POST first sets the inherited
 * errorReturnValue and pageAction fields, which the parent uses to draw the form, then checks the
 * admin login. With no Op parameter it renders the edit form for the CGI named in "cgis".
 * Otherwise, "Cancel" or the translated return label redirects to the CGI list, and any other
 * value runs doUpdateRequest and shows the outcome.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.CgiDescription;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminModifyCgi extends AdminChangeCgi
{

	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    private static final String _pageTitle = "Modify CGI Registration";

    // boolean flag to show the failure message on NCOAdminServlet.adminPageValidate()
    private boolean printFailureMessage = true;

    /**
     * English fallback for the error heading, passed with the "errormessage.modifyingcgi" key.
     */
    private final String _errorModify = "while modifying CGI";

    private static String errorReturnValue = "Return to CGI Registration";



    /**
     * This method is run when the servlet is initialised. This method calls
     * super.init( ) to ensure that the parent class is set up correctly.
     *
     * @param config A ServletConfig
     * @see javax.servlet.ServletConfig
     **/
    public void init( ServletConfig config ) throws ServletException
    {
        super.init( config );
    }

    public
    void
    doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

		NCWTranslator translator =  _tranFactory.getTranslator(I18NLocale.getLocale(req), "adminmodifycgi");

        // These inherited fields live on the single servlet instance and are set again on every
        // POST, before validation and before any page is drawn.
        super.errorReturnValue = translator.str("error.returntocgiregistration", errorReturnValue);

        super.pageAction = "<form name=\"cgi\" action= \"" + req.getContextPath() + "/Admin/cgi/ModifyCgi/\" method=\"POST\">";

        req.setCharacterEncoding( "UTF-8" );

        if ( !adminPageValidate( req, res, printFailureMessage ) )
        {
            // failed login
            return;
        }

        String operationType = req.getParameter( "Op" );

        // Only a missing Op shows the form. An empty Op, as posted by the hidden field written
        // below, is non-null and goes to doProcessOperation.
        if ( operationType == null )
        {
            doModifyCgiPage( req, res );
        }
        else
        {
            doProcessOperation( req, res, operationType );
        }
    }


    protected
    void
    doProcessOperation( HttpServletRequest req, HttpServletResponse res,
                        String operationType )
        throws ServletException, IOException
    {
        // The locale comes from the session attribute "login.locale" rather than I18NLocale, so
        // this path needs an existing session. The return label is looked up in the "adminaddcgi"
        // bundle.
        NCWTranslator translator =  _tranFactory
                .getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "adminaddcgi");
        if ( operationType.equals( "Cancel" ) ||
             operationType.equals(translator.str("error.returntocgiregistration", errorReturnValue) )
            )
        {
            res.sendRedirect( req.getContextPath() + "/Admin/cgi/" );
            return;
        }

        doModifyCgiOperation( req, res );
    }


    protected
    void
    doModifyCgiOperation( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        NCWTranslator translator =  _tranFactory
                .getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "adminmodifycgi");
        // The result is a CgiChangeResponse. Success redirects to the CGI list, and an exception
        // shows an error page with its message. A failure without an exception also just
        // redirects.
        CgiChangeResponse response = doUpdateRequest( req, 1 );
        Exception exception = response.getException();
        if ( response.getSuccessful() )
        {
            // CGI modification has been made.

            res.sendRedirect( req.getContextPath() + "/Admin/cgi/" );
            return;
        }
        else if ( exception != null )
        {
            String error = exception.getMessage();

            // The translated heading and the exception's raw message together form the error page.
            errorMessage( req, res, translator.str("errormessage.modifyingcgi", _errorModify), error );
            return;
        }
        res.sendRedirect( req.getContextPath() + "/Admin/cgi/" );
    }

    public
    void
    doModifyCgiPage( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator =  _tranFactory.getTranslator(locale, "adminmodifycgi");

        res.setContentType( "text/html; charset=utf-8" );

        PrintWriter out = res.getWriter();

        CgiDescription cgi = null;

        // "cgis" carries the name chosen on the CGI list page; null and empty are both treated as
        // no selection.
        String cgiName = req.getParameter( "cgis" );

        // If they have not selected any cgi from the drop-down list
        // send error, ask to select a cgi.
        if ( cgiName == null || cgiName.length() == 0 )
        {
            errorMessage( req, res, translator.str("errormessage.modifyingcgi", _errorModify) ,
                              translator.str("errormessage.noCGIformodification", "You have not selected a CGI for modification."));
            return;
        }
        else
        {
	   // Holds the i18n support script for the "adminmodifycgi" bundle and the CGI edit script,
	   // passed to pageHeading in that order.
	   String[] scripts = {
                              req.getContextPath() + "/scripts/ncw-i18n-js-support.jsp?resourcename=adminmodifycgi",
	                                req.getContextPath() + "/Admin/scripts/cgi/editcgi.js"
	   };
            pageHeading( req,out, translator.str("page.title.cgiregistrationmodify", _pageTitle), null, null,scripts, null, null );
            out.println( "<body onload=\"NCOWebtopInit();\">" );
            cgi = getCgiDescription( cgiName );

            // Set the section header
	   doPageHead( out , translator.str("page.title.cgiregistrationmodify", _pageTitle),null);
            // pageAction was set in doPost, so the form posts back to this servlet's ModifyCgi
            // path.
            out.println( pageAction );
            out.println( "<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">" );
            // The mode value 1 matches the one doModifyCgiOperation passes to doUpdateRequest.
            drawCgiComponents( req, out, cgi, 1, locale );
        }
    }
}
