/*
 * Drives the event list servlets the way the applet does, through one shared signed-on user. Each
 * reply is decoded into a Nova tree whose children are reached by index or found by a property
 * value. start inserts two events, Serial 7101 on aeltest1 with Severity 5 and Serial 7102 on
 * aeltest2 with Severity 4, and adds two filters over them, one limited to Severity 4;
 * removeTestData removes both filters and both events. The refresh tests register a filter with
 * view Default as a transient entity, then ask the refresh handler for rows changed since a given
 * state change, a number that each reply carries for the next request. Several tests also expect
 * fixed events with Serials 1 and 3 in NCOMS.
 */
package com.velvedex.wave.servlets.ael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.entity.engine.NCWEntityEngine;
import com.velvedex.ncw.entity.engine.NCWEntityStatusRequest;
import com.velvedex.ncw.entity.engine.NCWEntityStatusResponse;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterRequest;
import com.velvedex.ncw.entity.registry.NCWTransientEntityRegistry;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.wave.server.TestServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The servlets the event list applet reads under /_tb37b/ael/: each answers a Java-serialised
 * Nova.
 */
public class EventListServletsTest
{
    /**
     * Created once in start; its session is also put into the engine's status request.
     */
    private static SignedOnUser user;
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception
    {
        user = new SignedOnUser();
        db = TestServer.eventDatabase();
        db.createStatement().executeUpdate("insert into alerts.status (Identifier, Serial, Node, Severity, Summary)"
            + " values ('aelTest7101', 7101, 'aeltest1', 5, 'Fan failed')");
        db.createStatement().executeUpdate("insert into alerts.status (Identifier, Serial, Node, Severity, Summary)"
            + " values ('aelTest7102', 7102, 'aeltest2', 4, 'Disk slow')");
        // Arguments are filter name, SQL and description; the description is what the Filters
        // reply reports.
        SignedOnUser.addFilter("aelTestEvents", "Node like 'aeltest%'", "Test events");
        SignedOnUser.addFilter("aelTestMajor", "Node like 'aeltest%' and Severity = 4", "Major test events");
    }

    @AfterClass
    public static void removeTestData() throws Exception
    {
        SignedOnUser.removeFilter("aelTestEvents");
        SignedOnUser.removeFilter("aelTestMajor");
        db.createStatement().executeUpdate("delete from alerts.status where Serial in (7101, 7102)");
        db.close();
    }

    /** Registers root's filter with the view Default as the applet does; returns the entity's name. */
    private static String register(String filter) throws Exception
    {
        // The reply's first child lists the registered entities, and the new one is found there by
        // name.
        Nova registered = get(new TransientEntityRegisterServlet(), "/_tb37b/ael/TransientEntityRegister",
            "filtername", filter, "viewname", "Default", "datasource", "NCOMS").getNovaAt(0);
        // Entity names join filter, view and data source, e.g. aelTestEvents-Default@NCOMS.
        String name = filter + "-Default@NCOMS";
        assertEquals(name, find(registered, "name", name).getProperty("name"));
        return name;
    }

    /** What Status does with a refresh request once the sign-on check has let it through. */
    private static Nova refresh(String entity, long stateChange) throws Exception
    {
        class Refresh extends Status
        {
            Nova reply(FakeHttp.Req req) throws Exception
            {
                FakeHttp.Res res = new FakeHttp.Res();
                // getEntityDataMap builds the handler's input from the request; processRequest
                // writes the serialised Nova into the fake response, and nova reads it back from
                // there.
                processRequest(getEntityDataMap(FakeHttp.request(req)), FakeHttp.response(res), FakeHttp.request(req));
                return SignedOnUser.nova(res);
            }
        }
        Refresh status = new Refresh();
        // init has to run with a config before the handler is used; this config has no init
        // parameters.
        status.init(FakeHttp.config("/_tb37b/ael/Refresh", new HashMap<String, String>()));
        // statechanges is 0 on a first refresh, or the value that a previous reply returned.
        return status.reply(user.request("/_tb37b/ael/Refresh", "entities", entity, "datasources", "NCOMS",
            "statechanges", String.valueOf(stateChange)));
    }

    /** The Serials of the rows of a refresh reply. */
    private static String rows(Nova refresh)
    {
        Vector serials = new Vector();
        // Rows sit under the reply's first child; children of other types are skipped.
        Nova operation = refresh.getNovaAt(0);
        for (int i = 0; i < operation.getNovaCount(); i++)
            if ("row".equals(operation.getNovaAt(i).getType()))
                serials.add(Integer.valueOf(operation.getNovaAt(i).getProperty("Serial", "").toString()));
        java.util.Collections.sort(serials);
        return serials.toString();
    }

