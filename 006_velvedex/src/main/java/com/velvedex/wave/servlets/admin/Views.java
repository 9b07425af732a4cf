/*
 * Serves the admin pages for listing, creating, modifying and deleting entity views. Every page
 * posts back to this servlet with a hidden "Op" field, which the page's buttons set in their
 * onclick handlers before submitting, and doPost dispatches on that value. Creating a view takes
 * three requests: the create form, the OK that validates and stores the view, and then the view
 * editor. Modifying takes two: the editor page drawn by ViewBuilder, and then an Apply that posts
 * an encoded "data" field. Deleting shows a confirmation form that lists dependent entities before
 * the view is removed. All requests share the ViewBox, EntityEngine and ACLManager singletons and
 * one ViewBuilder held by the servlet.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.NoSuchViewException;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.ViewExistsException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Views extends NCOAdminServlet
{
    /**
     * Singletons fetched once when the servlet is built and used by every request: the view store,
     * the entity lookup for delete checks, and the ACL list for the create form.
     */
    ViewBox _viewBox = ViewBox.getInstance();
    EntityEngine entityengine = EntityEngine.getInstance();
    ACLManager aclmanager = ACLManager.getInstance();
    
    public void init (ServletConfig config)
        throws ServletException
    {
        super.init(config);
        // Hands the shared form opening tag to the base servlet once, at init, before any request
        // is served.
        super.registerAction(pageAction);
    }

    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Fallback error label for both create and modify failures, used when the translator has no
     * entry.
     */
    private String _errorCreate = "while creating View";
    /**
     * One builder per servlet instance; doPost sets its locale at the start of each POST before
     * any editor page is drawn with it.
     */
    private ViewBuilder _viewBuilder = new ViewBuilder();

    private static String pageTitle = "Entity View Editor";
    /**
     * Opening tag that every page prints right after its heading, so each button submits back to
     * this servlet; the form is named with ViewBuilder.FORM_NAME.
     */
    private static String pageAction = "<FORM action=./Views METHOD=POST NAME=\"" + ViewBuilder.FORM_NAME + "\">";
    private String errorReturnValue = "Return to Entity View Editor";
    
    /**
     * Op values written into the buttons' onclick handlers. Labels shown to the user are
     * translated, but these English constants are what doPost compares against, so dispatch does
     * not depend on the locale.
     */
    private static String createValue = "Create View";
    private static String modifyValue = "Modify View";
    private static String deleteValue = "Delete View";
    private static final String createViewValue = "OK";
    private static final String modifyViewValue = "Apply";
    /**
     * Both confirm buttons read OK, so the delete value carries surrounding spaces: " OK " sends
     * the request to doDeleteView, while "OK" goes to doCreateView.
     */
    private static final String deleteViewValue = " OK ";
    private static final String cancelValue = "Cancel";
    private static final String backValue = "Back";


    private NCWDataSourceFactory _dsFactory = NCWDataSourceFactory.getInstance();
    /**
     * Codes that choose which form makeViewForm draws; modify pages are drawn by
     * doEditExistingView instead.
     */
    static final int 	OP_CREATE = 1;
    static final int 	OP_MOD = 2;
    static final int 	OP_DEL = 3;

    public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Null when no session exists yet; the session check comes a few lines later, so the
        // translator may be built with a null locale.
        Locale locale     = req.getSession(false) == null ? null : (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );
        // Registered before any check so that every error page below shows the translated return
        // label; that same translated label is accepted as an Op further down.
        super.registerErrorValue(translator.str("error.return2entityvieweditor", errorReturnValue));
         _viewBuilder.setLocale( locale );

        // The encoding must be set before the first getParameter call, or non-ASCII view names
        // would be decoded with the container default.
        req.setCharacterEncoding("UTF-8");

        // When the session, user or admin check fails, the method returns without reading Op.
        if (validateSession(req, res) == false) return;

        req.getServletPath();

        String username = getUserName(req, res);

        if (username == null) 
        {
            return;
        }

        if (isUserAdmin(req, res) == false) 
        {
            return;
        }

        // Op holds the value set by the button that submitted the form, or null if the form had no
        // such field.
        String value = req.getParameter("Op");

        if (value == null) 
        {
            errorMessage(req, res, translator.str("errormessage.fromform.label", " from Form"), translator.str("errormessage.gobackandresubmit", "please go back and resubmit"));
        }
        else 
        {
            // Create View opens the empty create form; its OK button then comes back as
            // createViewValue.
            if (value.equals(createValue)) 
            {
                processCreateView(req, res);
                return;
            } 
            else if (value.equals(createViewValue)) 
            {
                doCreateView(req, res);
                return;
            } 
            else if (value.equals(modifyValue) || value.equals(modifyViewValue)) 
            {
                try {
                    doEditExistingView(req, res);
                } catch (NullPointerException nEx) {
                    String viewName = req.getParameter("VIEWS");
                    if (viewName != null) {
                        errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), "View data corrupt, please check sequence number for <i>" + escapeHtml(viewName) + "</i>");
                    }
                    else {
                        errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.corruptsequence", "View data corrupt, please check sequence number selected view"));
                    }
                }
                return;
            } 
            else if (value.equals(deleteValue)) 
            {
                processDeleteView(req, res);
                return;
            } 
            else if (value.equals(deleteViewValue)) 
            {
                doDeleteView(req, res);
                return;
            }
            else if( value.equals(returnValue))
            {
                gotoAdminMenuURL(req, res);
                return;
            }
            else if( value.equals(cancelValue) ||
                     value.equals(translator.str("error.return2entityvieweditor", errorReturnValue)) ||
                     value.equals(backValue))
            {
                processMainPage(req, res);
            } 
            else 
            {
                errorMessage(req, res, translator.str("errormessage.fromviewform.label", " from View Form"), translator.str("errormessage.gobackandresubmit", "please go back and resubmit"));
            }
        }
    }

    /**
     * GET runs the same session, user and admin checks as POST but ignores Op and always shows the
     * main list, with caching turned off.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        if (validateSession(req, res) == false) 
        {
            return;
        }

        String username = getUserName(req, res);
        if (username == null) 
        {
            return;
        }

        if (isUserAdmin(req, res) == false) 
        {

            return;
        }

        processMainPage(req, res);
    }


    /**
     * Draws the main page: a list of all view names plus Create, Modify and Delete buttons. The
     * list is named VIEWS, which is the parameter the modify and delete paths read.
     */
    private void processMainPage (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Reads the locale from the existing session; every caller reaches this point only after
        // validateSession has passed.
        NCWTranslator translator = _tranFactory.getTranslator( (Locale) req.getSession(false).getAttribute("login.locale"), "views" );

        req.setCharacterEncoding("UTF-8");

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

        pageHeading(out, translator.str("page.title.entityvieweditor", pageTitle), null);
        out.println(pageAction);
        // Op starts empty, and each button below fills it in before calling submit().
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");

        out.println("<CENTER >");
        out.println("<TABLE class=\"bordersegmentTable\" cellspacing=\"0\" cellpadding=\"1\">");
        out.println("<tr><td class=\"bordersegment\"><table border=\"1\" cellspacing=\"4\" cellpadding=\"1\" class=\"bordersegmentTable\">");

        out.println("<TR><TD class=\"bordersegment\" >");

        out.println("<SELECT NAME=VIEWS SIZE=\"" + getFormSelectSize() + "\" WIDTH=\"" + getFormSelectWidth() + "\" style=\"width:" + getFormSelectWidth() + ";\">");

        String[] views = _viewBox.getViews();
        // View names are sorted before display, so the list order does not depend on the order
        // ViewBox returns them in.
        views = Utility.sortStringArray(views);

        for (int n = 0; n < views.length; n++) 
        {
            // Options carry no value attribute, so the browser posts the option text itself as
            // VIEWS.
            out.println("<OPTION>" + views[n]);
        }

        out.println("</SELECT></td>");
        out.println("<td valign=top class=\"bordersegment\"><TABLE>"); // THE TABLE COLUMNS

        out.println("<TR><TD>");
        
        // The button shows the translated label but stores the English createValue in Op, which is
        // what doPost matches.
        out.println("<INPUT TYPE=button VALUE=\"" 
                    + translator.str("processcreateview.createview", createValue) 
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + createValue + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR>");

        out.println("<TR><TD class=\"bordersegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" 
                    + translator.str("pagetitle.modifyview", modifyValue) 
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + modifyValue + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR>");

        out.println("<TR><TD class=\"bordersegment\">");
        out.println("<INPUT TYPE=button VALUE=\"" 
                    + translator.str("pagetitle.deleteview", deleteValue) 
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + deleteValue + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</TD></TR>");
        
        // The help cell is added only when the base servlet asks for it; without it the column
        // simply has one row fewer.
        if (helpButtonRequired()) {
            out.println("<TR><TD class=\"bordersegment\">&nbsp;</TD></TR><TR><TD class=\"bordersegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_view_editor.htm", null, 150, translator);
            out.print("</TD></TR>");
        }

        out.println("</td>");
        out.println("</tr>");        
        out.println("</TABLE>");
        
        out.println("</td>");
        out.println("</tr>");
        
        // Either the return button or an empty cell spanning both columns is written, so the outer
        // table keeps the same row layout either way.
        if (returnButtonRequired()) {
            out.println("<TR>");
            out.println("<TD COLSPAN=2 ALIGN=CENTER class=\"bordersegment\">");
            
            out.println("<INPUT TYPE=button VALUE=\"" 
                        + returnValue 
                        + "\" onclick=\"document.forms[0].elements['Op'].value='" + returnValue + "'; submit();\" WIDTH=\"150\" style=\"width:150;\">");
            out.println("</td>");
            out.println("</tr>");
        }
        else {
            out.println("<TR>");
            out.println("<TD COLSPAN=2 ALIGN=CENTER class=\"bordersegment\">");
            out.println("&nbsp;");
            out.println("</td>");
            out.println("</tr>");
        }
        
        out.println("</TABLE>");
        out.println("</TABLE></FORM></CENTER></BODY></HTML>");
        out.close();
    }

    /**
     * Shows the create form, passing no view name; its OK button posts "OK" and its Cancel button
     * posts "Cancel".
     */
    private void processCreateView (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );        
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

        pageHeading(out, translator.str("page.title.entityvieweditor", pageTitle), translator.str("processcreateview.createview", "Create View"));
        out.println(pageAction);

        makeViewForm(OP_CREATE, out, null, translator.str("processcreateview.enterviewdetails", "Enter new View details below"), createViewValue, translator.str("button.createok", "OK"), cancelValue, translator.str("button.cancel", "Cancel"), locale );
        out.close();
    }

    /**
     * Validates the submitted name, ACL and data source in a fixed order, reporting only the first
     * failure. It then creates the view, seeds default columns, and moves straight on to the
     * editor.
     */
    private void doCreateView (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );

        String newname = req.getParameter("VIEWS");
        String aclname = req.getParameter("ACL");

        if (newname != null) 
        {

            // Rejects a name that contains a space after its first character; for "my view",
            // indexOf returns 2, which is greater than 0, so the error is shown.
            int v = newname.indexOf(" ");

            if (v > 0) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.viewnamecannotcontainspace", "A View name cannot contain a space."));
                return;
            }

            int c = newname.indexOf(",");
            if (c > -1) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.viewnamecannotcontaincomma", "A View name cannot contain a comma (,)."));
                return;
            }

            int dq = newname.indexOf("\"");
            if (dq > -1) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.viewnamecannotcontainquotes", "A View name cannot contain quotes (\")."));
                return;
            }

            // A one-character name such as "x" fails here, while "xy" goes on to the character
            // check.
            if (newname.length() < 2) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.viewnamemustbemorethan1char", "The requested View name must be more than 1 character long"));
                return;
            }

            // The final character-set check comes after the specific checks, so the user first
            // sees the more precise messages for a space, a comma or quotes.
            if (Utility.validateNameString(newname) == false) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.viewnameonlyalphnumericUndrScrandPeriod", "A View name can only contain alpha-numeric, '_' and '.' characters."));
                return;
            }

            // The create form preselects "*", so ACL is normally present; null means the form was
            // not submitted as drawn.
            if (aclname == null) 
            {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.mustspecifyACL", "Must Specify an ACL"));
                return;
            }

            // The view is bound to the create form's "datasource" choice, or to the default data
            // source's name when that choice is empty.
            String osName = req.getParameter("datasource");
            
            // The DEFAULT OS option posts an empty string, which is mapped to the default data
            // source's name. If that lookup throws, osName stays null and the request ends with
            // the "Must Specify an OS" error below.
            if (osName == null || osName.length() == 0) {
                osName = null;
                try {
                    NCWDataSource dataSource = _dsFactory.getDefaultDataSource();
                    osName = dataSource.getName();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (osName == null) {
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.mustspecifyOS", "Must Specify an OS"));
                return;
            }
            
            try {
                // createView throws ViewExistsException for a duplicate name. Default columns are
                // added only after the view has been created successfully.
                _viewBox.createView(newname, aclname, osName);
                setDefaultViewColumns( newname );
            } 
            catch (ViewExistsException e) 
            {
                Object[] nameExistsArgs = { newname };
                // The new name is passed as the format argument, and the exception message serves
                // as the fallback text.
                errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.format("errormessage.viewexists", e.getMessage(), nameExistsArgs));
                return;
            }
            
            // at this point the view has been created,
            // so go straight on to editing it

            doEditExistingView(req, res);
        }
        else {
            errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate),
            translator.str("errormessage.problemreadingvalues", "There was a problem reading the form values submitted"));
        }
        
    }
    
    /**
     * Shows a delete confirmation for the view selected in the main list; if nothing was selected,
     * it reports an error and writes no form.
     */
    private void processDeleteView (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );

        String name = req.getParameter("VIEWS");

        if (name == null) 
        {
            errorMessage(req, res, translator.str("errormessage.whiledeletingview.label", " while deleting View"), translator.str("errormessage.notselectedviewtodelete", "You appear to have not selected a View for deletion"));
            return;
        }

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

        pageHeading(out, translator.str("page.title.entityvieweditor", pageTitle), translator.str("pagetitle.deleteview", "Delete View"));
        out.println(pageAction);

        makeViewForm(OP_DEL, out, name, translator.str("makeviewform.deleteviewbelow", "Delete View below"), deleteViewValue, translator.str("button.deleteok", " OK "), cancelValue, translator.str("button.cancel", "Cancel"), locale );
        out.close();
    }

    /**
     * Removes the view named by the hidden VIEWS field on the confirmation form, then returns to
     * the main list. NoSuchViewException is shown with its own message.
     */
    private void doDeleteView (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );

        String name = req.getParameter("VIEWS");

        if (name == null) 
        {
            errorMessage(req, res, translator.str("errormessage.whiledeletingview.label", " while deleting View"), translator.str("errormessage.notselectedviewtodelete", "You appear to have not selected a View for deletion"));
        } 
        else 
        {
            try {
                _viewBox.deleteView(name);
            } 
            catch (NoSuchViewException e) 
            {
                errorMessage(req, res, translator.str("errormessage.whiledeletingAview.label", " while deleting a View"), e.getMessage());
                return;
            }

            processMainPage(req, res);
        }
    }

    /**
     * Writes the body of either the create form or the delete confirmation. basebutton and
     * cancelbutton are the Op values, and the matching label arguments are the text the user sees.
     * Any other operation code produces only the CENTER wrapper and the closing tags.
     */
    private void makeViewForm (int operation, PrintWriter out, String viewname, String heading, String basebutton, String basebuttonlabel, String cancelbutton, String cancelbuttonlabel, Locale locale )
    {
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );
        
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<CENTER>");
        if (operation == Views.OP_CREATE) 
        {
            out.println("<CENTER>");
            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>"); // main table
            
            out.println("<tr><td align=center class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>"); // left table
            
            out.println("<TR><TD COLSPAN=2 align=center class=\"bordersegment\" ><B>" + heading + "</B></TD></TR>");
            
            out.print("<TR><TD align=right class=\"bordersegment\">");
            out.print(translator.str("heading.viewname", "View Name:"));
            out.println("</TD>"); // View Name
            out.println("<TD>");
            out.println("<INPUT TYPE=text class=\"textfield\" NAME=\"VIEWS\" VALUE=\"\" width=\"150\" style=\"width:150;\">");
            out.println("</TD></TR>");
            
            out.print("<TR><TD align=right class=\"bordersegment\">");
            out.print(translator.str("printlabel.objectservername", "ObjectServer Name:"));
            out.println("</TD>");
            out.println("<TD>");
            out.println("<SELECT NAME=\"datasource\">"); // Select DS
            // An empty value marks "default OS", and doCreateView replaces it with the default
            // data source's name.
            out.println("<OPTION VALUE=\"\">");
            out.println( translator.str("selection.defaultOS", " -- DEFAULT OS --") );
            
            try {
                // If the data source list cannot be read, the error is printed and the select is
                // still closed, so the form stays usable with only the default option.
                Collection dataSources = _dsFactory.getDataSourcesList();
                Iterator i = dataSources.iterator();
                while ( i.hasNext() ) {
                    NCWDataSource dataSource = (NCWDataSource) i.next();
                    String osName = dataSource.getName();
                    out.println("<OPTION>" + osName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            out.println("</SELECT>");
            out.println("</TD></TR>");
                        
            out.print("<TR><TD class=\"bordersegment\" align=right valign=top>");
            out.print(translator.str("heading.ACLname", "ACL Name:"));
            out.println("</TD>");
            out.println("<TD class=\"bordersegment\"><SELECT NAME=\"ACL\" SIZE=5 width=\"150\" style=\"width:150;\">");
            // "*" is always the first option and is selected, so an ACL is posted unless the user
            // clears the selection.
            out.println("<OPTION VALUE=\"*\" selected>*");

            String[] acls = aclmanager.getAcls();
            for (int n = 0; n < acls.length; n++) 
            {
                out.println("<OPTION VALUE=\"" + acls[n] + "\">" + acls[n]);
            }

            out.println("</SELECT>");
            out.println("</TD></TR>");

            out.println("<tr><td colspan =2 align=center class=\"bordersegment\"><p class=\"bordersegment\"></td></tr>");

            out.println("<td align=center colspan=2 class=\"bordersegment\"><table border=0 cellspacing=3>");

            out.println("<TR><TD class=\"bordersegment\">");
            out.println("<INPUT TYPE=button VALUE=\"" 
                        + basebuttonlabel 
                        + "\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</TD>");
            
            out.print("<TD class=\"bordersegment\">");
            
            out.println("<INPUT TYPE=button VALUE=\"" 
                        + cancelbuttonlabel 
                        + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
            out.println("</TD>");

            if (helpButtonRequired()) {
                out.println("<TD class=\"bordersegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/view_editor_page_create_view_button.htm", null, 100, translator);
                out.print("</TD>");
            }
            
            out.println("</tr></table></td></TR></table>"); // left table
            out.println("</td></tr></table>"); // main table
            out.println("</td></tr></table>");
            
        }
        else if (operation == Views.OP_DEL) 
        {
            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
            out.println("<tr><td class=\"borderSegment\">");
            out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>"); // main table
            
            out.println("<tr><td align=center class=\"borderSegment\">");
            out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>"); // left table
            
            out.println("<TR><TD COLSPAN=2 class=\"borderSegment\" ALIGN=CENTER><B>" + heading + "</B></TD></TR>");
            out.println("<TR><TD ALIGN=CENTER COLSPAN=2 class=\"borderSegment\">");
            out.println( translator.str("heading.viewname", "View Name:") );
            // The hidden VIEWS field carries the name to doDeleteView. Both the field value and
            // the bold text are escaped, because the name comes from the request.
            out.println(" <INPUT TYPE=hidden NAME=\"VIEWS\" VALUE=\"" + escapeHtml(viewname) + "\"><B>" + escapeHtml(viewname) + "</B>");
            out.println("</TD></TR>");
            
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
            out.println("<B>" + translator.str("heading.entitiesusingview", "Entities Using this View") + "</B><P class=\"borderSegment\">");
            
            // A null result means no entity uses the view; an empty array lists nothing but is
            // still treated as in use.
            String[] ents = entityengine.getEntitiesByView(viewname);

            if (ents != null) 
            {
                for (int n = 0; n < ents.length; n++) 
                {
                    out.println(ents[n] + "<BR>");
                }
            }
            else {
                out.println( translator.str( "dependant.entities.none", "None" ) + " <BR>" );
            }
            out.println("</TD>");
            
            out.println("</TD></TR>");
            out.println("<tr><td colspan=2 class=\"borderSegment\"><p class=\"borderSegment\"></td></tr>");
            
            out.println("<tr><td colspan=2 align=center class=\"borderSegment\"><table border=0 cellspacing=3>");
            
            // When the entity list is non-null, only Cancel is offered, so a view that entities
            // still reference cannot be confirmed for deletion from this form.
            if (ents != null) 
            {
                out.println("<TR><TD ALIGN=CENTER class=\"borderSegment\">");
                out.println("<INPUT TYPE=button VALUE=\"" 
                            + cancelbuttonlabel 
                            + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
                out.println("</TD>");
            }
            else {
                out.println("<TR><TD class=\"borderSegment\">");
                out.println("<INPUT TYPE=button VALUE=\"" 
                            + basebuttonlabel 
                            + "\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
                out.println("</TD>");
                out.println("<TD class=\"borderSegment\">");
                out.println("<INPUT TYPE=button VALUE=\"" 
                            + cancelbuttonlabel 
                            + "\" onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
                out.println("</TD>");
            }
                
            if (helpButtonRequired()) {
                out.println("<TD class=\"borderSegment\">");
                writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/view_editor_page_delete_view_button.htm", null, 100, translator);
                out.print("</TD>");
            }
                        
            out.println("</tr></table></td></tr>");
            out.println("</td></tr></table>"); // left table
            out.println("</td></tr></table>"); // main table
            
            out.println("</TABLE>");
        }
        
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");
    }
    
    /**
     * Has two modes driven by the "data" parameter: with it, the posted editor changes are saved;
     * without it, the editor page is drawn for the view named by VIEWS.
     */
    private void doEditExistingView (HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );

        res.setContentType(InserterConstants.TEXT_HTML);
        
        /*
         * getting here means that we have created or requested to edit an existing
         * view. Either way, the flow is the same.
         */

        String data = req.getParameter("data");
        // An Apply post carries "data", which is handed over whole, and nothing more is written
        // here.
        if (data != null) {
            applyViewBuilderModifications(data, req, res);
            return;
        }
        
        PrintWriter out = res.getWriter();

        String viewName = req.getParameter("VIEWS");
        String osName   = req.getParameter("datasource");
        
        // A missing or empty name stops here, before any ViewBuilder call; no page heading has
        // been written at this point.
        if ( (viewName == null) || (viewName.length() == 0) ) {
            errorMessage(req, res, translator.str("errormessage.whilemodifyingview.label", "while modifying View"),
                    translator.str("errormessage.unknownerr", "Unknown error.") );
            return;
        }

        // The builder supplies the external scripts, an inline script and the style sheets that go
        // into the page head, then draws the editor body itself.
        String[] scripts = _viewBuilder.getScriptList(viewName);
        String script = _viewBuilder.getViewScript(viewName, osName);
        String[] styleSheets = _viewBuilder.getStyleSheetList();

        printPageHeading(out, translator.str("page.title.entityvieweditor", pageTitle), translator.str("pagetitle.modifyview", modifyValue), script, scripts, styleSheets );
        out.println(pageAction);

        // The builder writes the editor rows; the buttons and closing tags that follow finish the
        // layout it writes.
        _viewBuilder.doEditExistingViewPage( out, viewName, osName );
        
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<TR><TD class=\"borderSegment\"><CENTER>");        
        // Apply calls the page's encodeFormData() before submit(). Its Op value is routed by
        // doPost back to doEditExistingView, where a "data" parameter switches to applying the
        // changes.
        out.println("<INPUT TYPE=button VALUE=\"" 
                    + translator.str("button.modapply", "Apply") 
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + modifyViewValue + "'; encodeFormData(); submit();\" WIDTH=\"100\" style=\"width:100;\">");
        out.println("</TD>");
        out.print( "<TD class=\"borderSegment\"><CENTER>" );
        out.println("<INPUT TYPE=button VALUE=\"" 
                    + translator.str("button.back", "Back") 
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + backValue + "'; submit();\" WIDTH=\"100\" style=\"width:100;\">");
        out.println("</TD>");
        
        if (helpButtonRequired()) {
            out.println("<TD class=\"borderSegment\">");
            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/view_editor_page_modify_view_button.htm", null, 100, translator);
            out.print("</TD>");
        }
        
        out.println("\t    </tr>");
        out.println("\t  </table>");
        out.println("\t</td>"); // main table
        out.println("      </td>");
        out.println("      </tr>");
        out.println("    </table>"); // "star table"
        out.println("    </form>");
        out.println("  </body>");
        out.println("</html>");
        
        out.close();
    }

    /**
     * Parses the posted string only to read its viewName property, then passes the whole unparsed
     * string to View.modifyFromString and saves the view. Any exception, whether from parsing, a
     * missing view or saving, produces a single error page.
     */
    private void applyViewBuilderModifications (String data, HttpServletRequest req, HttpServletResponse res)
        throws IOException, ServletException
    {
        Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator( locale, "views" );

        try 
        {
            WAVEDataParser dp = new WAVEDataParser();
            Nova dataNova = dp.parseString(data);
            String viewName = (String) dataNova.getProperty( "viewName" );
                      
            View view = _viewBox.getView( viewName );
            view.modifyFromString(data);
            _viewBox.saveView(viewName);
                      
            processMainPage(req, res);
        }
        catch (Exception e) {
            e.printStackTrace();
            errorMessage(req, res, translator.str("errormessage.whilemodifyingview", " while modifying View"),
                        translator.str("errormessage.failtoapplychangestoview", 
                                        "Failed to apply changes to view. Make sure that at least one field is selected.") );
        }
    }
    
    /**
     * Gives a new view five columns (Serial, Node, Tally shown as Count, LastOccurrence and
     * Summary) and a descending sort on Severity, then saves it. A failure is only logged at debug
     * level 2, so creation still continues to the editor.
     */
    private void setDefaultViewColumns( String viewName )
    {
        try {
            View view = _viewBox.getView( viewName );
            view.addColumn("Serial", "Serial", 12, 1, 1);
            view.addColumn("Node", "Node", 12, 1, 1);
            view.addColumn("Tally", "Count", 12, 1, 1);
            view.addColumn("LastOccurrence", "Last Occurrence", 12, 1, 1);
            view.addColumn("Summary", "Summary", 40, 1, 0);
            view.addSort("Severity", "desc");
            _viewBox.saveView(viewName);
        }
        catch (Exception e) {
            Utility.debug(2, "Views.setDefaultViewColumns. Failed to set default columns for " + viewName);
        }
    }
    
    /**
     * Writes the head and the page heading in order: the title with an optional " - section", then
     * each external script, then each style sheet, then the inline script, and finally the body
     * line and a matching H2.
     */
    public void printPageHeading (PrintWriter out, String title, String section, String script, String[] scripts, String[] styleSheets)
    {
        out.print("<HTML><head><TITLE>" + title);
        if (section != null) {
            out.print(" - " + section);
        }
        out.println("</TITLE>"); // close of TITLE

        // Null and empty arrays are both skipped, so callers may pass either when there is nothing
        // to load.
        if( scripts != null && scripts.length > 0 ) {
            for( int i=0; i < scripts.length; i++ ) {
                out.println( "<script language=\"JavaScript1.2\" src=\"" + scripts[i] + "\" >\n</script>" );
            }
        }
        
        if( styleSheets != null && styleSheets.length > 0 ) {
            for( int i=0; i < styleSheets.length; i++ ) {
                out.println( "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheets[i] + "\" >\n" );
            }
        }
        
        if (script != null) {
            out.println("<script language=\"JavaScript\">");            
            out.println(script);
            out.println("</script>");
        }

        out.println("</head>"); // close of HEAD
        
        out.println(getBodyLine());
        
        out.print("<H2>" + title);
        if (section != null) {
            out.print(" - " + section);
        }
        out.println("</H2>");
        out.println("<HR>");
    }

    /**
     * Every editor page body calls NCOWebtopInit() on load.
     */
    protected String getBodyLine ()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<BODY onload=\"NCOWebtopInit();\" >");
        return buffer.toString();
    }
    
     public String getServletInfo ()
    {
        return("Views Admin Servlet");
    }

    // escapes request text before it is written into the page
    private static String escapeHtml (String text)
    {
        // A null input becomes the literal text "null" rather than an exception.
        if (text == null) {
            return "null";
        }
        StringBuffer buffer = new StringBuffer();
        // Each special character is replaced on its own; for example, a<b"c becomes a&lt;b&quot;c,
        // and all other characters are copied unchanged.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
