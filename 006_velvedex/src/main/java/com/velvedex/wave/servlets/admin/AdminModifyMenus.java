/*
 * Serves the admin menu editor's modify page, with GET handled the same way as POST. After
 * validation, doPost routes on the numeric "operationType" parameter. A missing, empty or
 * unparsable value, or 0 or 1, goes to handleStandardRequest, which draws the form when "Op" is
 * absent and saves otherwise. Any other integer goes to handleBinaryRequest, which may save and
 * then redirects either back to this page for another menu (type 2) or to the sibling AddMenu
 * page. Every successful save calls handleCallBack before the response is written.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.menus.NoSuchMenuException;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminModifyMenus extends AdminChangeMenus
{
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance ( );
	private static final String _pageTitle = "Menus Editor - Modify Menu";
	private static final String _pageAction = "<form name=\"menu\" action= \"./\" method=\"POST\">";

	/**
	 * Passed to adminPageValidate on every POST and never changed here.
	 */
	private boolean printFailureMessage = true;

	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		res.setContentType( InserterConstants.TEXT_HTML );
		// Set before delegating to doPost so parameters are decoded as UTF-8 from the first read.
		req.setCharacterEncoding( "UTF-8" );
		doPost( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		HttpSession session = req.getSession( false );
		Locale locale = null;
		if( session != null )
		{
			locale = ( Locale ) session.getAttribute( "login.locale" );
		}
		else
		{
			// Only this lookup falls back to the JVM default locale; the other methods read the
			// session attribute directly.
			locale = Locale.getDefault( );
		}

		// The returned translator is discarded; each method that writes text fetches its own.
		_tranFactory.getTranslator( locale, "adminmodifymenus" );

		req.setCharacterEncoding( "UTF-8" );
		res.setContentType( InserterConstants.TEXT_HTML );
		int operationIntType = 0;
		if( !adminPageValidate( req, res, printFailureMessage ) )
			return ;
		//This is an operation that deals with hidden data for post requests
		String operationType = req.getParameter( "operationType" );
		if( ( operationType == null ) || ( operationType.length( ) == 0 ) )
		{
			handleStandardRequest( req, res );
			return ;
		}

		try
		{
			// For example, "2" parses to 2, while "abc" throws, is caught, and falls back to 0,
			// which takes the standard path.
			operationIntType = Integer.parseInt( operationType );
		}
		catch( Exception Ex )
		{
			Ex.printStackTrace( );
			operationIntType = 0;
		}

		// Negative values and any value of 2 or more take the binary path.
		if( ( operationIntType == 0 ) || ( operationIntType == 1 ) )
		{
			handleStandardRequest( req, res );
		}
		else
		{
			// This is simlar to std request but tailored for a
			// menu add and a menu redirect.
			Utility.debug( 8, "AdminModifyMenus:handling binary request" );
			handleBinaryRequest( req, res, operationIntType );
		}
	}

	protected void handleBinaryRequest( HttpServletRequest req, HttpServletResponse res, int operationIntType ) throws ServletException, IOException
	{
		//Deal with any requests from this page or a redirceted modify page

		//Find out what the host is and what the url of this page is
		String operation = req.getParameter( "Op" );
		MenuChangeResponse response = null;


		req.getServerName( );
		req.getServerPort( );
		String uri = req.getRequestURI( );
		String base = buildRedirectURL( req, uri );
		// Drops the last path segment and appends AddMenu. For "/Admin/menus/ModifyMenu/" (length
		// 24), the search starts at index 22 and finds the slash at 12, giving
		// "/Admin/menus/AddMenu/". A URI without the trailing slash gives the same result.
		String page = new StringBuffer( ).append( uri.substring( 0, uri.lastIndexOf( "/", uri.length( ) - 2 ) ) ).append( "/AddMenu/" ).toString( );

		String addBase = buildRedirectURL( req, page );

		//if there is a new menu to edit then
		//we will pass this info to the add page
		String newMenuToEditName = req.getParameter( "editmenuname" );
		// Used only in the AddMenu redirect, where String.valueOf turns a missing value into the
		// text "null".
		String menuName = req.getParameter( "menuname" );

		// The pending edit is saved only when Op is present. The redirect below happens without Op
		// or after a successful save.
		if( operation != null )
		{
			response = doUpdateRequest( req, 1 );

			// A failed update writes the same message as the standard path and is not redirected.
			if( response.getSuccessful( ) )
			{
				handleCallBack( req );
			}
			else
			{
				if( response.causedException( ) )
				{
					if( Utility.debug( ) )
						response.getException( ).printStackTrace( );
				}
				Locale loc = ( Locale ) req.getSession( false ).getAttribute( "login.locale" );
				res.getWriter( ).println( _tranFactory.getTranslator( loc, "adminmodifymenus" ).str( "error.modifyfailed", "The menu could not be modified." ) );
				return ;
			}
		}

		// Type 2 sends the browser back to this page for the menu named by editmenuname; without
		// that parameter it only logs and writes no response.
		if( operationIntType == 2 )
		{
			if( newMenuToEditName != null )
			{
				// URLEncoder form-encodes the name, so "My Menu" becomes "My+Menu".
				String redirectUrl = new StringBuffer( ).append( base ).append( "?menuname=" ).append( URLEncoder.encode( newMenuToEditName, "UTF-8" ) ).toString( );
				res.sendRedirect( redirectUrl );
			}
			else
			{
				Utility.debug( 1, "No new Menu Name to edit on action : _ACTION_ADD_EDIT_EXISTING " );
			}
		}
		else
		{
			// Every binary type other than 2 goes to the AddMenu page, carrying this menu's name
			// as callbackmenuname.
			res.sendRedirect( new StringBuffer( ).append( addBase ).append( "?callbackmenuname=" ).append( URLEncoder.encode( String.valueOf( menuName ), "UTF-8" ) ).toString( ) );
		}
	}

	protected void handleStandardRequest( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		String operation = req.getParameter( "Op" );

		if( operation == null )
		{
			doModifyMenuPage( req, res );
		}
		else
		{
			doProcessOperation( req, res, operation );
		}
	}

	protected void doProcessOperation( HttpServletRequest req, HttpServletResponse res, String operationType ) throws ServletException, IOException
	{
		// Unlike the CGI page, Cancel here writes no body and does not redirect.
		if( operationType.equals( "Cancel" ) )
			return ;

		doModifyMenuOperation( req, res );
	}

	protected void doModifyMenuOperation( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		Locale loc = ( Locale ) req.getSession( false ).getAttribute( "login.locale" );

		MenuChangeResponse response = doUpdateRequest( req, 1 );

		// On failure, a short error message is written to the response.
		if( response.getSuccessful( ) )
		{
			handleCallBack( req );
			// The saved menu's name from the response, not the request parameter, is shown on the
			// success page.
			doSuccessfulPage( response.getName( ), false, res, loc );

			return ;
		}
		if( response.causedException( ) && Utility.debug( ) )
			response.getException( ).printStackTrace( );
		PrintWriter out = res.getWriter( );
		out.println( _tranFactory.getTranslator( loc, "adminmodifymenus" ).str( "error.modifyfailed", "The menu could not be modified." ) );
	}

	public void doModifyMenuPage( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		Locale locale = ( Locale ) req.getSession( false ).getAttribute( "login.locale" );
		NCWTranslator translator = _tranFactory.getTranslator( locale, "adminmodifymenus" );

		res.setContentType( InserterConstants.TEXT_HTML );
		PrintWriter out = res.getWriter( );

		String[] styleSheets = { "/Admin/stylesheets/admin/style.css",
		                         "/Admin/stylesheets/menus/menuchange.css" };

		String[] scripts = { "/Admin/scripts/menus/menuchange.js" };

		MenuDescription menu = null;

		String menuName = req.getParameter( "menuname" );

		System.out.println( "AdminModifyMenus.doMOdifyMenePage menuName ===>" + menuName );
		// A missing or blank name is only logged, so the response body stays empty.
		if( ( menuName != null ) && ( menuName.length( ) != 0 ) )
		{
			try
			{
				// A NoSuchMenuException is swallowed, leaving menu null; the heading and form are
				// still drawn with that null passed to getScript and drawMenuFormComponents.
				menu = getMenuDescription( menuName );
			}
			catch( NoSuchMenuException nsme )
			{}

			pageHeading( out,
			             translator.str( "page.title.menuseditormodifytool", _pageTitle ),
			             null,
			             getScript( menu, req ),
			             scripts,
			             null,
			             styleSheets );

			drawMenuFormComponents( req, out, menu, false, null );
		}
		else
		{
			Utility.debug( 1, "No menu Name found!!" );
		}
	}
}
