/*
 * Serves an administrator-only test page for running an SQL update against a chosen data source.
 * doGet checks the session and admin rights before writing anything, then always prints the form
 * via printOutForm. It calls doAck only when the serial, sql and datasource parameters are all
 * present. doAck joins the serials with commas and passes them as parameter 0 of an update
 * request. Request text and exception messages are passed through escapeHtml before being echoed
 * into the page.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.NCWToolUpdateDollarSerialParam;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *	ToolsTest is primarily used as a test utility, viewing ToolUpdate functionality from within the web.
 *
 *
 */
public class ToolsTest extends NCOServlet {

	/**
	 *	Handle a GET request.
	 *	Prints the test form to an administrator and, when all fields are supplied, runs the update.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		 throws ServletException, IOException {
		setNoCache(res);

		// Each check returns at once when it fails, so nothing else is written by this method.
		if (!validateSession(req, res)) {
			return;
		}

		if (!isUserAdmin(req, res)) {
			return;
		}

		HttpSession session = req.getSession();

		try
		{
			String[] parameters = req.getParameterValues("serial");
			String sql = req.getParameter("sql");
			String datasource = req.getParameter("datasource");

			PrintWriter writer = res.getWriter();

			writer.println("<html><head>");
			writer.println("<javascript src=\"tooltest.js\"></javascript>");
			writer.println("</head><body>");

			printOutForm(writer, parameters, sql);
			// Each parameter is null when absent, so a first visit with no query string shows only
			// the form.
			if (parameters != null && sql != null && datasource != null)
				doAck(parameters, writer, session, sql, datasource);

			writer.println("</body></html>");
			writer.close();
		}
		catch (Exception Ex)
		{
			// Any failure after the writer is obtained is only printed to the stack trace, so the
			// page may end up truncated.
			Ex.printStackTrace();
		}
	}

	/**
	 *  Execute an update on the users datasource.
	 */
	protected void doAck(String[] serials,
		PrintWriter writer, HttpSession session, String sql, String datasource)
		throws ServletException
	{
		StringBuffer buffer = new StringBuffer();
		String sqlString = null;
		NCWToolUpdateDollarSerialParam toolUpdateDollarSerialParam = new NCWToolUpdateDollarSerialParam();
		java.util.Map paramMap = new HashMap();
		int i;

		// The loop stops one short so the last serial is appended without a trailing comma, e.g.
		// {"12","15","20"} gives "12,15,20"; at least one serial is required, which holds because
		// doGet only calls this when getParameterValues returned non-null.
		for(i = 0; i < serials.length-1; i++)
			buffer.append(serials[i]).append(",");

		buffer.append(serials[serials.length-1]);
		toolUpdateDollarSerialParam.setSQLString(buffer.toString());
		paramMap.put(new Integer(0), toolUpdateDollarSerialParam);

		NCWSQLToolUpdateRequest request = new NCWSQLToolUpdateRequest(sql, paramMap);
		// When the session has no such attribute, the request is given null connection sessions.
		request.setConnectionSessions((NCWConnectionSessions)session.getValue("datasource.connectionsessions"));

		try
		{
			NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(datasource);
			ds.doUpdate(request);
		}
		catch(Exception Ex)
		{
			// String.valueOf turns a null message into "null", which keeps escapeHtml from failing
			// on null.
			writer.println(escapeHtml(String.valueOf(Ex.getMessage())));
		}

		// The joined serial list is echoed whether or not the update succeeded.
		writer.println(escapeHtml(buffer.toString()));
	}

	protected void printOutForm(PrintWriter writer, String[] parameters, String sql)
		throws ServletException
	{
		int i;
		writer.print("<form name=\"form1\" action=\"/ToolsTest\" method=\"GET\">");
		Collection dsList = NCWDataSourceFactory.getInstance().getDataSourceNames();
		Iterator iter = dsList.iterator();
		String curName = null;
		writer.print("<select size=\"1\" name=\"datasource\">");
		while(iter.hasNext()) {
			curName = (String)iter.next();
			writer.println("<option name=\"" + curName + "\"value=\"" +
				curName + "\">" + curName + "</option>");
		}
		writer.print("</select>");

		// With no submitted statement, the field is prefilled with a sample update whose {0}
		// placeholder matches the key 0 used in doAck.
		if (sql == null)
			writer.println("<input style=\"width:250px;\"type=\"text\" size=\"40\" value=\"update alerts.status set Acknowledged=0 where Serial in ( {0} );\" name=\"sql\" width=\"300\"/><br>");
		else
			writer.println("<input style=\"width:250px;\"type=\"text\" size=\"40\" value=\"" + escapeHtml(sql) +"\" name=\"sql\" width=\"300\"/><br>");

		// Submitted serials are redrawn one field each, so the form keeps as many fields as were
		// sent; otherwise three empty fields are shown.
		if (parameters != null)
		{
			for (i = 0; i < parameters.length; i++)
				writer.println("<input style=\"width:250px;\"type=\"text\" size=\"4\" value=\"" + escapeHtml(parameters[i]) +"\" name=\"serial\" width=\"30\"/><br>");
		}
		else
		{
			for (i = 0; i < 3; i++)
				writer.println("<input style=\"width:250px;\"type=\"text\" size=\"4\" value=\"\" name=\"serial\" width=\"30\"/><br>");
		}
		writer.println("<input type=\"submit\" value=\"Submit\"/>");
		writer.println("</form>");
	}

	/**
	 *  Escape text for use inside an HTML attribute or body.
	 */
	private static String escapeHtml(String text)
	{
		// Only the four characters below are replaced, and the caller must not pass null.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
