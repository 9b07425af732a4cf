package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWSimpleSQLUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin servlet that lets users with AllowISQL access run SQL
 * statements against an ObjectServer
 */
public class SqlBench extends NCOAdminServlet
{
    private static String pageAction = "<FORM action=/Admin/SqlBench/ METHOD=POST>";
    private String errorReturnValue = "Return to SqlBench";
    private String pageTitle = "SQL Workbench";

    // Error strings
    protected String REQUEST_PROCESS_FAILED_EXCEPTION =
	"Failed to execute ''{0}'' ";
    protected String REQUEST_PROCESS_FAILED_EXCEPTION4t =
	"Likely cause is a parse error.";
    protected String REQUEST_PROCESS_PROMPT = "\n>";
    protected String REQUEST_PROCESS_SUCCESS2t = "Executed";
    protected String REQUEST_PROCESS_SUCCESS3 = " ''{0}''";
    protected String NO_RESULTS1 = "\n>''{0}'' ";
    protected String NO_RESULTS2t = "returned no results."; 
    protected String NO_ACCESS = 
	"This form can only be used for users with AllowISQL access!";	

    /**
     * This method is invoked when the servlet is first initialized 
     */
    public void init(ServletConfig config) throws ServletException
    {
	super.init(config);
	super.registerAction(pageAction);
	super.registerErrorValue(errorReturnValue);
    } // init

    /**
     * Standard POST processing
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
	throws ServletException, IOException 
    { 
        // Ensure form elements are submitted in UTF-8 format
        req.setCharacterEncoding("UTF-8");

	processRequest(req, res, true); 
    } // doPost

    /**
     * Standard GET processing
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) 
	throws ServletException, IOException 
    {
        // Ensure form elements are submitted in UTF-8 format
        req.setCharacterEncoding("UTF-8");

	processRequest(req, res, false); 
    } // doGet

    /**
     * Do all the processing for the servlet
     * @param req the http servlet request submitted
     * @param res the http servlet response to submit
     */
    public void processRequest(HttpServletRequest req, HttpServletResponse res, 
			       boolean isPost) throws ServletException, IOException 
    {
	setNoCache(res);

	// Ensure the session is OK
	if (!validateSession(req, res)) return;

	// Ensure the user is an admin
	if (!isUserAdmin(req, res)) return;

	String value = req.getParameter("Op"); 
	// Op carries the value of the hidden field that the Submit button fills in. Only an exact
	// match with returnValue leaves the page, and a missing Op falls through to the workbench.
	if (value != null && value.equals(returnValue)) {
	    gotoAdminMenuURL(req, res);
	    return;
	}

	try {
	    processMainPage(req, res, isPost);
	} 
	catch(Exception e) {
	    // Every failure is rethrown as an IOException that keeps only the message, so the cause's
	    // type and stack are dropped here.
	    throw new IOException(e.getMessage());
	}
    } // processRequest

    /**
     * print heading for html page
     */
    public void pageHeading(PrintWriter out, String title, String section, 
			    String script) {

	// print out the first part of the html page
	out.print("<HTML><head><TITLE>" + title);
	if(section != null) out.print(" - " + section);
	out.println("</TITLE>");

	// if the page needs to do JavaScript, do it here
	if(script != null) {
	    out.println("<script language=\"JavaScript\">");
	    out.println(script);
	    out.println("</script>");
	}

	out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\" title=\"Default\">");
	out.println("</head>");

	out.println("<body class=\"base\" onload=\"init();\">");

