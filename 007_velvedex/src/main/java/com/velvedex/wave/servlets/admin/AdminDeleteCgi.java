/*
 * Handles admin POSTs that unregister a CGI, in two round trips. A first POST carrying "cgis" and
 * no "Op" is answered with a confirmation page that holds the name in a hidden "cginame" field and
 * offers Yes and No buttons named "Op". The second POST reaches doDeleteCgi, which deletes through
 * the shared CGIManager only when Op equals the translated Yes label, and then redirects to the
 * CGI list. Because the buttons carry translated labels, both requests must resolve the same
 * translations for Yes or the return label to match.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.CgiDescription;
import com.velvedex.wave.servlets.DeleteCgiRequest;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminDeleteCgi extends NCOAdminServlet
{

    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Default English texts; the Yes, No and return values also serve as fallbacks for the
     * translated button labels that are compared against "Op".
     */
    private final static String pageTitle = "Cgi Registration";
    private static final String _CONFIRM_YES = "Yes";
    private static final String _CONFIRM_NO = "No";
    private static final String heading = "Unregister CGI";

    /**
     * Default label of the return-to-registration button; doPost compares the translated form of
     * it against "Op" to decide on a redirect.
     */
    String errorReturnValue =  "Return to CGI Registration";

    /** object to manage the CGI registrations */
    protected CGIManager      _cgiManager = CGIManager.getInstance();
    private final String _errorDelete = "while unregistering CGI";

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws
        ServletException,
        IOException
    {
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(
                                                            I18NLocale.getLocale(req), "admindeletecgi");
        // Registers the translated return label with the base class before any error page can be
        // drawn.
        registerErrorValue(translator.str("printbutton.returntocgiregistration", 
                                              errorReturnValue));


        super.pageAction = new StringBuffer().append("<form name=\"cgi\" action= \"")
            .append(req.getContextPath())
            .append("/Admin/cgi/DeleteCgi\" method=\"POST\">")
            .toString();
        req.setCharacterEncoding("UTF-8");
        // Gives the shared CGIManager a translator for this request's locale before any change
        // request is sent to it.
        _cgiManager.setTranslator( _tranFactory.getTranslator( I18NLocale.getLocale(req), "cgimanager"));
        String cgiName = null;
        String action = null;

        //first, check to see that the user is still allowed on
        //the admin page before proceeding
        if(!adminPageValidate(req, res, true))
        {
            return;
        }
        // No "Op" means the first step, so the confirmation page is shown; any "Op" other than the
        // return label goes on to the delete step.
        if( (action = req.getParameter( "Op" )) != null )
        {
            if( translator.str("printbutton.returntocgiregistration", errorReturnValue).equals( action ) )
            {
                res.sendRedirect( req.getContextPath() + "/Admin/cgi/" );
            }
            else
                doDeleteCgi( req, res, action, translator );
        }
        else
            displayDeletePage( req, res, translator );
    }

    /**
     * Handles the confirmation answer. Any action other than the translated Yes label, including
     * No, deletes nothing and just redirects to the CGI list.
     */
    protected void doDeleteCgi( HttpServletRequest req, HttpServletResponse res, String action, NCWTranslator translator )
        throws ServletException, IOException
    {
        String cgiName = req.getParameter( "cginame" );

        // The name comes from the hidden field written by displayDeletePage, so a null here means
        // the POST did not come from that page.
        if( cgiName == null )
        {
            errorMessage(req, res, translator.str("errormessage.unregisteringcgi", 
                                                                 _errorDelete), 
                          translator.str("errormessage.noCGIforunregistration", 
                                                                 "You have not selected a CGI for unregistration."));
            return;
        }

        if( translator.str("cgi.regisration.yes", _CONFIRM_YES).equals( action ) )
        {
            reallyDoDelete( cgiName );
        }

        // The redirect happens whether or not the delete succeeded; failures show up only in the
        // log written by reallyDoDelete.
        res.sendRedirect( req.getContextPath() + "/Admin/cgi/" );
    }

    /**
     * Wraps the name in a CgiDescription inside a DeleteCgiRequest and passes it to the CGI
     * manager.
     */
    protected void reallyDoDelete( String cgiName )
    {
        DeleteCgiRequest deletereq = null;
        CgiChangeResponse response = null;

        CgiDescription cgidesc = new CgiDescription( cgiName );

        deletereq      = new DeleteCgiRequest( cgidesc );

        response = _cgiManager.changeCgi( deletereq );

        //if for some reason we couldn't do it, log the failure
        if( !response.getSuccessful() )
        {
            Exception Ex = response.getException();
            LogFile.println( "Unregistration  of Cgi " + cgiName + 
                             " failed." );
            if(Ex != null) LogFile.println( Ex.getMessage() );
        }

    }

    protected void displayDeletePage( HttpServletRequest req, HttpServletResponse res, NCWTranslator translator )
        throws ServletException, IOException
    {
        res.setContentType("text/html; charset=utf-8");
        String cgiName = req.getParameter( "cgis" );
        String action = req.getParameter( "Op" );

        // Reports an error when no CGI was selected, unless the action is the return button.
        if( (cgiName == null)  && !translator.str("printbutton.returntocgiregistration", 
                                                 errorReturnValue).equals( action ) )
        {
            errorMessage(req, res, translator.str("errormessage.unregisteringcgi", 
                                                                 _errorDelete), 
                          translator.str("errormessage.noCGIforunregistration", 
                                                                 "You have not selected a CGI for unregistration."));
            return;
        }

        // escaped form of the name for writing into the page
        String safeCgiName = (cgiName == null) ? null : Utility.convertToEntities( cgiName );

        PrintWriter out = res.getWriter();
  	  pageHeading(req, out, null, translator.str( "heading.confirmunregistercgi", heading) );
       String pageAction = new StringBuffer().append("<form name=\"cgi\" action= \"")
        .append(req.getContextPath())
        .append("/Admin/cgi/DeleteCgi/\" method=\"POST\">")
        .toString();

        out.println(pageAction);
        out. println( "<center>" );
        // The hidden "cginame" carries the chosen CGI into the next POST, where doDeleteCgi reads
        // it.
        out.print( "<input type=\"hidden\" name=\"cginame\" value=\"" );
        out.print( safeCgiName );
        out.println( "\">" );
        out.println( "<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">" );
        out.println( "\t<tr><td class=\"borderSegment\">" );
        out.println( "\t\t<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>" );
        out.println( "\t\t\t<tr><td class=\"borderSegment\">" );
        out.println( "\t\t\t\t\t<table border=\"0\" class=\"bordersegmentTable\">" );
        out.println( "<tr>" );
        out.println( "<td align=\"center\" class=\"bordersegment\" colspan=\"2\" style=\"align:center;\" >" );
        out.println( "<h3>" );

        Object [] args =
        {
            safeCgiName
        };
        // Replaces {0} in the translated prompt with the escaped CGI name.
        out.println(translator.format("prompt.surewanttounregisterCGI", 
                                      "Are you sure you really want to unregister the CGI {0}? ", args));
        out.println( "</h3>" );
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td class=\"bordersegment\" colspan=2 align=\"center\" style=\"align:center;\" class=\"bordersegment\">" );
        out.println( "<table border=0 class=\"bordersegmenttable\">" );

        out.println( "<tr><td class=\"bordersegment\">" );
        // Both buttons submit "Op" with their translated label as the value, which is the exact
        // string doDeleteCgi compares against the Yes label.
        out.print( "<input class=\"submitViaHrefCmdButton\" width=\"120\" style=\"width:120;\" type=\"submit\" name=\"Op\" value=\"" );
        out.print( translator.str( "cgi.regisration.yes", _CONFIRM_YES) );
        out.println( "\" >" );
        out.println( "</td>" );
        out.println( "<td align=\"center\" style=\"align:center;\" class=\"bordersegment\">" );

        out.print( "<input class=\"submitViaHrefCmdButton\" width=\"120\" style=\"width:120;\" type=\"submit\" name=\"Op\" value=\"" );
        out.print( translator.str( "cgi.registration.no", _CONFIRM_NO) );
        out.println( "\" >" );
        out.println( "</td></tr></table>" );
        out.println( "</td></tr></table>" );
        out.println( "</td></tr></table>" );
        out.println( "</td></tr></table>" );
        out.println( "</center></form></body></html>" );
        out.close();
    }

}
