/*
 * Answers requests for the full information of a set of alerts named by a comma-separated serial
 * list. It runs three SQL queries (status fields, details and journal) against the named or
 * default data source and assembles the rows into a Nova tree, which is written to the client or
 * returned. Both entry points, fetchInformation and handleTextRequest, go through
 * buildTransaction, which sets a writability flag and then calls buildAlertList. buildAlertList
 * reads the column names first, because the queries and the later index lookups both depend on
 * their order. It then creates one alert node per status row and attaches that alert's field,
 * detail and journal children. Each instance takes its request, locale and connection sessions
 * from the request passed to the constructor.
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
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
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
 * Handles the construction of alert information etc.
 */
public class InformationHandler extends AelServlet
{
    /**
     * Supplies the translator for the "ael.uiresources" bundle, which localises the column titles
     * in writeInfoFields and writeDetails.
     */
    NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    private Locale _locale = null;
    private HttpServletRequest _req = null;
    /**
     * {0} is the column list built in getFieldData, {1} is the status table, {2} is the raw serial
     * list and {3} is the sort column; the selected columns come back in the order of {0}, so row
     * indices line up with fieldTitles.
     */
    private static final String FIELD_SQL_QUERY = "select {0} from {1} where Serial in ( {2} ) order by {3} asc;";
    /**
     * The details table has no Serial, so rows are picked through the Identifiers of the matching
     * alerts.status rows; ordering by Identifier then Sequence keeps each alert's details in
     * sequence order.
     */
    private static final String DETAILS_SQL_QUERY = "select {0} from {1} where Identifier in (select Identifier from alerts.status where Serial in ( {2} )) order by Identifier, Sequence;";
    private NCWTableReference _journalTableRef = new NCWTableReference("alerts", "journal");
    private NCWTableReference _detailsTableRef = new NCWTableReference("alerts", "details");
    private NCWTableReference _statusTableRef = new NCWTableReference("alerts", "status");
    /**
     * Uses select *, so column positions follow the journal table's own layout; this is why the
     * Serial index is looked up from the full field list and why writeJournals reads columns 2, 3
     * and 4 onward by position.
     */
    private static final String JOURNAL_SQL_QUERY = "select * from {0} where Serial in ( {1} ) order by Chrono asc;";

    private static InformationHandler _instance = null;
    private NCWConnectionSessions _connectionSessions = null;

    private static final String FIELD_COLUMN_TITLE = "Field";
    private static final String VALUE_COLUMN_TITLE = "Value";

    /**
     * Reads the locale and the session's connection sessions once; every later query is issued
     * with these connection sessions.
     */
    public InformationHandler(HttpServletRequest req)
    {
        _req = req;
        HttpSession session = req.getSession();
        _locale = I18NLocale.getLocale(session);
        _connectionSessions = (NCWConnectionSessions) session.getValue("datasource.connectionsessions");
    }

    /**
     * Writes either the command Nova or the alert transaction to the response, never both, and
     * writes nothing when no data source exists.
     */
    public void fetchInformation(HttpServletResponse resp, String serialList) throws IOException, ServletException, Exception
    {
        //If there isn't a default datasource, this is bound to be tricky
        if (noDataSourceAvailable())
            return;

        //Give a hook for commands to intercept the servlet before doing anything else
        Command commands[] = getCommandsForUser(_req);
        // A non-null command list takes over the whole response, so no alert query is run.
        if (commands != null)
        {
            Nova commandNova = constructCommandNova(commands);
            writeObjectToClient(resp, commandNova);
            return;
        }

        String dataSourceName = _req.getParameter("datasource");
        Nova transaction = buildTransaction(serialList, dataSourceName, getUserName(_req, resp));
        writeObjectToClient(resp, transaction);
    }

    /**
     * Just a wrapper for the buildTransaction. Performs no resp
     * stuff.
     * @param serialList list of alert serials to retrieve information for.
     * @param dataSourceName name of the datasource, or empty for the default one.
     */
    public Nova handleTextRequest(String serialList, String dataSourceName) throws Exception
    {
        // The session is created if absent; the user name is read from its "login.name" attribute,
        // which may be null, in which case the user lookup in buildTransaction fails and the alert
        // info is marked as not writeable.
        HttpSession sess = _req.getSession(true);
        // Under the servlet rules this only affects parameters that have not been parsed yet.
        _req.setCharacterEncoding("UTF-8");
        String userName = (String) sess.getValue("login.name");
        return buildTransaction(serialList, dataSourceName, userName);
    }

