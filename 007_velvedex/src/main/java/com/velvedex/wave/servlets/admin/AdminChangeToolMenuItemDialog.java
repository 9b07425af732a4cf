/*
 * Renders an admin dialog for renaming a tool's menu item, showing its name, label, mnemonic and
 * shortcut. A GET is handled by reading the five request parameters listed in _PARAMS, picking a
 * translator for the request's locale and writing an HTML form through helpers inherited from
 * AdminChangeMenus. drawFormComponents fixes the page order, and printToolDetails fills the body
 * with the four field rows. Every submitted value is entity-escaped before it goes into the page.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminChangeToolMenuItemDialog extends AdminChangeMenus
{

    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Request parameter names, read in this order by getParams; each position must match the index
     * constants below, so reordering this array needs those constants changed too.
     */
    protected static final String[]  _PARAMS =
    {
        "toolname", "label", "mnemonic", "shortcut", "index"
    };

    /**
     * The index of the hidden parameter where tool name will be.
     */
    protected static final int   _TOOLNAME = 0;
    protected static final int   _LABEL = 1;
    protected static final int   _MNEMONIC = 2;
    protected static final int   _SHORTCUT = 3;
    protected static final int   _INDEX = 4;

    public AdminChangeToolMenuItemDialog()
    {
    }

    /**
     * Sets UTF-8 on the request before any parameter is read, so non-ASCII labels decode
     * correctly, then declares the UTF-8 HTML response.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        req.setCharacterEncoding("UTF-8");
        res.setContentType("text/html; charset=utf-8");

        handleRequest(req, res);
    }

    protected void handleRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        // getSession(false) does not create a session, so a first-time visitor with no session
        // gets the JVM default locale rather than a request-derived one.
        HttpSession session =  req.getSession(false);
        Locale locale = null;
        if(session != null) {
            locale = I18NLocale.getLocale(req);
        } else {
            locale = Locale.getDefault();
        }
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminchangetoolmenuitemdialog");

        // The returned array never holds null, so the print helpers can escape and print each
        // entry directly.
        String parameters[] = getParams(req);

        PrintWriter out = res.getWriter();

        String styleSheets[] = 
        {
            req.getContextPath() + "/Admin/stylesheets/menus/menuchange.css"
        };

        String jsfiles[] = 
        {
            req.getContextPath() + "/Admin/scripts/menus/edittool.js"
        };

        // The second argument is the fallback text used when the translator has no entry for the
        // key.
        String pageTitle = translator.str("handlerequest.renammenuitem", "Rename Menu Item");
        StringBuffer buffer = new StringBuffer();
        // getAdjustMnemonics fills the buffer, and its contents go into the page head through
        // pageHeading.
        getAdjustMnemonics( buffer );

        pageHeading( req, out, pageTitle, null, buffer.toString() , jsfiles, null, styleSheets );

        drawFormComponents(out, parameters, translator, locale);

        out.close();


    }

    protected String[] getParams(HttpServletRequest req)
    {
        // Builds an array parallel to _PARAMS, with one slot per parameter name.
        String parameters[] = new String[_PARAMS.length];
        String value = null;
        for(int i = 0; i < _PARAMS.length ; i++)
        {
            value = req.getParameter(_PARAMS[i]);
            // A missing parameter becomes an empty string, so a request with no "label" yields
            // parameters[_LABEL] == "".
            parameters[i] = (value == null? "": value);
        }
        return parameters;
    }

    /**
     * Creates the table, and the form elements, and so on.
     */
    protected void drawFormComponents(PrintWriter out, String parameters[], NCWTranslator translator, Locale locale)
    {
        //deal with the adjusting of the fields onload.

        out.println("<body onload=\"NCOWebtopInit();\">");
        // The hidden index value is escaped, so a submitted value such as a"b is written as an
        // entity instead of ending the attribute.
        out.println("<form name=\"menu\" >");
        out.print("<input type=\"hidden\" name=\"index\" value=\"");
        out.print(Utility.convertToEntities(parameters[_INDEX]));
        out.print("\">");

        // The holding table is opened before the detail rows and closed only after the buttons and
        // form, so the calls below must stay in this order to keep the HTML nested.
        printHoldingTable(out, null);

        printToolDetails(out, parameters, translator);

        printOKAndCancelButtons(out, null, true, locale);

        closeForm(out);

        closeHoldingTable(out);

        out.println("</form></body></html>");
    }
    
    /**
     * Writes two bordered sub-tables, each wrapped in one row of the holding table: one with the
     * name and label rows, one with the mnemonic and shortcut rows.
     */
    protected void printToolDetails( PrintWriter out, String parameters[], 
                                    NCWTranslator translator )
    {
        //The top table is just two rows here
        out.println( "<tr><td>" );
        out.println( "<table class=\"bordersegmentTable\" width=\"100%\" style=\"width:100%;\" border=\"2\">" );
        out.println( "<tr><td class=\"bordersegmentheader\" >" );
        printToolName( out, parameters[ _TOOLNAME ], translator );
        out.println( "</td></tr>" );
        out.println( "<tr><td class=\"bordersegmentheader\"  >" );
        printToolLabel( out, parameters[ _LABEL ], translator );
        out.println( "</td></tr>" );
        out.println( "</table>" );
        out.println( "</td></tr>" );
        out.println( "<tr><td>" );
        out.println( "<table class=\"bordersegmentTable\" width=\"100%\" style=\"width:100%;\" border=\"2\">" );
        out.println( "<tr><td class=\"bordersegmentheader\" >" );
        printMnemonic( out, parameters, translator );
        out.println( "</td></tr>" );
        out.println( "<tr><td class=\"bordersegmentheader\"  >" );

        printShortCut( out, parameters[ _SHORTCUT ], translator );
        out.println( "</td></tr>" );
        out.println( "</table>" );
        out.println( "</td></tr>" );
    }


    protected void printMnemonic( PrintWriter out, String parameters[], NCWTranslator translator )
    {
    	// Builds a MenuDescription from the submitted tool name, label and mnemonic, so the
    	// mnemonic choices can reflect the current label.
    	MenuDescription menu = new MenuDescription(parameters[_TOOLNAME]);
        menu.setLabel(parameters[_LABEL]);
        menu.setMnemonic(parameters[_MNEMONIC]);
        String horizontalPosPx = "135";
        String id = "printmnemonic_mnemonic";
        out.println( "<table border=\"0\" width=\"100%\" style=\"width:100%\" >" );
        out.println( "<tr><td width=\"50%\" style=\"width:50%\"><label for=\""+id+"\" >");
        out.println( translator.str( "printmnemonic.mnemonic", "Mnemonic") );
        out.println( "</label></td><td>" );
		// The id passed here matches the label's "for" attribute above, which links the caption to
		// the generated control; "135" is passed on as the horizontal position in pixels.
		writeMnemonicOptions(out, menu, horizontalPosPx, translator, id );
     	out.println("</td></tr></table>" );
    }


    protected void printShortCut( PrintWriter out, String shortCut, NCWTranslator translator )
    {
        out.println( "<table border=\"0\" width=\"100%\" style=\"width:100%\" >" );
        String id = "printshortcut_shortcut";
        out.println( "<tr><td width=\"50%\" style=\"width:50%\"><label for=\""+id+"\" >" );
        out.println( translator.str( "printshortcut.shortcut", "ShortCut") );
        out.println( "</label></td><td>");
        // The field is named "shortcut", the same name getParams reads, so a resubmitted form
        // fills this field again.
        out.print( "<input class=\"textfield\" type=\"text\" style=\"width:100;\" size=\"20\" name=\"shortcut\" id=\""+id+"\" value=\"" );
        out.print( Utility.convertToEntities(shortCut) );
        out.println( "\" ></td></tr></table>" );
    }

    /**
     * The tool name is shown as read-only text and carried in a hidden "toolname" input, so it
     * goes back with the form without being editable; both copies are escaped.
     */
    protected void printToolName( PrintWriter out, String toolName, NCWTranslator translator )
    {
        out.println( "<table border=\"0\" width=\"100%\" style=\"width:100%\" >" );
        out.println( "<tr><td width=\"50%\" style=\"width:50%\">") ;
        out.println( "<div class=\"nameLabel\">");
        out.println( translator.str( "printToolName.name", "Name"));
        out.println( "</div>");
        out.println( "</td><td bgcolor=\"lightgrey\">" );
        out.println( "<font color=\"black\"><div class=\"nameText\">" );
        out.print( "<input type=\"hidden\" name=\"toolname\" value=\"" );
        out.print( Utility.convertToEntities(toolName) );
        out.println( "\">" );
        out.println( Utility.convertToEntities(toolName) );
        out.println( "</div></font></td></tr></table>" );
    }

    protected void printToolLabel( PrintWriter out, String label, NCWTranslator translator )
    {
        out.println( "<table border=\"0\" width=\"100%\" style=\"width:100%\" >" );
        String id = "printToolLabel_label";
        out.println( "<tr><td width=\"50%\" style=\"width:50%\">" );
        out.println( "<div class=\"labelLabel\"><label for=\""+id+"\" >" );
        out.println( translator.str( "printToolLabel.label", "Label") );

        out.println( "</label></div></td><td>");
        // Changing the label calls the page-level adjustMnemonics() script function, so the
        // mnemonic choices can follow the new label text.
        out.print( "<input class=\"textfield\" type=\"text\" style=\"width:100;\" size=\"20\" name=\"label\" id=\""+id+"\" onChange=\"adjustMnemonics();\" value=\"" );
        out.print( Utility.convertToEntities(label) );
        out.print( "\">" );
        out.println( "</td></tr></table>" );
    }


}