    private static Nova get(HttpServlet servlet, String path, String... nameValues) throws Exception
    {
        FakeHttp.Res res = FakeHttp.call(servlet, user.request(path, nameValues));
        // Every reply must have status 200 before its body is decoded.
        assertEquals(200, res.status);
        return SignedOnUser.nova(res);
    }

    /** The child of the parent whose property has the value, or null. */
    private static Nova find(Nova parent, String property, String value)
    {
        // String.valueOf lets non-string properties such as numbers match by their text; the first
        // matching child is returned.
        for (int i = 0; i < parent.getNovaCount(); i++)
            if (value.equals(String.valueOf(parent.getNovaAt(i).getProperty(property, null))))
                return parent.getNovaAt(i);
        return null;
    }

    @Test
    public void refreshReturnsTheEventsChangedSinceTheAppletsStateChange() throws Exception
    {
        String entityName = register("aelTestEvents");
        Nova first = refresh(entityName, 0);
        Nova entity = first.getNovaAt(0).getNovaAt(0);
        // A first refresh from state change 0 reports status code 0 and returns both test events.
        assertEquals("0", entity.getProperty("statuscode").toString());
        assertEquals("[7101, 7102]", rows(first));
        // Kept so the next refresh asks only for changes made after this point.
        long stateChange = ((Long) entity.getProperty("statechange")).longValue();

        // the event database stamps changes in seconds: change one event in a later second
        while (System.currentTimeMillis() / 1000 <= stateChange)
            Thread.sleep(50);
        // Bumping Tally changes event 7102 only, so only 7102 should come back.
        PreparedStatement update = db.prepareStatement("update alerts.status set Tally = Tally + 1 where Serial = ?");
        update.setInt(1, 7102);
        update.executeUpdate();
        update.close();

        // the change reaches the refresh once the data source's results of the entity are fresh again
        Nova second = refresh(entityName, stateChange);
        // Polls every half second for up to 30 seconds while the reply has no rows, then asserts
        // on the last reply received.
        for (long end = System.currentTimeMillis() + 30000; "[]".equals(rows(second)) && System.currentTimeMillis() < end; )
        {
            Thread.sleep(500);
            second = refresh(entityName, stateChange);
        }
        assertEquals("[7102]", rows(second));
        entity = second.getNovaAt(0).getNovaAt(0);
        // updatedrows names the same Serial as the rows, and the new statechange must have moved
        // past the old one.
        assertEquals("[7102]", entity.getProperty("updatedrows").toString());
        assertTrue(((Long) entity.getProperty("statechange")).longValue() > stateChange);
    }

    @Test
    public void usersFilterWithAViewBecomesAnEntityToRefresh() throws Exception
    {
        Nova filterList = get(new Filters(), "/_tb37b/ael/Filters").getNovaAt(0);
        // The Filters reply lists the user's filters by name, each with its description.
        assertEquals("Major test events", find(filterList, "name", "aelTestMajor").getProperty("description"));

        Nova reply = refresh(register("aelTestMajor"), 0);
        assertEquals("Default", reply.getNovaAt(0).getNovaAt(0).getProperty("view"));
        // Only 7102 has Severity 4, so the narrower filter yields that one row.
        assertEquals("[7102]", rows(reply));
    }

    @Test
    public void statusRequestOfAnEntityGivesItsMetric() throws Exception
    {
        NCWEntityStatusRequest request = new NCWEntityStatusRequest();
        // Registers through the servlet first, so the engine has an entity of that name to report
        // on.
        request.put("name", register("aelTestEvents"));
        request.put("username", "root");
        request.put("datasource", "NCOMS");
        request.put("session", user.session);
        NCWEntityStatusResponse response = new NCWEntityStatusResponse();
        NCWEntityEngine.getInstance().getStatus(request, response);

        // the average Severity of events 7101 (5) and 7102 (4)
        assertEquals(new Integer(4), response.getNovaAt(0).getProperty("metric"));
    }

    @Test
    public void registeredTransientEntitiesAreListedUnderTheirGroupOnce() throws Exception
    {
        // A fresh store is passed in as the container, so only these two registrations land in it.
        NCWEntityStore store = new NCWEntityStore();
        String[] names = {"aelTestA", "aelTestB"};
        for (int i = 0; i < names.length; i++)
        {
            NCWEntityRegisterRequest request = new NCWEntityRegisterRequest();
            request.put("container", store);
            request.put("name", names[i]);
            request.put("sql", "Node like 'aeltest%'");
            request.put("viewname", "Default");
            // Both requests share the same SQL and view and differ only in name.
            NCWTransientEntityRegistry.getInstance().register(request);
        }
        Nova stored = store.toNova();

        // Sharing SQL and view puts both entities under a single group, which then has two
        // children.
        assertEquals(1, stored.getNovaCount());
        assertEquals(2, stored.getNovaAt(0).getNovaCount());
    }

