/*
 * Shows and handles the add-tool page of the tools editor. GET and POST both go through doPost,
 * which sets UTF-8 request decoding, checks the admin page, and then branches on "Op". With no Op
 * it draws an empty form, "Cancel" goes back to the tool list, and any other value builds the tool
 * from the form through AdminChangeTool with type 0. That then shows the success or the failure
 * page.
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

/**
 * The tools editor's page for a new tool: the form of a SQL, CGI or command tool ("tooltype" 0, 2
 * or 4) and, when it is posted, the new tool.
 */
public class AdminAddTool extends AdminChangeTool
{
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance ( );
	private static final String _pageTitle = "Tool Editor - Add New Tool";
	/**
	 * Returned by getPageAction; the form posts to this servlet's own path.
	 */
	private static String _pageAction = "<form name=\"tool\" action=\"/Admin/tools/AddTool/\" method=POST>";

	/**
	 * Passed to adminPageValidate on every request.
	 */
	private boolean printFailureMessage = true;

	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		doPost( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		// The request encoding has to be set before the first getParameter call, or form values
		// would be decoded with the container's default.
		req.setCharacterEncoding( "UTF-8" );
		res.setContentType( InserterConstants.TEXT_HTML );

		// When validation fails, nothing more is written here.
		if( ! adminPageValidate( req, res, printFailureMessage ) )
			return ;

		String operationType = req.getParameter( "Op" );

		if( operationType == null )
			doAddToolPage( req, res );
		else if( operationType.equals( "Cancel" ) )
			res.sendRedirect( "/Admin/tools/" );
		else
			doAddToolOperation( req, res );
	}

	protected void doAddToolOperation( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		// Runs only after adminPageValidate, and reads the locale from the existing session
		// through getSession(false).
		NCWTranslator translator = _tranFactory.getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "adminchangetool" );

		// The same type 0 goes to the update request and to both result pages.
		ToolChangeResponse response = doUpdateRequest( req, 0 );

		if( response.getSuccessful( ) )
			diplaySuccessFullPage( response, res, 0, translator );
		else
			displayFailPage( response, req, res, 0 );
	}

	public void doAddToolPage( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		NCWTranslator translator = _tranFactory.getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "adminaddtool" );
		PrintWriter out = res.getWriter( );

		String[] styleSheets = { "/Admin/stylesheets/admin/style.css",
		                         "/Admin/stylesheets/tools/toolchange.css" };
		String[] scripts = { "/Admin/scripts/tools/edittool.js" };

		pageHeading( out, translator.str( "page.title.toolseditoraddtool", _pageTitle ), null, getScript( ), scripts, null, styleSheets );

		ToolDescription tool = new ToolDescription( );
		String type = req.getParameter( "tooltype" );
		// Any tooltype other than "2" or "4", including none, draws the SQL tool form.
		if( "2".equals( type ) )
			drawCGIToolFormComponents( out, tool, 0, null, translator );
		else if( "4".equals( type ) )
			drawCommandToolFormComponents( out, tool, 0, null, translator );
		else
			drawSQLToolFormComponents( out, tool, 0, null, translator );
	}

	protected String getPageAction( )
	{
		return _pageAction;
	}
}
