/*
 * Serves client tool requests for the current values of chosen alert fields on a set of alert
 * serials. handleRequest first checks that a data source exists and whether the user has pending
 * commands. If there are none, it keeps only the requested field names that exist in alerts.status
 * and builds a select from them and the serial list. It runs that select through the session's
 * connection sessions and passes the rows to processResults. processResults serializes them as a
 * transaction holding one "Serial" node per row, each with its "field" children.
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

public class FieldRequestHandler
  extends AelServlet
  {
  private static final String FIELD_SQL_QUERY = "select Serial {0} from alerts.status where Serial in ( {1} );";

  /**
   * Any exception from handleRequest becomes a 400 status; the stack trace is printed only in
   * debug mode.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException
    {
    try
      {
      handleRequest(req, resp);
      }
    catch (Exception e)
      {
      if (Utility.debug())
        Utility.printStackTrace(e);

      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      }
    }

  /**
   * Same as doGet, except that the stack trace is always printed.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws javax.servlet.ServletException, java.io.IOException
    {
    try
      {
      handleRequest(req, resp);
      }
    catch (Exception e)
      {
      Utility.printStackTrace(e);
      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      }
    }

  public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
      throws IOException, Exception
    {
    if (noDataSourceAvailable())
      return;

    // A non-null command array takes priority: the commands are sent back instead of field values,
    // and no query runs.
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

    // serials go straight into the SQL, so only a list of numbers is accepted
    if (serialParam != null && !serialParam.matches("[0-9,\\s-]*"))
      {
      // A value such as "12, 15" passes and "12 or 1=1" does not. A missing serials parameter is
      // not checked here.
      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      return;
      }

    NCWDataSourceFactory factory = NCWDataSourceFactory.getInstance();
    NCWDataSource dataSource = factory.getDataSource(dataSourceParam);

    Vector fields = new Vector();
    // A missing "fields" parameter makes the tokenizer throw a NullPointerException, which the
    // caller turns into a 400 status.
    StringTokenizer st = new StringTokenizer(fieldsParam, ",");
    // The buffer starts with a comma so the list can follow "Serial" in the select. Only names
    // that pass the descriptor check are added, each followed by a comma.
    StringBuffer sb = new StringBuffer( "," );
    String queryFields = fieldsParam;

    NCWTableReference tableRef = new NCWTableReference("alerts",
        "status");
    while (st.hasMoreTokens())
      {
      String nextToken = st.nextToken();

      NCWFieldAddress address = new NCWFieldAddress(tableRef,
          nextToken);

      // Assumes the data source is relational. A name that has no field descriptor in
      // alerts.status is logged and left out of both the query and the fields vector, so the two
      // stay in the same order.
      if ( ( (NCWRelationalDataSource) dataSource).getFieldDescriptor(address)
          != null)
        {
        fields.add(nextToken);
        sb.append(nextToken);
        sb.append(",");
        }
      else
        {
        Utility.debug(2, "FieldRequestHandler " +
            "Field " + nextToken + " does not exist in the " + dataSourceParam + " " +
            "ObjectServer. Ignoring this field for client tool field query.");
        }
      }
    // Drops the trailing comma. For example, "Node,Bogus,Summary", where Bogus is not a field,
    // gives ",Node,Summary,", which becomes ",Node,Summary". If no name passes, the result is an
    // empty string.
    if ( sb.toString().endsWith(",") )
      {
      queryFields = sb.substring(0, sb.length() - 1);
      }
    else
      queryFields = sb.toString();
    HttpSession session = req.getSession();
    NCWConnectionSessions connectionSessions = (NCWConnectionSessions)
        session.getValue("datasource.connectionsessions");

    String[] args =
        {
        queryFields, serialParam};
    // With fields ",Node,Summary" and serials "1,2" this gives "select Serial ,Node,Summary from
    // alerts.status where Serial in ( 1,2 );".
    String querySQL = MessageFormat.format(FIELD_SQL_QUERY, args);
    NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest();
    request.setConnectionSessions(connectionSessions);
    request.setSQL(querySQL);

    try
      {
      NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.
          doQuery(request);
      List results = result.getResultsList();
      processResults(resp, results, fields);
      }
    catch (Exception e)
      {
      Utility.printStackTrace(e);
      LogFile.println("FieldRequestHandler.processRequest() caught Exception: " + e.getMessage());

      resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      }
    }

  /**
   * Column 0 of each row is the serial, and column j (j ≥ 1) is named by fields[j - 1]. This
   * matches because the select lists Serial first and then the validated fields in order.
   */
  private void processResults(HttpServletResponse resp, List results, Vector fields)
    {
    Nova transaction = new Nova("transaction");
    transaction.setProperty("timestamp",
                            new Long(NCWTimeProvider.getInstance().
                                      getCurrentTime()));

    Object[] resultRow = null;
    Iterator i = results.iterator();

    while (i.hasNext())
      {
      resultRow = (Object[]) i.next();
      Nova serial = new Nova("Serial");
      serial.setProperty("value", resultRow[0]);

      Nova field = null;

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
