package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.menus.NoSuchMenuException;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminModifyMenus extends AdminChangeMenus
{
	/* This class is used to Modify a menu which already exists
	   The Menu component, and menu item details can be changed.

	   A java bean called MenuChangeResponse is used to hold the
	   result of the update.

	 */

	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    private static final String _pageTitle = "Menus Editor";

    private static final String _pageAction =

    "<form name=\"menu\" action= \"./\" method=\"POST\">";


    private boolean printFailureMessage = true;

    public
    void
    doGet( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        res.setContentType( "text/html; charset=utf-8" );
        req.setCharacterEncoding( "UTF-8" );
        doPost( req, res );
    }


    public
    void
    doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

        HttpSession session = req.getSession( false );
        Locale locale = null;

        if(session != null) {
            locale = I18NLocale.getLocale(req);
        }
        else {
            locale = Locale.getDefault();
        }

        _tranFactory.getTranslator(locale, "adminmodifymenus");


        req.setCharacterEncoding( "UTF-8" );
        res.setContentType( "text/html; charset=utf-8" );

        // By default we handle standard menu requests.
        // However if the parameter operationType is recieved then this value
        // will be overwritten.
        int operationIntType = 0;

        if ( !adminPageValidate( req, res, printFailureMessage ) )
        {
            // failed login
            return;
        }

        String operationType = req.getParameter( "operationType" );

        if ( operationType == null ||
             operationType.length() == 0 )
        {
            handleStandardRequest( req, res );
        }
        else
        {
            // Now attempt to convert the retrieved value to an int.

            try
            {
                operationIntType = Integer.parseInt( operationType );
            }

            catch ( Exception Ex )
            {
                Utility.printStackTrace( Ex );
                // Just default to the normal operation flow.
                operationIntType = 0;
            }

            if ( ( operationIntType == 0 ) ||
                 ( operationIntType == 1 ) )
            {
                // Standard edit menu request.
                handleStandardRequest( req, res );
            }
            // So if it is not a standard request then it is one of the opptimized
            // request types.
            else
            {
                Utility.debug( 8, "AdminModifyMenus:handling binary request" );
                handleBinaryRequest( req, res, operationIntType );
            }
        }
    }

    protected
    void
    handleBinaryRequest( HttpServletRequest req, HttpServletResponse res,
                         int operationIntType )
        throws ServletException, IOException

    {
        String operation = req.getParameter( "Op" );

        MenuChangeResponse response = null;

        req.getServerName();

        req.getServerPort();

        String scriptName = req.getRequestURI();

        String redirectURL = buildRedirectURL( req, scriptName );

        // Strip the last path segment to get the parent path.
        scriptName = scriptName.substring( 0, scriptName.lastIndexOf( "/", scriptName.length() -
                                                                      2 ) );

        String addMenuPage = scriptName + "/" + "AddMenu" + "/";

        String addRedirectURL = buildRedirectURL( req, addMenuPage );

        String newMenuToEditName = req.getParameter( "editmenuname" );

        String menuName = req.getParameter( "menuname" );

        if ( operation != null )
        {
            response = doUpdateRequest( req, 1 );
            if ( !response.getSuccessful() )
            {
                // If the update failed, print out the stack trace, say so and do not redirect.
                if ( response.causedException() && Utility.debug() )
                    Utility.printStackTrace( response.getException() );
                res.getWriter().println( _tranFactory.getTranslator( I18NLocale.getLocale( req ), "adminmodifymenus" ).str( "error.modifyfailed", "The menu could not be modified." ) );
                return;
            }
            else
            {
                // ok all went well so handle the call back if there has been one.
                handleCallBack( req );
            }
        }

        if ( operationIntType == 2 )
        {
            if ( newMenuToEditName != null )
            {
                String redirectToModifyMenu = redirectURL + "?menuname=" +
                    URLEncoder.encode( newMenuToEditName, "UTF-8" );

                res.sendRedirect( redirectToModifyMenu );
            }
            else
            {
                Utility.debug( 1,
                               "No new Menu Name to edit on action : _ACTION_ADD_EDIT_EXISTING " );
            }
        }


        // Otherwise redirect to the AddMenu display page with the current
        // menu as a call back value.

        else
        {
            String safeMenuName = menuName;

            // Encode the menu name that we are going to use as a call back value.

            try
            {
                safeMenuName = URLEncoder.encode( menuName, "UTF-8" );
            }
            catch ( UnsupportedEncodingException ex )
            {
                Utility.printStackTrace( ex );
            }

            String redirectToAddMenuPage = addRedirectURL + "?callbackmenuname=" + safeMenuName;

            res.sendRedirect( redirectToAddMenuPage );
        }
    }

    protected
    void
    handleStandardRequest( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

        String operation = req.getParameter( "Op" );

        if ( operation == null )
        {
            doModifyMenuPage( req, res );
        }
        else
        {
            doProcessOperation( req, res, operation );
        }
    }

    protected
    void
    doProcessOperation( HttpServletRequest req, HttpServletResponse res, String operationType )
        throws ServletException, IOException
    {
        if ( operationType.equals( "Cancel" ) )
        {
            // just close
            return;
        }
        doModifyMenuOperation( req, res );
    }


    protected
    void
    doModifyMenuOperation( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        Locale loc = I18NLocale.getLocale(req);
        // call the super classses doUpdateRequest function to perform
        // the update type.

        MenuChangeResponse response = doUpdateRequest( req, 1 );

        if ( response.getSuccessful() )
        {
            // ok all went well so handle the call back if there has been one.
            handleCallBack( req );
            doSuccessfulPage( req, response.getName(), false, res, loc );
            return;
        }
    }

    public
    void
    doModifyMenuPage( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator =  _tranFactory.getTranslator(locale, "adminmodifymenus");


        res.setContentType( "text/html; charset=utf-8" );

        PrintWriter out = res.getWriter();

        String[] styleSheets = { req.getContextPath() + "/Admin/stylesheets/menus/menuchange.css" };

        String[] scripts =
        {
	    req.getContextPath() + "/scripts/ncw-i18n-js-support.jsp?resourcename=adminmodifymenus",

	    req.getContextPath() + "/Admin/scripts/menus/menuchange.js"
        };

        MenuDescription menu = null;

        String menuName = req.getParameter( "menuname" );

        if ( menuName == null || menuName.length() == 0 )
        {
            Utility.debug( 1, "No menu Name found!!" );
            return;
        }
        else
        {
            try
            {
                menu = getMenuDescription( menuName );
            }
            catch ( NoSuchMenuException nsme )
            {
                Utility.printStackTrace( nsme );
            }
            pageHeading( req, out, translator.str("page.title.menuseditormodifytool", _pageTitle), null, getScript( menu, req ),
                         scripts, null, styleSheets );

            drawMenuFormComponents( req, out, menu, false, null );
        }

    }
}
