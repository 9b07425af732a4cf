/*
 * Drives the filter builder's Struts actions through Builders, which posts form parameters in one
 * session and returns the forward path, and checks the pages chosen, the session attributes and
 * the users' filter.xml files. start prepares Builders once, records the default data source name
 * that every save posts as os, and creates user waapi's data directory, whose filter box several
 * tests load. started opens a session as root on the filter page, save posts an advanced-mode
 * save, and rootFilters reads root's stored filters. The tests write to the same files and each
 * uses its own filter names.
 */
package com.velvedex.wave.fvbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.servlets.ael.Filters;
import com.velvedex.wave.utility.Utility;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestHome;

public class FilterBuilderTest
{
    /**
     * Default data source name, posted as os with every save.
     */
    private static String os;

    @BeforeClass
    public static void start() throws Exception
    {
        Builders.start();
        os = NCWDataSourceFactory.getInstance().getDefaultDataSourceName();
        TestHome.file("etc/webtop/data/users/waapi").mkdirs();
    }

    private static Builders started() throws Exception
    {
        Builders root = new Builders("root");
        // Any forward other than the filter page fails the test here, before its own steps.
        assertEquals("/filterbuilder/filterbuilder.jsp", root.post("/startFB.do", "username", "root"));
        return root;
    }

    /** Saves the filter as the filter page posts it, in advanced mode. */
    private static String save(Builders b, String action, String name, String sql) throws Exception
    {
        // The role posted is empty; the tests below show the session user's role decides, not the
        // request's.
        return b.post("/saveFilter.do", "action", action, "filtername", name, "username", "root", "role", "",
            "description", "", "os", os, "mode", "advanced", "sql", sql);
    }

    private static String rootFilters() throws Exception
    {
        return TestHome.read("etc/webtop/data/users/root/filter.xml");
    }

    @Test
    public void startListsTheUsersFiltersAndChoosesTheAppletsFilter() throws Exception
    {
        Builders root = started();
        assertEquals("/filterbuilder/saved.jsp", save(root, "Create", "Listed", "Severity > 2"));

        Builders again = new Builders("root");
        // filtername names the filter to choose; the action puts root's box in the session as
        // filterbox and the chosen filter as filter.
        assertEquals("/filterbuilder/filterbuilder.jsp", again.post("/startFB.do", "username", "root", "filtername", "Listed"));
        FilterBox box = (FilterBox) again.session.getAttribute("filterbox");
        assertEquals("root", box.getBoxname());
        assertNotNull(box.getFilter("Listed"));
        assertEquals("Listed", ((Filter) again.session.getAttribute("filter")).getFiltername());
    }

    @Test
    public void createdFilterIsSavedAndTheEventListGetsIt() throws Exception
    {
        Builders root = started();
        assertEquals("/filterbuilder/filter.jsp", root.post("/createFilter.do"));
        assertEquals("Create", ((FilterForm) root.session.getAttribute("filterForm")).getAction());

        // Basic mode with one condition, Severity = 5, which the file stores as the sql "Severity
        // = 5".
        String forward = root.post("/saveFilter.do", "action", "Create", "filtername", "Critical", "username", "root",
            "role", "", "description", "Critical events", "os", os, "mode", "basic", "match", "any",
            "field", "Severity", "comparator", "=", "value", "5");

        assertEquals("/filterbuilder/saved.jsp", forward);
        assertEquals("Critical", root.last.attributes.get("filterName"));
        String file = rootFilters();
        assertTrue(file, file.contains("name=\"Critical\""));
        assertTrue(file, file.contains("sql=\"Severity = 5\""));
        // The event list's Filters servlet, called as root, lists exactly one filter named
        // Critical.
        assertEquals(1, Builders.count(root.eventList(new Filters()), "name", "Critical"));
    }

    @Test
    public void editChangesTheSavedFilter() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Edited", "Severity > 1");

