/*
 * Lists the registered CGI names on an admin page and lets the administrator pick one to register,
 * modify or unregister. Both GET and POST must first pass adminPageValidate. GET then draws the
 * list, while POST only redirects to the admin root. The page holds one form whose buttons call
 * the doSubmitForm script from getScript; the script rewrites the form's action to the AddCgi,
 * ModifyCgi or DeleteCgi page before submitting, so the selected cgis value reaches that page.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page listing the registered CGIs.
 *
 */
public class AdminCgi extends NCOAdminServlet {

    /**
     * To get a translator instance.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Obtained from CGIManager.getInstance when the servlet is created and read by processMainPage
     * for the list of names.
     */
    protected CGIManager _cgiManager = CGIManager.getInstance();

    /**
     * The page title.
     */
    private static final String _pageTitle = "CGI Registry";

    /**
     * To build the return value.
     */
    private static final String _errorReturnValue = "Return to Admin Menu";

    /**
     * To build the create value.
     */
    private static final String _createValue = "Register";

    /**
     * To build the modify value.
     */
    private static String _modifyValue = "Modify";

    /**
     * To build the delete value.
     */
    private static final String _deleteValue = "Unregister";

    /**
     * Handed to adminPageValidate by both doGet and doPost.
     */
    boolean printFailureMessage = true;

    /**
     * This is the entry point.
     */
    public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        if ( !adminPageValidate( req, res, printFailureMessage ) ) {
            return;
        }
        processMainPage( req, res );
    }

    /**
     * This checks if a valid user, and handles the POST method.
     */
    public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        if ( !adminPageValidate( req, res, printFailureMessage ) ) {
            return;
        }

        doHandlePost( req, res );
    }

    protected void doHandlePost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        // A POST to this page's own URL, as sent by the return button, goes back to the admin
        // root; the other buttons post to the Add, Modify and Delete subpages instead.
        res.sendRedirect( req.getContextPath() + "/Admin/" );
    }

    /*
     * Display the main page.
     *
     */
    public void processMainPage( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        NCWTranslator translator = _tranFactory.getTranslator( I18NLocale.getLocale( req ), "admincgi" );

        res.setContentType( "text/html; charset=utf-8" );

        PrintWriter out = res.getWriter();

        pageHeading( req, out, translator.str( "pagetitle.cgiregistration", _pageTitle ), null, getScript() );
        // This page is the form's default action; doSubmitForm replaces it for each button.
        String _pageAction = "<FORM name=\"cgi\" action=\"" + req.getContextPath() + "/Admin/cgi/\" METHOD=\"POST\">";
        out.println( _pageAction );
        out.println( "<CENTER>" );
        out.println( "<TABLE class=\"\" cellspacing=\"0\" cellpadding=\"1\">" );
        out.println( "<tr><td class=\"\"><table border=\"0\" cellspacing=\"4\" cellpadding=\"1\" class=\"\">" );
        out.println( "<TR><TD valign=\"top\" class=\"\">" );
        // SIZE and WIDTH come from the inherited form settings, and the width is repeated in the
        // style attribute.
        out.println( "<SELECT NAME =\"cgis\" title=\"" + translator.str( "pagetitle.cgiregistration", _pageTitle ) + "\" SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">" );

        String cgis[] = _cgiManager.getRegisteredCgiNames();
        // The names are sorted using the request's locale before display.
        cgis = Utility.sortStringArray( cgis, I18NLocale.getLocale( req ) );
        // Names are HTML-escaped before being written into the option value and text.
        for ( int i = 0; i < cgis.length; i++ )
            out.println( "<OPTION VALUE =\"" + Utility.convertToEntities( cgis[i] ) + "\">" + Utility.convertToEntities( cgis[i] ) + "</OPTION>" );
        out.println( "</SELECT>" );


        out.println( "</TD>" );
        out.println( "<TD valign=\"top\" class=\"\">" );
        out.println( "<TABLE>" );
        out.println( "<TR><TD>" );
        // Each button has type button rather than submit, so the form posts only through
        // doSubmitForm, with that button's own target.
        out.println( "<INPUT TYPE = button class=\"submitViaHrefCmdButton\" VALUE = \"" + translator.str( "registeredcginames.register", _createValue ) + "\" NAME =\"Op\" style=\"width:100%; padding-left: 20px; padding-right: 20px;\" onclick =\"doSubmitForm( '" + req.getContextPath() + "/Admin/cgi/AddCgi/' , 'cgi' ) ; \">" );
        out.println( "</TD></TR><TR><TD>" );
        out.println( "<INPUT TYPE = button class=\"submitViaHrefCmdButton\" VALUE = \"" + translator.str( "registeredcginames.modify", "Modify" ) + "\" NAME =\"Op\" style=\"width:100%; padding-left: 20px; padding-right: 20px;\" onclick =\"doSubmitForm( '" + req.getContextPath() + "/Admin/cgi/ModifyCgi/' , 'cgi' );  \">" );
        out.println( "</TD></TR><TR><TD>" );
        out.println( "<INPUT TYPE = button class=\"submitViaHrefCmdButton\" VALUE = \"" + translator.str( "registeredcginames.unregister", _deleteValue ) + "\" NAME =\"Op\" style=\"width:100%;  padding-left: 20px; padding-right: 20px;\" onclick =\"doSubmitForm( '" + req.getContextPath() + "/Admin/cgi/DeleteCgi/' , 'cgi' );\">" );
        out.println( "</TD></TR>" );

        out.println( "<TR><TD>&nbsp;</TD></TR><TR><TD>" );
        // The closing tags of the button table are printed only when the help button is written,
        // so the markup nesting depends on helpButtonRequired.
        if ( helpButtonRequired() ) {
            writeHelpButton( out, req.getContextPath() + "/help/BABBDGBF.html", null, "style=\"width:100%; padding-left:20px; padding-right: 20px;\"", translator );
            out.print( "</TD></TR></TABLE>" );
        }
        // The return button posts to this page, which doHandlePost redirects to the admin root;
        // without it, an empty row keeps the layout.
        if ( returnButtonRequired() ) {
            out.print( "<TR><TD ALIGN =\"center\" COLSPAN = \"2\" class=\"\">" );
            out.println( "<INPUT TYPE =\"button\" WIDTH=\"100%\" VALUE =\"" + returnValue + "\" NAME =\"Op\" onclick =\"doSubmitForm( '" + req.getContextPath() + "/Admin/cgi/' , 'cgi');\"></TD></TR>" );
        } else {
            out.print( "<TR><TD ALIGN =\"center\" COLSPAN = \"2\" class=\"\">" );
            out.println( "&nbsp;</TD></TR>" );
        }

        out.println( "</TD></TR>" );
        out.println( "</table>" );
        out.println( "</td></tr></TABLE></FORM></CENTER></BODY></HTML>" );
        // The writer is closed after the final HTML tags, which ends the response.
        out.close();

    }

    //
    // Return the script to use.
    //
    public String getScript() {
        // The generated function sets the named form's action to target and submits it; for
        // example, doSubmitForm('/ctx/Admin/cgi/AddCgi/', 'cgi') posts the selected name to
        // AddCgi.
        StringBuffer buffer = new StringBuffer( "function doSubmitForm( target , formName )\n" );
        buffer.append( "{\nwindow.document.forms[ formName ].action = target;\n" );
        buffer.append( "window.document.forms[ formName ].submit();\n}\n" );

        return buffer.toString();
    }
}
