/*
 * Serves the login page and processes logins, either from a posted form (doPost) or from user,
 * password and locale parameters in a GET query string (doGet through tryURLLogin and doURLLogin).
 * Both paths check the credentials through allowUser and end in processLogin. On success,
 * processLogin renews the session, takes a user licence, fills in login values and redirects. On
 * refusal, handleDisallowedLogin raises login.count and re-enters doGet to show a retry or
 * access-denied page. All state lives in the session: login.name, login.count, login.progress and
 * the targets pagelogin.target and login.target.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Login extends NCOServlet
{
  /**
   * Shared singletons: ub checks passwords and reads user properties, and _userMonitor tracks
   * sessions and licences.
   */
  UserBox ub = UserBox.getInstance();
  UserMonitor _userMonitor = UserMonitor.getInstance();
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  /**
   * Base directory handed to the file translator when the page files below are looked up, built by
   * Utility.expandPath from the system.directory setting and a default pattern.
   */
  final protected static String _fileBase = Utility.expandPath( "system.directory", "%%/config/system" );
  final protected static String _loginInProgressFileName = "logininprogress.html";
  final protected static String _accessDeniedFileName = "loginaccessdenied.html";

  /**
   * Fragments of the built-in in-progress page, used when logininprogress.html cannot be read; the
   * parts whose names end in t are English defaults passed to the translator.
   */
  final protected static String _FALL_BACK_MESSAGE_PROGRESS1 = "<HTML><HEAD><META HTTP-EQUIV=REFRESH CONTENT=5 URL=\"/Login/\"<TITLE>";
  final protected static String _FALL_BACK_MESSAGE_PROGRESS2_4t = "Login In Progress";
  final protected static String _FALL_BACK_MESSAGE_PROGRESS3 = "</TITLE></HEAD><BODY><H2>";
  final protected static String _FALL_BACK_MESSAGE_PROGRESS5 = "</H2><HR><CENTER>";
  final protected static String _FALL_BACK_MESSAGE_PROGRESS6t = "Currently Waiting for a login in another frame or window";
  final protected static String _FALL_BACK_MESSAGE_PROGRESS7 = "</CENTER></BODY></HTML>\n";

  /**
   * Fragments of the built-in access-denied page, used the same way when loginaccessdenied.html
   * cannot be read.
   */
  final protected static String _FALL_BACK_ACCESS_DENIED1 = "<HTML><TITLE>";
  final protected static String _FALL_BACK_ACCESS_DENIED2_4t = "Access Denied";
  final protected static String _FALL_BACK_ACCESS_DENIED3 = "</TITLE><BODY><H1>";
  final protected static String _FALL_BACK_ACCESS_DENIED5 = "</H1>";
  final protected static String _FALL_BACK_ACCESS_DENIED6t = "Your access has been denied.";
  final protected static String _FALL_BACK_ACCESS_DENIED7 = "</BODY></HTML>";

  /**
   * Query parameter names read by doURLLogin; the form posted to doPost uses name, passwd and
   * locale instead.
   */
  private final static String USER = "user";
  private final static String PASSWORD = "password";
  private final static String LOCALE = "locale";

  /** If the URL has no user keyword then this message is displayed in the log */
  private String URL_LOGIN_USER_ERROR_MSG = "URL LOGIN FAIL: The keyword \"" + USER + "\" was not found in login URL.";

  /** If the URL has a user keyword but no password keyword then this message is displayed in the log */
  private String URL_LOGIN_PASSWORD_ERROR_MSG = "URL LOGIN FAIL: The keyword \"" + PASSWORD + "\" was not found in login URL.";

  /** If the URL has no locale keyword then this message is displayed in the log */
  private String URL_LOGIN_LOCALE_WARNING_MSG = "URL LOGIN WARNING: The keyword \"" + LOCALE + " was not found in login URL.";

  /** File name used when we must login again */
  private static String _loginAgainFileName = "loginagain.html";

  /** File name used when we must login as normal */
  private static String _loginFileName = "login.html";

  /** Container role of the administrators */
  public static String NCW_ADMIN = "ncw_admin";

  public Login()
  {}

  /**
   * When the JVM system property internationalisation.enabled is true, switches to the i18n page
   * files; the names are static, so the switch applies to every instance of the servlet.
   */
  public void init(ServletConfig sc) throws ServletException
  {
    super.init(sc);

    if(Boolean.getBoolean("internationalisation.enabled"))
    {
      _loginFileName = "logini18n.html";
      _loginAgainFileName = "loginagaini18n.html";
    }
  }

  public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
  {
    // Set before any parameter is read so that names and passwords are decoded as UTF-8.
    req.setCharacterEncoding("UTF-8");
    super.setNoCache(res);

    String queryString = req.getQueryString();
    HttpSession session = req.getSession(true);

    // Without a data source no login can be checked, so the user is sent to the unavailable page
    // before any session state is read.
    if(NCWDataSourceFactory.getInstance().noDataSourceAvailable())
    {
      LogFile.println("WARNING Login.doGet() " + NO_DATASOURCES_ERROR_MSG);
      this.doRedirect( req, res, "/Unavailable/?code=datasource" );
      return;
    }

    // login.count stays absent until a login has been refused or accepted, and its absence is what
    // allows one URL login attempt per session.
    Integer loginCount = (Integer)session.getValue("login.count");

    if(queryString != null)
    {
      // Give it one try and then show login page if it fails
      if(loginCount == null)
      {
        // Any exception from the URL login is only printed, and the response is left as
        // tryURLLogin wrote it.
        try
        {
          tryURLLogin(req, res);
        }
        catch(Exception e)
        {
          Utility.printStackTrace(e);
        }

        return;
      }
    }

    // Reached on a plain GET, or once login.count is set, in which case a query string no longer
    // triggers a URL login.
    displayLoginPage(req, res);
  }

  /**
   * A stored login.name means a login was submitted, so the user is redirected to the remembered
   * target; otherwise it shows the access-denied page after three counted refusals, the
   * in-progress page if a form is already showing elsewhere, or the form itself.
   */
  private void displayLoginPage( HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
  {
    HttpSession session = req.getSession(true);
    NCWTranslator translator = _tranFactory.getTranslator((Locale)session.getAttribute("login.locale"), "login");
    NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator((Locale)session.getAttribute("login.locale"), _fileBase);;
    String name = (String)session.getValue("login.name");
    PrintWriter out = res.getWriter();

    if(name != null)
    {
      try
      {
        // pagelogin.target takes precedence over login.target and is removed here, while
        // login.target stays in the session.
        String target = (String)session.getValue("pagelogin.target");

        if(target == null)
          target = (String)session.getValue("login.target");

        session.removeValue("pagelogin.target");

        // With a name but no target nothing is written, so the response stays empty.
        if(target == null)
          return;

        res.sendRedirect(target);
      }
      catch(Exception ignorable)
      {
        Utility.printStackTrace(ignorable);
      }
    }
    else
    {
      Integer i = (Integer)session.getValue("login.count");

      // Example: a count of 3 or more gives the access-denied page, while null, 0, 1 or 2 fall
      // through to the form.
      if(i != null && i.intValue() >= 3)
      {
        res.setContentType(InserterConstants.TEXT_HTML);
        printAccessDenied(out, translator, fileTranslator);
        out.close();
      }
      else
      {
        // createLoginPage sets login.progress, so until that flag is removed a second request from
        // another frame or window gets the in-progress page.
        res.setContentType(InserterConstants.TEXT_HTML);

        // Check if login page has been loaded already
        if((String)session.getValue("login.progress") == null)
          createLoginPage(session, out, i);
        else
          printLoginInProgress(out, translator, fileTranslator);

        out.close();
      }
    }
  }

  /**
   * Sets login.progress before the attempt so a concurrent request sees the in-progress page. Only
   * a missing user or password lands in the catch; credentials that are given go through
   * processLogin, which refuses them through handleDisallowedLogin.
   */
  private void tryURLLogin( HttpServletRequest req, HttpServletResponse res ) throws IOException, ServletException
  {
    HttpSession session = req.getSession(true);
    NCWTranslator translator = _tranFactory.getTranslator((Locale)session.getAttribute("login.locale"), "login");
    NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator((Locale)session.getAttribute("login.locale"), _fileBase);

    try
    {
      // Flag that login page is being requested already
      session.putValue("login.progress", "true");
      doURLLogin(req, res);
    }
    catch(MalformedURLLoginException mle)
    {
      LogFile.println("ERROR Login.tryURLLogin() Caught MalformedURLLoginException: " + mle.getMessage());

      // The stale name is dropped so displayLoginPage shows a form instead of redirecting.
      if((String)session.getValue("login.name") != null)
      {
        session.removeValue("login.name");
      }

      Integer oldloginCount = (Integer)session.getValue("login.count");

      // Uses the same limit of three as displayLoginPage.
      if(oldloginCount != null && oldloginCount.intValue() >= 3)
      {
        res.setContentType(InserterConstants.TEXT_HTML);
        PrintWriter out = res.getWriter();
        printAccessDenied(out, translator, fileTranslator);
        out.close();
        return;
      }

      int olc = 0;

      if(oldloginCount == null)
        olc = 1;
      else
        olc = oldloginCount.intValue();

      Integer newLoginCount =  new Integer(olc++);

      session.putValue("login.count", newLoginCount);
      // login.progress must be cleared because this method set it; left in place, displayLoginPage
      // would show the in-progress page instead of the form.
      session.removeValue("login.progress");

      displayLoginPage(req, res);
    }
  }

  /**
   * The posted name is stored as login.name only when none is stored yet, and processLogin reads
   * the name from the session, not from the request.
   */
  public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
  {
    req.setCharacterEncoding("UTF-8");
    super.setNoCache(res);
    res.setContentType(InserterConstants.TEXT_HTML);

    PrintWriter out = null;
    String name = req.getParameter("name");
    String passwd = req.getParameter("passwd");
    String locale = req.getParameter("locale");

    // The credentials are checked before the session is touched, and the level is passed on to
    // processLogin.
    int idlevel = allowUser(name, passwd);

    HttpSession session = req.getSession(true);

    if((String)session.getValue("login.name") == null)
      session.putValue("login.name", name);

    processLogin( req, res, idlevel, locale );
  }

  /**
   * Returns the level from UserBox, and any exception from that check is logged and reported as
   * level 0; processLogin treats level 2 as administrator.
   */
  protected int allowUser( String user, String passwd )
  {
    int level = 0;

    try
    {
      level = ub.allowUser(user, passwd);
    }
    catch(Exception e)
    {
      LogFile.println("WARNING Login.allowUser() Caught exception: " + e.getMessage() );
    }

    return level;
  }

  /**
   * Sets login.progress, then prints the base page file on the first attempt (loginCount null) or
   * the retry file after a refusal; if the file cannot be read, the same choice picks the welcome
   * or the error line for a built-in form.
   */
  private void createLoginPage( HttpSession sess, PrintWriter out, Integer loginCount )
  {
    Locale locale = (Locale)sess.getAttribute("login.locale");
    NCWTranslator translator = _tranFactory.getTranslator(locale, "login");
    NCWFileTranslator fileTranslator = _tranFactory.getFileTranslator(locale, _fileBase);
    sess.putValue("login.progress", "true");

    String loginPage = null;

    if(loginCount == null)
    {
      if((loginPage = getBaseLoginPage(fileTranslator)) != null)
      {
        out.print(loginPage);
        return;
      }
    }
    else
    {
      if((loginPage = getRetryLoginPage(fileTranslator)) != null)
      {
        out.print(loginPage);
        return;
      }
    }

    out.println("<HTML>");
    out.println("<HEAD>");
    out.println("<TITLE>" + translator.str("createloginpage.login", "Login") + "</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY>");
    out.println("<H2>" + translator.str("createloginpage.login", "Login") + "</H2>");
    out.println("<HR>");
    // Posts back to this servlet, and the field names written by createLoginForm match the
    // parameters doPost reads.
    out.println("<FORM action=\"./Login/\" METHOD=\"POST\">");
    out.println("<CENTER>");
    out.println("<TABLE BORDER=0>");

    if(loginCount == null)
      out.println("<TR><TD COLSPAN=2><P ALIGN=CENTER>" + translator.str("createloginpage.welcome", "Welcome! Please enter your name and password.") + "</TD></TR>");
    else
      out.println("<TR><TD COLSPAN=2><P ALIGN=CENTER>" + translator.str("createloginpage.error.enteragain", "Username/Password error! Please enter your name and password again.") + "</TD></TR>");

    createLoginForm(out, translator);
  }

  /**
   * Finishes the table opened by createLoginPage and closes the form, body and document, so it
   * must be the last output.
   */
  private void createLoginForm( PrintWriter out, NCWTranslator translator )
  {
    out.println("<TR><TD><P ALIGN=RIGHT><B>" + translator.str("createloginform.name", "Name:") + "</B></TD>");
    out.println("<TD><P><INPUT TYPE=text NAME=\"name\" VALUE=\"\" SIZE=15></TD></TR>");
    out.println("<TR><TD><P ALIGN=RIGHT><B>" + translator.str("createloginform.password", "Password:") + "</B></TD>");
    out.println("<TD><P><INPUT TYPE=password NAME=\"passwd\" VALUE=\"\" SIZE=15></TD></TR>");
    out.println("<TR><TD COLSPAN=2><CENTER><INPUT TYPE=submit VALUE=\"   " + translator.str("createloginform.submitbuttonvalue", "OK") + "   \"></CENTER></TD></TR>");
    out.println("</TD></TR></TABLE></FORM></BODY></HTML>");
  }

  private String getRetryLoginPage( NCWFileTranslator fileTranslator )
  {
    return getLoginPage(_loginAgainFileName, fileTranslator);
  }

  private String getBaseLoginPage( NCWFileTranslator fileTranslator )
  {
    return getLoginPage(_loginFileName, fileTranslator);
  }

  /**
   * The file translator picks the file for the session locale under _fileBase.
   * FileNotFoundException is caught before IOException because it is a subclass; both return null
   * so that callers fall back to built-in HTML.
   */
  private String getLoginPage( String fileName, NCWFileTranslator fileTranslator )
  {
    try
    {
      return Utility.readFile(fileTranslator.getFile(fileName).getAbsolutePath());
    }
    catch(FileNotFoundException FNFE)
    {
      LogFile.println("ERROR Login.getLoginPage() No log-in page found!");
      return null;
    }
    catch(IOException IOEx)
    {
      LogFile.println("ERROR Login.getLoginPage() Unable to process log-in page");
      return null;
    }
  }

  private void printLoginInProgress( PrintWriter out, NCWTranslator t, NCWFileTranslator fileTranslator )
  {
    out.print(getLoginInProgressPage(t, fileTranslator));
  }

  /**
   * On either read failure the page is assembled from the fragments, with the translated title
   * used for both TITLE and H2.
   */
  private String getLoginInProgressPage( NCWTranslator translator, NCWFileTranslator fileTranslator )
  {
    try
    {
      return Utility.readFile(fileTranslator.getFile(_loginInProgressFileName).getAbsolutePath());
    }
    catch(FileNotFoundException FNFE)
    {
      LogFile.println("ERROR Login.getLoginInProgressPage() No log-in in progress page found!");
      return _FALL_BACK_MESSAGE_PROGRESS1
             + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t)
             + _FALL_BACK_MESSAGE_PROGRESS3
             + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t)
             + _FALL_BACK_MESSAGE_PROGRESS5
             + translator.str("login.waiting", _FALL_BACK_MESSAGE_PROGRESS6t)
             + _FALL_BACK_MESSAGE_PROGRESS7;
    }
    catch(IOException IOEx)
    {
      LogFile.println("ERROR Login.getLoginInProgressPage() Unable to process log-in in progress page");
      return _FALL_BACK_MESSAGE_PROGRESS1
             + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t)
             + _FALL_BACK_MESSAGE_PROGRESS3
             + translator.str("login.logininprogress", _FALL_BACK_MESSAGE_PROGRESS2_4t)
             + _FALL_BACK_MESSAGE_PROGRESS5
             + translator.str("login.waiting", _FALL_BACK_MESSAGE_PROGRESS6t)
             + _FALL_BACK_MESSAGE_PROGRESS7;
    }
  }

  private void printAccessDenied( PrintWriter out, NCWTranslator t, NCWFileTranslator fileTranslator )
  {
    out.print(getAccessDeniedPage(t, fileTranslator));
  }

  /**
   * Same structure as getLoginInProgressPage, with the access-denied fragments and translation
   * keys.
   */
  private String getAccessDeniedPage( NCWTranslator translator, NCWFileTranslator fileTranslator )
  {
    try
    {
      return Utility.readFile(fileTranslator.getFile(_accessDeniedFileName).getAbsolutePath());
    }
    catch(FileNotFoundException FNFE)
    {
      LogFile.println("ERROR Login.getAccessDeniedPage() No log-in ( access denied ) page found!");
      return _FALL_BACK_ACCESS_DENIED1
             + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t)
             + _FALL_BACK_ACCESS_DENIED3
             + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t)
             + _FALL_BACK_ACCESS_DENIED5
             + translator.str("login.youraccessdenied", _FALL_BACK_ACCESS_DENIED6t)
             + _FALL_BACK_ACCESS_DENIED7;
    }
    catch(IOException IOEx)
    {
      LogFile.println("ERROR Login.getAccessDeniedPage() Unable to process log-in ( access denied ) page");
      return _FALL_BACK_ACCESS_DENIED1
             + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t)
             + _FALL_BACK_ACCESS_DENIED3
             + translator.str("login.accessdenied", _FALL_BACK_ACCESS_DENIED2_4t)
             + _FALL_BACK_ACCESS_DENIED5
             + translator.str("login.youraccessdenied", _FALL_BACK_ACCESS_DENIED6t)
             + _FALL_BACK_ACCESS_DENIED7;
    }
  }

  /**
   * Requires user and password in the query; a missing one throws MalformedURLLoginException,
   * which tryURLLogin catches. A missing locale only logs a warning and leaves an empty string for
   * processLogin.
   */
  private void doURLLogin( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException, MalformedURLLoginException
  {
    String userName = "";
    String userPassword = "";
    String userLocale = "";

    // If user is missing --
    if(req.getParameter(USER) != null)
    {
      userName = req.getParameter(USER);
    }
    else
      throw new MalformedURLLoginException(URL_LOGIN_USER_ERROR_MSG);

    // If password is missing, but user is supplied --
    if( req.getParameter(PASSWORD) != null )
    {
      userPassword = req.getParameter(PASSWORD);
    }
    else
    {
      throw new MalformedURLLoginException(URL_LOGIN_PASSWORD_ERROR_MSG);
    }

    if(req.getParameter(LOCALE) != null)
    {
      userLocale = req.getParameter(LOCALE);
    }
    else
      LogFile.println("WARNING Login.doURLLogin() " + URL_LOGIN_LOCALE_WARNING_MSG);

    int idlevel = allowUser(userName, userPassword);

    // get the session and set the variables.
    HttpSession session = req.getSession();
    // Unlike doPost, the user name from the query always replaces any stored login.name.
    session.putValue("login.name", userName);

    processLogin( req, res, idlevel, userLocale );
  }

  /**
   * Order matters: the disallow check comes first so refused attempts keep their session,
   * renewSession then gives an accepted user a new session id before the licence is taken, and
   * every later value goes into that new session.
   */
  protected void processLogin( HttpServletRequest req, HttpServletResponse res, int idlevel, String locale ) throws ServletException, IOException
  {
    _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "login");
    HttpSession sess = req.getSession(true);
    PrintWriter out = res.getWriter();
    String name = (String)sess.getValue("login.name");
    String remoteAddress = req.getRemoteAddr();

    // The decision uses the level and the client address; a refusal goes to the retry path without
    // renewing the session.
    if(LoginUtils.loginDisallowed(idlevel, remoteAddress))
    {
      handleDisallowedLogin(req, res);
      return;
    }

    out = res.getWriter();

    // From here on only the renewed session is used, because sess still refers to the session that
    // renewSession invalidates.
    HttpSession session = renewSession(req);

    try
    {
      // Without a free licence, the new session is removed from the user monitor and the user is
      // sent to the unavailable page.
      if(!_userMonitor.grabUserLicence(name, session))
      {
        Utility.debug( 7, "Login.processLogin() Failed to get licence for " + name );
        _userMonitor.deleteSession(session.getId());
        doRedirect( req, res, "/Unavailable/?code=licence" );
        session.removeValue("login.target");
        session.removeValue("login.progress");
        return;
      }
    }
    catch(UserException Uex)
    {
      LogFile.println("ERROR Login.processLogin() Unknown User: " + Uex.getMessage());
      doRedirect( req, res, "/Unavailable?code=user" );
      session.removeValue("login.target");
      session.removeValue("login.progress");
      return;
    }

    String portal = req.getParameter("portal_var");

    if(portal != null)
      session.putValue("portal_var", portal);

    session.putValue("login.name", name);
    // Setting the count to 0 keeps it non-null, so later GETs with a query string show the page
    // instead of trying another URL login, and the refusal count starts again from zero.
    session.putValue("login.count", new Integer(0));
    session.putValue("login.time", new Date());

    Locale userLocale = LoginUtils.processUserLocale(locale, session);

    session.putValue("removed.name", name);
    session.putValue("timedout.name", name);

    LoginUtils.storeMSDConnectionSessions(session);

    // administrator level
    if(idlevel == 2)
      session.putValue("login.admin", name);

    // Takes the locale resolved by processUserLocale, so the locale step has to run first.
    LoginUtils.setUpDAOUser(idlevel, name, session, userLocale);

    // Log information about userLogedIn
    Utility.monitor(3, "Login.processLogin() User: " + name + " Logged in");

    // Code to redirect user back to page attempted before login
    try
    {
      // Redirect precedence is pagelogin.target, then login.target, then a local redirect
      // parameter, then the user's homepage property, then the base path.
      String target = (String)session.getValue("pagelogin.target");
      Utility.monitor(6, "Login.processLogin() Session ID: " + session.getId());
      Utility.monitor(6, "Login.processLogin() Redirect back to: " + target);

      if(target == null)
        target = (String)session.getValue("login.target");

      session.removeValue("pagelogin.target");

      if(target != null)
      {
        session.removeValue("login.progress");
        session.removeValue("pagelogin.target");
        Utility.debug( 11, "LOGIN: redirecting to pagelogin target" );
        res.sendRedirect(target);
        out.close();
        return;
      }
    }
    catch(Exception ignorable)
    {
      // A failure here is only logged, and the later redirect choices still apply.
      LogFile.println("WARNING Login.processLogin() Caught exception: " + ignorable.getMessage());
    }

    String redirect = req.getParameter("redirect");

    // Exit early and jump to this location --
    if( redirect != null && isLocalPath(redirect) )
    {
      doRedirect( req, res, redirect );
      return;
    }

    String homePage = ub.getUserProperty(name, "homepage");

    if((homePage == null) || (homePage.length() == 0))
    {
      Utility.debug( 11, "LOGIN: redirecting to base dir" );
      doRedirect( req, res, "" );
    }
    else
    {
      Utility.debug( 11, "LOGIN: redirecting to user's home page" );

      // Example: a homepage of /apps/home or apps/home becomes the redirect /apps/home.
      if(homePage.startsWith("/"))
        homePage = homePage.substring(1, homePage.length());

      doRedirect( req, res, "/" + homePage );
    }
  }

  /**
   * Copies every attribute, takes the old session out of the user monitor, invalidates it, then
   * starts a new one, so the logged-in user gets a fresh session id. The pre-login values, such as
   * login.name and the redirect targets, carry across.
   */
  private HttpSession renewSession( HttpServletRequest req )
  {
    HttpSession oldSession = req.getSession(true);
    Hashtable attributes = new Hashtable();
    Enumeration names = oldSession.getAttributeNames();

    while(names.hasMoreElements())
    {
      String attrName = (String)names.nextElement();
      attributes.put(attrName, oldSession.getAttribute(attrName));
    }

    // The attributes must be collected before these calls, because deleteSession clears the login
    // values and invalidate makes the old session unusable.
    _userMonitor.deleteSession(oldSession.getId());
    oldSession.invalidate();
    HttpSession newSession = req.getSession(true);

    for(Iterator it = attributes.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry)it.next();
      newSession.setAttribute((String)entry.getKey(), entry.getValue());
    }

    return newSession;
  }

  private static boolean isLocalPath( String path )
  {
    for(int i = 0; i < path.length(); i++)
    {
      if(path.charAt(i) < 0x20)
        return false;
    }

    if(path.startsWith("//") || path.startsWith("/\\") || path.startsWith("\\"))
      return false;

    for(int i = 0; i < path.length(); i++)
    {
      char c = path.charAt(i);

      if(c == '/' || c == '?' || c == '#')
        return true;

      if(c == ':')
        return false;
    }

    return true;
  }

  /**
   * Counts the refusal, clears login.progress and login.name, and re-runs doGet; with the count
   * set, doGet skips the URL login and shows the retry form, or access denied once the count
   * reaches 3. Example: no count becomes 1, and a third refusal turns 2 into 3.
   */
  private void handleDisallowedLogin( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
  {
    HttpSession session = req.getSession(true);

    Integer i = (Integer)session.getAttribute("login.count");
    i = (i == null) ? new Integer("1") : new Integer(i.intValue() + 1);

    session.setAttribute("login.count", i);

    String target = (String)session.getAttribute("login.target");

    session.removeAttribute("login.progress");
    session.removeAttribute("login.name");

    doGet(req, res);
  }
}
