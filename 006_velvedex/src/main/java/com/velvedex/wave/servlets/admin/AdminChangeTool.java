/*
 * Builds the add and change pages for SQL, CGI and command tools, and turns what those pages post
 * back into a ToolDescription for the ToolBox. getToolFromRequest is the single parser:
 * doUpdateRequest wraps its result in an add or modify request, and displayFailPage parses the
 * same post again to redraw the form with the user's input. Each draw method writes the
 * type-specific rows between drawFormStart and drawFormEnd. drawFormEnd closes the writer, so it
 * must be the last output of a page. The hidden "tooltype" field and the _PLATFORMS order tie what
 * is drawn to what is later parsed.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.tools.AddNewToolRequest;
import com.velvedex.wave.tools.ModifyExistingToolRequest;
import com.velvedex.wave.tools.NoSuchToolException;
import com.velvedex.wave.tools.ToolChangeRequest;
import com.velvedex.wave.tools.ToolChangeResponse;
import com.velvedex.wave.tools.ToolDescription;
import com.velvedex.wave.tools.ToolDescriptionComponent;
import com.velvedex.wave.tools.ToolExistsException;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the tool add and modify pages: draws the form of a SQL (type 0), CGI (type 2) or command
 * (type 4) tool and turns a posted form into a change request for the ToolBox.
 *
 * Mode 0 adds a tool, mode 1 changes one. The form posts "toolname", "tooltype", "acls" (comma
 * separated), "method", "showdocument", and for SQL tools "sql", "sqlforeach", "journal"; for CGI
 * tools "cgiurl", "cgifields" (comma separated field names), "target", "foreach",
 * "windowforeach"; for command tools "command.PLATFORM" and "enabled.PLATFORM".
 */
public abstract class AdminChangeTool extends AdminTool
{
    /**
     * One factory instance per servlet object; displayFailPage uses it to get a translator for the
     * session locale.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * The order here sets the order of the command rows on the form, and these names form the
     * "command." and "enabled." parameter suffixes.
     */
    protected static final String[] _PLATFORMS = { "Windows", "Solaris", "Linux", "HPUX", "AIX" };
    /**
     * Prefix put in front of each CGI field name, so "id, name" is stored as
     * "$selected_rows.id,$selected_rows.name".
     */
    private static final String _SELECTED_ROWS = "$selected_rows.";

    /**
     * The opening form tag of the page, posting back to its servlet.
     */
    protected abstract String getPageAction();

    /**
     * Returns the tool only when the ToolBox both finds it and returns a non-null value. A
     * NoSuchToolException is logged at debug level 1, and both failure paths end in the same
     * ServletException.
     */
    protected ToolDescription getToolDescription(String toolName) throws ServletException
    {
        try
        {
            ToolDescription tool = _toolBox.getToolDescription(toolName);
            if (tool != null)
                return tool;
        }
        catch (NoSuchToolException nste)
        {
            Utility.debug(1, "AdminChangeTool: " + nste.getMessage());
        }
        throw new ServletException("No tool " + toolName);
    }

    /**
     * Adds (mode 0) or changes (mode 1) the tool the form describes.
     */
    protected ToolChangeResponse doUpdateRequest(HttpServletRequest req, int mode)
    {
        ToolDescription tool = getToolFromRequest(req);
        // Any mode other than 0 is treated as a change, not only 1.
        ToolChangeRequest request = mode == 0 ? (ToolChangeRequest) new AddNewToolRequest(tool.getName(), tool)
            : new ModifyExistingToolRequest(tool.getName(), tool);
        return _toolBox.changeTool(request);
    }

