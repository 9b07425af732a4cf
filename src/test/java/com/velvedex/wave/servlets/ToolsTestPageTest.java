package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;

import com.velvedex.wave.server.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The tool update test page (/ToolsTest): it runs the statement given in the request, with the
 * serials given, on the data source given.
 */
public class ToolsTestPageTest
{
    private static int severity(Connection db) throws Exception
    {
        ResultSet rows = db.createStatement().executeQuery("select Severity from alerts.status where Serial = 7101");
        rows.next();
        return rows.getInt(1);
    }

    @Test
    public void onlyAnAdministratorRunsTheStatement() throws Exception
    {
        Connection db = TestServer.eventDatabase();
        db.createStatement().executeUpdate(
            "insert into alerts.status (Identifier, Serial, Node, Severity) values ('toolsTest7101', 7101, 'node7101', 3)");
        try
        {
            // a session that passes the session check (see MapEditorSession)
            FakeHttp.Req req = new MapEditorSession().get("/ToolsTest", null, "datasource", "NCOMS",
                "sql", "update alerts.status set Severity = 0 where Serial in ( {0} );", "serial", "7101");
            FakeHttp.call(new ToolsTest(), req);
            assertEquals(3, severity(db));

            req.roles.add("ncw_admin");
            FakeHttp.call(new ToolsTest(), req);
            assertEquals(0, severity(db));
        }
        finally
        {
            db.createStatement().executeUpdate("delete from alerts.status where Serial = 7101");
            db.close();
        }
    }
}
