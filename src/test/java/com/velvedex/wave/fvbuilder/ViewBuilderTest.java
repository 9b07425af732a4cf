/*
 * Drives the view builder's Struts actions through Builders, posting form fields as a user and
 * checking the page each action forwards to, the session attributes it leaves (viewbox, view,
 * viewForm) and the views saved to root's view.xml in the test home. Each test first calls
 * started(), which posts /startVB.do as root; save() then posts /saveView.do with the view text
 * that data() builds. The class setup runs once, and every test saves under its own view name,
 * while only the delete test removes what it saved.
 */
package com.velvedex.wave.fvbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.fvbuilder.dao.XMLDAO;
import com.velvedex.wave.servlets.ael.Views;
import com.velvedex.wave.utility.Utility;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestHome;

public class ViewBuilderTest
{
    /**
     * Default data source name, sent as the os form field and written into the view text by
     * data().
     */
    private static String os;

    @BeforeClass
    public static void start() throws Exception
    {
        Builders.start();
        os = NCWDataSourceFactory.getInstance().getDefaultDataSourceName();
        // Gives waapi a user folder beside root's before any test loads or switches to waapi's
        // views.
        TestHome.file("etc/webtop/data/users/waapi").mkdirs();
    }

    private static Builders started() throws Exception
    {
        // A new Builders per call; the caller's assertions read its session.
        Builders root = new Builders("root");
        // Any other forward fails the test here, before its own steps run.
        assertEquals("/viewbuilder/viewbuilder.jsp", root.post("/startVB.do", "username", "root"));
        return root;
    }

    /** The view's columns and sort order as the view page sends them. */
    private static String data(String column, String sortColumn)
    {
        // For example, data("Node", "Severity") gives two columns, Serial at sequence 0 and Node
        // at 1, sorted by Severity descending; the tests read these back as getVisualEntrys()[1]
        // and getSortColumns()[0].
        return "view(os=\"" + os + "\")\n{\ncolumns\n{\n"
            + "visualEntry(fieldName=\"Serial\",fieldTitle=\"Serial\",dataJustify=\"left\",titleJustify=\"left\",columnWidth=\"15\",sequenceNumber=\"0\")\n"
            + "visualEntry(fieldName=\"" + column + "\",fieldTitle=\"" + column + "\",dataJustify=\"left\",titleJustify=\"left\",columnWidth=\"15\",sequenceNumber=\"1\")\n"
            + "}\nsorting\n{\nsortColumn(fieldName=\"" + sortColumn + "\",order=\"desc\",sequenceNumber=\"0\")\n}\n}\n";
    }

    private static String save(Builders b, String action, String name, String column) throws Exception
    {
        // Always posts as root and always sorts by Severity, so only the action, name and second
        // column vary; returns the forward path.
        return b.post("/saveView.do", "action", action, "viewName", name, "username", "root", "os", os,
            "data", data(column, "Severity"));
    }

    private static String rootViews() throws Exception
    {
        // The raw file, so tests can look for attribute text such as viewName="...".
        return TestHome.read("etc/webtop/data/users/root/view.xml");
    }

    @Test
    public void startListsTheUsersViewsAndChoosesTheAppletsView() throws Exception
    {
        Builders root = started();
        // Saves a view first so that the next start has one to choose.
        assertEquals("/viewbuilder/saved.jsp", save(root, "Create", "Listed", "Node"));

        Builders again = new Builders("root");
        // The viewname field picks the view that the start puts in the session as "view".
        assertEquals("/viewbuilder/viewbuilder.jsp", again.post("/startVB.do", "username", "root", "viewname", "Listed"));
        ViewBox box = (ViewBox) again.session.getAttribute("viewbox");
        assertEquals("root", box.getBoxname());
        assertNotNull(box.getView("Listed"));
        assertEquals("Listed", ((View) again.session.getAttribute("view")).getViewName());
    }

    @Test
    public void createdViewIsSavedAndTheEventListGetsIt() throws Exception
    {
        Builders root = started();
        // createView.do opens the blank view page with its form set to the Create action.
        assertEquals("/viewbuilder/view.jsp", root.post("/createView.do"));
        assertEquals("Create", ((ViewForm) root.session.getAttribute("viewForm")).getAction());

        assertEquals("/viewbuilder/saved.jsp", save(root, "Create", "ByNode", "Node"));
        // The saved page gets the view's name as a request attribute of the last post.
        assertEquals("ByNode", root.last.attributes.get("viewName"));
        String file = rootViews();
        assertTrue(file, file.contains("viewName=\"ByNode\""));
        assertTrue(file, file.contains("fieldName=\"Node\""));

        Nova views = root.eventList(new Views());
        // Exactly one entry, so the event list's view list holds the new view once.
        assertEquals(1, Builders.count(views, "viewName", "ByNode"));
        // Read back through the XML DAO: entry 1 is the column that data() put at sequence 1.
        View view = DAO.getDAO(DAO.XML).getViewBox("root").getView("ByNode");
        assertEquals("Node", view.getVisualEntrys()[1].getFieldName());
        assertEquals("Severity", view.getSortColumns()[0].getFieldName());
    }

    @Test
    public void editChangesTheSavedView() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Edited", "Node");

        // editView.do loads the selected view into the form and sets its action to Edit.
        assertEquals("/viewbuilder/view.jsp", root.post("/editView.do", "selectedview", "Edited"));
        ViewForm form = (ViewForm) root.session.getAttribute("viewForm");
        assertEquals("Edit", form.getAction());
        assertEquals("Edited", form.getViewName());

