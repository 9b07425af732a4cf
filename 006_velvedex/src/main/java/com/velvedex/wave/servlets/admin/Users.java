/*
 * Serves the administration pages that create, edit, re-password and delete users. It renders HTML
 * forms and writes the submitted changes through the shared UserBox, ACLManager and data-source
 * user lists. doGet and doPost first check the session, the user name and administrator rights;
 * doPost then routes on the translated label carried in the hidden Op field. Each process* method
 * renders a form through makeUserForm with an OP_ code. The matching do* method reads the posted
 * fields by name, applies them, and returns to the user list page.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers called here but not defined in this class, such as validateSession, errorMessage,
 * registerErrorValue and writeHelpButton, are inherited from NCOAdminServlet.
 */
public class Users extends NCOAdminServlet {

  /**
   * Process-wide singletons used by every request. User records, passwords, licences, filters and
   * properties are read and written through UserBox; ACL membership goes through ACLManager.
   */
  private static UserBox userbox = UserBox.getInstance();
  private static ACLManager aclmanager = ACLManager.getInstance();
  /**
   * Supplies defaults for new users: the "homepage" value that pre-fills the add form and the
   * "timezone" value stored on each user that doAddUser creates.
   */
  private static UserDefaultsProperties userDefProp = UserDefaultsProperties
      .getInstance();

  /**
   * Selects which variant of the user form makeUserForm renders, which rows and hidden fields it
   * writes, and which help link it shows. OP_PWD_SET_USER_LOCAL is the password form reached while
   * switching an existing user to local authentication; unlike OP_PWD, it adds a hidden
   * setLocalPassword field.
   */
  private static final int OP_ADD = 1;
  private static final int OP_MOD = 2;
  private static final int OP_DEL = 3;
  private static final int OP_PWD = 4;
  private static final int OP_PWD_SET_USER_LOCAL = 5;

  /**
   * Script files that pageHeading loads with a script src tag into the head of every page this
   * servlet writes.
   */
  private static final String _includeScripts[] = {
      "/Admin/scripts/users/users.js", "/Admin/scripts/users/editacls.js"
  };

  private final static String _licenceError = "setting license scheme";
  private final static String _licenceErrorSpecNum = "The \"Specified Number\" license scheme requires one or more licenses be assigned to this user.";
  private final static String _deletionError = "while deleting user";

  /**
   * Option labels indexed by authentication type. The form loops start at index 1, so index 0 is
   * never offered, and each option's VALUE is the index itself, which setUserNameAndPassword reads
   * back as "1" or "2". makeUserForm stores translations back into these shared arrays, so each
   * array holds the text of the last locale rendered, and that text becomes the fallback on the
   * next lookup.
   */
  private static String[] allTypeStrings = {
      "Not Set", "No Password", "Local Password"
  };
  private static String[] typeStrings = {
      "Not Set", "No Password", "Local Password"
  };
  private static String[] normalTypeStrings = {
      "Not Set", "No Password", "Local Password"
  };

  private static final String pageTitle = "User Editor";
  /**
   * Opening form tag, printed at the top of every page's form and registered in init; every form
   * posts back to this servlet.
   */
  private static final String pageAction = "<FORM NAME=\"userProfile\" action=./Users METHOD=POST>";
  private String errorReturnValue = "Return to User Editor";
  /**
   * Default English button labels. Each is passed with a translation key to translator.str both
   * when a button is rendered and when doPost compares the posted Op value. Changing the key or
   * default in only one of those places stops that button from dispatching.
   */
  private static String addValue = "Add User";
  private static String modifyValue = "Modify User Profile";
  private static String changePwdValue = "Change User Password";
  private static String deleteValue = "Delete User";
  private static String returnValue = "Return to Administration Menu";
  private static String addingUserValue = "Add This User";
  private static String cancelAddValue = "Cancel User Add";
  private static String changingPasswordValue = "Change Password";
  private static String cancelPasswordValue = "Cancel Password Changes";
  private static String modifyingUserValue = "Modify This Profile";
  private static String cancelModifyValue = "Cancel Profile Changes";
  private static String deletingUserValue = "Delete This User";
  private static String cancelDeleteValue = "Cancel User Delete";

  private static final String _emptyString = "";

