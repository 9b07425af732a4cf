/*
 * Sends the client the names of every field in alerts.status, sorted for the request's locale, as
 * a serialized transaction with a timestamp and one "fieldNames" node holding a "fieldName" child
 * per name. Like its parent class, it first checks for a data source and sends any pending user
 * commands instead. Both doGet and doPost run this class's own handleRequest, which turns any
 * failure into a 400 status.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FieldsNameHandler
  extends FieldRequestHandler
  {
  /**
   * No catch is needed here, because this handleRequest catches every Exception itself.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException
  {
  handleRequest(req, resp);
  }

public void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws javax.servlet.ServletException, java.io.IOException
    {
    handleRequest(req, resp);
    }

  public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
    {
    if (noDataSourceAvailable())
      return;

		Command[] commands = getCommandsForUser(req);
    if (commands != null)
    	{
    	Nova commandNova = constructCommandNova(commands);
    	writeObjectToClient(resp, commandNova);
    	return;
    	}
    	
    String dataSourceName = req.getParameter("datasource");
  try{
    NCWDataSourceFactory factory = NCWDataSourceFactory.getInstance();
    // The cast to a relational data source throws a ClassCastException for any other type, and
    // that is handled by the catch below.
    NCWRelationalDataSource dataSource = (NCWRelationalDataSource)factory.getDataSource(dataSourceName);
    NCWTableReference tableRef = new NCWTableReference("alerts","status");
    // Sorting uses the request's locale, so the name order can differ between clients.
    String[] allFieldNames =
            Utility.sortStringArray(dataSource.getFieldNames(tableRef)
                    , I18NLocale.getLocale(req));
    Nova transaction = new Nova("transaction");
    transaction.setProperty("timestamp",
                          new Long(NCWTimeProvider.getInstance().
                                   getCurrentTime()));


    Nova fieldNames = new Nova("fieldNames");
    Nova fieldName = null;
    for(int i = 0, length = allFieldNames.length; i < length; i++)
      {
      fieldName = new Nova("fieldName");
      fieldName.setProperty("fieldName", allFieldNames[i]);
      fieldNames.addNova(fieldName);
      }

    transaction.addNova(fieldNames);
    writeObjectToClient(resp, transaction);
  } catch (Exception e)
      {
      // A failure in the lookup, the cast, the sort or the write sets a 400 status and sends no
      // field list.
      if (Utility.debug())
        Utility.printStackTrace(e);

      LogFile.println("FieldNameHandler.processRequest() caught Exception: " + e.getMessage());

      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      }
    }
  }