    @Test
    public void coloursAndConversionsComeFromTheDataSource() throws Exception
    {
        Nova colours = get(new Colours(), "/_tb37b/ael/Colours").getNovaAt(0);
        assertEquals("colours", colours.getProperty("type"));
        // Colours are grouped first by data source and then by value; value 5 on NCOMS must have
        // unacknowledged red 255 and green 0.
        Nova critical = find(find(colours, "datasource", "NCOMS"), "value", "5");
        assertEquals("255", critical.getProperty("UnackedRed").toString());
        assertEquals("0", critical.getProperty("UnackedGreen").toString());

        Nova conversions = get(new Conversions(), "/_tb37b/ael/Conversions", "datasource", "NCOMS").getNovaAt(0);
        Nova ncoms = find(conversions, "datasource", "NCOMS");
        boolean critical5 = false;
        // critical5 becomes true if any conversion under NCOMS maps Severity 5 to Critical,
        // whatever its position in the list.
        for (int i = 0; i < ncoms.getNovaCount(); i++)
            critical5 |= "Severity".equals(ncoms.getNovaAt(i).getProperty("colname"))
                && "5".equals(ncoms.getNovaAt(i).getProperty("value").toString())
                && "Critical".equals(ncoms.getNovaAt(i).getProperty("conversion"));
        assertTrue(critical5);
    }

    @Test
    public void viewsHoldTheEntitysViewAndDescribeTheFieldsOfEachDataSource() throws Exception
    {
        // the applet asks with one "entity" parameter per entity
        Nova views = get(new Views(), "/_tb37b/ael/Views", "entity", "Routers", "timestamp", "1").getNovaAt(0);
        Nova severity = find(find(views, "viewName", "Default").getNovaAt(0), "fieldName", "Severity");
        assertEquals("Severity", severity.getProperty("fieldTitle"));
        // The last child of the Views reply is the field descriptor block, placed after the views
        // themselves.
        Nova descriptors = views.getNovaAt(views.getNovaCount() - 1);
        assertEquals("fielddescriptors", descriptors.getType());
        Nova summary = find(find(descriptors, "name", "NCOMS"), "name", "Summary");
        // Under NCOMS, the type code of the Summary field must be 2.
        assertEquals("2", summary.getProperty("type").toString());
    }

    @Test
    public void alertSummaryHoldsFieldsDetailsAndJournal() throws Exception
    {
        FakeHttp.Res res = new FakeHttp.Res();
        // what AlertSummary does once the sign-on check has let the request through
        new InformationHandler(FakeHttp.request(user.request("/_tb37b/ael/Tools/AlertSummary",
            "serials", "1,3", "datasource", "NCOMS"))).fetchInformation(FakeHttp.response(res), "1,3");
        Nova info = SignedOnUser.nova(res).getNovaAt(0);

        // An alert's children hold fields, details and journal in that order, each with its
        // entries as its second child.
        Nova alert1 = find(info, "Serial", "1");
        Nova fields = alert1.getNovaAt(0).getNovaAt(1);
        assertEquals("router1", find(fields, "field", "Node").getProperty("value"));
        Nova journal = alert1.getNovaAt(2).getNovaAt(1);
        // endsWith allows any text before the journal entry's words.
        assertTrue(journal.getNovaAt(0).getProperty("journal").toString().endsWith("Engineer called."));

        Nova details3 = find(info, "Serial", "3").getNovaAt(1).getNovaAt(1);
        assertEquals("/var", find(details3, "field", "Filesystem").getProperty("value"));
    }

    @Test
    public void fieldValuesOfTheSelectedEventsLeaveOutUnknownFields() throws Exception
    {
        Nova transaction = get(new FieldRequestHandler(), "/_tb37b/ael/FieldRequestHandler",
            "serials", "1,3", "fields", "Node,NoSuchField,Summary", "datasource", "NCOMS");

        Nova serial3 = find(transaction, "value", "3");
        // NoSuchField is dropped, so serial 3 has two children, Node and then Summary, in the
        // order requested.
        assertEquals(2, serial3.getNovaCount());
        assertEquals("Node", serial3.getNovaAt(0).getProperty("name"));
        assertEquals("db1", serial3.getNovaAt(0).getProperty("value"));
        assertEquals("Disk /var 85% full", serial3.getNovaAt(1).getProperty("value"));
    }
}
