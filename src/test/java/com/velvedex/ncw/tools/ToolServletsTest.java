/*
 * Drives NCWToolManagerServlet and NCWToolControllerServlet in process, with FakeHttp requests
 * from one signed-on user, against the event database from TestServer. Two events, serials 7001
 * and 7002 with severity 3, are inserted once before all tests and removed after all of them,
 * together with their journal rows. manager() and controller() build a fresh servlet per call,
 * post a WAVE-text body and parse the 200 response into a Nova tree, which the tests walk by child
 * index. value() reads single columns back from the database, and the last test swaps the stored
 * default menu configuration and restores it afterwards.
 */
package com.velvedex.ncw.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.tools.menu.ServerMenuStoreManager;
import com.velvedex.wave.server.TestServer;
import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The event list's tools through the tool manager (/_tb37b/ael/Tools/Manager/) and the tool
 * controller (/_tb37b/ael/Tools/Controller/): the applet posts a request Nova as WAVE text and reads
 * back the serialised response Nova.
 */
public class ToolServletsTest
{
    private static SignedOnUser user;
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception
    {
        user = new SignedOnUser();
        db = TestServer.eventDatabase();
        PreparedStatement insert = db.prepareStatement(
            "insert into alerts.status (Identifier, Serial, Node, Severity) values (?, ?, ?, ?)");
        // Identifiers toolTest7001 and toolTest7002 and nodes node7001 and node7002 follow the
        // serial, which the field-value tests rely on.
        for (int serial = 7001; serial <= 7002; serial++)
        {
            insert.setString(1, "toolTest" + serial);
            insert.setInt(2, serial);
            insert.setString(3, "node" + serial);
            insert.setInt(4, 3);
            insert.executeUpdate();
        }
        insert.close();
    }

    @AfterClass
    public static void removeEvents() throws Exception
    {
        // Journal rows go first, then the events themselves, and the class-wide connection is
        // closed last.
        db.createStatement().executeUpdate("delete from alerts.journal where Serial in (7001, 7002)");
        db.createStatement().executeUpdate("delete from alerts.status where Serial in (7001, 7002)");
        db.close();
    }

    private static FakeHttp.Req post(String path, String body) throws Exception
    {
        FakeHttp.Req req = user.request(path);
        // The body is sent as a UTF-8 encoded POST.
        req.method = "POST";
        req.body = body.getBytes("UTF-8");
        return req;
    }

    private static Nova manager(String body) throws Exception
    {
        NCWToolManagerServlet servlet = new NCWToolManagerServlet();
        servlet.init(FakeHttp.config("NCWToolManager", new HashMap<String, String>()));
        FakeHttp.Res res = new FakeHttp.Res();
        // what doPost does once the sign-on check has let the request through
        servlet.processRequest(FakeHttp.request(post("/_tb37b/ael/Tools/Manager", body)), FakeHttp.response(res));
        // Any other status fails the test before the body is parsed.
        assertEquals(200, res.status);
        return SignedOnUser.nova(res);
    }

    private static Nova controller(String body) throws Exception
    {
        NCWToolControllerServlet servlet = new NCWToolControllerServlet();
        servlet.init(FakeHttp.config("NCWToolController", new HashMap<String, String>()));
        FakeHttp.Res res = new FakeHttp.Res();
        // what doPost does once the sign-on check has let the request through
        servlet.processRequest(FakeHttp.request(post("/_tb37b/ael/Tools/Controller", body)), FakeHttp.response(res));
        assertEquals(200, res.status);
        return SignedOnUser.nova(res);
    }

    private static String value(String sql, int serial) throws Exception
    {
        PreparedStatement query = db.prepareStatement(sql);
        query.setInt(1, serial);
        ResultSet rs = query.executeQuery();
        // Returns the first column of the first row, trimmed, or null when no row matches; the
        // statement is closed before returning.
        String value = rs.next() ? rs.getString(1).trim() : null;
        query.close();
        return value;
    }

    @Test
    public void managerDescribesTheUsersMenusAndTools() throws Exception
    {
        // One request carries a menu request and a tool request, and the response holds their
        // answers in the same order at indexes 0 and 1.
        Nova response = manager("request(target=\"toolManager\",datasource=\"NCOMS\")\n{\nmenuRequest\n{\n"
            + "describeUsersMenus\n}\ntoolRequest\n{\ndescribe(name=\"Acknowledge\")\n}\n}\n");

        Nova menus = response.getNovaAt(0);
        assertEquals("ok", menus.getProperty("result"));
        Nova alerts = menus.getNovaAt(0).getNovaAt(0);
        assertEquals("alerts", alerts.getProperty("name"));
        assertEquals("Acknowledge", alerts.getNovaAt(0).getProperty("name"));
        // The alerts menu starts with Acknowledge and holds six entries.
        assertEquals(6, alerts.getNovaCount());

        Nova tool = response.getNovaAt(1).getNovaAt(0);
        assertEquals("tool", tool.getType());
        assertEquals("sql", tool.getNovaAt(0).getType());
    }