  /**
   * Each call site asks this factory for a translator for the request's locale, naming either the
   * "users" or the "Users" bundle.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory
      .getInstance();

  /**
   * Registers the form action of this servlet
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    super.registerAction(pageAction);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    // getSession(false) returns null when there is no session; the locale then falls back to
    // en_US until validateSession has run.
    Locale locale = req.getSession(false) == null ? null : (Locale) req
        .getSession(false).getAttribute("login.locale");
    if (locale == null)
      locale = new Locale("en", "us");
    // The translator is built before the session checks so the error-return label can be
    // registered in the caller's language.
    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

    // The translated return label is registered for error pages; the same text, posted back as Op,
    // is one of the values in the last branch below that leads to processMainPage.
    registerErrorValue(translator.str("return.to.user.editor",
        errorReturnValue));

    // The request encoding must be set before any parameter is read, otherwise user names and
    // filters containing non-ASCII characters are decoded with the container's default encoding.
    req.setCharacterEncoding("UTF-8");
    setNoCache(res);

    // Processing continues only with a valid session, a known user name and administrator rights;
    // if any check fails, this method returns without writing output of its own.
    if (validateSession(req, res) == false) {
      return;
    }

    req.getServletPath();

    String username;

    username = getUserName(req, res);
    if (username == null) {
      return;
    }
    if (!isUserAdmin(req, res)) {
      return;
    }

    // Op is the hidden field that each button's onclick fills with its own label before
    // submitting.
    String value = req.getParameter("Op");

    // The first five branches render a form or the admin menu. The next four apply a submitted
    // form. The last branch returns to the list for any cancel or return label. An Op value that
    // matches none of these falls through and no page is written here.
    if (value.equals(translator.str("add.user", addValue))) {
      processAddUser(req, res);
    } else if (value.equals(translator.str("change.user.password",
        changePwdValue))) {
      processChangePassword(req, res);
    } else if (value.equals(translator.str("modify.user", modifyValue))) {
      processModifyUser(req, res);
    } else if (value.equals(translator.str("delete.user", deleteValue))) {
      processDeleteUser(req, res);
    } else if (value.equals(translator
        .str("return.to.menu", returnValue))) {
      gotoAdminMenuURL(req, res);
    } else if (value.equals(translator.str("add.this.user",
        addingUserValue))) {
      doAddUser(req, res);
    } else if (value.equals(translator.str("modify.profile",
        modifyingUserValue))) {
      doModifyUser(req, res);
    } else if (value.equals(translator.str("delete.this.user",
        deletingUserValue))) {
      doDeleteUser(req, res);
    } else if (value.equals(translator.str("change.password",
        changingPasswordValue))) {
      doChangePassword(req, res);
    } else if (value.equals(translator.str("cancel.user.add",
        cancelAddValue))
        || value.equals(translator.str("cancel.profile.changes",
            cancelModifyValue))
        || value.equals(translator.str("cancel.user.delete",
            cancelDeleteValue))
        || value.equals(translator.str("cancel.password.changes",
            cancelPasswordValue))
        || value.equals(translator.str("return.to.user.editor",
            errorReturnValue))) {
      processMainPage(req, res);
    }
  }

  private String[] getUserList(HttpServletRequest req) {

    String[] tmpnames = req.getParameterValues("USERS");
    String selectednames[];
    if (tmpnames == null) {
      selectednames = null;
    } else {
      int usercount = tmpnames.length;
      selectednames = new String[usercount];

      int t;

      for (int n = 0; n < usercount; n++) {
        String tmp = tmpnames[n];
        t = tmp.indexOf(" ");
        selectednames[n] = tmp.substring(1, t - 1);
      }
    }

    return selectednames;
  }

  /**
   * A plain GET applies the same encoding and access checks as doPost and always shows the user
   * list.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    req.setCharacterEncoding("UTF-8");
    setNoCache(res);

    if (validateSession(req, res) == false) {
      return;
    }

    String username;
    username = getUserName(req, res);
    if (username == null) {
      return;
    }
    if (!isUserAdmin(req, res)) {
      return;
    }
    processMainPage(req, res);
  }

  public void processMainPage(HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"), "Users");

    registerErrorValue(translator.str("return.to.user.editor",
        errorReturnValue));
    String tPageTitle = translator.str("page.title", pageTitle);

    res.setContentType(InserterConstants.TEXT_HTML);

    PrintWriter out = res.getWriter();

    // The body written by pageHeading calls init() on load, so the list page supplies an empty
    // function for that call.
    String script = "function init() {}";

    pageHeading(out, tPageTitle, null, script, _includeScripts);

    out.println(pageAction);
    out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
    out.println("<CENTER>");
    out
        .println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
    out.println("<tr><td class=\"borderSegment\">");
    out
        .println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
    out.println("<TR><TD valign=top class=\"borderSegment\">");
    // The selected option's value is posted as the USERS parameter. processModifyUser,
    // realProcessChangePassword and processDeleteUser read it, and it is absent when nothing is
    // selected.
    out.println("<SELECT NAME=USERS SIZE=" + getFormSelectSize() + " "
        + "WIDTH=\"" + getFormSelectWidth()
        + "\" style=\"width:" + getFormSelectWidth() + ";\">");

    String optionValue;
    // Entries may carry a bracketed suffix after the name. For "alice [x]", the option value
    // becomes "alice" while the visible text stays "alice [x]", so the handlers receive the bare
    // user name.
    String users[] = userbox.getUsers(translator);
    for (int n = 0; n < users.length; n++) {
        optionValue = users[n];
        if (users[n].indexOf(" [") != -1)
            optionValue = users[n].substring(0, users[n].indexOf(" ["));
        
      out.println("<OPTION value=\"" + htmlEncode(optionValue) + "\">" + htmlEncode(users[n]) + "</option>");
        }
    out.println("</SELECT>");
    out.println("</TD>");
    out.println("<TD valign=top class=\"borderSegment\">");
    out.println("<TABLE>");
    out.println("<TR><TD class=\"borderSegment\">");
    // Each button sets Op to the same translated label it displays and submits the form. The
    // translation key and default used here must match the ones doPost compares against.
    out.println("<INPUT TYPE=button VALUE=\""
        + translator.str("add.user", addValue)
        + "\" "
        + "onclick=\"document.forms[0].elements['Op'].value='"
        + translator.str("add.user", addValue)
        + "'; submit();\" WIDTH=\"210\" style=\"width:210;\">");
    out.println("</TD></TR><TR><TD class=\"borderSegment\">");
    out.println("<INPUT TYPE=button VALUE=\""
        + translator.str("modify.user", modifyValue)
        + "\" "
        + "onclick=\"document.forms[0].elements['Op'].value='"
        + translator.str("modify.user", modifyValue)
        + "'; submit();\" WIDTH=\"210\" style=\"width:210;\">");
    out.println("</TD></TR><TR><TD class=\"borderSegment\">");
    out.println("<INPUT TYPE=button VALUE=\""
        + translator.str("change.user.password", changePwdValue)
        + "\" "
        + "onclick=\"document.forms[0].elements['Op'].value='"
        + translator.str("change.user.password", changePwdValue)
        + "'; submit();\" WIDTH=\"210\" style=\"width:210;\">");
    out.println("</TD></TR><TR><TD class=\"borderSegment\">");
    out.println("<INPUT TYPE=button VALUE=\""
        + translator.str("delete.user", deleteValue)
        + "\" "
        + "onclick=\"document.forms[0].elements['Op'].value='"
        + translator.str("delete.user", deleteValue)
        + "'; submit();\" WIDTH=\"210\" style=\"width:210;\">");
    out.println("</TD></TR>");
    // The help link and the return-to-menu button are written only when the inherited settings ask
    // for them; otherwise the return cell holds a non-breaking space.
    if (helpButtonRequired()) {
      out
          .println("<TR><TD class=\"borderSegment\">&nbsp;</TD></TR><TR><TD width =\"50%\" class=\"borderSegment\">");
      writeHelpButton(out, translator.str("help.button.link",
          "/help/webtop/nco-webtop.htm"
              + "#nco_webtop/introduction_user_editor.htm"), null,
          210, translator);
      out.println("</TD></TR>");
    }
    out.println("</TABLE>");
    out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"borderSegment\">");
    if (returnButtonRequired()) {
      writeReturnButton(out);
    } else {
      out.println("&nbsp;");
    }
    out.println("</TD></TR>");

    out.println("</TD></TR></TABLE>");
    out.println("</TABLE>");
    out.println("</FORM></CENTER></BODY></HTML>");
    out.close();
  }

  private void processAddUser(HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    // Falls back to en_US when the session has no locale attribute, as doPost does.
    Locale locale = (Locale) req.getSession(false).getAttribute(
        "login.locale");
    if (locale == null)
      locale = new Locale("en", "us");

    NCWTranslator translator = _tranFactory.getTranslator(locale, "Users");
    String tPageTitle = translator.str("page.title", pageTitle);
    res.setContentType(InserterConstants.TEXT_HTML);
    PrintWriter out = res.getWriter();

    pageHeading(out, tPageTitle, translator.str("add.user", "Add User"),
        null, _includeScripts);
    out.println(pageAction);
    // A null user name and USER_NONE put makeUserForm into blank-entry mode: an editable name
    // field, every authentication type and server, and default home page and licence choices.
    makeUserForm(OP_ADD, out, null, UserBox.USER_NONE, null, translator.str(
        "heading.new.user.profile", "Enter new user profile below"),
        translator.str("add.this.user", addingUserValue), translator.str(
            "cancel.user.add", cancelAddValue), locale);
    out.close();
  }

  private void processModifyUser(HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    Locale locale = (Locale) req.getSession(false).getAttribute(
        "login.locale");
    NCWTranslator translator = _tranFactory.getTranslator(locale, "Users");
    String tPageTitle = translator.str("page.title", pageTitle);

    String user = req.getParameter("USERS");

    // An unselected list posts no USERS value, so null here means the administrator pressed Modify
    // without choosing a user.
    if (user == null) {
      errorMessage(req, res, translator.str("error.while.modifying.user",
          "while modifying user"), translator.str(
          "info.must.select.user", "You need to select a user to modify."));
      return;
    } else if (!userbox.isModifiable(user)) {
      Object[] args = {
        user
      };
      errorMessage(req, res, translator.str("error.while.modifying.user",
          "while modifying user"), translator.format(
          "info.cant.modify.profile",
          "The profile of user {0} may not be modified", args));
      return;
    }

    int type = userbox.getType(user);
    String password = null;

    // The stored password is looked up only for server-validated (remote) users; for all other
    // types, null is passed to the form.
    if (type == UserBox.USER_REMOTE) {
      password = userbox.getPassword(user);
    }

    res.setContentType(InserterConstants.TEXT_HTML);
    PrintWriter out = res.getWriter();

    pageHeading(out, tPageTitle, translator.str("modify.usr.profile",
        "Modify User Profile"), null, _includeScripts);

    out.println(pageAction);
    makeUserForm(OP_MOD, out, user, type, password, translator.str(
        "heading.modify.usr.profile", "Modify User Profile"), translator
        .str("modify.profile", modifyingUserValue), translator.str(
        "cancel.profile.changes", cancelModifyValue), locale);
    out.close();
    return;
  }

  private void processChangePassword(HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    // Reached from the list page's password button, so frommodify is false and the ordinary OP_PWD
    // form is rendered.
    realProcessChangePassword(req, res, req.getParameter("USERS"), false);
  }

  private void realProcessChangePassword(HttpServletRequest req,
      HttpServletResponse res, String user, boolean frommodify)
      throws ServletException, IOException {

    Locale locale = (Locale) req.getSession(false).getAttribute(
        "login.locale");
    NCWTranslator translator = _tranFactory.getTranslator(locale, "Users");

    String tPageTitle = translator.str("page.title", pageTitle);

    // The guards run in order: no selection, then the literal "[Default User]" entry, then the
    // literal name "root"; each writes its own error page and stops.
    if (user == null) {
      errorMessage(req, res, translator.str("while.changing.password",
          "while changing password"), translator.str(
          "password.needtoselectuser",
          "You need to select the user that you want to change the password of."));
      return;
    } else if (user.equals("[Default User]")) {
      errorMessage(req, res, translator.str("while.changing.password",
          "while changing password"), translator.str(
          "password.cannotsetpwfordefault",
          "You cannot set a password for the default user."));
      return;
    } else if (user.equals("root")) {
      errorMessage(req, res, translator.str("while.changing.password",
          "while changing password"), translator.str(
          "password.cannotchpwforroot",
          "You cannot change the password of root."));
      return;
    }

    int type = userbox.getType(user);
    String password = null;

    res.setContentType(InserterConstants.TEXT_HTML);
    PrintWriter out = res.getWriter();

    // The frommodify flag chooses both the section heading and the form variant. Only the
    // OP_PWD_SET_USER_LOCAL variant marks the submission as a switch to local authentication.
    if (frommodify) {
      pageHeading(out, tPageTitle, translator.str(
          "section.set.local.password", "Set Local Password for User"));
      out.println(pageAction);
    } else {
      pageHeading(out, tPageTitle, translator.str(
          "section.change.user.password", "Change User Password"));
      out.println(pageAction);
    }

    password = userbox.getPassword(user);

    if (frommodify) {
      makeUserForm(OP_PWD_SET_USER_LOCAL, out, user, type, password, translator
          .str("heading.set.local.password",
          "Set local password for user"), translator.str(
          "change.password", changingPasswordValue), translator.str(
          "cancel.password.changes", cancelPasswordValue), locale);
    } else {
      makeUserForm(OP_PWD, out, user, type, password, translator.str(
          "heading.change.user.password", "Change User Password"), translator
          .str("change.password", changingPasswordValue), translator.str(
          "cancel.password.changes", cancelPasswordValue), locale);
    }
    out.close();
    return;
  }

  private void processDeleteUser(HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    Locale locale = (Locale) req.getSession(false).getAttribute(
        "login.locale");
    NCWTranslator translator = _tranFactory.getTranslator(locale, "Users");

    String t_deletionError = translator.str("error.while.deleting",
        "while deleting user");

    String tPageTitle = translator.str("page.title", pageTitle);

    String user = req.getParameter("USERS");
    // The logged-in administrator's name is fetched so the guard below can refuse deletion of the
    // account currently in use.
    String loggedinusername = getUserName(req, res);

    // The checks run in order: no selection, self-deletion, then UserBox's deletable rule; the
    // first one that fails writes the error page.
    if (user == null) {
      errorMessage(req, res, t_deletionError, translator.str(
          "must.select.user.delete",
          "You need to select the user that you want to delete."));
      return;
    } else if (user.equals(loggedinusername)) {
      errorMessage(req, res, t_deletionError, translator.str(
          "info.cant.delete.self",
          "You_cannot_delete_the_user_you_are_logged_in_as."));
      return;
    } else if (!userbox.isDeletable(user)) {
      Object[] args = {
        user
      };
      errorMessage(req, res, t_deletionError, translator.format(
          "error.cant.delete.user", "The user {0} may not be deleted.",
          args));
      return;
    }

    res.setContentType(InserterConstants.TEXT_HTML);
    PrintWriter out = res.getWriter();

    pageHeading(out, tPageTitle, translator.str("section.delete.user",
        "Delete User"));
    out.println(pageAction);

    int type = userbox.getType(user);
    String password = null;

    // OP_DEL renders a read-only confirmation that lists the user's current ACLs; the actual
    // deletion happens in doDeleteUser when the confirm button is posted.
    makeUserForm(OP_DEL, out, user, type, null, translator
        .str("heading.please.confirm.delete",
            "Please confirm you want to delete this user"), translator
        .str("delete.this.user", deletingUserValue), translator.str(
        "cancel.user.delete", cancelDeleteValue), locale);
    out.close();
    return;
  }

  /**
   * Generates only the list of servers as option tags; it is up to the
   * caller to provide the surrounding <select> tag
   * 
   * @param out
   *          a PrintWriter to output the HTML to
   * @param userName
   *          the user name for which a list of servers is to be generated
   * @param type
   *          the type of user as given by the UserBox.getType() method
   */

