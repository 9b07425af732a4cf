package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  The Logout servlet handles the logging off of a user from the Wave server.
 *  It is responsible for removing any user specific attributes which have
 *  been stored in to a specific users session manager.
 */
public class Logout extends NCOServlet {
  /**
   *  The NCWTranslatorFactory for this instance of servlet
   */
  private NCWTranslatorFactory _tranFactory;

  /**
   *  Constructor for this class
   */
  public Logout() {
    super();
    _tranFactory = NCWTranslatorFactory.getInstance();
  }

  /**
   *  The file base directory where the Log out Page file resides.
   */
  protected final static String _fileBase = WebtopProps.getInstance().getFileProperty("system.directory");

  /**
   *  Hard coded string to indicate the first fallback message which is used 
   *  when a failure to find the resource file occurs
   */
   public final static String _FALL_BACK_MESSAGE1  = "<html> <head> <title>"+
   	Identity.getProductRegHTML();


  /**
   *  Hard coded string to indicate the second fallback message which is used 
   *  when a failure to find the resource file occurs
   */
    
  public final static String _FALL_BACK_MESSAGE2t = "logout Page";

  /**
   *  Hard coded string to indicate the third fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  public final static String _FALL_BACK_MESSAGE3  = "</title></head> <body> <h1>";

  /**
   *  Hard coded string to indicate the third fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  
    
  public  final static String _FALL_BACK_MESSAGE4t = "Logged Out";

  /**
   *  Hard coded string to indicate the fourth fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  public  final static String _FALL_BACK_MESSAGE5  = "</h1><p>";

  /**
   *  Hard coded string to indicate the fifth fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  
    
  public  final static String _FALL_BACK_MESSAGE6t = "You have successfully logged out from ";

  /**
   *  Hard coded string to indicate the sixth fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  public   final static String _FALL_BACK_MESSAGE7  = Identity.getProduct()+".</p> <a href=\"index.html\">";

  /**
   *  Hard coded string to indicate the seventh fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  public   final static String _FALL_BACK_MESSAGE8t = "Return to the {0} page";

  /**
   *  Hard coded string to indicate the eighth fallback message which is used 
   *  when a failure to find the resource file occurs
   */
  public   final static String _FALL_BACK_MESSAGE9  = "</a> </body></html>  ";

  /**
   * Name of the logout page file, looked up under _fileBase through the locale's file translator
   * so that a localised copy can be served.
   */
  protected final static String _logoutFileName = "logout.html";

  /**
   *  This method handles the doGet method.
   *  This is responsible for dealing with all the logging off process. It
   *  removes the user's session data and calls an HTML page to inform the
   *  user.
   *
   *@param  req               This is the HttpServletRequest object which is
   *      passed to the method, this is the request object.
   *@param  res               This is the HttpServletResponse object which is
   *      passed to the method, this is the response object.
   *@exception  ServletException  Thrown if the servlet encounters difficulty
   *@exception  IOException       Thrown if the servlet encounters difficulyt
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
    res.setContentType("text/html; charset=utf-8");
    req.setCharacterEncoding("UTF-8");
    setNoCache(res);

    // getSession(true) creates a session if none exists, so the steps below never see a null
    // session even when the user was never logged in.
    HttpSession session = req.getSession(true);

    // Logs the user name before it is removed below; once "login.name" is gone, the log line could
    // no longer name the user.
    Utility.monitor(1, "User:" +session.getValue("login.name") + " Logged out");

    // remove the session from the monitor
    _userMonitor.deleteSession(session.getId());

    // remove values
    session.removeValue("login.name");
    // Each login key is removed on its own while the session itself stays valid, so any session
    // data not listed here survives logout.
    session.removeValue("login.count");
    session.removeValue("login.time");
    session.removeValue("login.progress");
    session.removeValue("login.target");
    session.removeValue("pagelogin.target");
    session.removeValue("removed.name");
    session.removeValue("timedout.name");

    // remove attributes
    session.removeAttribute("user");
    session.removeAttribute("filterbox");
    session.removeAttribute("viewbox");
    session.removeAttribute("filter");
    session.removeAttribute("view");

    // The page is rendered last, after all state has been cleared.
    displayLogoutPage(req, res);
  }

  /**
   *  This method displays the logout page 
   *
   * @param  req               This is the HttpServletRequest object which is
   *      passed to the method, this is the request object.
   * @param  res               This is the HttpServletResponse object which is
   *      passed to the method, this is the response object.
   * @exception  IOException           Thrown if the servlet encounters difficulty
   *
   */
  private void displayLogoutPage(HttpServletRequest req,
		    HttpServletResponse res) throws IOException {
    // The locale comes from the request, so the logout page language follows the client and not
    // the removed session data.
    Locale locale = I18NLocale.getLocale(req);
    PrintWriter out =null;

    out = res.getWriter();
    out.print(getOutputPage (locale) );
    out.close();
  }

  /**
   *  This method gets a logout outputpage, if the logout page is not found
   *  a hard coded page is returned. 
   *
   *@param  locale           The locale of the client
   *@return           A String containing the contents of the logout page.
   */
  private String getOutputPage (Locale locale) {
    String outputPage;
    NCWFileTranslator fileTranslator = null;
    try {
      fileTranslator = _tranFactory.getFileTranslator(locale, _fileBase);
      outputPage = Utility.readFile(fileTranslator.getFile(_logoutFileName).getAbsolutePath());
    } catch (FileNotFoundException FNFE) {
      // Logs the path the translator resolved, which is the path that was tried and failed.
      LogFile.println(  "No log-out page found! " + _logoutFileName +
              ", file base " + _fileBase + " , " +
              fileTranslator.getFile(_logoutFileName).getAbsolutePath());
      NCWTranslator translator = _tranFactory.getTranslator(locale, "login");
      Object[] args = new Object[] {Identity.getProduct() };
      // Fallback page when logout.html is missing. The odd-numbered constants are fixed HTML and
      // the "t" constants are default texts for the translator keys, so their order must match the
      // HTML nesting of title, h1, paragraph and link.
      outputPage = _FALL_BACK_MESSAGE1 + 
                   translator.str("logout.logoutpage", _FALL_BACK_MESSAGE2t) +
                   _FALL_BACK_MESSAGE3 +
			       translator.str("logout.loggedout", _FALL_BACK_MESSAGE4t) + 
                   _FALL_BACK_MESSAGE5 +
			       translator.str("logout.successlogout", _FALL_BACK_MESSAGE6t) +
                   _FALL_BACK_MESSAGE7 +
                   translator.format("logout.return", _FALL_BACK_MESSAGE8t,
                                     args) +
			       _FALL_BACK_MESSAGE9;
    } catch (IOException IOEx) {
      // Any other read failure gets the same translated fallback page, so the user always receives
      // a logout page.
      LogFile.println("Unable to process log-out page");
      NCWTranslator translator = _tranFactory.getTranslator(locale, "login");
      Object[] args = new Object[] {Identity.getProduct() };
      outputPage = _FALL_BACK_MESSAGE1 + 
                   translator.str("logout.logoutpage", _FALL_BACK_MESSAGE2t) +
                   _FALL_BACK_MESSAGE3 + 
                   translator.str("logout.loggedout", _FALL_BACK_MESSAGE4t) + 
                   _FALL_BACK_MESSAGE5 +
		           translator.str("logout.successlogout", _FALL_BACK_MESSAGE6t)+
                   _FALL_BACK_MESSAGE7 + 
                   translator.format("logout.return", _FALL_BACK_MESSAGE8t,
                                     args) + 
		           _FALL_BACK_MESSAGE9;
    } 
    return outputPage;
  }
}
