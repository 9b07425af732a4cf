/*
 * Renders an admin page listing every session known to the UserMonitor singleton and lets an
 * administrator remove selected ones. GET and POST both run the same admin checks, then build one
 * HTML form: a licence and session summary, a view-type filter, one row per matching session, and
 * a row of buttons. POST reads the hidden Op field: an empty or missing Op first removes the
 * checked sessions and then redraws, the translated return label goes back to the admin menu, and
 * any other value just redraws. Each request picks its translator from the Locale stored under
 * "login.locale" in the caller's session.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WaveSession;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Admin page showing the status of the current user sessions and allowing
 * selected sessions to be removed.
 */

public class UserStatus extends NCOAdminServlet
{
  /**
   * Created once per servlet instance; every rendering method asks it for the "UserStatus"
   * translator that matches the Locale in the request's session.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

  private final String errorReturnValue="Return to User Status";
  /**
   * Default English labels for Op values. doPost compares Op with translator.str under the same
   * key and default that the buttons use as their value, so the key and default must stay in step
   * in both places.
   */
  private final String returnValue="Return to Administration Menu";
  private final String reloadValue = "Refresh";
  /**
   * Form action string handed to the base class in init; the page's own form tag sets no action,
   * so it posts back to the current URL.
   */
  private final static String pageAction = "<FORM action=./UserStatus METHOD=POST>";
  /**
   * Shared by all requests and formats each row's last-access time with the default pattern and
   * locale of the JVM.
   */
  private final static SimpleDateFormat _dateFormat = new SimpleDateFormat();

  public void init(ServletConfig config) throws ServletException
  {
    // Base-class setup runs first, then this servlet's form action and error-return label are
    // registered with it.
    super.init(config);
    super.registerAction(pageAction);
    super.registerErrorValue(errorReturnValue);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
  	// Must run before any parameter is read, because the servlet container decodes parameters with
  	// the encoding that is set when they are first accessed.
  	req.setCharacterEncoding("UTF-8");
  	setNoCache(res);
    // When any of the admin checks fails, the method returns without writing a page of its own.
    if ( !isValidAdmin(req, res) ) return;

    // Calls getSession(false) and casts the "login.locale" attribute to Locale, so this line needs
    // the session that the admin checks above have just validated.
    NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "UserStatus");

