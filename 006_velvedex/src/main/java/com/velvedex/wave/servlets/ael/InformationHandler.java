/*
 * Builds the alert-information reply for a list of alert serials. The constructor captures the
 * request and the connection sessions from the HTTP session; then fetchInformation or
 * handleTextRequest calls buildTransaction. buildTransaction picks a data source, records whether
 * the user can be looked up in it, and has buildAlertList read status, details and journal rows
 * for the serials with three sessioned SQL queries. Each status row becomes an "alert" Nova with
 * field, detail and journal children, which are matched to the other two result lists by
 * Identifier and Serial. The finished tree is either sent with writeObjectToClient or returned to
 * the caller.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each instance holds the request passed to its constructor and reads its parameters and session
 * values in later calls.
 */
public class InformationHandler extends AelServlet {

    private Locale _locale = null;
    private HttpServletRequest _req = null;
    /**
     * Status query template: {0} is the column list, {1} the qualified table, {2} the serial list
     * pasted in verbatim and {3} the sort column.
     */
    private static final String FIELD_SQL_QUERY = "select {0} from {1} where Serial in ( {2} ) order by {3} asc;";
    /**
     * Details are keyed by Identifier rather than Serial, so the subquery maps the requested
     * serials to their status Identifiers. Ordering by Identifier and then Sequence keeps each
     * alert's detail rows together and in order.
     */
    private static final String DETAILS_SQL_QUERY = "select {0} from {1} where Identifier in (select Identifier from alerts.status where Serial in ( {2} )) order by Identifier, Sequence;";
	private NCWTableReference _journalTableRef = new NCWTableReference("alerts", "journal");
	private NCWTableReference _detailsTableRef = new NCWTableReference("alerts", "details");
	private NCWTableReference _statusTableRef = new NCWTableReference("alerts", "status");
	/**
	 * Journal rows are matched back to alerts by Serial and ordered by Chrono, so each alert's
	 * journal rows come out in Chrono order.
	 */
	private static final String JOURNAL_SQL_QUERY = "select * from {0} where Serial in ( {1} ) order by Chrono asc;";
    static private InformationHandler _instance = null;
    /**
     * Attached to every query request so the queries run through the sessions stored at login.
     */
    private NCWConnectionSessions _connectionSessions = null;

    public
    InformationHandler(HttpServletRequest req) {
        _req = req;
        HttpSession session = req.getSession();
        // Both values are read with the session's getValue, so a session that lacks them leaves
        // these fields null.
        _locale = (Locale) session.getValue("login.locale");
        _connectionSessions = (NCWConnectionSessions) session.getValue("datasource.connectionsessions");
    }

    public  
    void fetchInformation(HttpServletResponse resp, String serialList)
    throws
    IOException,
    ServletException,
    Exception {

        // When the base servlet returns commands for this user, only those commands are sent and
        // no alert data is read.
        Command[] commands = getCommandsForUser(_req);
        Nova commandNova = null;
        if (commands != null) // fast way out, again!
        {
            commandNova = constructCommandNova(commands);
            writeObjectToClient(resp, commandNova);
            return;
        }    

        // A missing or empty datasource parameter makes buildTransaction use the factory's default
        // source.
        String dataSourceName = _req.getParameter("datasource");
        Nova transaction = buildTransaction(serialList, dataSourceName, getUserName(_req, resp));
        writeObjectToClient(resp, transaction);

    }

    /**
     * Returns the transaction instead of writing it, and takes the user name from the session's
     * login.name rather than from getUserName.
     */
    public
    Nova handleTextRequest(String serialList, String dataSourceName) throws Exception {
        // getSession(true) creates a session when none exists; in that case login.name is absent
        // and userName is null.
        HttpSession sess = _req.getSession(true);
        _req.setCharacterEncoding("UTF-8");
        String userName = (String) sess.getValue("login.name");
        return buildTransaction(serialList, dataSourceName, userName);
    }

