/*
 * Serves an admin page where a user types SQL, picks an ObjectServer data source and reads the
 * output in a read-only transcript area. GET and POST both reach processRequest, which checks the
 * session and admin rights, handles the return operation, and then calls processMainPage.
 * processMainPage writes the heading and either the SQL form or a no-access message. On POST,
 * printResultStuff adds the new query to the transcript the browser posted back, runs it through
 * getQueryResults, and escapes the whole transcript. Access to each data source depends on the
 * user's allowISQL flag in that source's configuration.
 */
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
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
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

public class SqlBench extends NCOAdminServlet {

	/**
	 * Printed as the opening form tag by processMainPage and passed to the base class in init, so
	 * every submit posts back to this servlet.
	 */
	private static String pageAction = "<FORM action=./SqlBench/ METHOD=POST>";
	private String errorReturnValue = "Return to SqlBench";
	private String pageTitle = "SQL Workbench";
	
	/**
	 * MessageFormat patterns: doubled single quotes produce one literal quote, so {0} = "select
	 * 1;" gives "Failed to execute 'select 1;' ".
	 */
	protected String REQUEST_PROCESS_FAILED_EXCEPTION =
        "Failed to execute ''{0}'' ";
    protected String REQUEST_PROCESS_FAILED_EXCEPTION4t =
        "Likely cause is a parse error.";
	/**
	 * Each transcript entry starts on a new line with ">", so successive results read like a
	 * console log.
	 */
	protected String REQUEST_PROCESS_PROMPT =
        "\n>";
	protected String REQUEST_PROCESS_SUCCESS2t = "Executed";
	protected String REQUEST_PROCESS_SUCCESS3 = " ''{0}''";
	/**
	 * Joined with NO_RESULTS2t (or its translation) before formatting, giving for example
	 * "\n>'select 1;' returned no results.".
	 */
	protected String NO_RESULTS1 = "\n>''{0}'' ";
    protected String NO_RESULTS2t = "returned no results.";
	protected String NO_ACCESS = "This form can only be used for users"
        + " with AllowISQL access!";

	/**
	 * Hands the form tag and the error return label to the base servlet before any request is
	 * served.
	 */
	public void init(ServletConfig config) throws ServletException {

		super.init(config);
		super.registerAction(pageAction);
		super.registerErrorValue(errorReturnValue);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) 
                  throws ServletException, IOException {
	
		// Set before processRequest reads any parameter, so SQL text with non-ASCII characters is
		// decoded as UTF-8.
		req.setCharacterEncoding("UTF-8");
		
		processRequest(req, res, true);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) 
                  throws ServletException, IOException {
		
		req.setCharacterEncoding("UTF-8");
		
		processRequest(req, res, false);
	}

