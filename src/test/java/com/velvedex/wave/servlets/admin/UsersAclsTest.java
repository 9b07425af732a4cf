/*
 * Drives the user and ACL admin servlets through one shared signed-on administrator. Each step
 * calls a single handler method with a fake form request, then checks the returned page and the
 * UserBox and ACLManager singletons. The administrator is built once in start and every test
 * reuses it, so the stores keep their contents from one test to the next. Each test therefore uses
 * its own names (alice, quoted, bob, operators). The refusal tests rely on a user root and an ACL
 * Everyone already being in the store.
 */
package com.velvedex.wave.servlets.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserNode;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * The user editor (/Admin/Users) and the access control list editor (/Admin/ACL), whose lists
 * are the server's groups of users.
 */
public class UsersAclsTest
{
    /**
     * Created once in start before any test runs and shared by all of them.
     */
    private static AdminUser admin;

    @BeforeClass
    public static void start() throws Exception
    {
        admin = new AdminUser();
    }

    /**
     * Posts the add-user form with fixed values, ACL Everyone and filter Severity > 2, varying
     * only the name, and returns the page the Users servlet renders; an empty or taken name
     * exercises the refusal messages.
     */
    private static String addUser(String name) throws Exception
    {
        return admin.behind(new Users(), "doAddUser", admin.request("/Admin/Users", "username", name, "usertype", "2",
            "password", "secret", "confirmpassword", "secret", "licencetype", "-1", "licenceband", "0",
            "homepage", "/", "acls", "Everyone", "filterText", "Severity > 2"));
    }

    @Test
    public void userIsAddedChangedAndDeleted() throws Exception
    {
        UserBox users = UserBox.getInstance();
        String page = addUser("alice");
        assertTrue(users.userExists("alice"));
        assertTrue(page, page.contains("alice"));
        // The acls field of the form also puts the new user into Everyone's member list.
        assertTrue(Arrays.asList(ACLManager.getInstance().getUsers("Everyone")).contains("alice"));
        assertEquals("Severity > 2", users.getUserFilter("alice"));

        // The modify form carries no password fields; it changes the homepage and the filter,
        // which are read back below.
        admin.behind(new Users(), "doModifyUser", admin.request("/Admin/Users", "username", "alice", "usertype", "2",
            "licencetype", "-1", "licenceband", "1", "homepage", "/ael.html", "acls", "Everyone", "filterText", "Severity > 4"));
        assertEquals("/ael.html", users.getUserProperty("alice", "homepage"));
        assertEquals("Severity > 4", users.getUserFilter("alice"));

        // Deleting needs only the name; userExists then turns false.
        admin.behind(new Users(), "doDeleteUser", admin.request("/Admin/Users", "username", "alice"));
        assertFalse(users.userExists("alice"));
    }

    @Test
    public void aPasswordWithAQuoteIsSavedAsTyped() throws Exception
    {
        // The password holds a double quote and the filter is left empty.
        admin.behind(new Users(), "doAddUser", admin.request("/Admin/Users", "username", "quoted", "usertype", "2",
            "password", "se\"cret", "confirmpassword", "se\"cret", "licencetype", "-1", "licenceband", "0",
            "homepage", "/", "acls", "Everyone", "filterText", ""));
        String saved = null;
        // Reads the passwords file itself and parses the line holding the quoted name back through
        // UserNode, so the check is on what was written to disk rather than on the in-memory
        // store.
        for (String line : TestHome.read("etc/webtop/users/passwds").split("\n"))
            if (line.contains("\"quoted\""))
                saved = new UserNode(line).getPasswd();
        assertEquals("se\"cret", saved);
    }

    @Test
    public void aMinimumRefreshAboveTheRefreshTimeIsStoredAsTheRefreshTime() throws Exception
    {
        admin.behind(new Users(), "doAddUser", admin.request("/Admin/Users", "username", "bob", "usertype", "2",
            "password", "secret", "confirmpassword", "secret", "licencetype", "-1", "licenceband", "0",
            "homepage", "/", "acls", "Everyone", "filterText", "", "ael_user_properties_show_preferences", "on",
            "ael_user_properties_refresh_time", "60", "ael_user_properties_minimum_refresh_time", "120"));
        // The minimum refresh of 120 exceeds the refresh time of 60, so the stored minimum is
        // brought down to 60.
        assertEquals("60", UserBox.getInstance().getUserProperty("bob", "ael_user_properties_minimum_refresh_time"));
    }

    @Test
    public void userFormWithoutANameOrWithATakenNameIsRefused() throws Exception
    {
        // An empty name fails the length check; root already exists, so adding it again gives the
        // duplicate message.
        String page = addUser("");
        assertTrue(page, page.contains("The requested user name must be more than 1 character long."));
        page = addUser("root");
        assertTrue(page, page.contains("User already exists"));
    }

    @Test
    public void aclIsCreatedItsUsersChangedAndDeleted() throws Exception
    {
        ACLManager acls = ACLManager.getInstance();
        String page = admin.behind(new Acls(), "doCreateACL", admin.request("/Admin/ACL", "ACLS", "operators"));
        assertTrue(Arrays.asList(acls.getAcls()).contains("operators"));
        assertTrue(page, page.contains("operators"));

        // Adding a member uses the USERS parameter, while removing one below uses ACLUSERS.
        admin.behind(new Acls(), "doAddUserACL", admin.request("/Admin/ACL", "ACLS", "operators", "USERS", "root"));
        assertEquals(Arrays.asList("root"), Arrays.asList(acls.getUsers("operators")));
        // Membership shows from both sides: in the ACL's user list and in root's list of ACLs.
        assertTrue(Arrays.asList(acls.getUserACLs("root")).contains("operators"));

        admin.behind(new Acls(), "doDelUserACL", admin.request("/Admin/ACL", "ACLS", "operators", "ACLUSERS", "root"));
        assertEquals(0, acls.getUsers("operators").length);

        admin.behind(new Acls(), "doDeleteACL", admin.request("/Admin/ACL", "ACLS", "operators"));
        assertFalse(Arrays.asList(acls.getAcls()).contains("operators"));
    }

    @Test
    public void formsPostedWithoutASessionGoToTheSessionCheck() throws Exception
    {
        // All six servlets get the same request, with the ACL form's path and Op and with its
        // session set to null; each must forward to /Cookie instead of running the operation.
        for (javax.servlet.http.HttpServlet servlet : new javax.servlet.http.HttpServlet[] { new Acls(), new Views(), new Resources(),
            new UserImporter(), new UserStatus(), new AdminDeleteCgi() })
        {
            FakeHttp.Req req = admin.request("/Admin/ACL", "Op", "Create ACL");
            req.session = null;
            FakeHttp.call(servlet, req);
            assertEquals("/Cookie", req.attributes.get(FakeHttp.FORWARD));
        }
    }

    @Test
    public void aclFormWithoutANameOrWithATakenNameIsRefused() throws Exception
    {
        String page = admin.behind(new Acls(), "doCreateACL", admin.request("/Admin/ACL", "ACLS", ""));
        assertTrue(page, page.contains("The requested ACL name must be more than 1 character long."));
        // Everyone already exists, so creating it again is refused as a duplicate.
        page = admin.behind(new Acls(), "doCreateACL", admin.request("/Admin/ACL", "ACLS", "Everyone"));
        assertTrue(page, page.contains("Duplicate ACL name Everyone"));
    }
}
