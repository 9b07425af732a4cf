/*
 * Runs the CGI registered as hello.sh through CGIServlet.runCgi for root, after asking
 * CGIManager.allow as the servlet's service would. It also checks that a path which is not a
 * registered name is refused as not found.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

/**
 * /cgi-bin/&lt;name&gt;: CGIServlet runs the CGI that CGIManager finds registered under that name in
 * etc/webtop/cgi/cgi.group (the shipped example hello.sh in etc/webtop/cgi-bin).
 */
public class CGIServletTest
{
    private static SignedOnUser user;

    @BeforeClass
    public static void start() throws Exception
    {
        user = new SignedOnUser();
    }

    @Test
    public void registeredCgiRunsWithTheRequest() throws Exception
    {
        FakeHttp.Req req = user.request("/cgi-bin");
        // The path info is the registered CGI name. The query string reaches the script as
        // QUERY_STRING.
        req.pathInfo = "/hello.sh";
        req.queryString = "node=router1";
        CGIServlet servlet = new CGIServlet();
        servlet.init(FakeHttp.config("CGIServlet", new HashMap<String, String>()));

        // what service does once the sign-on check has let the request through
        CgiInvokation invoke = CGIManager.getInstance().allow("root", req.pathInfo);
        assertEquals(CGIManager.ACCESS_ALLOW, invoke.getAccess());
        FakeHttp.Res res = new FakeHttp.Res();
        servlet.runCgi(invoke, FakeHttp.request(req), FakeHttp.response(res));

        assertEquals("text/plain", res.headers.get("Content-Type"));
        // The script writes a greeting with the user name, then its query string, under the
        // text/plain content type.
        assertEquals("Hello root\nQUERY_STRING=node=router1\n", res.text());
    }

    @Test
    public void fileThatIsNotRegisteredIsNotFound() throws Exception
    {
        // A path that climbs out of cgi-bin to the registry file is not a registered name. It is
        // reported as not found, with no full path.
        CgiInvokation invoke = CGIManager.getInstance().allow("root", "/../cgi/cgi.group");

        assertEquals(CGIManager.ACCESS_FILE_NOT_FOUND, invoke.getAccess());
        assertNull(invoke.getFullPath());
    }
}
