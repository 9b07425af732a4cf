/*
 * Admin servlet that turns the distinct values of one alerts.status field into filtered entities,
 * one per value, and can lay those entities out on a new map. A GET, or a POST whose Op value
 * matches no navigation button, renders the form through doLoadPage, printPage and printTableForm,
 * which call writeMetricComponents, writeMapOptionTable and printButtons. A POST with no Op
 * parameter comes from the unnamed Generate button and runs doCreateEntities. That method calls
 * createEntities to query the chosen data source and register entities with EntityEngine, then
 * calls createMap to build a grid layout through MapBox. Every entry point first passes
 * isValidAdmin, and each step takes its translator from the session's login.locale.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWOSUtils;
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
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds its pages on helpers inherited from NCOAdminServlet, such as pageHeading, errorMessage,
 * writeReturnButton and the session and admin checks. Instances keep no per-request state, so
 * concurrent requests share only the translator factory and the constant fields.
 */
public class EntityGenerator extends NCOAdminServlet {
    /**
     * Holds the same form tag string that init passes to registerAction.
     */
    private static final String _pageAction = "<FORM action=./EntityGenerator METHOD=POST>";

    /**
     * Serves as the fallback label for the entitypage.entityeditor key. doPost compares Op against
     * the same translated text, so a button label and its test must use the same key and default.
     */
    private String _entityPage = "Entity Editor";

    private String _mapPage = "Map Editor";

    private String _thisPage = "Back";

    /**
     * MessageFormat pattern for a query with no filter, where {0} is the chosen field name.
     */
    private static String _sql = "select {0} from alerts.status;";

    /**
     * MessageFormat pattern for a filtered query, where {1} is the raw text of the WHERE form
     * field.
     */
    private static String _sqlWhere = "select {0} from alerts.status where {1};";

    /**
     * These names match the literals that printPage hands to the data source swap script.
     */
    private static final String FORM_NAME = "generate_form";

    private static final String SELECT_ONE_NAME = "OSNAME";

    private static final String SELECT_TWO_NAME = "field";

    private static final String SELECT_TWO_ID = "selectField";