    private
    Nova buildTransaction(String serialList, String dataSourceName, String userName) throws Exception {
        Nova transaction = new Nova("transaction");
        // The timestamp is the current time in milliseconds since the epoch.
        transaction.setProperty("timestamp", new Long(Calendar.getInstance().getTime().getTime()));
        Nova alertInfo = new Nova("alertinfo");
        alertInfo.setProperty("datasource", dataSourceName);
        NCWDataSource dataSource = null;
        // A null or empty name falls back to the default data source.
        if (dataSourceName != null && !"".equals(dataSourceName)) {
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        } else {
            dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
        }
        //needed to work out isWritable
        try {
            // Writability depends only on whether this lookup throws. Any normal return gives
            // true; any exception, including a failed cast of the config, gives false.
            NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
            users.getUser(userName);
            alertInfo.setProperty("iswriteable", new Boolean(true));

        }
        catch (Exception e) {
            e.printStackTrace();
            alertInfo.setProperty("iswriteable", new Boolean(false));
        }
        // alertInfo is attached before the alerts are built, so if buildAlertList throws part-way,
        // the alerts added so far are still sent and the error is only logged.
        transaction.addNova(alertInfo);   
        try {      
            buildAlertList(alertInfo, serialList, dataSource); 
        }
        catch (Exception e) {
            e.printStackTrace();
            LogFile.println("InformationHandler.buildTransaction() caught exception" +
                            e.getMessage());
        }       
        return transaction;
    }
  
    /**
     * All three queries run before any alert Nova is built, so a failing query leaves alertInfo
     * with no alerts at all.
     */
    protected
    void buildAlertList(Nova alertInfo,
                        String serialList,
                        NCWDataSource dataSource)
    throws
    Exception {
        NCWConversions conversions = null;

        ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();

        // The order of these titles fixes the column order of the status query, so resultRow[j]
        // lines up with fieldTitles[j] in writeInfoFields.
        String[] fieldTitles = ((NCWRelationalDataSource) dataSource).getFieldNames(_statusTableRef); // this gets status table immediately    

        // set up the sorting options for fields
        boolean sortinfo = Boolean.getBoolean("eventlist.information.fields.sort");
        // Boolean.getBoolean is true only when the system property equals "true" in any case.
        // Sorting happens before the query is built, so column positions stay consistent.
        if (sortinfo) {
            fieldTitles = Utility.sortStringArray(fieldTitles);

        }
        // The position is looked up after sorting because sorting can move the Serial column.
        int statusSerialPosition = getIDPosition(fieldTitles, "Serial");

        /////////////// DETAILS INFORMATION ///////////////////////////////////////////////
        String[] detailTitles = getDetailTitles((NCWRelationalDataSource) dataSource);

        Vector journalTitles = new Vector();
        // Only the returned Serial position is used to read journal rows; the journal query
        // selects every column in table order.
        int journalSerialPosition = getJournalTitles(journalTitles, (NCWRelationalDataSource) dataSource);

        // Validation runs before any SQL is built from serialList.
        checkSerialList(serialList);

       // Each result list covers every requested serial; the loop below splits the rows out per
       // alert.
       List fieldSqlResult = getFieldData(serialList,dataSource, fieldTitles);
        List detailSqlResult = getDetailData(serialList, dataSource, detailTitles); 
        List journalSqlResult = getJournalData(serialList, dataSource);  

        Iterator i = fieldSqlResult.iterator();

        while (i.hasNext()) {
            Object[] resultRow = (Object[]) i.next();
            Nova alert = new Nova("alert");
            alertInfo.addNova(alert);
            // The serial is parsed through its string form, so a non-integer value throws
            // NumberFormatException and ends the whole list.
            alert.setProperty("Serial", new Integer(resultRow[statusSerialPosition].toString()));

	     writeInfoFields(alert,resultRow,fieldTitles,statusSerialPosition,dataSource);

            writeDetails(alert, resultRow, detailSqlResult, detailTitles, fieldTitles, dataSource);

            writeJournals(alert,resultRow,journalSqlResult,journalTitles, journalSerialPosition, statusSerialPosition, dataSource, conversions);
            
        }

    }

    // the serial list is pasted into the SQL text, so only numeric lists are accepted
    private
    void checkSerialList(String serialList)
    {
        // A null or empty list passes; "12, 13" passes, while "12a" throws.
        if (serialList != null && !serialList.matches("[-0-9,\\s]*")) {
            throw new IllegalArgumentException("Invalid serial list");
        }
    }


