/*
 * Exercises the map pages with fake HTTP calls made under one signed-on session: /Map writes the
 * applet page for a map, /MapPage returns the map's text, /MapState returns each entity's state,
 * and /Resources serves the map's images. The state test edits router event severities straight in
 * the event database. It then calls reevaluate so that cached query results and entity evaluation
 * catch up before it polls /MapState again. The saved severities are put back in a finally block,
 * so later tests see the events as they were.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSSDataSource;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.server.TestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The map pages: /Map writes the Maplet for a map; the Maplet reads the map from /MapPage and
 * polls /MapState for the worst event of each entity on it, which changes as the events change.
 */
public class MapPagesTest
{
    /**
     * One session shared by every test in the class; signOn creates it once before any test runs.
     */
    private static MapEditorSession user;

    @BeforeClass
    public static void signOn() throws Exception
    {
        user = new MapEditorSession();
        // Runs after the session exists, once for the whole class.
        MapEditorSession.shippedEntities();
    }

    @Test
    public void mapPageShowsTheMaplet() throws Exception
    {
        // The second argument is the path info that names the map; the page carries that name as
        // the MapPage parameter and leaves PortalPrefix empty.
        String page = FakeHttp.call(new Map(), user.get("/Map", "/Network")).text();
        assertTrue(page, page.contains("<title>Map: Network</title>"));
        assertTrue(page, page.contains("<APPLET CODE=\"com.velvedex.wave.applets.maplet.Maplet.class\" CODEBASE=\"/classes/\""));
        assertTrue(page, page.contains("<PARAM NAME=\"MapPage\" VALUE=\"Network\">"));
        assertTrue(page, page.contains("<PARAM NAME=\"PortalPrefix\" VALUE=\"\">"));
    }

    @Test
    public void mapletGetsTheWorstEventOfEachEntityAsTheEventsChange() throws Exception
    {
        String map = FakeHttp.call(new MapPage(), user.get("/MapPage", "/Network")).text();
        assertTrue(map, map.contains("#5,255,0,0,NCOMS\n"));
        // The map text opens with a user information block closed by #ENDUSERINFO, and the map
        // definition follows directly after it.
        assertTrue(map, map.contains("#ENDUSERINFO\nmap(name=\"Network\""));

        Connection events = TestServer.eventDatabase();
        Statement update = events.createStatement();
        // the routers' events (put back afterwards): all Indeterminate, then one of them Major
        java.util.Map<Integer, Integer> severities = new java.util.HashMap<Integer, Integer>();
        // Saves each router event's serial and severity so the finally block can restore exactly
        // these rows.
        ResultSet rows = update.executeQuery("select Serial, Severity from alerts.status where Node like 'router%'");
        while (rows.next())
            severities.put(rows.getInt(1), rows.getInt(2));
        rows.close();
        try {
            // With every router event at severity 1, the worst is 1, so the first number after
            // "Routers\NCOMS:" must be 1.
            update.executeUpdate("update alerts.status set Severity = 1 where Node like 'router%'");
            reevaluate();
            String state = FakeHttp.call(new MapState(), user.get("/MapState", "/Network")).text();
            // The state key is the entity name, a backslash and the data source, followed by a
            // colon and its numbers.
            assertTrue(state, state.contains("|Routers\\NCOMS:1,1,"));

            // Any single router event will do, so the first key the HashMap yields is raised to 4;
            // the worst then becomes 4 even though the other events stay at 1.
            update.executeUpdate("update alerts.status set Severity = 4 where Serial = " + severities.keySet().iterator().next());
            reevaluate();
            state = FakeHttp.call(new MapState(), user.get("/MapState", "/Network")).text();
            assertTrue(state, state.contains("|Routers\\NCOMS:4,1,"));
            // The Servers entity is still reported, although none of its events changed.
            assertTrue(state, state.contains("|Servers\\NCOMS:"));
        } finally {
            // Restores each event's own saved severity and reevaluates, so the entities return to
            // their earlier worst events before the connection is closed.
            for (java.util.Map.Entry<Integer, Integer> event : severities.entrySet())
                update.executeUpdate("update alerts.status set Severity = " + event.getValue() + " where Serial = " + event.getKey());
            reevaluate();
            events.close();
        }
    }

    @Test
    public void mapletGetsTheMapsImagesAndNothingOutsideThem() throws Exception
    {
        FakeHttp.Res image = FakeHttp.call(new Resource(), user.get("/Resources", "/Network/router.gif"));
        assertEquals(200, image.status);
        assertTrue(new String(image.bytes(), "ISO-8859-1").startsWith("GIF8"));

        // An encoded "../" in the path must not reach files outside the map's resources; the
        // servlet answers 404.
        FakeHttp.Req outside = user.get("/Resources", "/Network/..%2F..%2Fusers%2Fpasswds");
        assertEquals(404, FakeHttp.call(new Resource(), outside).status);
    }

    @Test
    public void mapStateOfAMapTheUserCannotSeeSaysNotAuth() throws Exception
    {
        // A map that does not exist gets the same "not auth" answer as a map the user may not see.
        String state = FakeHttp.call(new MapState(), user.get("/MapState", "/NoSuchMap")).text();
        assertTrue(state, state.startsWith("not auth"));
    }

    /**
     * What time does on the server: the data source's cached results age out and the entity
     * engine's loop marks every entity for evaluation.
     */
    static void reevaluate() throws Exception
    {
        ((NCWSSDataSource) NCWDataSourceFactory.getInstance().getDataSource("NCOMS")).getResultsCache().flush();
        // The cache is flushed first, so the evaluation this triggers reads the rows as they are
        // now rather than stale cached ones.
        EntityEngine.getInstance().setAllToEvaluate();
    }
}
