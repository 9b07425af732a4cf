/*
 * Renders the rename dialog for one tool menu item. It reads five request parameters, with any
 * missing one turned into an empty string, and builds the page heading with a stylesheet, a script
 * file and the text written by getAdjustMnemonics. It then writes a form with a hidden index, the
 * tool name shown read-only with a hidden copy, an editable label, a mnemonic selector, a shortcut
 * text field and OK/Cancel buttons. _PARAMS and the five index constants must stay in step,
 * because getParams fills its array in _PARAMS order and the print methods read it by those
 * constants.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Handles the rename choice. */
public class AdminChangeToolMenuItemDialog extends AdminChangeMenus {

    /**
     * One factory per servlet instance; a translator for the "adminchangetoolmenuitemdialog"
     * bundle is fetched from it on each request.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Request parameter names; each name's position in this array is the index that the constants
     * below use to read the array returned by getParams.
     */
    protected final static String[] _PARAMS = {
        "toolname", "label", "mnemonic", "shortcut", "index"
    };
    
    /**
     * Reordering _PARAMS means renumbering these constants, or the print methods will read the
     * wrong values.
     */
    protected final static int _TOOLNAME      = 0;
    protected final static int _LABEL         = 1;
    protected final static int _MNEMONIC      = 2;
    protected final static int _SHORTCUT      = 3;
    protected final static int _INDEX         = 4;

    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {   
        // The encoding is set before any getParameter call, because it only affects parameters
        // that have not been read yet.
        req.setCharacterEncoding("UTF-8");
        // The content type is set before handleRequest calls getWriter, so the writer is created
        // with it.
        res.setContentType(InserterConstants.TEXT_HTML); 
        handleRequest(req, res);
    }

