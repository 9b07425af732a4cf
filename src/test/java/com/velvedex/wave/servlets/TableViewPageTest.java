/*
 * Requests /TableView for the Routers entity of map Network on data source NCOMS and checks which
 * event rows are rendered: with the view's formatting, without it, and with chosen columns. It
 * also checks that the decoder handles multi-byte escapes.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/** The table view page the Maplet opens for an entity: the events of that entity of the map. */
public class TableViewPageTest
{
    /**
     * One session shared by the tests, created once in signOn.
     */
    private static MapEditorSession user;

    @BeforeClass
    public static void signOn() throws Exception
    {
        user = new MapEditorSession();
        MapEditorSession.shippedEntities();
    }

    @Test
    public void listsTheEventsOfTheMapsEntity() throws Exception
    {
        // After the "/" path info, the remaining arguments are parameter name and value pairs.
        String page = FakeHttp.call(new TableView(),
            user.get("/TableView", "/", "map", "Network", "entity", "Routers", "datasource", "NCOMS")).text();
        assertTrue(page, page.contains("View Default of entity Routers at data source NCOMS"));
        assertTrue(page, page.contains("class=\"TallyTitle\">Count</TH>"));
        assertTrue(page, page.contains("Link down on eth0"));
        assertTrue(page, page.contains("CPU load above 90%"));
        // An event that does not belong to the Routers entity is left out of the table.
        assertFalse(page, page.contains("Disk /var 85% full"));
    }

    @Test
    public void utf8EscapedEntityNameIsDecodedWhole() throws Exception
    {
        // The two escaped bytes %C3 and %A9 are decoded together into a single é, and "+" becomes
        // a space.
        assertEquals("Caf\u00e9 Routers", new TableView().x_www_form_decode("Caf%C3%A9+Routers"));
    }

    @Test
    public void listsTheEventsWithoutTheViewsFormatting() throws Exception
    {
        String page = FakeHttp.call(new TableView(), user.get("/TableView", "/", "map", "Network", "entity", "Routers",
            "datasource", "NCOMS", "tableviewoptions", "noviewformating")).text();
        assertTrue(page, page.contains("class=\"Summary\">Link down on eth0</TD>"));
    }

    @Test
    public void listsTheChosenColumnsUnderTheirTitles() throws Exception
    {
        // The displaycolumns operation for Routers takes its comma-separated column list from
        // Routers.displaycolumns.
        String page = FakeHttp.call(new TableView(), user.get("/TableView", "/", "map", "Network", "entity", "Routers",
            "datasource", "NCOMS", "operationtype", "displaycolumns.Routers", "Routers.displaycolumns", "1,5")).text();
        assertTrue(page, page.contains("class=\"Summary\">Link down on eth0</TD>"));
    }
}
