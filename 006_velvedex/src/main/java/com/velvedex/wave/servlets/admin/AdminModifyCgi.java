/*
 * Serves the admin page for modifying a registered CGI, as a subclass of AdminChangeCgi. Each POST
 * is checked by adminPageValidate and then routed on the "Op" parameter. With no Op, the edit form
 * for the CGI named by "cgis" is drawn. With "Cancel", the browser goes back to /Admin/cgi/, and
 * any other value saves the edit through doUpdateRequest. Page text and locale come from the
 * session's "login.locale" attribute.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.CgiChangeResponse;
import com.velvedex.wave.servlets.CgiDescription;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AdminModifyCgi mainly sublcasses  AdminChangeCgi
 */

public class AdminModifyCgi extends AdminChangeCgi
{

	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance ( );
	private static final String _pageTitle = "CGI Registration - Modify";
	/**
	 * Copied into the superclass's pageAction during init; doModifyCgiPage prints the same form
	 * tag itself.
	 */
	private static final String _pageAction = "<form name=\"cgi\" action= \"/Admin/cgi/ModifyCgi/\" method=\"POST\">";

	/**
	 * Passed to adminPageValidate on every POST and never changed here.
	 */
	private boolean printFailureMessage = true;
	/**
	 * Untranslated fallback heading for error pages; only doModifyCgiPage looks up a translated
	 * version.
	 */
	private final String _errorModify = "while modifying CGI";

	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );
		// Runs after the superclass's init so this page's form action is the value left in
		// pageAction.
		super.pageAction = _pageAction;
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		// The returned translator is not kept; doModifyCgiPage fetches its own. It is only
		// fetched when a session exists, so validation still runs without one.
		if( req.getSession( false ) != null )
			_tranFactory.getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "adminmodifycgi" );

		// Set before the first getParameter call, because the container decodes parameters with
		// the encoding in effect at first read.
		req.setCharacterEncoding( "UTF-8" );

		if( ! adminPageValidate( req, res, printFailureMessage ) )
			return;

		String operationType = req.getParameter( "Op" );

		// Only a missing Op draws the form; an empty string still counts as an operation.
		if( operationType == null )
		{
			doModifyCgiPage( req, res );
		}
		else
		{
			doProcessOperation( req, res, operationType );
		}
	}

	protected void doProcessOperation( HttpServletRequest req, HttpServletResponse res, String operationType ) throws ServletException, IOException
	{

		// Only the exact text "Cancel" skips the save; any other value, such as "Save" or "", is
		// treated as a save.
		if( operationType.equals( "Cancel" ) )
		{
			res.sendRedirect( "/Admin/cgi/" );
			return ;
		}

		doModifyCgiOperation( req, res );
	}

	protected void doModifyCgiOperation( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{

		// Passes 1, the same value handed to drawCgiComponents when this form is drawn.
		CgiChangeResponse response = doUpdateRequest( req, 1 );

		// Success redirects to the CGI list; failure writes an error page instead.
		if( response.getSuccessful( ) )
		{
			res.sendRedirect( "/Admin/cgi/" );
			return ;
		}
		else
			errorMessage( req, res, _errorModify, "The CGI modification could not be saved." );
	}

	public void doModifyCgiPage( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		NCWTranslator translator = _tranFactory.getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "adminmodifycgi" );

		res.setContentType( InserterConstants.TEXT_HTML );
		Locale locale = ( Locale ) req.getSession( false ).getAttribute( "login.locale" );
		PrintWriter out = res.getWriter( );
		String cgiName = req.getParameter( "cgis" );

		// A missing or blank selection produces the error page before any heading is written.
		if( cgiName == null || cgiName.length( ) == 0 )
		{

			errorMessage( req, res,
			              translator.str( "errormessage.modifyingcgi", _errorModify ),
			              translator.str( "errormessage.noCGIformodification", "You have not selected a CGI for modification." ) );
			return ;
		}

		String[] scripts = { "/Admin/scripts/cgi/editcgi.js" };

		pageHeading( out,
		             translator.str( "page.title.cgiregistrationmodify", _pageTitle ),
		             null,
		             null,
		             scripts,
		             null,
		             null );

		out.println( "<body onload=\"NCOWebtopInit();\">" );

		CgiDescription cgi = getCgiDescription( cgiName );

		doPageHead( out,
		            translator.str( "page.title.cgiregistrationmodify", _pageTitle ),
		            null );

		out.println( "<form name=\"cgi\" action= \"/Admin/cgi/ModifyCgi/\" method=\"POST\">" );
		// A hidden field is always submitted, so a post from this form carries a non-null Op and
		// reaches doProcessOperation rather than redrawing the page.
		out.println( "<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">" );

		drawCgiComponents( out, cgi, 1, locale );
	}
}
