/*
 * Adds a journal entry to one or more alert rows and then returns the updated alert information.
 * doGet first checks the session and whether any data source exists. Commands queued for this
 * session take priority and are returned instead. Otherwise it checks the user against the UserBox
 * singleton, finds the data source and that source's OS user, and builds an update request. The
 * request carries the session's connection sessions, the journal text and the comma-split serials.
 * Most failure paths only log and leave the response body empty.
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

public class AddJournal extends AelServlet {
    /**
     * Set once in init from the UserBox singleton and used only for the AEL user check.
     */
    protected UserBox _userBox;

    /** Initialize this servlet */

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        _userBox = UserBox.getInstance();
    }

    /**
     * Handle a GET request.
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException {
        setNoCache(resp);
        if(!validateSession(req, resp)) return;
               

        if(noDataSourceAvailable())
            return;

        // When commands are pending, the journal parameters in this request are ignored and only
        // the command Nova is sent.
        Command[] commands = getCommandsForUser(req);
        if(commands != null) {
            Nova commandNova;
            commandNova = constructCommandNova(commands);
            writeObjectToClient(resp, commandNova);
            return;
        }
        
        String userName = getUserName(req, resp);
        String[] rowIDs = null;
        
        // We scan for Serials
        String Serials = req.getParameter("serials");
        String dataSourceName = req.getParameter("datasource");

        HttpSession session = req.getSession();

        // A refused user gets no response body; the attempt is only written to the log.
        if(!_userBox.isAelUser(userName)){
            LogFile.println("Unauthorized attempt by " + userName + " to add a journal entry to serials " + Serials);
            return;
        }

        // The connection sessions come from the HTTP session and are passed on unchanged,
        // including null when the attribute was never set.
        NCWConnectionSessions connectionSessions =
            (NCWConnectionSessions)session.getAttribute("datasource.connectionsessions");
        NCWDataSource dataSource;
        NCWOSUser     osUser = null;

        // A failed data source lookup or config cast is reported at debug level 0 and ends the
        // request without a response.
        try {
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
            NCWOSUsers  users = ((NCWOSConfig)  dataSource.getDataSourceConfig()).getUsers();
            osUser = users.getUser(userName);
        } catch(Exception e) {
            Utility.debug(0, "ObjectServer '" + dataSourceName + "' unavailable for adding journal entry: " + e.getMessage());
            return;
        }

        try {
            // A missing "serials" parameter makes the tokenizer throw NullPointerException, which
            // the catch below logs.
            rowIDs = getSerials(Serials);
            NCWJournalUpdateRequest updateRequest = new NCWJournalUpdateRequest();
            updateRequest.setConnectionSessions(connectionSessions);
            updateRequest.setJournalEntry(req.getParameter("journal"));
            updateRequest.setRowIdentifiers(rowIDs);
            updateRequest.setUserID(osUser);
            NCWUpdateResponse updateResponse = dataSource.doUpdate(updateRequest);
            // Status 0 counts as success. Only then is the alert information written, using the
            // original serials string rather than the split row IDs.
            if(updateResponse.getStatus()==0) {
                InformationHandler ih = new InformationHandler(req);
                ih.fetchInformation(resp, Serials);
            }
            else {
                LogFile.println("Failed to add journal entry for Serials " + Serials + ": Response code " +
                    updateResponse.getStatus());
            }
        } catch(Exception e) {
            Utility.printStackTrace(e);
            LogFile.println("Failed to add journal entry for Serials " + Serials);
        }
    }
    
    private String[] getSerials(String Serials) {
        // Empty tokens are skipped, so "12,,34," gives ["12","34"] and an empty string gives a
        // zero-length array.
        StringTokenizer st = new StringTokenizer(Serials, ",");
        Vector          v  = new Vector();
        String          s;
    
        while(st.hasMoreTokens()) {
            s = st.nextToken();
            v.add(s);
        }
        return (String[])(String[])v.toArray(new String[v.size()]);
    }
}
