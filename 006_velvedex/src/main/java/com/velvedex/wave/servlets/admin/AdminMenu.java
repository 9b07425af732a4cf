/*
 * Serves the administration start page. doGet checks the session and user name, then takes one of
 * two paths. Non-superusers get a refusal page with a link back to their home page. Other users
 * get a locale-specific page file from the system config directory when one exists, or a generated
 * menu of links when it does not. Texts come from the shared translator factory's 'adminmenu'
 * bundle for the session's login locale, and every fixed label in the fields is only the default
 * handed to translator.str. The heading helpers build on printTitle, and their three-argument
 * forms use an English (US) locale.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the Admin page
 *
 */
public class AdminMenu extends NCOAdminServlet {
    /**
     * Singleton factory shared by doGet and printTitle, used for the 'adminmenu' string translator
     * and for the locale-specific file translator.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Name resolved through the file translator under _fileBase; when the resolved file does not
     * exist, printDefaultPage output is written instead.
     */
    private final static String _pageName = "adminindex.html";

    /**
     * Each link is kept in three parts: the opening anchor, the default label that translator.str
     * falls back to, and the closing tag, so only the middle part is translated.
     */
    private String _users1 = "<A HREF=\"./Users\">";
    private String _users2t = "User Editor";
    private String _users3 = "</A>";

    private String _ACL1 = "<A HREF=\"./ACL\">";
    private String _ACL2t = "Access Control List Editor";
    private String _ACL3 = "</A>";

    private String _views1 = "<A HREF=\"./Views\">";
    private String _views2t = "View Editor";
    private String _views3 = "</A>";

    private String _maps1 = "<A HREF=\"./Maps\">";
    private String _maps2t = "Map Editor";
    private String _maps3 = "</A>";

    private String _resources1 = "<A HREF=\"./Resources\">";
    private String _resources2t = "Resource Manager";
    private String _resources3 = "</A>";

    private String _entity1 = "<A HREF=\"./Entities\">";
    private String _entity2t = "Entity Editor";
    private String _entity3 = "</A>";

    private String _page1 = "<A HREF=\"./PageManager\">";
    private String _page2t = "Page Manager";
    private String _page3 = "</A>";

    private String _userMon1 = "<A HREF=\"./UserStatus\">";
    private String _userMon2t = "User Monitor";
    private String _userMon3 = "</A>";

    private String _menus1 = "<A HREF=\"./menus/\">";
    private String _menus2t = "Menus";
    private String _menus3 = "</A>";

    private String _tools1 = "<A HREF=\"./tools/\">";
    private String _tools2t = "Tools";
    private String _tools3 = "</A>";

    private String _cgi1 = "<A HREF=\"/Admin/cgi/\">";
    private String _cgi2t = "CGI";
    private String _cgi3 = "</A>";

    private String _workbench1 = "<A HREF=\"/Admin/SqlBench/\">";
    private String _workbench2t = "SQL Workbench";
    private String _workbench3 = "</A>";

    private String _entityGenerator1 = "<A HREF=\"/Admin/EntityGenerator/\">";
    private String _entityGenerator2t = "Entity Generator";
    private String _entityGenerator3 = "</A>";

    private String _userImporter1 = "<A HREF=\"/Admin/UserImporter/\">";
    private String _userImporter2t = "User Importer";
    private String _userImporter3 = "</A>";
    
    private String _goFrontPage1 = "<A HREF=\"..\">";
    private String _goFrontPage2t = "Go back to the Home page";
    private String _goFrontPage3 = "</A>";

    private String _smartPage1 = "<A HREF=\"/admin/smartpage.html\">";
    private String _smartPage2t = "SmartPage Commands";
    private String _smartPage3 = "</A>";

    private String _logout1 = "<A HREF=\"../Logout\">";
    private String _logout2t = "Logout from";
    /**
     * Here the third part is a space followed by the HTML from Identity.getProductRegHTML,
     * evaluated once per servlet instance, so the logout line reads as the translated label
     * followed by that HTML.
     */
    private String _logout3 = " " + Identity.getProductRegHTML();