    String value = req.getParameter("Op");
    // An empty Op comes from the remove button or from the hidden field's default, so it triggers
    // removal. For example, in English Op="Refresh" matches reloadValue and only redraws. Any
    // unrecognised value also just redraws.
    if ( value == null || "".equals(value) ) doRemoveUsers(req, res);
    else if ( value.equals(translator.str( "status.returntoadminmenu", returnValue )) ) gotoAdminMenuURL( req, res );
    else if ( value.equals(translator.str( "status.refresh", reloadValue )) ) doLoadPage( req, res );
    else doLoadPage( req, res );
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
  	req.setCharacterEncoding("UTF-8");
  	setNoCache(res);
    if ( !isValidAdmin(req, res) ) return;
    // GET only renders; removal happens only through POST.
    doLoadPage( req, res );
  }

  /**
   * Writes the whole HTML document after the page heading: three nested layout tables, the
   * summary, the filter box, the session table and the buttons, all inside one POST form.
   */
  private void printPage( HttpServletRequest req, PrintWriter out )
  {
    // Get translator
    NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "UserStatus");

    pageHeading(out, translator.str( "printpage.usermonitor", "User Monitor" ), null);

    //Lets Print out our users
    out.println("<form name=\"removeUser\" method=\"post\">");

    out.println("<input type=\"hidden\" name=\"test\" value=\"" + translator.str( "printpage.default", "default" ) + "\" >");

    // The button scripts set this field before they submit. Left empty, it makes doPost remove the
    // checked sessions.
    out.println("<input type=\"hidden\" name=\"Op\" value=\"\">");
    out.println("<center>");
    out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
    out.println("\t<tr><td class=\"borderSegment\">");
    out.println("\t\t<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
    out.println("\t\t\t<tr><td class=\"borderSegment\">");
    out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");

    // Print User Summary
    printUserSummary(out, translator);

    // Get viewtype
    int viewType = 1;
    // A missing or non-numeric viewType falls back to 1 (all). An out-of-range number such as 9 is
    // kept, so no option is marked selected, and printTableForm matches no case and prints no
    // rows.
    try{
      viewType = Integer.parseInt( req.getParameter("viewType") );
    }catch(NullPointerException npe) {
      viewType = 1; // View Type all;
    }catch(NumberFormatException nfe) {
      viewType = 1; // View Type all;
    }

    //Added in a blank row for styles sake
    out.println("<tr><td class=\"borderSegment\">&nbsp;</td></tr>");
    out.println("<tr>");
    out.println("<td class=\"borderSegment\" align=center>");

    // View Type Box
    out.println("<table width=100% border=0 cellpadding=1 cellspacing=2 class=\"bordersegmentTable\">");
    out.println("<tr><td class=\"borderSegment\"><h2>"+ translator.str( "usermonitor.currentusers", "Current Users:" ) +"</h2></td>");
    out.println("<td align=\"right\" class=\"borderSegment\"><select name=\"viewType\">");

    // Set Options
    out.println("<option value=\"1\"/ " );
    out.println( viewType == 1 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.all", "All" ) );
    out.println("<option value=\"2\"/ " );
    out.println( viewType == 2 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.desktop", "Desktop") );
    out.println("<option value=\"3\"/ " );
    out.println( viewType == 3 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.readonly", "Read-Only" ) );
    out.println("<option value=\"4\"/ " );
    out.println( viewType == 4 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.active", "Active" ) );
    out.println("<option value=\"5\"/ " );
    out.println( viewType == 5 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.timedout", "TimedOut" ) );
    out.println("<option value=\"6\"/ " );
    out.println( viewType == 6 ? "selected >" : ">" );
    out.println( translator.str( "currentusers.removed", "Removed" ) );
    out.print("</select>&nbsp;");
    // Sets Op to the translated refresh label before submitting, and doPost matches that exact
    // string. The script targets document.forms[0], which relies on this being the first form on
    // the page.
    out.println( "<INPUT TYPE=button VALUE=\"" + translator.str( "status.refresh", reloadValue ) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str( "status.refresh", reloadValue ) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\" height=\"25\" style=\"height:25;\">" );
    out.println( "</td></tr></table>" );
    out.println("</td></tr>");

    //Added in another new line
    out.println("<br>");

    //Lets Print out the table form
    printTableForm(req, out);

    // Closes the three nested tables opened before the summary, innermost first.
    out.println("</td></tr></table>");
    out.println("</td></tr></table>");
    out.println("</td></tr></table>");
    out.println("</center>");
    out.println("</form>");
    out.println("</body>");
    out.println("</html>");
  }


  /**
   * Reads every count from the UserMonitor singleton once per render and writes a heading row
   * followed by a one-row table of six figures.
   */
  private void printUserSummary( PrintWriter out, NCWTranslator translator )
  {
    UserMonitor monitor = UserMonitor.getInstance();
    int activeCount = monitor.numOfActiveUsers();
    int totalCount = monitor.numOfUsers();

    monitor.numOfLicences();
    int totalTimedOut = monitor.numOfTimedOutUsers();
    int totalDTLicences = monitor.numOfDTLicences();
    int totalROLicences = monitor.numOfROLicences();
    int activeDTCount = monitor.currentDesktopUsers();
    int activeROCount = monitor.currentReadOnlyUsers();


    // Pending sessions are the ones that are not active. For example, 12 total and 9 active shows
    // 3.
    int inactiveCount = totalCount - activeCount;

    out.println("<tr><td class=\"bordersegment\">");

    //Print Heading
    out.println( "<h2>" + translator.str( "usermonitor.usersummary", "User summary:" ) + "</h2><center>" );
    out.println("</td></tr>");


    out.println("<tr><td class=\"bordersegment\" align=center>");
    out.println("<table border=1 cellpadding=1 cellspacing=2 class=\"bordersegmentTable\">");
    out.println("<tr>");
    out.println("<th width=17% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.desktoplicensestotalfree", "Desktop<br>Licenses<br>Total/Free" ) );
    out.println("</th>");
      out.println("<th width=17% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.readonlylicences", "Read-Only Licenses<br>Total/Free" ) );
    out.println("</th>");
    out.println("<th width=16% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.activeusersessions", "Active User Sessions" ) );
    out.println("</th>");
    out.println("<th width=16% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.inactiveusersessions", "Sessions Pending" ) );
    out.println("</th>");
    out.println("<th width=16% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.sessionstimedout", "Sessions Timed Out" ) );
    out.println("</th>");
    out.println("<th width=16% class=\"bordersegment\">");
    out.println( translator.str( "usersummary.totalusersessions", "Total User Sessions" ) );
    out.println("</th></tr>");

    // Each licence cell shows total/free, where free is total minus current users of that type.
    // For example, 10 desktop licences with 4 desktop users prints "10/6".
    out.println("<tr><td align=\"center\" class=\"bordersegment\">" + totalDTLicences + "/" + ( totalDTLicences - activeDTCount ) + "</td>");
    out.println("<td align=\"center\" class=\"bordersegment\">" + totalROLicences + "/" + ( totalROLicences - activeROCount ) + "</td>");
    out.println("<td align=\"center\" class=\"bordersegment\">" + activeCount + "</td>");
    out.println("<td align=\"center\" class=\"bordersegment\">" + inactiveCount + "</td>");
    out.println("<td align=\"center\" class=\"bordersegment\">" + totalTimedOut + "</td>");
    out.println("<td align=\"center\" class=\"bordersegment\">" + totalCount   + "</td>");
    out.println("</tr></table></center><p>");
    out.println("</td></tr>");
  }

  /**
   * Goes through the sessions returned by getUsersInfo, a Hashtable keyed by session id, in the
   * table's enumeration order. Sessions that pass the viewType filter are printed, and the method
   * tracks whether any printed row offered a remove checkbox.
   */
  private void printTableForm( HttpServletRequest req, PrintWriter out )
  {
    NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "UserStatus");

    // The viewer's own session is passed to every row so that printUserDetails can mark it and
    // skip its checkbox.
    HttpSession userSession = req.getSession(false);
    UserMonitor monitor = UserMonitor.getInstance();
    Hashtable sessions = monitor.getUsersInfo();
    Enumeration currentUsersEnum = sessions.keys();

    // Becomes true only when printUserDetails reports a checkbox for at least one printed row.
    boolean removeableUsers = false;

    //Lets Print out the names of all currently connected users!
    out.println("<tr><td align=center class=\"bordersegment\">");

    printUserTableHeader( out, translator );

    // Get viewtype
    int viewType = 1;
    // Parsed again, with the same fallback to 1 as in printPage.
    try{
      viewType = Integer.parseInt( req.getParameter("viewType") );
    }catch(NullPointerException npe) {
      viewType = 1; // View Type all;
    }catch(NumberFormatException nfe) {
      viewType = 1; // View Type all;
    }

    while( currentUsersEnum.hasMoreElements() )
    {
      String sessionId = (String)currentUsersEnum.nextElement();
      WaveSession session = (WaveSession)sessions.get(sessionId);

      // Cases 2 and 3 filter on session type (3 is desktop, 2 is read-only) and cases 4 to 6
      // filter on status. Numbers outside 1 to 6 match no case.
      switch ( viewType )
      {
        case 1  : // All users
          if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
        case 2  : // Desktop Users
          if ( session.getSessionType() == 3 )
            if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
        case 3  : // Read-Only Users
          if ( session.getSessionType() == 2 )
            if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
        case 4  : // Active Users
          if ( session.getStatus() == WaveSession.STATUS_OK )
            if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
        case 5  : // TimedOut Users
          if ( session.getStatus() == WaveSession.STATUS_TIMEDOUT )
            if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
        case 6  : // Removed Users
          if ( session.getStatus() == WaveSession.STATUS_REMOVE )
            if ( printUserDetails( userSession, sessionId, session, out ) ) removeableUsers = true;
          break;
      }// switch
    }// while

    // Print Footer
    printUserTableFooter( out );
    // The remove button appears only when more than one session is known and a checkbox was
    // printed. When the admin's own session is the only one, the size is 1 and the button is left
    // out.
    out.println("</td></tr>");

    //Lets Print a few buttons at the end
    printButtons( out, (sessions.size()>1 && removeableUsers), translator );
  }

  /**
   * Print the User Table Header
   */
  private void printUserTableHeader( PrintWriter out, NCWTranslator translator )
  {
    out.println("<table border=1 cellpadding=1 cellspacing=2 class=\"bordersegmentTable\">");
    out.println("<tr>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.remove", "Remove</th>" ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.username", "Username"  ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.sessionstatus", "Session Status" ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.host", "Host" ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.lastaccess", "Last Access" ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.timeoflastaccess", "Time of Last Access" ) );
    out.println("</th>");
    out.println("<th class=\"bordersegment\" align=center>" );
    out.println( translator.str( "printusertableheader.comment", "Comment" ) );
    out.println("</th>");
    out.println("</tr>");
  }

  /**
   * Print the User Table Footer
   */
  private void printUserTableFooter( PrintWriter out )
  {
    out.println("</table>");
  }


  /**
   * Buttons appear in this order: remove (when flagged), return (when the base class requires it),
   * refresh (always) and help (when the base class requires it).
   */
  private void printButtons( PrintWriter out, boolean removaleButton, NCWTranslator translator )
  {
    out.println("<tr><td align=center class=\"bordersegment\">&nbsp;</td></tr>");
    out.println("<tr><td align=center class=\"bordersegment\">");
    out.println("<center><table border=0 class=\"bordersegmenttable\" cellspacing=4>");
    out.println("<tr>");

    //We have removable user, we need to print the removal button.
    if ( removaleButton )
    {
      out.println("<td class=\"bordersegment\">" );
      // Sets Op to the empty string and submits, which doPost handles as a removal request for
      // every checked removeUser box.
      out.println( "<INPUT TYPE=button VALUE=\"" + translator.str( "printbutton.removeselecteduser", "Remove Selected User(s)" ) + "\" onclick=\"document.forms[0].elements['Op'].value='" + "" + "'; submit();\" height=\"25\" style=\"height:25;\">" );
      out.println("</td>");
    }

    //Return Section
    if ( returnButtonRequired() )
    {
      out.println("<td class=\"bordersegment\">" );
      writeReturnButton(out);
      out.println("</td>");
    }

    out.println("<td class=\"bordersegment\">" );
    // Same label and script as the refresh button beside the view filter, so either one gives the
    // same Op value.
    out.println( "<INPUT TYPE=button VALUE=\"" + translator.str( "status.refresh", reloadValue ) + "\" onclick=\"document.forms[0].elements['Op'].value='" + translator.str( "status.refresh", reloadValue ) + "'; submit();\" WIDTH=\"100\" style=\"width:100;\" height=\"25\" style=\"height:25;\">" );
    out.println("</td>");

    if ( helpButtonRequired() )
    {
      out.println("<td class=\"bordersegment\">" );
      writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_user_monitor.htm", null, 100, translator);
      out.println("</td>");
    }

    //End of the Buttons Section
    out.println("</tr>");
    out.println("</table></center><br><br>");
    out.println("</td></tr>");
  }

  /**
   * Writes one table row for a session and returns true only when that row got a remove checkbox.
   * That needs a non-null session, a shown user name, OK status and a session id different from
   * the viewer's own. A null session writes nothing and returns false.
   */
  private boolean printUserDetails(HttpSession userSession, String sessionId, WaveSession session, PrintWriter out )
  {
    NCWTranslator translator = _tranFactory.getTranslator( (Locale)userSession.getAttribute("login.locale"), "UserStatus" );

    String userName = null;
    String status = null;
    String statusColour = null;
    String comment = null;
    int state = 0;
    long lastUpdate = 0L;

    boolean removableUsers = false;

    if ( session != null )
    {
      state = session.getStatus();

      // The status decides the label, the colour and where the name comes from. Timed-out and
      // removed sessions keep the name as a session value, and OK sessions supply it directly.
      // Deleted and unknown states get no name, so no row is printed for them.
      switch( state )
      {
        case WaveSession.STATUS_TIMEDOUT: // Timed out
          status = translator.str("status.timedout", "Timed out ");
          statusColour = "orange";
          userName = (String)session.getSessionValue("timedout.name");
          break;
        case WaveSession.STATUS_REMOVE: // Removed
          status = translator.str( "status.removed", "Removed " );
          statusColour = "red";
          userName = (String)session.getSessionValue("removed.name");
          break;
        case WaveSession.STATUS_DELETE: // Deleted
          status = translator.str( "status.deleted", "Deleted " );
          statusColour = "red";
          break;
        case WaveSession.STATUS_OK: // Ok
          status = translator.str( "status.ok", "Ok ");
          statusColour = "green";
          userName = session.getSessionUserName( WaveSession.FORMAT_TEXT );
          break;
        default:
          status = translator.str( "status.unkown", "Unknown " );
          statusColour = "gray";
      }

      // Rows appear only for named users other than "default user".
      if ( userName != null && !userName.equals("default user") )
      {
        out.println("<tr>");
        out.println("<td ALIGN=CENTER class=\"bordersegment\">");
        // The viewer's own session never gets a checkbox, so the admin cannot select the session
        // that is showing this page.
        if ( sessionId.equals( userSession.getId() ) ) {
          out.println("&nbsp;");
          comment = translator.str( "usersession.currentsession", "current session" );
        } else {
          // print a remove checkbox
          if ( state == WaveSession.STATUS_OK )
          {
            // The checkbox value is the session id. Several checked boxes post several removeUser
            // values, which removeUsers reads as an array.
            out.println("<input type=\"checkbox\" name=\"removeUser\" value=\"" + sessionId + "\">");
            removableUsers = true;

            int sessionType = session.getSessionType();
            switch ( sessionType )
            {
              case 2 : // Read-Only
                comment = translator.str( "wavesession.readonly", "Read-Only" );
                break;
              case 3 : // Desktop
                comment = translator.str( "wavesession.desktop", "Desktop" );
                break;
              default :
                // Types other than 2 and 3 show their raw number, for example type 5 prints
                // "&nbsp;5".
                comment = "&nbsp;" + sessionType;
            } // Switch

          } else {
            comment = "&nbsp;";
            out.println("&nbsp;");
          }
        }
        out.println("</td>");

        out.println("<td class=\"bordersegment\" align=center>");
        // User names and last URLs pass through escapeHtml, while status labels and colours come
        // from the translator and fixed strings.
        out.println( escapeHtml( userName ) );
        out.println("</td>");
        out.println( "<td bgcolor =" + statusColour +" align=center>");
        out.println( "<font style=\"background:" + statusColour +";\">"+ status +"</font>");
        out.println("</td>");

        out.println("<td class=\"bordersegment\" align=center>");
        out.println( getRemoteHostString( session, translator ) );
        out.println("</td>");

        out.println("<td class=\"bordersegment\" align=center>");
        // "unknown" is the value asked for when the session has no last URL, and it is escaped
        // like any other value.
        out.println( escapeHtml( session.getLastURL("unknown") ) );
        out.println("</td>");

        out.println("<td class=\"bordersegment\" align=center>");
        // -1 marks a session with no recorded update and prints "Unknown". Any other value is
        // taken as epoch milliseconds and goes through the shared formatter.
        if ( (lastUpdate = session.getLastUpdated() ) == -1L ) out.println( "Unknown" );
        else out.println( _dateFormat.format( new Date(lastUpdate) ) );
        out.println("</td>");

        out.println("<td class=\"bordersegment\" align=center>");
        out.println( comment );
        out.println("</td>");

        out.println("</tr>");
      }
    }
    return removableUsers;
  }

  /**
   * Escapes HTML special characters; null is returned unchanged.
   */
  private static String escapeHtml( String text )
  {
    if ( text == null ) return null;
    // Starts at the input length and grows as five-character and longer entities replace single
    // characters.
    StringBuffer buf = new StringBuffer( text.length() );
    // Replaces each character on its own, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
    // Characters already escaped are escaped again, so "&lt;" becomes "&amp;lt;".
    for ( int i=0; i<text.length(); i++ )
    {
      char c = text.charAt(i);
      switch ( c )
      {
        case '<' : buf.append("&lt;"); break;
        case '>' : buf.append("&gt;"); break;
        case '&' : buf.append("&amp;"); break;
        case '"' : buf.append("&quot;"); break;
        case '\'' : buf.append("&#39;"); break;
        default : buf.append(c);
      }
    }
    return buf.toString();
  }


  private String getRemoteHostString( WaveSession session, NCWTranslator translator )
  {
    // Passes null as the default so that a missing host or address can be told apart below.
    String remoteHost = session.getRemoteHost( null );
    String remoteHostAddr = session.getRemoteAddr( null );

    if ( remoteHostAddr == null && remoteHost == null ) return translator.str( "getremhost.unknown", "unknown" );
    else if ( remoteHost == null && remoteHostAddr != null ) return "(" + remoteHostAddr + ")";
    else if ( remoteHost != null && remoteHostAddr == null ) return remoteHost + " (unknown)";
    else return remoteHost + " (" + remoteHostAddr + ")";
  }

  /**
   * Runs three checks in order and stops at the first failure: a valid session, a non-null user
   * name, then admin rights. Each check gets the response from the base class.
   */
  private boolean isValidAdmin( HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    if ( !validateSession( req, res ) ) return false;
    String username = getUserName(req, res);
    if ( username == null ) return false;

    if ( !isUserAdmin( req, res ) ) return false;

    return true;
  }

  private void doRemoveUsers( HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // The content type is set before getWriter so that the writer uses the charset it names.
    res.setContentType( InserterConstants.TEXT_HTML );

    PrintWriter out = res.getWriter();
    // Removal runs before rendering, so the redrawn table and summary already show the new state
    // of the removed sessions.
    removeUsers( req );
    printPage( req, out );

    // Closing the writer ends the response body, so nothing can be written after the page.
    out.close();
  }

  private void doLoadPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    res.setContentType( InserterConstants.TEXT_HTML );

    PrintWriter out = res.getWriter();
    printPage( req, out );

    out.close();
  }

  /**
   * Sends each submitted session id to UserMonitor.removeUser exactly as it arrived. No checked
   * boxes gives a null array and nothing is removed, and an id posted twice is passed twice.
   */
  private void removeUsers( HttpServletRequest req )
  {
    String[] removeUserIds = req.getParameterValues("removeUser");
    if ( removeUserIds != null)
    {
      UserMonitor monitor = UserMonitor.getInstance();
      for ( int i=0; i<removeUserIds.length; i++ ) monitor.removeUser( removeUserIds[i] );
    }
  }

}
