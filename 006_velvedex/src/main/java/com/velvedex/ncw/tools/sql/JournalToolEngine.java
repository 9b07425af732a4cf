/*
 * Takes a row serial, journal text and username from a tool request Nova, finds the named data
 * source and its user, and submits a journal update for that one row. Outcomes are reported as
 * "result" and "resultcomment" properties on a new "row" Nova, not thrown. A missing row, text or
 * user gives invalidToolExec, a missing datasource gives invalidDatasource, and config errors or a
 * non-zero update status give toolExecFailed. Any other exception falls to the outer catch.
 */
package com.velvedex.ncw.tools.sql;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWJournalUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.tools.NCWToolEngine;

/**
 * Implements tools that add a journal entry to a row. The journal text is
 * taken from the "journal" child of the tool request and is written against
 * the row identified by the request's serial in the specified data source.
 */
public class JournalToolEngine implements NCWToolEngine {

  public Nova execute(Nova toolRequest) {
    Nova response = new Nova("row");
    String rowID = (String)toolRequest.getAttributeValueByName("serial");
    
    try {
      // With no "journal" child, get(0) throws and the outer catch reports the request as not
      // configured.
      Nova toolExec = (Nova)toolRequest.getChildrenByName("journal").get(0);
      String journalValue = null;
      // we can't assume there will be an entry, but there won't be lots either
      Nova text = toolExec.getNovaAt(0);
      if (text!=null) {
      	journalValue = (String)text.getAttributeValueByName("value");
      }

      String username = (String)toolRequest.getAttributeValueByName(
          "username");

      // All three values are needed before any data source work starts.
      if (rowID != null && journalValue!=null && username != null) {
      	// The data source name comes from a property, while serial and username come from
      	// attributes.
      	String dsName = (String) toolRequest.getProperty("datasource");

 				if (dsName!=null) {

				  try {
						NCWConnectionSessions connectionSession = (NCWConnectionSessions)
								toolRequest.getAttributeValueByName(
								"ncwConnectionSession");

						NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(
						    dsName);

						NCWOSConfig config = (NCWOSConfig)
								ds.getDataSourceConfig();

						NCWOSUsers users = config.getUsers();
						NCWOSUser user = users.getUser(username);
						
						// create the journal update request
						NCWJournalUpdateRequest req = new NCWJournalUpdateRequest();
						// The request takes an array of row identifiers; this tool always sends
						// exactly one.
						Object[] rows = {rowID};
						req.setRowIdentifiers(rows);
						req.setUserID(user);
						req.setJournalEntry(journalValue);
						req.setConnectionSessions(connectionSession);

				    NCWUpdateResponse resp = ds.doUpdate(req);

				    // Any non-zero status counts as failure.
				    if (resp.getStatus() != 0) {
				      response.setProperty("result", "toolExecFailed");

				      response.setProperty("resultcomment",
				                           "Journal execution failed");
				    } else {
				      response.setProperty("result", "ok");
				    }
				  }
				  catch (NCWDataSourceConfigException ex1) {
				    response.setProperty("result", "toolExecFailed");
				    response.setProperty("resultcomment", "Journal execution failed, error returned as (" + ex1.getMessage() + ")");
				  }

			  } else {
					response.setProperty("result", "invalidDatasource");
					response.setProperty("resultcomment", "No data source specified");
			  }

      } else {
        response.setProperty("result", "invalidToolExec");
        // The checks run in this order, so the comment names only the first missing value; for
        // example, with both row and text absent, only the row message is set.
        if (rowID == null) {
          response.setProperty("resultcomment",
                               "Journal execution requires a row to execute against");
        } else if (journalValue == null) {
          response.setProperty("resultcomment",
                               "Journal execution requires some journal text to add");
        } else {
          response.setProperty("resultcomment",
                               "User not set, unable to locate correct datasources");
        }
      }
    } catch (Exception e) {
      response.setProperty("result", "invalidToolExec");
      response.setProperty("resultcomment", 
          "row not correctly configured (unable to locate tool execution structure)");
      e.printStackTrace();
    }
    return response;
  }

}