    /**
     * super.init runs first so the base servlet is configured, then the inherited _fileBase is set
     * from Utility.expandPath with the 'system.directory' key and a default path; doGet resolves
     * the page file against it.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        _fileBase = Utility.expandPath("system.directory", "%%/config/system/");
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        setNoCache(res);
        // When session validation fails, nothing more is written here and any response is left to
        // validateSession.
        if (!validateSession(req, res)) {
            return;
        }
        String username = getUserName(req, res);
        //Do not run if the user is not logged on.
        if (username == null)
            return;
        // getSession(false) never creates a session, so this line depends on validateSession
        // having passed with a session in place. A missing login.locale attribute gives a null
        // locale, which is passed on to the factory as is.
        Locale locale = (Locale) req.getSession(false).getAttribute("login.locale");
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminmenu");
        req.setCharacterEncoding("UTF-8");
        // Title is the product HTML followed by the translated 'pagetitle.serveradmin' text, whose
        // default starts with a space to separate the two.
        String pageTitle = Identity.getProductRegHTML() + translator.str( "pagetitle.serveradmin", " Server Administration" );
        setSessionRequestURL(req, "admin.menuurl");
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        // Non-superusers get a complete page from this branch: a heading without the logo, the
        // message, a home link, then closed body and writer. The return means the menu is never
        // written for them.
        if (!isUserAdmin(req, res)) {
            pageHeadingFail(out, pageTitle, null, locale);
            out.println(translator.str( "errormessage.adminonlyforSUs", "Administration is only available to superusers" ));
            out.println("<P>");
            out.println(translator.str( "pageheadingfail.backtoyour", "Back to your "));
            out.print("<a href=\"");
            UserBox ub = UserBox.getInstance();
            // The home link comes from the user's 'homepage' property, with null or empty falling
            // back to '../'. For example, a property of '/Home/' gives href="/Home/".
            String urlLine = ub.getUserProperty(username, "homepage");
            if (urlLine == null || urlLine.length() == 0)
                urlLine = "../";

            out.print(urlLine);
            out.println("\">");
            out.println(translator.str("pageheadingfail.homepage","Home Page"));
            out.println("</A>");
            out.println("<HR>");
            out.println("</BODY></HTML>");
            out.close();
            return;
        }
        // The file translator picks the page file for the session locale under _fileBase. When it
        // exists, servePage sends it as HTML and this method writes no heading of its own;
        // otherwise the heading and default menu are generated here.
        NCWFileTranslator fileTran = _tranFactory.getFileTranslator(locale, _fileBase);
        File f = fileTran.getFile(_pageName);
        if (!f.exists()) {
            f = null;
            pageHeading(out, pageTitle, null, locale);
            printDefaultPage(out, translator);
            out.close();
        } else {
            servePage(req, res, _pageName, f.getAbsolutePath(), InserterConstants.TEXT_HTML);
        }
        f = null;

    }

    /**
     * Writes the body that follows pageHeading. A first table has three rows of four 25% cells
     * holding eleven links, and a second table holds three advanced tools. Home, command-help and
     * logout links follow, and the body and html are closed last.
     */
    private void printDefaultPage(PrintWriter out, NCWTranslator translator) {
        out.println("<H3>");
        out.println(translator.str("header.sectiondataadmin", "This section contains the main administration pages"));
        out.println("</H3>");
        out.println("<P><TABLE BORDER=0 WIDTH=100% >");
        out.println("<TR>");
        // Every cell follows one pattern: opening anchor, translated label with the field text as
        // default, closing tag, then two breaks to space the rows.
        out.print("<TD WIDTH=25% ><LI>");
        out.print(_users1);
        out.print(translator.str("users.usereditor", _users2t));
        out.print(_users3);
        out.println("<BR><BR></TD>");        

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_entity1);
        out.print(translator.str("entity.entityeditor", _entity2t));
        out.print(_entity3);
        out.println("<BR><BR></TD>");
                
