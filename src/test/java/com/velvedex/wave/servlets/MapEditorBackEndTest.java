package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.map.MapDataException;
import com.velvedex.wave.map.ParsedMapPage;
import com.velvedex.wave.servlets.ael.SignedOnUser;
import com.velvedex.wave.servlets.autoadmin.AutoAdminEntities;
import com.velvedex.wave.servlets.autoadmin.AutoAdminMaps;
import com.velvedex.wave.servlets.autoadmin.AutoAdminResources;
import com.velvedex.wave.template.types.NUMBER;
import com.velvedex.wave.uicomponents.DefaultSpinModel;
import com.velvedex.wave.uicomponents.JSpinnerX;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * The map editor's back end (/_thx1138_admin_*), called as the editor's glue calls it once signed
 * in: list the maps, read one, save it with an object moved and one added, upload an image; the
 * map the Maplet reads next (/MapPage) is the saved one.
 */
public class MapEditorBackEndTest
{
    private static MapEditorSession editor;

    @BeforeClass
    public static void signIn() throws Exception
    {
        editor = new MapEditorSession();
    }

    private static FakeHttp.Req op(String servletPath, String opType, String parameter)
    {
        FakeHttp.Req req = editor.get(servletPath, null, "OperationType", opType);
        if (parameter != null)
            req.param("ParameterName", parameter);
        return req;
    }

    @Test
    public void editedMapIsSavedAndShown() throws Exception
    {
        FakeHttp.Res list = FakeHttp.call(new AutoAdminMaps(), op("/_thx1138_admin_maps", "getMapList", null));
        Nova maps = SignedOnUser.nova(list);
        boolean found = false;
        for (int i = 0; i < maps.getNovaCount(); i++)
            found |= "Network".equals(maps.getNovaAt(i).getProperty("mapname"));
        assertTrue("Network listed", found);

        String text = FakeHttp.call(new AutoAdminMaps(), op("/_thx1138_admin_maps", "getMap", "Network")).text();
        assertTrue(text, text.startsWith("map(name=\"Network\""));

        // the Routers icon moved, a text added
        StringBuilder edited = new StringBuilder();
        for (String line : text.split("\n"))
            edited.append(line.startsWith("icon(") && line.contains("name=\"Routers\"")
                ? "icon(name=\"Routers\",x=\"60\",y=\"90\",entity=\"Routers\",datasource=\"NCOMS\",image=\"router.gif\")"
                : line).append('\n');
        edited.append("text(name=\"Note\",x=\"200\",y=\"220\",label=\"added\")\n");
        String before = TestHome.read("etc/webtop/maps/Network.map");
        FakeHttp.Req put = editor.get("/_thx1138_admin_maps", "/");
        put.method = "PUT";
        put.body = URLEncoder.encode(edited.toString(), "UTF-8").getBytes("UTF-8");
        assertEquals(200, FakeHttp.call(new AutoAdminMaps(), put).status);

        String shown = FakeHttp.call(new MapPage(), editor.get("/MapPage", "/Network")).text();
        assertTrue(shown, shown.contains("name=\"Routers\",x=\"60\",y=\"90\""));
        assertTrue(shown, shown.contains("text(name=\"Note\""));
        String file = TestHome.read("etc/webtop/maps/Network.map");
        assertTrue(file, file.contains("text(name=\"Note\""));
        // the map as it was before the save is kept as its backup
        assertEquals(before, TestHome.read("etc/webtop/maps/Network.bak"));
    }

    /** Visuals set again replace the map's entities: one no longer on the map is no longer reported. */
    @Test
    public void visualsSetAgainDropTheEntitiesNoLongerOnTheMap() throws Exception
    {
        ParsedMapPage page = new ParsedMapPage("Core", "", "white", 320, 200, "*");
        page.setMapData("icon(name=\"r1\",x=\"10\",y=\"10\",entity=\"Routers\",datasource=\"NCOMS\")\n");
        page.setMapData("icon(name=\"s1\",x=\"10\",y=\"10\",entity=\"Servers\",datasource=\"NCOMS\")\n");
        assertFalse(page.checkEntity("Routers"));
        assertTrue(page.checkEntity("Servers"));
    }

    /** An active icon set with the visuals is stored as its own element, under its type name. */
    @Test
    public void visualsSetKeepTheTypeNameOfAnActiveIcon() throws Exception
    {
        ParsedMapPage page = new ParsedMapPage("Core", "", "white", 320, 200, "*");
        page.setMapData("icon(name=\"r1\",x=\"10\",y=\"10\")\nactiveicon(name=\"a1\",x=\"20\",y=\"20\")\n");
        assertTrue(page.getMapPage(), page.getMapPage().contains("\nactiveicon("));
    }