    protected void handleRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // getSession(false) never creates a session; with no session the page falls back to the
        // JVM default locale.
        HttpSession session = req.getSession(false);
        Locale locale = null;
        if(session != null) locale = (Locale)session.getAttribute("login.locale");
        else locale = Locale.getDefault();
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminchangetoolmenuitemdialog");
        String[] parameters = getParams(req);
        PrintWriter out = res.getWriter();
        String [] styleSheets = {"/Admin/stylesheets/menus/menuchange.css"};
        String [] jsfiles = {"/Admin/scripts/menus/edittool.js"};
	String pageTitle = translator.str("handlerequest.renammenuitem", "Rename Menu Item");
          StringBuffer buffer = new StringBuffer();
          // The text getAdjustMnemonics appends to the buffer is passed to pageHeading as its
          // fourth argument.
          getAdjustMnemonics(buffer);
        pageHeading(out, pageTitle, null, buffer.toString(), jsfiles, null, styleSheets);
        drawFormComponents(out, parameters, translator, locale);
        // Closing the writer ends the response, so nothing can be written after
        // drawFormComponents.
        out.close();
    }

    /**
     * Every slot holds a non-null string. For example, a request carrying only toolname=Edit
     * yields {"Edit","","","",""}, so later entity conversion and MenuDescription never receive
     * null.
     */
    protected String[] getParams(HttpServletRequest req){
        String[] parameters = new String[_PARAMS.length];
        String value = null;
        for(int i = 0; i < _PARAMS.length; i++) {
            value = req.getParameter(_PARAMS[i]);
            parameters[i] = (value == null)?"":value;
        }
        return parameters;
    }

    protected void drawFormComponents(PrintWriter out, String[] parameters, NCWTranslator translator, Locale locale){
        out.println ("<body onload=\"NCOWebtopInit();\">");
        out.println("<form name=\"menu\" >");
        out.print("<input type=\"hidden\" name=\"index\" value=\"");
        // The index is entity-encoded before it goes into the attribute value, so quotes or angle
        // brackets in it cannot end the attribute.
        out.print(Utility.convertToEntities (parameters[_INDEX]));
        out.print("\">");
        // The holding table must be opened before printToolDetails, because the rows that method
        // writes are tr elements meant to sit inside it.
        printHoldingTable(out, null);
        printToolDetails(out, parameters, translator);
        printOKAndCancelButtons(out, null, true, locale);
	closeForm(out);
        closeHoldingTable(out);
        out.println("</form></body></html>");
    }

    /**
     * Writes two bordered sub-tables, each wrapped in a row of the holding table: the first holds
     * name and label, the second holds mnemonic and shortcut.
     */
    protected void printToolDetails(PrintWriter out, String[] parameters, NCWTranslator translator){
        out.println("<tr><td>");
        out.println("<table class=\"bordersegmentTable\" width=\"100%\" style=\"width:100%;\" border=\"2\">");
        out.println("<tr><td class=\"bordersegmentheader\" >");
        printToolName(out, parameters[_TOOLNAME],translator);
        out.println("</td></tr>");
        out.println("<tr><td class=\"bordersegmentheader\"  >");
        printToolLabel(out, parameters[_LABEL],translator);
        out.println("</td></tr>");
        out.println("</table>");
        out.println("</td></tr>");
        out.println("<tr><td>");
        out.println("<table class=\"bordersegmentTable\" width=\"100%\" style=\"width:100%;\" border=\"2\">");
        out.println("<tr><td class=\"bordersegmentheader\" >");
        printMnemonic(out, parameters, translator);
        out.println("</td></tr>");
        out.println("<tr><td class=\"bordersegmentheader\"  >");
        printShortCut(out, parameters[_SHORTCUT],translator);
        out.println("</td></tr>");        
        out.println("</table>");
        out.println("</td></tr>");      

    }

    /**
     * Takes the whole parameter array because the mnemonic options are built from a
     * MenuDescription carrying name, label and current mnemonic together.
     */
    protected void printMnemonic(PrintWriter out, String[] parameters, NCWTranslator translator){
        MenuDescription menu = new MenuDescription(parameters[_TOOLNAME]);
        menu.setLabel(parameters[_LABEL]);
        menu.setMnemonic(parameters[_MNEMONIC]);
        out.println("<table border=\"0\" width=\"100%\" style=\"width:100%\" >");
        out.println("<tr><td width=\"50%\" style=\"width:50%\">");
        out.println(translator.str("printmnemonic.mnemonic", "Mnemonic"));
        out.println("</td><td>");
        writeMnemonicOptions(out, menu, "135", translator);
        out.println("</td></tr></table>");
    }

    /**
     * The shortcut value is entity-encoded into the text field, so an empty parameter shows as an
     * empty field.
     */
    protected void printShortCut(PrintWriter out, String shortCut, NCWTranslator translator){
        out.println("<table border=\"0\" width=\"100%\" style=\"width:100%\" >");
        out.println("<tr><td width=\"50%\" style=\"width:50%\">");
        out.println(translator.str("printshortcut.shortcut", "ShortCut"));
        out.println("</td><td>");
        out.print("<input class=\"textfield\" type=\"text\" style=\"width:100;\" size=\"20\" name=\"shortcut\" value=\"");
        out.print (Utility.convertToEntities (shortCut));
        out.println("\" ></td></tr></table>");
    }

    /**
     * The name is shown as plain text and repeated in a hidden "toolname" input, so it is still
     * submitted with the form although it cannot be edited.
     */
    protected void printToolName(PrintWriter out, String toolName, NCWTranslator translator){
        out.println("<table border=\"0\" width=\"100%\" style=\"width:100%\" >");
        out.println("<tr><td width=\"50%\" style=\"width:50%\">");
        out.println("<div class=\"nameLabel\">");
        out.println(translator.str("printToolName.name", "Name"));
        out.println("</div>");
        out.println("</td><td bgcolor=\"lightgrey\">"); 
        out.println("<font color=\"black\"><div class=\"nameText\">");
        out.print("<input type=\"hidden\" name=\"toolname\" value=\"");
        out.print (Utility.convertToEntities (toolName));
        out.println("\">");
        out.println(Utility.convertToEntities (toolName));
        out.println("</div></font></td></tr></table>");
    }

    protected void printToolLabel(PrintWriter out, String label, NCWTranslator translator){
        out.println("<table border=\"0\" width=\"100%\" style=\"width:100%\" >");
        out.println("<tr><td width=\"50%\" style=\"width:50%\">");
        out.println("<div class=\"labelLabel\">");
        out.println(translator.str("printToolLabel.label", "Label"));
        out.println("</div></td><td>");
        // onChange calls the page's adjustMnemonics function whenever the label is edited, so the
        // mnemonic choices can follow the new label text.
        out.print("<input class=\"textfield\" type=\"text\" style=\"width:100;\" size=\"20\" name=\"label\" onChange=\"adjustMnemonics();\" value=\"");
        out.print (Utility.convertToEntities (label));
        out.print("\">");
        out.println("</td></tr></table>");
    }

}