    /**
     * Only one factory exists and every request shares it; each method fetches its own translator
     * from it for the session locale.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Registers the form action and the error value with the base servlet before any request is
     * served.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        super.registerAction("<FORM action=./EntityGenerator METHOD=POST>");

        super.registerErrorValue(errorReturnValue);
    }

    /**
     * Dispatches on the Op parameter. The navigation buttons all submit a named Op value, and the
     * Generate button has no name, so a missing Op means the user asked for generation.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The encoding must be set before the first getParameter call, otherwise non-ASCII field
        // values and names are decoded with the container's default.
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        if (!isValidAdmin(req, res)) {
            return;
        }

        // getSession(false) relies on the session that isValidAdmin has already required, so the
        // locale lookup happens only after that check.
        NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale) req.getSession(false).getAttribute("login.locale"), "EntityGenerator");

        String value = req.getParameter("Op");

        if (value != null) {
            if (value.equals(returnValue)) {
                gotoAdminMenuURL(req, res);
                return;
            }
            // Compares against the translated label, so it matches only when the page was rendered
            // with the same locale and bundle key.
            if (value.equals(translator.str("entitypage.entityeditor", _entityPage))) {
                res.sendRedirect("/Admin/Entities/");

                return;
            }
            if (value.equals(translator.str("mappage.mapeditor", _mapPage))) {
                res.sendRedirect("/Admin/Maps/");

                return;
            }
            // Any other Op value, such as the Back button on the results page, unless the base
            // servlet's returnValue matches it first, renders the form again.
            doLoadPage(req, res);
        } else {
            // Op is absent, so the Generate Entities button was pressed.
            doCreateEntities(req, res);
        }
    }

    /**
     * GET always shows the blank generation form after the admin check.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        if (!isValidAdmin(req, res)) {
            return;
        }

        doLoadPage(req, res);
    }

    /**
     * Writes a complete HTML page. pageHeading opens the document and this method closes the form,
     * body and html tags.
     */
    private void printPage(HttpServletRequest req, PrintWriter out) {
        NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale) req.getSession(false).getAttribute("login.locale"), "EntityGenerator");

        // The script is included in the heading so that the OSNAME select's onChange handler,
        // swapOptions, exists when the page loads.
        String script = NCOAdminServlet.getDataSourceSwapScript("generate_form", "OSNAME", "field", "selectField");

        pageHeading(out, translator.str("pageheading.entitygenerator", "Entity Generator"), null, script);

        out.println("<form name=\"generate_form\" method=\"post\">");

        // A constant hidden input, so the form always submits at least one named parameter.
        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");
        printTableForm(req, out);

        out.println("</form>");

        out.println("</body>");

        out.println("</html>");
    }

    /**
     * Emits the explanation text and the parameter table. The field list and the metric field list
     * come from the default data source, whatever Object Server the select shows.
     */
    private void printTableForm(HttpServletRequest req, PrintWriter out) {
        NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale) req.getSession(false).getAttribute("login.locale"), "entitygenerator");

        out.println(translator.str("printtableform.uniqueentities", "This form can be used to generate unique entities based on a field in the Object Server."));

        out.println(translator.str("printtableform.uniqueentity", "A unique entity will be generated for each unique field value."));

        out.println(translator.str("printtableform.generatedentities", "The generated entities will be filtered entities in the form"));

        // The angle brackets are written as HTML entities so the browser shows them as text and
        // does not parse them as tags.
        out.println("<BR><BR><CENTER>" + translator.str("printtableform.example", "'&lt;fieldname&gt; = &lt;unique value&gt; and (where clause)', eg) Node like 'machine' and Severity>3") + "</CENTER>");

        out.println("<p><strong>");
        out.println(translator.str("printtableform.generatornote", " Note: This will create entities based on a snapshot of the ObjectServer's"));

        out.print(translator.str("printtableform.datasubmission", "data at the time of submission."));
        out.println("</strong>");

        out.println("<HR><P>");

        out.println("<CENTER>");

        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\"><tr><td class=\"borderSegment\">");

        out.println("<table border=1 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\"><tr><td class=\"borderSegment\">");

        out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");

        out.println("<TR><TH COLSPAN=2 class=\"borderSegment\">" + translator.str("printtableform.generationparameters", "Entity Generation Parameters") + "</TH><TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.objectserver", "Object Server:") + "</TD>");

        out.println("<TD class=\"borderSegment\">");
        // Changing the Object Server triggers the swap script that printPage included in the
        // heading.
        out.println("<SELECT SIZE=\"1\" NAME=\"OSNAME\" onChange=\"swapOptions();\">");
        int j = 1;

        // Lists every registered data source by name, and only the one whose name equals the
        // default data source's name is marked SELECTED.
        java.util.Set osNames = NCWDataSourceFactory.getInstance().getDataSources().keySet();

        java.util.Iterator it = osNames.iterator();

        String osName;
        while (it.hasNext()) {
            osName = (String) it.next();

            // The default data source is preselected
            if (osName.equals(NCWDataSourceFactory.getInstance().getDefaultDataSource().getName()))
                out.println("<OPTION VALUE=\"" + osName + "\" SELECTED>" + osName);
            else {
                out.println("<OPTION VALUE=\"" + osName + "\">" + osName);
            }

            j++;
        }

        out.println("</SELECT></td></tr>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.field", "Field:") + "</TD>");

        // createEntities reads this select back as the FIELD parameter.
        out.println("<TD class=\"borderSegment\"><SELECT SIZE=\"1\" NAME=\"FIELD\"  ID=\"selectField\">");

        NCWDataSource objserv = null;
        try {
            // objserv stays null if this call throws, and writeMetricComponents then receives
            // null.
            objserv = NCWDataSourceFactory.getInstance().getDefaultDataSource();

            NCWTableReference tableRef = new NCWTableReference("alerts", "status");
            // The cast assumes the default data source is relational. Any failure, including a
            // failed cast, is printed and leaves the field select with no options, while the page
            // still renders.
            String[] allfields = ((com.velvedex.ncw.datasource.NCWRelationalDataSource) objserv).getFieldNames(tableRef);
            // Sorting keeps the option order stable, whatever order getFieldNames returns.
            allfields = Utility.sortStringArray(allfields);

            for (int i = 0; i < allfields.length; i++) {
                out.println("<OPTION VALUE=\"" + allfields[i] + "\">" + allfields[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        out.println("</SELECT></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.where", "Where:") + "</TD>");

        // Free SQL condition. It narrows the query and, when ADDWHERE is ticked, is also appended
        // to each entity filter.
        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"WHERE\" VALUE=\"\"></TR>");

        out.println("<TR>");
        // The checkbox submits "true" only when ticked. createEntities treats a missing parameter
        // as false.
        out.println("<TD ALIGN=right class=\"borderSegment\"><INPUT NAME=\"ADDWHERE\" SELECTED TYPE= \"checkbox\" class=\"checkbox\" VALUE=\"true\"></TD>");

        out.println("<TD class=\"borderSegment\" align=left>" + translator.str("printtableform.addwhereclause", "Add Where clause to entity filter") + "</TD></tr>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.view", "View:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><SELECT NAME=VIEW>");
        // "default" is offered first and preselected, followed by each view name ViewBox returns.
        out.println("<OPTION VALUE=default SELECTED>&lt;default&gt;");

        ViewBox viewbox = ViewBox.getInstance();
        String[] views = viewbox.getViews();

        // A null views array leaves only the default option.
        if (views != null)
            for (int n = 0; n < views.length; n++) {
                out.println("<OPTION VALUE=" + views[n] + ">" + views[n]);
            }
        out.println("</SELECT></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.entitygroup", "Entity Group:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"GROUP\" VALUE=\"\"></TR>");

        // Adds the metric label, metric function and metric field row inside the same parameter
        // table.
        writeMetricComponents(out, objserv, translator);

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.nameprefix", "Name Prefix:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"PREFIX\" VALUE=\"\"></TR>");

        out.println("</TR></TD></TABLE>");
        out.println("</TR></TD></TABLE></TABLE>");

        writeMapOptionTable(out, translator);

        out.println("<P>");

        printButtons(out, translator);
    }

    /**
     * Writes the Map Options table. Each input name here is a parameter that createMap reads back.
     */
    protected void writeMapOptionTable(PrintWriter out, NCWTranslator translator) {
        out.println("<P>" + translator.str("optionmap.simplemapcanbecreated", "A simple map containing the generated entities can be created using the options below"));

        out.println("<P>");

        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\"><tr><td class=\"borderSegment\">");

        out.println("<table border=1 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\"><tr><td class=\"borderSegment\">");

        out.println("<TABLE BORDER=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");

        out.println("<TR><TH COLSPAN=2 class=\"borderSegment\">" + translator.str("printtableform.mapoption", "Map Options") + "</TH></TR>");

        out.println("<TR>");
        out.println("<TD ALIGN=right class=\"borderSegment\"><INPUT NAME=\"CREATEMAP\" TYPE= \"checkbox\" class=\"checkbox\" VALUE=\"true\"></TD>");

        out.println("<TD class=\"borderSegment\" align=left>" + translator.str("printtableform.createmap", "Create Map") + "</TD></tr>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.mapname", "Map Name:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"MAP\" VALUE=\"\"></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.maptitle", "Map Title:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"MAPTITLE\" VALUE=\"\"></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.numberofcolumns", "Number of Columns:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><SELECT NAME=COLUMNS>");

        // Offers 1 to 99 columns, with 10 preselected. The list never offers zero, which the map
        // height division needs.
        for (int i = 1; i < 100; i++) {
            if (i == 10)
                out.println("<OPTION VALUE=" + i + " SELECTED>" + i);
            else {
                out.println("<OPTION VALUE=" + i + ">" + i);
            }
        }
        out.println("</SELECT></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.mapelementwidth", "Element Width:") + "</TD>");

        // Default element size is 100 by 25 pixels. createMap falls back to 75 by 25 if either
        // value fails to parse.
        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"ENTITYWIDTH\" VALUE=\"100\"></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.mapelementheight", "Element Height:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><INPUT TYPE=text class=\"textfield\" NAME=\"ENTITYHEIGHT\" VALUE=\"25\"></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.mapelementtype", "Element Type:") + "</TD>");

        // The chosen value becomes the map element keyword. createMap gives "button" its own
        // attribute layout and any other value the monitor attribute set.
        out.println("<TD class=\"borderSegment\"><SELECT NAME=BUTTONTYPE>");

        out.println("<OPTION VALUE=button>" + translator.str("select.option.buttontype.button", "button"));
        out.println("<OPTION VALUE=monitor>" + translator.str("select.option.buttontype.monitor", "monitor"));

        out.println("</SELECT></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.mapactiontype", "Action Type:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><SELECT NAME=ENTITYACTION>");
        out.println("<OPTION VALUE=none>&lt;none&gt;");
        out.println("<OPTION VALUE=ael SELECTED>" + translator.str("select.option.action.ael", "Active Event List"));

        out.println("<OPTION VALUE=lel>" + translator.str("select.option.action.lel", "Lightweight Event List"));

        out.println("<OPTION VALUE=table>" + translator.str("select.option.action.table", "TableView"));
        out.println("</SELECT></TD></TR>");

        out.println("<TR><TD class=\"borderSegment\" align=right>" + translator.str("printtableform.maplegend", "Legend:") + "</TD>");

        out.println("<TD class=\"borderSegment\"><SELECT NAME=LEGEND>");
        out.println("<OPTION VALUE=none>" + translator.str("select.option.legend.none", "&lt;none&gt;"));
        out.println("<OPTION VALUE=Label SELECTED>" + translator.str("select.option.legend.label", "Label"));

        out.println("<OPTION VALUE=Count>" + translator.str("select.option.legend.count", "Count"));
        out.println("</SELECT></TD></TR>");

        out.println("</TABLE>");
        out.println("</TD></TR></TABLE>");
        out.println("</TD></TR></TABLE>");
    }

    /**
     * Writes the action buttons. The help cell appears only when helpButtonRequired is true, and
     * the return button gets its own row spanning four columns.
     */
    private void printButtons(PrintWriter out, NCWTranslator translator) {
        out.println("<center><table>");
        out.println("<tr>");

        out.println("<td align=\"center\">");
        // This submit button has no name attribute, so pressing it sends no Op parameter and
        // doPost routes the request to doCreateEntities.
        out.println("<input type=\"submit\" width=\"150\" style=\"width:150\" value=\"" + translator.str("printtableform.mapgenerateentities", "Generate Entities") + "\"");

        out.println("</td>");

        out.println("<td align=\"center\">");
        // Named Op, so its translated label is the value doPost compares to redirect to the entity
        // editor.
        out.println("<input type=\"submit\" width=\"150\" style=\"width:150\" value=\"" + translator.str("entitypage.entityeditor", _entityPage) + "\" name=\"Op\">");

        out.println("</td>");
        out.println("<td align=\"center\">");
        out.println("<input type=\"submit\" width=\"150\" style=\"width:150\" value=\"" + translator.str("mappage.mapeditor", _mapPage) + "\" name=\"Op\">");

        out.println("</td>");
        if (helpButtonRequired()) {
            out.println("<td align=\"center\">");

            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_entity_generator.htm", null, 150, translator);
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
     * Without a caller locale, labels are translated for English (US).
     */
    protected void printSecondaryButtons(PrintWriter out) {
        java.util.Locale locale = new java.util.Locale("en", "us");
        printSecondaryButtons(out, locale);
    }

    /**
     * Writes the buttons under the results page. They include Back, which submits an Op value that
     * doPost does not redirect on, so the form is shown again.
     */
    protected void printSecondaryButtons(PrintWriter out, java.util.Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "entitygenerator");

        out.println("<center><table>");
        out.println("<tr>");

        out.println("<td>");
        out.println("<input type=\"submit\" value=\"" + translator.str("thispage.back", _thisPage) + "\" name=\"Op\" width=\"150\" style=\"width:150\" >");

        out.println("</td>");
        if (returnButtonRequired()) {
            out.println("<td>");

            writeReturnButton(out);
            out.println("</td>");
        }
        out.println("<td>");
        out.println("<input type=\"submit\" value=\"" + translator.str("entitypage.entityeditor", _entityPage) + "\" name=\"Op\" width=\"150\" style=\"width:150\" >");

        out.println("</td>");
        out.println("<td>");
        out.println("<input type=\"submit\" value=\"" + translator.str("mappage.mapeditor", _mapPage) + "\" name=\"Op\" width=\"150\" style=\"width:150\" >");

        out.println("</td>");
        if (helpButtonRequired()) {
            out.println("<td align=\"center\">");

            writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_entity_generator.htm", null, 150, translator);
        }
        out.println("</tr>");
        out.println("</table></center><br><br>");
    }

    /**
     * Performs three checks in order: a valid session, a non-null user name, then admin rights.
     * The first failure returns false and the caller stops handling the request.
     */
    private boolean isValidAdmin(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        if (!validateSession(req, res)) {
            return false;
        }

        String username = getUserName(req, res);

        if (username == null)
            return false;

        if (!isUserAdmin(req, res)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the results page. Failed per-value messages and the created entity names appear in
     * one bordered table, followed by the map outcome when a map was requested.
     */
    private void doCreateEntities(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        java.util.Locale locale = (java.util.Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "entitygenerator");

        String osName = req.getParameter("OSNAME");
        // Availability is checked before the response writer is obtained, so the error page is the
        // only output on failure.
        if (!NCWDataSourceFactory.getInstance().isDataSourceAvailable(osName)) {
            errorMessage(req, res, translator.str("pageheading.entitygenerator", "Entity Generator"), new StringBuffer().append(translator.str("errormessage.connectionlost", "Error generating entities. Connection lost to ObjectServer:")).append(osName).toString());

            return;
        }

        String group = req.getParameter("GROUP");

        String createMap = req.getParameter("CREATEMAP");
        String mapName = req.getParameter("MAP");

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();

        pageHeading(out, translator.str("pageheading.entitygenerator", "Entity Generator"), null);

        out.println("<form name=\"generate_form\" method=\"post\">");

        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");

        // Collects a line for each failure. createEntities appends to it, and this method appends
        // one more line if generation throws.
        StringBuffer messageBuffer = new StringBuffer();
        Vector entities = null;
        try {
            // entities stays null if createEntities throws, and also when it returns null because
            // FIELD or VIEW was missing or the query returned no list.
            entities = createEntities(req, messageBuffer);
        } catch (Exception e) {
            if (Utility.debug()) {
                e.printStackTrace();
            }
            // Failures are always logged. A stack trace is printed only in debug mode.
            LogFile.println(new StringBuffer().append("EntityGenerator.doCreateEntities() caught exception ").append(e.getMessage()).toString());
            messageBuffer.append(translator.str("errormessage.generationfailed", "Error generating entities.")).append("<br class=\"bordersegment\">");
        }
        out.println("<CENTER>");
        String messages = messageBuffer.toString();

        out.println("<P><table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\" width=\"50%\">");

        out.println("<tr><td class=\"borderSegment\">");

        out.println("<TABLE BORDER=1 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\" width=\"100%\">");

        out.println("<tr><td class=\"borderSegment\">");

        out.println("<TABLE BORDER=0 cellpadding=0 cellspacing=4 class=\"bordersegmentTable\" width=\"100%\">");

        // The Failed Tasks section appears only when at least one message was collected.
        if (messages.length() > 0) {
            out.println("<tr><th class=\"borderSegment\" align=center>");
            out.println(translator.str("docreateentities.failedtasks", "Failed Tasks"));
            out.println("</th></tr>");
            out.println("<tr><td class=\"borderSegment\">");
            out.println(messages);
            out.println("<p class=\"borderSegment\">");
            out.println("</td></tr>");
        }

        if (entities != null) {
            // An empty vector, where every value was rejected, skips the Completed Tasks section
            // and the map as well.
            if (entities.size() > 0) {
                out.println("<tr><th class=\"borderSegment\" align=center>");
                out.println(translator.str("docreateentities.completedtasks", "Completed Tasks"));
                out.println("</th></tr>");
                // Any non-empty CREATEMAP value requests a map. The checkbox sends "true".
                if ((createMap != null) && (!createMap.equals(""))) {
                    // createMap writes its own failure row to the same response writer, so a
                    // failed map shows its reason inline and the link row is skipped.
                    if (createMap(entities, req, res)) {
                        out.println("<tr><td class=\"borderSegment\">");
                        out.println(translator.str("docreateentities.themap", "The map"));
                        // Links to the new map under /Map/ with the raw MAP parameter. createMap
                        // may store the map under a rationalised name with spaces replaced.
                        String url = buildRedirectURL(req, new StringBuffer().append("/Map/").append(mapName).toString());

                        out.print(new StringBuffer().append("<A HREF=\"").append(url).append("\" TARGET = _blank>").append(mapName).append("</A> ").toString());

                        out.println(translator.str("docreateentities.beencreated", "has been created with the entities below."));

                        out.println("</td></tr>");
                    }
                }
                // A blank group name gets the fixed default-group heading. A named group is put
                // into the translated pattern through its {0} placeholder.
                if ((group != null) && (!group.equals(""))) {
                    Object[] args = { group };
                    String msg = new StringBuffer().append("<TR><TH class=\"borderSegment\">").append(translator.str("docreateentities.genentitiesadded", "Generated Entities (added to {0} group)")).append("</TH></TR>").toString();

                    out.println(java.text.MessageFormat.format(msg, args));
                } else {
                    out.print("<TR><TH class=\"borderSegment\">");

                    out.print(translator.str("docreateentities.genentitiesaddeddefault", "Generated Entities (added to default group)"));

                    out.println("</TH></TR>");
                }
                out.println("<tr><td align=center class=\"borderSegment\"><SELECT NAME=OUTPUT SIZE=10 WIDTH=\"300\" style=\"width:300;\">");

                // Lists the created names, as returned by createEntities, in a ten-row select box.
                for (int i = 0; i < entities.size(); i++) {
                    out.println(new StringBuffer().append("<OPTION VALUE=\"").append(entities.get(i)).append("\">").append(entities.get(i)).append("</OPTION>").toString());
                }

                out.println("</select></td></tr>");
            }
        }
        out.println("<tr><td align=center class=\"borderSegment\">");
        out.println("&nbsp;</td></tr>");

        out.println("</TABLE>");
        out.println("</TD></TR></TABLE>");
        out.println("</TD></TR></TABLE>");

        out.println("<P>");

        // Uses the session locale so the Back and editor labels match what doPost compares.
        printSecondaryButtons(out, locale);

        out.println("</form>");

        out.println("</body>");

        out.println("</html>");
        out.close();
    }

    /**
     * Runs the query, turns each value returned into an entity name and filter, and registers the
     * entity. It returns the names actually added, or null when FIELD or VIEW is missing or the
     * query gives no result list. Per-value failures are added to messageBuffer and do not stop
     * the loop.
     */
    private Vector createEntities(HttpServletRequest req, StringBuffer messageBuffer)
            throws Exception {
        NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale) req.getSession(false).getAttribute("login.locale"), "entitygenerator");

        String field = req.getParameter("FIELD");
        String view = req.getParameter("VIEW");
        String where = req.getParameter("WHERE");
        String addWhere = req.getParameter("ADDWHERE");
        String prefix = req.getParameter("PREFIX");

        String value;
        String osName = req.getParameter("OSNAME");

        // Both parameters come from the form's selects, so they are normally present. Without them
        // no query runs.
        if ((field != null) && (view != null)) {

            Vector generatedEntityNames = new Vector();

            String metricLabel = req.getParameter("METRICLABEL");
            String metricShow = req.getParameter("METRICSHOW");
            String metricOf = req.getParameter("METRICOF");

            String group = req.getParameter("GROUP");

            // The session's connection sessions travel with the query request to the data source.
            NCWConnectionSessions connectionSessions = (NCWConnectionSessions) req.getSession().getValue("datasource.connectionsessions");

            NCWDataSource os = NCWDataSourceFactory.getInstance().getDataSource(osName);

            EntityEngine ee = EntityEngine.getInstance();

            String sql = "";
            // An empty WHERE uses the plain pattern. For example FIELD=Node and WHERE="Severity>3"
            // produce "select Node from alerts.status where Severity>3;".
            if ((where != null) && (where.length() == 0)) {
                Object[] args = { field };
                sql = java.text.MessageFormat.format(_sql, args);
            } else {
                Object[] args = { field, where };
                sql = java.text.MessageFormat.format(_sqlWhere, args);
            }

            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();

            request.setConnectionSessions(connectionSessions);

            request.setSQL(sql);

            // The result is cast to the simple SQL result type, and its list holds the rows for
            // the selected field.
            NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) os.doQuery(request);

            java.util.List data = results.getResultsList();

            // A null list makes the method return null, which doCreateEntities treats the same as
            // a missing parameter.
            if (data != null) {
                Vector uniqueEntries = NCWOSUtils.getUniqueFieldValues(data);

                for (int i = 0; i < uniqueEntries.size(); i++) {
                    value = (String) uniqueEntries.get(i);

                    // A missing prefix becomes empty so that it concatenates cleanly below.
                    prefix = prefix == null ? "" : prefix;

                    // Use the configured conversion for the value as entity name, falling back to the prefixed raw value
                    String name = value;
                    // Any failure falls back to the prefixed raw value. This covers a non-numeric
                    // value that Integer.parseInt rejects, no conversion found, and a data source
                    // config that is not an NCWOSConfig.
                    try {
                        NCWConversions conversions = ((NCWOSConfig) os.getDataSourceConfig()).getConversions();

                        NCWConversionKey key = new NCWConversionKey();
                        key.setField(field);
                        // Conversions are keyed by field and integer value. With prefix "S", value
                        // "5" and a conversion text "Major" for that key, the name becomes
                        // "SMajor".
                        key.setValue(Integer.parseInt(value));

                        NCWConversion conversion = conversions.getConversion(key);

                        name = new StringBuffer().append(prefix).append(conversion.getConversion()).toString();
                    } catch (Exception e) {
                        // For example prefix "host_" and value "alpha" give "host_alpha".
                        name = new StringBuffer().append(prefix).append(value).toString();
                    }

                    // Spaces become underscores before validation, so "my host" is checked as
                    // "my_host".
                    name = rationaliseName(name);

                    // A rejected name is reported with HTML entities in place of special
                    // characters and skipped. No entity is added for it.
                    if (!validateName(name)) {
                        messageBuffer.append(translator.str("rationalizename.cantcreateentitywithname", "Cannot create entity with name '"));

                        messageBuffer.append(Utility.convertToEntities(name));
                        messageBuffer.append("'<br class=\"bordersegment\">");
                    } else {
                        try {
                            String filter = "";
                            // The WHERE text is appended to the filter only when ADDWHERE parses
                            // as true. Otherwise the filter matches just the field value.
                            if ((addWhere != null) && (addWhere.length() > 0) && (Boolean.valueOf(addWhere).booleanValue())) {
                                filter = getFilterText(os, field, value, "=", where);
                            } else {
                                filter = getFilterText(os, field, value, "=", "");
                            }

                            // The filter always uses the unconverted value, so a converted name
                            // such as "SMajor" still filters on the original numeric value.
                            ee.addEntity(group, name, filter, view, metricLabel, metricShow, metricOf, -1, true, true, false);

                            generatedEntityNames.add(name);
                        } catch (Exception e) {
                            Object[] args = { name };
                            String msg = java.text.MessageFormat.format("Caught exception trying to add entity {0}.", args);

                            if (Utility.debug()) {
                                e.printStackTrace();
                            }
                            messageBuffer.append(new StringBuffer().append(msg).append("<br class=\"bordersegment\">").toString());
                        }
                    }
                }

                return generatedEntityNames;
            }
        }

        // Reached when FIELD or VIEW is missing or the result list is null.
        return null;
    }

    /**
     * Sets the content type, renders the form through printPage and closes the writer.
     */
    private void doLoadPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        res.setContentType(InserterConstants.TEXT_HTML);

        PrintWriter out = res.getWriter();

        printPage(req, out);

        out.close();
    }

    /**
     * Writes the metric row. The label box is prefilled with the translated metric label, "Sum" is
     * preselected among the functions, and the field list holds only descriptor types 0, 1 and 6,
     * with Tally preselected if present.
     */
    protected void writeMetricComponents(PrintWriter out, NCWDataSource os, NCWTranslator translator) {
        // Each entry is both the submitted METRICSHOW value and the suffix of its metric.value
        // translation key.
        String[] showValues = { "Average", "Count", "Sum", "Minimum", "Maximum" };

        String entityMetricLabel = "Metric:";

        String entityMetricShow = "Sum";

        String entityMetricOf = "Tally";

        // The label is looked up in the ael.uiresources bundle, with the same key that monitors
        // use, and "Metric:" is the fallback.
        String translatedMetricLabel = translateMetricLabel(entityMetricLabel, translator.getLocale());

        out.println("<TR><TD NOWRAP class=\"borderSegment\"> " + translator.str("printtableform.metric", "Metric:") + "<input type=\"text\" class=\"textfield\" name=\"METRICLABEL\" value=" + "\"" + translatedMetricLabel + "\"" + " size=\"12\" maxlength=\"50\">");

        out.print(translator.str("printtableform.label", "(label)") + "</TD>");

        out.println("<TD class=\"borderSegment\"><SELECT NAME=METRICSHOW>");
        for (int i = 0; i < showValues.length; i++) {
            if (showValues[i].equals(entityMetricShow))
                out.println(new StringBuffer().append("<OPTION VALUE=").append(showValues[i]).append(" SELECTED +>").append(translator.str(new StringBuffer().append("metric.value.").append(showValues[i]).toString(), showValues[i])).toString());
            else {
                out.println(new StringBuffer().append("<OPTION VALUE=").append(showValues[i]).append(">").append(translator.str(new StringBuffer().append("metric.value.").append(showValues[i]).toString(), showValues[i])).toString());
            }
        }

        out.println("</SELECT>");
        out.print(translator.str("printtableform.of", " of"));
        out.println(" <SELECT NAME=METRICOF>");

        NCWTableReference tableRef = new NCWTableReference("alerts", "status");
        try {
            // A null os, which happens when printTableForm could not fetch the default data
            // source, throws here. The exception is caught below and the select is left empty.
            String[] fieldnames = ((com.velvedex.ncw.datasource.NCWRelationalDataSource) os).getFieldNames(tableRef);

            fieldnames = Utility.sortStringArray(fieldnames);

            for (int n = 0; n < fieldnames.length; n++) {
                NCWFieldAddress address = new NCWFieldAddress(tableRef, fieldnames[n]);

                // Fields with no descriptor are left out of the list.
                NCWFieldDes fieldDes = ((com.velvedex.ncw.datasource.NCWRelationalDataSource) os).getFieldDescriptor(address);

                if (fieldDes != null) {
                    int fieldType = fieldDes.getFieldType();

                    // Only numeric field types can be used as a metric
                    if ((fieldType == 0) || (fieldType == 1) || (fieldType == 6)) {

                        if (fieldnames[n].equals(entityMetricOf))
                            out.println(new StringBuffer().append("<OPTION VALUE=").append(fieldnames[n]).append(" SELECTED >").append(fieldnames[n]).toString());
                        else {
                            out.println(new StringBuffer().append("<OPTION VALUE=").append(fieldnames[n]).append(">").append(fieldnames[n]).toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed, and the select is still closed so that the table markup stays
            // balanced.
            e.printStackTrace();
        }
        out.println("</SELECT></TD></TR>");
    }

    /**
     * Translates a label with the ael.uiresources bundle rather than this servlet's own bundle.
     */
    private String translateMetricLabel(String label, java.util.Locale locale) {
        NCWTranslator labelTranslator = _tranFactory.getTranslator(locale, "ael.uiresources");

        return labelTranslator.str("monitor.metric.label", label);
    }

    /**
     * Creates an empty map sized for the grid, then fills it through modifyMap with one text line
     * per element. It returns true on success. Each failure writes its own table row through the
     * response writer and returns false.
     */
    protected boolean createMap(Vector entities, HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        NCWTranslator translator = _tranFactory.getTranslator((java.util.Locale) req.getSession(false).getAttribute("login.locale"), "AdminServlets");

        req.getParameter("CREATEMAP");
        String name = req.getParameter("MAP");
        String elementType = req.getParameter("BUTTONTYPE");
        String legend = req.getParameter("LEGEND");
        String action = req.getParameter("ENTITYACTION");

        String osName = req.getParameter("OSNAME");

        // The writer is the one doCreateEntities already uses, so these rows land inside its
        // results table.
        PrintWriter out = res.getWriter();

        // Only a missing MAP parameter is caught here. An empty name is rejected by validateName
        // below.
        if (name == null) {
            out.println("<tr><td class=\"bordersegment\">");

            out.println(translator.str("createmap.entitymapnotcreated.nomap", "Entity map was not created since no map was specified!"));

            out.println("</td</tr>");

            return false;
        }

        // The map name gets the same space-to-underscore rule as entity names before validation.
        name = rationaliseName(name);

        if (!validateName(name)) {
            out.println("<tr><td class=\"bordersegment\">");

            Object[] args = { name };
            String msg = java.text.MessageFormat.format(new StringBuffer().append(translator.str("createmap.map", "Map")).append(" <STRONG> {0} </STRONG>").append(translator.str("createmap.notcreated.invalidchar", "was not created since its name contains invalid characters!")).toString(), args);

            out.println(msg);

            out.println("</td></tr>");

            return false;
        }

        if (entities == null) {
            out.println("<tr><td class=\"bordersegment\">");

            Object[] args = { name };
            String msg = java.text.MessageFormat.format(new StringBuffer().append(translator.str("createmap.map", "Map")).append(" <STRONG> {0} </STRONG>").append(translator.str("createmap.notcreated.noentities", "was not created since no entities were created!")).toString(), args);

            out.println(msg);

            out.println("</td></tr>");

            return false;
        }
        try {
            // If either dimension fails to parse, both reset to 75 by 25, so a valid width with a
            // bad height still becomes 75.
            int elementWidth = 75;
            int elementHeight;
            try {
                elementWidth = Integer.parseInt(req.getParameter("ENTITYWIDTH"));
                elementHeight = Integer.parseInt(req.getParameter("ENTITYHEIGHT"));
            } catch (Exception e) {
                elementWidth = 75;
                elementHeight = 25;
            }

            int numCols = 10;
            try {
                // A missing or non-numeric COLUMNS value gives 5 columns. The form's default is
                // 10.
                numCols = Integer.parseInt(req.getParameter("COLUMNS"));
            } catch (Exception e) {
                numCols = 5;
            }

            // Map size from the grid of elements with a 10 pixel spacing
            int width = numCols * elementWidth + (11 * numCols + 2);

            // Integer division counts full rows beyond the first. For example 25 entities in 10
            // columns with height 25 give 25 + 2*35 + 30 = 125. The width line above gives, with
            // 10 columns of 100 pixels, 10*100 + 112 = 1112.
            int height = elementHeight + entities.size() / numCols * (elementHeight + 10) + 30;

            MapBox mb = MapBox.getInstance();

            // createMap throws MapExistsException if a map of that name already exists. The catch
            // below reports it.
            mb.createMap(name, "", translator.str("white", "white"), width, height, "*");

            StringBuffer mapText = new StringBuffer(255);

            // Elements start at (10,10). A title moves the first row down to y=30.
            int x = 10;
            int y = 10;

            String showTitle = req.getParameter("MAPTITLE");
            // A non-empty title adds a text element at y=20 and 20 pixels of height.
            if ((showTitle != null) && (!showTitle.equals(""))) {
                mapText.append(new StringBuffer().append("text(name=\"").append(name).append("\",label=\"").append(showTitle).append("\",x=10,y=20,font=\"Helvetica\",size=20,justify=\"center\",style=\"p\",color=\"").append(translator.str("black", "black")).append("\")").toString());

                mapText.append("\n");
                y = 30;
                height += 20;
            }

            int count = 0;
            for (int i = 0; i < entities.size(); i++) {
                String entityName = (String) entities.get(i);

                // "button" elements get action, legend and datasource attributes. Any other type
                // also gets the monitor display flags.
                if (elementType.equals("button")) {
                    mapText.append(new StringBuffer().append(elementType).append("(name=\"").append(entityName).append("\",label=\"").append(entityName).append("\",x=").append(x).append(",y=").append(y).append(",w=").append(elementWidth).append(",h=").append(elementHeight).append(",entity=\"").append(entityName).append("\",action=\"").append(action).append("\",target=\"_blank\",legend=\"").append(legend).append("\",datasource=\"").append(osName).append("\")").toString());
                } else {
                    mapText.append(new StringBuffer().append(elementType).append("(name=\"").append(entityName).append("\",label=\"").append(entityName).append("\"").append(",datasource=\"").append(osName).append("\"").append(",x=").append(x).append(",y=").append(y).append(",w=").append(elementWidth).append(",h=").append(elementHeight).append(",entity=\"").append(entityName).append("\",action=\"").append(action).append("\",target=\"_blank\",legend=\"").append(legend).append("\",show entity name=\"true\",show total=\"true\",show metric=\"true\"").append(",show lowest=\"true\",show highest=\"true\")").toString());
                }

                mapText.append("\n");

                // After numCols elements the next one starts a new row at x=10, elementHeight+10
                // lower. Otherwise x moves right by elementWidth+10. With width 100, the second
                // element sits at x=120.
                if (++count == numCols) {
                    x = 10;
                    y += elementHeight + 10;

                    count = 0;
                } else {
                    x += elementWidth + 10;
                }
            }

            // Writes the full element text and the final height, including any extra title height,
            // to the map created above.
            mb.modifyMap(name, "*", "", translator.str("white", "white"), height, width, mapText.toString());

            return true;
        } catch (com.velvedex.wave.map.MapExistsException e) {
            // Each catch writes a row that names the map, and then control falls through to return
            // false.
            out.println("<tr><td class=\"bordersegment\">");

            Object[] args = { name };
            String msg = java.text.MessageFormat.format(new StringBuffer().append(translator.str("createmap.map", "Map")).append(" <STRONG> {0} </STRONG> ").append(translator.str("createmap.notcreated.alreadyexists", "was not created since a map already exists with that name.")).toString(), args);

            out.println(msg);
            out.println("</td></tr >");
        } catch (com.velvedex.wave.map.MapDataException e) {
            out.println("<tr><td class=\"bordersegment\">");

            Object[] args = { name };
            String msg = java.text.MessageFormat.format(new StringBuffer().append(translator.str("createmap.map", "Map")).append(" <STRONG> {0} </STRONG>").append(translator.str("createmap.notcreated.corruptdata", "was not created. Corrupt data!")).toString(), args);

            out.println(msg);
            out.println("</td></tr >");
        } catch (IOException e) {
            out.println("<tr><td class=\"bordersegment\">");

            Object[] args = { name };
            String msg = java.text.MessageFormat.format(new StringBuffer().append(translator.str("createmap.map", "Map")).append(" <STRONG> {0} </STRONG>").append(translator.str("createmap.notcreated", "was not created.")).toString(), args);

            out.println(msg);
            out.println("</td></tr >");
        }

        // Reached only after one of the caught map exceptions.
        return false;
    }

    /**
     * Builds "field op value", for example "Node = 'alpha'" for a type outside the unquoted list,
     * and appends " and " plus the where text when it is non-empty. The cast assumes os is
     * relational.
     */
    protected String getFilterText(NCWDataSource os, String field, String value, String operator, String where) {
        NCWFieldAddress address = new NCWFieldAddress(new NCWTableReference("alerts", "status"), field);

        // A field with no descriptor makes the next line throw. createEntities catches that and
        // reports it for the entity being added.
        NCWFieldDes fd = ((com.velvedex.ncw.datasource.NCWRelationalDataSource) os).getFieldDescriptor(address);

        int fieldType = fd.getFieldType();

        String filter;
        // These field types are compared unquoted, all others as quoted strings
        if ((fieldType == 0) || (fieldType == 1) || (fieldType == 6) || (fieldType == 4) || (fieldType == 5) || (fieldType == 7) || (fieldType == 8)) {
            // Types 0, 1, 4, 5, 6, 7 and 8 are written bare, so value 5 on such a field gives
            // "Severity = 5".
            filter = new StringBuffer().append(field).append(" ").append(operator).append(" ").append(value).toString();
        } else {
            // Every other type puts the value in single quotes, as it came from the query.
            filter = new StringBuffer().append(field).append(" ").append(operator).append(" '").append(value).append("'").toString();
        }

        // With where "Severity>3" the result becomes, for example, "Node = 'alpha' and
        // Severity>3".
        if ((where != null) && (where.length() > 0)) {
            filter = new StringBuffer().append(filter).append(" and ").append(where).toString();
        }

        return filter;
    }

    /**
     * Rejects null and empty names first, then defers to Utility.validateNameString for the
     * allowed characters.
     */
    protected boolean validateName(String name) {
        if ((name == null) || (name.length() == 0)) {
            return false;
        }

        if (!Utility.validateNameString(name)) {
            return false;
        }

        return true;
    }

    /**
     * Turns null into an empty string, which validateName then rejects. A non-null name only has
     * each space replaced by an underscore.
     */
    protected String rationaliseName(String name) {
        if (name == null) {
            return "";
        }

        name = name.replace(' ', '_');

        return name;
    }
}