  protected void printAuthenticationServers(PrintWriter out, String userName,
      int type) {

    // Convenience overload that renders the labels in en_US.
    Locale locale = new Locale("en", "us");
    printAuthenticationServers(out, userName, type, locale);
  }

  protected void printAuthenticationServers(PrintWriter out, String userName,
      int type, Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");
    String usersOS = "";

    // A current server is preselected only for an OS user whose type is remote. If the data-source
    // lookup returns empty or throws, the factory's default data source is assumed.
    if (userbox.isOSUser(userName) && type == UserBox.USER_REMOTE) {
      try {
        usersOS = userbox.getUserDataSource(userName);
      } catch (Exception e) {
        usersOS = "";
      }
      if ("".equals(usersOS)) {
        usersOS = (NCWDataSourceFactory
            .getInstance()).getDefaultDataSource().getName();
      }
    }
    NCWDataSourceFactory dsfactory = NCWDataSourceFactory.getInstance();
    Collection dataSources = dsfactory.getDataSourcesList();
    Iterator i = dataSources.iterator();
    while (i.hasNext()) {
      NCWDataSource dataSource = (NCWDataSource) i.next();
      String osName = dataSource.getName();
      // Each option's VALUE is a data-source name rather than 1 or 2. When such an option is
      // chosen, the usertype parameter carries that name, and setUserNameAndPassword and
      // doChangeUserType treat any value other than the numeric codes as a server name.
      out.print("<option VALUE=\"" + osName + "\" ");
      if (usersOS.equals(osName))
        out.println("selected");
      out.print(">");

      Object[] args = {
        osName
      };
      // The label formats the server name into the "Server Validated ({0})" text; for a source
      // named os1, the default text reads "Server Validated (os1)".
      out.println(translator.format("info.server.validated",
          "Server Validated ({0})", args));
    }
  }

  /**
   * Form generation method
   */

  private void makeUserForm(int operation, PrintWriter out, String username,
      int type, String pwd, String heading, String basebutton,
      String cancelbutton, Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

    out.println("<CENTER>");

    // Hidden Op field that the form's buttons fill before submitting; doPost dispatches on its
    // value.
    out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
    out
        .println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
    out.println("<tr><td class=\"borderSegment\">");
    out
        .println("<TABLE BORDER=1 width=\"100%\" class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
    out
        .println("<TR><TD COLSPAN=2 class=\"bordersegment\"><P ALIGN=CENTER class=\"bordersegment\"><B>"
            + heading + "</B></TD></TR>");
    out
        .println("<TR><TD align=right width=\"50%\" class=\"bordersegment\" >"
            + translator.str("prompt.user.name", "User Name:")
            + "</TD>");

    // Only the add form lets the name be typed. The other operations show the name as text and
    // repeat it in a hidden username field, so doModifyUser, doChangePassword and doDeleteUser
    // still receive it.
    if (operation == OP_ADD) {
      out
          .println("<TD class=\"bordersegment\"><input type=text class=\"textfield\"  class=\"textfield\" NAME=\"username\" VALUE=\"\" width=\"50%\"></TD></TR>");
    } else {
      out.println("<TD class=\"bordersegment\">" + htmlEncode(username)
          + "<INPUT TYPE=hidden NAME=\"username\" VALUE=\"" + htmlEncode(username)
          + "\"></TD></TR>");
    }

    // The authentication selector appears when adding, or when modifying any user except "[Default
    // User]". Modifying the default user falls to the later branch, which offers only the ACL
    // control.
    if (operation == OP_ADD
        || (operation == OP_MOD && !"[Default User]".equals(username))) {
      out
          .println("<TR><TD width=\"50%\" class=\"bordersegment\"><P ALIGN=right class=\"bordersegment\">"
              + translator.str("prompt.authentication", "Authentication:")
              + "</TD>");
      out
          .println("<TD class=\"bordersegment\"><SELECT NAME=usertype onchange=authenticationTypeChanged()>");

      // The three branches differ only in the arrays and translation keys they use and in whether
      // the current type is preselected. The add form (null user name) preselects nothing.
      if (username == null) {
        allTypeStrings[0] = translator.str(
            "all.types.not.set", allTypeStrings[0]);
        allTypeStrings[1] = translator.str(
            "all.types.no.password",
            allTypeStrings[1]);
        allTypeStrings[2] = translator.str(
            "all.types.local.password",
            allTypeStrings[2]);
        for (int n = 1; n < allTypeStrings.length; n++) {
          out.print("<option VALUE=" + n);
          out.print(">");
          out.println(allTypeStrings[n]);
        }
        printAuthenticationServers(out, username, type, locale);
      } else if (userbox.isOSUser(username)) {
        typeStrings[0] = translator.str(
            "types.not.set", typeStrings[0]);
        typeStrings[1] = translator.str(
            "types.no.password",
            typeStrings[1]);
        typeStrings[2] = translator.str(
            "types.local.password", typeStrings[2]);
        for (int n = 1; n < typeStrings.length; n++) {
          out.print("<option VALUE=" + n);
          // The stored numeric type is compared with the option index, so a no-password or local
          // user gets its option marked. For remote users, any preselection comes from the server
          // list instead.
          if (n == type)
            out.print(" SELECTED");
          out.print(">");
          out.println(typeStrings[n]);
        }
        printAuthenticationServers(out, username, type, locale);
      } else {
        normalTypeStrings[0] = translator.str(
            "types.not.set", normalTypeStrings[0]);
        normalTypeStrings[1] = translator.str(
            "types.no.password",
            normalTypeStrings[1]);
        normalTypeStrings[2] = translator.str(
            "types.local.password",
            normalTypeStrings[2]);
        for (int n = 1; n < normalTypeStrings.length; n++) {
          out.print("<option VALUE=" + n);
          if (n == type)
            out.print(" SELECTED");
          out.print(">");
          out.println(normalTypeStrings[n]);
        }
        printAuthenticationServers(out, username, type, locale);
      }
      out.println("</SELECT>");
      // The hidden acls field and the ACL button share the authentication cell, so doModifyUser
      // receives the acls value with every profile change.
      printACL(username, out, translator);
      out.println("</TD><TR>");
    } else if (operation == OP_MOD) {
      out.println("<tr><td class=\"bordersegment\">");
      printACL(username, out, translator);
      out.println("</td></tr>");
    }

    // Password rows belong only to the add form and the two password-change forms; the label
    // prefix is "Local" when adding and "New" when changing.
    if (operation == OP_ADD || operation == OP_PWD
        || operation == OP_PWD_SET_USER_LOCAL) {
      String context = null;
      if (operation == OP_ADD) {
        context = translator.str("local", "Local");
      } else {
        context = translator.str("new", "New");
      }

      // Rows are skipped only when adding a user whose type is no-password or remote.
      // processAddUser passes USER_NONE, so the add form shows them.
      if (!((type == UserBox.USER_NOPASSWORD || type == UserBox.USER_REMOTE) && operation == OP_ADD)) {

        Object[] args = {
          context
        };

        // The context word is substituted into {0}; with the default texts, the change-password
        // form shows "New Password:" and "Confirm New Password:".
        String cpluspw = translator.format("context.password",
            "{0} Password:", args);

        out
            .print("<TR><TD align=right width=\"50%\" class=\"bordersegment\">");
        out.print(cpluspw);
        out.println("</TD>");
        out
            .println("<TD width=\"50%\" class=\"bordersegment\"><INPUT TYPE=password class=\"textfield\" NAME=\"password\" VALUE=\"\" WIDTH=\"210\" style=\"width:210;\"></TD></TR>");
        out
            .print("<TR><TD align=right width=\"50%\" class=\"bordersegment\">");
        String confirmcpw = translator.format(
            "context.confirm.password", "Confirm {0} Password:", args);
        out.print(confirmcpw);
        out.println("</TD>");
        out
            .println("<TD width=\"50%\" class=\"bordersegment\"><INPUT TYPE=password class=\"textfield\" NAME=\"confirmpassword\" VALUE=\"\" WIDTH=\"210\" style=\"width:210;\">");
        // This hidden marker is what doChangePassword checks to store a local password even when
        // the user's current type is remote.
        if (operation == OP_PWD_SET_USER_LOCAL)
          out.println("<INPUT TYPE=hidden NAME=\"setLocalPassword\" "
              + "VALUE=\"" + UserBox.USER_LOCAL_STRING + "\" "
              + "WIDTH=\"210\" >");
        out.println("</TD></TR>");
      }
    }
    // Filter, home page, licence and event-list rows appear only on the add and modify forms,
    // which are the only forms whose handlers read those fields.
    if (operation == OP_ADD || operation == OP_MOD) {
      printUserFilter(username, out, locale);
      printUserHomePage(username, out, operation, locale);
      printLicenceSelection(username, out, operation, locale);
      printAELOptions(username, out, locale);
    }
    if (operation == OP_DEL) {
      out
          .println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"bordersegment\">"
              + translator
                  .str(
                      "user.will.be.deleted",
                      "This User will be removed from the following Access Control List(s) and deleted")
              + "</TD></TR>");
      out
          .println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"bordersegment\">");
      out.println("<TABLE BORDER=1 CELLPADDING=5 CELLSPACING=2>");

      // The delete confirmation lists the ACLs the user currently belongs to, or "None" when
      // ACLManager returns null.
      String acls[] = aclmanager.getUserACLs(username);

      if (acls == null) {
        out.println("<TR><TD ALIGN=CENTER class=\"bordersegment\">"
            + translator.str("no.acls", "None") + "</TD></TR>");
      } else {
        for (int n = 0; n < acls.length; n++) {
          out.println("<TR><TD ALIGN=CENTER class=\"bordersegment\">"
              + htmlEncode(acls[n]) + "</TD><TR>");
        }
      }

      out.println("</TABLE>");
      out.println("</TD></TR>");
    }