        assertEquals("/filterbuilder/filter.jsp", root.post("/editFilter.do", "selectedfilter", "Edited"));
        FilterForm form = (FilterForm) root.session.getAttribute("filterForm");
        assertEquals("Edit", form.getAction());
        assertEquals("Severity > 1", form.getSql());

        assertEquals("/filterbuilder/saved.jsp", save(root, "Edit", "Edited", "Severity > 3"));
        // The > is stored escaped as &gt; in the XML attribute.
        assertTrue(rootFilters().contains("sql=\"Severity &gt; 3\""));
    }

    @Test
    public void descriptionSentAsThePageEncodesItIsSavedAsTyped() throws Exception
    {
        Builders root = started();
        // typed, then as filter.jsp's submit sends it (encodeURIComponent); one session, the later saves too
        String[][] descriptions = { { "50% down", "50%25%20down" }, { "a+b", "a%2Bb" }, { "Plain", "Plain" } };
        for (int i = 0; i < descriptions.length; i++)
        {
            assertEquals("/filterbuilder/saved.jsp", root.post("/saveFilter.do", "action", "Create", "filtername",
                "Described" + i, "username", "root", "role", "", "description", descriptions[i][1], "os", os,
                "mode", "advanced", "sql", "Severity > 2"));
            assertEquals("/filterbuilder/filter.jsp", root.post("/editFilter.do", "selectedfilter", "Described" + i));
            assertEquals(descriptions[i][0], ((FilterForm) root.session.getAttribute("filterForm")).getDescription());
            assertTrue(rootFilters().contains("description=\"" + descriptions[i][0] + "\""));
        }
    }

    @Test
    public void copyIsSavedUnderItsNewName() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Original", "Severity = 4");

        assertEquals("/filterbuilder/filter.jsp", root.post("/copyFilter.do", "selectedfilter", "Original"));
        FilterForm form = (FilterForm) root.session.getAttribute("filterForm");
        assertEquals("Copy of Original", form.getFiltername());
        assertEquals("Severity = 4", form.getSql());

        assertEquals("/filterbuilder/saved.jsp", root.post("/saveFilter.do", "action", "Copy",
            "filtername", "Copy of Original", "username", "root", "role", "", "description", "", "os", os,
            "mode", "advanced", "sql", form.getSql(), "copytouser", "[]", "copytoglobal", ""));
        String file = rootFilters();
        assertTrue(file, file.contains("name=\"Copy of Original\""));
        assertTrue(file, file.contains("name=\"Original\""));
    }

    @Test
    public void changeTypeListsTheGlobalFilters() throws Exception
    {
        Builders root = started();
        assertEquals("/filterbuilder/filterlist.jsp",
            root.post("/changeFilterType.do", "type", "Global Filters", "username", "root"));
        assertEquals("global", ((FilterBox) root.session.getAttribute("filterbox")).getBoxname());
    }

    /** root holds no admin role here (the tests' container has no user database). */
    @Test
    public void changeTypeLoadsTheSessionUsersBoxAndAnotherUsersOnlyForAnAdmin() throws Exception
    {
        Builders root = started();
        // For My Filters the box loaded is root's, even with username waapi in the request.
        root.post("/changeFilterType.do", "type", "My Filters", "username", "waapi");
        assertEquals("root", ((FilterBox) root.session.getAttribute("filterbox")).getBoxname());
        // Another user's box without an admin role gives the system error page and leaves root's
        // box in the session.
        assertEquals("/filterbuilder/errorpage.jsp?error=error.system",
            root.post("/changeFilterType.do", "type", "waapi's Filters", "username", "root"));
        assertEquals("root", ((FilterBox) root.session.getAttribute("filterbox")).getBoxname());

        ((WebtopUser) root.session.getAttribute("user")).setRole("admin");
        root.post("/changeFilterType.do", "type", "waapi's Filters", "username", "root");
        assertEquals("waapi", ((FilterBox) root.session.getAttribute("filterbox")).getBoxname());
    }

    @Test
    public void copyToOtherBoxesTakesTheAdminRoleOfTheSessionsUserNotOfTheRequest() throws Exception
    {
        Builders root = started();
        // The request claims role admin and asks to copy to waapi's box and the global one.
        String[] copy = { "action", "Copy", "filtername", "Copy of Shared", "username", "root", "role", "admin",
            "description", "", "os", os, "mode", "advanced", "sql", "Severity = 3", "copytouser", "[waapi]", "copytoglobal", "global" };
        assertEquals("/filterbuilder/saved.jsp", root.post("/saveFilter.do", copy));
        assertTrue(rootFilters().contains("name=\"Copy of Shared\""));
        // Without an admin session user only root's own copy is made.
        assertNull(((FilterBox) Utility.loadDatabox("waapi's Filters", null, "filter")).getFilter("Copy of Shared"));
        assertNull(((FilterBox) Utility.loadDatabox("Global Filters", null, "filter")).getFilter("Copy of Shared"));

        ((WebtopUser) root.session.getAttribute("user")).setRole("admin");
        assertEquals("/filterbuilder/saved.jsp", root.post("/saveFilter.do", copy));
        // Once the session's user is admin, the same request also copies into waapi's box.
        assertNotNull(((FilterBox) Utility.loadDatabox("waapi's Filters", null, "filter")).getFilter("Copy of Shared"));
    }

    @Test
    public void saveChecksTheNameAgainstTheSessionUsersFiltersNotTheRequestsUser() throws Exception
    {
        ((FilterBox) Utility.loadDatabox("waapi's Filters", null, "filter")).createFilter("WaapiOwn");
        assertEquals("/filterbuilder/saved.jsp", started().post("/saveFilter.do", "action", "Create", "filtername", "WaapiOwn",
            "username", "waapi", "role", "", "description", "", "os", os, "mode", "advanced", "sql", "Severity = 2"));
    }

    @Test
    public void deleteRemovesTheFilter() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Deleted", "Severity = 0");
        assertTrue(rootFilters().contains("name=\"Deleted\""));

        // Delete forwards to the welcome page and removes the filter from the session.
        assertEquals("/filterbuilder/welcome.jsp",
            root.post("/saveFilter.do", "action", "Delete", "filtername", "Deleted", "username", "root"));
        assertFalse(rootFilters().contains("name=\"Deleted\""));
        assertNull(root.session.getAttribute("filter"));
    }

    @Test
    public void userWithoutAccessGetsTheNoAccessPage() throws Exception
    {
        assertEquals("/filterbuilder/noaccess.jsp", new Builders("guest").post("/startFB.do", "username", "guest"));
    }

    @Test
    public void emptyNameGetsTheFormsError() throws Exception
    {
        Builders root = started();
        assertEquals("/filterbuilder/filter.jsp", save(root, "Create", "", "Severity = 1"));
        ActionErrors errors = (ActionErrors) root.last.attributes.get(Globals.ERROR_KEY);
        // The first Struts error's key names the missing filter name.
        assertEquals("error.filtername.required", ((org.apache.struts.action.ActionError) errors.get().next()).getKey());
    }

    @Test
    public void nameWithForbiddenCharactersIsRefused() throws Exception
    {
        // A name with a slash is refused.
        assertEquals("/filterbuilder/errorpage.jsp?error=filter.error.nameerror", save(started(), "Create", "a/b", "Severity = 1"));
    }

    @Test
    public void duplicateNameIsRefused() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Twice", "Severity = 2");
        // Twice and twice clash, so names are compared without regard to case.
        assertEquals("/filterbuilder/errorpage.jsp?error=filter.error.duplicate", save(root, "Create", "twice", "Severity = 2"));
    }

    @Test
    public void badSqlIsRefused() throws Exception
    {
        Builders root = started();
        // The doubled = makes the SQL invalid, and nothing is written for Bad.
        assertEquals("/filterbuilder/errorpage.jsp?error=filter.error.sql", save(root, "Create", "Bad", "Severity = = 5"));
        assertFalse(rootFilters().contains("name=\"Bad\""));
    }
}
