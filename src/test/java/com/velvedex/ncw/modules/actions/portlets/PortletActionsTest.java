/*
 * Renders each portlet action's Velocity template for a profile stored in a temporary properties
 * file, then checks the produced HTML and the parameters the action writes back to the profile
 * entry. The Velocity engine and the two security references are set up once per class, and each
 * test gets a fresh profile. portlet() builds a VelocityPortlet from init parameters and adds its
 * entry to the profile. show() runs one request with optional form fields and a customize flag and
 * returns the portlet content. The form fields eventSubmit_doUpdate and eventSubmit_doCancel pick
 * the event the action handles in that request.
 */
package com.velvedex.ncw.modules.actions.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncw.modules.actions.PortletData;

import java.io.File;
import java.util.Hashtable;

import org.apache.jetspeed.om.profile.Entry;
import org.apache.jetspeed.om.profile.Profile;
import org.apache.jetspeed.portal.PortletConfig;
import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.jetspeed.services.Registry;
import org.apache.jetspeed.services.rundata.DefaultJetspeedRunData;
import org.apache.jetspeed.services.rundata.JetspeedRunData;
import org.apache.velocity.app.Velocity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The portlets as the portal shows and customizes them (the portal stand-in renders the templates). */
public class PortletActionsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private Profile profile;

    @BeforeClass
    public static void engine() throws Exception
    {
        // Templates load from the webapp's vm directory relative to the working directory, so
        // tests must run from the project root; NullLogSystem silences Velocity logging.
        Velocity.setProperty("file.resource.loader.path", "src/main/webapp/WEB-INF/templates/vm");
        Velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        Velocity.init();
        // user-view and admin-view are the security references the configure form lists as choices
        // and the update test stores.
        Registry.addEntry(Registry.SECURITY, "user-view");
        Registry.addEntry(Registry.SECURITY, "admin-view");
    }

    @Before
    public void user() throws Exception
    {
        file = new File(tmp.getRoot(), "profile.properties");
        // A new profile per test, backed by a file in the per-test temporary folder, so stored
        // parameters don't carry over between tests.
        profile = new Profile(file);
    }

    /** A portlet of the registry with this action and init parameters, on the user's page. */
    private VelocityPortlet portlet(String action, String template, String[] init) throws Exception
    {
        Hashtable params = new Hashtable();
        // The action class name is qualified with this test class's package, so "AELAction" names
        // the AELAction class in the same package.
        params.put("action", getClass().getPackage().getName() + "." + action);
        params.put("template", template);
        // init alternates names and values, so its length must be even; for example,
        // {"ael_entity", "Critical"} becomes ael_entity=Critical.
        for (int i = 0; i < init.length; i += 2)
            params.put(init[i], init[i + 1]);
        // The ID is "P-" plus the template name, e.g. P-ncw-ael, which is also the key of the
        // profile entry.
        VelocityPortlet portlet = new VelocityPortlet("P-" + template, new PortletConfig(params));
        profile.getDocument().addEntry(new Entry(portlet.getID()));
        return portlet;
    }

    /** The page of one request with these form fields; customizing shows the configure form. */
    private String show(VelocityPortlet portlet, boolean customize, String[] form) throws Exception
    {
        Hashtable params = new Hashtable();
        for (int i = 0; i < form.length; i += 2)
            params.put(form[i], form[i + 1]);
        JetspeedRunData data = DefaultJetspeedRunData.newRunData(params, profile);
        // Marking the portlet customized makes getContent render its configure form instead of its
        // view.
        if (customize)
            data.setCustomized(portlet);
        return portlet.getContent(data);
    }

    private static void assertHas(String expected, String page)
    {
        assertTrue(page, page.indexOf(expected) >= 0);
    }

    @Test
    public void aelShowsTheEventListOfItsEntityAndStoresOnlyHardCodedDefaults() throws Exception
    {
        VelocityPortlet ael = portlet("AELAction", "ncw-ael", new String[] { "ael_entity", "Critical", "ael_height", "300" });
        String page = show(ael, false, new String[0]);
        // Width 90% comes from the action's hard-coded default and height 300 from the init
        // parameter; only the default is written to the profile entry, so HEIGHT stays unset
        // there.
        assertHas("src=\"/AELView/Critical\" width=\"90%\" height=\"300\"", page);
        Entry entry = profile.getDocument().getEntryById(ael.getID());
        assertEquals("90%", entry.getParameter(AELAction.WIDTH));
        assertNull(entry.getParameter(AELAction.HEIGHT));
    }

    @Test
    public void lelShowsTheLightweightEventListOfItsEntity() throws Exception
    {
        VelocityPortlet lel = portlet("LELAction", "ncw-lel", new String[] { "lel_entity", "Critical" });
        // With no height or width given, the page must show width 100% and height 600.
        assertHas("src=\"/lwsel/lwsel.jsp?entityname=Critical\" width=\"100%\" height=\"600\"", show(lel, false, new String[0]));
    }

    @Test
    public void mapShowsItsMap() throws Exception
    {
        VelocityPortlet map = portlet("MapAction", "ncw-map", new String[] { "map_map", "London", "map_width", "640" });
        // map_width 640 is taken from the init parameters, while the height falls back to 400.
        assertHas("src=\"/Map/London\" width=\"640\" height=\"400\"", show(map, false, new String[0]));
    }

    @Test
    public void tableShowsTheTableViewOfItsMapAndEntity() throws Exception
    {
        VelocityPortlet table = portlet("TableAction", "ncw-table", new String[] { "table_entity", "Critical" });
        // The map Chicago is not given and must come from a default; &amp; is the HTML-escaped
        // separator inside the src attribute.
        assertHas("src=\"/TableView/?map=Chicago&amp;entity=Critical\"", show(table, false, new String[0]));
    }

    @Test
    public void chartShowsItsChart() throws Exception
    {
        VelocityPortlet chart = portlet("ChartAction", "ncw-chart",
            new String[] { "chart_template", "BAR_Class", "chart_description", "By class" });
        String page = show(chart, false, new String[0]);
        assertHas("src=\"/chart?template=BAR_Class&amp;width=400&amp;height=400\"", page);
        assertHas("alt=\"By class\"", page);
    }

    @Test
    public void customizeShowsTheValuesInForceAndTheChoices() throws Exception
    {
        // London and Chicago become the map choices in the shared PortletData object, and the
        // configure form lists them in that order with the current map selected.
        PortletData.getPortletObject().add(PortletData.MAPS, new String[] { "London", "Chicago" });
        VelocityPortlet map = portlet("MapAction", "ncw-map", new String[] { "map_map", "London", "map_height", "300" });
        // Giving the portlet a security reference with parent admin-view makes the form mark that
        // option selected.
        map.getPortletConfig().setSecurityRef(new org.apache.jetspeed.om.BaseSecurityReference());
        map.getPortletConfig().getSecurityRef().setParent("admin-view");
        String page = show(map, true, new String[0]);
        assertHas("name=\"map_height\" value=\"300\"", page);
        assertHas("<option selected>London</option>\n<option>Chicago</option></select>", page);
        assertHas("<option>user-view</option>\n<option selected>admin-view</option>", page);
    }

    @Test
    public void updateStoresTheSentValuesAsSentAndCancelKeepsThem() throws Exception
    {
        VelocityPortlet ael = portlet("AELAction", "ncw-ael", new String[] { "ael_entity", "Critical" });
        // Update stores the sent values as they are, so the non-numeric height "tall" reaches the
        // page unchecked and the entity changes from Critical to Minor.
        String page = show(ael, false, new String[] { "eventSubmit_doUpdate", "Update", "ael_height", "tall", "ael_entity", "Minor" });
        assertHas("src=\"/AELView/Minor\" width=\"90%\" height=\"tall\"", page);
        // Cancel ignores the sent height 500, and the stored "tall" stays in force in both the
        // view and the configure form.
        page = show(ael, false, new String[] { "eventSubmit_doCancel", "Cancel", "ael_height", "500" });
        assertHas("height=\"tall\"", page);
        assertHas("name=\"ael_height\" value=\"tall\"", show(ael, true, new String[0]));
    }

    @Test
    public void aChangedSecurityReferenceIsStoredInTheProfile() throws Exception
    {
        VelocityPortlet chart = portlet("ChartAction", "ncw-chart", new String[0]);
        // The new reference goes into the portlet's config and is persisted, as reloading the
        // profile file from disk shows.
        show(chart, false, new String[] { "eventSubmit_doUpdate", "Update", "_security_ref", "admin-view" });
        assertEquals("admin-view", chart.getPortletConfig().getSecurityRef().getParent());
        assertEquals("admin-view", new Profile(file).getDocument().getEntryById(chart.getID()).getSecurityRef().getParent());

        // A blank reference, a single space, removes the reference from both the config and the
        // stored entry.
        show(chart, false, new String[] { "eventSubmit_doUpdate", "Update", "_security_ref", " " });
        assertNull(chart.getPortletConfig().getSecurityRef());
        assertNull(new Profile(file).getDocument().getEntryById(chart.getID()).getSecurityRef());
    }
}