    /**
     * Builds the transaction → alertinfo → alert tree, stamped with the current time in
     * milliseconds; a null or empty name selects the default data source.
     */
    private Nova buildTransaction(String serialList, String dataSourceName, String userName) throws Exception
    {
        Nova transaction = new Nova("transaction");
        transaction.setProperty("timestamp", new Long(Calendar.getInstance().getTime().getTime()));

        Nova alertInfo = new Nova("alertinfo");
        alertInfo.setProperty("datasource", dataSourceName);
        NCWDataSource dataSource = null;
        if (dataSourceName != null && !"".equals(dataSourceName))
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        else
            dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();

        //Check isWritable
        try
        {
            // Writability is decided by whether the user can be found in the data source config:
            // any exception here, including a missing data source, sets "iswriteable" to false.
            NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
            users.getUser(userName);
            alertInfo.setProperty("iswriteable", new Boolean(true));
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
            alertInfo.setProperty("iswriteable", new Boolean(false));
        }

        // The alertinfo node is attached before the alerts are built, so if buildAlertList throws,
        // the client still gets the alerts added up to the failure.
        transaction.addNova(alertInfo);

        try
        {
            buildAlertList(alertInfo, serialList, dataSource);
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
            LogFile.println("InformationHandler.buildTransaction() caught exception" + e.getMessage());
        }

        return transaction;
    }

// ************************  Methods for Information Node ****************************
    protected void buildAlertList(Nova alertInfo, String serialList, NCWDataSource dataSource) throws Exception
    {
        // Look up the conversions to allow us to translate the ownerUID
        NCWConversions conversions = ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();

        // Get the titles of the information fields and detail fields.
        String[] fieldTitles = ((NCWRelationalDataSource) dataSource).getFieldNames(_statusTableRef);

        // Order field data
        boolean sortinfo = Boolean.getBoolean("eventlist.information.fields.sort");
        if (sortinfo)
            fieldTitles = Utility.sortStringArray(fieldTitles, _locale);

        // Get the index of the unique Serial of the row in the status table
        int statusSerialPosition = getIDPosition(fieldTitles, "Serial");

        // Get detail field titles
        String[] detailTitles = getDetailTitles((NCWRelationalDataSource) dataSource);

        // Get the titles of the journal table
        Vector journalTitles = new Vector();
        // The returned value is the index of Serial in the journal columns, which writeJournals
        // uses to match journal rows to alerts.
        int journalSerialPosition = getJournalTitles(journalTitles, (NCWRelationalDataSource) dataSource);

        // The serial list is put into the SQL text, so it may only hold numbers and separators
        if (serialList != null && !serialList.matches("[0-9,\\s-]*"))
            throw new IllegalArgumentException("Invalid serial list");

        // Execute the SQL commands
        List fieldSqlResult = getFieldData(serialList, dataSource, fieldTitles);

        List detailSqlResult = getDetailData(serialList, dataSource, detailTitles);

        List journalSqlResult = getJournalData(serialList, dataSource);

        Iterator i = fieldSqlResult.iterator();
        while (i.hasNext())
        {
            Object resultRow[] = (Object[]) i.next();
            Nova alert = new Nova("alert");
            alertInfo.addNova(alert);

            // The Serial cell is converted through its text, so a value that does not parse as an
            // int throws NumberFormatException and ends the loop for the remaining rows.
            alert.setProperty("Serial", new Integer(resultRow[statusSerialPosition].toString()));

            // Write fields info to the XML document
            writeInfoFields(alert, resultRow, fieldTitles, statusSerialPosition, dataSource);

            // Write Details to the XML document
            writeDetails(alert, resultRow, detailSqlResult, detailTitles, fieldTitles, dataSource);

            // Write journals to the XML document
            writeJournals(alert, resultRow, journalSqlResult, journalTitles,
                    journalSerialPosition, statusSerialPosition, dataSource, conversions);
        }
    }