    out.println("<TR><TD colspan=2 class=\"bordersegment\">&nbsp;</TD></TR>");
    out
        .println("<TR><TD align =center colspan=2 class=\"bordersegment\">");
    out.println("<table border =0>");
    out.println("<tr><td align=center class=\"bordersegment\">"
        + "<INPUT TYPE=button VALUE=\"" + basebutton);

    // The isLicencebandOK() guard is wrapped around the submit only when the button text equals
    // the English default of the add or modify button. Other labels, including translated ones,
    // submit directly.
    if (modifyingUserValue.equals(basebutton)
        || addingUserValue.equals(basebutton)) {

      out.println("\" onclick=\"if(isLicencebandOK()) "
          + "{ document.forms[0].elements['Op'].value='" + basebutton
          + "'; submit(); }"
          + " \"");
    } else {

      out.println("\" onclick=\"document.forms[0].elements['Op'].value='"
          + basebutton + "'; submit(); \"");
    }

    out.println(" WIDTH=\"160\" style=\"width:160;\"></TD>");
    out.print("<TD class=\"bordersegment\"><INPUT TYPE=button VALUE=\""
        + cancelbutton
        + "\""
        + " onclick=\"document.forms[0].elements['Op'].value='"
        + cancelbutton
        + "'; submit();\" WIDTH=\"160\" style=\"width:180;\"></TD>");
    // Each operation gets its own help anchor; both password variants share the change-password
    // page.
    if (helpButtonRequired()){
        out.println("<td class=\"bordersegment\">");
        if (operation == OP_ADD)
           writeHelpButton(out, translator.str("help.button.add.link",
               "/help/webtop/nco-webtop.htm"
             + "#nco_webtop/user_editor_page_add_user_button.htm"),
             null, 160, translator);
        
        else if (operation == OP_MOD)
           writeHelpButton(out, translator.str("help.button.modify.link",
               "/help/webtop/nco-webtop.htm"
             + "#nco_webtop/user_editor_page_modify_user_profile_button.htm"),
             null, 160, translator);

        else if (operation == OP_DEL)
           writeHelpButton(out, translator.str("help.button.delete.link",
               "/help/webtop/nco-webtop.htm"
             +"#nco_webtop/user_editor_page_delete_user_button.htm"),
             null, 160, translator);
        
        else if ((operation == OP_PWD) || (operation == OP_PWD_SET_USER_LOCAL))
           writeHelpButton(out, translator.str("help.button.chgpass.link",
               "/help/webtop/nco-webtop.htm"
             + "#nco_webtop/user_editor_page_change_user_password_button.htm"),
             null, 160, translator);
        
        out.println("</td>");
    }
    
    out.println("</tr></table>");
    
    out.println("</td></TR>");

    out.println("</TABLE>");
    out.println("</td></TR>");
    out.println("</TABLE>");
    out.println("</td></TR>");
    out.println("</TABLE>");
    out.println("</CENTER>");

