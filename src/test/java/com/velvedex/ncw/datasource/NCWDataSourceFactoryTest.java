/*
 * Runs the shipped NCOMS data source from NCWDataSourceFactory against the test server's event
 * database. It checks queries, tool updates, journal entries, table metadata, configuration
 * resync, the results cache and failure handling. The class setup starts the server, fetches NCOMS
 * and waits for its first configuration resync. All tests share that one data source and database,
 * so several of them undo their row or table changes afterwards. rows() runs a query and returns
 * the result rows as Object arrays.
 */
package com.velvedex.ncw.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.server.TestServer;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped data source, NCOMS, as the start brings it up through NCWDataSourceFactory against
 * the event database stand-in on the shipped ports, and the jobs run through it.
 */
public class NCWDataSourceFactoryTest
{
    /**
     * Set once in bringUp and shared by every test.
     */
    private static NCWSSDataSource ncoms;

    @BeforeClass
    public static void bringUp() throws Exception
    {
        TestServer.start();
        ncoms = (NCWSSDataSource) NCWDataSourceFactory.getInstance().getDataSource("NCOMS");
        NCWOSConfig config = (NCWOSConfig) ncoms.getDataSourceConfig();
        // A last resync time of 0 means no resync has run yet. The wait ends at the first resync
        // or after 200 × 50 ms, about 10 seconds, and does not fail if none came.
        for (int i = 0; i < 200 && config.getLastResyncTime() == 0; i++)
        {
            Thread.sleep(50);
        }
    }

    private static List rows(String sql) throws Exception
    {
        // A failing statement surfaces here as NCWDataSourceException, as the last test relies on.
        return ((NCWSimpleSQLQueryResult) ncoms.doQuery(new NCWSimpleSQLQueryRequest(sql))).getResultsList();
    }

    @Test
    public void theShippedDataSourceIsTheDefaultAndComesUpOnThePrimary() throws Exception
    {
        assertEquals("NCOMS", NCWDataSourceFactory.getInstance().getDefaultDataSourceName());
        assertTrue(ncoms.isInAvailable());
        assertEquals(NCWMSDataSourceStates.PRIMARY_AVAILABLE, ncoms.getFailoverState());
        assertEquals("7.1", ncoms.getVersionInfo());
    }

