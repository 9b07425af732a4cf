/*
 * Drives the admin editors for tools, menus and CGI registrations through AdminUser.behind. It
 * calls the named method of an admin servlet with a request and returns the text produced. After
 * each change, the test checks the shared ToolBox, MenuBox or CGIManager singleton, or reads the
 * menus back through the event list's tool manager. Each tool, menu or CGI a test creates is
 * deleted again at the end of that test, but the change to the existing alerts menu is left in
 * place.
 */
package com.velvedex.wave.servlets.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tools.NCWToolManagerServlet;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.servlets.ael.SignedOnUser;
import com.velvedex.wave.tools.ToolBox;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * The tools editor (/Admin/tools/...), the menus editor (/Admin/menus/...) and the CGI
 * registration (/Admin/cgi/...).
 */
public class ToolsMenusCgiTest
{
    /**
     * One admin session shared by every test, created before any of them runs.
     */
    private static AdminUser admin;

    @BeforeClass
    public static void start() throws Exception
    {
        admin = new AdminUser();
    }

    /**
     * Builds the tool form: tool type "0", ACL "*", method GET and a fixed journal text, so only
     * the name and the SQL vary between calls.
     */
    private static FakeHttp.Req sqlTool(String path, String name, String sql)
    {
        return admin.request(path, "toolname", name, "tooltype", "0", "acls", "*", "method", "GET", "sql", sql,
            "journal", "Run by the tools editor test");
    }

    @Test
    public void toolIsAddedChangedAndDeleted() throws Exception
    {
        String page = admin.behind(new AdminAddTool(), "doAddToolOperation",
            sqlTool("/Admin/tools/AddTool/", "Escalate", "update alerts.status set Severity = 5 where Serial in ($selected_rows.Serial)"));
        assertTrue(page, page.contains("The tool \"Escalate\" has been created."));
        // The new tool appears as an option on the tools main page.
        assertTrue(admin.behind(new AdminTool(), "processMainPage", admin.request("/Admin/tools/")).contains(">Escalate</OPTION>"));

        page = admin.behind(new AdminModifyTool(), "doModifyToolOperation",
            sqlTool("/Admin/tools/ModifyTool/", "Escalate", "update alerts.status set Severity = 4 where Serial in ($selected_rows.Serial)"));
        assertTrue(page, page.contains("The tool \"Escalate\" has been modified."));
        // Reopening the modify page shows the stored SQL, which confirms that the new statement
        // replaced the old one.
        page = admin.behind(new AdminModifyTool(), "doModifyToolPage", admin.request("/Admin/tools/ModifyTool/", "toolname", "Escalate"));
        assertTrue(page, page.contains("Severity = 4"));

        // The "Yes" argument confirms the deletion; afterwards ToolBox no longer lists the name.
        page = admin.behind(new AdminDeleteTool(), "doDeleteTool", admin.request("/Admin/tools/DeleteTool/", "toolname", "Escalate"), "Yes");
        assertTrue(page, page.contains("Successfully deleted tool Escalate"));
        assertFalse(Arrays.asList(ToolBox.getInstance().getToolNames()).contains("Escalate"));
    }

    @Test
    public void toolFormWithoutANameOrWithATakenNameIsShownAgain() throws Exception
    {
        // A form with an empty name is shown again with the entered SQL kept.
        String page = admin.behind(new AdminAddTool(), "doAddToolOperation", sqlTool("/Admin/tools/AddTool/", "", "select 1"));
        assertTrue(page, page.contains("Please give the tool a name."));
        assertTrue(page, page.contains("select 1"));

        // A name that is already taken is refused with its own message.
        page = admin.behind(new AdminAddTool(), "doAddToolOperation", sqlTool("/Admin/tools/AddTool/", "Acknowledge", "select 2"));
        assertTrue(page, page.contains("A tool with the name \"Acknowledge\" already exists"));
    }

    @Test
    public void toolBatchGoesOnPastAnExecuteToolWithoutATarget() throws Exception
    {
        ToolBox tools = ToolBox.getInstance();
        // createTool takes a batch of tool definitions: the first fails and is reported, but the
        // batch carries on and the second is still created.
        String result = tools.createTool(new Vector<Object>(Arrays.asList(
            "tool(name=\"Browse\",acl=\"*\")\n{\nexecute(text=\"http://127.0.0.1/\")\n}\n",
            "tool(name=\"Clear\",acl=\"*\")\n{\nsql(text=\"update alerts.status set Severity = 0 where Serial in ($selected_rows.Serial)\")\n}\n")));
        assertTrue(result, result.startsWith("Error\nCannot create tool Browse - "));
        assertTrue(result, Arrays.asList(tools.getToolNames()).contains("Clear"));

        // An empty string is returned when the deletion succeeds.
        assertEquals("", tools.deleteTool(new Vector<Object>(Arrays.asList("tool(name=\"Clear\")\n{\n}\n"))));
    }

