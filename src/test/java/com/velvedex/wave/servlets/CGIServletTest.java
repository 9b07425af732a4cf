/*
 * Runs CGI scripts through CGIServlet.runCgi, skipping the sign-on check in service, and reads
 * what the script wrote from a FakeHttp response. A registered name is resolved with
 * CGIManager.allow, which returns an invocation holding an access code and a full path. One test
 * builds the invocation by hand for a temporary script that floods stderr and sends an HttpOnly
 * cookie; another checks that a path outside the registry is not found.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.io.File;
import java.nio.file.Files;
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
        // Only the body follows; the Content-Type header is in the headers map, not the text.
        assertEquals("Hello root\nQUERY_STRING=node=router1\n", res.text());
    }

    /**
     * The timeout turns a run that never ends into a failure.
     */
    @Test(timeout = 30000)
    public void scriptThatWritesErrorsAndAnHttpOnlyCookieIsServed() throws Exception
    {
        File script = File.createTempFile("cgi", ".sh");
        script.deleteOnExit();
        // Writes 200000 zero bytes to stderr, then a Set-Cookie header with HttpOnly, a
        // Content-Type header, a blank line and the body.
        Files.write(script.toPath(), ("#!/bin/sh\nhead -c 200000 /dev/zero >&2\n"
            + "echo 'Set-Cookie: theme=dark; HttpOnly'\necho 'Content-Type: text/plain'\necho ''\necho done\n")
            .getBytes("UTF-8"));
        script.setExecutable(true);
        CGIServlet servlet = new CGIServlet();
        servlet.init(FakeHttp.config("CGIServlet", new HashMap<String, String>()));

        FakeHttp.Res res = new FakeHttp.Res();
        // Built directly with ACCESS_ALLOW, so the registry is not consulted.
        servlet.runCgi(new CgiInvokation(script.getAbsolutePath(), CGIManager.ACCESS_ALLOW),
            FakeHttp.request(user.request("/cgi-bin")), FakeHttp.response(res));

        // The stderr bytes and the headers are absent from the text; only the body is there.
        assertEquals("done\n", res.text());
    }

    @Test
    public void fileThatIsNotRegisteredIsNotFound() throws Exception
    {
        // A path that climbs out with ".." to the registry file itself is not a registered name.
        CgiInvokation invoke = CGIManager.getInstance().allow("root", "/../cgi/cgi.group");

        assertEquals(CGIManager.ACCESS_FILE_NOT_FOUND, invoke.getAccess());
        assertNull(invoke.getFullPath());
    }
}
