/*
 * Serves an admin-only page that builds one filtered entity for each distinct value of a chosen
 * alerts.status column, and can also lay those entities out on a new map. GET shows the form. A
 * POST without an "Op" parameter generates: doCreateEntities checks the chosen data source, and
 * createEntities queries it, removes duplicate values, turns each into a name and a filter
 * (rationaliseName, validateName, getFilterText), and adds it through EntityEngine. When
 * requested, createMap then places the names in a grid and writes the map through MapBox. A POST
 * with "Op" either redirects or shows the form again. Every entry point first passes isValidAdmin.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.MapDataException;
import com.velvedex.wave.map.MapExistsException;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EntityGenerator
extends NCOAdminServlet {

    /**
     * Form action registered with the base class in init.
     */
    private static final String _pageAction = "<FORM action=./EntityGenerator METHOD=POST>";
    /**
     * These three labels are fallback texts for translation keys; doPost compares the submitted Op
     * with the same keys and fallbacks, so a button's label and its check must keep using the same
     * pair.
     */
    private String _entityPage = "Entity Editor";
    private String _mapPage = "Map Editor";
    private String _thisPage = "Back";
    /**
     * MessageFormat patterns: {0} takes the chosen field and {1} the where text, each inserted as
     * is; e.g. field Node and where "Severity>3" give "select Node from alerts.status where
     * Severity>3;".
     */
    private static String _sql = "select {0} from alerts.status;";
    private static String _sqlWhere = "select {0} from alerts.status where {1};";
    /**
     * FORM_NAME, SELECT_ONE_NAME and SELECT_TWO_ID match the form name, the object server select
     * name and the field select id written by printPage and printTableForm; they are given to the
     * swap script, so they must change together with that markup.
     */
    private static final String FORM_NAME = "generate_form";
    private static final String SELECT_ONE_NAME = "OSNAME";
    private static final String SELECT_TWO_NAME = "field";
    private static final String SELECT_TWO_ID = "selectField";

    /**
     * Shared factory; each method asks it for a translator for the request's locale and a named
     * bundle.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();


    /**
     * Registers this page's form action and the inherited error value with the base servlet after
     * its own init has run.
     */
    public void init(ServletConfig config) throws ServletException {

        super.init(config);

        super.registerAction(_pageAction);
        super.registerErrorValue(errorReturnValue);

    }

    /**
     * Dispatches a POST. A missing Op means the unnamed "Generate Entities" button was pressed, so
     * entities are created. Op matching the return value or one of the two editor labels leads to
     * another page. Any other Op, such as the Back button of the results page, shows a fresh form.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {


        // The encoding has to be set before the first getParameter call, or non-ASCII form values
        // would not be decoded as UTF-8.
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        // When the session, user or admin check fails, this method writes nothing more.
        if (!isValidAdmin(req, res)) {
            return;
        }

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "entitygenerator");

        String value = req.getParameter("Op");
        if (value != null) {
            if (value.equals(returnValue)) {
                gotoAdminMenuURL(req, res);
                return;

            }
            // Uses the same key and fallback as the editor buttons, so a label posted in the
            // request's locale matches here.
            if (value.equals(translator.str("entitypage.entityeditor", _entityPage))) {
                res.sendRedirect(req.getContextPath() + "/Admin/Entities/");
                return;

            }
            if (value.equals(translator.str("mappage.mapeditor", _mapPage))) {
                res.sendRedirect(req.getContextPath() + "/Admin/Maps/");
                return;

            }
            // Reached for any other Op value; redisplays the form without generating anything.
            doLoadPage(req, res);
        } else {
            doCreateEntities(req, res);
        }

    }

    /**
     * GET only ever shows the form, after the same encoding, no-cache and admin steps as doPost.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        if (!isValidAdmin(req, res)) {
            return;
        }

        doLoadPage(req, res);

    }

    /**
     * Writes the whole form page. The data source swap script built from the form and select names
     * goes into the page heading, so the OSNAME select's onChange handler can call swapOptions().
     */
    private void printPage(HttpServletRequest req, PrintWriter out) {

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "entitygenerator");

        String script = getDataSourceSwapScript(FORM_NAME, SELECT_ONE_NAME,
                SELECT_TWO_NAME, SELECT_TWO_ID, req);

        pageHeading(req, out, translator.str("pageheading.entitygenerator", "Entity Generator"), null, script);

        // This form name must equal FORM_NAME for the swap script to find the selects.
        out.println("<form name=\"generate_form\" method=\"post\">");
        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");
        printTableForm(req, out);
        out.println("</form>");

        out.println("</body>");
        out.println("</html>");

    }

    /**
     * Writes the explanation text and the parameter table in this order: object server, field,
     * where, add-where box, view, group, metric row, name prefix. The map options and buttons
     * follow. Every label goes through the "entitygenerator" bundle, falling back to the English
     * text.
     */
    private void printTableForm(HttpServletRequest req, PrintWriter out) {

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "entitygenerator");

        out.println(translator.str("printtableform.uniqueentities",
                "This form can be used to generate unique entities based on a field in the Object Server."));
        out.println(translator.str("printtableform.uniqueentity",
                "A unique entity will be generated for each unique field value."));
        out.println(translator.str("printtableform.generatedentities",
                "The generated entities will be filtered entities in the form"));
        out.println(new StringBuffer().append("<BR><BR><CENTER>")
                .append(translator.str("printtableform.example",
                        "'&lt;fieldname&gt; = &lt;unique value&gt; and (where clause)', eg) Node like 'machine' and Severity>3"))
                .append("</CENTER>").toString());
        out.println("<p><strong>");
        out.println(translator.str("printtableform.generatornote",
                "Note: This will create entities on a snapshot of the Object Server's data at the time of submission."));
        out.println("</strong>");
        out.println("<HR><P>");
        out.println("<CENTER>");

        //framerize the table. Big border, then thick light contrast then everything else
        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\"><tr><td class=\"\">");
        out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\"><tr><td class=\"\">");

        out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
        out.println(new StringBuffer().append("<TR><TH COLSPAN=2 class=\"\">")
                .append(translator.str("printtableform.generationparameters", "Entity Generation Parameters"))
                .append("</TH><TR>").toString());

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_objectserver\" >")
                .append(translator.str("printtableform.objectserver", "Object Server:")).append("</label></TD>")
                .toString());
        out.println("<TD class=\"\">");
        out.println("<SELECT SIZE=\"1\" NAME=\"OSNAME\" id=\"printtableform_objectserver\" onChange=\"swapOptions();\">");

        int j = 1;
        // Writes one option per data source name and preselects the one whose name equals the
        // default data source's name.
        Collection osNames = NCWDataSourceFactory.getInstance().getDataSourceNames();
        for (Iterator it = osNames.iterator(); it.hasNext();) {
            String osName = (String) it.next();
            if (osName.equals(NCWDataSourceFactory.getInstance().getDefaultDataSource().getName())) {
                out.println(new StringBuffer().append("<OPTION VALUE=\"").append(osName).append("\" SELECTED>")
                        .append(osName).toString());
            } else {
                out.println(new StringBuffer().append("<OPTION VALUE=\"").append(osName).append("\">").append(osName)
                        .toString());
            }
            j++;

        }
        out.println("</SELECT></td></tr>");
        out.println(new StringBuffer().append("<TR><TD class=\"\" align=right><label for=\"selectField\" >")
                .append(translator.str("printtableform.field", "Field:")).append("</label></TD>").toString());
        // The select posted as FIELD; createEntities needs it together with VIEW before it
        // generates anything.
        out.println("<TD class=\"\"><SELECT SIZE=\"1\" NAME=\"FIELD\" ID=\"selectField\">");

        // The first field list comes from the default data source, whichever server the OSNAME
        // select shows at first. The same objserv goes to writeMetricComponents, which receives
        // null if getDefaultDataSource throws.
        NCWDataSource objserv = null;
        try {
            objserv = NCWDataSourceFactory.getInstance().getDefaultDataSource();

            NCWTableReference tableRef = new NCWTableReference("alerts", "status");
            // The cast requires the default source to be relational. Any failure here, the cast
            // included, is caught below and leaves the select with whatever options were already
            // written.
            String[] allfields = ((NCWRelationalDataSource) objserv).getFieldNames(tableRef);
            // Field names are sorted for the request's locale before listing.
            allfields = Utility.sortStringArray(allfields, I18NLocale.getLocale(req));
            for (int i = 0; i < allfields.length; i++) {
                out.println(new StringBuffer().append("<OPTION VALUE=\"").append(allfields[i]).append("\">")
                        .append(allfields[i]).toString());
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        out.println("</SELECT></TD></TR>");

        out.println(new StringBuffer().append("<TR><TD class=\"\" align=right><label for=\"printtableform_where\" >")
                .append(translator.str("printtableform.where", "Where:")).append("</label></TD>").toString());
        // Free-text where clause. createEntities uses it in the query, and in each filter only
        // when ADDWHERE is ticked.
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"WHERE\" id=\"printtableform_where\" VALUE=\"\"></TR>");

        out.println("<TR>");
        // A ticked box posts "true", which createEntities parses with Boolean.valueOf to decide
        // whether the where text is appended to every filter.
        out.println("<TD ALIGN=right class=\"\"><INPUT NAME=\"ADDWHERE\" id=\"printtableform_addwhereclause\" SELECTED TYPE= \"checkbox\" class=\"checkbox\" VALUE=\"true\"></TD>");
        out.println(new StringBuffer()
                .append("<TD class=\"\" align=left><label for=\"printtableform_addwhereclause\" >")
                .append(translator.str("printtableform.addwhereclause", "Add Where clause to entity filter"))
                .append("</label></TD></tr>").toString());
        out.println(
                new StringBuffer().append("<TR><TD class=\"\" align=right><label for=\"printtableform_view\" >")
                        .append(translator.str("printtableform.view", "View:")).append("</label></TD>").toString());
        // "default" is always the first and preselected view, followed by the views from ViewBox
        // sorted for the request's locale.
        out.println("<TD class=\"\"><SELECT NAME=VIEW id=\"printtableform_view\" >");
        out.println("<OPTION VALUE=default SELECTED>&lt;default&gt;");

        ViewBox viewbox = ViewBox.getInstance();
        String[] views = Utility.sortStringArray(viewbox.getViews(), I18NLocale.getLocale(req));
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                out.println(new StringBuffer().append("<OPTION VALUE=").append(views[i]).append(">").append(views[i])
                        .toString());
            }
        }
        out.println("</SELECT></TD></TR>");
        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_entitygroup\" >")
                .append(translator.str("printtableform.entitygroup", "Entity Group:")).append("</label></TD>")
                .toString());
        // Group name. It is checked with Utility.validateNameString for each value during
        // generation; an empty group is reported as the default group on the results page.
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"GROUP\" id=\"printtableform_entitygroup\" VALUE=\"\"></TR>");
        // The metric row sits between the group and prefix rows and uses the same data source as
        // the field list.
        writeMetricComponents(out, objserv, translator);
        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_nameprefix\" >")
                .append(translator.str("printtableform.nameprefix", "Name Prefix:")).append("</label></TD>")
                .toString());
        // Text put in front of every generated name, before conversion and character replacement;
        // e.g. prefix "sev_" and value "5" give "sev_5" when no conversion applies.
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"PREFIX\" id=\"printtableform_nameprefix\" VALUE=\"\"></TR>");

        out.println("</TR></TD></TABLE>");
        out.println("</TR></TD></TABLE></TABLE>");

        writeMapOptionTable(out, translator);

        out.println("<P>");
        printButtons(req, out, translator);
    }

    /**
     * Writes the map options read by createMap: create flag, name, title, columns, element size,
     * element type, action and legend. The defaults written here (10 columns, width 100, height
     * 25) differ from createMap's parse fallbacks (5 columns, 75 by 25), which apply only when a
     * posted value does not parse.
     */
    protected void writeMapOptionTable(PrintWriter out, NCWTranslator translator) {

        out.println(new StringBuffer().append("<P>")
                .append(translator.str("optionmap.simplemapcanbecreated",
                        "A simple map containing the generated entities can be created using the options below"))
                .toString());
        out.println("<P>");

        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\"><tr><td class=\"\">");
        out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\"><tr><td class=\"\">");
        out.println("<TABLE BORDER=0 cellpadding=1 cellspacing=4 class=\"\">");
        out.println(new StringBuffer().append("<TR><TH COLSPAN=2 class=\"\">")
                .append(translator.str("printtableform.mapoption", "Map Options")).append("</TH></TR>").toString());
        out.println("<TR>");
        // A ticked box posts "true". doCreateEntities only checks that CREATEMAP is non-empty
        // before calling createMap.
        out.println("<TD ALIGN=right class=\"\"><INPUT NAME=\"CREATEMAP\" id=\"printtableform_createmap\" TYPE= \"checkbox\" class=\"checkbox\" VALUE=\"true\"></TD>");
        out.println(new StringBuffer()
                .append("<TD class=\"\" align=left><label for=\"printtableform_createmap\" >")
                .append(translator.str("printtableform.createmap", "Create Map")).append("</label></TD></tr>")
                .toString());
        out.println(new StringBuffer().append("<TR><TD class=\"\" align=right><label for=\"printtableform_mapname\" >")
                .append(translator.str("printtableform.mapname", "Map Name:")).append("</label></TD>").toString());
        // Map name. createMap replaces invalid characters in it and validates it; the result link
        // in doCreateEntities uses the value as posted.
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"MAP\" id=\"printtableform_mapname\" VALUE=\"\"></TR>");

        out.println(new StringBuffer().append("<TR><TD class=\"\" align=right><label for=\"printtableform_maptitle\" >")
                .append(translator.str("printtableform.maptitle", "Map Title:")).append("</label></TD>").toString());
        // An empty title means no text element is added and the map keeps its grid-only height.
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"MAPTITLE\" id=\"printtableform_maptitle\" VALUE=\"\"></TD></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_numberofcolumns\" >")
                .append(translator.str("printtableform.numberofcolumns", "Number of Columns:")).append("</label></TD>")
                .toString());
        out.println("<TD class=\"\"><SELECT NAME=COLUMNS id=\"printtableform_numberofcolumns\" >");
        // Offers 1 to 99 columns with 10 preselected. Only positive counts are offered, which
        // keeps the division in createMap's height formula defined.
        for (int i = 1; i < 100; i++) {
            if (i == 10) {
                out.println(new StringBuffer().append("<OPTION VALUE=").append(i).append(" SELECTED>").append(i)
                        .toString());
            } else {
                out.println(new StringBuffer().append("<OPTION VALUE=").append(i).append(">").append(i).toString());
            }
        }
        out.println("</SELECT></TD></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_mapelementwidth\" >")
                .append(translator.str("printtableform.mapelementwidth", "Element Width:")).append("</label></TD>")
                .toString());
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"ENTITYWIDTH\" id=\"printtableform_mapelementwidth\" VALUE=\"100\"></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_mapelementheight\" >")
                .append(translator.str("printtableform.mapelementheight", "Element Height:")).append("</label></TD>")
                .toString());
        out.println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" NAME=\"ENTITYHEIGHT\" id=\"printtableform_mapelementheight\" VALUE=\"25\"></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_mapelementtype\" >")
                .append(translator.str("printtableform.mapelementtype", "Element Type:")).append("</label></TD>")
                .toString());
        // "button" selects createMap's short element syntax; any other value, here "monitor", gets
        // the element with its extra show flags.
        out.println("<TD class=\"\"><SELECT NAME=BUTTONTYPE id=\"printtableform_mapelementtype\" >");
        out.println(new StringBuffer().append("<OPTION VALUE=button>")
                .append(translator.str("select.option.buttontype.button", "button")).toString());
        out.println(new StringBuffer().append("<OPTION VALUE=monitor>")
                .append(translator.str("select.option.buttontype.monitor", "monitor")).toString());
        out.println("</SELECT></TD></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_mapactiontype\" >")
                .append(translator.str("printtableform.mapactiontype", "Action Type:")).append("</label></TD>")
                .toString());
        // The chosen value is copied as is into the action attribute of every map element.
        out.println("<TD class=\"\"><SELECT NAME=ENTITYACTION id=\"printtableform_mapactiontype\" >");
        out.println("<OPTION VALUE=none>&lt;none&gt;");
        out.println(new StringBuffer().append("<OPTION VALUE=ael SELECTED>")
                .append(translator.str("select.option.action.ael", "Active Event List")).toString());
        out.println(new StringBuffer().append("<OPTION VALUE=lel>")
                .append(translator.str("select.option.action.lel", "Lightweight Event List")).toString());
        out.println(new StringBuffer().append("<OPTION VALUE=table>")
                .append(translator.str("select.option.action.table", "TableView")).toString());
        out.println("</SELECT></TD></TR>");

        out.println(new StringBuffer()
                .append("<TR><TD class=\"\" align=right><label for=\"printtableform_maplegend\" >")
                .append(translator.str("printtableform.maplegend", "Legend:")).append("</label></TD>").toString());
        // Copied as is into each element's legend attribute.
        out.println("<TD class=\"\"><SELECT NAME=LEGEND id=\"printtableform_maplegend\" >");
        out.println(new StringBuffer().append("<OPTION VALUE=none>")
                .append(translator.str("select.option.legend.none", "&lt;none&gt;")).toString());
        out.println(new StringBuffer().append("<OPTION VALUE=Label SELECTED>")
                .append(translator.str("select.option.legend.label", "Label")).toString());
        out.println(new StringBuffer().append("<OPTION VALUE=Count>")
                .append(translator.str("select.option.legend.count", "Count")).toString());
        out.println("</SELECT></TD></TR>");

        out.println("</TABLE>");
        out.println("</TD></TR></TABLE>");
        out.println("</TD></TR></TABLE>");
    }

    /**
     * Main-page buttons. "Generate Entities" has no name attribute, so pressing it sends no Op and
     * doPost creates entities. The two editor buttons post Op with their translated labels, which
     * doPost matches in order to redirect.
     */
    private void printButtons(HttpServletRequest req, PrintWriter out, NCWTranslator translator) {

        out.println("<center><table>");
        out.println("<tr>");
        out.println("<td align=\"center\">");
        out.println(new StringBuffer()
                .append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" style=\"width:100%\" value=\"")
                .append(translator.str("printtableform.mapgenerateentities", "Generate Entities")).append("\"")
                .toString());
        out.println("</td>");
        out.println("<td align=\"center\">");
        out.println(new StringBuffer()
                .append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" style=\"width:100%\" value=\"")
                .append(translator.str("entitypage.entityeditor", _entityPage)).append("\" name=\"Op\">").toString());
        out.println("</td>");
        out.println("<td align=\"center\">");
        out.println(new StringBuffer()
                .append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" style=\"width:100%\" value=\"")
                .append(translator.str("mappage.mapeditor", _mapPage)).append("\" name=\"Op\">").toString());

        out.println("</td>");

        // The help cell and the return-button row appear only when the base class says they are
        // needed; the return row spans all four button columns.
        if (helpButtonRequired()) {
            out.println("<td align=\"center\">");
            writeHelpButton(out, new StringBuffer().append(req.getContextPath()).append("/help/BABDFFGB.html").toString(), null, "style=\"width:100%\"", translator);
        }

        out.println("</tr>");
        if (returnButtonRequired()) {
            out.println("<br>");
            out.println("<tr><td align=\"center\" colspan=\"4\">");
            writeReturnButton(out);

            out.println("</td></tr>");
        }
        out.println("</table></center><br><br>");
    }

    /**
     * Uses a fixed English (US) locale instead of the request's locale.
     */
    protected void printSecondaryButtons(HttpServletRequest req, PrintWriter out) {
        Locale locale = new Locale("en", "us");
        printSecondaryButtons(req, out, locale);
    }

    /**
     * Buttons on the results page. "Back" posts Op with a translated label that doPost matches to
     * no redirect, so it falls through to doLoadPage and shows a fresh form. The editor buttons
     * use the same keys as printButtons, so doPost still matches them.
     */
    protected void printSecondaryButtons(HttpServletRequest req, PrintWriter out, Locale locale) {

        NCWTranslator translator = _tranFactory.getTranslator(locale, "entitygenerator");

        out.println("<center><table>");
        out.println("<tr>");
        out.println("<td>");
        out.println(
                new StringBuffer().append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" value=\"")
                        .append(translator.str("thispage.back", _thisPage))
                        .append("\" name=\"Op\" style=\"width:100%\" >").toString());

        out.println("</td>");
        if (returnButtonRequired()) {
            out.println("<td>");
            writeReturnButton(out);

            out.println("</td>");
        }
        out.println("<td>");
        out.println(new StringBuffer().append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" value=\"")
                .append(translator.str("entitypage.entityeditor", _entityPage))
                .append("\" name=\"Op\" style=\"width:100%\" >").toString());

        out.println("</td>");

        out.println("<td>");
        out.println(new StringBuffer().append("<input type=\"submit\" class=\"submitViaHrefCmdButton\" value=\"")
                .append(translator.str("mappage.mapeditor", _mapPage))
                .append("\" name=\"Op\" style=\"width:100%\" >").toString());

        out.println("</td>");

        if (helpButtonRequired()) {
            out.println("<td align=\"center\">");
            writeHelpButton(out, new StringBuffer().append(req.getContextPath()).append("/help/BABDFFGB.html").toString(), null, "style=\"width:100%\"", translator);
        }

        out.println("</tr>");
        out.println("</table></center><br><br>");

    }

    /**
     * Runs three base-class checks in order (valid session, a user name, admin rights) and returns
     * false at the first one that fails; later checks are skipped.
     */
    private boolean isValidAdmin(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        if (!validateSession(req, res)) {
            return false;
        }
        String username = getUserName(req, res);
        if (username == null) {
            return false;
        }
        if (!isUserAdmin(req, res)) {
            return false;
        }
        return true;
    }

    /**
     * Generates entities and writes the results page. The chosen data source must be available
     * before any output is written; otherwise an error page ends the request. Any exception from
     * createEntities is logged and turned into an error page. The results page can have a "Failed
     * Tasks" section (when messages were collected), a "Completed Tasks" section with the optional
     * map link and the generated names, and then the secondary buttons.
     */
    private void doCreateEntities(HttpServletRequest req,
                                  HttpServletResponse res)
            throws ServletException, IOException {

        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "entitygenerator");


        // OSNAME decides both the availability check here and the data source that createEntities
        // queries.
        String osName = req.getParameter("OSNAME");
        if (!NCWDataSourceFactory.getInstance().isDataSourceAvailable(osName)) {
            errorMessage(req, res, translator.str("pageheading.entitygenerator", "Entity Generator"),
                    new StringBuffer()
                            .append(translator.str("errormessage.connectionlost",
                                    "Error generating entities. Connection lost to ObjectServer:")).append(osName)
                            .toString());
            return;
        }

        String group = req.getParameter("GROUP");
        String createMap = req.getParameter("CREATEMAP");
        String mapName = req.getParameter("MAP");

        // The content type with its charset must be set before getWriter, or the writer would not
        // use UTF-8.
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        StringBuffer messageBuffer = new StringBuffer();
        Vector entities = null;
        try {
            // A null result gives no Completed Tasks section. createEntities returns null when
            // FIELD or VIEW is missing, when the query returns no list, or after it has written an
            // invalid-group error page.
            entities = createEntities(req, res, messageBuffer);
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }
            LogFile.println(new StringBuffer().append("EntityGenerator.doCreateEntities() caught exception ")
                    .append(e.getMessage()).toString());
            errorMessage(req, res, translator.str("pageheading.entitygenerator", "Entity Generator"),
                    translator.str("errormessage.generatingentities", "Error generating entities."));
            return;
        }

        pageHeading(req, out, translator.str("pageheading.entitygenerator", "Entity Generator"), null);

        out.println("<form name=\"generate_form\" method=\"post\">");
        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");
        out.println("<CENTER>");
        String messages = messageBuffer.toString();

        //framerize the table. Big border, then thick light contrast then everything else
        out.println("<P><table border=0 cellpadding=1 cellspacing=0 class=\"\" width=\"50%\">");
        out.println("<tr><td class=\"\">");
        out.println("<TABLE BORDER=0 cellpadding=1 cellspacing=4 class=\"\" width=\"100%\">");
        out.println("<tr><td class=\"\">");
        out.println("<TABLE BORDER=0 cellpadding=0 cellspacing=4 class=\"\" width=\"100%\">");
        // messageBuffer holds the per-name rejection notes collected by createEntities; it is
        // empty when every value produced an entity.
        if (messages.length() > 0) {
            out.println("<tr><th class=\"\" align=center>");
            out.println(translator.str("docreateentities.failedtasks", "Failed Tasks"));
            out.println("</th></tr>");
            out.println("<tr><td class=\"\">");
            out.println(messages);
            out.println("<p class=\"\">");
            out.println("</td></tr>");
        }
        if (entities != null && entities.size() > 0) {
            out.println("<tr><th class=\"\" align=center>");
            out.println(translator.str("docreateentities.completedtasks", "Completed Tasks"));
            out.println("</th></tr>");

            // createMap writes its own failure rows into this table through the response writer;
            // only on success is the row with the link to the new map added here.
            if (createMap != null && !createMap.equals("")) {
                if (createMap(entities, req, res)) {
                    out.println("<tr><td class=\"\">");

                    out.println(translator.str("docreateentities.themap", "The map"));
                    // Links to "Map/" plus the map name as posted, resolved by the base class's
                    // buildRedirectURL.
                    String url = buildRedirectURL(req, new StringBuffer().append("Map/").append(mapName).toString());
                    out.println(translator.format("docreateentities.beencreated",
                            "<A HREF=\"{0}\" TARGET=_blank>{1}</A> has been created with the entities below.",
                            new Object[]{url, mapName}));

                    out.println("</td></tr>");
                }
            }
            // The translated text with {0} is joined to the markup and the whole string is then
            // run through MessageFormat. The markup therefore must contain no single quotes or
            // braces, which MessageFormat would read as syntax.
            if (group != null && !group.equals("")) {

                Object[] args = {group};
                String msg = new StringBuffer()
                        .append("<TR><TH class=\"\"><label for=\"docreateentities_genentities\" >")
                        .append(translator.str("docreateentities.genentitiesadded",
                                "Generated Entities (added to {0} group)"))
                        .append("</label></TH></TR>").toString();
                out.println(MessageFormat.format(msg, args));
            } else {
                out.print("<TR><TH class=\"\"><label for=\"docreateentities_genentities\" >");
                out.print(translator.str("docreateentities.genentitiesaddeddefault",
                        "Generated Entities (added to default group)"));
                out.println("</label></TH></TR>");
            }
            out.println(
                    "<tr><td align=center class=\"\"><SELECT NAME=OUTPUT id=\"docreateentities_genentities\" SIZE=10 WIDTH=\"300\" style=\"width:300;\">");
            // Lists the generated names in the order the loop in createEntities added them.
            for (int i = 0; i < entities.size(); i++) {
                out.println(new StringBuffer().append("<OPTION VALUE=\"").append(entities.get(i)).append("\">")
                        .append(entities.get(i)).append("</OPTION>").toString());
            }
            out.println("</select></td></tr>");
        }

        out.println("<tr><td align=center class=\"\">");

        out.println("&nbsp;</td></tr>");

        out.println("</TABLE>"); //inner
        out.println("</TD></TR></TABLE>"); //middle

        out.println("</TD></TR></TABLE>"); //outer frame

        out.println("<P>");

        // The results page uses the request's locale for its buttons, unlike the one-argument
        // overload.
        printSecondaryButtons(req, out, locale);

        out.println("</form>");

        out.println("</body>");
        out.println("</html>");
        out.close();

    }

    /**
     * Needs FIELD and VIEW and otherwise returns null. It runs one query over alerts.status on the
     * chosen data source, takes the distinct values and, for each one, builds a name (prefix plus
     * converted or raw value, invalid characters replaced), checks it, builds a filter and adds
     * the entity. It returns the names it added. Rejected names and per-entity failures go to
     * messageBuffer and do not stop the loop.
     */
    private Vector createEntities(HttpServletRequest req,
                                  HttpServletResponse res, StringBuffer messageBuffer)
            throws Exception {

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "entitygenerator");

        String field = req.getParameter("FIELD");
        String view = req.getParameter("VIEW");
        String where = req.getParameter("WHERE");
        String addWhere = req.getParameter("ADDWHERE");
        String prefix = req.getParameter("PREFIX");
        String osName = req.getParameter("OSNAME");
        Vector generatedEntityNames = null;

        if ((field != null) && (view != null)) {
            generatedEntityNames = new Vector();
            String metricLabel = req.getParameter("METRICLABEL");
            String metricShow = req.getParameter("METRICSHOW");
            String metricOf = req.getParameter("METRICOF");

            String group = req.getParameter("GROUP");

            // The session's data source connection sessions travel with the query request.
            NCWConnectionSessions connectionSessions =
                    (NCWConnectionSessions) req.getSession().getAttribute("datasource.connectionsessions");

            NCWDataSource os = NCWDataSourceFactory.getInstance().getDataSource(osName);
            EntityEngine ee = EntityEngine.getInstance();
            String sql = "";
            // Only an empty where string selects the plain query; any other value, non-empty text
            // included, is put into the where pattern. For example, field Severity and where "Node
            // like 'm1'" give "select Severity from alerts.status where Node like 'm1';".
            if (where != null && where.length() == 0) {
                Object[] args = {field};
                sql = MessageFormat.format(_sql, args);
            } else {
                Object[] args = {field, where};
                sql = MessageFormat.format(_sqlWhere, args);
            }

            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
            request.setConnectionSessions(connectionSessions);
            request.setSQL(sql);
            NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) os.doQuery(request);

            List data = results.getResultsList();
            if (data != null) {
                // Duplicate values are removed by the helper; entities are generated in the order
                // of the vector it returns.
                Vector uniqueEntries = NCWOSUtils.getUniqueFieldValues(data);
                for (int i = 0; i < uniqueEntries.size(); i++) {
                    //check conversions list for conversion
                    String value = (String) uniqueEntries.get(i);
                    String name;
                    prefix = ((prefix == null ? "" : prefix));
                    name = value;
                    // Looks for a conversion for this field and integer value; e.g. Severity "5"
                    // with a conversion to "Critical" and prefix "sev_" becomes "sev_Critical".
                    // Any exception in the lookup, including a value that is not an integer, falls
                    // back to prefix plus the raw value.
                    try {
                        NCWConversions conversions = ((NCWOSConfig) os.getDataSourceConfig()).getConversions();
                        NCWConversionKey key = new NCWConversionKey();
                        key.setField(field);
                        int intval = Integer.parseInt(value);
                        key.setValue(intval);
                        NCWConversion conversion = conversions.getConversion(key);
                        name = new StringBuffer().append(prefix).append(conversion.getConversion()).toString();
                    } catch (Exception conversionException) {
                        name = new StringBuffer().append(prefix).append(value).toString();
                    }
                    // Invalid characters become underscores first, so validateName only rejects
                    // names that are still empty or still fail the name check.
                    name = rationaliseName(name);
                    if (validateName(name)) {
                        try {
                            String filter = "";
                            // The filter always uses the raw column value, never the converted
                            // name; with ADDWHERE "true" the where text is appended with "and".
                            if (addWhere != null && addWhere.length() > 0 && Boolean.valueOf(addWhere).booleanValue()) {
                                filter = getFilterText(os, field, value, "=", where);
                            } else {
                                filter = getFilterText(os, field, value, "=", "");
                            }

                            // The group is checked for every value. The first failure writes an
                            // error page and returns null, so names already added are not reported
                            // on a results page.
                            if (Utility.validateNameString(group)) {
                                ee.addEntity(group, name, filter, view, metricLabel, metricShow, metricOf, -1,
                                        true, true,
                                        false
                                );
                                generatedEntityNames.add(name);
                            } else {
                                registerErrorValue(translator.str("error.button.goback", "Go Back"));

                                errorMessage(req, res,
                                        translator.str("error.generate.entities", "While generating Entities"),
                                        translator.str("enter.valid.group.name", "Please re-enter a valid Group name."));
                                return null;
                            }
                        } catch (Exception e) {
                            Object[] args1 = {name};
                            translator.format("Caught exception trying to add entity {0}.", args1);
                            if (Utility.debug()) {
                                Utility.printStackTrace(e);
                            }
                            messageBuffer.append(" msg<br class=\"\">");

                        }
                    } else {
                        // Rejected names are escaped with Utility.convertToEntities before being
                        // put into the HTML message.
                        messageBuffer.append(translator.str("rationalizename.cantcreateentitywithname",
                                "Cannot create entity with name '"));
                        messageBuffer.append(Utility.convertToEntities(name));
                        messageBuffer.append("'<br class=\"\">");
                    }
                }
                return generatedEntityNames;
            }

        }
        return null;
    }

    /**
     * Sets the UTF-8 content type before getting the writer, then writes the form page and closes
     * the writer.
     */
    private void doLoadPage(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();
        printPage(req, out);

        out.close();
    }

    /**
     * Writes the metric row. The label box is prefilled with the translated "Metric:" text; the
     * Function select offers the five show values with "Sum" preselected; the Field select lists
     * alerts.status columns of type 0, 1 or 6 with "Tally" preselected. The posted METRICLABEL,
     * METRICSHOW and METRICOF go unchanged to EntityEngine.addEntity.
     */
    protected void writeMetricComponents(PrintWriter out,
                                         NCWDataSource os, NCWTranslator translator) {

        String showValues[] = {"Average", "Count", "Sum", "Minimum", "Maximum"};

        // The map is keyed by the translated label and gives the untranslated value, which becomes
        // the option value; the loop below walks it by its keys.
        Map metricShowMap = Utility.getSortedMap(showValues, translator, "metric.value.");
        String entityMetricLabel = "Metric:";
        String entityMetricShow = "Sum";
        String entityMetricOf = "Tally";

        String translatedMetricLabel = translateMetricLabel(entityMetricLabel, translator.getLocale());

        String labelStyle = "background-color: #F7F3F7;border: 1px solid #ddd;color: #333;";
        out.println(new StringBuffer().append("<TR><TD NOWRAP class=\"\" valign=\"top\" align=\"right\"> ")
                .append(translator.str("printtableform.metric", "Metric:")).append("</TD>").toString());

        out.println("<TD><TABLE cellspacing=\"0\" border=\"0\" style=\"border: 1px solid #ccc;\"><TR>");

        out.println(
                new StringBuffer().append("<TD style=\"").append(labelStyle).append("\"><label for=\"printtableform_metric\" >")
                        .append(translator.str("printtableform.metric.label", "Label")).append("</label></TD>").toString());
        out.println(
                new StringBuffer().append("<TD style=\"").append(labelStyle).append("\"><label for=\"printtableform_label\" >")
                        .append(translator.str("printtableform.metric.function", "Function")).append("</label></TD>")
                        .toString());
        out.println(
                new StringBuffer().append("<TD style=\"").append(labelStyle).append("\"><label for=\"printtableform_of\" >")
                        .append(translator.str("printtableform.metric.ofField", "Field")).append("</label></TD>").toString());
        out.println("</TR><TR>");

        out.println(new StringBuffer().append(
                "<TD><input type=\"text\" class=\"textfield\" name=\"METRICLABEL\" id=\"printtableform_metric\" value=\"")
                .append(translatedMetricLabel).append("\" size=\"12\" maxlength=\"50\"></TD>").toString());
        out.println("<TD ><SELECT NAME=METRICSHOW id=\"printtableform_label\" >");
        for (Iterator it = metricShowMap.keySet().iterator(); it.hasNext();) {
            String translatedShowValue = (String) it.next();
            String showValue = (String) metricShowMap.get(translatedShowValue);
            if (showValue.equals(entityMetricShow)) {
                out.print(new StringBuffer().append("<OPTION VALUE=").append(showValue).append(" SELECTED >")
                        .append(translatedShowValue).toString());
            } else {
                out.print(
                        new StringBuffer().append("<OPTION VALUE=").append(showValue).append(">").append(translatedShowValue)
                                .toString());
            }
            out.print("</OPTION>\n");
        }
        out.println("</SELECT></TD>");
        out.println("<TD><SELECT NAME=METRICOF id=\"printtableform_of\" >");

        NCWTableReference tableRef = new NCWTableReference("alerts", "status");
        String fieldnames[] = null;
        try {
            // The data source is cast to relational; any exception (a null source or a failing
            // descriptor lookup included) is printed and leaves the Field select with the options
            // written so far.
            fieldnames = ((NCWRelationalDataSource) os).getFieldNames(tableRef);
            fieldnames = Utility.sortStringArray(fieldnames, translator.getLocale());

            for (int i = 0; i < fieldnames.length; i++) {
                NCWFieldAddress address = new NCWFieldAddress(tableRef, fieldnames[i]);
                NCWFieldDes fieldDes = ((NCWRelationalDataSource) os).getFieldDescriptor(address);
                // Columns without a descriptor are skipped.
                if (fieldDes != null) {
                    int fieldType = fieldDes.getFieldType();
                    // Only these three type codes are offered; all three are among the codes
                    // getFilterText writes without quotes.
                    if (fieldType == 0 || fieldType == 1 || fieldType == 6) {
                        if (fieldnames[i].equals(entityMetricOf)) {
                            out.println(new StringBuffer().append("<OPTION VALUE=").append(fieldnames[i])
                                    .append(" SELECTED >").append(fieldnames[i]).toString());
                        } else {
                            out.println(
                                    new StringBuffer().append("<OPTION VALUE=").append(fieldnames[i]).append(">")
                                            .append(fieldnames[i]).toString());
                        }
                        out.print("</OPTION>");
                    }
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        out.println("</SELECT></TD></TR></TABLE></TD></TR>");

    }

    /**
     * Reads the label from the "ael.uiresources" bundle and falls back to the key itself, e.g.
     * "Metric:".
     */
    private String translateMetricLabel(String key, Locale locale) {
        NCWTranslator labelTranslator = _tranFactory.getTranslator(locale, "ael.uiresources");
        return labelTranslator.str("monitor.metric.label", key);
    }

    /**
     * Makes the map for the generated names and returns true on success. A missing name, a name
     * that is invalid after character replacement, or a null entity list each write a table row
     * and return false before MapBox is touched. The map is first created empty at the computed
     * size, then its element text is written with modifyMap. A name clash, bad map data or an
     * IOException is reported as a row and also returns false; other exceptions go to the caller.
     */
    protected boolean createMap(Vector entities, HttpServletRequest req, HttpServletResponse res)
            throws IOException {

        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "adminservlets");

        String name = req.getParameter("MAP");

        //button, monitor 
        String elementType = req.getParameter("BUTTONTYPE");
        String legend = req.getParameter("LEGEND");
        String action = req.getParameter("ENTITYACTION");
        String osName = req.getParameter("OSNAME");

        PrintWriter out = res.getWriter();

        if (name == null) {
            out.println("<tr><td class=\"\">");
            out.println(
                    translator.str("createmap.entitymapnotcreated.nomap", "Entity map was not created since no map was specified!"));
            out.println("</td</tr>");

            return false;
        }

        name = rationaliseName(name);

        if (!validateName(name)) {
            out.println("<tr><td class=\"\">");
            Object[] args = {new StringBuffer().append("<STRONG>").append(name).append("</STRONG>").toString()};
            String msg = translator.format("createmap.notcreated.invalidchar",
                    "Map {0} was not created since its name contains invalid characters!", args);

            out.println(msg);
            out.println("</td></tr>");
            return false;
        }

        if (entities == null) {
            out.println("<tr><td class=\"\">");
            Object[] args = {new StringBuffer().append("<STRONG>").append(name).append("</STRONG>").toString()};
            String msg = translator.format("createmap.notcreated.noentities",
                    "Map {0} was not created since no entities were created!", args);
            out.println(msg);
            out.println("</td></tr>");
            return false;
        }

        try {

            // Both sizes are parsed in one try, so if either fails both go back to 75 by 25; e.g.
            // width "120" with height "x" gives 75 by 25.
            int elementWidth = 75, elementHeight = 25;
            try {
                elementWidth = Integer.parseInt(req.getParameter("ENTITYWIDTH"));
                elementHeight = Integer.parseInt(req.getParameter("ENTITYHEIGHT"));
            } catch (Exception e) {
                elementWidth = 75;
                elementHeight = 25;
            }
            // A missing or non-numeric column count gives 5. The count must be at least 1, because
            // the height formula divides by it.
            int numCols = 10;
            try {
                numCols = Integer.parseInt(req.getParameter("COLUMNS"));
            } catch (Exception e) {
                numCols = 5;
            }
            // For 10 columns of width 100 the width is 10*100 + (110 + 2) = 1112. For 23 entities
            // of height 25 the height is 25 + (23/10)*(25+10) + 30 = 25 + 70 + 30 = 125, using
            // integer division.
            int width = numCols * elementWidth + (11 * numCols + 2);
            int height = elementHeight + (entities.size() / numCols) * (elementHeight + 10) + 30;

            MapBox mb = MapBox.getInstance();

            // Creating the map first means a clash with an existing name raises MapExistsException
            // before any element text is built.
            mb.createMap(name, "", translator.str("white", "white"), width, height, "*");

            StringBuffer mapText = new StringBuffer(255);

            int x = 10, y = 10;

            // A title adds a text element at y=20, moves the first row down to y=30 and adds 20 to
            // the height; the new height reaches only the later modifyMap call.
            String showTitle = req.getParameter("MAPTITLE");
            if (showTitle != null && !showTitle.equals("")) {
                mapText.append(new StringBuffer().append("text(name=\"").append(name).append("\",label=\"").append(showTitle)
                        .append("\",x=10,y=20,font=\"Helvetica\",size=20,justify=\"center\",style=\"p\",color=\"")
                        .append(translator.str("black", "black")).append("\")").toString());
                mapText.append("\n");
                y = 30;
                height += 20;
            }

            int count = 0;

            for (int i = 0; i < entities.size(); i++) {
                String entityName = (String) entities.get(i);

                // Both element forms use the entity name as name, label and entity and copy the
                // posted action, legend and data source name. Only the non-button form adds the
                // show flags.
                if (elementType.equals("button")) {
                    mapText.append(
                            new StringBuffer().append(elementType).append("(name=\"").append(entityName).append("\",label=\"")
                                    .append(entityName).append("\",x=").append(x).append(",y=").append(y).append(",w=")
                                    .append(elementWidth).append(",h=").append(elementHeight).append(",entity=\"")
                                    .append(entityName).append("\",action=\"").append(action)
                                    .append("\",target=\"_blank\",legend=\"").append(legend).append("\",datasource=\"")
                                    .append(osName).append("\")").toString());
                } else {
                    mapText.append(
                            new StringBuffer().append(elementType).append("(name=\"").append(entityName).append("\",label=\"")
                                    .append(entityName).append("\"").append(",datasource=\"").append(osName).append("\",x=")
                                    .append(x).append(",y=").append(y).append(",w=").append(elementWidth).append(",h=")
                                    .append(elementHeight).append(",entity=\"").append(entityName).append("\",action=\"")
                                    .append(action).append("\",target=\"_blank\",legend=\"").append(legend)
                                    .append("\",show entity name=\"true\",show total=\"true\",show metric=\"true\"")
                                    .append(",show lowest=\"true\",show highest=\"true\")").toString());
                }

                mapText.append("\n");

                // After numCols elements, x returns to 10 and y moves down by elementHeight + 10;
                // otherwise x moves right by elementWidth + 10. With 10 columns, width 100 and
                // height 25 and no title, the tenth element sits at x=1000 and the eleventh at
                // x=10, y=45.
                if (++count == numCols) {
                    x = 10;
                    y += elementHeight + 10;
                    count = 0;
                } else {
                    x += elementWidth + 10;
                }
            }

            // Writes the whole element text with the height that includes any title adjustment.
            mb.modifyMap(name, "*", "", translator.str("white", "white"), height, width, mapText.toString());

            return true;
        } catch (MapExistsException e) {
            out.println("<tr><td class=\"\">");
            Object args[] = {new StringBuffer().append("<STRONG>").append(name).append("</STRONG>").toString()};
            String msg = translator.format("createmap.notcreated.alreadyexists",
                    "Map {0} was not created since a map already exists with that name.", args);

            out.println(msg);
            out.println("</td></tr >");
        } catch (MapDataException e) {
            out.println("<tr><td class=\"\">");
            Object[] args = {new StringBuffer().append("<STRONG>").append(name).append("</STRONG>").toString()};
            String msg = translator.format("createmap.notcreated.corruptdata", "Map {0} was not created. Corrupt data!", args);
            out.println(msg);
            out.println("</td></tr >");
        } catch (IOException e) {
            out.println("<tr><td class=\"\">");
            Object[] args = {new StringBuffer().append("<STRONG>").append(name).append("</STRONG>").toString()};
            String msg = translator.format("createmap.notcreated", "Map {0} was not created.", args);
            out.println(msg);
            out.println("</td></tr >");
        }

        return false;
    }

    /**
     * Builds "field operator value". Type codes 0, 1, 4, 5, 6, 7 and 8 get the value without
     * quotes; any other type wraps it in single quotes. A non-empty where is appended with "and".
     * For example, a quoted-type Node with value m1 and where "Severity>3" gives "Node = 'm1' and
     * Severity>3". A non-relational source or a missing descriptor throws, and createEntities
     * catches that for each value.
     */
    protected String getFilterText(NCWDataSource os, String field, String value,
                                   String operator, String where)
            /*
             * Need to work out if value is an integer or a string
             * or something else so that we only quote if needed.
             */ {
        NCWFieldAddress address = new NCWFieldAddress(new NCWTableReference("alerts", "status"), field);
        NCWFieldDes fd = ((NCWRelationalDataSource) os).getFieldDescriptor(address);

        String filter;
        int fieldType = fd.getFieldType();

        if (fieldType == 0 || fieldType == 1 || fieldType == 6
                || fieldType == 4 || fieldType == 5 || fieldType == 7
                || fieldType == 8) {
            filter = new StringBuffer().append(field).append(" ").append(operator).append(" ").append(value).toString();
        } else {
            filter = new StringBuffer().append(field).append(" ").append(operator).append(" '").append(value).append("'")
                    .toString();
        }

        if (where != null && where.length() > 0) {
            filter = new StringBuffer().append(filter).append(" and ").append(where).toString();
        }

        return filter;
    }

    /**
     * Rejects null or empty names, then defers to Utility.validateNameString.
     */
    protected boolean validateName(String name) {
        if (name == null || (name.length() == 0)) {
            return false;
        }

        if (!Utility.validateNameString(name)) {
            return false;
        }

        return true;
    }

    /**
     * Replaces every character listed in the INVALID_NAME_CHARS system property with '_'; e.g.
     * with " /" as the list, "a b/c" becomes "a_b_c". When the property is unset, it loads
     * properties from Utility.illegalCharFile and returns the name unchanged on that call; later
     * calls see the list only if that load defined the property. Null gives "", and a failure is
     * logged and returns the name as far as it was processed.
     */
    protected String rationaliseName(String name) {
        if (name == null) {
            return "";
        }
        String invalidChar = null;
        try {
            if ((invalidChar = System.getProperty("INVALID_NAME_CHARS")) == null) {
                Utility.loadSystemProperties(Utility.illegalCharFile);
            } else {
                for (int i = 0; i < invalidChar.length(); i++) {
                    if (name.indexOf(invalidChar.charAt(i)) != -1) {
                        name = name.replace(invalidChar.charAt(i), '_');
                    }
                }
            }
        } catch (Exception e) {
            LogFile.println(new StringBuffer().append("EntityGenerator: Problem loading illegal char: ").append(e).toString());
        }
        return name;
    }

}