        out.print("<TD WIDTH=25% ><LI>");
        out.print(_page1);
        out.print(translator.str("page.pagemanager", _page2t));
        out.print(_page3);
        out.println("<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_menus1);
        out.print(translator.str("menus.menus", _menus2t));
        out.print(_menus3);
        out.println("<BR><BR></TD>");        

        out.println("</TR>");
        out.println("<TR>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_ACL1);
        out.print(translator.str("acl.acleditor", _ACL2t));
        out.print(_ACL3);
        out.println("<BR><BR></TD>");
        
        out.print("<TD WIDTH=25% ><LI>");
        out.print(_views1);
        out.print(translator.str("views.vieweditor", _views2t));
        out.print(_views3);
        out.println("<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_resources1);
        out.print(translator.str("resources.resourcemanager", _resources2t));
        out.print(_resources3);
        out.println("<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_tools1);
        out.print(translator.str("tools.tools", _tools2t));
        out.print(_tools3);
        out.println("<BR><BR></TD>");

        out.println("</TR>");

        out.println("<TR>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_userMon1);
        out.print(translator.str("usermon.usermon", _userMon2t));
        out.print(_userMon3);
        out.println("<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_maps1);
        out.print(translator.str("maps.mapeditor", _maps2t));
        out.print(_maps3);
        out.println("<BR><BR></TD>");

        // Empty spacer cell keeps the third row at four columns, so the CGI link lands in the last
        // column like the others.
        out.println("<TD WIDTH=25%><BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_cgi1);
        out.print(translator.str("cgi.cgi", _cgi2t));
        out.print(_cgi3);
        
        out.println("<BR><BR></TD>");

        out.println("</TR>");
        out.println("</TABLE>");
        out.println("<HR>");
        out.println("<H3>");
        out.println(translator.str("header.sectionadvutils", "This section contains advanced utilities"));
        out.println("</H3>");
        out.println("<P><TABLE BORDER=0 WIDTH=100% >");
        out.println("<TR>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_userImporter1);
        out.print(translator.str("userimporter.userimporter", _userImporter2t));
        out.print(_userImporter3);
        out.println("<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_entityGenerator1);
        out.print(translator.str("entitygenerator.entitygenerator",_entityGenerator2t));
        // The closing tag and cell end are joined in one println, which gives the same output as
        // the separate calls used in the other cells.
        out.println(_entityGenerator3 + "<BR><BR></TD>");

        out.print("<TD WIDTH=25% ><LI>");
        out.print(_workbench1);
        out.print(translator.str("workbench.sqlworkbench", _workbench2t));
        out.print(_workbench3);
        out.println("<BR><BR></TD>");
        out.println("</TABLE>");
        out.println("<HR>");
        out.println("<P><P>");
        out.println("<LI>");
        // The bottom links use println for their anchor parts, so newlines fall inside the link
        // text; HTML renders them as whitespace.
        out.println(_goFrontPage1);

        out.println(translator.str("gofrontpage.gotohomepage",_goFrontPage2t));
        out.println(_goFrontPage3);
        out.println("<P>");
        out.print("<LI>");
        out.print(_smartPage1);

        out.print(translator.str("smartpage.smartpagecommands",_smartPage2t));
        out.println(_smartPage3);
        out.println("<P>");
        out.print("<LI>");
        out.print(_logout1);
        out.print(translator.str("logout.logoutfrom",_logout2t));
        out.println( _logout3);
        out.println("<P>");
        out.println("<HR>");
        out.println("</BODY></HTML>");
    }


    public String getServletInfo() {
        return "User Admin Servlet";
    }

    public void pageHeading(PrintWriter out, String title, String section) {
        Locale locale = new Locale("en", "us");
        pageHeading(out, title, section, locale);
    }

    /**
     * Finishes the title row opened by printTitle with a right-aligned logo cell, then ends the
     * table and draws a rule; doGet calls it before the default menu.
     */
    public void pageHeading(PrintWriter out, String title, String section, Locale locale) {
        printTitle(out, title, section, locale);
        out.println("<TD ALIGN=RIGHT>");
            out.println("<IMG SRC=\"/Resources/__admin/mmlogo.gif\" WIDTH=71 HEIGHT=29>");

        out.println("</TD>");
        out.println("</TR></TABLE>");
        out.println("<HR>");
    }

    protected void pageHeadingFail(PrintWriter out, String title, String section) {
        Locale locale = new Locale("en", "us");
        pageHeadingFail(out, title, section, locale);
    }
    
    /**
     * Same as pageHeading but without the logo cell; doGet uses it on the refusal path.
     */
    protected void pageHeadingFail(PrintWriter out, String title, String section, Locale locale) {
        printTitle(out, title, section, locale);
        out.println("</TR></TABLE>");
        out.println("<HR>");       
    }

    protected void printTitle(PrintWriter out, String title, String section) {
        Locale locale = new Locale("en", "us");
        printTitle(out, title, section, locale);
    }

    /**
     * Opens the document, head and a one-row table, and leaves the row and table open for the
     * caller to close. The heading text is looked up for the given locale, with ' - ' and the
     * section appended when section is not null.
     */
    protected void printTitle(PrintWriter out, String title, String section, Locale locale) {
        NCWTranslator translator = _tranFactory.getTranslator(locale, "adminmenu");
        out.println("<HTML><HEAD>");
        if (section != null)
            out.print(" - " + section);
        out.println("<TITLE>" + title + "</TITLE>");
        out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" title=\"Default\">");
        out.println("</HEAD>");

        out.println("<body>");
        out.println("<TABLE WIDTH=100%>");
        out.println("<TR><TD ALIGN=LEFT>");
        out.print("<H2>");
        out.print(translator.str("heading.netcoolwebtopserveradmin", "Netcool<SUP>&reg;</SUP>/Webtop  Server Administration"));
        if (section != null)
            out.print(" - " + section);
        out.println("</H2>");
        out.println("</TD>");
    }
}
