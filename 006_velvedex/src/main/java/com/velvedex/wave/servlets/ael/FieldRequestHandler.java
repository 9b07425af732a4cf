/*
 * Answers a client request for chosen alert fields of given serials. It keeps only the requested
 * field names that exist in alerts.status of the named data source, builds a select over those
 * fields limited to the serial list, runs it with the session's connection sessions, and writes a
 * timestamped transaction Nova back. Pending commands for the user take precedence and are sent
 * instead. Any exception escaping handleRequest becomes a 400 status in doGet and doPost.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FieldRequestHandler extends AelServlet
{
	/**
	 * {0} receives the field list with a leading comma and {1} the raw serial list, so Serial is
	 * always the first result column.
	 */
	private final static String FIELD_SQL_QUERY = "select Serial {0} from alerts.status where Serial in ( {1} );";

	public FieldRequestHandler() { }

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{
			handleRequest(req, resp);
		}
		catch (Exception e)
		{
			if (Utility.debug())
			{
				e.printStackTrace();
			}
			resp.setStatus(resp.SC_BAD_REQUEST);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{
			handleRequest(req, resp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resp.setStatus(resp.SC_BAD_REQUEST);
		}
	}

	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, Exception
	{
		// When the user has commands waiting, those commands are the whole reply and no query
		// runs.
		Command[] commands = getCommandsForUser(req);
		if (commands != null)
		{
			Nova commandNova = constructCommandNova(commands);
			writeObjectToClient(resp, commandNova);
			return;
		}

		String serialParam = req.getParameter("serials");
		String fieldsParam = req.getParameter("fields");
		String dataSourceParam = req.getParameter("datasource");

		NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceParam);

		Vector fields = new Vector();
		// A null fields parameter makes this constructor throw, which the callers report as a 400
		// status.
		StringTokenizer st = new StringTokenizer(fieldsParam, ",");

		// The buffer starts with a comma so the field list can follow Serial directly in the
		// select.
		StringBuffer sb = new StringBuffer(",");
		String queryFields = fieldsParam;
		String nextToken;

		NCWTableReference tableRef = new NCWTableReference("alerts", "status");
		NCWFieldAddress address;

		while (st.hasMoreTokens())
		{
			nextToken = st.nextToken();
			address = new NCWFieldAddress(tableRef, nextToken);

			// The cast throws if the data source is not relational, ending the request with a 400
			// status.
			if (((NCWRelationalDataSource) dataSource).fieldExists(address))
			{
				// fields keeps only accepted names, in request order, which processResults relies
				// on to label result columns.
				fields.add(nextToken);
				sb.append(nextToken);
				sb.append(",");
			}
			else
			{
				Utility.debug(2, "FieldRequestHandler Field " + nextToken + " does not exist in the " + dataSourceParam
						+ " ObjectServer. Ignoring this field for client tool field query.");
			}
		}
		// Drops the trailing comma: fields Node,Bogus,Summary with Bogus missing give
		// ",Node,Summary". If no field exists the buffer is just "," and the list becomes empty,
		// so only Serial is selected.
		if (sb.toString().endsWith(","))
		{
			queryFields = sb.substring(0, sb.length() - 1);
		}
		else
		{
			queryFields = sb.toString();
		}

		HttpSession session = req.getSession();
		NCWConnectionSessions connectionSessions = (NCWConnectionSessions) session.getValue("datasource.connectionsessions");

		// serials go straight into the SQL, so only a comma-separated list of integers is accepted
		if (serialParam != null && !serialParam.matches("\\s*(-?\\d+\\s*(,\\s*-?\\d+\\s*)*)?"))
		{
			resp.setStatus(resp.SC_BAD_REQUEST);
			return;
		}

		// For example this yields: select Serial ,Node,Summary from alerts.status where Serial in
		// ( 12,15 );
		String[] args = { queryFields, serialParam };
		String querySQL = MessageFormat.format(FIELD_SQL_QUERY, args);

		NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();

		request.setConnectionSessions(connectionSessions);
		request.setSQL(querySQL);

		try
		{
			NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
			List results = result.getResultsList();
			processResults(resp, results, fields);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogFile.println("FieldRequestHandler.processRequest() caught Exception: " + e.getMessage());
			resp.setStatus(resp.SC_BAD_REQUEST);
		}
	}

	private void processResults(HttpServletResponse resp, List results, Vector fields)
	{
		Nova transaction = new Nova("transaction");
		transaction.setProperty("timestamp", new Long(NCWTimeProvider.getInstance().getCurrentTime()));

		Object[] resultRow = null;
		Iterator i = results.iterator();
		while (i.hasNext())
		{
			resultRow = (Object[]) i.next();

			Nova serial = new Nova("Serial");
			serial.setProperty("value", resultRow[0]);

			Nova field = null;

			// Column j belongs to fields[j - 1] because the select lists Serial first and then the
			// accepted fields in the same order.
			for (int j = 1; j < resultRow.length; j++)
			{
				field = new Nova("field");
				field.setProperty("name", fields.get(j - 1));
				field.setProperty("value", resultRow[j]);

				serial.addNova(field);
			}

			transaction.addNova(serial);
		}

		writeObjectToClient(resp, transaction);
	}
}
