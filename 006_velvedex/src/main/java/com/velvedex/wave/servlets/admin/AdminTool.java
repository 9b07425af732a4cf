/*
 * Renders the Tools Editor landing page for administrators and provides the HTML head and heading
 * helpers used to build it. GET validates the admin session and writes a form holding a list of
 * all tool names from the ToolBox singleton, plus Create, Modify and Delete buttons whose onclick
 * handlers call script functions. POST acts only when Op equals the inherited returnValue, sending
 * the browser to the admin menu. pageHeading builds the head element from an optional title
 * suffix, inline script, script files, embedded style and stylesheet files, skipping each one that
 * is null.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminTool extends NCOAdminServlet
{
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance ( );
	private static final String _pageTitle = "Tools Editor";
	private static String _createValue = "Create Tool";
	private static String _modifyValue = "Modify Tool";
	private static String _deleteValue = "Delete Tool";
	private static final String _pageAction = "<FORM name =\"tools\" action =\"./\" METHOD=\"POST\">";

	protected ToolBox _toolBox = ToolBox.getInstance ( );

	boolean printFailureMessage = true;

	public void doGet( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException
	{
		req.setCharacterEncoding( "UTF-8" );

		// A failed admin check stops here, before this class writes any page content.
		if( ! adminPageValidate( req, res, printFailureMessage ) )
			return ;

		processMainPage( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException
	{
		req.setCharacterEncoding( "UTF-8" );

		if( ! adminPageValidate( req, res, printFailureMessage ) )
			return ;

		String opType = req.getParameter( "Op" );

		// Any other Op value, or none at all, leaves the response empty.
		if( ( opType != null ) && ( opType.equals( returnValue ) ) )
		{
			gotoAdminMenuURL( req, res );
		}
	}

	public void processMainPage( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException
	{
		NCWTranslator translator = NCWTranslatorFactory.getInstance( ).getTranslator( ( Locale ) req.getSession( false ).getAttribute( "login.locale" ), "admintool" );

		res.setContentType( InserterConstants.TEXT_HTML );

		String[] scripts = { "/Admin/scripts/tools/tool.js" };

		String[] stylescripts = { "/Admin/stylesheets/tools/tool.css",
		                          "/Admin/stylesheets/admin/style.css" };

		PrintWriter out = res.getWriter( );

		pageHeading( out,
		             translator.str( "page.title.toolseditor", _pageTitle ),
		             null,
		             getScript( ),
		             scripts,
		             null,
		             stylescripts );


		out.println( "<body onload=\"NCOWebtopInit();\">" );

		doPageHead( out,
		            translator.str( "page.title.toolseditor", _pageTitle), null );

		out.println( _pageAction );
		out.println( "<CENTER>" );

		out.println( "<TABLE class=\"bordersegmentTable\" cellspacing=\"0\" cellpadding=\"1\">" );
		out.println( "<tr><td class=\"bordersegment\">" );
		out.println( "<table border=\"1\" cellspacing=\"4\" cellpadding=\"1\" class=\"bordersegmentTable\">" );
		out.println( "<TR>" );

		out.println( "<TD class=\"bordersegment\" valign=\"top\">" );

			// The list size and width come from inherited getters, and the width is written both
			// as an attribute and in the inline style.
			out.println( "<SELECT onchange=\"NCOWebtopDoselectionUpdate( );\" NAME=\"toolname\" SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">" );

			String[] tools = _toolBox.getToolNames( );

			//sort them before displaying as a courtesy
			tools = Utility.sortStringArray( tools );

			for( int i = 0; i < tools.length; i++ )
			{
				// Each name is converted to entities before it is placed in the VALUE attribute
				// and the option text.
				String convertedTool = Utility.convertToEntities( tools[ i ] );
				out.println( "<OPTION VALUE =\"" + convertedTool + "\">" + convertedTool + "</OPTION>" );
			}

			out.println( "</SELECT>" );

		out.println( "</TD>" );

		out.println( "<TD valign=\"top\" class=\"bordersegment\">" );

			out.println( "<TABLE WIDTH=\"100%\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">" );
			out.println( "<TR>" );

			out.println( "<TD WIDTH =\"50%\" >" );
			// Each button label comes from the translator, with the static English text as the
			// second argument.
			out.println( "<INPUT class=\"toolButton\" TYPE=\"button\" VALUE=\"" + translator.str( "button.tool.create", _createValue ) + "\" NAME=\"doAdd\" WIDTH=\"150\" style=\"width:150\" onclick=\"NCOWebtopAddNewTool( );\">" );
			out.println( "</TD>" );

			out.println( "</TR>" );
			out.println( "<TR>" );

			out.println( "<TD WIDTH = \"50%\">" );
			out.println( "<INPUT class=\"toolButton\" TYPE=\"button\" VALUE=\"" + translator.str( "button.tool.modify", _modifyValue ) + "\" NAME=\"doModify\" WIDTH=\"150\" style=\"width:150\" onclick= \"NCOWebtopModifyTool( );\">" );
			out.println( "</TD>" );

			out.println( "</TR>" );
			out.println( "<TR>" );

			out.println( "<TD WIDTH = \"50%\">" );
			out.println( "<INPUT class=\"toolButton\" TYPE=\"button\" VALUE=\"" + translator.str( "button.tool.delete", _deleteValue ) + "\" NAME=\"doDelete\" WIDTH = \"150\" style=\"width:150\" onclick = \"NCOWebtopDeleteTool( );\">" );
			out.println( "</TD>" );

			out.println( "</TR>" );

			// Help and return buttons are optional rows. The return cell still gets &nbsp; so the
			// table keeps its shape.
			if( helpButtonRequired() )
			{
				out.println( "<TR><TD>&nbsp;</TD></TR><TR><TD align=center width =\"50%\">" );
				writeHelpButton ( out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_tools_editor.htm", null, 150, translator );
				out.print( "</TD></TR>" );
			}

			out.println( "</TABLE>" );

		out.println( "</TD>" );

		out.println( "</TR>" );

		out.println( "<TR><TD ALIGN =\"center\" COLSPAN =\"2\" class=\"bordersegment\">" );
		if( returnButtonRequired() )
		{
			writeReturnButton ( out );
		}
		else
		{
			out.println( "&nbsp;" );
		}

		out.println( "</TD></TR>" );

		out.println( "</TD></TR></TABLE>" );

		out.println( "</TD></TR></TABLE>" );

		out.println( "</FORM></CENTER></BODY></HTML>" );

		// Closing the writer ends the response, so nothing can be appended after this page.
		out.close( );
	}

	/**
	 * Returns an empty string, which pageHeading still treats as present and wraps in an empty
	 * script element.
	 */
	public String getScript( )
	{
		StringBuffer buffer = new StringBuffer( );

		return buffer.toString( );
	}

	protected void doPageHead( PrintWriter out, String pageTitle, String section )
	{
		// The optional section follows the title after " - " inside the same H2.
		out.print( "<H2>" + pageTitle );

		if( section != null )
			out.print( " - " + section );

		out.println( "</H2>" );

		out.println( "<HR>" );
	}

	protected void pageHeading( PrintWriter out, String pageTitle, String section, String script, String[] includeJSFiles, String embededStyle, String[] linkedSSFiles )
	{
		out.println( "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><title>" );
		out.println( pageTitle );

		// The section suffix comes after println of the title, so it lands on the next line but
		// still inside the title element.
		if( section != null )
			out.print( " - " + section );

		out.println( "</title>" );

		// Each part is written only when its argument is non-null, in a fixed order: inline
		// script, script files, inline style, stylesheet links, then the closing head tag.
		if( script != null )
		{
			out.println( "<script language=\"JavaScript1.2\">" );
			out.println( script );
			out.println( "</script>" );
		}

		if( includeJSFiles != null )
		{
			appendJSIncludeFiles( out, includeJSFiles );
		}

		if( embededStyle != null )
		{
			out.println( "<style>" );
			out.println( embededStyle );
			out.println( "</style>" );
		}

		if( linkedSSFiles != null )
			appendCSSIncludeFiles( out, linkedSSFiles );

		out.println( "</head>" );
	}

	protected void appendJSIncludeFiles( PrintWriter out, String[] includeFiles )
	{
		// An empty array writes nothing, and pageHeading only calls this with a non-null array.
		int count = 0, size = includeFiles.length;

		while( count < size )
		{
			// The count++ inside the index advances the loop after each file, so files are emitted
			// in array order, one script element each.
			out.println( "<script language=\"JavaScript1.2\" src=\"" + includeFiles[ count++ ] + "\">" );
			out.println( "</script>" );
		}
	}

	protected void appendCSSIncludeFiles( PrintWriter out, String[] includeFiles )
	{
		int count = 0, size = includeFiles.length;

		while( count < size )
		{
			// Stylesheets follow the same pattern: one link element per path, in array order.
			out.println( "<link rel=stylesheet type=\"text/css\" href=\"" + includeFiles[ count++ ] + "\">" );
		}
	}
}