	// print out the headings for the page
	out.print("<H2>" + title);
	if(section != null) out.print(" - " + section);
	out.println("</H2>");
	out.println("<HR>");

    } // pageHeading

    /**
     * Display the main admin page
     *
     * @param req the submitted servlet request
     * @param res the servlet response to complete
     * @param isPost whether the page was requested by a POST
     */
    private void processMainPage(HttpServletRequest req, HttpServletResponse res, boolean isPost) 
	throws ServletException, IOException, Exception
    {
	// This uses getSession(false), which returns null when there is no session. It relies on
	// validateSession having already returned false for that case.
	Locale locale = (Locale)req.getSession(false).getAttribute("login.locale");
	NCWTranslator translator = _tranFactory.getTranslator(locale, "sqlbench");

        // Ensure form elements are submitted in UTF-8 format
        req.setCharacterEncoding("UTF-8");

	res.setContentType(InserterConstants.TEXT_HTML);

	PrintWriter out = res.getWriter();

	// The page's body onload calls init(), which scrolls the results textarea to the bottom so the
	// newest output is what shows.
	StringBuffer scriptBuffer = new StringBuffer("\nfunction init()");
	scriptBuffer.append("\n{");
	scriptBuffer.append("\n var resultsArea = document.getElementById('results');");
	scriptBuffer.append("\n resultsArea.scrollTop=resultsArea.scrollHeight;");
	scriptBuffer.append("\n}");
	pageHeading(out, translator.str("sqlbench.sqlworkbench", pageTitle), null, scriptBuffer.toString());
	out.println(pageAction);

	// Only print the contents of the ISQL form if the user has ISQL access on some ObjectServer
	if(isISQLEnabled(req, res)) {
	    printSQLForm(out, req, res, isPost);
	    out.println("</form>");
	    // The writer is closed on both paths, so nothing can be written to the response after
	    // processMainPage returns.
	    out.close();
	    return;
	}
	printNoISQLForm(out, locale);
	out.close();
    } // processMainPage

    /**
     * This builds the read-only results textarea. Its content is the previous transcript posted
     * back from the form, followed by the new query and its output.
     */
    private void printResultStuff(HttpServletRequest req, HttpServletResponse res, PrintWriter out) throws ServletException, IOException
    {

	NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "sqlbench");

	String queryString = req.getParameter("query");
	String resultsString = req.getParameter("results");
	String osName = req.getParameter("osname");
	StringBuffer resultsBuf = new StringBuffer();

	// An empty or missing query gives a blank results area, and any earlier transcript posted in
	// "results" is dropped.
	if(queryString == null || queryString.length() == 0) {
	    out.println("<tr><td class=\"borderSegment\" ><textarea  READONLY" +
			" align=\"center\" id =\"results\" name=\"results\" " +
			"cols=\"80\" rows=\"10\"  wrap=\"off\"></textarea></td></tr>");
	    return;
	}
	// If the results String is null, create it and add only the query
	// to it. 
	if(resultsString == null) {

	    // On the first submission there is no earlier transcript, so the log starts with the query
	    // text alone.
	    resultsString = queryString;
	    resultsBuf.append(queryString);

	}
	// Else create it with the previous query results first and
	// append the current results to it. 
	else {
	    // Later submissions append a dashed divider and the new query to the earlier transcript,
	    // so the history grows with each POST.
	    resultsBuf.append(resultsString).
		append("\n----------------------------------------------------------------------\n").
		append(queryString);

	}

	resultsBuf.append("\n----------------------------------------------------------------------");
	// Firstly - check that the datasource is available.
	NCWDataSourceFactory ncwDataSourceFactory = NCWDataSourceFactory.getInstance();

	// Availability is checked before the per-server ISQL check. A server that is down is reported
	// as down, not as access denied.
	if (!ncwDataSourceFactory.isDataSourceAvailable(osName)) {
	    Object[] args = { osName };
	    resultsBuf.append(translator.format("datasourcefactory.unabletoprocrequest", 
						"Unable to process request since ObjectServer {0} is down.", args));
	}
	else if (!isISQLEnabled(req, res, osName)) {
	    resultsBuf.append(translator.str("sqlbench.formforuserswithallowisqlaccess", 
					     NO_ACCESS));
	}
	else {    
	    // Get the datasource to use.
	    try {
		NCWDataSource dataSource = ncwDataSourceFactory.getDataSource(osName);    

		// Create a sessions bean based on the contents of the session.
		NCWConnectionSessions connectionSessions
		    = (NCWConnectionSessions)
		    req.getSession().getValue("datasource.connectionsessions");

		// Process the query.
		resultsBuf.append(getQueryResults(queryString,
						  connectionSessions,
						  dataSource));
	    } catch (Exception e)
	    {
		Utility.printStackTrace(e);
		// The failure is reported inside the transcript and not as an error page, so the form and
		// earlier output still render.
		resultsBuf.append("Caught exception " + e.getMessage());
	    }
	}
	// Set up the form from the previous sessions
	out.println("<tr><td class=\"borderSegment\" ><textarea  READONLY " +
		    " align=\"center\" id =\"results\" name=\"results\" cols=\"80\" " +
		    "rows=\"10\"  wrap=\"off\">" + 
		    escapeHtml(resultsBuf.toString())+"</textarea></td></tr>");
    }

    /**
     * Escape text for inclusion in HTML element content
     */
    private static String escapeHtml(String text) {
	// Only < > & and " are escaped, which covers element content and double-quoted attributes.
	// Single quotes pass through unchanged.
	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '<': escaped.append("&lt;"); break;
	    case '>': escaped.append("&gt;"); break;
	    case '&': escaped.append("&amp;"); break;
	    case '"': escaped.append("&quot;"); break;
	    default: escaped.append(c);
	    }
	}
	return escaped.toString();
    }

    /**
     * This turns a query's rows into text. The first line is the prompt and "Executed" message,
     * followed by one line per row.
     */
    private String processResult(List resultSet, 
				 String queryString, NCWTranslator translator) 
	throws ServletException, IOException
    {

	Object[] args = { queryString };

	// The pattern is built from REQUEST_PROCESS_PROMPT plus the translated text. That text has no
	// {0}, so the query in args is not shown here.
	StringBuffer dataString = new StringBuffer(MessageFormat.format(REQUEST_PROCESS_PROMPT + 
									translator.str("sqlbench.executed", REQUEST_PROCESS_SUCCESS2t), args));

	Iterator it = resultSet.iterator();

	Object[] dataRow = null;
	
	while (it.hasNext()) {
	    
	    // Each element of the result list is assumed to be an Object[] holding one row's column
	    // values.
	    dataRow = (Object[])it.next();
	    
	    doTableRow(dataString, dataRow); 

	}

	return dataString.toString();

    }
    
    /**
     * This appends one row as tab-separated values on a new line, with a trailing tab after the
     * last column. For example, {"a", 1} becomes "\na\t1\t".
     */
    private void doTableRow(StringBuffer dataString, Object[] row) {

	dataString.append("\n");

	for(int i=0; i<Array.getLength(row); i++) {

	    // A null cell is left empty, so only its tab separator is appended.
	    if (row [i] != null) {
		dataString.append(row[i].toString());
	    }
	    dataString.append("\t");
	}

    }

    /**
     * Print the SQL entry form, the ObjectServer selection and,
     * for a POST, the results of the submitted SQL
     */
    private void printSQLForm(PrintWriter out, HttpServletRequest req, HttpServletResponse res, boolean isPost) 
	throws ServletException, IOException
    {

	NCWTranslator translator = _tranFactory.getTranslator((Locale)req.getSession(false).getAttribute("login.locale"), "sqlbench");

	// Op is left empty here and only filled in by the Submit button's onclick. A plain form submit
	// therefore never matches the return value.
	out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");

	out.println("<center>");
	out.println("<table border=0 cellpadding=1 cellspacing=0 " +
		    "class=\"bordersegmentTable\">");

	out.println("<tr><td class=\"borderSegment\">");

	out.println("<table border=1 cellpadding=1 cellspacing=4 " +
		    "class=\"bordersegmentTable\">");

	out.println("<tr><td valign=top nowrap align=\"center\" class=\"borderSegment\" >");
	out.print("<strong>");
	out.print(translator.str("printsqlform.warning", "Warning!"));
	out.println("<br>");
	out.print(translator.str("printsqlform.formforadvancedusers",
				 "This form should only be used by advanced users."));
	out.println("<br>");
	out.println(translator.str("printsqlform.osserverdatamaybecorrupted",
				   "ObjectServer data may be corrupted if misused!"));
	out.println("</strong></p>");
	out.println("</td></tr>");
	out.println("<tr><td>");
	out.println(translator.str("printsqlform.entersqlbelow", 
				   "Enter SQL Below"));
	out.println("</td></tr>");
	out.println("<tr><td class=\"borderSegment\" ><textarea align=\"center\" " +
		    "id=\"query\" name=\"query\" cols=\"80\" rows=\"5\"  wrap=\"off\"></textarea>");
	out.println("</td></tr>");
	out.println("<tr>");
	out.println("<td class=\"borderSegment\" align=right nowrap>");
	out.println("<table border=0 cellpadding=1 cellspacing=4 " +
		    "class=\"bordersegmentTable\">");
	out.println("<tr>");
	out.println("<td align=\"center\" class=\"borderSegment\">");
	out.println(translator.str("printsqlform.selosserver", 
				   "Select Object Server"));
	out.println("</td>");
	out.println("<td align=\"center\" class=\"borderSegment\">");
	out.println("<select name=osname>");
	// The default data source is marked as selected only when nothing was posted before. Otherwise
	// the user's previous choice is kept.
	String defaultOSName = NCWDataSourceFactory.getInstance().getDefaultDataSource().getName();
	String previouslySelectedOS = req.getParameter("osname");

	Collection osNames = NCWDataSourceFactory.getInstance().getDataSourceNames();
	
	
	Iterator i = osNames.iterator();

	while (i.hasNext()) {
	    String nextOSName = (String)i.next();
	    // Only servers on which this user has ISQL rights are listed. If none qualify, the select
	    // is empty.
	    if (isISQLEnabled(req, res, nextOSName)) {
		if ((previouslySelectedOS != null) && (!"".equals(previouslySelectedOS))) {
		    if (nextOSName.equals(previouslySelectedOS))
		    out.println("<option value=" + nextOSName + " selected>" + nextOSName);
		    else
		    out.println("<option value=" + nextOSName + ">" + nextOSName);
		}
		else {
		    if (nextOSName.equals(defaultOSName))
			out.println("<option value=" + nextOSName + " selected>" + nextOSName);
		    else
			out.println("<option value=" + nextOSName + ">" + nextOSName);
		}
	    }
	}

       	out.println("</select>");

	out.println("</td>");
	out.println("<td align=\"center\" class=\"borderSegment\">");

	// The button sets Op to "Submit SQL" before it submits. Results are only produced for a POST.
	out.println("<INPUT TYPE=button VALUE=\"" + 
		    translator.str("printsqlform.submitsql","Submit SQL") + "\" " +
		    "onclick=\"document.forms[0].elements['Op'].value='Submit SQL'; "+
		    "submit();\" WIDTH=\"150\" style=\"width:150;\">");
	out.println("</td>");
	out.println("</tr></table></td></tr>");
	out.println("<tr><td>");
	out.println(translator.str("prevselos.resultsdisplayedbelow",
				   "Results Displayed Below"));
	out.println("</td></tr>");

	// A GET shows an empty results area, and any query parameters are ignored.
	if(isPost)
	    printResultStuff(req, res, out);
	else
	    out.println("<tr><td class=\"borderSegment\" ><textarea READONLY " +
			"align=\"center\" id =\"results\" name=\"results\" cols=\"80\" " +
			"rows=\"10\"  wrap=\"off\"></textarea></td></tr>");
	
	out.println("<tr><td class=\"borderSegment\" align=right nowrap>");
	out.println("<table border=0 cellpadding=1 cellspacing=4 " +
		    "class=\"bordersegmentTable\">");
	out.println("<tr>");
	out.println("<td align=\"center\" class=\"borderSegment\">");

	out.println("<INPUT TYPE=button VALUE=\"" + 
		    translator.str("printsqlform.clear", "Clear") + "\" " +
		    "onclick=\"document.getElementById('results').value='';\" " + 
		    "WIDTH=\"150\" style=\"width:150;\">");
	out.println("</td>");
	if (helpButtonRequired()) {
	    out.println("<td align=\"center\" class=\"borderSegment\">");
	    writeHelpButton(out, 
			    translator.str("button.help.onclick", 
					   "/help/webtop/nco-webtop.htm#nco_webtop/introduction_sql_workbench.htm"), 
			    (String) null, 150, translator);
	    out.println("</td>");
	}
	if (returnButtonRequired()) {
	    out.println("<td align=\"center\" class=\"borderSegment\">");
	    writeReturnButton(out);
	    out.println("</td>");
	}
	out.println("</tr>");
	out.println("</td></tr></table>");
	out.println("</td></tr></table>");
	out.println("</td></tr></table>");
	out.println("</center>");
    }


    /**
     * Determine whether this form can be used by this user, based
     * on the ObjectServer end 
     * @param req the servlet request submitted from the user
     */
    public boolean isISQLEnabled(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {


	// Get a set of data sources, then get a list of datasource names from the set.
	// Iterate through this list calling the isISQLEnabled(HttpServletRequest, HttpServletResponse, datasourceName) method
	// to determine if the user is allowed ISQL on any of the respective datasources.
	
	Set names = NCWDataSourceFactory.getInstance().getDataSources().keySet();

	Iterator osNames = names.iterator();
	while (osNames.hasNext()) {
	    String osName = (String)osNames.next();
	    if (isISQLEnabled(req, res, osName)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Determine whether this form can be used by this user, based
     * on the ObjectServer end 
     * @param req the servlet request submitted from the user
     */
    public boolean isISQLEnabled(HttpServletRequest req, HttpServletResponse res, String osName) throws ServletException, IOException
    {
        try {
            String userName = getUserName(req, res);

	    NCWDataSource dataSource =  NCWDataSourceFactory.getInstance().getDataSource(osName);


	    System.out.println("CHECKING DATASOURCE SQLBENCH!!!!!!!!!!");

	    if (dataSource.isInAvailable()) {
		
		NCWOSUsers users = ((NCWOSConfig)dataSource.getDataSourceConfig()).getUsers();
		NCWOSUser user = users.getUser(userName);
		System.out.println("NORMAL SQLBENCH!!!!!!!!!!");
		return user.allowISQL();
	    }

        } catch (Exception e) { 
	    e.printStackTrace();
	}

	System.out.println("FAILSAFE SQLBENCH!!!!!!!!!!");

	return false;
    }

    /**
     * Print the default contents for the form, ie the user does not
     * have the allowISQL privilege
     */
    protected void printNoISQLForm(PrintWriter out) { 
	// This overload always uses the en-us locale and not the user's login locale.
	Locale locale = new Locale("en","us");
	printNoISQLForm(out, locale);
    }

    protected void printNoISQLForm(PrintWriter out, Locale locale) { 

	NCWTranslator translator = _tranFactory.getTranslator(locale,
							      "sqlbench");

	out.println(translator.str("sqlbench.formforuserswithallowisqlaccess", 
				   NO_ACCESS)); 
	if (returnButtonRequired()) {
	    out.println("<p>");
	    out.println("<table>");
	    out.println("<td><tr>");

	    writeReturnButton(out);
	    out.println("</td></tr></table>");
	}

	// This closes the form that processMainPage opened with pageAction.
	out.println("</form>");
    }

    /**
     * Get the results of a particular query. 
     */
    protected String getQueryResults(String queryString, NCWConnectionSessions connectionSessions, NCWDataSource dataSource) 
    {
	// The four-argument overload is used with a fixed en-us locale, so the messages are not
	// localised for the user.
	Locale locale = new Locale("en", "us");
	return getQueryResults(queryString, connectionSessions, dataSource, locale);
    }

    protected String getQueryResults(String queryString, NCWConnectionSessions connectionSessions, NCWDataSource dataSource,
				     Locale locale) { 

	NCWTranslator translator = _tranFactory.getTranslator(locale,
							      "sqlbench");

	// Regardless of whether the SQL has a single result or multiple,
	// we must tokenize the string.....

	StringTokenizer st
	    = new StringTokenizer(queryString, ";");
	StringBuffer sb = new StringBuffer();

	while (st.hasMoreTokens()) {
	    String nextStatement = st.nextToken();
	    nextStatement = nextStatement.trim();
	    String caseInsensitive = nextStatement.toLowerCase();
	    
	    // Only text starting with insert, update or delete goes through doUpdate. Everything else,
	    // including the empty pieces skipped below, is run as a query.
	    if (caseInsensitive.startsWith("insert") || 
		caseInsensitive.startsWith("update") ||
		caseInsensitive.startsWith("delete")) {
		
		// Ensure that it does something....
		if (nextStatement.length() == 0) continue;

		NCWSimpleSQLUpdateRequest request
		    = new NCWSimpleSQLUpdateRequest();
		request.setConnectionSessions(connectionSessions);
		request.setSQL(nextStatement + ";");
		Object[] args = { request.getSQL() };
		try {
		    NCWUpdateResponse response 
			= dataSource.doUpdate(request);
		    
		    // A non-zero status counts as failure, but without the parse-error hint that is added
		    // for exceptions.
		    if (response.getStatus() != 0) {
        		sb.append(REQUEST_PROCESS_PROMPT + 
			      translator.format("sqlbench.failedtoexecute",
						REQUEST_PROCESS_FAILED_EXCEPTION, 
						args));
		    }
		    else {
			sb.append(MessageFormat.format(REQUEST_PROCESS_PROMPT + 
						       translator.str("sqlbench.executed", REQUEST_PROCESS_SUCCESS2t), args));
		    }
		} catch (Exception e)
		    {
			sb.append(REQUEST_PROCESS_PROMPT + 
				  translator.format("sqlbench.failedtoexecute",
						    REQUEST_PROCESS_FAILED_EXCEPTION, 
						    args) + 
				  translator.str("sqlbench.failedtoexecute.parseerror",
						 REQUEST_PROCESS_FAILED_EXCEPTION4t));
			Utility.printStackTrace(e);
		    }
	    } else {
		if (nextStatement.length() == 0) continue;
		NCWSimpleSQLQueryRequest request
                    = new NCWSimpleSQLQueryRequest();
                request.setConnectionSessions(connectionSessions);
                request.setSQL(nextStatement + ";");

		Object[] args = { request.getSQL() };
                try {
		    NCWSimpleSQLQueryResult results =
                         (NCWSimpleSQLQueryResult)
			    dataSource.doQuery(request);
		    List resultSet = results.getResultsList();
		    // A null list means no result set, which is reported as "returned no results". An
		    // empty list prints only the "Executed" prompt.
		    if (resultSet == null) {
			sb.append(MessageFormat.format(NO_RESULTS1 + 
						       translator.str("sqlbench.returnednoresults",
								      NO_RESULTS2t), args));
		    }
		    else {
			sb.append(this.processResult(resultSet, 
						     request.getSQL(),
						     translator));
		    }
		} catch (Exception e)
		    {
			sb.append(REQUEST_PROCESS_PROMPT + 
				  translator.format("sqlbench.failedtoexecute",
						    REQUEST_PROCESS_FAILED_EXCEPTION, 
						    args) + 
				  translator.str("sqlbench.failedtoexecute.parseerror",
						 REQUEST_PROCESS_FAILED_EXCEPTION4t));

			// The failure is recorded and the loop goes on, so the remaining statements are still
			// run.
			Utility.printStackTrace(e);
		    }
	    }
	}
	return sb.toString();
    }

} // class SqlBench
