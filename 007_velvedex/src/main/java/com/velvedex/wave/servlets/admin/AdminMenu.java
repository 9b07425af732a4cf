/*
 * Serves the administration index page. Each request is checked for a valid session and a user
 * name. A user who is not an admin then gets a localized refusal with a link back to their own
 * home page. An admin gets a localized copy of an index file from the system directory, or a menu
 * built in code when no such file exists. Link markup is held in triples of fields (opening
 * anchor, English label handed to the translator as its fallback, closing tag), and printTitle
 * must run first because it opens the document and a table row that pageHeading or pageHeadingFail
 * then closes.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminMenu extends NCOAdminServlet {
  
  /**
   * Obtained once per instance and used on every request, both for string translators and for the
   * file translator that locates the localized index page.
   */
  private NCWTranslatorFactory _tranFactory;
  
  public AdminMenu() {
    _tranFactory = NCWTranslatorFactory.getInstance();
  }
  
  /**
   * Static, so the switch made in init applies to every instance of this servlet. The default name
   * stays in force whenever server.mode is anything other than "1", including when the property is
   * absent.
   */
  private static String _pageName = "adminindex.html";

  /**
   * Each menu entry uses three fields: the opening anchor with a relative link, a label passed as
   * the fallback text to the translator, and the closing tag. Changing a label here changes only
   * the untranslated fallback, not any translated text.
   */
  private String _users1 = "<A HREF=\"./Users\">";

  private String _users2t /* AdminMenutranslate */ = "User Editor";

  private String _users3 = "</A>";

  private String _ACL1 = "<A HREF=\"./ACL\">";

  private String _ACL2t /* AdminMenutranslate */ = "Groups Editor";

  private String _ACL3 = "</A>";

  private String _views1 = "<A HREF=\"./Views\">";

  private String _views2t /* AdminMenutranslate */ = "View Editor";

  private String _views3 = "</A>";

  private String _maps1 = "<A HREF=\"./Maps\">";

  private String _maps2t /* AdminMenutranslate */ = "Map Editor";

  private String _maps3 = "</A>";

  private String _resources1 = "<A HREF=\"./Resources\">";

  private String _resources2t /* AdminMenutranslate */ = "Resource Manager";

  private String _resources3 = "</A>";

  private String _entity1 = "<A HREF=\"./Entities\">";

  private String _entity2t /* AdminMenutranslate */ = "Entity Editor";

  private String _entity3 = "</A>";

  private String _page1 = "<A HREF=\"./PageManager\">";

  private String _page2t /* AdminMenutranslate */ = "File Manager";

  private String _page3 = "</A>";

  private String _userMon1 = "<A HREF=\"./UserStatus\">";

  private String _userMon2t /* AdminMenutranslate */ = "User Monitor";

  private String _userMon3 = "</A>";

  private String _menus1 = "<A HREF=\"./menus/\">";

  private String _menus2t /* AdminMenutranslate */ = "Menus";

  private String _menus3 = "</A>";

  private String _tools1 = "<A HREF=\"./tools/\">";

  private String _tools2t /* AdminMenutranslate */ = "Tools";

  private String _tools3 = "</A>";

  private String _cgi1 = "<A HREF=\"./cgi/\">";

  private String _cgi2t /* AdminMenutranslate */ = "CGI";

  private String _cgi3 = "</A>";

  private String _workbench1 = "<A HREF=\"./SqlBench/\">";

  private String _workbench2t /* AdminMenutranslate */ = "SQL Workbench";

  private String _workbench3 = "</A>";

  private String _entityGenerator1 = "<A HREF=\"./EntityGenerator/\">";

  private String _entityGenerator2t /* AdminMenutranslate */ =
      "Entity Generator";

  private String _entityGenerator3 = "</A>";

  private String _userImporter1 = "<A HREF=\"./UserImporter/\">";

  private String _userImporter2t /* AdminMenutranslate */ = "User Importer";

  private String _userImporter3 = "</A>";

  private String _goFrontPage1 = "<A HREF=\".\">";

  private String _goFrontPage2t /* AdminMenutranslate */ =
      "Go back to the Home page";

  private String _goFrontPage3 = "</A>";

  private String _smartPage1 = "<A HREF=\"./admin/smartpage.html\">";

  private String _smartPage2t /* AdminMenutranslate */ =
      "SmartPage Commands";

  private String _smartPage3 = "</A>";

  private String _logout1 = "<A HREF=\"./Logout\">";

  /**
   * The {0} placeholder is filled in printDefaultPage by tran.format with _logout3 as the single
   * argument.
   */
  private String _logout2t /* AdminMenutranslate */ = "Logout from {0}";

  /**
   * Evaluated when the instance is built, so the product HTML is fixed for the life of the
   * servlet. The leading space separates it from the label text before it.
   */
  private String _logout3 =
      " " + (com.velvedex.wave.identity.Identity.getProductRegHTML());

  private final static String RAD_ADMIN_PAGE = "radadminindex.html";

  public void init(ServletConfig config) throws ServletException {
    // The base servlet is initialised first, so its setup is in place before the properties below
    // are read.
    super.init(config);

    // _fileBase is inherited and is the directory the file translator later searches for the index
    // page.
    _fileBase = WebtopProps.getInstance().getFileProperty(
        "system.directory");

    String serverMode = WebtopProps.getInstance().
        getProperty(
        "server.mode");

    // Calling equals on the literal means a missing property (null) simply keeps the default page
    // name.
    if ("1".equals(serverMode)) {
      _pageName = RAD_ADMIN_PAGE;
    }
  }

  public void doPost(HttpServletRequest req,
                     HttpServletResponse res) throws ServletException,
      IOException {
    // POST requests are handled the same way as GET.
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req,
                    HttpServletResponse res) throws ServletException,
      IOException {

    UserBox ub;
    String urlLine;
    setNoCache(res);
    String username;

    // A failed session check or a null user name ends the request here, before any content type is
    // set or any output is written by this method.
    if (!validateSession(req, res)) {
      return;
    }
    else {
      username = getUserName(req, res);
      if (username == null) {
        return;
      }
    }

    Locale locale = I18NLocale.getLocale(req);

    // The "adminmenu" translator for the request's locale supplies every translated string on this
    // page.
    NCWTranslator tran = _tranFactory.getTranslator(locale, "adminmenu");

    req.setCharacterEncoding("UTF-8");
    String pageTitle =
        Identity.getProductRegHTML() +
        tran.str(
        "pagetitle.serveradmin",
        (" Server Administration"));

    // Records this request's URL in the session under "admin.menuurl" through the inherited
    // helper.
    setSessionRequestURL(req, "admin.menuurl");

    // now set the content type to HTML in UTF-8, before getWriter, so the writer takes its charset.
    res.setContentType("text/html; charset=utf-8");

    PrintWriter out = res.getWriter();

    // A non-admin gets a complete page from this branch, which closes the writer itself.
    if (!isUserAdmin(req, res)) {
      pageHeadingFail(req, out, pageTitle, null, locale);
      out.println(tran.str(
          "errormessage.adminonlyforSUs",
          ("Administration is only available to superusers")));
      out.println("<P>");
      // here we read the home page from the properties of the current user.
      out.println(tran.str(
          "pageheadingfail.backtoyour",
          ("Back to your ")));
      out.print("<a href=\"");
      ub = UserBox.getInstance();
      // The stored home page is appended to the context path. For example, context "/app" with
      // homepage "/home.html" yields "/app/home.html". A null or empty value links to the context
      // path alone.
      urlLine = ub.getUserProperty(username,
                                   "homepage");
      if (null == urlLine ||
          0 == urlLine.length()) {
        urlLine = req.getContextPath();
      }
      else {
        urlLine = req.getContextPath() + urlLine;
      }

      out.print(urlLine);
      out.println("\">");
      out.println(tran.str(
          "pageheadingfail.homepage",
          ("Home Page")));
      out.println("</A>");
      out.println("<HR>");
      out.println("</BODY></HTML>");
      out.close();
    }
    else {
      // The file translator resolves _pageName against _fileBase for the request's locale.
      NCWFileTranslator fileTran = _tranFactory.getFileTranslator(locale, _fileBase);
      File f = fileTran.getFile(_pageName);

      // When no index file is found, a generated menu is written after the standard heading.
      if (!f.exists()) {
        f = null;
        pageHeading(req, out, pageTitle, null, locale);
        printDefaultPage(out, tran);
        out.close();
      }
      else {
        // The found file is served by its absolute path with a UTF-8 HTML content type.
        servePage(req, res, _pageName,
                  f.getAbsolutePath(), "text/html; charset=utf-8");
      }

      f = null;
    }
  }

  /**
   * Writes the body of the fallback menu and closes the document. It expects the heading to have
   * been written already. The output is a four-column table of main editors, a second table of
   * advanced utilities, then standalone links for home, SmartPage commands and logout.
   */
  private void printDefaultPage(PrintWriter out, NCWTranslator tran) {

    out.println("<H3>");
    out.println(tran.str(
        "header.sectiondataadmin",
        ("This section contains the main administration pages")));
    out.println("</H3>");
    out.println("<P><TABLE BORDER=0 WIDTH=100% >");
    out.println("<TR>");
    out.print("<TD WIDTH=25% ><LI>");
    // Every label follows the same pattern: translation key, with the field's English text as the
    // default argument.
    out.print(_users1);
    out.print(tran.str(
        "users.usereditor",
        (_users2t)));
    out.print(_users3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_entity1);
    out.print(tran.str(
        "entity.entityeditor",
        (_entity2t)));
    out.print(_entity3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_page1);
    out.print(tran.str(
        "page.pagemanager",
        (_page2t)));
    out.print(_page3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_menus1);
    out.print(tran.str(
        "menus.menus",
        (_menus2t)));
    out.print(_menus3);
    out.println("<BR><BR></TD>");
    out.println("</TR>");
    out.println("<TR>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_ACL1);
    out.print(tran.str(
        "acl.acleditor",
        (_ACL2t)));
    out.print(_ACL3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_views1);
    out.print(tran.str(
        "views.vieweditor",
        (_views2t)));
    out.print(_views3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_resources1);
    out.print(tran.str(
        "resources.resourcemanager",
        (_resources2t)));
    out.print(_resources3);
    out.println("<BR><BR></TD>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_tools1);
    out.print(tran.str(
        "tools.tools",
        (_tools2t)));
    out.print(_tools3);
    out.println("<BR><BR></TD>");
    out.println("</TR>");
    out.println("<TR>");
    out.print("<TD WIDTH=25% ><LI>");
    out.print(_userMon1);
    out.print(tran.str(
        "usermon.usermon",
        (_userMon2t)));
    out.print(_userMon3);
    out.println("<BR><BR></TD>");

    out.print("<TD WIDTH=25% ><LI>");
    out.print(_maps1);
    out.print(tran.str(
        "maps.mapeditor",
        (_maps2t)));
    out.print(_maps3);
    out.println("<BR><BR></TD>");


    // An empty spacer cell keeps this row at four columns, so the CGI entry lands in the last
    // column.
    out.println("<TD WIDTH=25%><BR><BR></TD>");

    out.print("<TD WIDTH=25% ><LI>");
    out.print(_cgi1);
    out.print(tran.str(
        "cgi.cgi",
        (_cgi2t)));
    out.print(_cgi3);
    out.println("<BR><BR></TD>");

    out.println("</TR>");
    out.println("</TABLE>");

    out.println("<HR>");
    out.println("<H3>");
    out.println(tran.str(
        "header.sectionadvutils",
        ("This section contains advanced utilities")));
    out.println("</H3>");
    out.println("<P><TABLE BORDER=0 WIDTH=100% >");
    out.println("<TR>");

    out.print("<TD WIDTH=25% ><LI>");
    out.print(_userImporter1);
    out.print(tran.str(
        "userimporter.userimporter",
        (_userImporter2t)));
    out.print(_userImporter3);
    out.println("<BR><BR></TD>");

    out.print("<TD WIDTH=25% ><LI>");
    out.print(_entityGenerator1);
    out.print(tran.str(
        "entitygenerator.entitygenerator",
        (_entityGenerator2t)));
    out.println(_entityGenerator3 + "<BR><BR></TD>");

    out.print("<TD WIDTH=25% ><LI>");
    out.print(_workbench1);
    out.print(tran.str(
        "workbench.sqlworkbench",
        (_workbench2t)));
    out.print(_workbench3);
    out.println("<BR><BR></TD>");

    out.println("</TABLE>");
    out.println("<HR>");
    out.println("<P><P>");
    out.println("<LI>");
    out.println(_goFrontPage1);
    out.println(tran.str(
        "gofrontpage.gotohomepage",
        (_goFrontPage2t)));
    out.println(_goFrontPage3);
    out.println("<P>");
    out.print("<LI>");
    out.print(_smartPage1);
    out.print(tran.str(
        "smartpage.smartpagecommands",
        (_smartPage2t)));
    out.println(_smartPage3);

    out.println("<P>");
    out.print("<LI>");
    out.print(_logout1);
    // The label is built with format rather than str, so the translated pattern can place the
    // product HTML wherever its {0} appears.
    out.print(tran.format("logout.logoutfrom",
                          _logout2t, new Object[] {
                          _logout3}
                          ));
    out.println("<P>");
    out.println("<HR>");
    out.println("</BODY></HTML>");
  }

  public String getServletInfo() {
    return "User Admin Servlet";
  }

  /**
   * Callers without a locale get headings translated for en-us.
   */
  public void pageHeading(HttpServletRequest req,
                          PrintWriter out, String title, String section) {
    pageHeading(req, out, title, section, new Locale("en", "us"));
  }

  /**
   * Completes the row that printTitle leaves open by adding a right-aligned logo cell, then closes
   * the table and draws a rule.
   */
  public void pageHeading(HttpServletRequest req,
                          PrintWriter out, String title, String section, Locale locale) {
    printTitle(req, out, title, section, locale);
    out.println("<TD ALIGN=RIGHT>");

    out.println(
        "<IMG SRC=\"" +
        req.getContextPath() + "/Resources/__admin/mmlogo.gif\" WIDTH=71 HEIGHT=29>");

    out.println("</TD>");
    out.println("</TR></TABLE>");
    out.println("<HR>");
  }

  protected void pageHeadingFail(HttpServletRequest req,
                                 PrintWriter out, String title, String section) {
    pageHeadingFail(req, out, title, section, new Locale("en", "us"));
  }

  /**
   * Same as pageHeading but without the logo cell. It is used for the refusal page shown to
   * non-admins.
   */
  protected void pageHeadingFail(HttpServletRequest req,
                                 PrintWriter out, String title, String section, Locale locale) {
    printTitle(req, out, title, section, locale);
    out.println("</TR></TABLE>");
    out.println("<HR>");
  }

  /**
   * Defaults to en-us like the other overloads.
   */
  protected void printTitle(HttpServletRequest req, PrintWriter out, String title, String section) {
    printTitle(req, out, title, section, new Locale("en", "us"));
  }

  /**
   * Opens the HTML document, links the admin stylesheet under the context path and writes the
   * translated heading into the left cell of a table row. The row and table are left open, so a
   * caller must always follow with pageHeading or pageHeadingFail, or the markup stays unclosed. A
   * non-null section is appended to the heading after a dash.
   */
  protected void printTitle(HttpServletRequest req, PrintWriter out, String title,
                            String section, Locale locale) {
    // A translator is fetched on each call for the given locale, so the heading matches the
    // language of the rest of the page.
    NCWTranslator tran = _tranFactory.getTranslator(locale, "adminmenu");

    out.println("<HTML><HEAD>");

    if (section != null) {
      out.print(" - " + section);
    }

    out.println("<TITLE>" + title + "</TITLE>");

    out.println(
        "<link rel=stylesheet TYPE=\"text/css\" href=\"" +
        req.getContextPath() +
        "/Admin/stylesheets/admin/style.css\" title=\"Default\">");

    out.println("</HEAD>");
    out.println("<body>");
    out.println("<TABLE WIDTH=100%>");
    out.println("<TR><TD ALIGN=LEFT>");
    out.print("<H2>");
    out.print(tran.str(
        "heading.netcoolwebtopserveradmin",
        ("Netcool<SUP>&reg;</SUP>/Webtop  Server Administration")));

    if (section != null) {
      out.print(" - " + section);
    }

    out.println("</H2>");
    out.println("</TD>");
  }

}