	/**
	 * Checks run in a fixed order: caching is disabled, then an invalid session or a non-admin
	 * user ends the request early (those helpers write their own response). Only after that is the
	 * Op parameter inspected or any page rendered.
	 */
	public void processRequest(HttpServletRequest req, HttpServletResponse res, boolean isPost) throws ServletException, IOException {
		setNoCache(res);

		if( !validateSession(req, res) )
			return;		// bad session.

		if( !isUserAdmin(req, res) )
			return;		// not admin, can't be here.

		String value = req.getParameter("Op");
		// When Op matches the inherited returnValue, the user is sent to the admin menu and no
		// workbench page is written.
		if( value != null && value.equals(returnValue) ) {
			this.gotoAdminMenuURL(req, res);
			return;
		}

		try {
			processMainPage(req, res, isPost);
		} catch ( Exception e ) {
			// Any failure while rendering is rethrown as an IOException that carries only the
			// message text, not the cause.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * The body's onload always calls init(), so the script passed in must define an init function.
	 * processMainPage supplies one.
	 */
	public void pageHeading(HttpServletRequest req, PrintWriter out, String title, String section, String script) {
		
		out.print("<HTML><head>");
		
		out.print("<TITLE>" + title);
		if( section != null )
			out.print(" - " + section);
		out.println("</TITLE>");
		
		if( script != null ) {
			out.println("<script language=\"JavaScript\">");
			out.println(script);
			out.println("</script>");
		}
		
		out.println("<link rel=stylesheet TYPE=\"text/css\" href=\"" + NCW_STYLESHEET + "\" title=\"Default\">");
		out.println("</head>");
		
		out.println("<body class=\"base\" onload=\"init();\">");
		
		out.print("<H2>" + title);
		if( section != null )
			out.print(" - " + section);
		out.println("</H2>");
		out.println("<HR>");
	}
	
	private void processMainPage(HttpServletRequest req, HttpServletResponse res, boolean isPost)
		throws ServletException, IOException, Exception {
		
		Locale locale = I18NLocale.getLocale(req);
		
		NCWTranslator translator = _tranFactory.getTranslator(locale, "sqlbench");
		
		req.setCharacterEncoding("UTF-8");
		res.setContentType("text/html; charset=utf-8");
		
		PrintWriter out = res.getWriter();
		
		// The script scrolls the element with id 'results' to its bottom, so the newest output is
		// visible. Every results textarea this class writes uses that id.
		StringBuffer scriptBuffer = new StringBuffer("\nfunction init()");
		scriptBuffer.append("\n{");
		scriptBuffer.append("\n var resultsArea = document.getElementById('results');");
		scriptBuffer.append("\n resultsArea.scrollTop=resultsArea.scrollHeight;");
		scriptBuffer.append("\n}");
		
		pageHeading(req, out, translator.str("sqlbench.sqlworkbench", pageTitle), null, scriptBuffer.toString());
		out.println(pageAction);
		// The SQL form appears only when at least one data source grants ISQL to this user.
		// Otherwise the no-access message is shown, and that method writes its own closing form
		// tag.
		if (isISQLEnabled(req, res))
		{
			printSQLForm(out, req, res, isPost);
			out.println("</form>");
			out.close();
			return;
		}
		printNoISQLForm(out, locale);
		out.close();
    }
	
	private void printResultStuff(HttpServletRequest req, HttpServletResponse res, PrintWriter out)
		throws ServletException, IOException {
			
		NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "sqlbench");
		// query is the newly entered SQL, results is the transcript the browser posted back from
		// the read-only area, and osname is the server picked in the select box.
		String queryString = req.getParameter("query");
        String resultsString = req.getParameter("results");
        String osName = req.getParameter("osname");

		StringBuffer resultsBuf = new StringBuffer();
		// An empty query shows an empty results area, so the posted-back transcript is dropped.
		if (queryString == null || queryString.length() == 0)
		{
			out.println("<tr><td class=\"\" ><textarea  READONLY align=\"center\" id =\"results\" name=\"results\" cols=\"80\" rows=\"10\"  wrap=\"off\"></textarea></td></tr>");
	    }
	    else
	    {
	        // When a transcript was posted back, the buffer starts with it, a separator line and
	        // the new query. For example, results "A" with query "select 1" gives "A", a
	        // separator, then "select 1". A closing separator always follows, then this run's
	        // output.
	        if (resultsString == null)
	            resultsString = queryString;
	        else
	            resultsBuf.append(resultsString).append("\n----------------------------------------------------------------------\n").append(queryString);

	        resultsBuf.append("\n----------------------------------------------------------------------");

	        // Three outcomes are checked in order: the server is down, the user lacks ISQL on it,
	        // or the statements run. Each adds its text after the separator.
	        NCWDataSourceFactory ncwDataSourceFactory = NCWDataSourceFactory.getInstance();
	        if (!ncwDataSourceFactory.isDataSourceAvailable(osName))
	        {
	        	Object[] args = {osName};
	            resultsBuf.append(translator.format("datasourcefactory.unabletoprocrequest","Unable to process request since ObjectServer {0} is down.",args));
	        } else if (!isISQLEnabled(req, res, osName))
	        {
	            resultsBuf.append(translator.str("sqlbench.formforuserswithallowisqlaccess", NO_ACCESS));
	        } else
	        {
	        	try
	            {
	                NCWDataSource dataSource = ncwDataSourceFactory.getDataSource(osName);
	                // The connection sessions come from the HTTP session attribute
	                // "datasource.connectionsessions" and are handed to every request built in
	                // getQueryResults.
	                NCWConnectionSessions connectionSessions = (NCWConnectionSessions)req.getSession().getValue("datasource.connectionsessions");
	                resultsBuf.append(getQueryResults(queryString, connectionSessions, dataSource));
	            }
	            catch(Exception e)
	            {
	            	// Errors become transcript text, so the page still renders with the form and
	            	// the rest of the log.
	            	Utility.printStackTrace(e);
	            	resultsBuf.append("Caught exception "+e.getMessage());
	            }
	        }
	        // The whole transcript is escaped each time because it round-trips through the
	        // textarea. The browser decodes the entities on display and posts back the raw text,
	        // which is escaped again on the next run.
	        out.println("<tr><td class=\"\" ><textarea  READONLY  align=\"center\" id =\"results\" name=\"results\" cols=\"80\" rows=\"10\"  wrap=\"off\">" + escapeHtml(resultsBuf.toString()) + "</textarea></td></tr>");
	    }
	
	}
	
	// Escapes markup characters so text can be written safely inside a textarea
	private static String escapeHtml(String text) {
		// Only the three characters that matter inside element content are replaced; for example
		// "a<b & c" becomes "a&lt;b &amp; c". A null argument would throw, but the only caller
		// passes a buffer's contents.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Builds the header "\n>" plus the translated "Executed", formatted with the query as {0}. The
	 * query text appears only if the translated pattern contains {0}. Each row then follows on its
	 * own line.
	 */
	private String processResult(List resultSet, String queryString, NCWTranslator translator)
		throws ServletException, IOException {
			
		Object[] args = {queryString};
		
		StringBuffer dataString = new StringBuffer(MessageFormat.format("" 
	 		+ REQUEST_PROCESS_PROMPT 
	 		+ translator.str("sqlbench.executed", REQUEST_PROCESS_SUCCESS2t),args));
		
		
		Iterator it = resultSet.iterator();
		Object[] dataRow = null;
		while (it.hasNext())
		{
			// Each list element must be an Object[]; anything else throws ClassCastException,
			// which the caller in getQueryResults catches and reports as a failed statement.
			dataRow = (Object[])(Object[])it.next();
			doTableRow(dataString, dataRow);
        }
        
		return dataString.toString();
	}
	
	private void doTableRow(StringBuffer dataString, Object[] row)
	{
		
		// Each row starts a new line; for example {1, null, "x"} adds "\n1\t\tx\t".
		dataString.append("\n");

		// Columns are tab-separated and each row ends with a trailing tab; a null column value
		// is left empty.
		for (int i = 0; i < Array.getLength(row); i++)
		{
			if (row[i] != null)
				dataString.append(row[i].toString());
			dataString.append("\t");
		}
	}
	
	private void printSQLForm(PrintWriter out, HttpServletRequest req, HttpServletResponse res, boolean isPost)
		throws ServletException, IOException {
		
		NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale(req), "sqlbench");
		
		// The Submit button sets this field's value to 'Submit SQL' before submitting.
		// processRequest compares Op only against returnValue, so a submit goes on to render the
		// page with results.
		out.println("<INPUT TYPE=hidden NAME=\"Op\" NAME=\"\">");
		out.println("<center>");
		out.println("<table border=0 cellpadding=1 cellspacing=0 class=\"\">");
		out.println("<tr><td class=\"\">");
		out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
		out.println("<tr><td valign=top nowrap align=\"center\" class=\"\" >");
		out.print("<strong>");
		
		out.print(translator.str("printsqlform.warning", "Warning!"));
		out.println("<br>");
		out.print(translator.str("printsqlform.formforadvancedusers", "This form should only be used by advanced users."));
		out.println("<br>");
		out.println(translator.str("printsqlform.osserverdatamaybecorrupted", "ObjectServer data may be corrupted if misused!"));
		out.println("</strong></p>");
		out.println("</td></tr>");
		out.println("<tr><td><label for=\"query\" >");
		out.println(translator.str("printsqlform.entersqlbelow", "Enter SQL Below"));
		out.println("</label></td></tr>");
		out.println("<tr><td class=\"\" ><textarea align=\"center\" id=\"query\" name=\"query\" cols=\"80\" rows=\"5\"  wrap=\"off\"></textarea>");
		out.println("</td></tr>");
		out.println("<tr>");
		out.println("<td class=\"\" align=right nowrap>");

		out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
		out.println("<tr>");
		out.println("<td align=\"center\" class=\"\"><label for=\"printsqlform_selosserver\" >");
		out.println(translator.str("printsqlform.selosserver", "Select Object Server"));
		out.println("</label></td>");
        out.println("<td align=\"center\" class=\"\">");
        out.println("<select name=osname id=\"printsqlform_selosserver\">");
        // Without a posted osname, the default data source is preselected. After a submit, the
        // previously chosen server stays selected.
        String defaultOSName = NCWDataSourceFactory.getInstance().getDefaultDataSource().getName();
        String previouslySelectedOS = req.getParameter("osname");
        Collection osNames = NCWDataSourceFactory.getInstance().getDataSourceNames();
        Iterator i = osNames.iterator();
        
        while (i.hasNext())
        {
            String nextOSName = (String)i.next();
            // Only servers where this user has ISQL are listed. Each one is checked separately,
            // with its own configuration lookup.
            if (isISQLEnabled(req, res, nextOSName)){
	            // If the posted server is no longer in the allowed list, no option is marked
	            // selected and the browser shows the first one.
	            if (previouslySelectedOS != null && !"".equals(previouslySelectedOS))
	            {
	                if (nextOSName.equals(previouslySelectedOS))
	                    out.println("<option value=" + nextOSName + " selected>" + nextOSName);
	                else
	                    out.println("<option value=" + nextOSName + ">" + nextOSName);
	            } else
	            if (nextOSName.equals(defaultOSName))
	                out.println("<option value=" + nextOSName + " selected>" + nextOSName);
	            else
	                out.println("<option value=" + nextOSName + ">" + nextOSName);
            }
        }
        out.println("</select>");
		out.println("</td>");
		out.println("<td align=\"center\" class=\"\">");
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  VALUE=\"" + translator.str("printsqlform.submitsql", "Submit SQL") + "\" " 
        	+ "onclick=\"document.forms[0].elements['Op'].value='Submit SQL'; submit();\"" 
        	+ " WIDTH=\"150\" style=\"width:150;\">");
       	out.println("</td>");
       	out.println("</tr></table></td></tr>");
		out.println("<tr><td><label for=\"results\" >");
        out.println(translator.str("prevselos.resultsdisplayedbelow","Results Displayed Below"));
        out.println("</label></td></tr>");
        
		// Statements run only on POST. A GET always shows an empty results area.
		if (isPost)
	    {
            printResultStuff(req, res, out);
	 	}
	    else
	        out.println("<tr><td class=\"\" ><textarea READONLY align=\"center\" id =\"results\" name=\"results\" cols=\"80\" rows=\"10\"  wrap=\"off\"></textarea></td></tr>");
        
		out.println("<tr><td class=\"\" align=right nowrap>");
		out.println("<table border=0 cellpadding=1 cellspacing=4 class=\"\">");
		out.println("<tr>");
        out.println("<td align=\"center\" class=\"\">");
        // Clearing happens only in the browser. The next submit then posts an empty transcript, so
        // the buffer starts with an empty string, a separator and the query.
        out.println("<INPUT TYPE=button class=\"submitViaHrefCmdButton\" VALUE=\"" + translator.str("printsqlform.clear", "Clear") + "\" " 
        + "onclick=\"document.getElementById('results').value='';\" WIDTH=\"150\" style=\"width:150;\">");
        out.println("</td>");
		
		
		// The help link is the context path plus a translatable page path, with a built-in
		// default.
		if (helpButtonRequired()){
 			out.println("<td align=\"center\" class=\"\">");
 			writeHelpButton(out, 
 					req.getContextPath() + 
 					translator.str("button.help.onclick","/help/BABGAHHJ.html"), (String)null, 150, translator);
			out.println("</td>");
 		}
 		if (returnButtonRequired()){
 			out.println("<td align=\"center\" class=\"\">");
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
     * Returns true at the first configured data source that grants ISQL to the user. With no data
     * sources, or none granting it, the result is false.
     */
    public boolean isISQLEnabled(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        Set names = NCWDataSourceFactory.getInstance().getDataSources().keySet();
        Iterator osNames = names.iterator();
        do
        {
            if (!osNames.hasNext())
                break;
            String osName = (String)osNames.next();
            if (isISQLEnabled(req, res, osName))
                return true;
        } while (true);
        return false;
    }
    
    /**
     * Returns the user's allowISQL flag only when the named data source reports isInAvailable. Any
     * exception from finding the user name, data source, configuration or user is logged, and
     * false is returned.
     */
    public boolean isISQLEnabled(HttpServletRequest req, HttpServletResponse res, String osName)
        throws ServletException, IOException
    {
        try
        {
            String userName = getUserName(req, res);
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(osName);
            Utility.debug(5, "CHECKING DATASOURCE SQLBENCH!!!!!!!!!!");
            if (dataSource.isInAvailable())
            {
                NCWOSUsers users = ((NCWOSConfig)dataSource.getDataSourceConfig()).getUsers();
                NCWOSUser user = users.getUser(userName);
                Utility.debug(5, "NORMAL SQLBENCH!!!!!!!!!!");
                return user.allowISQL();
            }
        }
        catch(Exception e)
        {	
            Utility.printStackTrace(e);
        }
        Utility.debug(5, "FAILSAFE SQLBENCH!!!!!!!!!!");
        return false;
    }

	/**
	 * Uses a fixed en_US locale rather than the request's locale.
	 */
	protected void printNoISQLForm(PrintWriter out) {
		
		Locale locale = new Locale("en", "us");
		
		printNoISQLForm(out, locale);
	}
	
	protected void printNoISQLForm(PrintWriter out, Locale locale) {
		NCWTranslator translator = _tranFactory.getTranslator(locale, "sqlbench");
		out.println(translator.str("sqlbench.formforuserswithallowisqlaccess", NO_ACCESS));
		if (returnButtonRequired()){
			out.println ("<p>");
			out.println("<table>");
			out.println("<td><tr>");
			writeReturnButton(out);
			out.println("</td></tr></table>");
		}
		// This closes the form opened by processMainPage, which writes no closing tag on this
		// path.
		out.println("</form>");
    }
    
    /**
     * printResultStuff calls this overload, so all transcript messages use the en_US translations
     * whatever the request locale.
     */
    protected String getQueryResults(String queryString, NCWConnectionSessions connectionSessions
        , NCWDataSource dataSource) {
    	
    	Locale locale = new Locale("en", "us");
    	
    	return getQueryResults(queryString, connectionSessions, dataSource, locale);
    }
    
    protected String getQueryResults(String queryString, NCWConnectionSessions connectionSessions
    	, NCWDataSource dataSource, Locale locale) {
    		
    	NCWTranslator translator = _tranFactory.getTranslator(locale, "sqlbench");
    	
        // Statements are split on semicolons. The tokenizer skips empty tokens between consecutive
        // delimiters, and whitespace-only statements are skipped below. For example "select 1; ;
        // delete from t" runs "select 1;" and then "delete from t;".
        StringTokenizer st = new StringTokenizer(queryString, ";");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            String nextStatement = st.nextToken();
            nextStatement = nextStatement.trim();
            String caseInsensitive = nextStatement.toLowerCase();
            // Statements are classified by their trimmed, lower-cased leading keyword: insert,
            // update or delete go to doUpdate, and everything else goes to doQuery.
            if (!caseInsensitive.startsWith("insert") && !caseInsensitive.startsWith("update") 
            	&& !caseInsensitive.startsWith("delete"))
            {
                // An empty trimmed statement lands in this branch because it starts with none of
                // the keywords, so it is skipped here.
                if (nextStatement.length() == 0)
                    continue;
                NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
                request.setConnectionSessions(connectionSessions);
                // The tokenizer removed the semicolon, so it is added back before the SQL is sent
                // and echoed in messages.
                request.setSQL((new StringBuffer()).append(nextStatement).append(";").toString());
                Object args[] = {
                    request.getSQL()
                };
                try {
                    NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)dataSource.doQuery(request);
                    List resultSet = results.getResultsList();
                    // A null result list produces the "returned no results" line. An empty list
                    // produces only the "Executed" header with no rows.
                    if (resultSet == null) {
                        sb.append(MessageFormat.format((new StringBuffer()).append(NO_RESULTS1).append(translator.str("sqlbench.returnednoresults", NO_RESULTS2t)).toString(), args));
                        continue;
                    }
                    sb.append(processResult(resultSet, request.getSQL(), translator));
                }
                catch(Exception e)
                {
                    // A thrown exception is reported as a failure plus the likely parse error
                    // line. The trace is logged and the next statement still runs.
                    sb.append((new StringBuffer()).append(REQUEST_PROCESS_PROMPT).append(translator.format("sqlbench.failedtoexecute", REQUEST_PROCESS_FAILED_EXCEPTION, args)).append(translator.str("sqlbench.failedtoexecute.parseerror", REQUEST_PROCESS_FAILED_EXCEPTION4t)).toString());
                    Utility.printStackTrace(e);
                }
            } else if (caseInsensitive.startsWith("insert") 
            	|| caseInsensitive.startsWith("update") || caseInsensitive.startsWith("delete"))
                if (nextStatement.length() != 0)
                {
                    // Update statements get their own request type but share the same connection
                    // sessions and semicolon handling as queries.
                    NCWSimpleSQLUpdateRequest request = new NCWSimpleSQLUpdateRequest();
                    request.setConnectionSessions(connectionSessions);
                    request.setSQL((new StringBuffer()).append(nextStatement).append(";").toString());
                    Object args[] = {
                        request.getSQL()
                    };
                    try {
                        NCWUpdateResponse response = dataSource.doUpdate(request);
                        // A nonzero status is reported as a failure without the parse-error line,
                        // and no "Executed" line is written. A zero status produces "Executed"
                        // formatted with the statement.
                        if (response.getStatus() != 0) {
                            sb.append((new StringBuffer()).append(REQUEST_PROCESS_PROMPT).append(translator.format("sqlbench.failedtoexecute", REQUEST_PROCESS_FAILED_EXCEPTION, args)).toString());
                            continue;
                        }
                        sb.append(MessageFormat.format((new StringBuffer()).append(REQUEST_PROCESS_PROMPT).append(translator.str("sqlbench.executed", REQUEST_PROCESS_SUCCESS2t)).toString(), args));
                    }
                    catch(Exception e)
                    {
                        sb.append((new StringBuffer()).append(REQUEST_PROCESS_PROMPT).append(translator.format("sqlbench.failedtoexecute", REQUEST_PROCESS_FAILED_EXCEPTION, args)).append(translator.str("sqlbench.failedtoexecute.parseerror", REQUEST_PROCESS_FAILED_EXCEPTION4t)).toString());
                        Utility.printStackTrace(e);
                    }
                }
        }
        // The output of all statements is concatenated in input order. Each entry begins with its
        // own newline and prompt, so the caller can append the result directly after the
        // separator.
        return sb.toString();
    }
}
