/*
 * Renders the admin menus editor and handles its return action. GET checks the admin login first,
 * then writes a page with a list box of every menu name from the MenuBox singleton, sorted with
 * the request locale. Next to the list are Create, Modify and Delete buttons; each calls the
 * client function NCOWebtopOpenPage with a sub-page path, the form name "menus" and the select
 * name "menuname". POST does nothing unless the Op parameter equals the inherited returnValue, in
 * which case it redirects to the admin menu. Visible labels come from the "adminmenus" translator,
 * with the English constants below passed alongside each resource key.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public
class AdminMenus extends NCOAdminServlet
{

	/**
	 * One factory instance held per servlet; each handler asks it for a translator by locale and
	 * bundle name.
	 */
	private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    private static final String _pageTitle = "Menus Editor";
    private static String _errorReturnValue = "Return to Menus Editor";

    private static final String _createValue = "Create Menu";
    private static final String _modifyValue = "Modify Menu";
    private static final String _deleteValue = "Delete Menu";

    private static final String _pageAction =

    "<FORM name = \"menus\" action = \"./\" METHOD = \"POST\">";

    /**
     * Passed to adminPageValidate on every GET and POST to control whether a failure message is
     * printed.
     */
    boolean printFailureMessage = true;

    protected MenuBox _menuBox = MenuBox.getInstance();

    public
    void
    doGet( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        // getSession(false) does not create a session, so a request without one gets the JVM
        // default locale instead of a lookup through I18NLocale.
        HttpSession session = req.getSession( false );
        Locale locale = null;
        if(session != null) {
            locale = I18NLocale.getLocale(req);
        }
        else {
            locale = Locale.getDefault();
        }

        // The content type has to be set before processMainPage calls getWriter for the charset to
        // apply to the page.
        res.setContentType( "text/html; charset=utf-8" );
        req.setCharacterEncoding( "UTF-8" );

		_tranFactory.getTranslator(locale, "adminmenus");
        // Nothing is rendered unless validation passes; on failure the method returns straight
        // away.
        if ( !adminPageValidate( req, res, printFailureMessage ) )
        {
            // failed login
            return;
        }
        // processMainPage looks up the locale through I18NLocale again, even when no session
        // exists.
        processMainPage( req, res );
    }


    /**
     * Writes the visible H2 heading and a rule; " - " appears only when both parts are present.
     * For example, ("Menus Editor", null) gives "Menus Editor", and ("Menus Editor", "X") gives
     * "Menus Editor - X".
     */
    protected
    void
    doPageHead( PrintWriter out, String pageTitle, String section )
    {
        out.print( "<H2>" );
        if ( pageTitle != null )
        {
            out.print( pageTitle );
            if ( section != null )
            {
                out.print( " - " );
            }
        }
        if ( section != null )
        {
            out.print( section );
        }
        out.println( "</H2>" );
        out.println( "<HR>" );
    }


    public void processMainPage( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
		Locale locale = I18NLocale.getLocale(req);
		NCWTranslator translator =  _tranFactory.getTranslator(locale, "adminmenus");

        res.setContentType( "text/html; charset=utf-8" );
        req.setCharacterEncoding( "UTF-8" );

        PrintWriter out = res.getWriter();

        // The path is prefixed with the context path, so a context of "/app" gives
        // "/app/Admin/scripts/menus/menu.js".
        String[] scripts =
        {

	        req.getContextPath() + "/Admin/scripts/menus/menu.js"
        };

        String[] styles =
        {

	        NCW_STYLESHEET

        };

        // The script argument is null here, so no inline script block is written; the stylesheet
        // array goes in as linkedSSFiles.
        pageHeading( req, out,
                     translator.str("page.title.menuseditor", _pageTitle) , null, null,
                scripts, null, styles );

        out.println( "<body onload=\"NCOWebtopInit();\">" );

        doPageHead( out,  translator.str("page.title.menuseditor", _pageTitle) , null );
        // Opens the form named "menus"; that name is the second argument of every button's
        // NCOWebtopOpenPage call, so the two must stay in step.
        out.println( _pageAction );
        out.println( "<CENTER>" );

        out.println( "<TABLE class=\"" + "" +
                     "\" cellspacing=\"0\" cellpadding=\"1\">" );
        out.println( "<tr><td class=\"" +
                     "" + "\">" );
        out.println( "<table border=\"0\" cellspacing=\"4\" cellpadding=\"1\" class=\"" +
                     "" + "\">" );

        out.println( "<TR><TD valign=\"top\" class=\"" + "" + "\">" );

        // The select name "menuname" is the third argument each button passes to
        // NCOWebtopOpenPage. Its row count comes from getFormSelectSize.
        out.println( "<SELECT NAME=\"menuname\" title=\""+ translator.str("page.title.menuseditor", _pageTitle) +"\" " +
                     "onchange=\"NCOWebtopDoselectionUpdate( );\" SIZE=\"" +
                     getFormSelectSize() + "\" >" );

        // Grab the MenuBox singleton and get a list of the menus.
        String[] menus = _menuBox.getMenus();

        // Sorting happens on every request, using the locale looked up at the top of this method.
        menus = Utility.sortStringArray( menus, locale );

        // Iterate through the menus and draw them in a list box.
        for ( int i = 0; i < menus.length; i++ )
        {
            // The same entity-converted name is used both as the option value and as its visible
            // text.
            String convertedMenu = Utility.convertToEntities( menus[ i ] );
            out.println( "<OPTION VALUE =\"" + convertedMenu + "\">" + convertedMenu + "</OPTION>" );
        }
        out.println( "</SELECT>" );

        out.println( "</TD>" );
        out.println( "<TD valign=\"top\" class=\"" + "" + "\">" );

        out.println(
            "<TABLE WIDTH = \"100%\"  border=\"0\" cellpadding=\"1\" cellspacing=\"0\">" );
        out.println( "<TR><TD WIDTH = \"50%\">" );

        // Each button differs only in its translated label, NAME and sub-page path (AddMenu/,
        // ModifyMenu/, DeleteMenu/); all three read the selection from the same form and select.
        out.println( "<INPUT TYPE=\"button\" " +
                     "class=\"" + "submitViaHrefCmdButton" + "\" " +
                     "VALUE=\"" + (translator.str("button.menu.create", _createValue)) +"\" " +
                     "NAME=\"doAdd\" style=\"width:100%;\" " +
                     "onclick=\"NCOWebtopOpenPage( 'AddMenu/' , " +
                     "'menus' , " +
                     "'menuname' );\"" +
                     ">" );

        out.println( "</TD></TR><TR><TD WIDTH = \"50%\">" );

        out.println( "<INPUT TYPE=\"button\" " +
                     "class=\"" + "submitViaHrefCmdButton" + "\" " +
                     "VALUE=\"" + (translator.str("button.menu.modify", _modifyValue)) +"\" " +
                     "NAME =\"doModify\" style=\"width:100%;\" " +
                     "onclick=\"NCOWebtopOpenPage( 'ModifyMenu/' , " +
                     "'menus' , " +
                     "'menuname');\"" +
            ">" );

        out.println( "</TD></TR><TR><TD WIDTH = \"50%\">" );

	 out.println( "<INPUT TYPE=\"button\" " +
                     "class=\"" + "submitViaHrefCmdButton" + "\" " +
                     "VALUE=\"" + (translator.str("button.menu.delete", _deleteValue)) +"\" " +
                     "NAME=\"doDelete\" style=\"width:100%;\" " +
                     "onclick = \"NCOWebtopOpenPage( 'DeleteMenu/' ," +
                     " 'menus' , " +
                     "'menuname' );\"" +
            ">" );


        out.println( "</TD></TR>" );

        // The help row, with a spacer row above it, is added only when helpButtonRequired is true;
        // the label text comes through the translator passed in.
        if ( helpButtonRequired() )
        {
            out.println( "<TR><TD>&nbsp;</TD></TR><TR><TD align=center width =\"50%\">" );
            writeHelpButton( out, "../help/BABHGJCB.html", null, "style=\"width:100%;\"",translator );
            out.print( "</TD></TR>" );
        }

        out.println( "</TABLE>" );
        out.println( "</TD></TR>" );

        out.println( "<TR><TD ALIGN = center COLSPAN = 2 class=\"" + "" + "\">" );

        // When no return button is wanted, a non-breaking space still fills the centred cell.
        if ( returnButtonRequired() )
        {
            writeReturnButton( out );
        }
        else
        {
            out.println( "&nbsp;" );
        }

        out.println( "</TD></TR></TABLE>" );

        out.println( "</TD></TR></TABLE>" );

        // Write out the form end tags.
        out.println( "</FORM></CENTER></BODY></HTML>" );
        // Closing the writer ends the response, so nothing can be written after this point.
        out.close();
    }

    public
    void
    doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {

        req.setCharacterEncoding( "UTF-8" );

		_tranFactory.getTranslator(I18NLocale.getLocale(req), "adminmenus");

        if ( !adminPageValidate( req, res, printFailureMessage ) )
        {
            //failed login
            return;
        }

        // An Op other than returnValue, or a missing one, leaves the response with no body and no
        // redirect.
        String opType = req.getParameter( "Op" );

        // The null check comes first so equals is never called on a missing parameter.
        if ( ( opType != null ) &&
             ( opType.equals( returnValue )
             ) )
        {
            gotoAdminMenuURL( req, res );
        }
    }


    /**
     * processMainPage passes null as the script to pageHeading and never calls this method.
     */
    public String getScript()
    {
        return "";
    }



    protected
    void
    getAdjustMnemonics( StringBuffer buffer )
    {
        buffer.append( "\n" + "//------------------------------------------------------------------------------" );
        buffer.append(
            "\n" + "//Sets the mnemonic options to contain only characters available in the l" +
            "abel" );
        buffer.append( "\n" + "function adjustMnemonics()" );
        buffer.append( "\n" + "{" );

        buffer.append(
            "\n" + " var label = document.forms[\"menu\"].elements[\"label\"].value;" );
        buffer.append(
            "\n" +
            " var options = document.forms[\"menu\"].elements[\"mnemonic\"].options;" );
        buffer.append(
            "\n" +
            " var selectedIndex = document.forms[\"menu\"].elements[\"mnemonic\"].selectedIn" +
            "dex;" );

        buffer.append( "\n" + " var str = new String(label);" );
        buffer.append( "\n" + " var uniqueChars = new String(\"\");" );
        buffer.append( "\n" + " var currentMnemonic = options[selectedIndex].text;" );
        buffer.append( "\n" + " options.length = 1;" );
        buffer.append( "\n" + " options[0] = new Option(\"<none>\", \"<none>\", false, fals" +
                       "e);" );
        buffer.append( "\n" + "" );
        buffer.append( "\n" + "  for (i=0;i<str.length;i++)" );
        buffer.append( "\n" + "  {" );
        buffer.append( "\n" + "  var val = str.substr(i,1);" );
        buffer.append( "\n" + "  if (uniqueChars.indexOf(val) == -1)" );
        buffer.append( "\n" + "   {" );
        buffer.append( "\n" + "    uniqueChars = uniqueChars.concat(val);" );
        buffer.append( "\n" + "    options.length++;" );
        buffer.append(
            "\n" + "    options[options.length-1] = new Option(val, val, false, false);" );
        buffer.append( "\n" + "   }" );
        buffer.append( "\n" + " }" );
        buffer.append( "\n" + " selectMnemonic(currentMnemonic);" );
        buffer.append( "\n" + "}" );
        buffer.append( "\n" + "//------------------------------------------------------------------------------" );
        buffer.append( "\n" + "function selectMnemonic(val)" );
        buffer.append( "\n" + "{" );
        buffer.append(
            "\n" + " var options = document.forms[\"menu\"].elements[\"mnemonic\"].options;" );
        buffer.append( "\n" + "" );
        buffer.append( "\n" + "  for (i=0;i<options.length;i++)" );
        buffer.append( "\n" + "  {" );
        buffer.append( "\n" + "   var current = options[i];" );
        // Matching ignores case and stops at the first hit. If nothing matches, no option is
        // explicitly reselected.
        buffer.append( "\n" + "   if (current.text.toLowerCase() == val.toLowerCase())" );
        buffer.append( "\n" + "   {" );
        buffer.append( "\n" + "    current.selected = true;" );
        buffer.append( "\n" + "    return;" );
        buffer.append( "\n" + "   }" );
        buffer.append( "\n" + "  }" );

        // This closing brace ends selectMnemonic; the loop's brace was written above.
        buffer.append( "\n}" );
    }

    /**
     * Writes the head in a fixed order: title, optional inline script, script includes, optional
     * embedded style, the NCW_STYLESHEET link, then any extra stylesheets. Later sheets win CSS
     * conflicts with earlier ones, and any null argument skips its block.
     */
    protected
    void
    pageHeading( HttpServletRequest req,  PrintWriter out, String pageTitle,
                 String section, String script, String[] includeJSFiles,
                 String embededStyle, String[] linkedSSFiles )
    {
        out.println( "<html><head><title>" );
        if ( pageTitle != null )
        {
            out.print( pageTitle );
            if ( section != null )
            {
                out.print( " - " );
            }
        }
        if ( section != null )
        {
            out.print( section );
        }
        out.println( "</title>" );
        if ( script != null )
        {
            out.println( "<script language=\"JavaScript1.2\">" );
            out.println( script );
            out.println( "</script>" );
        }
        if ( includeJSFiles != null )
        {
            appendJSIncludeFiles( out, includeJSFiles );
        }
        if ( embededStyle != null )
        {
            out.println( "<style>" );
            out.println( embededStyle );
            out.println( "</style>" );
        }
        out.println( "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + NCW_STYLESHEET +
                     "\">" );

        if ( linkedSSFiles != null )
        {
            appendCSSIncludeFiles( out, linkedSSFiles );
        }

        out.println( "</head>" );
    }

    /**
     * Writes one script element per entry, in array order. The array must not be null; pageHeading
     * checks this before calling.
     */
    protected
    void
    appendJSIncludeFiles( PrintWriter out, String[] includeFiles )
    {
        int size = includeFiles.length;
        for ( int i = 0; i < size; i++ )
        {
            out.println( "<script language=\"JavaScript1.2\" src=\"" +
                         includeFiles[ i ] + "\">" );
            out.println( "</script>" );
        }
    }

    /**
     * Writes one stylesheet link per entry, in array order. It has the same non-null precondition
     * as the script version.
     */
    protected
    void
    appendCSSIncludeFiles( PrintWriter out, String[] includeFiles )
    {
        int size = includeFiles.length;
        for ( int i = 0; i < size; i++ )
        {
            out.println( "<link rel=stylesheet type=\"text/css\" href=\"" + includeFiles[ i ] +
                         "\">" );

        }
    }


}