    @Test
    public void dialogFramesStopAtTheSessionCheckAsTheirFramesetsDo() throws Exception
    {
        // The same GET request is sent to all four dialog servlets, and each one must refuse it at
        // the session check.
        FakeHttp.Req req = admin.request("/Admin/tools/FieldsDialogMiddle/");
        req.method = "GET";
        admin.refused(new AdminFieldsDialog(), req);
        admin.refused(new AdminFieldsDialogMiddle(), req);
        admin.refused(new ACLDialog(), req);
        admin.refused(new ACLDialogMiddle(), req);
    }

    /** The menus the event list's tool manager describes to root. */
    private static Nova eventListMenus() throws Exception
    {
        // A local subclass, so that describe can call init and processRequest on the tool manager
        // directly.
        class Manager extends NCWToolManagerServlet
        {
            Nova describe() throws Exception
            {
                init(FakeHttp.config("Manager", new HashMap<String, String>()));
                FakeHttp.Req req = admin.signedOn.request("/_tb37b/ael/Tools/Manager");
                req.method = "POST";
                // The request body asks the NCOMS tool manager to describe the signed-on user's
                // menus.
                req.body = "request(target=\"toolManager\",datasource=\"NCOMS\")\n{\nmenuRequest\n{\ndescribeUsersMenus\n}\n}\n"
                    .getBytes("UTF-8");
                FakeHttp.Res res = new FakeHttp.Res();
                processRequest(FakeHttp.request(req), FakeHttp.response(res));
                // Takes the first child three levels down, which the menu test expects to be the
                // alerts menu.
                return SignedOnUser.nova(res).getNovaAt(0).getNovaAt(0).getNovaAt(0);
            }
        }
        return new Manager().describe();
    }

    @Test
    public void menuChangesReachTheEventListsMenus() throws Exception
    {
        String page = admin.behind(new AdminAddMenus(), "doAddMenuOperation", admin.request("/Admin/menus/AddMenu/",
            "menuname", "ops", "label", "Operations", "mnemonic", "O",
            "items", "tool\tNodeInfo\tNode Details\tD\t", "items", "separator", "items", "tool\tAcknowledge\tAck\t<none>\t"));
        assertTrue(page, page.contains("The menu \"ops\" has been created."));

        // Alerts is rewritten to hold the Acknowledge tool and then the ops menu as a submenu.
        page = admin.behind(new AdminModifyMenus(), "doModifyMenuOperation", admin.request("/Admin/menus/ModifyMenu/",
            "menuname", "alerts", "label", "Alerts", "mnemonic", "<none>",
            "items", "tool\tAcknowledge\tAck Now\t\t", "items", "menu\tops"));
        assertTrue(page, page.contains("The menu \"alerts\" has been modified."));

        Nova alerts = eventListMenus();
        assertEquals("alerts", alerts.getProperty("name"));
        // Alerts holds two children, the tool and the ops submenu; ops holds three, its two tools
        // and the separator.
        assertEquals(2, alerts.getNovaCount());
        Nova ops = alerts.getNovaAt(1);
        assertEquals("ops", ops.getProperty("name"));
        assertEquals("Operations", ops.getProperty("label"));
        assertEquals("Node Details", ops.getNovaAt(0).getProperty("label"));
        assertEquals(3, ops.getNovaCount());

        page = admin.behind(new AdminModifyMenus(), "doModifyMenuPage", admin.request("/Admin/menus/ModifyMenu/", "menuname", "ops"));
        // The modify page lists each item with its tab-separated value, so the page can submit the
        // item again unchanged.
        assertTrue(page, page.contains("<option value=\"tool\tNodeInfo\tNode Details\tD\t\">Node Details</option>"));

        page = admin.behind(new AdminDeleteMenus(), "doDeleteMenu", admin.request("/Admin/menus/DeleteMenu/", "menuname", "ops"), "Yes");
        assertTrue(page, page.contains("Succesfully deleted menu ops"));
        // The deleted menu is gone from MenuBox.
        assertFalse(Arrays.asList(MenuBox.getInstance().getMenus()).contains("ops"));
    }