    out.println("</FORM></BODY></HTML>");
    return;
  }

  private void doAddUser(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    // These names match the fields written by makeUserForm, printUserHomePage and printACL on the
    // add form.
    String newname = req.getParameter("username");
    String homePage = req.getParameter("homepage");
    String acls = req.getParameter("acls");
    String type = req.getParameter("usertype");

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    // A post without a username parameter skips every step and just redisplays the list.
    if (newname != null) {

      // Validation comes before creation. Once setUserNameAndPassword has created the user, a
      // later licence or filter failure rolls back through removeUser; failures after the filter
      // step leave the user in place.
      if (!isValidUserName(newname, req, res)) {
        return;
      }
      if (!setUserNameAndPassword(newname, req, res)) {
        return;
      }
      if (!setLicenceOption(newname, req, res)) {
        removeUser(newname);
        return;
      }

      /**
       * Server validated users get their filter from the ObjectServer,
       * other users get the filter entered in the form
       **/

      if (type != null && !type.equals("0") && !type.equals("1")
          && !type.equals("2")) {
        String userFilter = userbox.getOSUserFilter(newname);
        try {
          userbox.modifyUser(newname, userFilter, 2);
        } catch (UserException UserEx) {
          errorMessage(req, res, translator.str("error.while.modifying.user",
            "while modifying user"), UserEx.getMessage());
          removeUser(newname);
          return;
        }
      } else {
        // Non-server users get the typed filter. A missing field is treated as empty, so
        // doChangeUserFilter compares it with the stored filter and writes only on a difference.
        String userFilter = (req.getParameter("filterText") == null ? ""
            : req.getParameter("filterText"));
        try {
          doChangeUserFilter(newname, userFilter, req, res);
        } catch (UserException UserEx) {
          errorMessage(req, res, translator.str("error.while.modifying.user",
              "while modifying user"), UserEx.getMessage());
          removeUser(newname);
          return;
        }
      }
      // Home page and timezone failures write an error page but processing continues; the user
      // keeps whatever was already stored.
      if (homePage != null) {
        try {
          setUserProperty(newname, "homepage", homePage);
        } catch (Exception e) {
          errorMessage(req, res, translator.str("error.while.modifying.user",
              "while modifying user"), e.getMessage());
        }
      }
      try {
        setUserProperty(newname, "timezone", userDefProp
            .getProperty("timezone"));
      } catch (Exception e) {
        errorMessage(req, res, translator.str("error.modifying.timezone",
            "while modifying user timezone"), e.getMessage());
      }

      // An event-list failure stops here, after the user has been created, but before ACL
      // membership is added.
      try {
        processAELOptions(newname, req, res);
      } catch (Exception e) {
        errorMessage(req, res, translator.str(
            "error.modifying.event.list.props",
            "while modifying user's event list properties"), e
            .getMessage());

        return;
      }
      doAddACL(acls, newname);
    }

    // On success the list page is written, so the new user appears in the selector.
    processMainPage(req, res);
    return;
  }

  private void doAddACL(String acls, String username) {

    String singleacl = null;

    // The posted acls string is split on commas with no trimming; "ops,admin" gives two calls, one
    // per ACL. An empty string gives no tokens and adds nothing.
    StringTokenizer list = new StringTokenizer(acls, ",");
    while (list.hasMoreTokens()) {
      singleacl = list.nextToken();

      try {
        // Each ACL is attempted independently. A UserException is logged as an existing
        // membership, and an IOException is logged as a save failure; the loop continues either
        // way.
        aclmanager.addUserToACL(singleacl, username);
      } catch (UserException ufe) {
        LogFile.println(username + " already in " + singleacl);
      } catch (IOException ioe) {
        LogFile.println("Error: Users: " + singleacl
            + " caused IOException when saving");
      }
    }
  }

  private void doModifyACL(String acls, String username) {

    // With no stored memberships, the request is treated as a plain addition.
    String[] storedacls = aclmanager.getUserACLs(username);

    if (storedacls == null) {
      doAddACL(acls, username);
      return;
    }

    // Both lists are built in order so that an identical, identically ordered request exits early
    // without touching ACLManager.
    ArrayList existingacls = new ArrayList(storedacls.length);
    ArrayList requestedacls = new ArrayList();

    StringTokenizer list = new StringTokenizer(acls, ",");
    while (list.hasMoreTokens()) {
      String singleacl = list.nextToken();
      requestedacls.add(singleacl);
    }

    int limit = storedacls.length;
    for (int i = 0; i < limit; i++) {
      existingacls.add(storedacls[i]);
    }

    if (existingacls.equals(requestedacls)) {
      return;
    }

    Object requestedacl;
    String singleacl;

    // Walks the requested names from the front. A name already stored is removed from existingacls
    // and kept; a new name is added to the ACL. When the loop ends, existingacls holds only stored
    // ACLs that were not requested. Example: stored [a,b], requested "b,c": b is kept, c is added,
    // and a remains for removal.
    while (!existingacls.isEmpty() && !requestedacls.isEmpty()) {
      requestedacl = requestedacls.get(0);

      if (existingacls.contains(requestedacl)) {
        existingacls.remove(requestedacl);
      } else {
        singleacl = (String) requestedacl;

        try {
          aclmanager.addUserToACL(singleacl, username);
        } catch (UserException ufe) {
          LogFile.println(username + " already in " + singleacl);
        } catch (IOException ioe) {
          LogFile.println("Error: Users: " + singleacl
              + " caused IOException when saving");
        }
      }
      requestedacls.remove(requestedacl);
    }

    // If requested names remain, existingacls emptied first and every remaining name is added.
    // Otherwise the leftover stored ACLs are removed. With an empty acls string, the loop never
    // runs and the user is removed from every stored ACL.
    if (!requestedacls.isEmpty()) {
      limit = requestedacls.size();
      for (int i = 0; i < limit; i++) {
        singleacl = (String) requestedacls.get(i);

        try {
          aclmanager.addUserToACL(singleacl, username);
        } catch (UserException ufe) {
          LogFile.println(username + " already in " + singleacl);
        } catch (IOException ioe) {
          LogFile.println("Error: Users: " + singleacl
              + " caused IOException when saving");
        }
      }
    } else {
      limit = existingacls.size();
      for (int i = 0; i < limit; i++) {
        singleacl = (String) existingacls.get(i);

        try {
          aclmanager.removeUserFromACL(singleacl, username);
        } catch (UserException unfe) {
          LogFile.println("Error: Users: " + singleacl
              + " user not found when removing");
        } catch (IOException ioe) {
          LogFile.println("Error: Users: " + singleacl
              + " caused IOException when saving after removing User");
        }
      }
    }
  }

  /**
   * Used to roll back a partly created user during doAddUser; a UserException from the deletion is
   * ignored.
   */
  private void removeUser(String userName) {

    try {
      userbox.deleteUser(userName);
    } catch (UserException Uex) {

    }
    return;

  }

  private boolean setLicenceOption(String newname, HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    String licenceType = req.getParameter("licencetype");
    String licenceNumber = req.getParameter("userLicencesText");
    String licenceBand = req.getParameter("licenceband");

    try {
      // A missing licencetype or the value -1 ("Any Available") takes the default path. 0 and
      // positive values go to doChangeUserLicences, and so does -999 ("Specified Number"), which
      // reads the typed count. Example: licencetype "-999" with userLicencesText "5" stores 5
      // licences.
      if (licenceType == null) {
        return setLicencesToDefault(newname, licenceBand);
      } else {
        int j = Integer.parseInt(licenceType);
        if (j == -1) {
          return setLicencesToDefault(newname, licenceBand);
        } else {
          return doChangeUserLicences(newname, j, licenceNumber, req, res);
        }
      }
    } catch (UserException UserEx) {

    } catch (NumberFormatException NumEx) {

    }
    return false;
  }

  private boolean setLicencesToDefault(String userName, String licenceBand)
      throws ServletException, IOException {

    try {
      // Stores -1 through modifyUser field code 1, which this class uses for licence counts, and
      // then records the chosen licence band as the license_band property.
      userbox.modifyUser(userName, new Integer(-1).toString(), 1);
      userbox.setUserProperty(userName, "license_band", licenceBand);
      return true;
    } catch (UserException UserEx) {

    }
    return false;
  }

  private boolean setUserNameAndPassword(String newname,
      HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");
    String newtype = req.getParameter("usertype");
    String newpwd = req.getParameter("password");
    String newconfpwd = req.getParameter("confirmpassword");

    if (newtype != null) {
      try {
        // "0" is the unset type and is rejected. "1" creates the user with the "-" password that
        // this class uses for no-password users. "2" creates a local user after the confirmation
        // and validity checks. Any other value is a data-source name and creates a
        // server-validated user with the "*" marker.
        if ("0".equals(newtype)) {
          errorMessage(req, res, translator.str("error.adding.user",
              "while adding user"), translator.str(
              "info.must.select.auth",
              "You need to select which type of authentication you require for this user."));
          return false;
        } else if ("1".equals(newtype)) {
          userbox.addUser(newname, "-");
        } else if ("2".equals(newtype)) {
          if (!newpwd.equals(newconfpwd)) {
            errorMessage(req, res, translator.str("error.adding.user",
                "while adding user"), translator.str(
                "error.passwords.dont.match",
                "The passwords entered do not match"));

            return false;
          }
          if (userbox.isInValidPwd(newconfpwd)) {
            errorMessage(req, res, translator.str("error.adding.user",
                "while adding user"), translator.str(
                "error.password.invalid", "The password entered is not valid"));
            return false;
          }
          // A blank local password is stored as "-", the same marker used for the no-password
          // type.
          if (newpwd.trim().equals("")) {
            newpwd = "-";
          }
          userbox.addUser(newname, newpwd);
        } else {
          userbox.addOSUser(newname, "*", newtype);
        }
      } catch (UserException ue) {
        errorMessage(req, res, translator.str("error.adding.user",
            "while adding user"), translator.str(
                "error.user.exists", "User already exists"));
        return false;
      }
      try {
        // After a new account is created, every data source's user list is resynced; a failure
        // only produces a debug message and the add continues.
        forceDataSourceUsersResync();
      } catch (Exception e) {
        if (Utility.debug()) {
          Utility.debug(5, "Problem flushing user data");
        }
      }

      return true;
    } else {
      errorMessage(req, res, translator.str("error.adding.user",
          "while_adding_user"), translator.str(
          "error.reading.form",
          "There was a problem reading the form values submitted."));
      return true;
    }
  }

  private void doModifyUser(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    String name = req.getParameter("username");
    String acls = req.getParameter("acls");
    String newtype = req.getParameter("usertype");
    String newFilter = req.getParameter("filterText");
    String licenceType = req.getParameter("licencetype");
    String licenceNumber = req.getParameter("userLicencesText");
    String homePage = req.getParameter("homepage");
    String licenceBand = req.getParameter("licenceband");
    boolean changesMade = false;

    // Changes are applied in a fixed order: filter, licences, licence band, authentication type,
    // home page, ACLs, then event-list options. An exception stops the sequence, and earlier
    // changes stay stored.
    if (name != null) {

      try {
        if (newFilter != null) {

          /**
           * Server validated users get their filter from the ObjectServer
           **/
          if (newtype != null && newtype.equals("3") && !newtype.equals("1")
              && !newtype.equals("2")) {
            newFilter = userbox.getOSUserFilter(name);
            try {
              userbox.modifyUser(name, newFilter, 2);
            } catch (UserException UserEx) {
              errorMessage(req, res, translator.str(
                  "error.while.modifying.event.list",
                  "while modifying user's event list properties"), UserEx
                  .getMessage());

              return;
            }
          } else {
            doChangeUserFilter(name, newFilter, req, res);

          }
        }
        if (licenceType != null) {
          // A non-numeric licencetype throws NumberFormatException, which the outer catch turns
          // into a "while modifying user" error page.
          int j = Integer.parseInt(licenceType);

          doChangeUserLicences(name, j, licenceNumber, req, res);
        }

        // The band is written on every modify, even when the licenceband field was not posted.
        setUserProperty(name, "license_band", licenceBand);

        if (newtype != null) {
          // The stored numeric type is compared with the posted value as text. A data-source name
          // never equals it, so choosing a server always goes through doChangeUserType.
          String oldType = "" + userbox.getType(name);

          if (!newtype.equals(oldType)) {
            doChangeUserType(newtype, name, req, res);
          }
        }

        if (homePage != null) {
          setUserProperty(name, "homepage", homePage);
        }

        if (acls != null) {
          doModifyACL(acls, name);
        }
        try {
          processAELOptions(name, req, res);
        } catch (Exception e) {
          errorMessage(
              req,
              res,
              translator
                  .str("error.while.modifying.event.list",
                      "while modifying user's event list properties"), e
                  .getMessage());

          return;
        }
      } catch (UserException ue) {
        errorMessage(req, res, translator.str("error.while.modifying.user",
            "while modifying user"), ue.getMessage());
        return;
      } catch (Exception e) {
        errorMessage(req, res, translator.str("error.while.modifying.user",
            "while modifying user"), e.getMessage());
        return;
      }

      // The list page is written only when every step above completed without an exception.
      processMainPage(req, res);

      return;
    } else {
      errorMessage(req, res, translator.str("error.while.modifying.user",
          "while modifying user"), translator.str(
          "error.reading.form",
          "There was a problem reading the form values submitted."));
      return;
    }
  }

  private void doChangeUserType(String userType, String name,
      HttpServletRequest req, HttpServletResponse res) throws UserException,
      ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");
    // The type strings come from UserBox constants: the unset code is refused, no-password stores
    // "-" through field code 0, and local defers to the password form.
    if (UserBox.USER_NONE_STRING.equals(userType)) {
      errorMessage(req, res, translator.str("error.while.modifying.user",
          "while modifying user"), translator.str(
          "info.must.select.auth",
          "You need to select which type of authentication you require for this user."));
      return;
    } else if (UserBox.USER_NOPASSWORD_STRING.equals(userType)) {
      userbox.modifyUser(name, "-", 0);
    } else if (UserBox.USER_LOCAL_STRING.equals(userType)) {
      // Switching to local does not store anything yet. It renders the set-local-password form,
      // and doChangePassword completes the change when that form is posted with setLocalPassword.
      realProcessChangePassword(req, res, name, true);
    } else {
      // Any other value is treated as a data-source name. The user is bound to it and given "%" if
      // UserBox reports a NIS user, otherwise "*". Any exception is reported as the user not
      // existing on that server.
      try {
        userbox.setUserDataSource(name, userType);
        if (userbox.isNISUser(name)) {
          userbox.modifyUser(name, "%", 0);
        } else {
          userbox.modifyUser(name, "*", 0);
        }
      } catch (Exception e) {
        Object args[] = {
            name, userType
        };
        errorMessage(req, res, translator.str("error.while.modifying.user",
            "while modifying user"), translator.format("user.doesnt.exist",
            "User '{0}' does not exist in '{1}' ObjectServer.", args));
        return;
      }
    }
  }

  private void doChangeUserFilter(String userName, String userFilter,
      HttpServletRequest req, HttpServletResponse res) throws UserException,
      ServletException, IOException {

    // Both filters are trimmed before comparison, and a missing stored filter counts as empty. For
    // example, " Severity > 3 " against a stored "Severity > 3" writes nothing; only a real
    // difference is written, through field code 2.
    String oldFilter = userbox.getUserFilter(userName);
    if (userFilter == null) {
      return;
    }
    oldFilter = (oldFilter == null ? "" : oldFilter.trim());
    userFilter = userFilter.trim();
    if (userFilter.equals(oldFilter)) {
      return;
    }
    userbox.modifyUser(userName, userFilter, 2);
  }

  private boolean doChangeUserLicences(String userName, int licenceType,
      String licenceNumber, HttpServletRequest req, HttpServletResponse res)
      throws UserException, ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    String t_licenceError = translator.str("error.setting.license.scheme",
        "setting license scheme");

    String t_licenceErrorSpecNum = translator.str("error.requires.licenses",
        "The \"Specified Number\" license scheme requires "
            + "one or more licenses be assigned to this user.");

    // Licence codes used here: -999 "Specified Number" (read the typed count), -1 "Any Available",
    // 0 "Account Suspended", and a positive stored value is a fixed count.
    int oldNumberOfLicences = userbox.numOfLicences(userName);
    int newNumberOfLicences = -1;

    // return true if user selected val is the same as stored val
    if ((oldNumberOfLicences == licenceType)
        && (oldNumberOfLicences != -999)) {
      return true;
    } else {

      // a fixed number is stored and a specified number is chosen
      if ((oldNumberOfLicences > 0)
          && (licenceType == -999)) {

        int checkValue = 0;

        if ((checkValue = sameNumOfLicences(oldNumberOfLicences,
            licenceNumber)) == 1) {
          return true;
        } else if (checkValue == -1) {
          errorMessage(req, res, t_licenceError, t_licenceErrorSpecNum);
          return false;
        } else {
          return tryAndSetLicences(userName, licenceNumber, req, res);
        }
      } else {
        if (licenceType == -999) {
          return tryAndSetLicences(userName, licenceNumber, req, res);
        } else {
          // For -1 or 0, or a change between them, the code itself is stored as the licence value.
          userbox.modifyUser(userName, new Integer(licenceType).toString(),
              1);
          return true;
        }
      }
    }
  }

  private boolean tryAndSetLicences(String userName, String licenceNumber,
      HttpServletRequest req, HttpServletResponse res) throws ServletException,
      IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    String t_licenceError = translator.str("error.setting.license.scheme",
        "setting license scheme");
    String t_licenceErrorSpecNum = translator.str("error.requires.licenses",
        "The \"Specified Number\" license scheme requires one or more "
            + "licenses be assigned to this user.");

    try {
      // Only a positive whole number is accepted; "4" is stored, while "0", "-2" or "abc" write
      // the licence error page and return false.
      if (isValidNumberOfLicences(licenceNumber)) {
        userbox.modifyUser(userName, licenceNumber, 1);
        return true;
      } else {
        errorMessage(req, res, t_licenceError, t_licenceErrorSpecNum);
        return false;
      }

    } catch (UserException UserEx) {

      errorMessage(req, res, t_licenceError, t_licenceErrorSpecNum);
      return false;
    }

  }

  /**
   * Returns 1 when the trimmed text parses to the same number, 0 when it parses to a different
   * one, and -1 when it is null or not numeric.
   */
  private int sameNumOfLicences(int number, String numString) {

    try {
      if (numString == null) {
        return -1;
      } else if (Integer.parseInt(numString.trim()) == number) {
        return 1;
      } else {
        return 0;
      }
    } catch (NumberFormatException NumFormEx) {
      return -1;
    }
  }

  private void doChangePassword(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    String name = req.getParameter("username");
    String newpwd = req.getParameter("password");
    String newconfpwd = req.getParameter("confirmpassword");
    String setLocalPassword = req.getParameter("setLocalPassword");

    boolean setToLocalUser = false;
    // The hidden marker is present only on the form rendered by doChangeUserType's switch to local
    // authentication.
    if (setLocalPassword != null
        && UserBox.USER_LOCAL_STRING.equals(setLocalPassword)) {
      setToLocalUser = true;
    }

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    if (name != null) {
      try {
        // The mismatch and validity checks run before the user's type is read, so they apply to
        // every user type.
        if (!newpwd.equals(newconfpwd)) {
          errorMessage(req, res, translator.str("error.while.changing.password",
              "while changing user password"), translator.str(
              "error.passwords.dont.match", "The passwords entered do not match."));
          return;
        }
        if (userbox.isInValidPwd(newconfpwd)) {
            errorMessage(req, res, translator.str("error.changing.password",
                "while changing user password"), translator.str(
                "error.password.invalid", "The password entered is not valid"));
            return;
          }
        int type = userbox.getType(name);

        // For a remote user not being switched to local, NIS users are refused. Otherwise the new
        // password is checked against the user's data source and pushed to the server with
        // updateOS, and "*" is stored locally in place of the real password.
        if (type == UserBox.USER_REMOTE && setToLocalUser == false) {
          if (userbox.isNISUser(name)) {
              errorMessage(req, res, translator.str("error.while.changing.password",
                  "while changing user password"), translator
                .str("error.cant.change.system.password",
                "Cannot change the password of a server validated user who is using system password."));
              return;
          }
          try {
            String dataSource = userbox.getUserDataSource(name);
            if (!userbox.isValidOSPassword(newpwd, dataSource)) {
              errorMessage(req, res, "while changing user password",
                  "Password must contain a minimum of 8 characters, including at least 1 number and 1 character.");
              return;
            }
          } catch (Exception e) {
            // An exception while looking up the data source or checking the password is only
            // printed; the update to the server is still attempted.
            e.printStackTrace();
          }
          if (!userbox.updateOS(name, newpwd)) {
              errorMessage(req, res, "while changing user password",
                  "Cannot change the password of a server validated user in Object Server.");
              errorMessage(req, res, translator.str("error.while.changing.password",
                  "while changing user password"), translator.str(
                  "error.cant.change.os.password",
                  "Cannot change the password of a server validated user in_Object_Server."));
              return;
          }
          newpwd = "*";
        } else {
          // A blank password for a local or no-password user is stored as "-".
          if (newpwd.trim().equals("")) {
            newpwd = "-";
          }
        }
        // Field code 0 writes the password value that the branches above prepared.
        userbox.modifyUser(name, newpwd, 0);
      } catch (UserException ue) {
        errorMessage(req, res, translator.str("error.while.changing.password",
            "while changing user password"), ue.getMessage());
        return;
      }
      processMainPage(req, res);
      return;
    } else {
      errorMessage(req, res,
          translator.str("error.adding.user", "while_adding_user"), translator
              .str("error.reading.form",
                  "There was a problem reading the form values submitted."));
      return;
    }
  }

  private void doDeleteUser(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    // The name comes from the hidden username field written by the delete confirmation form.
    String delname = req.getParameter("username");

    if (delname != null) {
      try {
        // A UserException from the deletion writes an error page and stops; on success the list is
        // redrawn without the user.
        userbox.deleteUser(delname);
      } catch (UserException ue) {
        errorMessage(req, res, translator
            .str("error.delete.user", "while deleting user"), ue.getMessage());
        ue.printStackTrace();
        return;
      }
      processMainPage(req, res);
      return;
    } else {
      errorMessage(req, res, translator.str("error.delete.user",
          "while deleting user"), translator.str(
          "error.reading.form",
          "There was a problem reading the form values submitted."));
      return;
    }
  }

  public String getServletInfo() {
    return "User Admin Servlet";
  }

  protected void printUserHomePage(String userName, PrintWriter out,
      int operation) {

    Locale locale = new Locale("en", "us");
    printUserHomePage(userName, out, operation, locale);
  }

  protected void printUserHomePage(String userName, PrintWriter out,
      int operation, Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");
    // A stored home page is always shown. With none stored, the add form pre-fills the default
    // from userDefProp, and the modify form shows an empty field.
    String homePage = userbox.getUserProperty(userName, "homepage");
    out
        .println("<TR><TD class=\"bordersegment\"><P ALIGN=right class=\"bordersegment\">"
            + translator.str("prompt.home.page", "User's Home-Page:")
            + "</TD>");
    if (homePage == null) {
      if (operation == OP_ADD) {

        String defaultHomePage = userDefProp.getProperty("homepage");
        if (defaultHomePage == null || defaultHomePage.length() == 0) {
          out
              .println("<TD class=\"bordersegment\"><INPUT NAME=\"homepage\" "
                  + "TYPE=\"text\" class=\"textfield\"  VALUE=\"\" SIZE=30></TD></TR>");
        } else {
          out
              .println("<TD class=\"bordersegment\"><INPUT NAME=\"homepage\" "
                  + "TYPE=\"text\" class=\"textfield\"  VALUE=\""
                  + htmlEncode(defaultHomePage) + "\" SIZE=30></TD></TR>");
        }
      } else {
        out
            .println("<TD class=\"bordersegment\"><INPUT NAME=\"homepage\" "
                + "TYPE=\"text\" class=\"textfield\"  VALUE=\"\" SIZE=30></TD></TR>");
      }
    } else {
      out
          .println("<TD class=\"bordersegment\"><INPUT NAME=\"homepage\" "
              + "TYPE=\"text\" class=\"textfield\"  VALUE=\"" + htmlEncode(homePage)
              + "\" SIZE=30></TD></TR>");
    }
  }

  protected void printACL(String username, PrintWriter out,
      NCWTranslator translator) {

    // The current ACLs are joined into one comma-separated hidden value; ["ops","admin"] becomes
    // "ops,admin", which is the format doAddACL and doModifyACL split when the form is posted.
    String acls[] = aclmanager.getUserACLs(username);

    String csl;
    if (acls == null) {
      out.print("<INPUT NAME=\"acls\" TYPE=\"hidden\" VALUE=\"\" SIZE=30>");
    } else {
      csl = "";

      int j = acls.length;
      for (int i = 0; i < (j - 1); i++) {
        csl += (acls[i] + ",");
      }
      csl += acls[j - 1];

      out.println("<INPUT NAME=\"acls\" TYPE=\"hidden\" VALUE=\"" + htmlEncode(csl)
          + "\" SIZE=30>");
    }

    // The button's onclick calls NCOWebtopShowAclsDialog(); the hidden acls field written above is
    // the value posted back as the acls parameter.
    out.print("<input type=\"button\" name=\"openAclWindow\" value=\"");
    out.print(translator.str("acls", "ACLs..."));
    out.println("\" onclick=\"NCOWebtopShowAclsDialog();\">");

  }

  protected void printUserFilter(String userName, PrintWriter out) {

    Locale locale = new Locale("en", "us");
    printUserFilter(userName, out, locale);
  }

  protected void printUserFilter(String userName, PrintWriter out,
      Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

    String filter = userbox.getUserFilter(userName);

    out.println("<TR><TD class=\"bordersegment\"><P ALIGN=right class=\"bordersegment\"> "
        + translator.str("prompt.filter", "User Filter: ") + "</TD>");
    out.println("<TD class=\"bordersegment\"><INPUT ");

    // The filter box is disabled for users that UserBox does not report as local. Browsers do not
    // submit disabled fields, so filterText then arrives as null and doModifyUser leaves the
    // filter alone.
    if (userbox.isLocalUser(userName) == false) {
      out.println("disabled ");
    }

    if (filter == null) {
      out
          .println("NAME=\"filterText\" TYPE=\"text\" class=\"textfield\"  VALUE=\"\" SIZE=30></TD></TR>");
    } else {
      out.println("NAME=\"filterText\" TYPE=\"text\" class=\"textfield\"  VALUE=\""
          + htmlEncode(filter) + "\" SIZE=30></TD></TR>");
    }
  }

  /**
   * Escapes the five HTML-significant characters so that user names, filters, ACL names and home
   * pages can be placed inside element text or double- or single-quoted attribute values; null
   * passes through as null, so callers that concatenate it print the text "null". Example: a"b<c
   * becomes a&quot;b&lt;c.
   */
  private static String htmlEncode(String s) {
    if (s == null) {
      return null;
    }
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

  // prints out the licence HTML for selection
  protected void printLicenceSelection(String userName, PrintWriter out,
      int operation) {

    Locale locale = new Locale("en", "us");
    printLicenceSelection(userName, out, operation, locale);
  }

  protected void printLicenceSelection(String userName, PrintWriter out,
      int operation, Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

    // If the lookups throw, the form falls back to -1 licences and band 0, which show as "Any
    // Available" and "Read Only".
    int licences = -1;
    int licenceBand = 0;

    try {
      licences = userbox.numOfLicences(userName);
      licenceBand = userbox.getLicenceBand(userName);
    } catch (UserException Uex) {

    }

    boolean setDefaultAELOptions = false;
    if (operation == OP_ADD) {
      setDefaultAELOptions = true;
    }

    // print out licence band selection box
    out
        .println("<TR><TD class=\"bordersegment\"><P ALIGN=right class=\"bordersegment\">"
            + translator.str("printlabel.licenseband", "License Band:")
            + "</TD>");
    // The licenceBandSelect handler receives "true" on the add form and "false" otherwise.
    out
        .println("<TD class=\"bordersegment\"><P ALIGN=left class=\"bordersegment\">"
            + "<SELECT NAME=licenceband onchange=licenceBandSelect(\""
            + setDefaultAELOptions + "\")>");
    switch (userbox.getType(userName)) {

    default:
    }

    // Band 1 preselects Desktop; every other band value preselects Read Only.
    switch (licenceBand) {
    // DESKTOP
    case 1:
      out.println("<OPTION VALUE=\"0\">"
          + translator.str("license.read.only.", "Read Only"));
      out.println("<OPTION VALUE=\"1\" selected>"
          + translator.str("license.desktop", "Desktop"));
      break;
    // READ ONLY
    default:
      out.println("<OPTION VALUE=\"0\" selected>"
          + translator.str("license.read.only.", "Read Only"));
      out.println("<OPTION VALUE=\"1\">"
          + translator.str("license.desktop", "Desktop"));
    }
    out.println("</select></TD></TR>");

    // print out licence options for AEL users
    out
        .println("<TR><TD class=\"bordersegment\"><P ALIGN=right class=\"bordersegment\">"
            + translator.str("prompt.num.licenses", "Number of Licenses:")
            + "</TD>");

    out
        .println("<TD class=\"bordersegment\"><P ALIGN=left class=\"bordersegment\"><SELECT NAME=licencetype onchange=licenceSelect()>");

    // print licence scheme options with appropriate highlighting and labels
    switch (licences) {
    // any available
    case -1:
      out.println("<OPTION VALUE=-999>"
          + translator.str("license.specified.number", "Specified Number"));
      out.println("<OPTION VALUE=-1 SELECTED>"
          + translator.str("license.any.avail", "Any Available"));
      out.println("<OPTION VALUE=0>"
          + translator.str("license.suspended", "Account Suspended"));
      out.println("</SELECT>");
      out
          .println("<INPUT NAME=\"userLicencesText\" TYPE=\"text\" "
              + "class=\"textfield\"  VALUE=\"\" SIZE=11 MAXLENGTH=32 "
              + "onchange=licenceText() >");
      break;
    // no licences
    case 0:
      out.println("<OPTION VALUE=-999>"
          + translator.str("license.specified.number", "Specified Number"));
      out.println("<OPTION VALUE=-1>"
          + translator.str("license.any.avail", "Any Available"));
      out.println("<OPTION VALUE=0 SELECTED>"
          + translator.str("license.suspended", "Account Suspended"));
      out.println("</SELECT>");
      out
          .println("<INPUT NAME=\"userLicencesText\" TYPE=\"text\" "
              + "class=\"textfield\"  VALUE=\"\" SIZE=11 MAXLENGTH=32 "
              + "onchange=licenceText() >");
      break;
    // default with fixed number
    default:
      out.println("<OPTION VALUE=-999>"
          + translator.str("license.specified.number", "Specified Number"));
      out.println("<OPTION VALUE=-1>"
          + translator.str("license.any.avail", "Any Available"));
      out.println("<OPTION VALUE=0>"
          + translator.str("license.suspended", "Account Suspended"));
      out.println("</SELECT>");
      out
          .println("<INPUT NAME=\"userLicencesText\" TYPE=\"text\" "
              + "class=\"textfield\"  VALUE=\"" + licences + "\" " + "SIZE=11 "
              + "MAXLENGTH=32 onchange=licenceText() >");
    }

    out.println("</TD></TR>");
  }

  protected boolean isValidNumberOfLicences(String licenceString) {

    if (licenceString == null) {
      return false;
    }
    try {
      // The trimmed text must parse as an int greater than zero; null, text that is not a number,
      // and values out of int range all return false.
      int value = Integer.parseInt(licenceString.trim());
      if (value > 0) {
        return true;
      }
    } catch (NumberFormatException NumFormEx) {

    }
    return false;
  }

  protected boolean isValidUserName(String newname, HttpServletRequest req,
      HttpServletResponse res) throws ServletException, IOException {

    int c = newname.indexOf(",");
    int dq = newname.indexOf("\"");
    NCWTranslator translator = _tranFactory.getTranslator((Locale) req
        .getSession(false).getAttribute("login.locale"), "Users");

    // Checks run in order, and only the first failure is reported: comma, double quote, length
    // under 2, then Utility.validateNameString, whose message appends the characters listed in
    // Utility._INVALID_NAME_CHARS.
    if (c > -1) {
      errorMessage(req, res, translator.str("error.adding.user",
          "while adding user"), translator.str("error.user.name.comma",
          "A User name cannot contain a comma (,)."));
      return false;
    } else if (dq > -1) {
      errorMessage(req, res, translator.str("error.adding.user",
          "while adding user"), translator.str("error.user.name.quote",
          "A User name cannot contain a double quote (\")."));
      return false;
    } else if (newname.length() < 2) {
      errorMessage(req, res, translator.str("error.adding.user",
          "while adding user"), translator.str("error.user.name.short",
          "The requested user name must be more " + "than 1 character long."));
      return false;
    } else if (!Utility.validateNameString(newname)) {
      errorMessage(req, res, translator.str("error.adding.user",
          "while adding user"), translator.str("error.user.name.invalid",
          "A User name may not contain these these characters:")
          + Utility._INVALID_NAME_CHARS);
      return false;
    }
    return true;
  }

  // this method prints out all the event list configuration options
  // as checkboxes or textfields in a form
  protected void printAELOptions(String userName, PrintWriter out) {

    Locale locale = new Locale("en", "us");
    printAELOptions(userName, out, locale);
  }

  /**
   * Each field name equals the user property it shows and the request parameter processAELOptions
   * reads. Checkboxes default to unchecked, the refresh rate to 60 and the minimum refresh rate to
   * 30.
   */
  protected void printAELOptions(String userName, PrintWriter out, Locale locale) {

    NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

    out
        .println("<TR><TD COLSPAN=2 class=\"bordersegment\">"
            + "<P ALIGN=center class=\"bordersegment\"><HR></TD></TR>");
    out
        .println("<TR><TD COLSPAN=2 class=\"bordersegment\">"
            + "<P ALIGN=center class=\"bordersegment\">"
            + "<B> "
            + translator
                .str(
                    "event.list.conf.requires.license",
                    "Event List Configuration (requires Desktop License)")
            + "</B></TD></TR>");

    printBooleanAELProperty(
        userName,
        "ael_user_properties_allow_filter_builder_access",
        translator.str("prop.allow.filter.builder",
            "Allow Filter Builder Access (Desktop License)"), "", out, false);

    printBooleanAELProperty(
        userName,
        "ael_user_properties_allow_view_builder_access",
        translator.str("prop.allow.view.builder",
            "Allow View Builder Access (Desktop License)"), "", out, false);

    printBooleanAELProperty(userName, "ael_user_properties_show_preferences",
        translator.str("prop.allow.show.prefs",
            "Allow preference configuration"),
        "setPreferenceOptions()", out, false);

    printBooleanAELProperty(userName, "ael_user_properties_allow_custom_refresh",
        translator.str("prop.allow.custom.refresh",
            "Allow refresh rate configuration"), "", out, false);

    printIntegerAELProperty(userName, "ael_user_properties_refresh_time",
        translator.str("prop.refresh.time", "Refresh rate (seconds):"), out,
        60);

    printIntegerAELProperty(userName,
        "ael_user_properties_minimum_refresh_time", translator.str(
            "prop.min.refresh.time", "Minimum refresh rate (seconds):"), out,
        30); // 30 secs

    printBooleanAELProperty(userName, "ael_user_properties_allow_select",
        translator.str("prop.allow.select", "Allow event selection"),
        "setSelectOptions()", out, false);

    printBooleanAELProperty(userName, "ael_user_properties_show_info",
        translator.str("prop.show.info", "Show basic event information"), "",
        out, false);

    printBooleanAELProperty(userName, "ael_user_properties_show_details",
        translator.str("prop.show.details", "Show event details"), "", out,
        false);

    printBooleanAELProperty(userName, "ael_user_properties_show_journal",
        translator.str("prop.show.journal", "Show journals"), "", out, false);

    printBooleanAELProperty(userName,
        "ael_user_properties_allow_journal_edit", translator.str(
            "prop.edit.journal", "Edit journals"), "", out, false);

  }

  protected void printBooleanAELProperty(String userName, String option,
      String label, String onClick, PrintWriter out, boolean defaultValue) {

    UserBox userBox = UserBox.getInstance();
    String str = userBox.getUserProperty(userName, option);
    boolean value = defaultValue;

    // A stored value is checked only if it equals "true", ignoring case; any other non-empty text
    // means unchecked, and a missing value uses defaultValue.
    if (str != null && str.length() > 0) {
      value = new Boolean(str).booleanValue();
    }

    out.println("<TR width=\"100%\">");
    // A checked box posts "true", and an unchecked box is not posted at all, which
    // processAELOptions reads as "false".
    if (value) {
      out.println("<TD ALIGN=\"right\" class=\"bordersegment\"><INPUT CHECKED " + "NAME=\""
          + option + "\" TYPE=\"checkbox\" class=\"checkbox\" " + "VALUE=\""
          + true + "\"");
    } else {
      out.println("<TD ALIGN=\"right\" class=\"bordersegment\"><INPUT NAME=\""
          + option + "\" TYPE=\"checkbox\" class=\"checkbox\" " + "VALUE=\""
          + true + "\"");
    }

    if (onClick != null && onClick.length() != 0) {
      out.println(" onClick=\"" + onClick + "\"");
    }
    out.println("></TD><TD ALIGN=\"left\" class=\"bordersegment\">" + label + "</TD>");
    out.println("</TR>");
  }

  protected void printIntegerAELProperty(String userName, String option,
      String label, PrintWriter out, int defaultValue) {

    UserBox userBox = UserBox.getInstance();
    int value = defaultValue;
    String str = userBox.getUserProperty(userName, option);

    // A stored value that does not parse as an int falls back to defaultValue rather than failing
    // the page.
    if (str != null) {
      try {
        value = Integer.parseInt(str);
      } catch (Exception e) {
        value = defaultValue;
      }
    }

    out.println("<TR><TD ALIGN=right class=\"bordersegment\">" + label + "</TD>");
    out.println("<TD ALIGN=left class=\"bordersegment\"><INPUT NAME=\"" + option
        + "\" TYPE=\"text\" class=\"textfield\"  " + "VALUE=\""
        + (new Integer(value)) + "\"></TD></TR>");
  }

  protected void setUserProperty(String user, String property, String value)
      throws Exception {

    // Property writes go through the UserBox singleton; any exception reaches the caller, which
    // decides whether to stop.
    UserBox ub = UserBox.getInstance();
    ub.setUserProperty(user, property, value);
  }

  protected void processAELOptions(String user, HttpServletRequest req,
      HttpServletResponse resp) throws Exception {

    if (user == null) {
      return;
    }

    // Each boolean option is "true" if its checkbox was posted at all and "false" otherwise; the
    // posted value itself is not read.
    String ael_user_properties_allow_filter_builder_access = req
        .getParameter("ael_user_properties_allow_filter_builder_access") == null ? "false"
        : "true";

    String ael_user_properties_allow_view_builder_access = req
        .getParameter("ael_user_properties_allow_view_builder_access") == null ? "false"
        : "true";

    String refreshEnabled = req.getParameter("ael_user_properties_allow_custom_refresh") == null ? "false"
        : "true";

    String ael_user_properties_refresh_time = req
        .getParameter("ael_user_properties_refresh_time");

    String ael_user_properties_minimum_refresh_time = req
        .getParameter("ael_user_properties_minimum_refresh_time");

    // make sure minimum refresh time <= refresh time !
    try {
      Integer rt = new Integer(ael_user_properties_refresh_time);
      Integer mrt = null;

      if (ael_user_properties_minimum_refresh_time != null) {
        mrt = new Integer(ael_user_properties_minimum_refresh_time);
        if (mrt.intValue() > rt.intValue()) {
          mrt = rt;
        }

        setUserProperty(user, "ael_user_properties_refresh_time", "" + rt);

        setUserProperty(user, "ael_user_properties_minimum_refresh_time", ""
            + mrt);
        ael_user_properties_minimum_refresh_time = "" + mrt;
      }
    } catch (NumberFormatException e) {
      ael_user_properties_minimum_refresh_time = null;
    }

    String ael_user_properties_allow_select = req
        .getParameter("ael_user_properties_allow_select") == null ? "false"
        : "true";

    String ael_user_properties_show_info = req
        .getParameter("ael_user_properties_show_info") == null ? "false"
        : "true";

    String ael_user_properties_show_details = req
        .getParameter("ael_user_properties_show_details") == null ? "false"
        : "true";

    String ael_user_properties_show_journal = req
        .getParameter("ael_user_properties_show_journal") == null ? "false"
        : "true";

    String ael_user_properties_allow_journal_edit = req
        .getParameter("ael_user_properties_allow_journal_edit") == null ? "false"
        : "true";

    String ael_user_properties_show_preferences = req
        .getParameter("ael_user_properties_show_preferences") == null ? "false"
        : "true";

    // All nine boolean properties are written on every add and modify, so unchecked options are
    // stored explicitly as "false".
    setUserProperty(user, "ael_user_properties_allow_filter_builder_access",
        ael_user_properties_allow_filter_builder_access);

    setUserProperty(user, "ael_user_properties_allow_view_builder_access",
        ael_user_properties_allow_view_builder_access);

    setUserProperty(user, "ael_user_properties_allow_custom_refresh", refreshEnabled);

    setUserProperty(user, "ael_user_properties_allow_select",
        ael_user_properties_allow_select);

    setUserProperty(user, "ael_user_properties_show_info",
        ael_user_properties_show_info);

    setUserProperty(user, "ael_user_properties_show_details",
        ael_user_properties_show_details);

    setUserProperty(user, "ael_user_properties_show_journal",
        ael_user_properties_show_journal);

    setUserProperty(user, "ael_user_properties_allow_journal_edit",
        ael_user_properties_allow_journal_edit);

    setUserProperty(user, "ael_user_properties_show_preferences",
        ael_user_properties_show_preferences);

    // With preferences allowed, the clamped minimum saved above is kept (nothing is stored when
    // the refresh times did not parse); otherwise it is reset to 30.
    if (ael_user_properties_show_preferences.equals("true")) {
      if (ael_user_properties_minimum_refresh_time != null) {
        setUserProperty(user, "ael_user_properties_minimum_refresh_time",
            ael_user_properties_minimum_refresh_time);
      }
    } else {
      setUserProperty(user, "ael_user_properties_minimum_refresh_time", "30");
    }
  }

  public void pageHeading(PrintWriter out, String title, String section,
      String script, String includeScripts[]) {

    // The same title, with " - section" appended when a section is given, appears in both the
    // TITLE element and the H2 heading.
    out.print("<HTML><head><TITLE>" + title);
    if (section != null) {
      out.print(" - " + section);
    }
    out.println("</TITLE>");

    // Inline script is written before the included files, and the body calls init() on load, so
    // each page needs an init function from one of these.
    if (script != null) {
      out.println("<script language=\"JavaScript\">");
      out.println(script);
      out.println("</script>");
    }

    if (includeScripts != null) {
      for (int i = 0; i < includeScripts.length; i++) {
        out.println("<script language=\"JavaScript\" src=\""
            + includeScripts[i] + "\">");
        out.println("</script>");
      }
    }

    out
        .println("<link rel=stylesheet TYPE=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" "
            + "title=\"Default\">");

    String bodyline = "<BODY class=\"base\" onLoad=\"init()\">";

    out.println("</head>");
    out.println(bodyline);
    out.print("<H2>" + title);
    if (section != null) {
      out.print(" - " + section);
    }
    out.println("</H2>");
    out.println("<HR>");
  }

  protected void forceDataSourceUsersResync() {

    NCWDataSourceFactory dsfactory = NCWDataSourceFactory.getInstance();

    Collection dataSources = dsfactory.getDataSourcesList();

    Iterator i = dataSources.iterator();
    while (i.hasNext()) {
      NCWDataSource dataSource = (NCWDataSource) i.next();
      // Each data source's configuration is cast to NCWOSConfig to reach its user list. A failed
      // resync is printed and the loop moves on to the next source.
      NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig())
          .getUsers();

      try {
        users.resync();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
