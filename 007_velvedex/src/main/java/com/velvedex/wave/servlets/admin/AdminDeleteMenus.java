/*
 * Serves an admin page that deletes a named menu after the user confirms. A request without an
 * "Op" parameter gets a confirmation form for the "menuname" parameter, or a notice instead if
 * MenuBox reports the menu is not deleteable. Pressing a form button posts back to the same
 * servlet with "Op" set. doDeleteMenu then compares Op against the translated Yes label before
 * reallyDoDelete asks the shared MenuBox to remove the menu. okWindowContents writes the result
 * page, which carries the name in a hidden field and loads menudeleted.js; menu names are passed
 * through Utility.convertToEntities before being written into HTML.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.DeleteMenuRequest;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.menus.MenuChangeResponse;
import com.velvedex.wave.menus.MenuDescription;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Login checks, the page heading and getScript are inherited rather than defined here.
 */
public class AdminDeleteMenus extends AdminMenus {
  /**
   * Fetched once per servlet instance; each method asks it for a translator for the request locale
   * and the "admindeletemenus" bundle.
   */
  private NCWTranslatorFactory _tranFactory;
  
  public AdminDeleteMenus() {
    _tranFactory = NCWTranslatorFactory.getInstance();
  }
  
  /**
   * These constants are the fallback text passed to translator.str and translator.format, used
   * when a locale has no entry for the key.
   */
  private static final String _pageTitle = "Delete Menu";

  private static final String heading = "Confirm Delete Tool";

  /**
   * Button labels are also what arrives as the Op value, so doDeleteMenu matches against the
   * translated label rather than a fixed code.
   */
  private static final String _CONFIRM_YES = "Yes";

  private static final String _CONFIRM_NO = "No";

  private static final String _CONFIRM_OK = "OK";

  private static final String _BACK = "Back";

  /**
   * Posts to "./", the servlet's own path, so every button press comes back into doPost with Op
   * set to the button's label.
   */
  private static final String _pageAction = "<FORM name = \"menu\" action= \"./\" METHOD = \"POST\">";

  private boolean printFailureMessage = true;

  /**
   * Shared MenuBox instance used by reallyDoDelete; the other methods call MenuBox.getInstance()
   * directly.
   */
  protected MenuBox _menuBox = MenuBox.getInstance();


  public void doGet(HttpServletRequest req,
                    HttpServletResponse res) throws ServletException,
      IOException {
    // GET and POST are handled identically.
    doPost(req, res);
  }

  public void doPost(HttpServletRequest req,
                     HttpServletResponse res) throws ServletException,
      IOException {

    // Must precede any getParameter call, because the servlet container fixes the parameter
    // encoding when parameters are first read.
    req.setCharacterEncoding("UTF-8");
    String menuName = null;
    String operation = null;

    //* Validate user is logged in
    //
    if (!adminPageValidate(req, res, printFailureMessage))
      return;

    //* The ACL is now valid, continue.
    //
    if ( (operation = req.getParameter("Op")) != null) {
      doDeleteMenu(req, res, operation);
    }
    else {
      displayDeletePage(req, res);

    }

    res.setContentType("text/html; charset=utf-8");
    PrintWriter out = res.getWriter();
  }