    @Test
    public void menuNestedInItselfLeavesTheMenuListsWorking() throws Exception
    {
        // The new menu holds itself as a submenu.
        String page = admin.behind(new AdminAddMenus(), "doAddMenuOperation", admin.request("/Admin/menus/AddMenu/",
            "menuname", "loop", "label", "Loop", "mnemonic", "<none>", "items", "menu\tloop"));
        assertTrue(page, page.contains("The menu \"loop\" has been created."));

        // The menu list still returns in spite of the self-reference, and it includes the new
        // menu.
        assertTrue(Arrays.asList(MenuBox.getInstance().getMenus("alerts")).contains("loop"));

        admin.behind(new AdminDeleteMenus(), "doDeleteMenu", admin.request("/Admin/menus/DeleteMenu/", "menuname", "loop"), "Yes");
    }

    @Test
    public void menuWhoseLabelHoldsAPercentSignCanBeChanged() throws Exception
    {
        admin.behind(new AdminAddMenus(), "doAddMenuOperation", admin.request("/Admin/menus/AddMenu/",
            "menuname", "load", "label", "Load 100%", "mnemonic", "<none>"));

        String page = admin.behind(new AdminModifyMenus(), "doModifyMenuPage", admin.request("/Admin/menus/ModifyMenu/", "menuname", "load"));
        // A label holding "%" is shown back unchanged in the form's value attribute.
        assertTrue(page, page.contains("value=\"Load 100%\""));

        admin.behind(new AdminDeleteMenus(), "doDeleteMenu", admin.request("/Admin/menus/DeleteMenu/", "menuname", "load"), "Yes");
    }

    @Test
    public void menuWithATakenNameIsShownAgain() throws Exception
    {
        String page = admin.behind(new AdminAddMenus(), "doAddMenuOperation", admin.request("/Admin/menus/AddMenu/",
            "menuname", "alerts", "label", "Other", "mnemonic", "<none>"));
        // Adding under an existing name is refused and the form is shown again.
        assertTrue(page, page.contains("A menu with the name \"alerts\" already exists"));
    }

    @Test
    public void failedMenuAddFromTheSubmenuButtonsIsShownNotRedirected() throws Exception
    {
        // The extra argument 3 matches operationType; the failed add must render its error page
        // rather than redirect.
        String page = admin.behind(new AdminAddMenus(), "handleBinaryRequest", admin.request("/Admin/menus/AddMenu/",
            "menuname", "alerts", "label", "Other", "mnemonic", "<none>", "operationType", "3", "Op", "OK"), 3);
        assertTrue(page, page.contains("A menu with the name \"alerts\" already exists"));
    }

    @Test
    public void failedMenuChangeFromTheSubmenuButtonsIsShownNotRedirected() throws Exception
    {
        // An empty menu name makes the change fail, and the error message is shown.
        String page = admin.behind(new AdminModifyMenus(), "handleBinaryRequest", admin.request("/Admin/menus/ModifyMenu/",
            "menuname", "", "label", "Other", "mnemonic", "<none>", "operationType", "3", "Op", "OK"), 3);
        assertTrue(page, page.contains("The menu could not be modified."));
    }

    @Test
    public void cgiIsRegisteredChangedAndUnregistered() throws Exception
    {
        CGIManager cgis = CGIManager.getInstance();
        String page = admin.behind(new AdminAddCgi(), "doAddCgiOperation", admin.request("/Admin/cgi/AddCgi/",
            "cginame", "greet.sh", "filename", "hello.sh", "acls", "*"));
        // A successful registration returns only the relative path "../" instead of a page.
        assertEquals("../", page);
        assertTrue(Arrays.asList(cgis.getRegisteredCgiNames()).contains("greet.sh"));
        // Without the useSmartCommands checkbox, the option is off; sending "on" below turns it
        // on.
        assertFalse(cgis.getCgiDescription("greet.sh").useSmartCommands());

        admin.behind(new AdminModifyCgi(), "doModifyCgiOperation", admin.request("/Admin/cgi/ModifyCgi/",
            "cginame", "greet.sh", "filename", "hello.sh", "acls", "*", "useSmartCommands", "on"));
        assertTrue(cgis.getCgiDescription("greet.sh").useSmartCommands());

        // The deletion is confirmed with "Yes" and given the translator that the delete page uses
        // for the UK locale.
        admin.behind(new AdminDeleteCgi(), "doDeleteCgi", admin.request("/Admin/cgi/DeleteCgi/", "cginame", "greet.sh"), "Yes",
            NCWTranslatorFactory.getInstance().getTranslator(Locale.UK, "admindeletecgi"));
        assertFalse(Arrays.asList(cgis.getRegisteredCgiNames()).contains("greet.sh"));
    }
}
