/*
 * Serves the administrator pages for listing, creating, changing and deleting maps kept by the
 * MapBox singleton, with group choices taken from the ACLManager. Both GET and POST first pass
 * session, user and admin checks; GET then shows the map list, while POST dispatches on the hidden
 * Op form field. Op leads either to a process method, which writes a form, or to a do method,
 * which changes MapBox and then draws the next page. The page buttons set Op through JavaScript
 * written by printPreviewScript, so the Op strings written there and in makeMapForm must equal the
 * ones doPost compares against. The same script can embed an editor applet in the list page and
 * send Create and Modify clicks either to it or to the HTML forms.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.abstractmap.VisualColor;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.MapDataException;
import com.velvedex.wave.map.MapExistsException;
import com.velvedex.wave.map.NoSuchMapException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Maps extends NCOAdminServlet {

    /**
     * Shared group registry; makeMapForm reads its names with getAcls to fill the group selector
     * of the create and modify forms.
     */
    ACLManager aclmanager = ACLManager.getInstance();
    /**
     * Shared map store: every read (list, properties, map text) and every change (create, modify,
     * delete) made by this servlet goes through it.
     */
    MapBox mapbox = MapBox.getInstance();
    /**
     * The four plugin settings are read from system properties once, when the class is
     * initialised, and each falls back to the default given here; printPreviewScript writes them
     * into the object and embed markup.
     */
    protected static String _classid = System.getProperty("plugin.classid",
            "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93");
    /**
     * insertObject uses this as the object codebase, after switching its scheme to https when the
     * request is secure.
     */
    protected static String _iedownload = System
            .getProperty(
                    "plugin.iedownload",
                    "http://java.sun.com/products/plugin/autodl/jinstall-1_4-windows-i586.cab#Version=1,4,0,0");
    /**
     * Written as the type param of the applet and object tags and as the type attribute of the
     * embed tag.
     */
    protected static String _type = System.getProperty("plugin.type",
            "application/x-java-applet;version=1.4.2");
    /**
     * Written straight after the request context path in the embed tag's pluginspage attribute.
     */
    protected static String _pluginpage = System.getProperty("plugin.page",
            "http://java.sun.com/products/plugin/index.jsp");

    /**
     * Select which of the three branches makeMapForm draws: the create, modify or delete form.
     */
    static final int OP_CREATE = 1;
    static final int OP_MOD = 2;
    static final int OP_DEL = 3;
    /**
     * Per-request translators come from this factory, keyed by the request locale and a bundle
     * name: maps for page text and colors for color names.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory
            .getInstance();

    // Error texts and button labels
    private final String _errorCreate = "while creating Map";
    private final String _errorModify = "while modifying Map";
    private final String _errorDelete = "while deleting Map";
    /**
     * Fallback text for the form-values error in doCreateMap.
     */
    private final String _problemValues = "There was a problem reading the form values submitted.";
    private final String pageTitle = "Map Browser";
    private final String htmlPageTitle = "HTML Map Editor";
    private final String errorReturnValue = "Return to Map Browser";
    private final String createValue = "Create Map";
    private final String modifyValue = "Modify Map";
    private final String deleteValue = "Delete Map";
    private final String previewValue = "Preview Map..";

    /**
     * createMapValue is the Op value the create form's main button posts, and doPost matches it as
     * the untranslated literal Create This Map.
     */
    private final String createMapValue = "Create This Map";
    private final String cancelValue = "Cancel";
    private final String modifyMapValue = "OK";
    private final String deleteMapValue = "Delete This Map";

    /**
     * Opens the form on every page; its name Maps is what the generated JavaScript looks up as
     * document.forms["Maps"], and makeMapForm's buttons reach the same form as document.forms[0].
     * init registers it with the base class.
     */
    private static String pageAction = "<form name=\"Maps\" action=\"./Maps\" method=\"post\">";
    /**
     * Option values of the create form's color selector; each is shown through the colors
     * translator but posted back in this English form.
     */
    private static final String[] colors = { "white", "red", "blue", "black",
            "pink", "orange", "yellow", "green", "magenta", "cyan",
            "lightGray", "darkGray" };
    /**
     * Used when a map has no stored color, when the modify form posts an empty color, and in place
     * of a color VisualColor cannot parse.
     */
    private static final String DEFAULT_MAP_BACKDROPCOLOR = "white";

    // ---------------------------------------------------------------------
    // Servlet Methods
    // ---------------------------------------------------------------------

    public String getServletInfo() {
        return "Maps Admin Servlet";
    }

    /**
     * super.init runs first so the base class is set up before the form tag is registered with it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        super.registerAction(pageAction);
    }

    /**
     * Order matters here: the translators and the return label are set up first, the request
     * encoding is set to UTF-8 before any parameter is read, and only after the session, user and
     * admin checks does Op pick a handler. A failed check returns at once with no further output
     * from this method.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");
        NCWTranslator colorTranslator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "colors");
        // VisualColor.translator is a static field, so this assignment is seen by every request
        // and holds the colors translator of the most recent POST.
        VisualColor.translator = colorTranslator;

        // Registers the translated return label with the base class before any handler runs; a
        // posted Op equal to this same translated text is routed to processMainPage below.
        super
                .registerErrorValue(translator.str(
                        "errormessage.returntomapbrowser",
                        "Return to Map Browser"));

        // Must come before the first getParameter call, since the servlet API applies the encoding
        // only to parameters not yet parsed.
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        if (!validateSession(req, res))
            return;
        req.getServletPath();

        // Make sure we have a valid user
        String username = getUserName(req, res);
        if (username == null)
            return;

        // Make sure the user is an admin user
        if (!isUserAdmin(req, res))
            return;

        // Op is the hidden field the page buttons fill in through JavaScript just before
        // submitting.
        String value = req.getParameter("Op");

        if (value == null) {
            errorMessage(req, res, "with form submission", translator.str(
                    "errormessage.problemreadingformvals",
                    "There was a problem reading the form values submitted."));
        } else {
            // Some Op values are compared as fixed English strings and others as translated text,
            // matching how each button writes them: the list page's script posts createValue,
            // modifyValue and deleteValue and the create form posts createMapValue, all
            // untranslated, while the modify form's OK, the delete form's confirm button and every
            // Cancel post the translated label, so those are compared through the same translator
            // keys.
            if (value.equals("Create Map"))
                processCreateMap(req, res);
            else if (value.equals("Create This Map"))
                doCreateMap(req, res);
            else if (value.equals("Modify Map"))
                processModifyMap(req, res);
            else if (value.equals(translator.str("errormessage.ok", "OK")))
                doModifyMap(req, res);
            else if (value.equals("Delete Map"))
                processDeleteMap(req, res);
            else if (value.equals(translator.str(
                    "errormessage.deletethismap", "Delete This Map")))
                doDeleteMap(req, res);
            else if (value.equals(returnValue))
                gotoAdminMenuURL(req, res);
            else if (value.equals(translator.str("errormessage.cancel",
                    "Cancel"))
                    || value.equals(translator.str(
                            "errormessage.returntomapbrowser",
                            "Return to Map Browser")))
                processMainPage(req, res);
            else {
                // Any Op value not matched above gets a generic error page asking the user to go
                // back and resubmit.
                errorMessage(req, res, translator.str(
                        "errormessage.fromMapForm", "from Map Form"), translator
                        .str("errormessage.gobackresubmit",
                                "please go back and resubmit"));
            }
        }
    }

    /**
     * GET needs no Op: once the session, user and admin checks pass it draws the map list, without
     * doPost's translator and color setup.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        if (!validateSession(req, res))
            return;

        // Make sure we have a valid user
        String username = getUserName(req, res);
        if (username == null)
            return;

        // Make sure the user is an admin user
        if (!isUserAdmin(req, res))
            return;

        processMainPage(req, res);
    }

    /**
     * Writes the document head and the opening of the body. title and section are each optional
     * and are joined with " - " only when both are given; for example, a null title with the
     * section HTML Map Editor gives just that section. The same text goes into both the title
     * element and the h2 heading, and the preview script goes into the head, so every page drawn
     * through this method carries all the JavaScript helpers.
     */
    public void pageHeading(HttpServletRequest req, PrintWriter out,
            String title, String section, String script,
            NCWTranslator translator) {

        out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        out.print("<html><head>");

        out.print("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        printPreviewScript(req, out, translator);
        out.println("<title>");

        if (title != null) {
            out.print(title);
            if (section != null)
                out.print(" - ");
        }
        if (section != null) {
            out.print(section);
        }

        out.println("</title>");

        out.println("<link rel=stylesheet TYPE=\"text/css\" href=\""
                + NCW_STYLESHEET + "\" title=\"Default\">");
        out.println("</head>");

        out.println("<body>");

        out.print("<h2>");

        if (title != null) {
            out.print(title);
            if (section != null)
                out.print(" - ");
        }
        if (section != null) {
            out.print(section);
        }

        out.println("</h2>");

        out.println("<hr>");
    }

    /**
     * Draws the map list page inside the Maps form: a list box of map names, the Create, Modify,
     * Delete and Preview buttons, an optional Help button, the optional editor applet and an
     * optional return button. The list box is named MAPS, so the selected name posts under the
     * same parameter the process and do methods read.
     */
    private void processMainPage(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        res.setContentType("text/html; charset=utf-8");

        // Repeated here so the return label is also set on GET requests and after the do methods,
        // which reach this page without the registration in doPost.
        super
                .registerErrorValue(translator.str(
                        "errormessage.returntomapbrowser",
                        "Return to Map Browser"));

        PrintWriter out = res.getWriter();

        pageHeading(req, out, translator.str("errormessage.mapeditor",
                "Map Browser"), null, null, translator);

        out.println(pageAction);

        out.println("<center>");
        out
                .println("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" class=\"\">");

        out.println("<tr><td class=\"\">");
        out
                .println("<table border=\"0\" class=\"\" cellpadding=\"1\" cellspacing=\"4\">");

        out.println("<tr><td valign=\"top\" class=\"\">");

        // The id maplist is what the script's reloadBrowser looks up, and the name MAPS is what
        // getMapName reads and what the form posts.
        out
                .println("<select name=\"MAPS\" title=\""
                        + translator.str("errormessage.mapeditor",
                                "Map Browser") + "\" size=\""
                        + getFormSelectSize() + "\"" + "id='maplist'"
                        + " width=\"" + getFormSelectWidth() + "\""
                        + " style=\"width:" + getFormSelectWidth() + ";\">");

        // Need to sort the list !
        String[] maps = Utility.sortStringArray(mapbox.getMaps(),
                I18NLocale.getLocale(req));

        // A map is listed only if its parsed page exists and is not dynamic; a name MapBox reports
        // but cannot find is logged and skipped, so one missing map does not stop the rest of the
        // list.
        for (int n = 0; n < maps.length; n++) {
            try {
                ParsedMapPage pmp = mapbox.getParsedMapPage(maps[n]);
                if ((pmp != null) && (!pmp.getDynamic())) {
                    I18NLocale.getLocale(req);
                    // No value attribute is written, so by HTML rules the option text itself is
                    // what the form posts as MAPS.
                    out.println("<option>" + maps[n]);
                }
            } catch (NoSuchMapException nsme) {
                LogFile
                        .println("-------> DEBUG: Maps.java no map called:"
                                + maps[n]);
            }
        }

        out.println("</select>");
        out.println("</td>");

        out.println("<td valign=\"top\" class=\"\">");
        out.println("<table>");

        out.println("<tr><td class=\"\">");
        // Stays empty until a button's script sets it; doPost dispatches on it.
        out.println("<input type=\"hidden\" value=\"\" name=\"Op\" >");
        // Create calls document.createMap, which insertEditorApplet points at newPoll or newHTML
        // depending on the browser, so the click either defers to the editor applet or posts Op as
        // createValue.
        out
                .println("<input type=\"button\" class=\"submitViaHrefCmdButton\" value=\""
                        + translator.str("errormessage.createmap",
                                "Create Map")
                        + "\" name=\"b\""
                        + " style=\"width:100%;\" onclick=\"document.createMap( );\" >");
        out.println("</td></tr><tr><td class=\"\">");

        // The Modify button calls document.modifyMap, which starts as loadHTML and may be switched
        // to loadPoll by insertEditorApplet.
        insertModifyButton(out, translator);

        out.println("</td></tr><tr><td class=\"\">");
        // Delete bypasses the applet and posts the untranslated deleteValue through submitOp,
        // which doPost matches as the literal Delete Map.
        out
                .println("<input type=\"button\" class=\"submitViaHrefCmdButton\" value=\""
                        + translator.str("errormessage.deletemap",
                                "Delete Map")
                        + "\" name=\"b\""
                        + " style=\"width:100%;\" onclick=\"submitOp( '"
                        + deleteValue + "');\">");

        out
                .println("</td></tr><tr><td class=\"\">&nbsp;</td></tr><tr><td class=\"\">");

        // Preview opens the selected map in a new window using the script's getUrl; with nothing
        // selected it shows an alert instead of submitting.
        out
                .println("<input type=\"button\" class=\"submitViaHrefCmdButton\" value=\""
                        + translator.str("errormessage.previewmap",
                                "Preview Map..")
                        + "\" name=\"b\""
                        + " style=\"width:100%;\" onclick=\"preview()\">");

        out.println("</td></tr>");

        // The Help button gets two topics, one for the applet editor and one for the HTML forms,
        // and the script's showHelp chooses between them by editorAvailable at click time.
        if (helpButtonRequired()) {
            out.println("<tr><td class=\"\">");
            String javaEditorHelp = req.getContextPath()
                    + "/help/CHDCJIGE.html#xF1139404151096";
            String htmlEditorHelp = req.getContextPath()
                    + "/help/CHDFBJHD.html#CHDFBJHD";
            writeMainPageHelpButton(out, javaEditorHelp, htmlEditorHelp, null,
                    "style=\"width:100%;\"", translator);
            out.print("</td></tr>");
        }

        out.println("<tr><td align=\"center\" valign=\"middle\" class=\"\">");

        // The raw Cookie header is passed on to insertEditorApplet, and insertEmbed writes it into
        // the embed tag's Set-Cookie attribute.
        String cookie = req.getHeader("Cookie");
        insertMapEditorApplet(out, cookie);
        out.println("</td></tr>");

        out.println("</table>");
        out.println("</td></tr>");

        out.println("<tr><td colspan=\"2\" align=\"center\" class=\"\">");
        // A non-breaking space keeps the table cell from being empty when no return button is
        // shown.
        if (returnButtonRequired()) {
            writeReturnButton(out);
        } else {
            out.println("&nbsp;");
        }
        out.println("</td></tr></table>");

        out.println("</td></tr>");
        out.println("</table>");
        out.println("</center></form></body></html>");
        // Closing the writer ends the response, so nothing can be written to the page after this.
        out.close();
    }

    /**
     * Writes the showHelp script and a Help button and returns true, or writes nothing and returns
     * false when help is off. showHelp opens the applet-editor topic when editorAvailable is true
     * at click time and the HTML-editor topic otherwise, in a window named help. width is written
     * as raw attribute text, for example style="width:100%;".
     */
    private boolean writeMainPageHelpButton(PrintWriter out,
            String javaEditorHelpUrl, String htmlEditorHelpUrl,
            String className, String width, NCWTranslator translator) {
        if (helpButtonRequired()) {
            out
                    .println("<script language=\"JavaScript\">\n"
                            + "function showHelp(javaEditorHelpTopic, htmlEditorHelpTopic)\n"
                            + "{\n"
                            + "if (editorAvailable)\n"
                            + "{" // Java Editor is running, so use its help
                            + "topic = javaEditorHelpTopic;\n"
                            + "}\n"
                            + "else\n"
                            + "{" // Java Editor not running so use Help for HTML
                            // Editor
                            + "topic = htmlEditorHelpTopic;\n"
                            + "}\n\n"
                            + "window.open(topic,\"help\");\n" + "}" + "</script>");

            // If one has not been passed use the default CSS Class so the
            // button matches the other button.
            if ((className == null) || (className.length() == 0)) {
                out
                        .print("<INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                                + " value=\""
                                + translator.str("printbutton.help", "Help")
                                + "\""
                                + " name=\"Help\" "
                                + width
                                + " onClick=\"showHelp('"
                                + javaEditorHelpUrl
                                + "','"
                                + htmlEditorHelpUrl
                                + "')\"" + ">");
            } else { // Otherwise just use the one passed
                out.print("<INPUT TYPE=button value=\""
                        + translator.str("printbutton.help", "Help") + "\" "
                        + width + " onClick=\"showHelp('" + javaEditorHelpUrl
                        + "','" + htmlEditorHelpUrl + "')\"" + className + "="
                        + "\"" + className + "\">");
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the empty create form. The main button gets createMapValue as its Op value but the
     * translated label as its text, so the English literal doPost compares against is what gets
     * posted, whatever language the user sees.
     */
    private void processCreateMap(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        pageHeading(req, out, null, translator.str(
                "errormessage.htmlmapeditor", "HTML Map Editor"));
        out.println(pageAction);

        makeMapForm(req, OP_CREATE, out, null, translator.str(
                "makemapform.EnternewMapdetails", "Enter new Map details below"),
                createMapValue, translator.str(
                        "errormessage.createthismap", "Create This Map"),
                translator.str("errormessage.cancel", "Cancel"),
                translator.str("errormessage.cancel", "Cancel"));
        out.close();
    }

    /**
     * Checks the posted name and group, creates the map, then calls processModifyMap with the same
     * request, whose MAPS parameter now names the new map, so the user goes straight on to the
     * modify form for it. Each failed check writes an error page and returns before createMap is
     * called.
     */
    private void doCreateMap(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        String newname = req.getParameter("MAPS");
        String aclname = req.getParameter("ACL");
        String bgImage = req.getParameter("BACKDROPIMAGE");
        String bgColor = req.getParameter("BACKDROPCOLOR");
        String height = req.getParameter("HEIGHT");
        String width = req.getParameter("WIDTH");

        // Both sizes are parsed before any other check; Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric HEIGHT or WIDTH.
        int w = Integer.parseInt(width);
        int h = Integer.parseInt(height);

        if (newname != null) {
            // The checks run in a fixed order and the first failure decides the message; for
            // example, a b,c contains a space at index 1 and a comma, and the space is reported.
            int v = newname.indexOf(" ");
            if (v > 0) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str("errormessage.Mapnamecannotcontainspace",
                                "A Map name cannot contain a space."));
                return;
            }

            int c = newname.indexOf(",");
            if (c > -1) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str("errormessage.Mapnamecannotcontaincomma",
                                "A Map name cannot contain a comma (,)."));
                return;
            }

            int dq = newname.indexOf("\"");
            if (dq > -1) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str("errormessage.Mapnamecannotcontainquotes",
                                "A Map name cannot contain quotes (\")."));
                return;
            }

            // A one-character name fails here, and so does an empty one: with length 0 it passes
            // the three indexOf checks above and is then rejected by this one.
            if (newname.length() < 2) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str("errormessage.Mapnamemustbemorethan1char",
                                "A Map name must be more than 1 character long."));
                return;
            }

            // Utility.validateNameString is the last character check; its error text says only
            // letters, digits, underscore and dot are allowed.
            if (!Utility.validateNameString(newname)) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str(
                                "errormessage.illegalname",
                                "A Map name can only contain alpha-numeric, '_' and '.' characters."));
                return;
            }

            // The create form preselects the * option, so a form submitted unchanged still carries
            // a group.
            if (aclname == null) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .str("errormessage.selectACLformap.",
                                "You need to select an group for this map."));
                return;
            }

            try {
                // The color is stored as posted, which from the create form is one of the English
                // names in colors.
                mapbox.createMap(newname, bgImage, bgColor, w, h, aclname);
            } catch (MapExistsException e) {
                // The new name is passed as the format argument of the translated already-exists
                // message.
                Object[] namearg = { newname };
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), translator
                        .format("errormessage.nameexists", e.getMessage(),
                                namearg));
                return;
            } catch (IOException e) {
                errorMessage(req, res, translator.str(
                        "errormessage.creatingmaps", _errorCreate), e
                        .getMessage());
                return;
            } catch (MapDataException e) {
            }
        } else {
            errorMessage(req, res, translator.str(
                    "errormessage.creatingmaps", _errorCreate), translator
                    .str("errormessage.problemreadingformvals",
                            _problemValues));
            return;
        }

        processModifyMap(req, res);
        return;

    }

    /**
     * Shows the modify form for the map named by MAPS, or an error page if none was selected. It
     * is reached from the list page's Modify path and right after a successful create.
     */
    private void processModifyMap(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        String name = req.getParameter("MAPS");

        if (name == null) {
            errorMessage(req, res, translator.str(
                    "errormessage.modifyingmaps", _errorModify), translator
                    .str("errormessage.noMapformodification",
                            "You have not selected a Map for modification."));
            return;
        }

        // The content type is set before getWriter so that the writer encodes the page as UTF-8.
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        pageHeading(req, out, null, translator.str(
                "errormessage.htmlmapeditor", "HTML Map Editor"));
        out.println(pageAction);
        // Here the OK button's Op value and its label are the same translated text, which doPost
        // compares through the same errormessage.ok key.
        makeMapForm(req, OP_MOD, out, name, translator.str(
                "makeMapForm.ModifyMapbelow", "Modify the Map below"),
                translator.str("errormessage.ok", "OK"),
                translator.str("errormessage.ok", "OK"),
                translator.str("errormessage.cancel", "Cancel"),
                translator.str("errormessage.cancel", "Cancel"));
        out.close();
    }

    /**
     * Saves the modify form: it reads the posted group, image, color, sizes and map text,
     * normalises the color, passes all of these with the request locale to MapBox.modifyMap, and
     * then redraws the map list. A MapDataException from the store becomes an error page carrying
     * its message.
     */
    private void doModifyMap(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        String mapname = req.getParameter("MAPS");
        req.getSession();
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "maps");

        if (mapname == null) {
            errorMessage(req, res, translator.str(
                    "errormessage.modifyingmaps", _errorModify), translator
                    .str("errormessage.noMapformodification",
                            "You have not selected a Map for modification."));
            return;
        }

        req.getParameter("ORGNAME");
        String aclname = req.getParameter("ACL");
        String backdropimage = req.getParameter("BACKDROPIMAGE");
        String backdropcolor = req.getParameter("BACKDROPCOLOR");
        String str_height = req.getParameter("HEIGHT");
        // Integer.parseInt throws NumberFormatException here for an empty or non-numeric size.
        int height = Integer.parseInt(str_height);
        String str_width = req.getParameter("WIDTH");
        int width = Integer.parseInt(str_width);
        String mapdata = req.getParameter("MAPDATA");

        try {
            // The color check works by comparison: parsing a deliberately meaningless string gives
            // the text of VisualColor's fallback color. A posted color that parses to that same
            // text without literally being that text is treated as unrecognised and replaced with
            // white; any other color is stored as its defaultColorString. So unrecognised text
            // ends up as white, while a value equal to the fallback's own text is kept.
            if (backdropcolor != null && !backdropcolor.equals("")) {
                String defaultVisualColorStr = VisualColor.parseColorString("thisisjustrubbishtogetdefaultcolor").colorString();
                String backdropVisualColorStr = VisualColor.parseColorString(backdropcolor).colorString();
                if (backdropVisualColorStr.equals(defaultVisualColorStr) && !backdropcolor.equals(defaultVisualColorStr)) {
                    // The color could not be parsed, so fall back to white
                    backdropcolor =  "white";  
                } else {
                    backdropcolor = VisualColor.parseColorString(backdropcolor).defaultColorString();
                }
            } else {
                // A null or empty color falls back to DEFAULT_MAP_BACKDROPCOLOR before modifyMap
                // is called.
                backdropcolor = DEFAULT_MAP_BACKDROPCOLOR;
            }
            // Note the argument order: height comes before width here, the reverse of createMap's
            // width, height.
            mapbox.modifyMap(mapname, aclname, backdropimage, backdropcolor,
                    height, width, mapdata, locale);
        } catch (MapDataException e) {
            errorMessage(req, res, translator.str(
                    "errormessage.modifyingmaps", _errorModify), e.getMessage());
            return;
        }

        // Now go back to main page
        processMainPage(req, res);
    }

    /**
     * Shows a confirmation form for the selected map. Nothing is deleted until its confirm button
     * posts the translated Delete This Map label back to doPost, which routes it to doDeleteMap.
     */
    private void processDeleteMap(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        String name = req.getParameter("MAPS");

        if (name == null) {
            errorMessage(req, res, translator.str(
                    "errormessage.deletingmaps", _errorDelete), translator
                    .str("errormessage.notselectedMapfordeletion.",
                            "You have not selected a Map for deletion."));
            return;
        }

        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        pageHeading(req, out, null, translator.str("errormessage.deletemap",
                "Delete Map"), null);

        out.println(pageAction);
        makeMapForm(req, OP_DEL, out, name, translator.str(
                "makeMapFrom.DeleteMapbelow", "Delete Map below"),
                translator.str(
                        "errormessage.deletethismap", "Delete This Map"),
                translator.str(
                        "errormessage.deletethismap", "Delete This Map"),
                translator.str("errormessage.cancel", "Cancel"),
                translator.str("errormessage.cancel", "Cancel"));
        out.close();

    }

    /**
     * Deletes the map named by MAPS and redraws the list on success. An IOException from the store
     * is shown as the translated resource-file message followed by the exception's own text.
     */
    private void doDeleteMap(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        String name = req.getParameter("MAPS");

        if (name != null) {
            try {
                // processMainPage runs only after deleteMap returns, so the list is read from
                // MapBox after the deletion.
                mapbox.deleteMap(name);
                processMainPage(req, res);
                return;
            } catch (IOException ioe) {
                errorMessage(req, res, translator.str(
                        "errormessage.deletingmaps", _errorDelete), translator
                        .str(
                                "errormessage.problemaccesssingresourcefiles",
                                "A problem has occurred accesssing the resource files ")
                        + ioe.getMessage());
                return;
            } catch (MapDataException md) {
                return;
            }
        } else {
            errorMessage(req, res, translator.str(
                    "errormessage.deletingmaps", _errorDelete), translator
                    .str("errormessage.notselectedMapfordeletion.",
                            "You have not selected a Map for deletion."));
            return;
        }
    }

    /**
     * Writes the body of the create, modify or delete form, chosen by operation, followed by the
     * closing table, form, body and html tags shared by all three. Each branch's buttons set the
     * hidden Op field to basebutton or cancelbutton and submit document.forms[0], the form opened
     * by pageAction just before this call. The create branch shows basebuttonlabel and
     * cancelbuttonlabel as button text, while modify and delete use the Op value as the visible
     * text too.
     */
    private void makeMapForm(HttpServletRequest req, int operation,
            PrintWriter out, String mapname, String heading, String basebutton,
            String basebuttonlabel, String cancelbutton, String cancelbuttonlabel) {
        NCWTranslator translator = _tranFactory.getTranslator(
                I18NLocale.getLocale(req), "maps");

        // Every button in the branches below writes into this field before submitting.
        out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
        out.println("<CENTER>");
        out
                .println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
        out.println("<tr><td class=\"\">");
        out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");

        out.println("<tr><td class=\"\">");

        if (operation == OP_CREATE) {
            out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\"><B>"
                    + heading + "</B></TD></TR>");

            out
                    .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"printlabel_mapname\" >"
                            + translator.str("printlabel.mapname", "Map Name:")
                            + "</label></TD>");
            out
                    .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                            + " class=\"textfield\" "
                            + " NAME=\"MAPS\" id=\"printlabel_mapname\" VALUE=\"\">");
            out.println("</TD></TR>");

            out
                    .println("<TR><TD ALIGN=RIGHT valign=top class=\"\"><label for=\"printlabel_aclname\" >"
                            + translator.str("printlabel.aclname",
                                    "Group Name:") + "</label></TD>");
            out
                    .println("<TD class=\"\"><SELECT SIZE=5 NAME=\"ACL\" id=\"printlabel_aclname\" >");
            // In the create form the * option comes first and is preselected, ahead of the group
            // names from ACLManager.
            out.println("<OPTION VALUE=\"*\" selected>*");

            String[] acls = aclmanager.getAcls();

            for (int n = 0; n < acls.length; n++) {
                out.println("<OPTION VALUE=\"" + acls[n] + "\">" + acls[n]);
            }

            out.println("</SELECT>");
            out.println("</TD></TR>");
            
            out
            .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"maps_background_image\" >"
                    + translator.str("maps.background.image",
                            "Background Image:") + "</label></TD>");
            out
                    .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                            + " NAME=\"BACKDROPIMAGE\" id=\"maps_background_image\" VALUE=\"\">");
            out.println("</TD></TR>");
            
            out
            .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"maps_background_color\" >"
                    + translator.str("maps.background.color",
                            "Background Color:") + "</label></TD>");
            out
                    .println("<TD class=\"\"><SELECT NAME=\"BACKDROPCOLOR\" id=\"maps_background_color\" VALUE=\"\">");
            // Option values stay the English names from colors, so doCreateMap receives an
            // untranslated color even though the labels are translated.
            for (int i = 0; i < colors.length; i++) {
                NCWTranslator colorTranslator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "colors");
                out.println("<OPTION VALUE=\"" + colors[i] + "\">" + colorTranslator.str(colors[i], colors[i]));
            }
                
            out.println("</SELECT></TD></TR>");

            out
                    .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"printlabel_height\" >"
                            + translator.str("printlabel.height", "Height:")
                            + "</label></TD>");
            // New maps default to 256 by 256; doCreateMap parses both fields with
            // Integer.parseInt.
            out
                    .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                            + " NAME=\"HEIGHT\" id=\"printlabel_height\" VALUE=\"256\">");
            out.println("</TD></TR>");

            out
                    .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"printlabel_width\" >"
                            + translator.str("printlabel.width", "Width:")
                            + "</label></TD>");
            out
                    .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                            + " NAME=\"WIDTH\" id=\"printlabel_width\" VALUE=\"256\">");
            out.println("</TD></TR>");

            // The create form posts an empty MAPDATA field; doCreateMap does not read it.
            out.println("<INPUT TYPE=HIDDEN NAME=\"MAPDATA\" VALUE=\"\">");

            out.println("</TD></TR>");

            out.println("<tr><td colspan=2 class=\"\"><p></td></tr>");

            out
                    .println("<tr><td align=center colspan=2 class=\"\"><table cellspacing=3>");
            out.println("<TR><TD class=\"\">");
            // The main button posts basebutton (createMapValue from processCreateMap) while
            // showing basebuttonlabel, so translating the label does not change the Op value.
            out
                    .println("<CENTER><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                            + " VALUE=\""
                            + basebuttonlabel
                            + "\" onclick=\"document.forms[0].elements['Op'].value='"
                            + basebutton
                            + "'; submit();\" "
                            + " style=\"width:100%;\">"
                            + "</TD>");
            out.println("<TD class=\"\">");
            out
                    .println("<CENTER><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                            + " VALUE=\""
                            + cancelbuttonlabel
                            + "\" onclick=\"document.forms[0].elements['Op'].value='"
                            + cancelbutton + "'; submit();\""
                            + " style=\"width:100%;\">" + "</TD>");
            if (helpButtonRequired()) {
                out.println("<TD class=\"\">");
                writeHelpButton(out, req.getContextPath()
                        + "/help/"
                        + "CHDFBJHD.html#xF1239744802",
                        null, "style=\"width:100%;\"", translator);
                out.print("</TD>");
            }
            out.println("</TR></td></table></tr>");
            out.println("</TABLE>");
        } else if (operation == OP_MOD) {
            // All map properties are read from MapBox before any markup for this branch is
            // written, so a lookup failure stops before the table starts; the catch returns at
            // once, so the closing tags at the end of this method are not written either.
            try {
                req.getSession();
                I18NLocale.getLocale(req);
                String[] acls = aclmanager.getAcls();
                String mapacl = mapbox.getMapACL(mapname);
                String mapbackimage = mapbox.getMapBackdropImage(mapname);
                // A stored color that is null or empty is shown as DEFAULT_MAP_BACKDROPCOLOR.
                String mapbackcolor = mapbox.getMapBackdropColor(mapname); 
                if (mapbackcolor == null || mapbackcolor.equals("") ) {
                    mapbackcolor = DEFAULT_MAP_BACKDROPCOLOR;
                }
                int height = mapbox.getMapHeight(mapname);
                int width = mapbox.getMapWidth(mapname);

                out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
                out.println("<TR><TD COLSPAN=4 align=center class=\"\"><B >"
                        + heading + "</B></TD></TR>");

                out.println("<TR><TD COLSPAN=4 ALIGN=CENTER class=\"\">"
                        + translator.str("maps.map.name", "Map Name:"));
                // The name travels in a hidden MAPS field rather than an editable one, and it is
                // HTML-escaped both as the value and as the visible text.
                out.println("<INPUT TYPE=HIDDEN NAME=\"MAPS\" VALUE=\""
                        + escapeHtml(mapname) + "\">" + escapeHtml(mapname));
                out.println("</TD></TR>");

                out
                        .println("<TR><TD VALIGN=top ROWSPAN=4 align=right class=\"\"><label for=\"maps_acl_name\" >"
                                + translator.str("maps.acl.name",
                                        "Group Name:")
                                + "</label></TD>");
                out
                        .println("<TD VALIGN=TOP ROWSPAN=4 class=\"\"><SELECT SIZE=5 NAME=\"ACL\" id=\"maps_acl_name\" >");

                // The stored group decides which option is preselected; * is handled on its own
                // because it is written ahead of the getAcls names.
                if (mapacl.equals("*")) {
                    out.println("<OPTION SELECTED VALUE=\"*\">*");
                } else {
                    out.println("<OPTION VALUE=\"*\">*");
                }

                for (int n = 0; n < acls.length; n++) {
                    if (mapacl.equals(acls[n]))
                        out.println("<OPTION SELECTED VALUE=\"" + acls[n]
                                + "\">" + acls[n]);
                    else
                        out.println("<OPTION VALUE=\"" + acls[n] + "\">"
                                + acls[n]);
                }

                out.println("</SELECT>");
                out.println("</TD>");

                out
                        .println("<TD ALIGN=RIGHT class=\"\"><label for=\"map_backgroundimage\" >"
                                + translator.str("map.backgroundimage",
                                        "Map Background Image:")
                                + "</label></TD>");
                out
                        .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                                + " NAME=\"BACKDROPIMAGE\" id=\"map_backgroundimage\" VALUE=\""
                                + mapbackimage + "\">");
                out.println("</TD></TR>");

                out
                        .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"map_backgroundcolor\" >"
                                + translator.str("map.backgroundcolor",
                                        "Map Background Color:") + "</label></TD>");
                NCWTranslator colorTranslator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "colors");
                // The field shows the translated color name, so doModifyMap receives that
                // translated text and runs it through VisualColor.parseColorString.
                out
                        .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                                + " NAME=\"BACKDROPCOLOR\" id=\"map_backgroundcolor\" VALUE=\""
                                + colorTranslator.str(mapbackcolor, mapbackcolor) + "\">");
                out.println("</TD></TR>");

                out
                        .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"map_mapheight\" >"
                                + translator.str("map.mapheight",
                                        "Map Height:") + "</label></TD>");
                out
                        .println("<TD><INPUT TYPE=text class=\"textfield\" "
                                + " NAME=\"HEIGHT\" id=\"map_mapheight\" VALUE=\""
                                + height + "\">");
                out.println("</TD></TR>");

                out
                        .println("<TR><TD ALIGN=RIGHT class=\"\"><label for=\"map_mapwidth\" >"
                                + translator.str("map.mapwidth", "Map Width:")
                                + "</label></TD>");
                out
                        .println("<TD class=\"\"><INPUT TYPE=text class=\"textfield\" "
                                + " NAME=\"WIDTH\" id=\"map_mapwidth\" VALUE=\""
                                + width + "\">");
                out.println("</TD></TR>");

                // The map text is written into the textarea as MapBox returns it and comes back as
                // MAPDATA, which doModifyMap passes to modifyMap.
                out
                        .println("<TR><TD COLSPAN=4 class=\"\"><TEXTAREA COLS=80 ROWS=10 NAME=MAPDATA title=\""
                                + translator.str(
                                        "errormessage.htmlmapeditor",
                                        "HTML Map Editor")
                                + "\" WRAP=\"OFF\">");
                out.println(mapbox.getMapData(mapname));
                out.println("</TEXTAREA>");
                out.println("</TD></TR>");

                out
                        .println("<TR><TD COLSPAN=4 ALIGN=CENTER class=\"\">");
                out.println("<TABLE cellspacing=3>");
                out.println("<TR><TD class=\"\">");
                // Here basebutton is both the label and the Op value: the translated OK text from
                // processModifyMap.
                out
                        .println("<CENTER><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                                + " VALUE=\""
                                + basebutton
                                + "\" onclick=\"document.forms[0].elements['Op'].value='"
                                + basebutton
                                + "'; submit();\""
                                + " style=\"width:100%;\">" + "</TD>");
                out.println("<TD class=\"\">");
                out
                        .println("<CENTER><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                                + " VALUE=\""
                                + cancelbutton
                                + "\" onclick=\"document.forms[0].elements['Op'].value='"
                                + cancelbutton
                                + "'; submit();\""
                                + " style=\"width:100%;\">" + "</TD>");
                if (helpButtonRequired()) {
                    out.println("<TD class=\"\">");
                    writeHelpButton(out, req.getContextPath()
                            + "/help/"
                            + "CHDFBJHD.html#xF1223541202",
                            null, "style=\"width:100%;\"", translator);
                    out.print("</TD>");
                }
                out.println("</TR>");

                out.println("</TABLE>");
                out.println("</TD></TR></TABLE>");
            } catch (Exception e) {
                return;
            }
        } else if (operation == OP_DEL) {
            // The delete form shows only the name and the buttons; the name travels in a hidden,
            // HTML-escaped MAPS field, which doDeleteMap reads.
            out.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=3>");
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\"><B>"
                    + heading + "</B></TD></TR>");
            out
                    .println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">"
                            + translator.str("maps.map.name", "Map Name: ")
                            + "");
            out.println("<INPUT TYPE=hidden NAME=\"MAPS\" VALUE=\"" + escapeHtml(mapname)
                    + "\">" + escapeHtml(mapname));
            out.println("</TD></TR>");

            out.println("<tr><td colspan=2 class=\"\"><p></td></tr>");

            out
                    .println("<tr><td colspan=2 class=\"\"><table>");

            out
                    .println("<TR><TD ALIGN=CENTER class=\"\"><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                            + " VALUE=\""
                            + basebutton
                            + "\" onclick=\"document.forms[0].elements['Op'].value='"
                            + basebutton
                            + "'; submit();\""
                            + " style=\"width:100%;\">" + "</TD>");

            out
                    .print("<TD ALIGN=CENTER class=\"\"><INPUT TYPE=button class=\"submitViaHrefCmdButton\" "
                            + " VALUE=\""
                            + cancelbutton
                            + "\" onclick=\"document.forms[0].elements['Op'].value='"
                            + cancelbutton
                            + "'; submit();\""
                            + " style=\"width:100%;\">" + "</td>");
            if (helpButtonRequired()) {
                out.println("<TD class=\"\">");
                writeHelpButton(out, req.getContextPath()
                        + "/help/"
                        + "CHDFBJHD.html#xF1351337452", null,
                        "style=\"width:100%;\"", translator);
                out.print("</TD>");
            }
            out
                    .println("</TR></TABLE></td></TR></TABLE>");

        }

        // Shared by all branches, these tags close the tables, the form opened by pageAction and
        // the document opened by pageHeading.
        out.println("</td></tr></table>");
        out.println("</td></tr></table>");
        out.println("</CENTER>");
        out.println("</FORM></BODY></HTML>");
    }

    /**
     * Writes the browser sniffer include and one script block with every client helper the map
     * pages use: preview and its URL builder, list upkeep for the editor (reloadBrowser,
     * getMapName, getCurrentMapName), the poll and HTML routes for Create and Modify, submitOp,
     * and the writers of the applet, object and embed tags. Several functions are exported on
     * document so that buttons and other code can call them by name. createValue, modifyValue and
     * the plugin settings are written into the script text.
     */
    private void printPreviewScript(HttpServletRequest req, PrintWriter out,
            NCWTranslator translator) {
        // Name of the extra editor parameter written when the portal-enabled system property is
        // true; falls back to NCO.
        String portalPrependParamName = AppletConstants.get(AppletConstants.PORTAL_PREFIX_PARAMETER, "NCO");

        // sniffer.js has to load first, because insertEditorApplet constructs IsBrowser, which
        // this script does not define.
        out.println(new String("<script language=\"JavaScript\" src=\""
                + req.getContextPath() + "/scripts/sniffer.js\">"));

        out.println(new String("</script>"));

        
        out.println(new String("<script language=\"JavaScript\" >"));
        
        // currentMapName holds a name handed out once through getCurrentMapName; editorAvailable
        // changes through appletEnabled and decides whether Create, Modify and Help use the editor
        // or the HTML forms.
        out.println(new String("var currentMapName = null;"));
        out.println(new String("var editorAvailable = false;"));

        out.println(new String("function preview()"));
        out.println(new String("{"));
		out.println(new String(" var maps= document.forms[\"Maps\"].elements[\"MAPS\"]"));
		out.println(new String(" var selectedIndex = maps.selectedIndex;"));
		out.println(new String(" if (selectedIndex != -1)"));
		out.println(new String(" {"));
		out.println(new String("  var map = maps[selectedIndex].text;"));
		out.println(new String("  var url = getUrl(); "));
		out.println(new String(
        "  var displayParams = \"directories=no,location=no,number=no,toolbar=no,status=yes,resizable=yes,scrollbars=yes,width=650,height=450\";"));
		// The window name MapPreviewWindow is fixed, so a second preview opens in the same window.
		out.println(new String("  newWindow  = window.open (url+map, \"MapPreviewWindow\", displayParams,true);"));
		out.println(new String(" }"));
		out.println(new String(" else {"));
        out.println(new String("  alert(\""  + 
                translator.str("errormessage.selectMapPreview", "Please select a map to preview first.") + "\")"));
		out.println(new String(" }"));
		out.println(new String("}"));
       
        out.println(new String(" function getUrl()"));
        out.println(new String(" {"));
		out.println(new String("  //var baseLoc = window.location;"));
		out.println(new String("  //var base = baseLoc.protocol + \"//\" + baseLoc.host; "));
        // The page's own location is cut at the first /Admin and /Map/ is appended; for example, a
        // location ending /ctx/Admin/Maps gives one ending /ctx/Map/, and preview adds the map
        // name. If /Admin is absent, indexOf gives -1, which substring treats as 0, so the result
        // is just /Map/.
        out.println(new String("  var context = \"\" + document.location; "));
        out.println(new String("  context = context.substring(0, context.indexOf(\"/Admin\")); "));
        out.println(new String("  return context + \"/Map/\";"));
        out.println(new String(" }"));
        
        // Returns the pending name and clears it, so each value set by loadPoll or newPoll is
        // handed out only once and a second call returns null.
        out.println(new String(" function getCurrentMapName()"));
        out.println(new String(" {"));
        out.println(new String("   var currName;"));
        out.println(new String("   currName = currentMapName;"));
        out.println(new String("   currentMapName = null;"));
        out.println(new String("   return currName;"));
        out.println(new String(" }"));
        out.println(new String("document.reloadBrowser=reloadBrowser;"));
        // A null or empty mapname does nothing, and a name already listed returns without sorting.
        // Otherwise the name is appended, all option texts are sorted case-insensitively and
        // written back in order, and the entry for mapname is selected; only the texts move, the
        // option elements stay in place.
        out.println(new String("function reloadBrowser(mapname)"));
        out.println(new String("{"));
        
        out.println(new String("if(mapname==null || mapname=='')\nreturn;"));
        
		out.println(new String("var obj=document.getElementById('maplist');"));
		out.println(new String("len=obj.options.length;"));
		out.println(new String("var flag=false;"));
		out.println(new String("for(i=0;i<len;i++)"));
		out.println(new String("{"));
		out.println(new String("if(obj.options[i].text==mapname)"));
		out.println(new String("return;"));
		out.println(new String("else"));
		out.println(new String("flag=true;\n}"));
		
		out.println(new String("if(flag==true)\n{"));
		out.println(new String("obj.options.length=len+1;"));
		out.println(new String("obj.options[len].text=mapname;\n}"));
		
		out.println(new String("var arr=new Array()"));
		out.println(new String("var arr1=new Array()"));
		out.println(new String("for(i=0;i<obj.options.length;i++)"));
		out.println(new String("arr[i]=obj.options[i].text;"));
		out.println(new String("arr1=arr.sort(ignoreCase);"));
		out.println(new String("for(i=0;i<arr1.length;i++)"));
		out.println(new String("obj.options[i].text=arr1[i];"));
		out.println(new String("obj.selectedIndex=getMapIndex(arr1,mapname);"));
		
	
        out.println(new String(" }"));
        // Comparator for Array.sort that compares lower-cased texts, so Beta and alpha sort as
        // alpha, Beta.
        out.println(new String("function ignoreCase(a, b){"));
        out.println(new String("a = a.toLowerCase();"));
        out.println(new String("if(b==null || b=='') return;"));
        out.println(new String("b = b.toLowerCase();"));
        out.println(new String("if (a.valueOf()>b.valueOf())"));
        out.println(new String("return 1;"));
        out.println(new String("if (a.valueOf() <b.valueOf())"));
        out.println(new String("return -1;"));
        out.println(new String("return 0;"));
        out.println(new String("}")); 
        // Linear search returning the first index whose text equals mapname exactly, or arr.length
        // when none does.
        out.println(new String("function getMapIndex(arr,mapname)"));
        out.println(new String("{i=0; for (;i<arr.length;i++){if(arr[i]==mapname)break;}"+"return i;}"));
        // Returns the selected option's text from the MAPS list, or null when nothing is selected.
        out.println(new String("function getMapName()\n{"));
		out.println(new String("var maps= document.forms[\"Maps\"].elements[\"MAPS\"]"));
		out.println(new String(" var selectedIndex = maps.selectedIndex;"));
		out.println(new String(" if (selectedIndex != -1)"));
		out.println(new String("{"));
		out.println(new String("   return maps[selectedIndex].text;"));
		out.println(new String(" }"));
		out.println(new String(" else"));
		out.println(new String("{"));
		out.println(new String("   return null;"));
		out.println(new String(" }"));
		out.println(new String(" }"));
		// document.modifyMap starts as loadHTML here; document.createMap is assigned only inside
		// insertEditorApplet, which may also replace modifyMap.
		out.println(new String("document.getMapName = getMapName;"));
		out.println(new String("document.getCurrentMapName = getCurrentMapName;"));
        out.println(new String("document.appletEnabled = appletEnabled;"));
        out.println(new String("document.modifyMap = loadHTML;"));
        // Records whether the editor reports itself as running; showHelp and the poll functions
        // read this flag.
        out.println(new String("function appletEnabled( running )\n{"));
        out.println(new String("editorAvailable = running;"));
        out.println(new String("\n}"));
		// With no running editor, or with nothing selected, it posts the HTML modify form through
		// loadHTML; otherwise it leaves the selected name in currentMapName and returns false, so
		// the page stays and the name waits to be fetched through getCurrentMapName.
		out.println(new String("function loadPoll()"));
		out.println(new String("{"));
		out.println(new String("currentMapName = getMapName();"));
		out.println(new String("if( ! editorAvailable || currentMapName == null)\n{"));
		out.println(new String("return loadHTML();\n}\nelse {\n"));
		out.println(new String("currentMapName = getMapName();return false;"));
        out.println(new String("\n}\n}"));
		// Calls setMap on the applet named editor with the selected map when the editor is
		// running; otherwise it falls back to loadHTML.
		out.println(new String("function loadReflect()"));
		out.println(new String("{"));
		out.println(new String("if ( editorAvailable )\n"));
		out.println(new String("  {"));
		out.println(new String("document.applets.editor.setMap( getMapName() );"));
		out.println(new String("  } else\n  {\n"));
		out.println(new String("  return loadHTML();}"));
		out.println(new String("return false;}"));
		// Posts the list form with Op set to modifyValue, which doPost matches as Modify Map and
		// routes to processModifyMap with the selected MAPS.
		out.println(new String("function loadHTML()"));
		out.println(new String("{"));
        out.println(new String("document.forms[\"Maps\"].elements[\"Op\"].value = \"" + modifyValue + "\";"));
		out.println(new String("document.forms[\"Maps\"].submit();"));
		out.println(new String("return true;\n}"));
		// Create counterpart of loadPoll: without the editor it posts through newHTML; with the
		// editor it sets currentMapName to a single space and returns false.
		out.println(new String("function newPoll()"));
		out.println(new String("{"));
		out.println(new String("currentMapName = getMapName();"));
		out.println(new String("if( ! editorAvailable )\n{"));
		out.println(new String("return newHTML();\n}\nelse {\n"));
		out.println(new String("currentMapName = \" \";return false;"));
        out.println(new String("\n}\n}"));
		// Calls newMap on the editor applet when it is running, otherwise posts the HTML create
		// form through newHTML.
		out.println(new String("function newReflect()"));
		out.println(new String("{"));
		out.println(new String("if ( editorAvailable )"));
		out.println(new String("  {"));
		out.println(new String("document.applets.editor.newMap( );"));
		out.println(new String("  } else\n  {\n"));
		out.println(new String("  return newHTML();}"));
		out.println(new String("return false;}"));
		// Posts Op as createValue, which doPost matches as Create Map and routes to
		// processCreateMap.
		out.println(new String("function newHTML()"));
		out.println(new String("{"));
        out.println(new String("document.forms[\"Maps\"].elements[\"Op\"].value = \"" + createValue + "\";"));
        out.println(new String("document.forms[\"Maps\"].submit();"));
        out.println(new String("return true;\n}"));
        // Used by the Delete button to post any Op value directly, without going through the
        // editor.
        out.println(new String("function submitOp( opvalue )\n{"));
		out.println(new String("document.forms[\"Maps\"].elements[\"Op\"].value = opvalue;"));
        out.println(new String("document.forms[\"Maps\"].submit();"));
		out.println(new String("\n}"));
		// Resets editorAvailable, then chooses by browser: the isNav6orNewer and isNav4 branches
		// write the embed tag with the cookie, the isIE4orNewer branch writes the object tag, and
		// any other browser gets no editor and keeps the HTML routes. In the three editor branches
		// the buttons use the poll functions, so they defer to the editor only once appletEnabled
		// reports it running.
		out.println(new String("function insertEditorApplet( cookie )"));
		out.println(new String("{"));
		out.println(new String("editorAvailable = false;"));
		out.println(new String(" var browser = new IsBrowser()"));
		out.println(new String("if( browser.isNav6orNewer )"));
		out.println(new String("{"));
		out.println(new String("document.modifyMap = loadPoll;"));
		out.println(new String("document.createMap = newPoll;"));
		out.println(new String("document.getCurrentMapName = getCurrentMapName;"));
		out.println(new String("insertEmbed( cookie );"));
		out.println(new String("}"));
		out.println(new String("else if( browser.isNav4 )"));
		out.println(new String("{"));
		out.println(new String("document.modifyMap = loadPoll;"));
		out.println(new String("document.createMap = newPoll;"));
		out.println(new String("insertEmbed( cookie );"));
		out.println(new String("}"));
		out.println(new String("else if( browser.isIE4orNewer )"));
		out.println(new String("{"));
		out.println(new String("document.modifyMap = loadPoll;"));
		out.println(new String("document.createMap = newPoll;"));
		out.println(new String("document.getCurrentMapName = getCurrentMapName;"));
		out.println(new String("insertObject();"));
		out.println(new String("}"));
		out.println(new String("else"));
		out.println(new String("{"));
		out.println(new String("document.modifyMap = loadHTML;"));
		out.println(new String("document.createMap = newHTML;"));
		out.println(new String("}"));
		out.println(new String("}"));
		// Writes an applet tag for the editor, named editor, with the jar list, poll set to false
		// and, when enabled, the portal parameter.
		out.println(new String("function insertApplet()"));
		out.println(new String("{"));
        out.println(new String("  document.write( \"<applet name=\\\"editor\\\" height=\\\"60\\\" align=\\\"baseline\\\"" +
                " code=\\\"com.ibm.tivoli.ncw.applets.MapEditor.class\\\" "
                + "codebase=\\\""
                + req.getContextPath()
                + "/classes/\\\" "
                + "archive=\\\""
                + req.getContextPath()
                + "/classes/nova.jar, "
                + req.getContextPath()
                + "/classes/maplet.jar, "
                + req.getContextPath()
                + "/classes/ael.jar, "
                + req.getContextPath()
                + "/classes/editor.jar, "
                + req.getContextPath()
                + "/classes/icu4j-3_6.jar, "                
                + req.getContextPath()
                + "/classes/jcelementsK.jar\\\" mayscript=\\\"true\\\" MAYSCRIPT > \");"));
        out.println(new String("  document.write( \"<param name=\\\"poll\\\" value=\\\"false\\\">\" );"));
        out.println(new String("  document.write( \"<param name=\\\"type\\\" value=\\\""
                + _type + "\\\">\" );"));
        out
                .println(new String("  document.write( \"<param name=\\\"mayscript\\\" value=\\\"true\\\">\" );"));
        // The portal parameter is added only when that system property is exactly true; it is
        // checked every time the script is written, unlike the plugin settings read at class
        // initialisation.
        if (System.getProperty("netcool.portal.enabled", "false")
                .equals("true"))
            out.println(new String("  document.write( \"<param name=\\\""
                    + portalPrependParamName + "\\\" value=\\\"\\\"> \");"));
        out.println(new String("  document.write( \"</applet> \");"));
        out.println(new String("}"));
		
		// Use https for the plugin download when the request is secure
        String codebasePage = new String(_iedownload);
        if (req.isSecure() && _iedownload.startsWith("http://") && _iedownload.length() > 7) {
        	codebasePage = new String("https://"+_iedownload.substring(7));
        }
		
		// Writes the object tag of the isIE4orNewer branch: class id and codebase come from the
		// plugin settings, the editor class, codebase and archive go in as params, and poll is
		// true; no cookie is passed on this path.
		out.println(new String("function insertObject()"));
		out.println(new String("{"));
        out
                .println(new String(
                        "  document.write( \"<object classid=\\\""+_classid+"\\\" "
                                + "codebase=\\\"" + codebasePage + "\\\" "
                                + "height=\\\"60\\\" align=\\\"baseline\\\"> \");"));
        out
                .println(new String(
                        "  document.write( \"<param name=\\\"code\\\"  value=\\\"com.ibm.tivoli.ncw.applets.MapEditor\\\">\");"));
        out.println(new String(
                "  document.write( \"<param name=\\\"java_codebase\\\" value=\\\""
                        + req.getContextPath() + "/classes/\\\"> \");"));
        out.println(new String(
                "  document.write( \"<param name=\\\"archive\\\" value=\\\""
                        + req.getContextPath() + "/classes/editor.jar, "
                        + req.getContextPath() + "/classes/maplet.jar, "
                        + req.getContextPath() + "/classes/ael.jar, "
                        + req.getContextPath() + "/classes/jcelementsK.jar, "
                        + req.getContextPath()
                        + "/classes/icu4j-3_6.jar, "                        
                        + req.getContextPath()
                        + "/classes/nova.jar\\\">\");"));
        out
        .println(new String("  document.write( \"<param name=\\\"mayscript\\\" value=\\\"true\\\">\" );"));
        out
        .println(new String("  document.write( \"<param name=\\\"type\\\" value=\\\""
        + _type + "\\\">\" );"));
        out
                .println(new String(
                        "  document.write( \"<param name=\\\"poll\\\" value=\\\"true\\\">\" );"));

        if (System.getProperty("netcool.portal.enabled", "false")
                .equals("true"))
            out.println(new String("  document.write( \"<param name=\\\""
                    + portalPrependParamName + "\\\" value=\\\"\\\"> \");"));

        out.println("  document.write( \"</object> \");");
        out.println(" }");
        // Writes the embed tag of the isNav branches, with the editor settings as attributes and
        // poll set to true. The page's cookie string is written between the quotes of a Set-Cookie
        // attribute, and the pluginspage attribute closes the tag.
        out.println("function insertEmbed( cookie )");
        out.println("{");

        out
                .println(new String(
                        " document.write(\"<embed type=\\\""
                                + _type
                                + "\\\"  height=\\\"60\\\" align=\\\"baseline\\\"" +
                                " code=\\\"com.ibm.tivoli.ncw.applets.MapEditor.class\\\" "
                                + "codebase=\\\""
                                + req.getContextPath()
                                + "/classes/\\\" "
                                + "archive=\\\""
                                + req.getContextPath()
                                + "/classes/nova.jar, "
                                + req.getContextPath()
                                + "/classes/jcelementsK.jar, "
                                + req.getContextPath()
                                + "/classes/maplet.jar, "
                                + req.getContextPath()
                                + "/classes/ael.jar, "
                                + req.getContextPath()
                                + "/classes/editor.jar,"
                                + req.getContextPath()
                                + "/classes/icu4j-3_6.jar\\\" poll=\\\"true\\\" mayscript=\\\"true\\\" MAYSCRIPT \");"));

        // In the embed tag the portal setting is an attribute with an empty value rather than a
        // param element.
        if (System.getProperty("netcool.portal.enabled", "false")
                .equals("true"))
            out.println(new String(" document.write(\""
                    + portalPrependParamName + "=\\\"\\\"\");"));
        out.println(new String(" document.write(\"Set-Cookie=\\\"\");"));
        out.println(new String(" document.write( cookie );"));
        out.println(new String(" document.write( \"\\\" \");"));
        out.println(new String(" document.write( \"pluginspage=\\\""
                + req.getContextPath() + _pluginpage + "\\\"></embed>\");"));
        out.println("}");

        out.println(new String("</script>"));
    }

    /**
     * Writes a call to insertEditorApplet unless the admin.mapeditor.applet property is set to
     * something other than true; with it off, no editor is inserted and document.modifyMap stays
     * loadHTML. The cookie goes inside double quotes, and a request without a Cookie header makes
     * it the text null, since Java string concatenation turns a null reference into null.
     */
    private void insertMapEditorApplet(PrintWriter out, String cookie) {
        if ("true".equals(System.getProperty("admin.mapeditor.applet", "true"))) {
            out.print("<script>\n"
                            + "insertEditorApplet(\""
                            + cookie
                            + "\");"
                            + "\n</script> ");
        }
    }

    /**
     * Replaces the five characters &, <, >, double quote and single quote with entities so a map
     * name can sit inside an attribute value or as text; for example, a<b becomes a&lt;b. null is
     * returned unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the list page's Modify button, which calls document.modifyMap (loadHTML or loadPoll,
     * as set by the script) instead of posting an Op itself.
     */
    private void insertModifyButton(PrintWriter out, NCWTranslator translator) {
        out
                .println("<input type=\"button\" class=\"submitViaHrefCmdButton\""
                        + " name=\"b\" value=\""
                        + translator.str("errormessage.modifymap",
                                "Modify Map")
                        + "\" style=\"width:100%;\" onclick=\"document.modifyMap();\">");
    }
}