  public void displayDeletePage(HttpServletRequest req,
                                HttpServletResponse res) throws
      ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.
        getLocale(req), "admindeletemenus");

    res.setContentType("text/html; charset=utf-8");
    PrintWriter out = res.getWriter();
    pageHeading(req, out,
                translator.str("pagetitle.menueditor.deletemenu",
                               _pageTitle), null, getScript());

    // With no menuname parameter only the heading is written before the writer is closed.
    String menuName = req.getParameter("menuname");
    if (menuName != null) {
      // Reserved menus get a notice with only a Back button and no hidden menuname field, so
      // pressing Back posts Op without menuname and doDeleteMenu deletes nothing.
      if (!MenuBox.getInstance().isMenuDeleteable(menuName)) {
        out.println(_pageAction);

        out.println(
            "<TABLE BORDER=\"0\" WIDTH=\"100%\" STLYE=\"width:100%;\">");
        out.println("<TR>");
        out.println(
            "<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
        out.println("<h1>");
        // Escaping keeps a name containing markup characters or quotes from breaking the page or
        // the attribute it is placed in.
        String convertedName = Utility.convertToEntities(menuName);
        Object [] args = { convertedName };
        out.println( translator.format("displaydelpage.menuisreserved",
                                       "The menu \"{0}\" is reserved and may not be deleted!", args)
                                           );
        out.println(" </h1>");
        out.println("</TD>");
        out.println("</TR>");

        out.println("<TR>");
        out.println(
            "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
        out.println("</TD>");

        out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
        out.print(
            "<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
        out.print(translator.str("back.back",
                                 _BACK) );
        out.println("\" >");
        out.println("</TD>");

        out.println(
            "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
        out.println("</TD>");
        out.println("</TR>");
        out.println("</TABLE>");
        out.println("</CENTER></FORM></BODY></HTML>");
      }
      else {

        out.println(_pageAction);

        out.println("<CENTER>");
        // The hidden field carries the menu name into the next POST, where doDeleteMenu reads it
        // back as menuname.
        out.print("<INPUT TYPE=\"hidden\" NAME=\"menuname\" VALUE= \"");
        String convertedName = Utility.convertToEntities(menuName);
        out.print(convertedName);
        out.println("\">");

        out.println(
            "<TABLE BORDER=\"0\" WIDTH=\"100%\" STLYE=\"width:100%;\">");
        out.println("<TR>");
        out.println(
            "<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
        out.println("<H1>");
        Object [] args = { convertedName };

        out.println( translator.format("displaydelpage.suretodelete",
                                       "Are you sure you really want to delete the menu: \"{0}\" ?", args)
                                           );

        out.println("</H1>");
        out.println("</TD>");
        out.println("</TR>");

        out.println("<TR>");
        out.println(
            "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
        out.println("</TD>");

        out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
        // Both buttons share the name Op; the browser submits only the value of the one clicked.
        out.print(
            "<INPUT class=\"submitViaHrefCmdButton\" " +
            "WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
        out.print(translator.str("confirm.yes",
                                 _CONFIRM_YES) );
        out.println("\" >");
        out.println("</TD>");

        out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
        out.print(
            "<INPUT class=\"submitViaHrefCmdButton\" " +
            "WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
        out.print(translator.str("confirm.no",
                                 _CONFIRM_NO) );
        // No closes the browser window and returns false, which cancels the submit, so no request
        // with the No label is sent.
        out.println("\" onclick=\"window.close();return false;\">");
        out.println("</TD>");

        out.println(
            "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
        out.println("</TD>");
        out.println("</TR>");
        out.println("</TABLE>");
        out.println("</CENTER></FORM></BODY></HTML>");
      }
    }
    out.close();
  }

  /**
   * Takes one of three paths: missing Op or an empty or missing name deletes nothing and writes no
   * body; a reserved name is only logged; an Op equal to the translated Yes label performs the
   * delete. Any other Op value has no effect.
   */
  protected void doDeleteMenu(HttpServletRequest req,
                              HttpServletResponse res,
                              String operation) throws ServletException,
      IOException {

    NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.
        getLocale(req), "admindeletemenus");
    res.setContentType("text/html; charset=utf-8");
    String menuName = req.getParameter("menuname");
    // An empty menuname is treated the same as an absent one.
    if ( (operation == null) ||
        (menuName == null) || (menuName.length() == 0)) {
      if (translator.str("confirm.ok",
                         _CONFIRM_OK).equals(operation)) {

      }
    }
    else if (!MenuBox.getInstance().isMenuDeleteable(menuName)) {
      LogFile.println("Deletion of reserved Menu" + menuName + " was prevented.");
    }
    else if (translator.str("confirm.yes",
                             _CONFIRM_YES).equals(operation)) {
      reallyDoDelete(menuName, req, res);
    }
  }

  protected void reallyDoDelete(String menuName,
                                HttpServletRequest req,
                                HttpServletResponse res) throws IOException {

    NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.
        getLocale(req), "admindeletemenus");

    // The name is wrapped in a MenuDescription inside a DeleteMenuRequest; the MenuChangeResponse
    // returned by the MenuBox decides which message is shown.
    MenuDescription description = new MenuDescription(menuName);
    DeleteMenuRequest request = new DeleteMenuRequest(description);
    MenuChangeResponse response = _menuBox.handleChangeRequest(request);

    // the name is shown in the page, so it is escaped for HTML
    String convertedName = Utility.convertToEntities(menuName);

    if (!response.getSuccessful()) {
      Exception Ex = response.getException();

      // When the response carries an exception its message is appended in parentheses, e.g.
      // "Failed to delete menu Main ( reason )".
      if (Ex != null) {
        okWindowContents(
            (translator.str("reallydodelete.failedtodeletemenu", "Failed to delete menu ") +
            convertedName + " ( " + Ex.getMessage() + " )"),
            req, res, false,
                         menuName);
      }
      else {
        okWindowContents(
            (translator.str("reallydodelete.failedtodeletemenu", "Failed to delete menu ") +
            convertedName), req, res, false, menuName);
      }
    }
    else {
      okWindowContents(
          (translator.str("reallydodelete.successfullydeletedmenu", "Succesfully deleted menu ") +
          convertedName), req, res, true, menuName);
    }
  }

  /**
   * Writes the final result page with a single OK button; message is expected to arrive with the
   * menu name already escaped.
   */
  protected void okWindowContents(String message,
                                  HttpServletRequest req,
                                  HttpServletResponse res,
                                  boolean success,
                                  String menuName
                                  ) throws IOException {

    NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.
        getLocale(req), "admindeletemenus");
    PrintWriter out = res.getWriter();
    // Prefixing the context path makes the script URL resolve wherever the application is
    // deployed.
    String[] scripts =
        {req.getContextPath() +
        "/Admin/scripts/menus/menudeleted.js"};

    pageHeading(req, out,
                translator.str("pagetitle.menueditor.deletemenu",
                               _pageTitle), null, null, scripts
                , null, null);

    out.println(_pageAction);
    out.println("<body onload=\"NCOWebtopInit();\">");
    // The menu name is written into a hidden input named menuDeleted, escaped the same way as the
    // visible text.
    out.println("<input name=\"menuDeleted\" type=\"hidden\" value=\""+Utility.convertToEntities(menuName) +"\">");
    out.println("<CENTER>");

    out.println(
        "<TABLE BORDER=\"0\" WIDTH=\"100%\" STYLE=\"width:100%;\">");
    out.println("<TR>");
    out.println(
        "<TD ALIGN=\"center\" COLSPAN=\"8\" STYLE=\"align:center;\" >");
    // message is inserted without further escaping; reallyDoDelete has already escaped the name
    // inside it.
    out.println("<H1>" + message + "</H1>");
    out.println("</TD>");
    out.println("</TR>");

    out.println("<TR>");
    out.println(
        "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
    out.println("</TD>");

    out.println("<TD ALIGN=\"center\" STYLE=\"align:center;\">");
    out.print(
        "<INPUT WIDTH=\"120\" STYLE=\"width:120;\" TYPE=\"submit\" NAME=\"Op\" value=\"");
    out.print(translator.str("confirm.ok",
                             _CONFIRM_OK) );
    // OK closes the window in the browser and cancels the submit, so nothing is posted back.
    out.println("\" onclick=\"window.close();return false;\">");
    out.println("</TD>");

    out.println(
        "<TD COLSPAN=\"3\" WIDTH=\"30%\" STYLE=\"width:30%;\">&nbsp;<p></p>");
    out.println("</TD>");
    out.println("</TR>");
    out.println("</TABLE>");
    out.println("</CENTER></FORM></BODY></HTML>");

    out.close();
  }

}
