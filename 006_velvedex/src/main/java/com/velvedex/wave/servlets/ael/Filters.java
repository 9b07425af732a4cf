/*
 * Sends the caller's saved filters as a serialized transaction Nova holding one operation of type
 * filters, with a filter child per entry giving its name, data source and description.
 * processRequest builds the tree from the user's filter box and doGet writes it to the response
 * with Java object serialization.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Filters extends AelServlet
{
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		setNoCache(resp);

		// A failed filter load does not stop the reply: the operation carries whatever filters
		// were added before the exception, possibly none.
		Nova transaction = processRequest(req, resp);
		try
		{
			OutputStream os = resp.getOutputStream();
			if (os == null)
			{
				Utility.debug(0, "Views.processRequest() outputstream is null!");
				return;
			}
			// The stream is closed after writing, so nothing more can be written to this response.
			ObjectOutputStream obos = new ObjectOutputStream(os);
			obos.writeObject(transaction);
			obos.flush();
			obos.close();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			Utility.debug(1, "Filters.processRequest() caught IllegalStateException " + e.getMessage());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Utility.debug(1, "Filters.processRequest() caught Throwable " + t.getMessage());
		}
	}

	private Nova processRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		Nova transaction = new Nova("transaction");
		Nova operation = new Nova("operation");
		operation.setProperty("type", "filters");
		transaction.addNova(operation);

		try
		{
			// Creates a session when the request has none, before the user name is looked up.
			req.getSession();
			String userName = getUserName(req, resp);
			FilterBox filterBox = getFilterBox(userName);
			Filter[] filters = filterBox.getFilters();
			for (int i = 0; i < filters.length; i++)
			{
				Nova filter = new Nova("filter");
				filter.setProperty("name", filters[i].getFiltername());
				filter.setProperty("datasource", filters[i].getOs());
				filter.setProperty("description", filters[i].getDescription());
				operation.addNova(filter);
			}
		}
		catch (Exception e)
		{
			if (Utility.debug())
			{
				e.printStackTrace();
			}
			LogFile.println("Caught Exception loading user filters for" + getUserName(req, resp));
		}
		return transaction;
	}
}
