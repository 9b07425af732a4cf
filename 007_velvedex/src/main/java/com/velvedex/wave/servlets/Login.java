/*
 * Servlet that logs users in and sends them on to their target page. A GET does one of three
 * things. It tries a login from query parameters the first time a session sends a query string. It
 * uses the container's principal if there is one. Otherwise it shows the login form, an
 * in-progress page or an access-denied page. A POST checks the form's credentials, or the
 * principal when present. Both paths end in processLogin, which takes a licence, records the user,
 * sets up the session and redirects. The session keys login.name, login.count, login.progress,
 * pagelogin.target and login.target carry state between these requests.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.WebtopUser;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.Principal;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Login extends NCOServlet {
    /**
     * Shared UserBox singleton used for password checks, user records, licence bands and the
     * per-user homepage property.
     */
    UserBox ub = UserBox.getInstance();
    /**
     * Licences are requested from this monitor in processLogin before a login is accepted.
     */
    UserMonitor _userMonitor = UserMonitor.getInstance();
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Base directory handed to the file translator when it looks up locale-specific HTML pages; it
     * is read once, when the class loads.
     */
    protected final static String _fileBase = WebtopProps.getInstance().getFileProperty("system.directory");
    protected final static String _loginInProgressFileName = "logininprogress.html";
    protected final static String _accessDeniedFileName = "loginaccessdenied.html";
    /**
     * Fallback pages are built from these pieces. Constants ending in t are the default texts
     * passed to translator.str; the others are fixed markup joined around the translated text.
     */
    protected final static String _FALL_BACK_MESSAGE_PROGRESS1 = "<HTML><HEAD><META HTTP-EQUIV=REFRESH CONTENT=5 URL=\"./Login/\"<TITLE>";
    protected final static String _FALL_BACK_MESSAGE_PROGRESS2_4t = "Login In Progress";
    protected final static String _FALL_BACK_MESSAGE_PROGRESS3 = "</TITLE></HEAD><BODY><H2>";
    protected final static String _FALL_BACK_MESSAGE_PROGRESS5 = "</H2><HR><CENTER>";
    protected final static String _FALL_BACK_MESSAGE_PROGRESS6t = "Currently Waiting for a login in another frame or window";
    protected final static String _FALL_BACK_MESSAGE_PROGRESS7 = "</CENTER></BODY></HTML>\n";
    protected final static String _FALL_BACK_ACCESS_DENIED1 = "<HTML><TITLE>";
    protected final static String _FALL_BACK_ACCESS_DENIED2_4t = "Access Denied";
    protected final static String _FALL_BACK_ACCESS_DENIED3 = "</TITLE><BODY><H1>";
    protected final static String _FALL_BACK_ACCESS_DENIED5 = "</H1>";
    protected final static String _FALL_BACK_ACCESS_DENIED6t = "Your access has been denied.";
    protected final static String _FALL_BACK_ACCESS_DENIED7 = "</BODY></HTML>";
    /**
     * Query-parameter names for URL login; they differ from the form field names name and passwd
     * that doPost reads.
     */
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String LOCALE = "locale";
    /**
     * The user and password messages become MalformedURLLoginException messages, which tryURLLogin
     * logs; the locale message is only logged and the login goes on.
     */
    private String URL_LOGIN_USER_ERROR_MSG = "URL LOGIN FAIL: The keyword \"user\" was not found in login URL.";
    private String URL_LOGIN_PASSWORD_ERROR_MSG = "URL LOGIN FAIL: The keyword \"password\" was not found in login URL.";
    private String URL_LOGIN_LOCALE_WARNING_MSG = "URL LOGIN WARNING: The keyword \"locale was not found in login URL.";

    /**
     * Resolved through the file translator; the retry page is chosen once login.count exists in
     * the session.
     */
    private static String _loginAgainFileName = "loginagain.html";
    private static String _loginFileName = "login.html";

    public static String NCW_ADMIN = "ncw_admin";
    public static String NCW_USER = "ncw_user";
    public static String NCW_DT = "netcool_rw";
    public static String NCW_RO = "netcool_ro";

    private static UserDefaultsProperties userDefProp = UserDefaultsProperties.getInstance();
    public static String NCW_DESKTOP_USER = "DESKTOP";
    public static String NCW_READ_ONLY_USER = "READ_ONLY";

    /**
     * Chooses between URL login, principal login and the login page, after first making sure a
     * data source exists.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        String queryString = req.getQueryString();
        HttpSession session = req.getSession(true);
        // With no data source the user is sent to the unavailable page and no session login state
        // is touched.
        if (NCWDataSourceFactory.getInstance().noDataSourceAvailable()) {
            LogFile.println(NO_DATASOURCES_ERROR_MSG);
            doRedirect(req, res, "/Unavailable/?code=datasource");
        } else {
            // A missing login.count means no attempt has been recorded in this session. Both a
            // failed URL login and a successful login store a count, so URL login is only tried
            // from a session's first query-string GET.
            Integer loginCount = (Integer) session.getValue("login.count");
            if ((queryString != null) && (loginCount == null)) {
                try {
                    tryURLLogin(req, res);
                } catch (Exception e) {
                    if (Utility.debug())
                        Utility.printStackTrace(e);
                }
            } else {
                int idlevel;
                Principal principal = req.getUserPrincipal();
                // Without a container principal the user gets a page from displayLoginPage instead
                // of a login.
                if (principal == null) {
                    displayLoginPage(req, res);
                    return;
                }
                String name = principal.getName();
                String locale = req.getLocale().toString();
                // Stored before processLogin because processLogin reads the name from the session,
                // not from its arguments.
                session.putValue("login.name", name);
                idlevel = allowUser(req, name);
                processLogin(req, res, idlevel, locale);
            }
        }
    }

    /**
     * Writes the page that matches the session state. A session that already has a name is
     * redirected to its stored target, and nothing is written when there is no target. Three or
     * more failures give access denied. An outstanding form gives the in-progress page; otherwise
     * a fresh form is shown.
     */
    private void displayLoginPage(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        HttpSession session = req.getSession(true);
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "login");
        NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator(I18NLocale.getLocale(req), _fileBase);
        String name = (String) session.getValue("login.name");
        PrintWriter out = res.getWriter();
        if (name != null) {
            try {
                String target = (String) session.getValue("pagelogin.target");
                if (target == null)
                    target = (String) session.getValue("login.target");
                // pagelogin.target is used once and removed; login.target stays in the session.
                session.removeValue("pagelogin.target");
                if (target == null)
                    return;
                res.sendRedirect(target);
            } catch (Exception ignorable) {
                LogFile.println("Unexpected exception in Login");

                Utility.debug(1, "Unexpected exception in Login: " + ignorable.getMessage());
            }
        } else {
            Integer i = (Integer) session.getValue("login.count");
            // Example: after three failed attempts login.count is 3, so the denied page is shown
            // instead of another form.
            if (i != null && i.intValue() >= 3) {
                res.setContentType("text/html; charset=utf-8");

                printAccessDenied(out, translator, fileTranslator);
                out.close();
            } else {
                res.setContentType("text/html; charset=utf-8");
                // createLoginPage sets login.progress, so a second GET made while a form is open,
                // such as from another window, gets the in-progress page.
                if (((String) session.getValue("login.progress")) == null) {
                    createLoginPage(session, out, i);
                } else
                    printLoginInProgress(out, translator, fileTranslator);
                out.close();
            }
        }
    }

    /**
     * Runs doURLLogin and handles a missing user or password parameter by recording a failed
     * attempt and showing a page.
     */
    private void tryURLLogin(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        HttpSession session = req.getSession(true);
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "login");
        NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator(I18NLocale.getLocale(req), _fileBase);
        try {
            // Set before the attempt so that concurrent GETs see a login in progress; the
            // malformed path clears it again before showing the form.
            session.putValue("login.progress", "true");
            doURLLogin(req, res);

        } catch (MalformedURLLoginException mle) {
            LogFile.println(mle.getMessage());

            // Removing the name keeps displayLoginPage from treating the session as logged in and
            // redirecting.
            if (((String) session.getValue("login.name")) != null) {
                session.removeValue("login.name");
            }
            Integer oldloginCount = (Integer) session.getValue("login.count");

            if (oldloginCount != null && oldloginCount.intValue() >= 3) {

                res.setContentType("text/html; charset=utf-8");

                PrintWriter out = res.getWriter();
                printAccessDenied(out, translator, fileTranslator);
                out.close();
            } else {

                int olc = 0;
                if (oldloginCount == null)
                    olc = 1;
                else
                    olc = oldloginCount.intValue();
                Integer newLoginCount = new Integer(olc++);
                // Once a count is stored, doGet no longer tries URL login for this session, and
                // createLoginPage picks the retry page.
                session.putValue("login.count", newLoginCount);
                // Cleared so displayLoginPage renders the form rather than the in-progress page.
                session.removeValue("login.progress");
                displayLoginPage(req, res);
            }
        }

    }

    /**
     * Form login: uses the container principal if present, otherwise the posted name, passwd and
     * locale, then hands the result to processLogin.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        setNoCache(res);
        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = null;

        Principal p = req.getUserPrincipal();
        String name = "";
        String passwd = "";
        String locale = "";
        // When a principal exists, passwd stays empty and roles decide the level.
        if (p != null) {
            name = p.getName();
            locale = req.getLocale().toString();
        } else {
            name = req.getParameter("name");
            passwd = req.getParameter("passwd");
            // The inline form from createLoginForm has no locale field, so locale is null here
            // unless a custom page posts one; processLogin then falls back to en/us.
            locale = req.getParameter("locale");
        }
        int idlevel = (p != null) ? allowUser(req, name) : allowUser(name, passwd);

        HttpSession session = req.getSession(true);

        // A name already in the session is kept, so processLogin uses it rather than the posted
        // name.
        String name2 = (String) session.getValue("login.name");

        if (name2 == null) {
            session.putValue("login.name", name);
        }

        processLogin(req, res, idlevel, locale);
    }

    /**
     * Level from container roles: 2 for admin, 1 for user, 0 for neither. The name root counts as
     * admin whatever its roles are.
     */
    protected int allowUser(HttpServletRequest req, String name) {

        if ("root".equals(name)
                || req.isUserInRole(UserBox.NCW_ADMIN))
            return 2;
        else if (req.isUserInRole(UserBox.NCW_USER))
            return 1;
        else
            return 0;
    }

    /**
     * Password check through UserBox; any exception, such as an unknown user, counts as level 0.
     */
    protected int allowUser(String user, String passwd) {
        int level = 0;
        try {
            level = ub.allowUser(user, passwd);

        } catch (Exception e) {
        }
        return level;
    }

    /**
     * Prints the login page: the localized file when it can be read, otherwise an inline form. The
     * welcome text appears on the first try and the error text after a failed one.
     */
    private void createLoginPage(HttpSession sess, PrintWriter out, Integer loginCount) {
        Locale locale = I18NLocale.getLocale(sess);
        NCWTranslator translator = _tranFactory.getTranslator(locale, "login");
        NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator(locale, _fileBase);
        // Marks a form as outstanding; it is cleared by processLogin's failure, licence or
        // target-redirect paths and by the malformed-URL path.
        sess.putValue("login.progress", "true");
        String loginPage = null;
        // A null count selects the base page; any stored count, including the 0 set after a
        // successful login, selects the retry page.
        if (loginCount == null) {
            if ((loginPage = getBaseLoginPage(fileTranslator)) != null) {
                out.print(loginPage);
                return;
            }
        } else if ((loginPage = getRetryLoginPage(fileTranslator)) != null) {
            out.print(loginPage);
            return;
        }
        // Fallback when the page file could not be read; createLoginForm closes the table, form,
        // body and html opened here.
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE>" + translator.str("createloginpage.login", "Login") + "</TITLE>");
        out.println("</HEAD>");
        out.println("<BODY>");
        out.println("<H2>" + translator.str("createloginpage.login", "Login") + "</H2>");
        out.println("<HR>");
        // Posts back to this servlet, so submission reaches doPost.
        out.println("<FORM action=\"./Login/\" METHOD=\"POST\">");
        out.println("<CENTER>");
        out.println("<TABLE BORDER=0>");
        if (loginCount == null) {
            out.println("<TR><TD COLSPAN=2><P ALIGN=CENTER>" + translator.str("createloginpage.welcome", "Welcome! Please enter your name and password.") + "</TD></TR>");
        } else
            out.println("<TR><TD COLSPAN=2><P ALIGN=CENTER>" + translator.str("createloginpage.error.enteragain", "Username/Password error! Please enter your name and password again.") + "</TD></TR>");
        createLoginForm(out, translator);
    }

    /**
     * Field names name and passwd match the parameters that doPost reads.
     */
    private void createLoginForm(PrintWriter out, NCWTranslator translator) {
        out.println("<TR><TD><P ALIGN=RIGHT><B>" + translator.str("createloginform.name", "Name:") + "</B></TD>");
        out.println("<TD><P><INPUT TYPE=text NAME=\"name\" VALUE=\"\" SIZE=15></TD></TR>");
        out.println("<TR><TD><P ALIGN=RIGHT><B>" + translator.str("createloginform.password", "Password:") + "</B></TD>");
        out.println("<TD><P><INPUT TYPE=password NAME=\"passwd\" VALUE=\"\" SIZE=15></TD></TR>");
        out.println("<TR><TD COLSPAN=2><CENTER><INPUT TYPE=submit VALUE=\"   " + translator.str("createloginform.submitbuttonvalue", "OK") + "   \"></CENTER></TD></TR>");
        out.println("</TD></TR></TABLE></FORM></BODY></HTML>");
    }

    private String getRetryLoginPage(NCWFileTranslator fileTranslator) {
        return getLoginPage(_loginAgainFileName, fileTranslator);
    }

    private String getBaseLoginPage(NCWFileTranslator fileTranslator) {
        return getLoginPage(_loginFileName, fileTranslator);
    }

    /**
     * Returns null on any read failure so the caller builds the inline form. FileNotFoundException
     * must be caught before IOException because it is a subclass.
     */
    private String getLoginPage(String fileName, NCWFileTranslator fileTranslator) {
        try {
            return Utility.readFile(fileTranslator.getFile(fileName).getAbsolutePath());
        } catch (FileNotFoundException FNFE) {
            LogFile.println("No log-in page found!");
            return null;
        } catch (IOException IOEx) {
            LogFile.println("Unable to process log-in page");
            return null;
        }
    }

    private void printLoginInProgress(PrintWriter out, NCWTranslator t, NCWFileTranslator fileTranslator) {
        out.print(getLoginInProgressPage(t, fileTranslator));
    }

    /**
     * Reads the localized in-progress page or assembles a fallback. The same translation key fills
     * both the title and the heading.
     */
    private String getLoginInProgressPage(NCWTranslator translator, NCWFileTranslator fileTranslator) {
        try {
            return Utility.readFile(fileTranslator.getFile(_loginInProgressFileName).getAbsolutePath());
        } catch (FileNotFoundException FNFE) {
            LogFile.println("No log-in in progress page found!");
            return _FALL_BACK_MESSAGE_PROGRESS1 + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t) + _FALL_BACK_MESSAGE_PROGRESS3 + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t) + _FALL_BACK_MESSAGE_PROGRESS5 + translator.str("login.waiting", _FALL_BACK_MESSAGE_PROGRESS6t) + _FALL_BACK_MESSAGE_PROGRESS7;
        } catch (IOException IOEx) {
            LogFile.println("Unable to process log-in in progress page");
            return _FALL_BACK_MESSAGE_PROGRESS1 + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t) + _FALL_BACK_MESSAGE_PROGRESS3 + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t) + _FALL_BACK_MESSAGE_PROGRESS5 + translator.str("login.waiting", _FALL_BACK_MESSAGE_PROGRESS6t) + _FALL_BACK_MESSAGE_PROGRESS7;
        }
    }

    private void printAccessDenied(PrintWriter out, NCWTranslator t, NCWFileTranslator fileTranslator) {
        out.print(getAccessDeniedPage(t, fileTranslator));
    }

    /**
     * Same pattern as the in-progress page, using the access-denied file and keys.
     */
    private String getAccessDeniedPage(NCWTranslator translator, NCWFileTranslator fileTranslator) {
        try {
            return Utility.readFile(fileTranslator.getFile(_accessDeniedFileName).getAbsolutePath());
        } catch (FileNotFoundException FNFE) {
            LogFile.println("No log-in ( access denied ) page found!");
            return _FALL_BACK_ACCESS_DENIED1 + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t) + _FALL_BACK_ACCESS_DENIED3 + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t) + _FALL_BACK_ACCESS_DENIED5 + translator.str("login.youraccessdenied", _FALL_BACK_ACCESS_DENIED6t) + _FALL_BACK_ACCESS_DENIED7;
        } catch (IOException IOEx) {
            LogFile.println("Unable to process log-in ( access denied ) page");
            return _FALL_BACK_ACCESS_DENIED1 + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t) + _FALL_BACK_ACCESS_DENIED3 + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t) + _FALL_BACK_ACCESS_DENIED5 + translator.str("login.youraccessdenied", _FALL_BACK_ACCESS_DENIED6t) + _FALL_BACK_ACCESS_DENIED7;
        }
    }

    /**
     * Reads user, password and optional locale from the query string, chooses how to check them,
     * records the name and calls processLogin.
     */
    private void doURLLogin(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, MalformedURLLoginException {
        String userName = "";
        String userPassword = "";
        String userLocale = "";

        if (req.getParameter(this.USER) != null) {
            userName = req.getParameter(this.USER);

            if (req.getParameter(this.PASSWORD) != null) {
                userPassword = req.getParameter(this.PASSWORD);
            } else {
                throw new MalformedURLLoginException(URL_LOGIN_PASSWORD_ERROR_MSG);
            }

            // A missing locale leaves it empty, and processLogin then uses en/us.
            if (req.getParameter(this.LOCALE) != null) {
                userLocale = req.getParameter(this.LOCALE);
            } else {
                LogFile.println(this.URL_LOGIN_LOCALE_WARNING_MSG);
            }
        } else {
            throw new MalformedURLLoginException(URL_LOGIN_USER_ERROR_MSG);
        }

        Principal principal = req.getUserPrincipal();
        int idlevel;
        // Roles are trusted only when the principal's name equals the requested user; otherwise
        // the password is checked through UserBox.
        if (principal != null && userName.equals(principal.getName())) {
            idlevel = allowUser(req, userName);
        } else {
            idlevel = allowUser(userName, userPassword);
        }
        HttpSession session = req.getSession();

        // Unlike doPost, this overwrites any name already in the session.
        session.putValue("login.name", userName);

        processLogin(req, res, idlevel, userLocale);
    }

    /**
     * Completes a login attempt. It takes a licence, then either sets up the session and redirects
     * (idlevel not 0) or counts a failure and shows the login page again.
     */
    protected void processLogin(HttpServletRequest req, HttpServletResponse res, int idlevel, String locale) throws ServletException, IOException {
        _tranFactory.getTranslator(I18NLocale.getLocale(req), "login");

        HttpSession session = req.getSession(true);
        PrintWriter out = res.getWriter();

        // Grab a user licence.
        String name = (String) session.getValue("login.name");
        String remoteAddress = req.getRemoteAddr();
        String licenceBand = null;
        //Process user licensing.

        if ((req.isUserInRole(UserBox.NCW_RO)) || (req.isUserInRole(UserBox.NCW_DT))) {
            licenceBand = "1";
        } else {
            licenceBand = "0";
        }
        try {
            // The licence is requested before idlevel is checked, so it is also requested for
            // failed credentials. On refusal or an unknown user the user is redirected, and the
            // target and progress flags are cleared.
            if (licenceBand == null || (!_userMonitor.grabUserLicence(name, session, licenceBand, "-1"))) {
                Utility.debug(7, "failed to get licence for " + name);
                doRedirect(req, res, "/Unavailable/?code=licence");
                session.removeValue("login.target");
                session.removeValue("login.progress");
                return;
            }
        } catch (UserException Uex) {
            LogFile.println("Unknown User");
            doRedirect(req, res, "/Unavailable?code=user");
            session.removeValue("login.target");
            session.removeValue("login.progress");
            return;
        }
        // Success needs a non-zero level and a known remote address; anything else goes to the
        // failure branch.
        if (idlevel != 0 && remoteAddress != null) {

            if (licenceBand != null) {
                if (ub.userExists(name)) {
                    // root is never modified; the stored band is turned into a string before it is
                    // compared with licenceBand.
                    if (!("root".equals(name) || (licenceBand.equals(ub.getLicenceBand(name) + "")))) {
                        try {
                            ub.modifyUser(name, licenceBand, 7, true);

                        } catch (UserException e) {
                            e.printStackTrace();
                        }
                    }
                } else //Add or create the new user to the user passwd file.
                {
                    try {

                        // A user not yet known is added with an empty password and then given the
                        // band; errors are only printed and the login continues.
                        ub.addUser(name, "", true);

                        ub.modifyUser(name, licenceBand, 7, true);

                    } catch (UserException e) {
                        e.printStackTrace();
                    }
                }
            }

            session.putValue("login.name", name);
            // The count is reset to a non-null 0, which also stops doGet from trying URL login
            // again in this session.
            session.putValue("login.count", new Integer(0));
            session.putValue("login.time", new Date());


            String language = "en";
            String country = "us";
            // Change language and country of user NCW Web Top user to follow browser locale.

            if (!"".equals(locale) && locale != null) {

                language = "en";
                country = "us";
                int delim = locale.indexOf("-");
                if (delim == -1) {
                    delim = locale.indexOf("_");
                }
                if (delim != -1) {
                    language = locale.substring(0, delim);
                    if ((delim + 1) < locale.length()) {
                        country = locale.substring(delim + 1, locale.length());
                    }
                } else {
                    language = locale;
                    country = "";
                }
            }

            Locale userLocale = new Locale(language, country);
            I18NLocale.setLocale(session, userLocale);

            Utility.debug(2, "locale = " + I18NLocale.getLocale(session));

            //Create the removed user for cleaning up.
            session.putValue("removed.name", name);
            session.putValue("timedout.name", name);


            // Each login gets a fresh connection-sessions object, replacing any earlier one in the
            // session.
            session.putValue("datasource.connectionsessions", new NCWConnectionSessions());

            // Level 2 is recorded both in the session key login.admin and as the admin role on the
            // WebtopUser.
            if (idlevel == 2) {
                session.putValue("login.admin", name);
            }
            WebtopUser user = new WebtopUser(name);
            user.setLocale(userLocale);
            if (idlevel == 2) {
                user.setRole("admin");
            }
            // Any earlier user object is replaced so the session holds the one built for this
            // login.
            if (session.getAttribute("user") != null) {
                session.removeAttribute("user");
            }
            session.setAttribute("user", user);

            // The new user is also set on the DAO that getDAO(1) returns.
            DAO dao = DAO.getDAO(1);
            dao.setUser(user);

            Utility.monitor(3, "User:" + name + " Logged in");
            try {
                // Redirect order: pagelogin.target, then login.target, then the redirect
                // parameter, then the user's homepage, then the base directory.
                String target = (String) session.getValue("pagelogin.target");
                Utility.monitor
                        (6, "Session ID:" + session.getId());
                Utility.monitor
                        (6, "Redirct back to:" + target);

                if (target == null)
                    target = (String) session.getValue("login.target");
                session.removeValue("pagelogin.target");
                if (target != null) {
                    session.removeValue("login.progress");
                    session.removeValue("pagelogin.target");
                    Utility.debug(11, "LOGIN: redirecting to pagelogin target");

                    res.sendRedirect(target);
                    out.close();
                    return;
                }
            } catch (Exception ignorable) {
                LogFile.println("Unexpected exception in Login");

                Utility.debug(1, "Unexpected exception in Login: " + ignorable.getMessage());
            }
            // Check for the redirect parameter
            String redirect = req.getParameter("redirect");
            if (redirect != null) {
                doRedirect(req, res, redirect);
                return;
            }
            // Redirect to user's home page
            String homePage = ub.getUserProperty(name, "homepage");
            if (homePage != null && homePage.length() != 0) {
                Utility.debug(11, "LOGIN: redirecting to user's home page");
                // One leading and one trailing slash are stripped before the redirect; for example
                // /portal/ becomes portal.
                if (homePage.endsWith("/")) {
                    homePage = homePage.substring(0, homePage.length() - 1);
                }
                if (homePage.startsWith("/")) {
                    homePage = homePage.substring(1, homePage.length());
                }
                doRedirect(req, res, homePage);
            }
            // Redirect to base directory
            else {
                Utility.debug(11, "LOGIN: redirecting to base dir");
                doRedirect(req, res, "");
            }
        } else {
            // The count increases by one, starting at 1 when absent; displayLoginPage shows access
            // denied once it reaches 3.
            Integer i = (Integer) session.getValue("login.count");
            i = (i == null) ? new Integer("1") : new Integer(
                    i.intValue() + 1);
            session.putValue("login.count", i);

            String target = (String) session.getValue("login.target");
            // The progress flag and name are removed so that displayLoginPage shows the retry form
            // instead of the in-progress page or a redirect.
            session.removeValue("login.progress");
            session.removeValue("login.name");
            displayLoginPage(req, res); // cycle the login again
        }
    }
}