    /**
     * Returns a List containing all the alert fields and their data
     */
    private List getFieldData(String serialList, NCWDataSource dataSource, String[] fields) throws Exception
    {
        // Build the SQL fields list
        StringBuffer fieldBuf = new StringBuffer();
        // For fields {"Serial","Node"} the buffer becomes "Serial, Node ", giving "select Serial,
        // Node  from alerts.status where Serial in ( 12,15 ) order by Serial asc;".
        for (int i = 0; i < fields.length; i++)
        {
            fieldBuf.append(fields[i]);
            if (i != fields.length - 1)
                fieldBuf.append(",");
            fieldBuf.append(" ");
        }

        // Build the SQL query string
        Object args[] =
        {
            fieldBuf,
            _statusTableRef.getDatabaseName() + "." + _statusTableRef.getTableName(),
            serialList,
            "Serial"
        };
        String sql = java.text.MessageFormat.format(FIELD_SQL_QUERY, args);

        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(sql);
        // Sessioned requests with the stored connection sessions are used by all three queries
        // alike.
        request.setIsSessioned(true);
        request.setConnectionSessions(_connectionSessions);
        NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
        return result.getResultsList();
    }

    private List getDetailData(String serialList, NCWDataSource dataSource, String detailTitles[]) throws Exception
    {
        List data = null;
        // Build the SQL fields list
        StringBuffer sb = new StringBuffer();
        // For titles {"Identifier","Name","Detail"} this yields "Identifier,Name,Detail", so
        // detail row columns follow detailTitles order.
        for (int i = 0; i < detailTitles.length; i++)
        {
            sb.append(detailTitles[i]);
            if (i != detailTitles.length - 1)
                sb.append(",");
        }
        Object args[] =
        {
            sb,
            _detailsTableRef.getDatabaseName() + "." + _detailsTableRef.getTableName(),
            serialList,
        };

        String requestStr = java.text.MessageFormat.format(DETAILS_SQL_QUERY, args);

        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(requestStr);
        request.setConnectionSessions(_connectionSessions);
        request.setIsSessioned(true);

        NCWSimpleSQLQueryResult queryResult = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
        data = queryResult.getResultsList();


        return data;
    }

    private List getJournalData(String serialList, NCWDataSource dataSource) throws Exception
    {
        // Build the SQL query string
        Object args[] =
        {
            _journalTableRef.getDatabaseName() + "." + _journalTableRef.getTableName(),
            serialList
        };
        String sql = java.text.MessageFormat.format(JOURNAL_SQL_QUERY, args);

        // Do the SQL query
        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(sql);
        request.setIsSessioned(true);
        request.setConnectionSessions(_connectionSessions);
        NCWSimpleSQLQueryResult result = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);

