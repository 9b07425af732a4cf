/*
 * Checks the view, map, entity and entity-generator admin handlers by reading the ViewBox, MapBox
 * and EntityEngine singletons after each call. Before any test runs, start inserts three events
 * with Serials 8001 to 8003 into alerts.status, which the generator groups by Node. removeEvents
 * deletes that Serial range and closes the connection after all tests have run. The map and entity
 * tests rely on a map named Network with a Routers label and an entity named Routers already being
 * present.
 */
package com.velvedex.wave.servlets.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.server.TestServer;
import com.velvedex.wave.view.ViewBox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view editor (/Admin/Views), the map editor page (/Admin/Maps), the entity editor
 * (/Admin/Entities) and the entity generator (/Admin/EntityGenerator/).
 */
public class ViewsMapsEntitiesTest
{
    private static AdminUser admin;
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception
    {
        admin = new AdminUser();
        db = TestServer.eventDatabase();
        // Only Identifier, Serial, Node and Severity are set, and every row gets Severity 4.
        PreparedStatement insert = db.prepareStatement(
            "insert into alerts.status (Identifier, Serial, Node, Severity) values (?, ?, ?, ?)");
        for (int serial = 8001; serial <= 8003; serial++)
        {
            insert.setString(1, "generatorTest" + serial);
            insert.setInt(2, serial);
            // Serial 8001 gives Node core1, 8002 gives core2 and 8003 gives edge1, so the
            // generator sees three distinct Node values.
            insert.setString(3, serial == 8003 ? "edge1" : "core" + (serial - 8000));
            insert.setInt(4, 4);
            insert.executeUpdate();
        }
        insert.close();
    }

    @AfterClass
    public static void removeEvents() throws Exception
    {
        // The range 8001 to 8003 matches exactly the rows inserted in start.
        db.createStatement().executeUpdate("delete from alerts.status where Serial > 8000 and Serial < 8004");
        db.close();
    }

    @Test
    public void viewColumnsAreChanged() throws Exception
    {
        // View definition text with two columns, Node titled Host and Summary, sorted by Node
        // ascending; only the titles are checked.
        String data = "view(viewName=\"Default\",acl=\"*\")\n{\ncolumns\n{\n"
            + "visualEntry(fieldName=\"Node\",fieldTitle=\"Host\",columnWidth=\"20\",titleJustify=\"centre\",dataJustify=\"left\",sequenceNumber=\"0\")\n"
            + "visualEntry(fieldName=\"Summary\",fieldTitle=\"Summary\",columnWidth=\"40\",titleJustify=\"centre\",dataJustify=\"left\",sequenceNumber=\"1\")\n"
            + "}\nsorting\n{\nsortColumn(fieldName=\"Node\",order=\"asc\",sequenceNumber=\"0\")\n}\n}\n";
        String page = admin.behind(new Views(), "doEditExistingView", admin.request("/Admin/Views", "VIEWS", "Default", "data", data));
        assertTrue(page, page.contains("Default"));
        assertEquals(Arrays.asList("Host", "Summary"), Arrays.asList(ViewBox.getInstance().getView("Default").getTitlesAsArray()));
    }

    @Test
    public void viewModifiedWithoutColumnsOrSortingKeepsItsSorting() throws Exception
    {
        ViewBox views = ViewBox.getInstance();
        // A view with an empty body: no columns section and no sorting section.
        Vector data = new Vector(Arrays.asList("view(viewName=\"Resorted\",acl=\"*\")\n{\n}\n"));
        // An empty string back means success for both create and modify; the orders read back are
        // Severity although the definition names none, and modifying with the same bare text must
        // not clear them.
        assertEquals("", views.createView(data));
        assertEquals("", views.modifyView(data));
        assertEquals(Arrays.asList("Severity"), Arrays.asList(views.getOrders("Resorted")));
    }

    @Test
    public void mapEntriesAreChanged() throws Exception
    {
        MapBox maps = MapBox.getInstance();
        String page = admin.behind(new Maps(), "processModifyMap", admin.request("/Admin/Maps", "MAPS", "Network"));
        assertTrue(page, page.contains("Network"));
        // Starts from the stored map text and only renames the Routers label, so every other entry
        // is posted back unchanged.
        String entries = maps.getMapData("Network").replace("label=\"Routers\"", "label=\"Core routers\"");
        admin.behind(new Maps(), "doModifyMap", admin.request("/Admin/Maps", "MAPS", "Network", "ACL", "*",
            "BACKDROPIMAGE", "", "BACKDROPCOLOR", "white", "HEIGHT", "300", "WIDTH", "500", "MAPDATA", entries));
        // The WIDTH of 500 from the form is read back as an int.
        assertEquals(500, maps.getMapWidth("Network"));
        assertTrue(maps.getMapData("Network"), maps.getMapData("Network").contains("label=\"Core routers\""));
    }

    @Test
    public void entityFilterIsChanged() throws Exception
    {
        String page = admin.behind(new Entities(), "doModifyEntity", admin.request("/Admin/Entities", "ENTITIES", "Routers",
            "entitytype", "0", "VIEWS", "Default", "filter", "Node like 'core%'", "metricLabel", "Count",
            "metricshow", "Count", "metricof", "Severity"));
        assertTrue(page, page.contains("Routers"));
        // The filter is read with the session of the admin's signed-on user.
        assertEquals("Node like 'core%'", EntityEngine.getInstance().getEntityFilter("Routers", admin.signedOn.session));
    }

    @Test
    public void entitiesAreGeneratedFromAFieldsValues() throws Exception
    {
        // Creates one entity per distinct Node among the rows matching WHERE; with an empty
        // PREFIX, entity names are the Node values themselves, here core1, core2 and edge1.
        String page = admin.behind(new EntityGenerator(), "doCreateEntities", admin.request("/Admin/EntityGenerator/",
            "OSNAME", "NCOMS", "FIELD", "Node", "VIEW", "Default", "WHERE", "Serial > 8000 and Serial < 8004",
            "ADDWHERE", "false", "PREFIX", "", "METRICLABEL", "Count", "METRICSHOW", "Count", "METRICOF", "Severity", "GROUP", ""));
        assertTrue(page, page.contains("Completed Tasks"));
        EntityEngine entities = EntityEngine.getInstance();
        assertTrue(entities.entityExists("core1"));
        assertTrue(entities.entityExists("edge1"));
        // Each generated entity filters on its own Node value; core2 gives Node = 'core2'.
        assertEquals("Node = 'core2'", entities.getEntityFilter("core2", admin.signedOn.session));
    }
}