    @Test
    public void sqlToolChangesTheEvents() throws Exception
    {
        // The sql element is built from text pieces around a serials list, giving an update whose
        // where clause is Serial in (7001).
        Nova response = controller("request(target=\"toolController\",datasource=\"NCOMS\")\n{\ntoolExecRequest\n{\n"
            + "row(serial=\"7001\")\n{\nsql\n{\n"
            + "text(value=\"update alerts.status set Acknowledged = 1, Location = 'Room C' where Serial in (\")\n"
            + "serials(list=\"7001\")\ntext(value=\")\")\n}\n}\n}\n}\n");

        assertEquals("ok", response.getNovaAt(0).getNovaAt(0).getProperty("result"));
        assertEquals("1", value("select Acknowledged from alerts.status where Serial = ?", 7001));
        assertEquals("Room C", value("select Location from alerts.status where Serial = ?", 7001));
        // 7002 must stay unacknowledged, which shows the serials list limited the update to 7001.
        assertEquals("0", value("select Acknowledged from alerts.status where Serial = ?", 7002));
    }

    @Test
    public void journalToolAddsAJournalEntry() throws Exception
    {
        Nova response = controller("request(target=\"toolController\",datasource=\"NCOMS\")\n{\ntoolExecRequest\n{\n"
            + "row(serial=\"7002\")\n{\njournal\n{\ntext(value=\"Checked by root\")\n}\n}\n}\n}\n");

        assertEquals("ok", response.getNovaAt(0).getNovaAt(0).getProperty("result"));
        // Text1 of the journal row for serial 7002 must hold the text sent in the journal element.
        assertEquals("Checked by root", value("select Text1 from alerts.journal where Serial = ?", 7002));
    }

    @Test
    public void promptsAndFieldValuesComeFromTheEventDatabase() throws Exception
    {
        Nova response = controller("request(target=\"toolController\",datasource=\"NCOMS\")\n{\nparameterRequest\n{\n"
            + "prompt(name=\"Owner\")\nprompt(name=\"Severity\")\nfield(name=\"Node\",list=\"7001,7002\")\n}\n}\n");

        Nova parameters = response.getNovaAt(0);
        // The Owner prompt answers with a choice whose options pair user names with ids, and root
        // must appear with value 0.
        Nova owners = parameters.getNovaAt(0).getNovaAt(0);
        assertEquals("choice", owners.getType());
        boolean rootListed = false;
        for (int i = 0; i < owners.getNovaCount(); i++)
            rootListed |= "root".equals(owners.getNovaAt(i).getProperty("label"))
                && "0".equals(owners.getNovaAt(i).getProperty("value"));
        assertTrue(rootListed);
        // The Severity prompt offers six choices.
        assertEquals(6, parameters.getNovaAt(1).getNovaAt(0).getNovaCount());
        Nova node = parameters.getNovaAt(2);
        // The Node field with list 7001,7002 returns one value per serial, with node7001 first.
        assertEquals(2, node.getNovaCount());
        assertEquals("node7001", node.getNovaAt(0).getProperty("value"));
    }

    @Test
    public void fieldValuesFoundAnswerOk() throws Exception
    {
        Nova field = controller("request(target=\"toolController\",datasource=\"NCOMS\")\n{\nparameterRequest\n{\n"
            + "field(name=\"Node\",list=\"7001\")\n}\n}\n").getNovaAt(0).getNovaAt(0);
        assertEquals("node7001", field.getNovaAt(0).getProperty("value"));
        // The field answer itself must carry result ok when values are found.
        assertEquals("ok", field.getProperty("result", null));
    }

    @Test
    public void menuConfigAddsAMenuBeforeTheNamedOne() throws Exception
    {
        Store config = Store.getRoot("ncwMenuConfig");
        // The stored default is read first and put back in finally, so later tests see the
        // original menus even if the assertion fails.
        Nova saved = config.getNova("default");
        try
        {
            config.putNova("default", new WAVEDataParser().parseString("menuConfig\n{\naddMenu(name=\"a\")\n"
                + "addMenu(name=\"b\")\naddMenu(name=\"x\",addOp=\"before\",addValue=\"b\")\n}\n"));
            // a and b are added in order, then x with addOp before and addValue b, so x lands
            // between them: a, x, b.
            assertEquals(Arrays.asList("a", "x", "b"), ServerMenuStoreManager.getInstance().getUserMenuNames());
        }
        finally
        {
            config.putNova("default", saved);
        }
    }
}