        return result.getResultsList();
    }

    /**
     * Write all the alert fields to the xml document
     */
    private void writeInfoFields(Nova alert, Object[] resultRow, String[] fieldTitles, int statusSerialPosition, NCWDataSource dataSource)
    {
        // The translator returns the given English default when the key is missing from the
        // bundle.
        NCWTranslator translator = _tranFactory.getTranslator(_locale, "ael.uiresources");

        Nova fieldData = new Nova("fieldData");
        alert.addNova(fieldData);
        // The fieldData node carries this alert's Serial value as its property.
        fieldData.setProperty("fieldData", resultRow[statusSerialPosition]);

        Nova titles = new Nova("titles");
        fieldData.addNova(titles);

        Nova title1 = new Nova("title");
        titles.addNova(title1);
        title1.setProperty("fieldName", "field");
        title1.setProperty("fieldTitle", translator.str("information.fieldstab.columntitle.field", FIELD_COLUMN_TITLE));

        Nova title2 = new Nova("title");
        titles.addNova(title2);
        title2.setProperty("fieldName", "value");
        title2.setProperty("fieldTitle", translator.str("information.fieldstab.columntitle.value", VALUE_COLUMN_TITLE));

        Nova data = new Nova("data");
        fieldData.addNova(data);

        // Pairs each column value with its title by index, which holds because getFieldData
        // selected the columns in fieldTitles order.
        for (int j = 0; j < resultRow.length; j++)
        {
            Nova row = new Nova("row");
            data.addNova(row);
            row.setProperty("field", fieldTitles[j]);
            row.setProperty("value", resultRow[j]);
            NCWFieldAddress fieldAddress = new NCWFieldAddress(_statusTableRef, fieldTitles[j]);
            NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(fieldAddress);
            // fieldType is omitted when the status table has no descriptor for the column.
            if (fieldDes != null)
                row.setProperty("fieldType", new Integer(fieldDes.getFieldType()));

        }
    }

    /**
     * Adds one row per details entry whose Identifier equals this alert's Identifier, scanning the
     * whole details result for every alert.
     */
    private void writeDetails(Nova alert, Object[] resultRow, List detailSqlResult, String[] detailTitles, String[] fieldTitles, NCWDataSource dataSource)
    {
        NCWTranslator translator = _tranFactory.getTranslator(_locale, "ael.uiresources");

        // Get various table indicies
        int detailsIdentifierPosition = getIDPosition(detailTitles, "Identifier");
        int detailsNamePosition = getIDPosition(detailTitles, "Name");
        int detailsValuePosition = getIDPosition(detailTitles, "Detail");
        // When a column is missing, getIDPosition falls back to index 1, so the comparison then
        // uses whatever column sits there.
        int statusRowIdentifierPostion = getIDPosition(fieldTitles, "Identifier");

        // Start the detailData node
        Nova detailData = new Nova("detailData");
        alert.addNova(detailData);

        // Write the titles for this node
        Nova titles = new Nova("titles");
        detailData.addNova(titles);

        Nova title1 = new Nova("title");
        titles.addNova(title1);
        title1.setProperty("fieldName", "field");
        title1.setProperty("fieldTitle", translator.str("information.fieldstab.columntitle.field", FIELD_COLUMN_TITLE));

        Nova title2 = new Nova("title");
        titles.addNova(title2);
        title2.setProperty("fieldName", "value");
        title2.setProperty("fieldTitle", translator.str("information.fieldstab.columntitle.value", VALUE_COLUMN_TITLE));

        // Start the field data for this alert
        Nova data = new Nova("data");
        detailData.addNova(data);

        // Loop through the all the details fields and add the entries that match the Identifier
        for (int detailCount = 0; detailCount < detailSqlResult.size(); detailCount++)
        {
            Object detailSearch[] = (Object[]) detailSqlResult.get(detailCount);

            // Check for a matching details Identifier
            int compResult = (resultRow[statusRowIdentifierPostion].toString()).compareTo(detailSearch[detailsIdentifierPosition].toString());

            if (compResult == 0)
            {
                // Get the details array entry
                Object detailEntry[] = detailSearch;

                Nova row = new Nova("row");
                data.addNova(row);
                row.setProperty("field", detailEntry[detailsNamePosition]);
                row.setProperty("value", detailEntry[detailsValuePosition]);
                try
                {
                    // Detail names are looked up as columns of the status table, so a detail whose
                    // name is also a status column gets that column's type.
                    NCWFieldAddress fieldAddress = new NCWFieldAddress(_statusTableRef, detailEntry[detailsNamePosition].toString());
                    NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(fieldAddress);
                    if (fieldDes != null)
                        row.setProperty("fieldType", new Integer(fieldDes.getFieldType()));
                }
                catch (Exception e)
                {
                    //If no field descriptor could be found, fall back to a default field type
                    row.setProperty("fieldType", new Integer(2));
                }
            }
        }
    }

    /**
     * Adds one text row per journal entry whose Serial matches the alert, combining the resolved
     * user name, the entry time and the remaining columns.
     */
    private void writeJournals(Nova alert, Object[] resultRow, List journalSqlResult, List journalTitles, int journalSerialPosition,
            int statusSerialPosition, NCWDataSource dataSource, NCWConversions conversions)
    {

        // Draw in the journal table titles
        Nova journalData = new Nova("journalData");
        alert.addNova(journalData);

        Nova titles = new Nova("titles");
        journalData.addNova(titles);

        Nova title1 = new Nova("title");
        titles.addNova(title1);
        title1.setProperty("fieldName", "journal");
        // This title is a fixed English string and is not passed through the translator.
        title1.setProperty("fieldTitle", "Journal Details");

        Nova data = new Nova("data");
        journalData.addNova(data);

        // Loop through the journal selecting unused entries
        for (Iterator i = journalSqlResult.iterator(); i.hasNext();)
        {
            Object journalEntry[] = (Object[]) i.next();
            // Check for a matching journal serial
            int compResult = (resultRow[statusSerialPosition].toString()).compareTo(journalEntry[journalSerialPosition].toString());
            if (compResult == 0)
            {
                String dateString;
                // Try and convert the date into a human readable format
                try
                { // Has the date been stored as a number
                    // A numeric time is taken as seconds and scaled to the milliseconds that Date
                    // expects; for example, 60 becomes 60000 ms.
                    long longDate = Long.parseLong(((Object) journalEntry[3]).toString());
                    // Unix date is expressed down to seconds
                    longDate *= 1000;
                    dateString = new Date(longDate).toString();
                }
                catch (NumberFormatException nfe)
                { // Has the date been stored as a string
                    // Text that does not parse as a long is shown exactly as stored.
                    dateString = journalEntry[3].toString();
                }

                // Remove the processed entry
                i.remove();

                // Build display string
                Nova row = new Nova("row");
                data.addNova(row);

                //Map the fieldUID to a user name
                //Do this by checking the conversions first, then look up using the database
                String username = null;
                try
                {
                    try
                    {
                        // Column 2 is taken as the owner UID and must be an Integer; a failed cast
                        // or a missing conversion drops to the user config lookup.
                        NCWConversionKey key = new NCWConversionKey("OwnerUID", ((Integer) journalEntry[2]).intValue());
                        NCWConversion conversion = conversions.getConversion(key);
                        username = conversion.getConversion();
                    }
                    catch (Exception e)
                    {
                        // Try looking up the name in the database
                        NCWOSUsers users = ((NCWOSConfig) dataSource.getDataSourceConfig()).getUsers();
                        NCWOSUser user = users.getUser(((Integer) journalEntry[2]).intValue());
                        username = user.getUsername();
                    }

                }
                catch (Exception e)
                {
                    // If both lookups fail, the raw UID text is shown instead of a name.
                    username = journalEntry[2].toString();
                }

                // With name "admin" and texts "a" and "b" in columns 4 and 5, the row reads "admin
                // : <time>\n" followed by "ab".
                String journal = username + " : " + dateString + "\n";

                for (int j = 4; j < journalEntry.length; j++)
                {
                    // Empty strings are skipped, so the texts are joined with no separator; a null
                    // cell is appended as "null".
                    if (!"".equals(journalEntry[j]))
                        journal += (journalEntry[j]);
                }

                row.setProperty("journal", journal);
            }
        }

    }