    /**
     * The tool as the posted form gives it.
     */
    protected ToolDescription getToolFromRequest(HttpServletRequest req)
    {
        ToolDescription tool = new ToolDescription();
        tool.setName(param(req, "toolname").trim());
        // Only the exact strings "2" and "4" select CGI or command; a missing or unknown value
        // falls back to SQL (0).
        int type = "2".equals(req.getParameter("tooltype")) ? 2 : "4".equals(req.getParameter("tooltype")) ? 4 : 0;
        tool.setToolType(type);
        Vector acls = new Vector();
        // Empty pieces are dropped after trimming, so " a, ,b " gives the ACL list [a, b].
        StringTokenizer st = new StringTokenizer(param(req, "acls"), ",");
        while (st.hasMoreTokens())
        {
            String acl = st.nextToken().trim();
            if (acl.length() > 0)
                acls.add(acl);
        }
        tool.setAcls(acls);
        tool.setMethod(req.getParameter("method"));
        // Browsers post a checkbox only when it is checked, so the presence of the parameter is
        // the flag.
        tool.setShowDocument(req.getParameter("showdocument") != null);
        if (type == 0)
        {
            // The SQL part is always set, even when blank. The journal is added only when it has
            // non-blank text. Both take their for-each flag from the one "sqlforeach" box.
            tool.setSqlComponent(component("sql", param(req, "sql"), req.getParameter("sqlforeach")));
            if (param(req, "journal").trim().length() > 0)
                tool.setJournalComponent(component("journal", param(req, "journal"), req.getParameter("sqlforeach")));
        }
        else if (type == 2)
        {
            // Field names are rebuilt without spaces or empty entries; a separator is added only
            // once the buffer is non-empty, so no leading comma appears.
            StringBuffer fields = new StringBuffer();
            st = new StringTokenizer(param(req, "cgifields"), ",");
            while (st.hasMoreTokens())
            {
                String field = st.nextToken().trim();
                if (field.length() > 0)
                    fields.append(fields.length() == 0 ? "" : ",").append(_SELECTED_ROWS).append(field);
            }
            ToolDescriptionComponent cgi = component("execute", fields.toString(), req.getParameter("foreach"));
            cgi.setUrl(param(req, "cgiurl").trim());
            cgi.setTarget(param(req, "target"));
            cgi.setWindowForEach(req.getParameter("windowforeach"));
            // The target is stored on both the CGI part and the tool; drawCGIToolFormComponents
            // reads the tool's copy only when there is no CGI part.
            tool.setTarget(param(req, "target"));
            tool.setCGIComponent(cgi);
        }
        else
        {
            for (int i = 0; i < _PLATFORMS.length; i++)
            {
                String command = param(req, "command." + _PLATFORMS[i]);
                // A platform with a blank command gets no component at all, so its enabled box is
                // ignored. The path itself is stored untrimmed.
                if (command.trim().length() == 0)
                    continue;
                ToolDescriptionComponent cmd = component("command", null, req.getParameter("foreach"));
                cmd.setPlatform(_PLATFORMS[i]);
                cmd.setPath(command);
                // Overrides the true set in component() with the posted checkbox value for this
                // platform.
                cmd.setEnabled(req.getParameter("enabled." + _PLATFORMS[i]));
                tool.addCommandComponent(cmd);
            }
        }
        return tool;
    }

    /**
     * Shared builder for a tool part; every part starts enabled.
     */
    private static ToolDescriptionComponent component(String type, String text, String forEach)
    {
        ToolDescriptionComponent component = new ToolDescriptionComponent();
        component.setComponentType(type);
        component.setText(text);
        component.setForEach(forEach);
        component.setEnabled(true);
        return component;
    }

    /**
     * Turns a missing parameter into "", so callers can trim or tokenize without a null check.
     */
    private static String param(HttpServletRequest req, String name)
    {
        String value = req.getParameter(name);
        return value == null ? "" : value;
    }

    /**
     * Tells the user the tool was saved and leads back to the tool list.
     */
    protected void diplaySuccessFullPage(ToolChangeResponse response, HttpServletResponse res, int mode,
                                         NCWTranslator translator) throws IOException
    {
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        String title = translator.str("page.title.toolseditor", "Tools Editor");
        String[] styleSheets = { "/Admin/stylesheets/tools/toolchange.css" };
        pageHeading(out, title, null, null, null, null, styleSheets);
        out.println("<body>");
        doPageHead(out, title, null);
        // The name is converted to entities before it goes into the message text.
        Object[] args = { Utility.convertToEntities(response.getName()) };
        // OK sends a GET to the tool list.
        out.println("<form name=\"toolsaved\" action=\"/Admin/tools/\" method=\"GET\"><center><h3>");
        out.println(mode == 0 ? translator.format("tool.created", "The tool \"{0}\" has been created.", args)
            : translator.format("tool.modified", "The tool \"{0}\" has been modified.", args));
        out.println("</h3><input type=\"submit\" value=\"" + translator.str("printbutton.ok", "Ok") + "\">");
        out.println("</center></form></body></html>");
        out.close();
    }

