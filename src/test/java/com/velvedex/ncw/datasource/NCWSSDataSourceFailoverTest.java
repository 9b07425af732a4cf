/*
 * Reads data source definitions from the shipped definitions file. One test checks that a
 * multiple-server definition picks up a failback resync wait. The other starts two ObjectServers
 * on free ports, rewrites the shipped file so its primary and backup point at them, and builds a
 * data source through NCWConnectionGenerator. It brings the data source up, waits until the
 * primary is available, stops the primary and lets one query hit the dead connection. It then
 * waits for the failed-over state and checks that an update through the data source lands on the
 * backup. stop() tears down the backup after each test, while the primary is stopped inside the
 * failover test.
 */
package com.velvedex.ncw.datasource;

import static org.junit.Assert.assertEquals;

import com.sybase.jdbc2.jdbc.ObjectServerStandIn;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinition;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionFileReader;
import com.velvedex.ncw.datasource.definition.NCWMSDataSourceDefinition;
import com.velvedex.ncw.datasource.generator.NCWConnectionGenerator;
import com.velvedex.ncw.datasource.generator.NCWDataSourceGeneratorRequest;
import com.velvedex.wave.server.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

import testsupport.TestHome;

/**
 * A data source defined as the shipped one, with its primary and backup ObjectServers on free
 * ports: when the primary stops, the data source fails over to the backup.
 */
public class NCWSSDataSourceFailoverTest
{
    /**
     * Resolved against the basedir system property, falling back to the working directory, so the
     * SQL script each ObjectServer is started with is found wherever the tests run from.
     */
    private static final File SCRIPT = new File(System.getProperty("basedir", "."), "stubs/objectserver.sql");

    private ObjectServerStandIn _primary;
    private ObjectServerStandIn _backup;

    @After
    public void stop() throws Exception
    {
        // Null when a test never started servers, as in the definition-reading test, so the check
        // avoids a NullPointerException.
        if (_backup != null)
            _backup.stop();
    }

    private static int freePort() throws Exception
    {
        // Port 0 asks the operating system for any free port, and closing the socket releases it
        // so an ObjectServer can bind there next.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static NCWDataSource dataSource(int primaryPort, int backupPort) throws Exception
    {
        String shipped = new String(Files.readAllBytes(TestHome.file("etc/webtop/datasources/ncwDataSourceDefinitions.xml").toPath()), "UTF-8");
        File definitions = File.createTempFile("definitions", ".xml", TestHome.get());
        FileOutputStream out = new FileOutputStream(definitions);
        // The literal port attributes "4100" and "4101" are swapped for the given ports, and
        // basePollingTime 5 is cut to 1 so the data source polls more often while the test waits.
        out.write(shipped.replace("\"4100\"", "\"" + primaryPort + "\"").replace("\"4101\"", "\"" + backupPort + "\"")
            .replace("basePollingTime=\"5\"", "basePollingTime=\"1\"").getBytes("UTF-8"));
        out.close();
        NCWDataSourceDefinitionFileReader reader = new NCWDataSourceDefinitionFileReader();
        reader.setFilePath(definitions.getPath());
        NCWDataSourceGeneratorRequest request = new NCWDataSourceGeneratorRequest();
        // Only the first definition in the file is used, and the cast requires it to be an
        // NCWDataSourceDefinition.
        request.setDataSourceDefinition((NCWDataSourceDefinition) reader.getDataSourceDefinitionList().get(0));
        return new NCWConnectionGenerator().generateDataSource(request);
    }

    private static void waitForState(NCWDataSource dataSource, int state) throws Exception
    {
        // Polls up to 200 times at 50 ms, about 10 seconds, and stops early once the state
        // matches; the assert after the loop reports the last state seen if it never did.
        for (int i = 0; i < 200 && dataSource.getFailoverState() != state; i++)
        {
            Thread.sleep(50);
        }
        assertEquals(state, dataSource.getFailoverState());
    }

    @Test
    public void aMultipleServerDefinitionTakesItsFailBackResyncWait() throws Exception
    {
        String shipped = new String(Files.readAllBytes(TestHome.file("etc/webtop/datasources/ncwDataSourceDefinitions.xml").toPath()), "UTF-8");
        File definitions = File.createTempFile("definitions", ".xml", TestHome.get());
        // Renaming singleServerOSDataSource to multipleServerOSDataSource makes the first
        // definition a multiple-server one, as the cast below requires, and ncwFailbackResyncWait
        // is inserted as the last child of the polling parameters with basePollingTime 30.
        Files.write(definitions.toPath(), shipped.replace("singleServerOSDataSource", "multipleServerOSDataSource")
            .replace("</ncwDataSourcePollingParameters>", "<ncwFailbackResyncWait basePollingTime=\"30\"/></ncwDataSourcePollingParameters>")
            .getBytes("UTF-8"));
        NCWDataSourceDefinitionFileReader reader = new NCWDataSourceDefinitionFileReader();
        reader.setFilePath(definitions.getPath());

        assertEquals(30, ((NCWMSDataSourceDefinition) reader.getDataSourceDefinitionList().get(0)).getFailBackResyncWaitTime());
    }

    @Test
    public void whenThePrimaryStopsTheBackupServes() throws Exception
    {
        int primaryPort = freePort();
        int backupPort = freePort();
        _primary = ObjectServerStandIn.start(primaryPort, SCRIPT);
        _backup = ObjectServerStandIn.start(backupPort, SCRIPT);
        NCWDataSource dataSource = dataSource(primaryPort, backupPort);
        // The test waits for PRIMARY_AVAILABLE so the primary is in use before it is stopped.
        dataSource.bringUp();
        waitForState(dataSource, NCWMSDataSourceStates.PRIMARY_AVAILABLE);

        _primary.stop();
        try
        {
            // The query is sent only so the data source meets the dead connection; whether it
            // throws is not checked, only that the state then moves to FAILED_OVER.
            dataSource.doQuery(new NCWSimpleSQLQueryRequest("select Serial from alerts.status;"));
        }
        catch (NCWDataSourceException lostOnTheWay)
        {
            // the query that finds the primary gone fails
        }
        waitForState(dataSource, NCWMSDataSourceStates.FAILED_OVER);

        // Status 0 is the expected result of the update, and the backup is then read over its own
        // connection to confirm the row changed there.
        assertEquals(0, dataSource.doUpdate(new NCWSimpleSQLUpdateRequest("update alerts.status set Severity = 0 where Serial = 1;")).getStatus());
        Connection backup = TestServer.connect(backupPort);
        ResultSet severity = backup.createStatement().executeQuery("select Severity from alerts.status where Serial = 1");
        severity.next();
        assertEquals(0, severity.getInt(1));
        backup.close();
    }
}