// **********************  General Utility Methods and Vars *********************

    protected int getIDPosition(String fieldTitles[], String fieldName)
    {
        int statusSerialPosition = 1; // Just in case

        // Get the index of the named field
        for (int i = 0; i < fieldTitles.length; i++)
        {
            String title = fieldTitles[i];
            if (fieldName.equals(title))
            {
                statusSerialPosition = i;
            }
        }

        return statusSerialPosition;
    }

    /**
     * When the field name lookup throws, the error is logged and null is passed on, through the
     * sort when it is enabled.
     */
    protected String[] getDetailTitles(NCWRelationalDataSource dataSource)
    {
        // Get the titles of the details table
        String[] detailTitles = null;

        try
        {
            detailTitles = dataSource.getFieldNames(_detailsTableRef);
        }
        catch (java.lang.Throwable t)
        {
            Utility.printStackTrace(t);
            LogFile.println("InformationHandler.getDetailTitles() caught Throwable: " + t.getMessage());
        }

        // Order field data
        boolean sortDetails = Boolean.getBoolean("eventlist.information.details.sort");
        if (sortDetails)
            detailTitles = Utility.sortStringArray(detailTitles, _locale);

        return detailTitles;
    }

    /**
     * Returns the index of Serial among the journal table's columns, or 1 when it is absent or the
     * lookup fails; when Serial appears more than once, the last occurrence wins.
     */
    protected int getJournalTitles(Vector journalTitles, NCWRelationalDataSource dataSource)
    {
        int journalSerialPosition = 1; // Just in case
        try
        {
            String[] results = dataSource.getFieldNames(_journalTableRef);
            if (results != null)
            {
                // Find the position of the Serial
                for (int i = 0; i < results.length; i++)
                {
                    String title = results[i];
                    if ("Serial".equals(title))
                        journalSerialPosition = i;
                }
            }
        }
        catch (java.lang.Throwable t)
        {
            Utility.printStackTrace(t);
            LogFile.println("InformationHandler.getJournalTitles() caught Throwable: " + t.getMessage());
        }
        return journalSerialPosition;
    }
}
