/*
 * Sends the requesting user the list of filters available to them, as a serialized transaction
 * holding an operation of type "filters" with one "filter" node per filter. processRequest builds
 * the tree and always returns it, even after a failure, and doGet writes it to the response
 * output.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  Filters
	extends AelServlet
	{

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, javax.servlet.ServletException
  	{
    setNoCache(resp);
    Nova transaction = processRequest(req, resp);

    try{
 			OutputStream os = resp.getOutputStream();
      // With no output stream, the request ends after a debug message and nothing is written.
      if (os == null)
        {
        Utility.debug(0,
                          "Views.processRequest() outputstream is null!");
        return;
        }

      ObjectOutputStream obos = new ObjectOutputStream(
          new BufferedOutputStream(os));
      obos.writeObject(transaction);
      obos.flush();
      obos.close();

      }
  catch (IllegalStateException e)
 			{
      Utility.printStackTrace(e);
      Utility.debug(1, "Filters.processRequest() " +
                        "caught IllegalStateException " + e.getMessage());
 			}
  catch (Throwable t)
      {
      Utility.printStackTrace(t);
      Utility.debug(1, "Filters.processRequest() " +
                        "caught Throwable " +t.getMessage());
      }
  	}

  /**
   * Each filter node carries its name, data source, description and integer type.
   */
  private Nova processRequest(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException
  	{
    Nova transaction = new Nova("transaction");
    Nova operation   = new Nova("operation");
    operation.setProperty("type", "filters");
    transaction.addNova(operation);

    try
      {
      // The no-argument getSession creates a session when none exists, so a session is in place
      // before the user name is looked up.
      req.getSession();

      String userName = getUserName(req, resp);

      Filter aFilter = null;
      Filter [] allFilters = Utility.getAllFilters(userName);
      for(int i = 0; i < allFilters.length; i++)
        {
        Nova filter = new Nova("filter");
        aFilter = allFilters[i];
        filter.setProperty("name", aFilter.getFiltername());
        filter.setProperty("datasource", aFilter.getOs());
        filter.setProperty("description", aFilter.getDescription());
        filter.setProperty("type", new Integer(aFilter.getFiltertype()));
        operation.addNova(filter);
        }

      return transaction;
      }
    catch (Exception e)
      {
      // Filters added before the failure stay in the returned tree, so the client can receive a
      // partial list. The user name is looked up again for the log line.
      if (Utility.debug())
        Utility.printStackTrace(e);

      LogFile.println("Caught Exception loading user filters for" + getUserName(req, resp));

      return transaction;
    }

  	}
	}