    /**
     * Draws the form again with what the user posted and why the tool was not saved.
     */
    protected void displayFailPage(ToolChangeResponse response, HttpServletRequest req, HttpServletResponse res,
                                   int mode) throws ServletException, IOException
    {
        // The session is fetched without creating one, and the translator uses the locale stored
        // at login.
        NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"),
            "adminchangetool");
        // The post is parsed again, not taken from the failed request, so the form is redrawn
        // exactly as the user filled it in.
        ToolDescription tool = getToolFromRequest(req);
        String message;
        Object[] args = { Utility.convertToEntities(tool.getName()) };
        // A blank name is reported first, ahead of any ToolBox error. Otherwise a duplicate name
        // has its own message, and any other failure appends the escaped exception message, or
        // nothing when there is no exception.
        if (tool.getName().length() == 0)
            message = translator.str("tool.noname", "Please give the tool a name.");
        else if (response.getException() instanceof ToolExistsException)
            message = translator.format("tool.exists", "A tool with the name \"{0}\" already exists, please choose another.", args);
        else
            message = translator.format("tool.notsaved", "The tool \"{0}\" could not be saved: ", args)
                + Utility.convertToEntities(response.getException() == null ? "" : String.valueOf(response.getException().getMessage()));

        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        String[] styleSheets = { "/Admin/stylesheets/admin/style.css", "/Admin/stylesheets/tools/toolchange.css" };
        String[] scripts = { "/Admin/scripts/tools/edittool.js" };
        pageHeading(out, translator.str("page.title.toolseditor", "Tools Editor"), null, getScript(), scripts, null, styleSheets);
        // The redrawn form follows the posted type; any type other than 2 or 4 is drawn as SQL,
        // matching the fallback in getToolFromRequest.
        if (tool.getToolType() == 2)
            drawCGIToolFormComponents(out, tool, mode, message, translator);
        else if (tool.getToolType() == 4)
            drawCommandToolFormComponents(out, tool, mode, message, translator);
        else
            drawSQLToolFormComponents(out, tool, mode, message, translator);
    }

    /**
     * The form has a single for-each box, checked from the SQL part. On posting it applies to both
     * the SQL and the journal parts.
     */
    protected void drawSQLToolFormComponents(PrintWriter out, ToolDescription tool, int mode, String message,
                                             NCWTranslator translator)
    {
        drawFormStart(out, tool, 0, mode, message, translator);
        ToolDescriptionComponent sql = tool.getSqlComponent();
        ToolDescriptionComponent journal = tool.getJournalComponent();
        out.println("<tr><td>" + translator.str("tool.sql", "SQL") + "</td><td><textarea name=\"sql\" rows=\"5\" cols=\"60\">"
            + entities(sql == null ? null : sql.getText()) + "</textarea></td></tr>");
        out.println("<tr><td>" + translator.str("tool.journal", "Journal") + "</td><td><textarea name=\"journal\" rows=\"3\" cols=\"60\">"
            + entities(journal == null ? null : journal.getText()) + "</textarea></td></tr>");
        printCheckBox(out, "sqlforeach", translator.str("tool.foreach", "Run for each selected row"),
            sql != null && sql.getForEach());
        drawFormEnd(out, translator);
    }

    /**
     * The "Fields..." button relies on NCOWebtopShowFieldsDialog from edittool.js, which is loaded
     * by the page heading.
     */
    protected void drawCGIToolFormComponents(PrintWriter out, ToolDescription tool, int mode, String message,
                                             NCWTranslator translator)
    {
        drawFormStart(out, tool, 2, mode, message, translator);
        ToolDescriptionComponent cgi = tool.getCGIComponent();
        printTextField(out, "cgiurl", translator.str("tool.url", "URL"), cgi == null ? null : cgi.getUrl());
        out.println("<tr><td>" + translator.str("tool.fields", "Fields") + "</td><td><input type=\"text\" name=\"cgifields\" size=\"50\" value=\""
            + entities(cgi == null ? null : cgi.getFieldsString()) + "\">");
        out.println("<input type=\"button\" value=\"" + translator.str("tool.selectfields", "Fields...")
            + "\" onclick=\"NCOWebtopShowFieldsDialog();\"></td></tr>");
        printTextField(out, "target", translator.str("tool.target", "Target window"), cgi == null ? tool.getTarget() : cgi.getTarget());
        printCheckBox(out, "foreach", translator.str("tool.foreach", "Run for each selected row"), cgi != null && cgi.getForEach());
        printCheckBox(out, "windowforeach", translator.str("tool.windowforeach", "A window for each row"),
            cgi != null && cgi.getWindowForEach());
        drawFormEnd(out, translator);
    }

    /**
     * Each platform gets one row with a path and an enabled box. The one "foreach" box is checked
     * if any platform's command has for-each set, and on posting it is copied to every command.
     */
    protected void drawCommandToolFormComponents(PrintWriter out, ToolDescription tool, int mode, String message,
                                                 NCWTranslator translator)
    {
        drawFormStart(out, tool, 4, mode, message, translator);
        boolean forEach = false;
        for (int i = 0; i < _PLATFORMS.length; i++)
        {
            ToolDescriptionComponent cmd = tool.getCommandComponentByPlatform(_PLATFORMS[i]);
            forEach |= cmd != null && cmd.getForEach();
            out.println("<tr><td>" + _PLATFORMS[i] + "</td><td><input type=\"text\" size=\"50\" name=\"command."
                + _PLATFORMS[i] + "\" value=\"" + entities(cmd == null ? null : cmd.getPath()) + "\">"
                + "<input type=\"checkbox\" name=\"enabled." + _PLATFORMS[i] + "\""
                + (cmd == null || cmd.getEnabled() ? " checked" : "") + ">"
                + translator.str("tool.enabled", "Enabled") + "</td></tr>");
        }
        printCheckBox(out, "foreach", translator.str("tool.foreach", "Run for each selected row"), forEach);
        drawFormEnd(out, translator);
    }

    /**
     * The body, the form, the message and the fields every tool has: name, ACLs and, but for
     * command tools, the method and whether the result is shown.
     */
    private void drawFormStart(PrintWriter out, ToolDescription tool, int type, int mode, String message,
                               NCWTranslator translator)
    {
        String name = tool.getName() == null ? "" : tool.getName();
        out.println("<body onload=\"NCOWebtopInit();\">");
        // The type-switch links appear only when adding; a tool being changed keeps its type.
        if (mode == 0)
        {
            out.println("<p>" + translator.str("tool.type", "Tool type:")
                + " <a href=\"./?tooltype=0\">" + translator.str("tool.type.sql", "SQL") + "</a>"
                + " | <a href=\"./?tooltype=2\">" + translator.str("tool.type.cgi", "CGI") + "</a>"
                + " | <a href=\"./?tooltype=4\">" + translator.str("tool.type.command", "Command") + "</a></p>");
        }
        out.println(getPageAction());
        // The hidden field lets the post be parsed as the same type the form was drawn for.
        out.println("<input type=\"hidden\" name=\"tooltype\" value=\"" + type + "\">");
        out.println("<table class=\"bordersegmentTable\" border=\"0\" cellpadding=\"2\">");
        if (message != null)
            out.println("<tr><td colspan=\"2\" class=\"message\"><h3>" + message + "</h3></td></tr>");
        // When adding, the name is editable. When changing, it is shown as text and posted in a
        // hidden field, so the modify request still names the tool but the user cannot rename it.
        if (mode == 0)
            printTextField(out, "toolname", translator.str("tool.name", "Name"), name);
        else
            out.println("<tr><td>" + translator.str("tool.name", "Name") + "</td><td><input type=\"hidden\" name=\"toolname\" value=\""
                + entities(name) + "\">" + entities(name) + "</td></tr>");
        out.println("<tr><td>" + translator.str("tool.acls", "ACLs") + "</td><td><input type=\"text\" name=\"acls\" size=\"40\" value=\""
            + entities(tool.getAclsString()) + "\"><input type=\"button\" value=\"" + translator.str("description.acls", "ACLs...")
            + "\" onclick=\"NCOWebtopShowAclsDialog();\"></td></tr>");
        // Command tools have no method or show-result rows.
        if (type != 4)
        {
            out.println("<tr><td>" + translator.str("tool.method", "Method") + "</td><td><select name=\"method\">"
                + "<option" + (tool.getMethod() == ToolDescription.GET ? " selected" : "") + ">GET</option>"
                + "<option" + (tool.getMethod() == ToolDescription.POST ? " selected" : "") + ">POST</option></select></td></tr>");
            printCheckBox(out, "showdocument", translator.str("tool.showdocument", "Show the result"), tool.getShowDocument());
        }
    }

    /**
     * Both buttons post as "Op", so the handler tells them apart by value ("OK" or "Cancel"). The
     * writer is closed here, so nothing may be written after this call.
     */
    private void drawFormEnd(PrintWriter out, NCWTranslator translator)
    {
        out.println("<tr><td colspan=\"2\" align=\"right\"><input type=\"submit\" name=\"Op\" value=\"OK\" class=\"okCancelButton\">"
            + " <input type=\"submit\" name=\"Op\" value=\"Cancel\" class=\"okCancelButton\"></td></tr>");
        out.println("</table></form></body></html>");
        out.close();
    }

    /**
     * Only the value is escaped; labels come from the translator and are written as they are.
     */
    private void printTextField(PrintWriter out, String name, String label, String value)
    {
        out.println("<tr><td>" + label + "</td><td><input type=\"text\" name=\"" + name + "\" size=\"50\" value=\""
            + entities(value) + "\"></td></tr>");
    }

    private void printCheckBox(PrintWriter out, String name, String label, boolean checked)
    {
        out.println("<tr><td></td><td><input type=\"checkbox\" name=\"" + name + "\"" + (checked ? " checked" : "") + ">"
            + label + "</td></tr>");
    }

    /**
     * Treats null as "", so empty fields show blank rather than "null".
     */
    private static String entities(String value)
    {
        return value == null ? "" : Utility.convertToEntities(value);
    }
}