    @Test
    public void aToolAcknowledgesTheEventsItIsRunOn() throws Exception
    {
        NCWToolUpdateAtSerialParam serials = new NCWToolUpdateAtSerialParam();
        // The serials go in as SQL text for placeholder {0}, so the statement becomes "Serial in
        // (2,3)".
        serials.setSQLString("2,3");
        Map params = new HashMap();
        // The map key is the placeholder index.
        params.put(new Integer(0), serials);

        NCWUpdateResponse response = ncoms.doUpdate(
            new NCWSQLToolUpdateRequest("update alerts.status set Acknowledged = 1 where Serial in ({0});", params));

        assertEquals(0, response.getStatus());
        // Serial 5 is included to show that only the listed serials changed: two rows come back.
        List acked = rows("select Serial, Summary from alerts.status where Acknowledged = 1 and Serial in (2, 3, 5) order by Serial;");
        assertEquals(2, acked.size());
        // The second row, in serial order, is serial 3 with its summary.
        assertEquals(Arrays.asList(new Object[] {new Integer(3), "Disk /var 85% full"}), Arrays.asList((Object[]) acked.get(1)));
        // Resets the flags so that the events are unacknowledged again for other tests.
        ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("update alerts.status set Acknowledged = 0 where Serial in (2, 3);"));
    }

    @Test
    public void aJournalEntryIsAddedToTheEvent() throws Exception
    {
        // The root user from the resynced configuration becomes the journal entry's user.
        NCWOSUser root = ((NCWOSConfig) ncoms.getDataSourceConfig()).getUsers().getUser("root");
        NCWJournalUpdateRequest journal = new NCWJournalUpdateRequest();
        journal.setUserID(root);
        journal.setRowIdentifiers(new Object[] {new Integer(5)});
        journal.setJournalEntry("Rebooted, it's back");

        assertEquals(0, ncoms.doUpdate(journal).getStatus());
        Object[] entry = (Object[]) rows("select UID, Text1 from alerts.journal where Serial = 5;").get(0);
        // Root's UID is 0.
        assertEquals(new Integer(0), entry[0]);
        assertEquals("Rebooted, it's back", entry[1]);
    }

    @Test
    public void aJournalEntryLongerThanTheSixteenTextColumnsIsCutToThem() throws Exception
    {
        NCWJournalUpdateRequest journal = new NCWJournalUpdateRequest();
        journal.setUserID(((NCWOSConfig) ncoms.getDataSourceConfig()).getUsers().getUser("root"));
        journal.setRowIdentifiers(new Object[] {new Integer(4)});
        // 17 × 255 = 4335 characters, one column's worth more than sixteen 255-character text
        // columns hold.
        char[] text = new char[17 * 255];
        Arrays.fill(text, 'x');
        journal.setJournalEntry(new String(text));

        assertEquals(0, ncoms.doUpdate(journal).getStatus());
        Object[] entry = (Object[]) rows("select Text1, Text16 from alerts.journal where Serial = 4;").get(0);
        // Text16 holds a full 255 characters; the remaining 255 do not fit and are dropped.
        assertEquals(255, ((String) entry[1]).length());
    }

    @Test
    public void theTableMetaDataGivesFieldsAndTheirTypes() throws Exception
    {
        NCWTableReference status = new NCWTableReference("alerts", "status");

        assertEquals(0, ncoms.getFieldDescriptor(new NCWFieldAddress(status, "Severity")).getFieldType());
        assertEquals(1, ncoms.getFieldDescriptor(new NCWFieldAddress(status, "LastOccurrence")).getFieldType());
        assertEquals(2, ncoms.getFieldDescriptor(new NCWFieldAddress(status, "Summary")).getFieldType());
        assertTrue(!ncoms.fieldExists(new NCWFieldAddress(status, "NoSuchField")));
        // alerts.journal has 20 fields, the last of which is Text16.
        List journal = Arrays.asList(ncoms.getFieldNames(new NCWTableReference("alerts", "journal")));
        assertEquals(20, journal.size());
        assertEquals("Text16", journal.get(19));
    }

    @Test
    public void theConfigurationIsResynchronizedFromTheServer() throws Exception
    {
        NCWOSConfig config = (NCWOSConfig) ncoms.getDataSourceConfig();

        // Severity 5 shows red while unacknowledged and converts to Critical.
        assertEquals(new Color(255, 0, 0), config.getColors().getColor(5).getUnacknowledgedColor());
        assertEquals("Critical", config.getConversions().getConversion(new NCWConversionKey("Severity", 5)).getConversion());
        assertEquals(3, config.getUsers().getUser("ncwuser").getPrivilege().getType());
        assertEquals("Severity >= 3", config.getUsers().getUser("ncwguest").getUserFilter().getFilter());
        assertTrue(config.getUsers().getUser("ncwguest").getUserFilter().filterEnabled());
        // Group 2 lists ncwuser among its members.
        assertTrue(config.getGroups().getGroup(2).getMembers().contains(config.getUsers().getUser("ncwuser")));
    }

    @Test
    public void aColumnVisualsQueryThatFailsFailsTheConfigurationResync() throws Exception
    {
        NCWOSConfig config = (NCWOSConfig) ncoms.getDataSourceConfig();
        // Renaming the table makes the column visuals query fail at the next resync; status 0
        // means the rename itself succeeded.
        assertEquals(0, ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("alter table alerts.col_visuals rename to col_visuals_off;")).getStatus());
        try
        {
            config.resync();
            fail("the failed column visuals query must reach the caller");
        }
        catch (NCWDataSourceException expected)
        {
        }
        finally
        {
            // Renames the table back and resyncs in finally, so later tests see the full
            // configuration again.
            ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("alter table alerts.col_visuals_off rename to col_visuals;"));
            config.resync();
        }
        // After the restoring resync all six column visuals are back.
        assertEquals(6, config.getColumnVisuals().getColumnVisuals().size());
    }

    @Test
    public void aUserNameWithAQuoteGetsItsRestrictionFilter() throws Exception
    {
        NCWOSUsers users = ((NCWOSConfig) ncoms.getDataSourceConfig()).getUsers();
        // The doubled quote stores the name o'neil with UID 7, and a profile with the filter
        // Severity >= 4; the quote in the name must survive the resync's lookup of that filter.
        ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("insert into master.names values ('o''neil', 7, 'x', 4);"
            + "insert into master.profiles values (7, 1, 'Severity >= 4', '', '', '', 0);"));
        try
        {
            users.resync();
            assertEquals("Severity >= 4", users.getUser("o'neil").getUserFilter().getFilter());
        }
        finally
        {
            // Removes the profile before the name and then resyncs, so the user is gone again for
            // other tests.
            ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("delete from master.profiles where UID = 7; delete from master.names where UID = 7;"));
            users.resync();
        }
    }

    @Test
    public void aCachableQueryIsAnsweredFromTheCacheUntilTheCacheIsFlushed() throws Exception
    {
        NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest("select count(*) from alerts.status where Node = 'cache';");
        // Marks the request cachable so that its result goes into the results cache.
        query.getResultOptions().setCachable(true);
        NCWResult first = ncoms.doQuery(query);
        // The insert leaves the cache as it is, so the identical query below still gets the first
        // result.
        ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("insert into alerts.status (Identifier, Serial, Node) values ('cache1', 801, 'cache');"));

        // assertSame shows that the very same result object is returned.
        assertSame(first, ncoms.doQuery(query));
        ncoms.getResultsCache().flush();
        NCWResult fresh = ncoms.doQuery(query);
        assertNotSame(first, fresh);
        // After the flush the query runs again and counts the new row: 1.
        assertEquals(new Integer(1), ((Object[]) ((NCWSimpleSQLQueryResult) fresh).getResultsList().get(0))[0]);
        ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("delete from alerts.status where Serial = 801;"));
    }

    @Test
    public void aBadStatementFailsButTheDataSourceStaysOnThePrimary() throws Exception
    {
        try
        {
            rows("select NoSuchField from alerts.status;");
            fail("a bad statement must fail");
        }
        catch (NCWDataSourceException expected)
        {
            // The message names the bad field; indexOf > 0 also requires that the name is not at
            // its very start.
            assertTrue(expected.getMessage().indexOf("NoSuchField") > 0);
        }
        // The failed statement leaves the failover state at primary, and the data source keeps
        // answering below.
        assertEquals(NCWMSDataSourceStates.PRIMARY_AVAILABLE, ncoms.getFailoverState());
        // An update against a missing table returns status 1 rather than throwing.
        assertEquals(1, ncoms.doUpdate(new NCWSimpleSQLUpdateRequest("update alerts.nosuchtable set Severity = 0;")).getStatus());
        // Six rows still come back after both failures.
        assertEquals(6, rows("select Serial from alerts.status where Serial <= 6;").size());
    }
}
