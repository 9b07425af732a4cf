/*
 * Serves an administrator page for editing user profiles. A GET request, or the cancel and return
 * buttons, shows a list of users; choosing one shows a form for its filter, home page and event
 * list options; submitting that form stores the values through the shared UserBox singleton.
 * doPost picks the action by comparing the Op parameter with translated button labels, which the
 * buttons write into Op before submitting, so rendering and dispatch must use the same translator
 * keys and defaults. Both entry points check the session, the user name and admin rights in that
 * order and stop at the first failure. Each page goes straight to the response writer: pageHeading
 * opens the document, pageAction opens the form, and the page methods close it.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Users extends NCOAdminServlet {

    /**
     * Shared singleton through which this servlet reads user lists, filters and properties and
     * writes changes.
     */
    private static UserBox userbox = UserBox.getInstance();
    private static UserDefaultsProperties userDefProp = UserDefaultsProperties.getInstance();
    /**
     * Operation code passed to makeUserForm; only this value makes the form show the editable
     * filter, home page and event list fields.
     */
    private static final int OP_MOD = 2;
    private static final String pageTitle = "User Editor";
    /**
     * Opening form tag, printed at the start of each form page and handed to the base servlet in
     * init; the form posts back to this servlet, so every button press arrives in doPost.
     */
    private static final String pageAction = "<FORM NAME=\"userProfile\" action=./Users METHOD=POST>";
    /**
     * English default for a button label; each label is always looked up with a translator key, so
     * the text shown on a button and the text doPost compares against come from the same lookup.
     */
    private String errorReturnValue = "Return to User Editor";
    private static String modifyValue = "Modify User Profile";
    private static String returnValue = "Return to Administration Menu";
    private static String modifyingUserValue = "Modify This Profile";
    private static String cancelModifyValue = "Cancel Profile Changes";
    private static final String _emptyString = "";
    /**
     * Supplies a translator per locale; each method fetches its own translator from the request
     * locale or from the locale passed in.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Gives the base servlet the same form tag that the page methods print, after super.init
        // has set the servlet up.
        super.registerAction(pageAction);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The locale comes from the request, so the labels compared below are the ones this client
        // was shown.
        Locale locale = I18NLocale.getLocale(req);
        NCWTranslator translator = _tranFactory.getTranslator(locale,
            "users");

        // Registers the translated return label; the last branch below matches that same label and
        // reopens the main page.
        registerErrorValue(translator.str("return.to.user.editor", errorReturnValue));

        // The encoding has to be set before the parameter reads below so that non-ASCII names and
        // filters decode as UTF-8.
        req.setCharacterEncoding("UTF-8");

        setNoCache(res);
        // Each gate returns without further output here: first the session, then the user name,
        // then admin rights.
        if (!validateSession(req, res)) {
            return;
        }

        String currentURL = req.getServletPath();

        String username = getUserName(req, res);

        if (username == null) {
            return;
        }

        // only admins can modify users.
        if (!isUserAdmin(req, res)) {
            return;
        }

        // Check to see what the value of the form button was
        // pressed by the user to figure out what we need to do.
        String value = (String) req.getParameter("Op");

        // Op holds the label of the pressed button, written by that button's onclick script; a
        // value that matches none of the labels writes nothing at all.
        if (value.equals(translator.str("modify.user", modifyValue))) {
            processModifyUser(req, res);
        } else if (value.equals(translator.str("return.to.menu", returnValue))) {
            gotoAdminMenuURL(req, res);
            return;
        } else if (value.equals(translator.str("modify.profile", modifyingUserValue))) {
            // The modify-profile label belongs to the save button of the form built by
            // makeUserForm, so this branch stores the submitted profile.
            doModifyUser(req, res);
        } else if (value.equals(translator.str("cancel.profile.changes", cancelModifyValue))) {
            // Cancel and return-to-editor both discard any form input and redraw the user list.
            processMainPage(req, res);
        } else if (value.equals(translator.str("return.to.user.editor", errorReturnValue))) {
            processMainPage(req, res);
        }
    }

    /**
     * Turns each submitted USERS value into a bare name by dropping its first character and
     * everything from the character before its first space; for example "(alice) [admin]" has its
     * space at index 7 and yields substring(1, 6) = "alice". Each value must contain a space at
     * index 2 or later, and a missing parameter gives null rather than an empty array.
     */
    private String[] getUserList(HttpServletRequest req) {
        String[] tmpnames = req.getParameterValues("USERS");
        String[] selectednames = null;
        if (tmpnames == null) {
            selectednames = null;
        } else {
            int usercount = tmpnames.length;

            selectednames = new String[usercount];
            for (int n = 0; n < usercount; n++) {
                String tmp = tmpnames[n];
                int t = tmp.indexOf(" ");
                selectednames[n] = tmp.substring(1, t - 1);
            }
        }

        return selectednames;
    }

    /**
     * GET only shows the user list, after the same session, name and admin checks that doPost
     * runs.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        req.setCharacterEncoding("UTF-8");

        setNoCache(res);
        if (!validateSession(req, res)) {
            return;
        }

        String username = getUserName(req, res);

        if (username == null) {
            return;
        }

        // only admins can modify users.
        if (!isUserAdmin(req, res)) {
            return;
        }

        processMainPage(req, res);

    }

    /**
     * Draws the user list page: one select holding every user sorted for the request locale, a
     * modify button, and optional help and return buttons.
     */
    public void processMainPage(HttpServletRequest req, HttpServletResponse res) throws ServletException,
        IOException {

      NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req),
          "users");

      registerErrorValue(translator.str("return.to.user.editor", errorReturnValue));

      String tPageTitle = translator.str("page.title", pageTitle);

      res.setContentType("text/html; charset=utf-8");
      PrintWriter out = res.getWriter();

      // start up to output the header stuff
      String script = "function init() {}";

      String [] _includeScripts = new String [] { req.getContextPath() + "/Admin/scripts/users/users.js" };

      // A title with no section makes the heading just the translated page title; the inline
      // script defines the init() that the body onLoad always calls.
      pageHeading(req, out, tPageTitle, null, script, _includeScripts);

      // create the form
      out.println(pageAction);

      // Op starts empty and is filled by the modify button's script just before the form is
      // submitted.
      out.println("<INPUT TYPE=hidden NAME=\"Op\" VALUE=\"\">");
      out.println("<CENTER>");
      out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
      out.println("<tr><td class=\"\">");
      out.println("<TABLE BORDER=0 class=\"\" cellpadding=1 cellspacing=4>");
      out.println("<TR><TD valign=top class=\"\">");

        // open the select box with the users
        out.println("<SELECT NAME=USERS title=\"" + tPageTitle + "\" tSIZE="
            + this.getFormSelectSize() + " WIDTH=\"" + this.getFormSelectWidth() + "\""
            + " style=\"width:" + this.getFormSelectWidth() + ";\""
            + ">");
        // get the users from the UserBox and put them in the select box

        String[] users = Utility.sortStringArray(userbox.getUsers(translator), I18NLocale.getLocale(req));

        for (int n = 0; n < users.length; n++) {
          String optionValue = users[n];
          // Entries may carry a bracketed suffix after a space; the option value keeps only the
          // text before " [" while the visible text keeps the whole entry, so "bob [Admin]"
          // submits "bob", the bare name processModifyUser reads from USERS.
          if (users[n].indexOf(" [") != -1) {
            optionValue = users[n].substring(0, users[n].indexOf(" ["));
          }
          // Value and text are both escaped so that quotes or angle brackets in a user name stay
          // inside the attribute and the option text.
          out.println(
              "<OPTION value=\"" + escapeHtml(optionValue) + "\">"
              + escapeHtml(users[n]) + "</option>"
            );
        }

        // close the select box
        out.println("</SELECT>");
        out.println("</TD>");

        out.println("<TD valign=top class=\"\">");
        out.println("<TABLE>");

        // add the modify button
        out.println("<TR><TD class=\"\">");
        out.println("<TR><TD class=\"\">");

        // The button writes the same translated label that doPost checks for into Op and then
        // submits; the label appears both in VALUE and inside the script string.
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" + translator.str("modify.user", modifyValue) + "\""
            + " onclick=\"document.forms[0].elements['Op'].value='" + translator.str("modify.user", modifyValue) + "'; submit();\""
            + " style=\"width:100%;\">");

        out.println("</TD></TR>");

        // The help link comes from the translator, defaulting to the given path, and is prefixed
        // with the context path.
        if (helpButtonRequired()) {
          out.println("<TR>"
            + "<TD class=\"\">&nbsp;</TD>"
            + "</TR><TR>"
            + "<TD width =\"50%\" class=\"\">");
          writeHelpButton(out, req.getContextPath() + translator.str("help.button.link", "/help/CHDIIGCB.html"), null, "style=\"width:100%;\"", translator);
          out.println("</TD></TR>");
        }

        out.println("</TABLE>");

        out.println("<TR><TD COLSPAN=2 ALIGN=CENTER class=\"\">");
        if (returnButtonRequired()) {
          writeReturnButton(out);
        } else {
          out.println("&nbsp;");
        }
        out.println("</TD></TR>");
        out.println("</TD></TR></TABLE>");
      out.println("</TABLE>");
      out.println("</FORM></CENTER></BODY></HTML>");
      // Closing the writer ends the response, so nothing can be written after this point.
      out.close();
    }

    /**
     * Shows the profile form for the user chosen in USERS; with no selection an error page is
     * shown instead of the form.
     */
    private void processModifyUser(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

      Locale locale = I18NLocale.getLocale(req);
      NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

      String tPageTitle = translator.str("page.title", pageTitle);

      String user = req.getParameter("USERS");
      if (user == null) {
          // No user selected.
          errorMessage(req, res,
            translator.str("error.while.modifying.user", "while modifying user"),
            translator.str("info.must.select.user", "You need to select a user to modify."));
          return;
      }

      String password = null;
      int type = userbox.getType(user);

      // They are an NCO profile, so we can retrieve the password.
      if (type == 3) {
          password = userbox.getPassword(user);
        }

        // print the return page for this servlet
      res.setContentType("text/html; charset=utf-8");
      PrintWriter out = res.getWriter();

      String [] _includeScripts = new String [] { req.getContextPath() + "/Admin/scripts/users/users.js" };

      // With no title and a section, the heading reads only the section text, for example "User
      // Preferences Editor".
      pageHeading(req, out, null, translator.str("modify.usr.profile", "User Preferences Editor"), null, _includeScripts);

      // Opens the form that makeUserForm fills and closes, so the two must run in this order on
      // the same writer.
      out.println(pageAction);
      // OP_MOD makes the form include the editable fields, and the two labels passed here are the
      // ones doPost later matches for save and cancel.
      makeUserForm(req, OP_MOD, out, user, translator.str("heading.modify.usr.profile", "Modify User Profile"),
          translator.str("modify.profile", modifyingUserValue),
          translator.str("cancel.profile.changes", cancelModifyValue),
          locale);
      out.close();
    }

    /**
     * Writes everything after the form tag, up to the closing BODY and HTML tags; the caller only
     * opens the form and closes the writer. The field names written here and in the print methods
     * it calls are the parameter names that doModifyUser and processAELOptions read back.
     */
    private void makeUserForm(HttpServletRequest req, int operation, PrintWriter out, String username,
            String heading, String basebutton, String cancelbutton, Locale locale) {

        NCWTranslator translator = _tranFactory.getTranslator(locale,
            "users");

        out.println("<CENTER>");


        out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");

        // Check whether the user has the DT role.
        boolean userHasDTRole = false;
        // A failed role lookup is logged and counted as no DT role, so the form is still drawn.
        try {
            NCWUserManager.getInstance();
            userHasDTRole = NCWUserManager.hasRole(username, NCWUserManager.NCW_DT);
        } catch (Exception e) {
          Utility.printStackTrace(e);
        }
        // The role flag is sent as a hidden field named after the role constant, with the text
        // "true" or "false".
        out.println("<INPUT TYPE=hidden NAME=\"" + NCWUserManager.NCW_DT + "\" VALUE=\"" + userHasDTRole + "\">");

        out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
        out.println("<tr><td class=\"\">");
        out.println("<TABLE BORDER=0 width=\"100%\" class=\"\" cellpadding=1 cellspacing=4>");

        // print the username out.
        out.println("<TR><TD COLSPAN=2 class=\"\"><P ALIGN=CENTER class=\"\"><B>" + heading + "</B></TD></TR>");
        out.println("<TR><TD align=right width=\"50%\" class=\"\" >"
          + "<label for=\"prompt_user_name\" >"
          + translator.str("prompt.user.name", "User Name:")
          + "</label></TD>");
        // The name is shown as escaped text and also carried in the hidden username field, which
        // doModifyUser uses to find whose profile to save.
        out.println("<TD class=\"\">" + escapeHtml(username) + "<INPUT TYPE=hidden NAME=\"username\" id=\"prompt_user_name\" VALUE=\"" + escapeHtml(username) + "\"></TD></TR>");

        // When modifying, show the editable profile fields.
        if (operation == OP_MOD) {
          // Fields appear on the page in the order of these calls: filter, home page, then the
          // event list options.
          printUserFilter(username, out, locale);

          printUserHomePage(username, out, operation, locale);

          // print all of the users aurora event list rights.
          printAELOptions(username, out, locale);
        }

        out.println("<TR><TD colspan=2 class=\"\">&nbsp;</TD></TR>");
        out.println("<TR><TD align =center colspan=2 class=\"\">");

        out.println("<table border =0>");
        // make the submit and cancel buttons
        out.println("<tr><td align=center class=\"\">"
          + "<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" + basebutton);
        // Save sets Op to the save label but submits only when both refresh-time checks return
        // true, so refresh values the client script rejects never reach doPost; those checks live
        // in client script, not in this servlet.
        out.println("\" onclick=\"document.forms[0].elements['Op'].value='" + basebutton + "';"
          + " if (isRefreshTimeAllowed() && isMinRefreshTimeAllowed()) {"
          +  " submit();"
          +  " } \""
        );
        out.println(" style=\"width:100%;\"></TD>");

        // Cancel submits without any check, so doPost redraws the list without looking at the
        // fields.
        out.print(
           "<TD class=\"\"><INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" + cancelbutton + "\""
          + " onclick=\"document.forms[0].elements['Op'].value='" + cancelbutton + "';"
          + " submit();\""
          + " style=\"width:100%;\"></TD>"
        );

        if (helpButtonRequired()) {
          out.println("<td class=\"\">");
          if (operation == OP_MOD) {
            writeHelpButton(out, req.getContextPath() + translator.str("help.button.modify.link", "/help/CHDIIGCB.html"),
                null, "style=\"width:100%;\"", translator);
          }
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
        out.println("</FORM>");
        // The load script is printed after the form so the refresh controls already exist when it
        // runs.
        out.println(addOnLoadJavaScript());
        out.println("</BODY></HTML>");
    }

    /**
     * Script that sets up the refresh rate controls once the form is loaded.
     *
     * @return String
     */
    private String addOnLoadJavaScript() {
        // Wraps one call to setRefreshRateControls(), the same function the custom refresh
        // checkbox runs on click, so the page starts in the state that click would produce.
        StringBuffer javascriptBuffer = new StringBuffer("<script language=\"JavaScript\">");

        javascriptBuffer.append("setRefreshRateControls();");

        javascriptBuffer.append("</script>");
        return javascriptBuffer.toString();
    }

    /**
     * Saves the submitted profile in a fixed order (filter, home page, then event list options)
     * and redraws the user list when every step succeeds. Nothing is rolled back, so a failure in
     * a later step leaves the earlier writes stored while the error page is shown.
     */
    private void doModifyUser(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "users");

        String name, newFilter, homePage;
        boolean changesMade;

        // The hidden username field names the profile; without it nothing is written and the
        // form-read error is shown.
        name = req.getParameter("username");

        newFilter = req.getParameter("filterText");

        homePage = req.getParameter("homepage");
        changesMade = false;

        if (name != null) {
            try {
                if (newFilter != null) {
                  doChangeUserFilter(name, newFilter, req, res);
                }
                // An empty home page field is still stored, as an empty string; only a field
                // missing from the request skips the write.
                if (homePage != null) {
                    setUserProperty(name, "homepage", homePage);
                }

                // Process modification for aurora's event list access options..
                try {
                  // Event list failures get their own error message and stop here, before the main
                  // page is drawn.
                  processAELOptions(name, req, res);
                } catch (Exception e) {
                  errorMessage(req, res,
                      translator.str("error.while.modifying.event.list", "while modifying user's event list properties"),
                      e.getMessage());
                  return;
                }

            } catch (UserException ue) {
              // UserException and any other exception lead to the same page; only the message
              // taken from the exception differs.
              errorMessage(req, res, translator.str("error.while.modifying.user", "while modifying user"),
                  ue.getMessage());
              return;
            } catch (Exception e) {
              errorMessage(req, res, translator.str("error.while.modifying.user", "while modifying user"), e.getMessage());
              return;
            }
            // On success the admin goes back to the user list rather than to the form.
            processMainPage(req, res);
            return;
        }

        errorMessage(req, res, translator.str("error.while.modifying.user", "while modifying user"),
            translator.str("error.reading.form", "There was a problem reading the form values submitted."));
    }

    /**
     *
     * @param userName String
     * @param userFilter String
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws UserException
     * @throws ServletException
     * @throws IOException
     */
    private void doChangeUserFilter(String userName, String userFilter, HttpServletRequest req,
        HttpServletResponse res) throws UserException, ServletException, IOException {
        // Writes the filter only when the trimmed new value differs from the trimmed stored one,
        // with a missing stored filter counted as empty; stored " east " and submitted "east"
        // compare equal and nothing is written, and a blank submission for a user with no filter
        // writes nothing either.
        String oldFilter = userbox.getUserFilter(userName);
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "users");

        if (userFilter == null) {
            return;
        }

        oldFilter = oldFilter == null ? _emptyString : oldFilter.trim();
        userFilter = userFilter.trim();

        if (userFilter.equals(oldFilter)) {
            // Filter not modified
            return;
        }

        // Stores the trimmed filter; the remaining arguments are passed as they stand, and a
        // UserException from this call goes back to doModifyUser.
        userbox.modifyUser(userName, userFilter, 2, true, translator);
    }

    /**
     *
     * @return String
     */
    public String getServletInfo() {
        return "User Admin Servlet";
    }

    /**
     *
     * @param userName String
     * @param out PrintWriter
     * @param operation int
     */
    protected void printUserHomePage(String userName, PrintWriter out, int operation, Locale locale) {
      NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

        // No saved home page gives an empty box; otherwise the value is escaped into VALUE so the
        // browser sends it back unchanged under the name homepage.
        String homePage = userbox.getUserProperty(userName, "homepage");

        out.println("<TR><TD class=\"\"><P ALIGN=right class=\"\">"
          + "<label for=\"prompt_home_page\" >" + translator.str("prompt.home.page", "User's Home-Page:") + "</label></TD>");
        if (homePage == null) {
            out.println(
                    "<TD class=\"\"><INPUT NAME=\"homepage\" id=\"prompt_home_page\" TYPE=\"text\" class=\"textfield\"  VALUE=\"\" SIZE=30></TD></TR>");
        } else {
            out.println(
                    "<TD class=\"\"><INPUT NAME=\"homepage\" id=\"prompt_home_page\" TYPE=\"text\" class=\"textfield\"  VALUE=\"" + escapeHtml(homePage) + 
                        "\" SIZE=30></TD></TR>");
        }
    }

    /**
     *
     * @param userName String
     * @param out PrintWriter
     */
    protected void printUserFilter(String userName, PrintWriter out, Locale locale) {
      NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

      // Same pattern as the home page: a missing filter gives an empty box, and the field name
      // filterText is the one doModifyUser reads.
      String filter = userbox.getUserFilter(userName);

        out.println("<TR><TD class=\"\"><P ALIGN=right class=\"\">"
          + "<label for=\"prompt_filter\" > " + translator.str("prompt.filter", "User Filter: ") + "</label></TD>");

        if (filter == null) {
          out.println("<TD class=\"\"><INPUT NAME=\"filterText\" id=\"prompt_filter\" TYPE=\"text\" class=\"textfield\"  VALUE=\"\" SIZE=30></TD></TR>");
        } else {
          out.println("<TD class=\"\"><INPUT NAME=\"filterText\" id=\"prompt_filter\" TYPE=\"text\" class=\"textfield\"  VALUE=\"" + escapeHtml(filter) + "\" SIZE=30></TD></TR>");
        }
    }

    /** Escape text for use inside an HTML attribute value. */
    private static String escapeHtml(String text) {
        // Replaces the five characters that can end or change an attribute or element, so He said
        // "hi" & left becomes He said &quot;hi&quot; &amp; left; every other character passes
        // through. The text must not be null, because its length is read directly.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** Print set of option switches to set user properties for the aurora event list option */
    protected void printAELOptions(String userName, PrintWriter out, Locale locale) {

        // This role lookup repeats the one in makeUserForm; its result only sets the default for
        // journal editing, and a failed lookup leaves that default false.
        boolean userHasDTRole = false;

        try {
            NCWUserManager.getInstance();
            userHasDTRole = NCWUserManager.hasRole(userName, NCWUserManager.NCW_DT);
        } catch (Exception e) {
          Utility.printStackTrace(e);
        }

      NCWTranslator translator = _tranFactory.getTranslator(locale, "users");

      out.println("<TR><TD COLSPAN=2 class=\"\"><P ALIGN=center class=\"\"><HR></TD></TR>");
      out.println("<TR><TD COLSPAN=2 class=\"\"><P ALIGN=center class=\"\"><B> "
          + translator.str("event.list.conf.requires.license", "Event List Configuration")
          + "</B></TD></TR>");

      // Each option name is both the checkbox name and the property name that processAELOptions
      // stores; the onClick entry names a client script function run when the box is toggled, and
      // an empty string adds no handler.
      printBooleanAELProperty(userName, "ael_user_properties_allow_filters_and_views_use",
          translator.str("prop.allow.filters.and.views.use", "Allow Filter and View Selection"),
          "setFilterViewAccessOptions()", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_allow_filter_builder_access",
        translator.str("prop.allow.filter.builder", "Allow Filter Builder Access"), "", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_allow_view_builder_access",
        translator.str("prop.allow.view.builder", "Allow View Builder Access"), "", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_show_preferences",
            translator.str("prop.allow.show.prefs", "Allow preference configuration"),
            "setPreferenceOptions()", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_allow_custom_refresh",
            translator.str("prop.allow.custom.refresh", "Allow refresh rate configuration"), "setRefreshRateControls()",
            out, false);

        // The refresh rates default to 60 and 30 seconds when no valid number is saved; each id
        // ties its input to its label's for attribute.
        printIntegerAELProperty(userName, "ael_user_properties_refresh_time",
            translator.str("prop.refresh.time", "Refresh rate (seconds):"), out, 60, "prop_refresh_time");

        printIntegerAELProperty(userName, "ael_user_properties_minimum_refresh_time",
            translator.str("prop.min.refresh.time", "Minimum refresh rate (seconds):"), out, 30,
            "prop_min_refresh_time");

        printBooleanAELProperty(userName, "ael_user_properties_allow_select",
            translator.str("prop.allow.select", "Allow event selection"), "setSelectOptions()", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_show_info",
            translator.str("prop.show.info", "Show basic event information"), "", out,  false);

        printBooleanAELProperty(userName, "ael_user_properties_show_details",
            translator.str("prop.show.details", "Show event details"), "", out, false);

        printBooleanAELProperty(userName, "ael_user_properties_show_journal",
            translator.str("prop.show.journal", "Show journals"), "setSelectOptions()", out, false);

        // Journal editing is the only option whose default depends on the user: until a value is
        // saved, it starts checked for users who hold the DT role.
        printBooleanAELProperty(userName, "ael_user_properties_allow_journal_edit",
            translator.str("prop.edit.journal", "Edit journals (Read Write Role)"), "", out, userHasDTRole);
    }

    /** 
     * Print an on-off HTML checkbox for a single AEL property 
     *
     *@param userName The user name as a string.  
     *@param label The string to print after the checkbox 
     *@param out The output stream 
     *@param defaultValue The default value for this property
     */
    protected void printBooleanAELProperty(String userName, String option, String label, String onClick, PrintWriter out,
        boolean defaultValue) {

        // A saved value is read with Boolean.valueOf, so only "true" in any letter case checks the
        // box and any other non-empty text leaves it unchecked, while a null or empty value falls
        // back to defaultValue. A checked box always submits "true" and an unchecked one submits
        // nothing, which processAELOptions reads as false.
        UserBox userBox = UserBox.getInstance();
        String str = userBox.getUserProperty(userName, option);
        boolean value = defaultValue;

        if (str != null && str.length() > 0) {
          value = Boolean.valueOf(str).booleanValue();
        }

      out.println("<TR width=\"100%\">");
      if (value) {
        out.println("<TD ALIGN=\"right\" class=\"\"><INPUT CHECKED NAME=\"" + option + "\" id=\"l_" + option + "\" TYPE=\"checkbox\" class=\"checkbox\" VALUE=\"" + true + "\"");
      } else {
        out.println("<TD ALIGN=\"right\" class=\"\"><INPUT NAME=\"" + option + "\" id=\"l_" + option + "\" TYPE=\"checkbox\" class=\"checkbox\" VALUE=\"" + true + "\"");
      }

      // The handler is printed only for a non-empty name, between the opening INPUT text and the
      // closing bracket printed on the next line.
      if (onClick != null && onClick.length() != 0) {
        out.println(" onClick=\"" + onClick + "\"");
      }

      out.println("></TD><TD ALIGN=\"left\" class=\"\">"
        + "<label for=\"l_" + option + "\" >" + label + "</label></TD>");
      out.println("</TR>");
    }

    
    /** 
     * Print an integer HTML textbox for a single AEL property 
     *
     *@param userName The user name as a string.  
     *@param label The string to print before the value box
     *@param out The output stream 
     *@param defaultValue The default value for this property
     */
    protected void printIntegerAELProperty(String userName, String option, String label, PrintWriter out,
        int defaultValue, String id) {
        // A saved value that is not a whole number falls back to the default, so "abc" with
        // default 60 shows 60; a missing value also shows the default.
        UserBox userBox = UserBox.getInstance();
        String str = userBox.getUserProperty(userName, option);
        int value = defaultValue;

        if (str != null) {
          try {
            value = Integer.parseInt(str);
          } catch (Exception e) {
            value = defaultValue;
          }
        }

        // Add a value input for the property
        out.println("<TR><TD ALIGN=right class=\"\">"
          + "<label for=\"" + id + "\" >" + label + "</label></TD>");
        out.println("<TD ALIGN=left class=\"\"><INPUT NAME=\"" + option + "\" id=\"" + id + "\" TYPE=\"text\" class=\"textfield\"  VALUE=\"" + new Integer(value) + "\"></TD></TR>");
    }

    /** Set a simple user property present in the properties file */
    protected void setUserProperty(String user, String property, String value) throws java.lang.Exception {
        // Delegates to the singleton's setUserProperty and passes any exception to the caller,
        // where doModifyUser turns it into an error page.
        UserBox ub = UserBox.getInstance();

        ub.setUserProperty(user, property, value);
    }

    /** 
     * Store the event list options submitted in the form for the given user.
     */
    protected void processAELOptions(String user, HttpServletRequest req, HttpServletResponse resp) throws java.lang.Exception {
        if (user == null) {
            return;
        }

        // Checkboxes are mapped by presence alone: a parameter sent with any value stores "true"
        // and an absent one stores "false", which fits the way browsers leave unchecked boxes out
        // of a submission.
        String ael_user_properties_allow_filters_and_views_use =
            req.getParameter("ael_user_properties_allow_filters_and_views_use") == null ? "false" : "true";
        String ael_user_properties_allow_filter_builder_access =
            req.getParameter("ael_user_properties_allow_filter_builder_access") == null ? "false" : "true";
        String ael_user_properties_allow_view_builder_access =
            req.getParameter("ael_user_properties_allow_view_builder_access") == null ? "false" : "true";

        // User properties for refresh options
        String refreshEnabled = req.getParameter("ael_user_properties_allow_custom_refresh") == null ? "false" : "true";
        String ael_user_properties_refresh_time =
            req.getParameter("ael_user_properties_refresh_time");
        String ael_user_properties_minimum_refresh_time =
            req.getParameter("ael_user_properties_minimum_refresh_time");

        // Refresh times are stored only when both are present and parse; a missing refresh time
        // makes the Integer constructor throw NumberFormatException, the only exception caught
        // here.
        try {
            Integer rt = new Integer(ael_user_properties_refresh_time);

            if (ael_user_properties_minimum_refresh_time != null) {
              Integer mrt = new Integer(ael_user_properties_minimum_refresh_time);
              // Sanity check
              if (mrt.intValue() > rt.intValue()) {
                // Clamps the minimum to the refresh time, so a refresh of 20 with a minimum of 45
                // stores 20 for both.
                mrt = rt;
              }

              // Modify refresh interval in seconds
              setUserProperty(user, "ael_user_properties_refresh_time", "" + rt);

              // Modify minimum refresh interval in seconds
              setUserProperty(user, "ael_user_properties_minimum_refresh_time", "" + mrt);
              // Keeps the clamped text for the second write after the checkboxes.
              ael_user_properties_minimum_refresh_time = "" + mrt;
            }
        } catch (NumberFormatException nfe) {
            // After a parse failure neither refresh value has been written, and clearing the
            // minimum makes the later write skip it when preferences are on.
            ael_user_properties_minimum_refresh_time = null;
        }

        // Selection options
        String ael_user_properties_allow_select = req.getParameter("ael_user_properties_allow_select") == null ? "false"
            : "true";
        String ael_user_properties_show_info = req.getParameter("ael_user_properties_show_info") == null ? "false"
            : "true";
        String ael_user_properties_show_details = req.getParameter("ael_user_properties_show_details") == null ? "false"
            : "true";
        String ael_user_properties_show_journal = req.getParameter("ael_user_properties_show_journal") == null ? "false"
            : "true";
        String ael_user_properties_allow_journal_edit =
            req.getParameter("ael_user_properties_allow_journal_edit") == null ? "false" : "true";

        // Other general options
        String ael_user_properties_show_preferences =
            req.getParameter("ael_user_properties_show_preferences") == null ? "false" : "true";

        // These writes run after the refresh writes; an exception from any of them stops the rest
        // and reaches the event list handler in doModifyUser.
        setUserProperty(user, "ael_user_properties_allow_filters_and_views_use",
            ael_user_properties_allow_filters_and_views_use);
        setUserProperty(user, "ael_user_properties_allow_filter_builder_access",
            ael_user_properties_allow_filter_builder_access);
        setUserProperty(user, "ael_user_properties_allow_view_builder_access",
            ael_user_properties_allow_view_builder_access);
        setUserProperty(user, "ael_user_properties_allow_custom_refresh",
            refreshEnabled);
        setUserProperty(user, "ael_user_properties_allow_select", ael_user_properties_allow_select);
        setUserProperty(user, "ael_user_properties_show_info", ael_user_properties_show_info);
        setUserProperty(user, "ael_user_properties_show_details", ael_user_properties_show_details);
        setUserProperty(user, "ael_user_properties_show_journal", ael_user_properties_show_journal);
        setUserProperty(user, "ael_user_properties_allow_journal_edit", ael_user_properties_allow_journal_edit);
        setUserProperty(user, "ael_user_properties_show_preferences", ael_user_properties_show_preferences);

        // if they can change settings, keep the submitted minimum refresh time, otherwise reset it
        if (ael_user_properties_show_preferences.equals("true")) {
            // This write runs after the clamped write above and stores the same clamped value, or
            // nothing when the refresh times did not parse. When preferences are off it is
            // reset to 30.
            if (ael_user_properties_minimum_refresh_time != null) {
                setUserProperty(user, "ael_user_properties_minimum_refresh_time",
                    ael_user_properties_minimum_refresh_time);
            }
        } else {
            setUserProperty(user, "ael_user_properties_minimum_refresh_time", "30");
        }

    }

    /**
     * Writes everything from the HTML start tag through the body tag, the H2 heading and a rule,
     * so callers print only what comes after. The title and heading text are the title, the
     * section, or both joined by " - ", so "User Editor" with no section gives "User Editor".
     * Script files are linked before the inline script, and the stylesheet named by NCW_STYLESHEET
     * comes after both.
     */
    public void pageHeading(HttpServletRequest req, PrintWriter out, String title, String section, String script,
                            String[] includeScripts) {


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

      if (includeScripts != null) {
        for (int i = 0; i < includeScripts.length; i++) {
          out.println("<script language=\"JavaScript\" src=\"" + includeScripts[i] + "\">");
          out.println("</script>");
        }
      }

      if (script != null) {
        out.println("<script language=\"JavaScript\">");
        out.println(script);
        out.println("</script>");
      }

      out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"" + NCW_STYLESHEET + "\" title=\"Default\">");

        // The body onLoad always calls init(), so each page using this heading needs an init
        // function from its inline script or an included file.
        String bodyline = "<BODY class=\"base\" onLoad=\"init();\">";

        out.println("</head>");
        out.println(bodyline);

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
}
