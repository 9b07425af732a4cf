/*
 * Admin servlet that lists user names found on a chosen data source but not yet in the local user
 * store, and imports the ones an administrator selects. GET requests, and POST requests carrying
 * an Op value, redraw the form through doLoadPage, printPage and printTableForm. printTableForm
 * runs a fixed SQL query and drops duplicates, the name in _NOBODY and names UserBox already
 * holds. A POST without Op goes to doCreateUsers and createUsers. These add each selected name to
 * UserBox, copy its restriction filter, set a home page, optionally add it to an ACL, and print a
 * report. Every handler first passes isValidAdmin, and the only shared state is the UserBox
 * singleton and fixed label defaults.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUserFilter;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserImporter extends NCOAdminServlet{
 
	/**
	 * Each request asks this factory for a translator by the session's login locale and the
	 * "userimporter" bundle; every str/format call also passes a default text used when no
	 * translation is found.
	 */
	private NCWTranslatorFactory    _tranFactory = NCWTranslatorFactory.getInstance();
	/**
	 * This and the next three labels are the default button and title texts; doPost matches Op
	 * against the same translated key and default, so rendering and matching must keep the same
	 * pair.
	 */
	private String 					_pageTitle     = "User Importer";
    private String                  _back          = "Back";
	private String                  _userPage      = "User Editor";
	private String                  _aclPage       = "ACL Editor";
    /**
     * Data source user name that is never offered for import, even when it is not yet in UserBox.
     */
    private String                  _NOBODY        = "nobody";
	
	/**
	 * Form tag registered with the base servlet in init.
	 */
	private static final String _pageAction =
	    "<FORM action=./UserImporter METHOD=POST>";
    private static final String _productName = Identity.getProduct();
    
    /**
     * Fixed query run against whichever data source is selected; its rows are reduced to unique
     * name values in printTableForm.
     */
    private  static String _sql              = "SELECT Name FROM master.names;";
    
	/**
	 * Singleton that createUsers and setUserProfile use to add users and set their properties.
	 */
	private UserBox _userBox = UserBox.getInstance();

	public void init(ServletConfig config) throws ServletException {
		// super.init must run before the register calls so the base servlet is set up when the
		// action and error value are stored.
		super.init(config);
		super.registerAction(_pageAction);
        super.registerErrorValue(errorReturnValue);
	}

	public void doPost(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {
        // getSession(false) is checked so a request without a session gets a translator for a null
        // locale instead of throwing; this runs before the admin check.
        NCWTranslator   translator = _tranFactory.getTranslator(
            req.getSession(false) == null ? null : (Locale) (req.getSession(false)).getAttribute("login.locale"),
            "userimporter");        
        
        // Set before any getParameter call, because parameters are decoded on first access and
        // would otherwise use the container's default encoding.
        req.setCharacterEncoding("UTF-8");        
		setNoCache(res);
		if (!isValidAdmin(req, res))
			return;
		// Only the named submit buttons send Op; the Import Users button is named
		// IMPORT_USERS_BUTTON, so an import post has no Op and reaches doCreateUsers.
		String value = req.getParameter("Op");
		if (value != null) {
            // returnValue comes from the base servlet and matches the value written by
            // writeReturnButton.
            if (value.equals(super.returnValue)) {
                gotoAdminMenuURL(req, res);
			} else if(value.equals(translator.str("printbutton.usereditor", _userPage))) {
                res.sendRedirect("/Admin/Users/");
			} else if(value.equals(translator.str("printbutton.acleditor", _aclPage))) {
                res.sendRedirect("/Admin/ACL/");
			} else if (value.equals(translator.str("printbutton.back", _back))) {				
                // Back, from the results page, redraws the import form.
                doLoadPage(req, res);
			} else {
				// Any other Op value also redraws the form.
				doLoadPage(req, res);
            }
		} else {
			doCreateUsers(req, res);
        }
	}

	public void doGet(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {   
    	req.setCharacterEncoding("UTF-8");    
		setNoCache(res);
		if (!isValidAdmin(req, res))
			return;		
		
        _tranFactory.getTranslator(
            (Locale) (req.getSession(false)).getAttribute("login.locale"),
            "userimporter");
        
		// GET always shows the import form for the osname parameter, or for the default data
		// source when none is given.
		doLoadPage(req, res);
	}

	private void printPage(HttpServletRequest req, PrintWriter out) {  
        // Assumes a session exists here; doLoadPage is only called after isValidAdmin has passed.
        Locale          locale = (Locale) (req.getSession(false)).getAttribute("login.locale");
        NCWTranslator   translator = _tranFactory.getTranslator(locale, "userimporter");               
                                
		out.print("<HTML><head><TITLE>");
        out.print(translator.str("printlabel.userimporter", _pageTitle));
		out.println("</TITLE>");        
        out.println("<script language=\"JavaScript\" src=\"/Admin/scripts/users/userimporter.js\" >\n</script>");
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" >\n");        
        // Separate GET form that carries the osname field; the page script, not shown server side,
        // fills it when the data source changes.
        out.println("<form name=\"import_hidden\" method=\"get\">");
        out.println("<input type=\"hidden\" name=\"osname\" value=\"default\">");
        out.println("</form>");
		// The visible post form; the table rows, selects and buttons written by printTableForm all
		// sit inside it.
		out.println("<form name=\"import\" method=\"post\">");
        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");
        out.println("<body onload=\"updateControls();\"");        
        // Any failure while building the table is logged and replaced by a short message, and the
        // closing form, body and html tags are still written.
        try {
            printTableForm(req, out);
        } catch (Exception e) {
            if (Utility.debug())
                e.printStackTrace();
            LogFile.println("UserImporter.printPage() caught exception: " + e.getMessage());
            out.println("An error has occured. Check log file."); 
        }                                                        
        out.println("</form>");
		out.println("</body>");
		out.println("</html>");
	}

	private void printTableForm(HttpServletRequest req, PrintWriter out)
		throws Exception {        
        NCWTranslator   translator = _tranFactory.getTranslator(
            (Locale) (req.getSession(false)).getAttribute("login.locale"),
            "userimporter");
        
        out.println(translator.format(
                "printtableform.formusedtoimport",
                "This form is used to import ObjectServer users to {0}.",
                new Object[] {_productName}));		
		out.println("<hr><p>");
		out.println("<center>");

		// Connection sessions stored on the HTTP session are attached to the query request;
		// getSession() creates a session if none exists.
		NCWConnectionSessions
			connectionSessions =
				(NCWConnectionSessions) req
					.getSession()
					.getValue(
					"datasource.connectionsessions");
		NCWDataSourceFactory
			ncwDataSourceFactory =
				NCWDataSourceFactory.getInstance();
		NCWDataSource os = null;

        // A missing or empty osname means the default data source, and osName takes its name;
        // after this osName is empty only if that name is.
        String osName = req.getParameter("osname");
        if (osName != null && !"".equals(osName))
			os = ncwDataSourceFactory.getDataSource(osName);
		else {
			os = ncwDataSourceFactory.getDefaultDataSource();
			osName = os.getName();
		}
		
		StringBuffer usersWithoutWebtop = new StringBuffer(25);
		// Holds names that pass the filters below; it starts at capacity 10 and grows by 10.
		Vector users = new Vector(10, 10); // to hold users

		// A failed query is printed and swallowed, so the page still renders with an empty user
		// list.
		try {
			NCWSimpleSQLQueryRequest request =
				new NCWSimpleSQLQueryRequest();
			request.setConnectionSessions(connectionSessions);
			request.setSQL(_sql);
			NCWSimpleSQLQueryResult results =
				(NCWSimpleSQLQueryResult) os.doQuery(request);

			List data = results.getResultsList();
			if (data != null) {
				// Reduces the result rows to a Vector of unique values; the String[] cast below
				// requires every value to be a String.
				Vector entries =
					NCWOSUtils.getUniqueFieldValues(data);
				if (entries != null) {
					String[] unsorted =
						(String[]) entries.toArray(
							new String[entries.size()]);
					// Sorted so the list box is alphabetical; for query rows root, nobody, alice
					// the loop sees alice, nobody, root, drops nobody, and drops root if UserBox
					// already knows it.
					String[] sorted = Utility.sortStringArray(unsorted);
					for (int i = 0; i < sorted.length; ++i) {
						String user = sorted[i];
						// Exact, case-sensitive match against _NOBODY, then a UserBox lookup for
						// each remaining name.
						if (!sorted[i].equals(_NOBODY) &&
                            !userExists(user)) {
							users.add(user);
                        }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\"><tr><td class=\"borderSegment\">");
		out.println("<table border=1 cellpadding=1 cellspacing=4 class=\"bordersegmentTable\">");
		out.println("<tr id=\"tableBody\"><td colspan=2 align=center class=\"borderSegment\">");
		out.println(translator.format("printtableform.fffobjectserverusersnotenabled",
                                      "ObjectServer Users (not {0} enabled)", 
                                      new Object[] {_productName}));        
		out.println("</td></tr>");         
        
        // Select Object Server
		out.println("<tr><td align=right class=\"borderSegment\" valign=top>");
		out.println(translator
			.str("printtableform.selectobjectserver", "Select Object Server"));
		out.println("</td>");
		out.println("<td align=center class=\"borderSegment\" valign=top>");
		out.println(
			"<select name=\"SELECTED_OSNAME\" "
				+ " WIDTH=\""
				+ getFormSelectWidth()
				+ "\" style=\"width:"
				+ getFormSelectWidth()
				+ ";\""
                + " onchange=\"updateObjectServer();\""
				+ ">");

		// Looked up again here only to mark the selected option when osName is empty.
		String defaultOSName =
			ncwDataSourceFactory
				.getDefaultDataSource()
				.getName();

		Set osNames =
			ncwDataSourceFactory.getDataSources().keySet();
		Iterator e = osNames.iterator();

		while (e.hasNext()) {
			String nextOSName = (String) e.next();
			// Reached only when the data source name itself is empty; otherwise the branch below
			// marks the data source that was actually queried.
			if (osName == null || "".equals(osName)) {
				if (nextOSName.equals(defaultOSName)) {
					out.println(
						"<option value="
							+ nextOSName
							+ " selected>"
							+ nextOSName);
				} else {
					out.println(
						"<option value="
							+ nextOSName
							+ ">"
							+ nextOSName);
				}
			} else {
				// Marks the queried data source as selected, so the dropdown agrees with the user
				// list shown beside it.
				if (nextOSName.equals(osName)) {
					out.println(
						"<option value="
							+ nextOSName
							+ " selected>"
							+ nextOSName);
				} else {
					out.println(
						"<option value="
							+ nextOSName
							+ ">"
							+ nextOSName);
				}
			}
		}

		out.println("</select>");
		out.println("</td>");
		out.println("</td></tr>");

		// Users list box
		out.println("<tr><td align=center class=\"borderSegment\" valign=top>");
        
		// Availability decides only whether the list box is drawn; the query above has already run
		// either way.
		if (!ncwDataSourceFactory.isDataSourceAvailable(osName)){
			out.println(translator.str("qyery.objectserverforuyers", "Unable to query this ObjectServer for users! <br>Server may be down."));
            
		} else {
			out.println("<select name=SELECTED_OS_USERS multiple"
						+ " SIZE=\""
						+ getFormSelectSize()
						+ "\" "
						+ "WIDTH=\""
						+ getFormSelectWidth()
						+ "\" style=\"width:"
						+ getFormSelectWidth()
						+ ";\""
                        + " onchange=\"updateControls();\""
                        + ">");
			// Every option starts selected, so pressing Import Users without changes imports all
			// listed names; with no value attribute, the browser submits the trimmed option text.
			for (int i = 0; i < users.size(); i++) {
				out.println("<option selected>");
				out.println(escapeHtml((String) users.get(i)));
				out.println("</option>\n");
			}
		}
		// Closes the list box and is written in both branches, including the one that printed only
		// the error text.
		out.println("</select>");
		out.println("</td>");        

		// User buttons
		out.println("<td valign=top class=\"borderSegment\" align=center>");
		out.println("<table>");
		out.println("<tr><td align=center class=\"borderSegment\">");
		out.println(
			"<input type=button value =\""				
				+ translator.str("printbutton.selectall", "Select All")
				+ "\" onclick=\"selectAll(true)\" "
				+ "WIDTH=\"150\" style=\"width:150;\">");
		out.println("</td></tr>");

		out.println("<tr><td align=center class=\"borderSegment\">");
		out.println(
			"<input type=button name=\"DESELECT_ALL_BUTTON\" value =\""
                + translator.str("printbutton.deselectall", "Deselect All")
				+ "\" onclick=\"selectAll(false)\" "
				+ "WIDTH=\"150\" style=\"width:150;\">");
		out.println("</td></tr>");
		
        out.println("<tr><td align=center class=\"borderSegment\">");
		// Named IMPORT_USERS_BUTTON rather than Op, which is what routes the post to
		// doCreateUsers.
		out.println(
			"<input type=\"submit\" name=\"IMPORT_USERS_BUTTON\" value=\""
				+ translator
					.str("printbutton.importusers", "Import Users")
				+ "\" WIDTH=\"150\" style=\"width:150;\">");
		out.println("</td></tr>");

		out.println("<tr><td class=\"borderSegment\" align=center>");
		// The submitted value is the translated label that doPost compares to decide on a
		// redirect.
		out.println("<input type=\"submit\" value=\""
								+ translator.str("printbutton.usereditor", _userPage)
								+ "\" name=\"Op\" WIDTH=\"150\" style=\"width:150;\">");								
		out.println("</td></tr>");
		
		out.println("<tr><td class=\"borderSegment\" align=center>");
		out.println(   "<input type=\"submit\" value=\""
							+ translator.str("printbutton.acleditor", _aclPage)
							+ "\" name=\"Op\" WIDTH=\"150\" style=\"width:150;\">");		
		out.println("</td></tr>");

		// The base servlet decides whether a return button is shown.
		if (returnButtonRequired()) {
			out.println("<tr><td class=\"borderSegment\" align=center>");
            writeReturnButton(out);
			out.println("</td></tr>");
		}

		out.println("<tr><td class=\"borderSegment\" align=center>");
		out.println("&nbsp;");
		out.println("</td></tr>");

		if (helpButtonRequired()) {
			out.println("<tr><TD class=\"borderSegment\" align=center>");
			writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_user_importer.htm",null, 150, translator);
			out.println("</TD></tr>");
		}
		
		out.println("</table>"); // button table

		out.println("</td></tr>"); // button table
		
        // Link User with ACL
		out.println("<tr><td colspan=2 ><p></td></tr>");
		out.println("<tr><td class=\"borderSegment\" align=right>"
			+ translator.str("printlabel.addtoacl", "Add to ACL:")
			+ "</td>");
		out.println("<td class=\"borderSegment\">");
		out.println("<select name=ACL>");
		ACLManager am = ACLManager.getInstance();
		// Each ACL name from ACLManager becomes one option, both value and text.
		String[] acls = am.getAcls();
		out.println(
			"<OPTION value=&lt;none&gt; selected>&lt;none&gt;");
		for (int i = 0; i < acls.length; ++i)
			out.println(
				"<OPTION VALUE="
					+ acls[i]
					+ ">"
					+ acls[i]);
		out.println("</select>");
		out.println("<tr><td class=\"borderSegment\" align=right>"
			+ translator.str("printlabel.usershomepage", "Users Home page:")
			+ "</td>");
		// Prefilled from the user defaults homepage property, or empty; createUsers applies it
		// only when it is non-empty.
		out.println(
			"<td class=\"borderSegment\"><input type=text class=\"textfield\" name=\"HOMEPAGE\" value=\""
								+ UserDefaultsProperties.getInstance()
									.getProperty("homepage", "")
								+ "\"  size=15 "
								+ "WIDTH=\""
								+ "150"
								+ "\" style=\"width:"
								+ "150"
								+ ";\">");
		out.println("</tr></td>");

		out.println("<tr><td class=\"borderSegment\" colspan=2 align=center>");
		out.println("&nbsp;");
		out.println("</tr></td>");

		out.println("</table>"); // left side of left table

		out.println("</tr></td>"); // left side of left table

		out.println("</table>"); // parent table
	}

	/**
	 * Writes a single table row holding the return, user editor, ACL editor and help buttons, 100
	 * pixels wide each.
	 */
	private void printButtons(PrintWriter out,NCWTranslator translator) {
		out.println("<table class=\"bordersegmentTable\" border=0 cellpadding=1 cellspacing=4>");		
        out.println("<tr>");
		if (returnButtonRequired()) {
            out.println("<td class=\"borderSegment\" >");            
            writeReturnButton(out);
            out.println("</td>");
        }
		out.println("<td class=\"borderSegment\" >");
		out.println("<input type=\"submit\" value=\""
								+ translator.str("printbutton.usereditor", _userPage)
								+ "\" name=\"Op\" WIDTH=\"100\" style=\"width:100;\">");        
        out.println("</td>");
		out.println("<td class=\"borderSegment\" >");
		out.println("<input type=\"submit\" value=\""
									+ translator.str("printbutton.acleditor", _aclPage)
									+ "\" name=\"Op\" WIDTH=\"100\" style=\"width:100;\">");
        out.println("</td>");
		if (helpButtonRequired()) {
            out.println("<TD class=\"borderSegment\" >");			
			writeHelpButton(out, "/help/webtop/nco-webtop.htm#nco_webtop/introduction_user_importer.htm",null, 100, translator);
			out.println("</TD>");
        }		
        out.println("</tr>");
		out.println("</table>");
	}

    protected void printSecondaryButtons(PrintWriter out) {
        // Without a locale, the buttons use the en_US translations.
        Locale  locale  = new Locale("en", "us");        
        printSecondaryButtons(out, locale);
    }

	protected void printSecondaryButtons(PrintWriter out, Locale locale) {
        // Back, user editor and ACL editor are Op submits, so doPost routes them by their
        // translated labels.
        NCWTranslator   translator = _tranFactory.getTranslator(locale, "userimporter");
		out.println("<table class=\"bordersegmentTable\" border=0 cellpadding=1 cellspacing=4>");		
        out.println("<tr>");
        out.println("<td class=\"borderSegment\">");
		out.println("<input type=\"submit\" value=\""
                        + translator.str("printbutton.back", _back)
                        + "\" name=\"Op\" WIDTH=\"100\" style=\"width:100;\">");
        out.println("</td>");    
		if (returnButtonRequired()) {
            out.println("<td class=\"borderSegment\">");
            writeReturnButton(out);
            out.println("</td>");
        }		
        out.println("<td class=\"borderSegment\">");
        out.println("<input type=\"submit\" value=\""
                        + translator.str("printbutton.usereditor", _userPage)
                        + "\" name=\"Op\" WIDTH=\"100\" style=\"width:100;\">");
        out.println("</td>");		
        out.println("<td class=\"borderSegment\">");
        out.println("<input type=\"submit\" value=\""
                            + translator.str("printbutton.acleditor", _aclPage)
                            + "\" name=\"Op\" WIDTH=\"100\" style=\"width:100;\">");        
        out.println("</td>");
		if (helpButtonRequired()) {
            out.println("<TD class=\"borderSegment\">");			
			writeHelpButton(out,"/help/webtop/nco-webtop.htm#nco_webtop/introduction_user_importer.htm",null, 100, translator);
			out.println("</TD>");
        }		
        out.println("</tr>");
		out.println("</table>");
	}

	/* Checks that a session exists and user is an administrator */
	private boolean isValidAdmin(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {
		// The checks run in order: session, then a non-null user name, then admin rights; false
		// makes the caller return without writing a page.
		if (!validateSession(req, res))
			return false;
		String username = getUserName(req, res);
		if (username == null)
			return false;
		if (!isUserAdmin(req, res))
			return false;
		return true;
	}

	private void doCreateUsers(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {
        
        // The same locale is passed to printSecondaryButtons below, so the Op labels match what
        // doPost compares on the next post.
        Locale          locale         = (Locale) (req.getSession(false)).getAttribute("login.locale");
        NCWTranslator   translator     = _tranFactory.getTranslator(locale, "userimporter");        
		String          acl            = req.getParameter("ACL");
		String	        osName	       = req.getParameter("SELECTED_OSNAME");
		// The content type is set before getWriter so the writer is created with it.
		res.setContentType(InserterConstants.TEXT_HTML);
		PrintWriter     out            = res.getWriter();
        
        pageHeading(out, translator.str("printlabel.userimporter", _pageTitle), null);
		out.println("<form name=\"import\" method=\"post\">");
        out.println("<input type=\"hidden\" name=\"test\" value=\"default\" >");
        
		String[] userReports = null;
        
		// A failure of the whole import is only logged; userReports stays null and the page shows
		// an empty report.
		try {
			userReports = createUsers(req, osName);
		} catch (Exception e) {
            if (Utility.debug()) {
                e.printStackTrace();
            }            
            LogFile.println("UserImporter.doCreateUser() caught exception " + e.getMessage());
		}
        
		out.println("<CENTER>");
		out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"bordersegmentTable\">");
		out.println("<tr><td class=\"borderSegment\">");

		out.println("<TABLE BORDER=1 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
		out.println("<tr><td class=\"bordersegment\">");

		out.println("<TABLE BORDER=0 class=\"bordersegmentTable\" cellpadding=1 cellspacing=4>");
		out.println("<tr><td class=\"bordersegment\" align=center>");
		out.println("<H3>" + translator.str("completedtasks.heading", "Completed Tasks") + "</H3>");
		out.println("</td></tr>");
        
		out.println("<tr><td class=\"bordersegment\" align=center>");
        out.println(translator.format("completedtasks.usersimported",
                                        "The following users from the ''{0}'' ObjectServer have been imported to {1}",
                                        new Object[] {escapeHtml(osName), _productName}));		
		if (acl != null && !acl.equals("") && !acl.equals("<none>")) {       
            String msg = translator.str("completedtasks.usersaddedtoacl",
                                    "<br>(The users were added to the {0} ACL)");
            // The translated pattern is filled with the HTML-escaped ACL name.
            out.println(MessageFormat.format(msg, new Object[] {escapeHtml(acl)}));                                                 
		}
		out.println("</td></tr>");
        
		// The textarea has at least 5 rows; 3 reports give 5 rows and 8 reports give 8.
		int rows = 5;
		if (userReports != null && userReports.length > 5)
			rows = userReports.length;
        
        out.println("<tr><td class=\"bordersegment\" align=center>");
		out.println(
			"<textarea name=users cols=40 rows="
				+ rows
				+ ">");
		// One block per selected name; a slot that createUsers left null prints as the text null
		// after the label.
		if (userReports != null && userReports.length > 0) {
			for (int i = 0; i < userReports.length; i++) {
				out.println(
					translator.str("userreports.username", "Username: ")
						+ escapeHtml(userReports[i]));
				out.println("----------");
			}
		}
		out.println("</textarea>");

		out.print("</td></tr>");
        
        // print the secondary buttons
		out.print("<tr><td class=\"bordersegment\" align=center>");	   
        out.println("&nbsp;</td></tr>");
        out.print("<tr><td class=\"bordersegment\" align=center>");			
		printSecondaryButtons(out, locale);		
        out.print("</td></tr>");

		out.println("</td></tr></table>");
		out.println("</td></tr></table>");
		out.println("</td></tr></table>");

		out.println("</form>");
		out.println("</body>");
		out.println("</html>");
		// Closing the writer ends the response.
		out.close();
	}

	/* Escapes request text before it is written into the HTML page */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '&': escaped.append("&amp;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private String[] createUsers(
		HttpServletRequest req,
		String osName)
		throws Exception {
		// ACL, selected names and home page are read from the import form posted by
		// printTableForm.
		String acl = req.getParameter("ACL");
		String[] selectedUsers =
			req.getParameterValues("SELECTED_OS_USERS");

		String homePage = req.getParameter("HOMEPAGE");

		Vector generatedUsers = new Vector();
		String[] reports = null;
		ACLManager am = ACLManager.getInstance();

		// The data source is the one in SELECTED_OSNAME; its config supplies the user records,
		// including filters.
		NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(osName);
		NCWOSUsers users =  ( (NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
		// resync runs before any getUser call, so lookups use the data source's current user list.
		users.resync();
		if (selectedUsers != null
			&& selectedUsers.length > 0) {
			// reports has one slot per selected name in the same order; a name whose import throws
			// keeps a null slot.
			reports = new String[selectedUsers.length];
			for (int i = 0; i < selectedUsers.length; ++i) {
				String userName = selectedUsers[i];
                try {                    
                    // The user record is fetched before adding to UserBox, so a lookup failure
                    // skips that name entirely.
                    NCWOSUser user = users.getUser(userName);                                        
                    _userBox.addOSUser(
                        userName,
                        "*",
                        osName);                    

                    // The report line comes from setUserProfile, which also stores any restriction
                    // filter.
                    reports[i] = setUserProfile(user);

                    // The home page is set only when the field was non-empty.
                    if (homePage != null
                        && homePage.length() != 0) {
                        _userBox.setUserProperty(
                            userName,
                            "homepage",
                            homePage);
                    }

                    _userBox.modifyUser(
                        userName,
                        new Integer(-1).toString(), 1);

                    generatedUsers.add(userName);

                    // If an ACL has been specified, add the user to it
                    if (acl != null
                        && acl.length() != 0
                        && !acl.equals("<none>")) {
                        // ACL errors are logged per user and do not undo the import or stop the
                        // loop; a UserException is logged as the user already being in the ACL.
                        try {
                            am.addUserToACL(acl, userName);
                            
                        } catch (UserException ufe) {                            
                            LogFile.println(userName + " already in " + acl);
                            
                        } catch (IOException ioe) {                            
                            LogFile.println("Error: UserImporter: " + acl + " caused IOException when saving");
                        }
                    }
                } catch (NCWDataSourceConfigException e) {		
                    if (Utility.debug())
                        e.printStackTrace();
                    LogFile.println(MessageFormat.format("Caught datasource confing exception trying to add user {0}.",
                                        new Object[] {userName}));			                                       
                } catch (Exception e) {            
                    if (Utility.debug())
                        e.printStackTrace();
                    
                    LogFile.println(MessageFormat.format("Caught exception trying to add user {0}.",
                                        new Object[] {userName}));                             
                }
			}
		}
		return reports;
	}
    
    protected String setUserProfile(NCWOSUser user) {
        // Starts as the bare user name and stays so when there is no filter, the filter is
        // disabled or empty, or anything throws.
        String  report = user.getUsername();
        try {
            NCWOSUserFilter filter = user.getFilter();
                    
            // A filter is copied only when enabled and non-empty; then the report becomes, for
            // example, alice, with restriction filter: followed by the filter text.
            if (filter.filterEnabled()) {
                String filterText = filter.getFilter();
                if(filterText != null && filterText.length() > 0) {
                    // store the ObjectServer restriction filter for the user
                    _userBox.modifyUser(
                        user.getUsername(),
                        filter.getFilter(), 
                        2);
                    
                    report = user.getUsername() + ", with restriction filter: " + filterText;                    
                }
            }
        } catch (Exception e) {
            if (Utility.debug()) {                
                e.printStackTrace();
                Utility.debug(0, "UserImporter.setUserProfile "
                            + e.getMessage());
            }            
        }
        return report;
    }

	private void doLoadPage(
		HttpServletRequest req,
		HttpServletResponse res)
		throws ServletException, IOException {
		// The content type is set before getWriter so the writer uses it; printPage writes the
		// whole document.
		res.setContentType(InserterConstants.TEXT_HTML);
		PrintWriter out = res.getWriter();
		printPage(req, out);
		out.close();
	}

    /**
     * Determines if a user exists or not.
     *
     * @param user The name of the user to compare.
     * @return true if the user exists.
     */
    protected boolean userExists(String user) {        
        // Protected, so a subclass can override the existence test that printTableForm uses to
        // hide names already present.
        return UserBox.getInstance().userExists(user);
    }
    
}