        assertEquals("/viewbuilder/saved.jsp", save(root, "Edit", "Edited", "Summary"));
        View view = DAO.getDAO(DAO.XML).getViewBox("root").getView("Edited");
        assertEquals("Summary", view.getVisualEntrys()[1].getFieldName());
        // Two entries, Serial and Summary, so Node at position 1 was replaced.
        assertEquals(2, view.getVisualEntrys().length);
    }

    @Test
    public void copyIsSavedUnderItsNewName() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Original", "Node");

        assertEquals("/viewbuilder/view.jsp", root.post("/copyView.do", "selectedview", "Original"));
        ViewForm form = (ViewForm) root.session.getAttribute("viewForm");
        // Copying prefixes "Copy of " to the selected name.
        assertEquals("Copy of Original", form.getViewName());

        // Sends an empty copytouser list and an empty copytoglobal, and only root's own file is
        // checked.
        assertEquals("/viewbuilder/saved.jsp", root.post("/saveView.do", "action", "Copy", "viewName", "Copy of Original",
            "username", "root", "os", os, "copytouser", "[]", "copytoglobal", "", "data", data("Node", "Severity")));
        assertTrue(rootViews().contains("viewName=\"Copy of Original\""));
    }

    @Test
    public void changeTypeListsTheGlobalViews() throws Exception
    {
        Builders root = started();
        assertEquals("/viewbuilder/viewlist.jsp", root.post("/changeViewType.do", "type", "Global Views", "username", "root"));
        // The Global Views type loads the box named global.
        assertEquals("global", ((ViewBox) root.session.getAttribute("viewbox")).getBoxname());
    }

    /** root holds no admin role here (the tests' container has no user database). */
    @Test
    public void changeTypeLoadsTheSessionUsersBoxAndAnotherUsersOnlyForAnAdmin() throws Exception
    {
        Builders root = started();
        // My Views loads the session user's box, root, although the username field names waapi.
        root.post("/changeViewType.do", "type", "My Views", "username", "waapi");
        assertEquals("root", ((ViewBox) root.session.getAttribute("viewbox")).getBoxname());
        // Without an admin role, asking for another user's views gives the error page and leaves
        // the box unchanged.
        assertEquals("/filterbuilder/errorpage.jsp?error=error.system",
            root.post("/changeViewType.do", "type", "waapi's Views", "username", "root"));
        assertEquals("root", ((ViewBox) root.session.getAttribute("viewbox")).getBoxname());

        ((WebtopUser) root.session.getAttribute("user")).setRole("admin");
        // The same request, once the session user's role is admin, loads waapi's box.
        root.post("/changeViewType.do", "type", "waapi's Views", "username", "root");
        assertEquals("waapi", ((ViewBox) root.session.getAttribute("viewbox")).getBoxname());
    }

    @Test
    public void saveChecksTheNameAgainstTheSessionUsersViewsNotTheRequestsUser() throws Exception
    {
        ((ViewBox) Utility.loadDatabox("waapi's Views", null, "view")).createView("WaapiOwn");
        // A name that exists only in waapi's box still saves, though the username field is waapi,
        // because the session belongs to root.
        assertEquals("/viewbuilder/saved.jsp", started().post("/saveView.do", "action", "Create", "viewName", "WaapiOwn",
            "username", "waapi", "os", os, "data", data("Node", "Severity")));
    }

    @Test
    public void deleteRemovesTheView() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Deleted", "Node");
        assertTrue(rootViews().contains("viewName=\"Deleted\""));

        assertEquals("/viewbuilder/welcome.jsp",
            root.post("/saveView.do", "action", "Delete", "viewName", "Deleted", "username", "root"));
        assertFalse(rootViews().contains("viewName=\"Deleted\""));
    }

    @Test
    public void userWithoutAccessGetsTheNoAccessPage() throws Exception
    {
        // guest is refused at the start, so no started() is needed.
        assertEquals("/filterbuilder/noaccess.jsp", new Builders("guest").post("/startVB.do", "username", "guest"));
    }

    @Test
    public void duplicateNameIsRefused() throws Exception
    {
        Builders root = started();
        save(root, "Create", "Twice", "Node");
        // TWICE differs from Twice only in case and is still refused.
        assertEquals("/filterbuilder/errorpage.jsp?error=view.error.duplicate", save(root, "Create", "TWICE", "Node"));
    }

    @Test
    public void titleWithAmpersandSurvivesSavingAnotherView() throws Exception
    {
        Builders root = started();
        root.post("/saveView.do", "action", "Create", "viewName", "Titled", "username", "root", "os", os,
            "data", data("Node", "Severity").replace("fieldTitle=\"Node\"", "fieldTitle=\"Node & Co\""));
        // Saving a second view writes root's file again, with the ampersand title in it.
        save(root, "Create", "AfterTitled", "Node");

        // read the box again from its file, as the next start does
        XMLDAO dao = XMLDAO.getInstance();
        // Dropping the cached box and loading it again makes the next lookup read the file.
        dao.removeViewBox(dao.getViewBox("root"));
        dao.load("view", "users", "root");
        View view = dao.getViewBox("root").getView("Titled");
        assertEquals("Node & Co", view.getVisualEntrys()[1].getFieldTitle());
    }
}
