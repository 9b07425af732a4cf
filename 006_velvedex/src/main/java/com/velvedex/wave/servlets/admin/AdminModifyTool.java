/*
 * Serves the admin page for editing an existing tool, building on AdminChangeTool. GET is passed
 * to POST, which validates the admin session and then either draws the edit form when no Op
 * parameter is present or handles a submission. On submission, Cancel redirects to the tools list,
 * and any other Op applies the update and shows a success or failure page. The edit form is chosen
 * by the stored tool's type, and getPageAction returns this servlet's form tag.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.ToolChangeResponse;
import com.velvedex.wave.tools.ToolDescription;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminModifyTool extends AdminChangeTool
{
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance ( );
	private static final String _pageTitle = "Tool Editor - Modify Tool";
	private static String _pageAction = "<form name=\"tool\" action=\"/Admin/tools/ModifyTool/\" method=POST>";

	private boolean printFailureMessage = true;

	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		req.setCharacterEncoding( "UTF-8" );
		res.setContentType( InserterConstants.TEXT_HTML );

		doPost( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException
	{
		HttpSession session = req.getSession( false );
		Locale locale = null;
		if( session != null )
		{
			locale = ( Locale ) session.getAttribute( "login.locale" );
		}
		else
		{
			locale = Locale.getDefault( );
		}

		_tranFactory.getTranslator( locale, "adminmodifytool" );

		req.setCharacterEncoding( "UTF-8" );
		res.setContentType( InserterConstants.TEXT_HTML );

		if( ! adminPageValidate( req, res, printFailureMessage ) )
			return ;

		String operationType = req.getParameter( "Op" );

		// Only an absent Op shows the form; an empty Op value is treated as a submission.
		if( operationType == null )
		{
			doModifyToolPage( req, res );
		}
		else
		{
			doProcessOperation( req, res, operationType );
		}
	}

	protected void doProcessOperation( HttpServletRequest req, HttpServletResponse res, String operationType ) throws ServletException, IOException
	{
		if( operationType.equals( "Cancel" ) )
		{
			res.sendRedirect( "/Admin/tools/" );
			return ;
		}

		doModifyToolOperation( req, res );
	}

	protected void doModifyToolOperation( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		Locale locale = ( Locale ) req.getSession( false ).getAttribute( "login.locale" );
		// This translator is fetched under the adminchangetool name rather than adminmodifytool,
		// and it is handed to the success page.
		NCWTranslator _translator = _tranFactory.getTranslator( locale, "adminchangetool" );

		// The 1 passed here is the same value the form drawers in doModifyToolPage receive.
		ToolChangeResponse response = doUpdateRequest( req, 1 );

		//if successful redirect to a successful page
		if( response.getSuccessful( ) )
		{
			diplaySuccessFullPage( response, res, 1, _translator );
		}
		else
		{
			// The failure page gets the request rather than the translator that the success page
			// receives.
			displayFailPage( response, req, res, 1 );
		}
	}

	public void doModifyToolPage( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		NCWTranslator _translator = _tranFactory.getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "adminmodifytool" );

		req.setCharacterEncoding( "UTF-8" );
		res.setContentType( InserterConstants.TEXT_HTML );

		PrintWriter out = res.getWriter( );

		String toolName = req.getParameter( "toolname" );

		String[] styleSheets = { "/Admin/stylesheets/admin/style.css",
		                         "/Admin/stylesheets/tools/toolchange.css" };

		String[] scripts = { "/Admin/scripts/tools/edittool.js" };

		System.err.println( "PrintWriter out = " + out );

		pageHeading( out,
		             _translator.str( "page.title.toolseditormodifytool", _pageTitle ),
		             null,
		             getScript( ),
		             scripts,
		             null,
		             styleSheets );

		// A null or empty toolname sends the browser to the AddTool page instead of drawing a
		// form.
		if( ( toolName == null ) || ( toolName.length( ) == 0 ) )
		{
			res.sendRedirect( "/Admin/tools/AddTool/" );
			return ;
		}

		ToolDescription tool = getToolDescription( toolName );
		// tool types: 2 = CGI, 4 = command, anything else is drawn as SQL
		if( tool.getToolType( ) == 2 )
		{
			drawCGIToolFormComponents( out, tool, 1, null, _translator );
		}
		else if( tool.getToolType( ) == 4 )
		{
			drawCommandToolFormComponents( out, tool, 1, null, _translator );
		}
		else
		{
			drawSQLToolFormComponents( out, tool, 1, null, _translator );
		}
	}

	/**
	 * Returns this class's static form tag, which posts back to the ModifyTool path.
	 */
	protected String getPageAction( )
	{
		return _pageAction;
	}
}
