/*
 * Replies with the column names of alerts.status in the named data source, each wrapped in a
 * fieldName Nova under one fieldNames Nova inside a timestamped transaction. As in the parent
 * handler, pending user commands are sent instead. Failures, including a data source that is not
 * relational, are logged and answered with a 400 status inside handleRequest, so doGet and doPost
 * need no catch of their own.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FieldsNameHandler extends FieldRequestHandler
{
	public FieldsNameHandler() { }

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		handleRequest(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		handleRequest(req, resp);
	}

	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		Command[] commands = getCommandsForUser(req);
		if (commands != null)
		{
			Nova commandNova = constructCommandNova(commands);
			writeObjectToClient(resp, commandNova);
			return;
		}

		String dataSourceName = req.getParameter("datasource");
		try
		{
			NCWRelationalDataSource dataSource = (NCWRelationalDataSource) NCWDataSourceFactory.getInstance().getDataSource(
					dataSourceName);
			NCWTableReference tableRef = new NCWTableReference("alerts", "status");
			// The names pass through Utility.sortStringArray before being listed, so the reply
			// follows the order it returns.
			String[] allFieldNames = Utility.sortStringArray(dataSource.getFieldNames(tableRef));

			Nova transaction = new Nova("transaction");
			transaction.setProperty("timestamp", new Long(NCWTimeProvider.getInstance().getCurrentTime()));

			Nova fieldNames = new Nova("fieldNames");
			Nova fieldName = null;

			int length = allFieldNames.length;
			for (int i = 0; i < length; i++)
			{
				fieldName = new Nova("fieldName");
				fieldName.setProperty("fieldName", allFieldNames[i]);
				fieldNames.addNova(fieldName);
			}

			transaction.addNova(fieldNames);
			writeObjectToClient(resp, transaction);
		}
		catch (Exception e)
		{
			if (Utility.debug())
			{
				e.printStackTrace();
			}
			// The message is logged whether or not debug is on; only the stack trace depends on
			// it.
			LogFile.println("FieldNameHandler.processRequest() caught Exception: " + e.getMessage());
			resp.setStatus(resp.SC_BAD_REQUEST);
		}
	}
}