    /** Visuals that fail to parse leave the map's visuals as they were for the next edit. */
    @Test
    public void visualsThatFailToParseLeaveTheMapAsItWas() throws Exception
    {
        ParsedMapPage page = new ParsedMapPage("Core", "", "white", 320, 200, "*");
        page.setMapData("icon(name=\"r1\",x=\"10\",y=\"10\",entity=\"Routers\",datasource=\"NCOMS\")\n");
        try
        {
            page.setMapData("icon(name=\"h1\",x=\"10\",y=\"10\")\nicon(name=\"a|b\",x=\"20\",y=\"20\")\n");
            fail("a visual name with | is refused");
        }
        catch (MapDataException expected)
        {
        }
        page.addMapVisual("text(name=\"Note\",x=\"200\",y=\"220\",label=\"added\")");
        assertTrue(page.getMapPage(), page.getMapPage().contains("name=\"r1\""));
        assertTrue(page.checkEntity("Routers"));
    }

    @Test
    public void uploadedImageIsInTheMapsResources() throws Exception
    {
        byte[] image = "GIF89a-test".getBytes("ISO-8859-1");
        FakeHttp.Req put = op("/_thx1138_admin_resources", "PutImage", "Network/uploaded.gif");
        put.method = "PUT";
        put.body = image;
        assertEquals("1", FakeHttp.call(new AutoAdminResources(), put).text().trim());

        File stored = TestHome.file("etc/webtop/resources/Network/uploaded.gif");
        assertEquals(image.length, stored.length());
        String names = FakeHttp.call(new AutoAdminResources(),
            op("/_thx1138_admin_resources", "getMapResourceList", "Network")).text();
        assertTrue(names, (";" + names.trim() + ";").contains(";uploaded.gif;"));
    }

    @Test
    public void entityConfigurationListsTheGroupsWithTheirEntities() throws Exception
    {
        // what the console plug-in's configuration dialog reads
        String xml = FakeHttp.call(new AutoAdminEntities(), op("/_thx1138_admin_entities", "getConfig", null)).text();
        assertTrue(xml, xml.contains("<entityconfig"));
        assertTrue(xml, xml.contains("name=\"Routers\""));
    }

    @Test
    public void entityConfigurationReadsBackUnchanged() throws Exception
    {
        // the plug-in's XML reader gets the names and filters as the server holds them
        String xml = FakeHttp.call(new AutoAdminEntities(), op("/_thx1138_admin_entities", "getConfig", null)).text();
        Element group = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getElementsByTagName("group").item(0);
        assertEquals("<default>", group.getAttribute("name"));
    }

    @Test
    public void noSessionNoMaps() throws Exception
    {
        FakeHttp.Req req = op("/_thx1138_admin_maps", "getMapList", null);
        req.session = null;
        assertEquals(403, FakeHttp.call(new AutoAdminMaps(), req).status);
    }

    /** A URL template's parameter takes the name and value of the configuration node it is given. */
    @Test
    public void templateParameterTakesItsConfiguredNameAndValue() throws Exception
    {
        Nova config = new Nova("parameter");
        config.setProperty("name", "count");
        config.setProperty("value", "5");
        NUMBER parameter = new NUMBER();
        parameter.initialise(config);
        assertEquals("count", parameter.getProperty("name"));
        assertEquals(new Integer(5), parameter.getProperty("value"));
    }

    /** The property panels' spinner passes a typed value inside a range below zero on to its model. */
    @Test
    public void spinnerTakesATypedValueBelowANegativeMaximum() throws Exception
    {
        DefaultSpinModel model = new DefaultSpinModel(-100, -10);
        ((JTextField) new JSpinnerX(model).getComponent(0)).setText("-50");
        assertEquals(-50, model.getValue());
    }

    /** Holding the spinner's up arrow steps the model, and so the field, on the event thread only. */
    @Test
    public void heldSpinnerArrowStepsOnTheEventThread() throws Exception
    {
        DefaultSpinModel model = new DefaultSpinModel(0, 1000);
        final JSpinnerX spinner = new JSpinnerX(model);
        final boolean[] offThread = { false };
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { offThread[0] |= !SwingUtilities.isEventDispatchThread(); }
        });
        Component up = ((JPanel) spinner.getComponent(1)).getComponent(0);
        spinner.mousePressed(new MouseEvent(up, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        Thread.sleep(400);
        spinner.mouseReleased(new MouseEvent(up, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        assertTrue("steps taken: " + model.getValue(), model.getValue() > 1);
        assertFalse("a step ran off the event thread", offThread[0]);
    }
}