    private
    List  getFieldData(String serialList, NCWDataSource dataSource, String[] fields) throws Exception
    {
    
       // Every name is followed by a space and every name but the last by a comma. For example,
       // Serial and Node give "Serial, Node ", which forms select Serial, Node  from alerts.status
       // where Serial in ( 5,9 ) order by Serial asc;
       StringBuffer fieldBuf = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            fieldBuf.append(fields[i]);
            if (i != fields.length - 1) {
                fieldBuf.append(",");
            }
            fieldBuf.append(" "); // add space
        }

        Object[] args = new Object[]{fieldBuf,
                                    _statusTableRef.getDatabaseName() + "." + _statusTableRef.getTableName(),
                                     serialList,
                                     "Serial"};

        String sql = MessageFormat.format(FIELD_SQL_QUERY, args);
        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(sql);
        request.setIsSessioned(true);
        request.setConnectionSessions(_connectionSessions);
        NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
       return result.getResultsList();
    }

    private
    List getDetailData(String serialList, NCWDataSource dataSource, String[] detailTitles) throws Exception
    {
        List data = null;
         StringBuffer sb = new StringBuffer();
        
            // Unlike the status column list, no spaces are added, so A, B and C join as "A,B,C".
            for (int i = 0; i < detailTitles.length; i++) {
                sb.append(detailTitles[i]);
                if (i != detailTitles.length - 1) {
                    sb.append(",");
                }
            }

            Object[] args = new Object[]{
                sb,
                _detailsTableRef.getDatabaseName() + "." + _detailsTableRef.getTableName(),
                serialList};
            String str = MessageFormat.format(DETAILS_SQL_QUERY, args);

            NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(str);
            request.setConnectionSessions(_connectionSessions);
            request.setIsSessioned(true);
            NCWSimpleSQLQueryResult queryResult = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
             data = queryResult.getResultsList();
        return data;
    }

    private
    List getJournalData(String serialList, NCWDataSource dataSource) throws Exception
    {

        Object[] args = new Object[]{
                                    _journalTableRef.getDatabaseName() + "." + _journalTableRef.getTableName(),
                                    serialList};

        String sql = MessageFormat.format(JOURNAL_SQL_QUERY, args);
        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(sql);
        request.setIsSessioned(true);
        request.setConnectionSessions(_connectionSessions);
        NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
        return result.getResultsList();
    }

    private
    void writeInfoFields(Nova alert,Object[] resultRow, String[] fieldTitles, int statusSerialPosition, NCWDataSource dataSource) {
                    Nova fieldData = new Nova("fieldData");
                    alert.addNova(fieldData);
                    // The fieldData property holds only this row's serial value, not its other
                    // columns.
                    fieldData.setProperty("fieldData", resultRow[statusSerialPosition]);
                    Nova titles = new Nova("titles");
                    fieldData.addNova(titles);
                    Nova title1 = new Nova("title");
                    titles.addNova(title1);
                    title1.setProperty("fieldName", "field");
                    title1.setProperty("fieldTitle", "Field");
                    Nova title2 = new Nova("title");
                    titles.addNova(title2);
                    title2.setProperty("fieldName", "value");
                    title2.setProperty("fieldTitle", "Value");

                    Nova data = new Nova("data");
                    fieldData.addNova(data);

                    // One row is written per status column. The query selects exactly fieldTitles,
                    // so resultRow and fieldTitles have the same length.
                    for (int j = 0; j < resultRow.length; j++) {
                        Nova row = new Nova("row");
                        data.addNova(row);
                        row.setProperty("field", fieldTitles[j]);
                        row.setProperty("value", resultRow[j]);

                        NCWFieldAddress fieldAddress = new NCWFieldAddress(_statusTableRef, fieldTitles[j]);
                        NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(fieldAddress);

                        // Columns without a descriptor get no fieldType property.
                        if (fieldDes != null)
                        {
                            row.setProperty("fieldType", new Integer(fieldDes.getFieldType()));
                        }
                    }          
    }

    /**
     * Builds one detailData child listing the Name/Detail pairs of every details row whose
     * Identifier equals this alert's Identifier.
     */
    private
    void writeDetails(Nova alert, Object[] resultRow,
                List detailSqlResult, String[] detailTitles, String[] fieldTitles, NCWDataSource dataSource) {
            
            // getIDPosition returns 1 for a missing name, so a details table without Identifier,
            // Name or Detail reads column 1 in its place.
            int detailsIdentifierPosition = getIDPosition(detailTitles, "Identifier");
            int detailsNamePosition = getIDPosition(detailTitles, "Name");
            int detailsValuePosition = getIDPosition(detailTitles, "Detail");
            int statusRowIdentifierPostion = getIDPosition(fieldTitles, "Identifier" );
            Nova detailData = new Nova("detailData");
            alert.addNova(detailData);
            Nova titles = new Nova("titles");
            detailData.addNova(titles);
            Nova title1 = new Nova("title");
            titles.addNova(title1);
            title1.setProperty("fieldName", "field");
            title1.setProperty("fieldTitle", "Field");
            Nova title2 = new Nova("title");
            titles.addNova(title2);
            title2.setProperty("fieldName", "value");
            title2.setProperty("fieldTitle", "Value");


            Nova data = new Nova("data");
            detailData.addNova(data);


            /////////////////Fill in data for the detail information/////////////////////////////
              int detailCount = 0;
              // The whole detail list is scanned for every alert and nothing is removed from it,
              // so the work grows with the number of alerts times the number of detail rows.
              while(  detailCount < detailSqlResult.size())
              {   
                  Object[] detailSearch = (Object[])detailSqlResult.get(detailCount);
                    // Identifiers are compared by their string forms; a compareTo result of 0
                    // means the strings are exactly equal.
                    int compResult = resultRow[statusRowIdentifierPostion].toString().compareTo( detailSearch[detailsIdentifierPosition].toString() );
                  if( compResult == 0) // equal comparison 
                 {
                      // copy search into entry
                      Object[] detailEntry = detailSearch;
                      
                      Nova row = new Nova("row");
                      data.addNova(row);
                      row.setProperty("field", detailEntry[detailsNamePosition]);
                      row.setProperty("value", detailEntry[detailsValuePosition]);
                     
                     try
                     {                                   
                      // Detail names are looked up as columns of the status table; a name that is
                      // not a status column gives either no descriptor or an exception.
                      NCWFieldAddress fieldAddress = new NCWFieldAddress(_statusTableRef, detailEntry[detailsNamePosition].toString());
                      NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(fieldAddress);
                      if (fieldDes != null)
                      {
                        row.setProperty("fieldType", new Integer(fieldDes.getFieldType()));
                      }
                     }
                     catch( Exception e) {
                     	// Any failure in the lookup gives the fixed fieldType value 2 instead of
                     	// leaving the property unset.
                     	row.setProperty("fieldType", new Integer(2));
                     }
                  }
                  detailCount++;
              }       // while adding details  
              ///////////////////////end adding details ////////////////////////////////////////////


    }

    /**
     * Adds one journalData child with one row per matching journal entry; each row's text is built
     * from the user, the time and the entry text.
     */
    private
    void writeJournals(Nova alert,
                       Object[] resultRow,
                       List journalSqlResult,
                       List journalTitles,
		       int journalSerialPosition,
                       int statusSerialPosition,
                       NCWDataSource dataSource,
                       NCWConversions conversions) {
        Nova journalData = new Nova("journalData");
        alert.addNova(journalData);
        Nova titles = new Nova("titles");
        journalData.addNova(titles);
        Nova title1 = new Nova("title");
        titles.addNova(title1);
        title1.setProperty("fieldName", "journal");
        title1.setProperty("fieldTitle", "Journal Details");


        Nova data = new Nova("data");
        journalData.addNova(data);

        // process journals
        Iterator journalIterator = journalSqlResult.iterator();

        while (journalIterator.hasNext()) {
            Object[] journalEntry = (Object[]) journalIterator.next();
            // A journal row matches this alert when its Serial column equals the status Serial,
            // compared as strings.
            int compResult = resultRow[statusSerialPosition].toString().compareTo(journalEntry[journalSerialPosition].toString());

            if (compResult == 0) // equal comparison - add journal to this alert
            {
                String dateString = null;
                try {
                    // Column 3 is read as seconds, so 60 becomes 60000 ms before formatting. A
                    // non-numeric value is shown as its raw text.
                    long longDate = Long.parseLong(journalEntry[3].toString());
		    longDate *= 1000; //convert to millisec from secs 
                    dateString = new Date(longDate).toString();
                }
                catch (NumberFormatException nfe) {
                    dateString = journalEntry[3].toString();
                }

                // Matched rows are removed from the shared list, so later alerts scan only
                // unmatched journals. This needs a result list whose iterator supports remove.
                journalIterator.remove();

                Nova row = new Nova("row");
                data.addNova(row);
                // The raw text of column 2 is kept as the username if both lookups below fail.
                String username = journalEntry[2].toString();
                try {
                    try {
                        // A ClassCastException when column 2 is not an Integer, or any failure of
                        // the conversion lookup, falls through to the user lookup in the inner
                        // catch.
                        NCWConversionKey key = new NCWConversionKey("OwnerUID", ((Integer) journalEntry[2]).intValue());

                        // This below is for the conversion table from NCO
                        NCWConversion conversion = conversions.getConversion(key);

                        username = conversion.getConversion(); // replace username with found entry. 

                    }
                    catch (Exception e) {
                        // no conversion found, look the user up instead
                        NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
                        NCWOSUser user = users.getUser(((Integer) journalEntry[2]).intValue());
                        username = user.getUsername();
                    }
                } catch (Exception e) {
                    // If the user lookup fails as well, the raw column 2 text is kept.
                    username = journalEntry[2].toString();
                }
                // The first line is "user : date". Columns 4 onward follow, joined with no
                // separator; empty strings are skipped, while a null column appends "null".
                String journal = username + " : " + dateString + "\n";
                for (int j = 4; j < journalEntry.length; j++) {
                    if (!"".equals(journalEntry[j])) {
                        journal += "" + journalEntry[j];
                    }
                }

                row.setProperty("journal", journal);
            }  // end add journal
        }      // end usedJournal              
    }

    protected int getIDPosition(String[] fieldTitles,
               String fieldName)
    {
        // Returns 1 when the name is absent. With duplicates the last match wins, so [A, Serial,
        // B, Serial] gives 3.
        int statusSerialPosition = 1;

         for (int i = 0; i < fieldTitles.length; i++) {
            String title = fieldTitles[i];
             
            if (fieldName.equals(title)) {
                statusSerialPosition = i;
            }
        }

        return statusSerialPosition;
    }

    protected String[] getDetailTitles(NCWRelationalDataSource dataSource)
    {
        String[] detailTitles = null;
       try {
        // On any Throwable the error is logged and detailTitles stays null. That null is returned,
        // or passed to the sort when details sorting is on.
        detailTitles = dataSource.getFieldNames( _detailsTableRef);
        }catch(Throwable t)
        {
            t.printStackTrace();
            LogFile.println("InformationHandler.getDetailTitles() caught Throwable: " +
                            t.getMessage());
        }

        // set up the sorting options for details
        boolean sortDetails = Boolean.getBoolean("eventlist.information.details.sort");
        // This sort is switched by its own system property, separate from the status field sort,
        // and it sets the column order of the details query.
        if (sortDetails) {
            detailTitles = Utility.sortStringArray(detailTitles);

        }

    return detailTitles;
    }

    protected int getJournalTitles(Vector journalTitles,
            NCWRelationalDataSource dataSource)
    {      
        // Uses the same default of 1 as getIDPosition when no Serial column is found or the lookup
        // throws.
        int journalSerialPosition = 1;
        String[] results;
        try {
        results = dataSource.getFieldNames( _journalTableRef);
        if(results != null)
        {
        for (int i = 0; i < results.length; i++) {
            String title = results[i];

            if ("Serial".equals(title)) {
                journalSerialPosition = i;
            }
        }    
        }
        }catch(Throwable t)
        {
            t.printStackTrace();
            LogFile.println("InformationHandler.getJournalTitles() caught Throwable: " +
                            t.getMessage());
        }
        return journalSerialPosition;
    
    }

} //end of Class
