/*
 * Serves the admin pages for listing, creating, editing and deleting entity views. doGet and
 * doPost both check the session, the user name and admin rights before showing anything. Every
 * page posts back to this servlet with a hidden "Op" field that a button's script sets. doPost
 * matches that field against fixed untranslated constants to pick the next step. Creation checks
 * the name, creates the view in the shared ViewBox, adds default columns and then opens the
 * editor. The editor's Apply button posts encoded "data", which is parsed, applied to the view and
 * saved.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.wave.TokenMgrError;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.fvbuilder.ViewBuilderHelper;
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
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Views extends NCOAdminServlet {
    /**
     * Singleton store of views, used for listing, creation, lookup, saving and deletion.
     */
    ViewBox _viewBox = ViewBox.getInstance();

    /**
     * Used only on the delete page, to list entities that reference the chosen view.
     */
    EntityEngine entityengine = EntityEngine.getInstance();

    /**
     * Supplies the group names offered in the create form's ACL list.
     */
    ACLManager aclmanager = ACLManager.getInstance();

    /**
     * Registers pageAction so the base servlet can open its own forms (such as error pages) with
     * the same form tag that posts back to this servlet.
     */
    public void init(ServletConfig sc) throws ServletException {
        super.init(sc);
        this.registerAction(pageAction);
    }

    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Default error heading when a translation is missing; shared by the create and modify failure
     * paths.
     */
    private String _errorCreate = "Error - while creating View";

    /**
     * One builder per servlet instance, so every request this servlet handles shares it, including
     * its locale setting.
     */
    private ViewBuilder _viewBuilder = new ViewBuilder();

    private static String pageTitle = "Entity View Browser";

    private static String pageTitle1 = "Entity View Editor";

    /**
     * Opens every page's form. The form name comes from ViewBuilder.FORM_NAME, so the builder's
     * generated markup and scripts refer to this same form.
     */
    private static String pageAction = "<FORM action=./Views METHOD=POST NAME=\"" + ViewBuilder.FORM_NAME + "\">";

    private String errorReturnValue = "Return to Entity View Editor";

    /**
     * Op values set by the main page buttons. Each button shows a translated label but sends this
     * untranslated text, so doPost's string matching works in any locale.
     */
    private static String createValue = "Create View";

    private static String modifyValue = "Modify View";

    private static String deleteValue = "Delete View";

    /**
     * Op values sent by the create, apply, delete and cancel buttons. createViewValue "OK" and
     * deleteViewValue " OK " differ only by the surrounding spaces, and String.equals in doPost
     * uses that to route create and delete separately.
     */
    private static final String createViewValue = "OK";

    private static final String modifyViewValue = "Apply";

    private static final String deleteViewValue = " OK ";

    private static final String cancelValue = "Cancel";

    private static final String backValue = "Back";

    private NCWDataSourceFactory _dsFactory = NCWDataSourceFactory.getInstance();

    /**
     * The literals 1 and 3 passed to makeViewForm match OP_CREATE and OP_DEL; makeViewForm has no
     * branch for OP_MOD.
     */
    static final int OP_CREATE = 1;

    static final int OP_MOD = 2;

    static final int OP_DEL = 3;

    /**
     * Routes each form submission by its Op value. For example, Op "Create View" shows the blank
     * create form, and Op "OK" from that form runs doCreateView. A missing Op and an unrecognised
     * Op get different error headings.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        // The error page's return button carries this translated text, and the cancel branch below
        // compares Op against the same translated string so that return leads back to the main
        // page.
        this.registerErrorValue(translator.str("error.return2entityvieweditor", this.errorReturnValue));
        // Must run before any builder call in this request. doGet does not set it, so the builder
        // keeps the locale from the most recent POST.
        _viewBuilder.setLocale(locale);
        req.setCharacterEncoding("UTF-8");
        // Each guard returns as soon as it fails, so no page is written by this servlet after a
        // failed check.
        if (!this.validateSession(req, res)) {
            return;
        }
        String servletpath = req.getServletPath();
        String user = this.getUserName(req, res);
        if (user == null) {
            return;
        }
        if (!this.isUserAdmin(req, res)) {
            return;
        }
        String op = req.getParameter("Op");
        if (op == null) {
            this.errorMessage(req, res, translator.str("errormessage.fromform.label", "Error - from Form"), translator
                    .str("errormessage.gobackandresubmit", "please go back and resubmit"));
        } else if (op.equals(Views.createValue)) {
            this.processCreateView(req, res);
        } else if (op.equals(Views.createViewValue)) {
            this.doCreateView(req, res);
        } else if (op.equals(Views.modifyValue) || op.equals(Views.modifyViewValue)) {
            try {
                this.doEditExistingView(req, res);
            } catch (NullPointerException nEx) {
                String entityView = req.getParameter("VIEWS");
                if (entityView != null) {
                    this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate),
                            "View data corrupt, please check sequence number for <i>" + escapeHtml(entityView) + "</i>");
                } else {
                    this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate),
                            translator.str("errormessage.corruptsequence", "View data corrupt, please check sequence number selected view"));
                }
            }
        } else if (op.equals(Views.deleteValue)) {
            this.processDeleteView(req, res);
        } else if (op.equals(Views.deleteViewValue)) {
            this.doDeleteView(req, res);
        } else if (op.equals(returnValue)) {
            this.gotoAdminMenuURL(req, res);
        } else if (op.equals(cancelValue) || op.equals(translator.str("error.return2entityvieweditor", this.errorReturnValue)) || op.equals(backValue)) {
            this.processMainPage(req, res);
        } else {
            this.errorMessage(req, res, translator.str("errormessage.fromviewform.label", "Error - from View Form"), translator
                    .str("errormessage.gobackandresubmit", "please go back and resubmit"));
        }
    }

    /**
     * A plain GET always shows the view list after the same session, user and admin checks as
     * doPost, with caching turned off.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        this.setNoCache(res);
        if (!this.validateSession(req, res)) {
            return;
        }
        String user = this.getUserName(req, res);
        if (user == null) {
            return;
        }
        if (!this.isUserAdmin(req, res)) {
            return;
        }
        this.processMainPage(req, res);
    }

    /**
     * Writes the main page: a sorted list of existing views and Create, Modify and Delete buttons.
     * Each button writes its constant into the hidden Op field and submits. The chosen option's
     * text is posted as "VIEWS", which the modify and delete handlers read.
     */
    private void processMainPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "views");
        req.setCharacterEncoding("UTF-8");
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();
        this.pageHeading(req, out, translator.str("page.title.entityvieweditor", Views.pageTitle), null);
        out.println(Views.pageAction);
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<CENTER >");
        out.println("<TABLE class=\"\" cellspacing=\"0\" cellpadding=\"1\">");
        out.println("<tr><td class=\"\"><table border=\"0\" cellspacing=\"4\" cellpadding=\"1\" class=\"\">");
        out.println("<TR><TD class=\"\" >");
        out.println("<SELECT NAME=VIEWS title=\"" + translator.str("page.title.entityvieweditor", Views.pageTitle) + "\" SIZE=\"" + this.getFormSelectSize() + "\" >");
        // Sorted with the request's locale, so the order of names follows that locale's collation.
        String[] views = this._viewBox.getViews();
        views = Utility.sortStringArray(views, I18NLocale.getLocale(req));
        for (int n = 0; n < views.length; n++) {
            out.println("<OPTION>" + views[n]);
        }
        out.println("</SELECT></td>");
        out.println("<td valign=top class=\"\"><TABLE>");
        out.println("<TR><TD>");
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\""
                + translator.str("processcreateview.createview", createValue) + "\" onclick=\"document.forms[0].elements['Op'].value='" + createValue
                + "'; submit();\" style=\"width:100%; padding-left:20px; padding-right: 20px;\">");
        out.println("</TD></TR>");
        out.println("<TR><TD class=\"\">");
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("pagetitle.modifyview", modifyValue)
                + "\" onclick=\"document.forms[0].elements['Op'].value='" + modifyValue + "'; submit();\" style=\"width:100%; padding-left:20px; padding-right: 20px;\">");
        out.println("</TD></TR>");
        out.println("<TR><TD class=\"\">");
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("pagetitle.deleteview", deleteValue)
                + "\" onclick=\"document.forms[0].elements['Op'].value='" + deleteValue + "'; submit();\" style=\"width:100%; padding-left:20px; padding-right: 20px;\">");
        out.println("</TD></TR>");
        // The help and return buttons appear only when the base class asks for them; without a
        // return button an empty row keeps the table layout.
        if (this.helpButtonRequired()) {
            out.println("<TR><TD class=\"\">&nbsp;</TD></TR><TR><TD class=\"\">");
            this.writeHelpButton(out, "../help/BACIAFFB.html", null, "style=\"width:100%; padding-left:20px; padding-right: 20px;\"", translator);
            out.print("</TD></TR>");
        }
        out.println("</td>");
        out.println("</tr>");
        out.println("</TABLE>");
        out.println("</td>");
        out.println("</tr>");
        if (this.returnButtonRequired()) {
            out.println("<TR>");
            out.println("<TD COLSPAN=2 ALIGN=CENTER class=\"\">");
            out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + returnValue + "\" onclick=\"document.forms[0].elements['Op'].value='" + returnValue
                    + "'; submit();\" style=\"width:100%;\">");
            out.println("</td>");
            out.println("</tr>");
        } else {
            out.println("<TR>");
            out.println("<TD COLSPAN=2 ALIGN=CENTER class=\"\">");
            out.println("&nbsp;");
            out.println("</td>");
            out.println("</tr>");
        }
        out.println("</TABLE>");
        out.println("</TABLE></FORM></CENTER></BODY></HTML>");
        out.close();
    }

    /**
     * Shows the blank create form (operation 1). Its OK button sends createViewValue, which doPost
     * passes to doCreateView.
     */
    private void processCreateView(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();
        this.pageHeading(req, out, null, translator.str("processcreateview.createview", "Create Entity View"));
        out.println(Views.pageAction);
        this
                .makeViewForm(1, out, null, translator.str("processcreateview.enterviewdetails", "Enter new View details below"), createViewValue, translator
                        .str("button.createok", "OK"), cancelValue, translator.str("button.cancel", "Cancel"), locale);
        out.close();
    }

    /**
     * Checks the submitted name and group, resolves the data source, creates the view and then
     * goes straight into the editor for it. Each failed check shows its own error and stops before
     * anything is created.
     */
    private void doCreateView(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        String newname = req.getParameter("VIEWS");
        String aclname = req.getParameter("ACL");
        if (newname != null) {
            // Trimmed before every check, so " x " becomes "x" and fails the length check below;
            // "a,b" fails the comma check first.
            newname = newname.trim();
            // User trying to use , in name
            int c = newname.indexOf(",");
            if (c > -1) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str(
                        "errormessage.viewnamecannotcontaincomma", "A View name cannot contain a comma (,)."));
                return;
            }
            // User trying to use " in name
            int dq = newname.indexOf("\"");
            if (dq > -1) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str(
                        "errormessage.viewnamecannotcontainquotes", "A View name cannot contain quotes (\")."));
                return;
            }
            // The length check comes after the comma and quote checks, so a one-character name ","
            // reports the comma error rather than the length error.
            if (newname.length() < 2) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str(
                        "errormessage.viewnamemustbemorethan1char", "The requested View name must be more than 1 character long"));
                return;
            }
            // Names that pass the earlier checks still go through Utility.validateNameString; a
            // false result shows the allowed-characters message and returns before the view is
            // created.
            if (Utility.validateNameString(newname) == false) {
                this
                        .errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator
                                .str(
                                        "errormessage.viewnameonlyalphnumericUndrScrandPeriod",
                                        "A View name can only contain alpha-numeric, '_' and '.' characters."));
                String osName = null;
                try {
                    NCWDataSource dataSource = _dsFactory.getDefaultDataSource();
                    osName = dataSource.getName();
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
                return;
            }
            // The create form preselects "*" in the ACL list, so a null here means the field was
            // not submitted at all.
            if (aclname == null) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.mustspecifyACL",
                        "Must Specify a group"));
                return;
            }
            // The OS name comes from the form's "datasource" value, or from the default data source
            // when that value is empty. If that lookup throws, osName stays null and the check
            // below reports it.
            String osName = req.getParameter("datasource");
            if (osName == null || osName.length() == 0) {
                osName = null;
                try {
                    NCWDataSource dataSource = _dsFactory.getDefaultDataSource();
                    osName = dataSource.getName();
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
            }
            if (osName == null) {
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.mustspecifyOS",
                        "Must Specify an OS"));
                return;
            }
            // The default columns are added only after createView succeeds; a duplicate name ends
            // in the error below, and the existing view is left as it was.
            try {
                _viewBox.createView(newname, aclname, osName);
                this.setDefaultViewColumns(newname, locale);
            } catch (ViewExistsException e) {
                // Passes the new name as a format argument, with the exception's message as the
                // fallback text.
                Object[] nameExistsArgs = { newname };
                this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.format("errormessage.viewexists", e
                        .getMessage(), nameExistsArgs));
                return;
            }
            // The create form's VIEWS and datasource fields are still in the request, so the
            // editor opens for the new view using the raw datasource value, which may be empty.
            this.doEditExistingView(req, res);
        } else {
            this.errorMessage(req, res, translator.str("errormessage.whilecreatingview.label", _errorCreate), translator.str("errormessage.problemreadingvalues",
                    "There was a problem reading the form values submitted"));
        }
    }

    /**
     * Shows a confirmation page for the view selected on the main page. A null VIEWS means no
     * option was selected.
     */
    private void processDeleteView(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        String name = req.getParameter("VIEWS");
        if (name == null) {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletingview.label", "Error - while deleting View"), translator.str(
                    "errormessage.notselectedviewtodelete", "You appear to have not selected a View for deletion"));
            return;
        }
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();
        this.pageHeading(req, out, null, translator.str("pagetitle.deleteview", "Delete Entity View"));
        out.println(Views.pageAction);
        // Operation 3 writes the chosen name into a hidden VIEWS field, so the confirming " OK "
        // post carries it on to doDeleteView.
        this.makeViewForm(3, out, name, translator.str("makeviewform.deleteviewbelow", "Delete View below"), deleteViewValue, translator.str("button.deleteok", " OK "),
                cancelValue, translator.str("button.cancel", "Cancel"), locale);
        out.close();
    }

    /**
     * Deletes the view named in the hidden field and then shows the list again; a
     * NoSuchViewException message is shown instead when the name is not found.
     */
    private void doDeleteView(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        String name = req.getParameter("VIEWS");
        if (name == null) {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletingview.label", "Error - while deleting View"), translator.str(
                    "errormessage.notselectedviewtodelete", "You appear to have not selected a View for deletion"));
            return;
        }
        try {
            _viewBox.deleteView(name);
        } catch (NoSuchViewException e) {
            this.errorMessage(req, res, translator.str("errormessage.whiledeletingAview.label", "Error - while deleting a View"), e.getMessage());
            return;
        }
        this.processMainPage(req, res);
    }

    /**
     * Writes the body of the create form (operation 1) or the delete confirmation (operation 3),
     * then closes the page. Any other value writes only the hidden Op field and the closing tags.
     * Button labels are the translated texts, while the basebutton and cancelbutton values are the
     * untranslated Op constants.
     */
    private void makeViewForm(int operation, PrintWriter out, String viewname, String heading, String basebutton, String basebuttonlabel, String cancelbutton,
            String cancelbuttonlabel, Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<CENTER>");
        if (operation == 1) {
            out.println("<CENTER>");
            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
            out.println("<tr><td class=\"\">");
            out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td align=center class=\"\">");
            // form contents table
            out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
            out.println("<TR><TD COLSPAN=2 align=center class=\"\" ><B>" + heading + "</B></TD></TR>");
            out.print("<TR><TD align=right class=\"\"><label for=\"heading_viewname\" >");
            out.print(translator.str("heading.viewname", "View Name:"));
            out.println("</label></TD>");
            out.println("<TD>");
            out.println("<INPUT TYPE=text class=\"textfield\" NAME=\"VIEWS\" id=\"heading_viewname\" VALUE=\"\" style=\"width:100%;\">");
            out.println("</TD></TR>");
            out.print("<TR><TD align=right class=\"\"><label for=\"printlabel_objectservername\" >");
            out.print(translator.str("printlabel.objectservername", "ObjectServer Name:"));
            out.println("</label></TD>");
            out.println("<TD>");
            // The first option has an empty value, which doCreateView replaces with the default
            // data source's name.
            out.println("<SELECT NAME=\"datasource\" id=\"printlabel_objectservername\" >");
            out.println("<OPTION VALUE=\"\">");
            out.println(translator.str("selection.defaultOS", " -- DEFAULT OS --"));
            // If listing data sources throws, the trace is printed and the select keeps only the
            // default option, so the form still renders.
            try {
                Collection dataSources = _dsFactory.getDataSourcesList();
                Vector osNamesV = new Vector();
                for (Iterator i = dataSources.iterator(); i.hasNext();) {
                    NCWDataSource dataSource = (NCWDataSource) i.next();
                    osNamesV.add(dataSource.getName());
                }
                String[] osNames = (String[]) osNamesV.toArray(new String[osNamesV.size()]);
                osNames = Utility.sortStringArray(osNames, locale);
                for (int i = 0; i < osNames.length; i++) {
                    out.println("<OPTION>" + osNames[i]);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            out.println("</SELECT>");
            out.println("</TD></TR>");
            out.print("<TR><TD class=\"\" align=right valign=top><label for=\"heading_ACLname\" >");
            out.print(translator.str("heading.ACLname", "Group Name:"));
            out.println("</label></TD>");
            out.println("<TD class=\"\"><SELECT NAME=\"ACL\" id=\"heading_ACLname\" SIZE=5 style=\"width:100%;\">");
            // "*" is preselected and listed before the sorted group names.
            out.println("<OPTION VALUE=\"*\" selected>*");
            String[] acls = Utility.sortStringArray(this.aclmanager.getAcls(), locale);
            for (int n = 0; n < acls.length; n++) {
                out.println("<OPTION VALUE=\"" + acls[n] + "\">" + acls[n]);
            }
            out.println("</SELECT>");
            out.println("</TD></TR>");
            out.println("<tr><td colspan =2 align=center class=\"\"><p class=\"\"></td></tr>");
            // buttons table
            out.println("<td align=center colspan=2 class=\"\"><table border=0 cellspacing=3>");
            out.println("<TR><TD class=\"\">");
            out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + basebuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='"
                    + basebutton + "'; submit();\" style=\"width:100%;\">");
            out.println("</TD>");
            out.print("<TD class=\"\">");
            out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + cancelbuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='"
                    + cancelbutton + "'; submit();\" style=\"width:100%;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD class=\"\">");
                this.writeHelpButton(out, "../help/BACIAFFB.html#xF340197372", null, "style=\"width:100%;\"", translator);
                out.print("</TD>");
            }
            out.println("</tr></table></td></TR></table>");
            out.println("</td></tr></table>");
            out.println("</td></tr></table>");
        } else if (operation == 3) {
            out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
            out.println("<tr><td class=\"\">");
            out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
            out.println("<tr><td align=center class=\"\">");
            // form contents table
            out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
            out.println("<TR><TD COLSPAN=2 class=\"\" ALIGN=CENTER><B>" + heading + "</B></TD></TR>");
            out.println("<TR><TD ALIGN=CENTER COLSPAN=2 class=\"\"><label for=\"heading_viewname\" >");
            out.println(translator.str("heading.viewname", "View Name:"));
            out.println(" </label><INPUT TYPE=hidden NAME=\"VIEWS\" VALUE=\"" + escapeHtml(viewname) + "\"><B>" + escapeHtml(viewname)
                    + "</B>");
            out.println("</TD></TR>");
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">");
            out.println("<B><label for=\"heading_entitiesusingview\" >" + translator.str("heading.entitiesusingview", "Entities Using this View")
                    + "</label></B><P class=\"\">");
            // A null result shows "None"; any non-null array, even an empty one, counts as the
            // view being in use.
            String[] ents = this.entityengine.getEntitiesByView(viewname);
            if (ents != null) {
                for (int n = 0; n < ents.length; n++) {
                    out.println(ents[n] + "<BR>");
                }
            } else {
                out.println(translator.str("dependant.entities.none", "None") + " <BR>");
            }
            out.println("</TD>");
            out.println("</TD></TR>");
            out.println("<tr><td colspan=2 class=\"\"><p class=\"\"></td></tr>");
            // buttons table
            out.println("<tr><td colspan=2 align=center class=\"\"><table border=0 cellspacing=3>");
            // When entities use the view, only Cancel is offered, so deletion can only be
            // confirmed for a view with no dependants.
            if (ents != null) {
                out.println("<TR><TD ALIGN=CENTER class=\"\">");
                out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + cancelbuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='"
                        + cancelbutton + "'; submit();\" style=\"width:100%;\">");
                out.println("</TD>");
            } else {
                out.println("<TR><TD class=\"\">");
                out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + basebuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='"
                        + basebutton + "'; submit();\" style=\"width:100%;\">");
                out.println("</TD>");
                out.println("<TD class=\"\">");
                out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + cancelbuttonlabel + "\" onclick=\"document.forms[0].elements['Op'].value='"
                        + cancelbutton + "'; submit();\" style=\"width:100%;\">");
                out.println("</TD>");
            }
            if (this.helpButtonRequired()) {
                out.println("<TD class=\"\">");
                this.writeHelpButton(out, "../help/BACIAFFB.html#xF442127208", null, "style=\"width:100%;\"", translator);
                out.print("</TD>");
            }
            out.println("</tr></table></td></tr>");
            out.println("</td></tr></table>");
            out.println("</td></tr></table>");
            out.println("</TABLE>");
        }
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");
    }

    /**
     * Applies the editor's changes when a "data" parameter is present. Otherwise it renders the
     * editor page for VIEWS on the given datasource. The content type is set first because both
     * branches write through the response's writer.
     */
    private void doEditExistingView(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");

        res.setContentType("text/html; charset=utf-8");

        String data = req.getParameter("data");
        if (data != null) {
            this.applyViewBuilderModifications(data, req, res);
        } else {
            PrintWriter out = res.getWriter();

            String viewName = req.getParameter("VIEWS");
            String osName = req.getParameter("datasource");

            // An empty VIEWS is reported as an unknown error, because the editor page cannot be
            // built without a view name.
            if (viewName == null || viewName.length() == 0) {
                this.errorMessage(req, res, translator.str("errormessage.whilemodifyingview.label", "Error - while modifying View"), translator.str("errormessage.unknownerr",
                        "Unknown error."));
                return;
            }

            // The builder supplies the external scripts, the view-specific inline script and the
            // stylesheets, and printPageHeading writes them into the page head.
            String[] scripts = _viewBuilder.getScriptList(req, viewName);
            String script = _viewBuilder.getViewScript(viewName, osName, locale);
            String[] styleSheets = _viewBuilder.getStyleSheetList(req);
            this.printPageHeading(out, null, translator.str("pagetitle.modifyview", Views.pageTitle1), script, scripts, styleSheets);
            out.println(Views.pageAction);

            // The builder writes the editor body; this method then adds the Op field, the buttons
            // and the closing tags that finish the builder's open table.
            _viewBuilder.doEditExistingViewPage(req, out, viewName, osName);

            out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
            out.println("<TR><TD class=\"\"><CENTER>");
            // Apply calls the page's encodeFormData() before submitting. The next POST then
            // carries "data" and goes to applyViewBuilderModifications.
            out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("button.modapply", modifyViewValue)
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + modifyViewValue + "'; encodeFormData(); submit();\" style=\"width:100%;\">");
            out.println("</TD>");
            out.print("<TD class=\"\"><CENTER>");
            out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("button.back", backValue)
                    + "\" onclick=\"document.forms[0].elements['Op'].value='" + backValue + "'; submit();\" style=\"width:100%;\">");
            out.println("</TD>");
            if (this.helpButtonRequired()) {
                out.println("<TD class=\"\">");
                this.writeHelpButton(out, "../help/BACIAFFB.html#xF359530000", null, "style=\"width:100%;\"", translator);
                out.print("</TD>");
            }
            out.println("\t    </tr>");
            out.println("\t  </table>");
            out.println("\t</td>");
            out.println("      </td>");
            out.println("      </tr>");
            out.println("    </table>");
            out.println("    </form>");
            out.println("  </body>");
            out.println("</html>");

            out.close();
        }
    }

    /**
     * Parses the posted data to find the view name, then passes the whole raw string to that
     * view's modifyFromString and saves it. On success it returns to the view list. Any exception,
     * and the parser's TokenMgrError, print a trace and show the same "problem reading values"
     * error.
     */
    private void applyViewBuilderModifications(String data, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "views");
        try {
            WAVEDataParser dp = new WAVEDataParser();

            // Parsing is done here only to read the "viewName" property; the full string is
            // applied to the view separately below.
            Nova dataNova = dp.parseString(data);

            String viewName = (String) dataNova.getProperty("viewName");

            View view = this._viewBox.getView(viewName);

            view.modifyFromString(data);

            this._viewBox.saveView(viewName);

            this.processMainPage(req, res);
        } catch (Exception e) {
            Utility.printStackTrace(e);
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingview.label", "Error - while modifying View"), translator.str("errormessage.problemreadingvalues",
                    "There was a problem reading the form values submitted."));
        } catch (TokenMgrError tme) {
            Utility.printStackTrace(tme);
            this.errorMessage(req, res, translator.str("errormessage.whilemodifyingview.label", "Error - while modifying View"), translator.str("errormessage.problemreadingvalues",
                    "There was a problem reading the form values submitted."));
        }
    }

    /**
     * Gives a newly created view five default columns and a descending sort on Severity, then
     * saves it. A failure is only logged at debug level 2, so the view still exists without these
     * defaults and the caller carries on into the editor.
     */
    private void setDefaultViewColumns(String viewName, Locale locale) {
        try {
            View view = this._viewBox.getView(viewName);
            view.addColumn("Serial", ViewBuilderHelper.getDefaultTitleForColumn("Serial", locale), 12, 1, 1);
            view.addColumn("Node", ViewBuilderHelper.getDefaultTitleForColumn("Node", locale), 12, 1, 1);
            view.addColumn("Tally", ViewBuilderHelper.getDefaultTitleForColumn("Tally", locale), 12, 1, 1);
            view.addColumn("LastOccurrence", ViewBuilderHelper.getDefaultTitleForColumn("LastOccurrence", locale), 12, 1, 1);
            view.addColumn("Summary", ViewBuilderHelper.getDefaultTitleForColumn("Summary", locale), 40, 1, 0);
            view.addSort("Severity", "desc");
            this._viewBox.saveView(viewName);
        } catch (Exception e) {
            Utility.debug(2, "Views.setDefaultViewColumns. Failed to set default columns for " + viewName);
        }
    }

    /**
     * Writes the head and the heading for the editor page. The title and section are joined with "
     * - " only when both are present. For example, a null title with section "Entity View Editor"
     * gives just "Entity View Editor" in both TITLE and H2.
     */
    public void printPageHeading(PrintWriter out, String title, String section, String script, String[] scripts, String[] styleSheets) {
        out.print("<HTML><head><TITLE>");
        if (title != null) {
            out.print(title);
            if (section != null) {
                out.print(" - ");
            }
        }
        if (section != null) {
            out.print(section);
        }
        out.println("</TITLE>");

        // External scripts and stylesheets come before the inline script, so the inline script can
        // use functions they define.
        if (scripts != null && scripts.length > 0) {
            for (int i = 0; i < scripts.length; i++) {
                out.println("<script language=\"JavaScript1.2\" src=\"" + scripts[i] + "\" >\n</script>");
            }
        }
        if (styleSheets != null && styleSheets.length > 0) {
            for (int i = 0; i < styleSheets.length; i++) {
                out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheets[i] + "\" >\n");
            }
        }
        if (script != null) {
            out.println("<script language=\"JavaScript\">");
            out.println(script);
            out.println("</script>");
        }

        out.println("</head>");

        out.println(this.getBodyLine());
        out.print("<H2>");
        if (title != null) {
            out.print(title);
            if (section != null) {
                out.print(" - ");
            }
        }
        if (section != null) {
            out.print(section);
        }
        out.println("</H2>");
        out.println("<HR>");
    }

    /**
     * The body's onload calls NCOWebtopInit(), which must be defined by one of the scripts written
     * in the head.
     */
    protected String getBodyLine() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<BODY onload=\"NCOWebtopInit();\" >");
        return buffer.toString();
    }

    public String getServletInfo() {
        return "Views Admin Servlet";
    }

    // Escapes request-supplied text for HTML content or a quoted attribute value
    private static String escapeHtml(String text) {
        // Callers in this class check for null before calling, so the null return is never
        // concatenated into a page.
        if (text == null) {
            return null;
        }
        // For example, a"<b becomes a&quot;&lt;b. Quotes are escaped so the value can sit inside a
        // double-quoted or single-quoted attribute.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            case '\'':
                buffer.append("&#39;");
                break;
            default:
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
