/*
 * Appends one journal entry to the alerts named by a comma-separated serials parameter on a named
 * data source. Queued client commands for the session take precedence over everything else.
 * Otherwise the caller must pass the AEL check in the shared UserBox. The data source and the
 * caller's OS user are then resolved, and an NCWJournalUpdateRequest carrying the session's
 * connection sessions is submitted. On status 0, the alert information for the same serials is
 * written back through InformationHandler.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWJournalUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to add a journal entry
 */
public class AddJournal extends AelServlet {
  /**
   * UserBox singleton fetched once in init and consulted on every request to decide whether the
   * caller may add journal entries.
   */
  protected UserBox _userBox;

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    _userBox = UserBox.getInstance();
  }
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
	  setNoCache(resp);

	  if (!validateSession(req, resp)) {
		  return;
	  }

	  // When the session has any pending commands they are sent instead, and the journal
	  // parameters are not read at all on that request.
	  Command[] commands = getCommandsForUser(req);
	  if (commands != null) {
		  Nova commandNova = constructCommandNova(commands);
		  writeObjectToClient(resp, commandNova);
		  return;
	  }

	  String username = getUserName(req, resp);
	  String serialParam = req.getParameter("serials");
	  String dataSourceName = req.getParameter("datasource");
	  HttpSession session = req.getSession();
	  // A caller who is not an AEL user is only logged; the method returns without writing
	  // anything to the response.
	  if (!_userBox.isAelUser(username)) {
		  LogFile.println(
			  "Unauthorized attempt by " + username + " to add a journal entry to serials " + serialParam
		  );
		  return;
	  }

	  // Connection sessions stored in the HTTP session under this key go into the update request;
	  // getValue yields null when nothing was stored.
	  NCWConnectionSessions connectionSessions = (NCWConnectionSessions) session.getValue("datasource.connectionsessions");
	  NCWDataSource dataSource = null;
	  NCWOSUser osUser = null;
	  // Any failure resolving the data source, its config or the user ends the request after a
	  // debug message, before an update is attempted.
	  try {
		  dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
		  NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
		  osUser = users.getUser(username);
	  } catch (Exception e) {
		  Utility.debug(0, "ObjectServer '" + dataSourceName + "' unavailable for adding journal entry: " + e.getMessage());
		  return;
	  }

	  try {
		  String journalEntry = req.getParameter("journal");
		  String[] serialNums = getSerials(serialParam);
		  NCWJournalUpdateRequest updateRequest = new NCWJournalUpdateRequest();
		  updateRequest.setConnectionSessions(connectionSessions);
		  updateRequest.setJournalEntry(journalEntry);
		  updateRequest.setRowIdentifiers(serialNums);
		  updateRequest.setUserID(osUser);
		  NCWUpdateResponse updateResponse = dataSource.doUpdate(updateRequest);
		  // Status 0 is treated as success; any other status is only logged with its code.
		  if (updateResponse.getStatus() == 0) {
			  InformationHandler handler = new InformationHandler(req);
			  handler.fetchInformation(resp, serialParam);
		  }
		  else {
			  LogFile.println("Failed to add journal entry for Serials " + serialParam + ": Response code " + updateResponse.getStatus());
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  LogFile.println("Failed to add journal entry for Serials " + serialParam);
	  }
  }
  /**
   * Split a string of comma-separated values into serials values.
   * No error checking is done, so it is assumed that the serial strings
   * are OK from above. The serials are kept as strings.
   */
  private String[] getSerials(String serialParam) {
      // StringTokenizer skips empty tokens, so "12,,34," yields ["12","34"].
      StringTokenizer st = new StringTokenizer(serialParam, ",");
      Vector v = new Vector();
      while (st.hasMoreTokens()) {
          String serial = st.nextToken();
          v.add(serial);
      }
      return (String[]) v.toArray(new String[v.size()]);
  }

}
