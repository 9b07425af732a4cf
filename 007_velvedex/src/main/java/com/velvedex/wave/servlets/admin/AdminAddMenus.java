/*
 * Serves the admin page that adds a menu: GET is forwarded to doPost, which checks admin access
 * and then picks a path from the numeric operationType parameter. Types 0 and 1, or no type at
 * all, take the standard path. That path draws an empty add form when Op is absent; otherwise it
 * asks the inherited doUpdateRequest to add the menu, then writes a success page or redraws the
 * form with a translated error. Any other type takes the binary path, which does the same add when
 * Op is present and then redirects either to the modify-menu page or back to this page. Both paths
 * call handleCallBack only after a successful add.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.InvalidMenuLabelException;
import com.velvedex.wave.menus.InvalidMenuNameException;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.menus.MenuExistsException;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page for adding menus.
 *
 */
public class AdminAddMenus extends AdminChangeMenus {

    /**
     * To get a translator.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * To build the page action.
     */
    private static final String _pageAction = "<form name=\"menu\" action= \"./\" method=\"POST\">";

    /**
     * Passed to adminPageValidate in doPost, which returns at once, writing nothing more, when
     * that check fails.
     */
    private boolean printFailureMessage = true;

    /**
     * The request encoding is set to UTF-8 here, before doPost reads any parameter, so GET and
     * POST then share the same handling.
     */
    public void doGet( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException {
        res.setContentType( "text/html; charset=utf-8" );
        req.setCharacterEncoding( "UTF-8" );

        doPost( req, res );
    }

    public void doPost( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException {
        // Defaults to 0, so a missing or unparseable operationType ends up on the standard path.
        int operationIntType = 0;
        res.setContentType( "text/html; charset=utf-8" );

        if ( !adminPageValidate( req, res, printFailureMessage ) ) {
            return;
        }

        String operationType = req.getParameter( "operationType" );

        if ( operationType != null && operationType.length() != 0 ) {
            try {
                // Non-numeric text such as "abc" throws NumberFormatException and is treated as 0.
                operationIntType = Integer.parseInt( operationType );
            } catch ( Exception Ex ) {
                if ( Utility.debug() ) {
                    Utility.printStackTrace( Ex );
                }
                operationIntType = 0;
            }

            // Only types 0 and 1 render HTML here; any other number, including negatives, goes to
            // handleBinaryRequest, which ends in a redirect or a log line unless the add fails.
            if ( operationIntType == 0 || operationIntType == 1 ) {
                handleStandardRequest( req, res );
                return;
            }

            Utility.debug( 8, "AdminAddMenus:handling binary request" );
            // For example, operationType=2 redirects to ModifyMenu after the add, while 3 or -1
            // redirects back to this page.
            handleBinaryRequest( req, res, operationIntType );

        } else {
            handleStandardRequest( req, res );
        }
    }

    /**
     * Handle binary request.
     */
    protected void handleBinaryRequest( HttpServletRequest req, HttpServletResponse res, int operationIntType ) throws ServletException, IOException {
        String operation = req.getParameter( "Op" );
        MenuChangeResponse response = null;

        req.getServerName();
        req.getServerPort();

        String uri = req.getRequestURI();
        // addBase sends the browser back to this same URI; modBase points at the sibling
        // ModifyMenu page.
        String addBase = buildRedirectURL( req, uri );
        // lastIndexOf starts at length-2 so that a trailing slash is skipped: for
        // "/ctx/Admin/menus/AddMenu/" it finds the slash before "AddMenu" and yields
        // "/ctx/Admin/menus/ModifyMenu/". The URI needs a slash before its last character, or
        // substring receives -1 and throws.
        String page = uri.substring( 0, uri.lastIndexOf( "/", uri.length() - 2 ) ) + "/ModifyMenu/";
        String modBase = buildRedirectURL( req, page );
        String newMenuToEditName = req.getParameter( "editmenuname" );
        String menuName = req.getParameter(  "menuname" );

        //
        // If this is a request to add a menu
        //
        if ( operation != null ) {
            // Reached only when Op is present; without Op nothing is added and control falls
            // straight to the redirect below.
            response = doUpdateRequest( req, 0 );
            // A failed update is not redirected: a taken name is shown on the form again, as on the
            // standard path, and any other failure leaves the response empty.
            if ( !response.getSuccessful() ) {
                if ( response.causedException() ) {
                    if ( Utility.debug() ) {
                        Utility.printStackTrace( response.getException() );
                    }
                    if ( response.getException() instanceof MenuExistsException ) {
                        // The {0} argument is the entity-converted menuname parameter, placed into
                        // the translated text.
                        handleException( req, res, response, _tranFactory.getTranslator( I18NLocale.getLocale( req ), "adminaddmenus" ).format( "menu.name.exists", "A menu with the name \"{0}\" already exists please choose another.", new Object[] { Utility.convertToEntities( menuName ) } ) );
                    }
                }
                return;
            } else
                handleCallBack( req );
        }

        //
        // The call back name will always be the menu we started from...
        // When re-directing, we have to encode the name
        // incase it it has non-standard characters in it.
        //
        if ( operationIntType == 2 ) {
            // For type 2 the browser goes to ModifyMenu for editmenuname, with menuname passed
            // along as callbackmenuname.
            if ( newMenuToEditName != null ) {
                // These names are URL encoded, like the callback in the other branch.
                res.sendRedirect( modBase + "?menuname=" + encodeParam( newMenuToEditName ) + "&callbackmenuname=" + encodeParam( menuName ) );
            } else {
                // Without editmenuname nothing is written to the response; only a level-1 debug
                // line is logged.
                Utility.debug( 1, "No new Menu Name to edit on action : _ACTION_ADD_EDIT_EXISTING " );
            }
        } else {
            String callBackMenuName = menuName;
            try {
                // For example, "My Menu" becomes "My+Menu" in the query; if encoding fails, the
                // raw name is used instead.
                callBackMenuName = URLEncoder.encode( menuName, "UTF-8" );
            } catch ( UnsupportedEncodingException ex ) {
                Utility.printStackTrace( ex );
            }

            res.sendRedirect( addBase + "?callbackmenuname=" + callBackMenuName );
        }
    }

    /**
     * URL encode a query parameter value as UTF-8, returning the raw value if that fails.
     */
    private static String encodeParam( String value ) {
        // A null value stays null, so concatenating it into a redirect URL gives the text "null".
        if ( value == null ) {
            return null;
        }
        try {
            return URLEncoder.encode( value, "UTF-8" );
        } catch ( UnsupportedEncodingException ex ) {
            Utility.printStackTrace( ex );
            return value;
        }
    }

    /**
     * handle standard request.
     */
    protected void handleStandardRequest( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException {

        String operationType = req.getParameter( "Op" );

        // With no Op the blank form is drawn; any Op value, whatever its text, goes on to
        // processing.
        if ( operationType == null ) {
            doAddMenuPage( req, res );
        } else
            doProcessOperation( req, res, operationType );
    }

    /**
     * process operations depending on operationType.
     */
    protected void doProcessOperation( HttpServletRequest req, HttpServletResponse res, String operationType )
        throws ServletException, IOException {


        // Cancel writes nothing, so the response body stays empty.
        if ( operationType.equals( "Cancel" ) ) {
            return;
        }

        doAddMenuOperation( req, res );
    }

    /*
     * Add menu operation
     *
     */
    protected void doAddMenuOperation( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException {

        Locale loc = I18NLocale.getLocale( req );
        NCWTranslator translator = _tranFactory.getTranslator( loc, "adminaddmenus" );

        String menuName = req.getParameter( "menuname" );
        String label = req.getParameter( "label" );
        // Name and label are entity-converted before they become {0} and {1} of the error
        // messages, which handleException writes unescaped into HTML.
        menuName = Utility.convertToEntities( menuName );
        label = Utility.convertToEntities( label );

        Object[] args = { menuName, label };

        MenuChangeResponse response = doUpdateRequest( req, 0 );
        if ( response.getSuccessful() ) {
            // handleCallBack runs before the success page is written, in the same order as on the
            // binary path.
            handleCallBack( req );
            doSuccessfulPage( req, response.getName(), true, res, loc );
            return;
        }
        // An unsuccessful response without an exception, or with an exception type not listed
        // below, produces no page output.
        if ( response.causedException() ) {
            Exception x = response.getException();
            if ( Utility.debug() ) {
                Utility.printStackTrace( x );
            }

            if ( x instanceof MenuExistsException ) {
                handleException( req, res, response, translator.format( "menu.name.exists", "A menu with the name \"{0}\" already exists please choose another.", args ) );
            } else if ( x instanceof ParseException ) {
                handleException( req, res, response, translator.format( "error.parsing", "Parsing the menu \"{0}\" details has failed due to invalid characters. Please try again.", args ) );
            } else if ( x instanceof InvalidMenuNameException ) {
                handleException( req, res, response, translator.format( "menu.name.invalid", "Menu name \"{0}\" is invalid.", args ) );
            } else if ( x instanceof InvalidMenuLabelException ) {
                // Only this message uses both arguments: {1} is the label and {0} the menu name.
                handleException( req, res, response, translator.format( "menu.label.invalid", "The label \"{1}\" of menu \"{0}\" is invalid.", args ) );
            } else
                if ( Utility.debug() ) {
                    Utility.printStackTrace( x );
                }
        }
    }

    /**
     * Handle exception.
     */
    protected void handleException( HttpServletRequest req, HttpServletResponse res, MenuChangeResponse response, String error )
        throws ServletException, IOException {

        // The menu description carried by the failed response is given to drawMenuFormComponents,
        // so the redrawn form is based on it.
        MenuDescription menu = response.getMenuDescription();

        Locale locale = I18NLocale.getLocale( req );
        NCWTranslator translator = _tranFactory.getTranslator( locale, "adminaddmenus" );

        //
        // Build the Message
        //
        StringBuffer messageBuild = new StringBuffer();
        messageBuild.append( "<td bgcolor=\"red\">" );
        messageBuild.append( "<h3><font color=\"black\">" );
        // error goes in unescaped; callers escape only the name and label arguments before
        // formatting.
        messageBuild.append( error );
        messageBuild.append( "</font></h3>" );
        messageBuild.append( "</td>" );

        String message = messageBuild.toString();

        res.setContentType( "text/html; charset=utf-8" );
        PrintWriter out = res.getWriter();

        // Stylesheets.
        String[] styleSheets = { req.getContextPath() + "/Admin/stylesheets/menus/menuchange.css" };

        // Scripts
        String[] scripts = {
            req.getContextPath() + "/scripts/ncw-i18n-js-support.jsp?resourcename=adminaddmenus",
            req.getContextPath() + "/Admin/scripts/menus/menuchange.js"
        };

        String _pageTitle = translator.str( "pagetitle.menuseditor", "Menu Editor" );

        // The heading must be written before the form body; the message cell is passed to the form
        // drawing rather than printed here.
        pageHeading( req, out, _pageTitle, null, getScript( null, req ), scripts, null, styleSheets );

        drawMenuFormComponents( req, out, menu, true, message );
    }

    /*
     * Draw the main page
     *
     */
    public void doAddMenuPage( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException {

        res.setContentType( "text/html; charset=utf-8" );
        req.setCharacterEncoding( "UTF-8" );
        PrintWriter out = res.getWriter();

        // Stylesheets.
        String[] styleSheets = { req.getContextPath() + "/Admin/stylesheets/menus/menuchange.css" };

        // Scripts
        String[] scripts = {
            req.getContextPath() + "/scripts/ncw-i18n-js-support.jsp?resourcename=adminaddmenus",
            req.getContextPath() + "/Admin/scripts/menus/menuchange.js"
        };

        NCWTranslator translator = _tranFactory.getTranslator( I18NLocale.getLocale( req ), "adminaddmenus" );
        String _pageTitle = translator.str( "pagetitle.menuseditor", "Menu Editor" );

        pageHeading( req, out, _pageTitle, null, getScript( null, req ), scripts, null, styleSheets );

        // A null menu and a null message give an empty form with no error cell.
        drawMenuFormComponents( req, out, null, true, null );
    }
}
