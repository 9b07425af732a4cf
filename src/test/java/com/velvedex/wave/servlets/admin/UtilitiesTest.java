/*
 * Exercises the remaining admin utilities with the same shared administrator: a multipart resource
 * upload, SQL run against the event database, importing an event-database user, the server report,
 * and the AdminAuthFilter that guards the admin pages. Most steps call one servlet method directly
 * through admin.behind. The upload test parses the multipart body itself before the add handler
 * runs. The filter test calls doFilter with a chain that records whether it was reached. The
 * workbench and importer tests expect the event database to already hold a row with UID 2 named
 * ncwuser.
 */
package com.velvedex.wave.servlets.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.servlets.AdminAuthFilter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * The resource manager (/Admin/Resources), the SQL workbench (/Admin/SqlBench/), the user
 * importer (/Admin/UserImporter/), the server report (/Admin/report) and the guard of /Admin/*.
 */
public class UtilitiesTest
{
    private static AdminUser admin;

    @BeforeClass
    public static void start() throws Exception
    {
        admin = new AdminUser();
    }

    @Test
    public void resourceIsUploadedToAMap() throws Exception
    {
        String boundary = "----upload";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A hand-built multipart body with three parts, Op, MAP and FILE, each opened by
        // --boundary and the whole closed by --boundary--; ISO-8859-1 keeps every character as
        // exactly one byte.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Op\"\r\n\r\nAdd Resource\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"MAP\"\r\n\r\nNetwork\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"switch.gif\"\r\n"
            + "Content-Type: image/gif\r\n\r\nGIF89a-image\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
        FakeHttp.Req req = admin.request("/Admin/Resources");
        req.contentType = "multipart/form-data; boundary=" + boundary;
        req.headers.put("Content-type", req.contentType);
        req.body = body.toByteArray();
        Resources resources = new Resources();
        admin.refused(resources, req);
        // what doPost does once its check has passed: the upload goes to the resources' tmp folder
        new java.io.File(resources.tmpresourcebase).mkdirs();
        MultipartRequestHandler multi = new MultipartRequestHandler();
        multi.setSizeThreshold(0);
        // The repository is the folder created just above, so the mkdirs call has to come before
        // parsing.
        multi.setRepositoryPath(resources.tmpresourcebase);
        multi.parseRequest(FakeHttp.request(req));

        admin.behind(resources, "doAdd", req, multi);
        assertTrue(Arrays.asList(ResourceBox.getInstance().getResources("Network")).contains("switch.gif"));
        // 12 is the length of the file part's content GIF89a-image, so the stored file holds
        // exactly the uploaded bytes, without the CRLF that precedes the closing boundary.
        assertEquals(12, TestHome.file("etc/webtop/resources/Network/switch.gif").length());
    }

    @Test
    public void workbenchRunsAStatementOnTheEventDatabase() throws Exception
    {
        // osname selects the NCOMS data source; the row with UID 2 in master.names is expected to
        // be named ncwuser.
        String page = admin.behind(new SqlBench(), "processMainPage", admin.request("/Admin/SqlBench/",
            "osname", "NCOMS", "query", "select Name from master.names where UID = 2;"), true);
        assertTrue(page, page.contains("ncwuser"));
    }

    @Test
    public void workbenchListsARowWithAnEmptyValue() throws Exception
    {
        // The second column is null for the only row selected, UID 2.
        String page = admin.behind(new SqlBench(), "processMainPage", admin.request("/Admin/SqlBench/", "osname", "NCOMS",
            "query", "select Name, case when UID = 2 then null else Name end from master.names where UID = 2;"), true);
        // Columns are separated by tabs, so the null column appears as nothing between two tabs
        // after the name.
        assertTrue(page, page.contains("ncwuser\t\t"));
    }

    @Test
    public void userIsImportedFromTheEventDatabase() throws Exception
    {
        // Imports ncwuser from NCOMS into the ACL Everyone with an empty home page.
        String page = admin.behind(new UserImporter(), "doCreateUsers", admin.request("/Admin/UserImporter/",
            "SELECTED_OSNAME", "NCOMS", "SELECTED_OS_USERS", "ncwuser", "ACL", "Everyone", "HOMEPAGE", ""));
        assertTrue(page, page.contains("ncwuser"));
        assertTrue(UserBox.getInstance().userExists("ncwuser"));
        assertTrue(Arrays.asList(ACLManager.getInstance().getUsers("Everyone")).contains("ncwuser"));
    }

    @Test
    public void serverReportIsShown() throws Exception
    {
        String page = admin.behind(new Report(), "processMainPage", admin.request("/Admin/report"));
        assertTrue(page, page.contains("Webtop - Server Report"));
        assertTrue(page, page.contains("<pre>"));
    }

    @Test
    public void adminPagesRefuseAUserWhoIsNoAdministrator() throws Exception
    {
        // A one-element array lets the anonymous chain record a value, since it may only capture
        // final locals; the slot stays null unless the filter passes the request on.
        final FakeHttp.Req[] passed = new FakeHttp.Req[1];
        FilterChain chain = new FilterChain()
        {
            public void doFilter(ServletRequest request, ServletResponse response)
            {
                // Records admin.last rather than the wrapped request, so the test can compare by
                // identity with the request it stored there.
                passed[0] = admin.last;
            }
        };
        AdminAuthFilter filter = new AdminAuthFilter();
        FakeHttp.Req req = admin.request("/Admin/Users");
        // Leaves only the role ncw_user, which must get a 403 without the chain being called.
        req.roles.clear();
        req.roles.add("ncw_user");
        FakeHttp.Res res = new FakeHttp.Res();
        filter.doFilter(FakeHttp.request(req), FakeHttp.response(res), chain);
        assertEquals(403, res.status);
        assertNull(passed[0]);

        // admin.last is assigned before filtering so that the chain records this same object; with
        // the admin's own roles the request passes with status 200.
        admin.last = admin.request("/Admin/Users");
        res = new FakeHttp.Res();
        filter.doFilter(FakeHttp.request(admin.last), FakeHttp.response(res), chain);
        assertEquals(200, res.status);
        assertTrue(passed[0] == admin.last);
    }
}
