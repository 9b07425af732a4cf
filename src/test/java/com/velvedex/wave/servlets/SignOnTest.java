/*
 * Drives sign-on, sign-off and the session checks through the Login, Logout, Unavailable, Timedout
 * and NCOServlet servlets, using fake requests against a test server started once. signOn posts a
 * name and password to a fresh Login and returns the request, so a test can read the session and
 * the forward target that the servlet left on it. signedOn builds the state of a granted sign-on
 * directly, without going through Login. Every test reads and changes the shared UserMonitor
 * singleton by session id, so each one works on its own fresh session.
 */
package com.velvedex.wave.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WaveSession;
import com.velvedex.wave.server.TestServer;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;

public class SignOnTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        // The server must be running before any servlet is called.
        TestServer.start();
    }

    /**
     * When it is passed a null session, the call still leaves a session on the request, and the
     * tests read that session's attributes afterwards.
     */
    private static FakeHttp.Req signOn(HttpSession session, String name, String passwd, FakeHttp.Res res) throws Exception
    {
        FakeHttp.Req req = new FakeHttp.Req().param("name", name).param("passwd", passwd);
        req.session = session;
        req.method = "POST";
        req.servletPath = "/Login";
        Login login = new Login();
        // A new Login is initialised with an empty configuration on every call, so no state
        // carries over from one sign-on to the next.
        login.init(FakeHttp.config("Login", new HashMap<String, String>()));
        login.doPost(FakeHttp.request(req), FakeHttp.response(res));
        return req;
    }

    @Test
    public void wrongPasswordGivesTheLoginAgainPage() throws Exception
    {
        FakeHttp.Res res = new FakeHttp.Res();
        FakeHttp.Req req = signOn(null, "root", "wrong", res);

        // No forward is set, so the error page is written directly; one failed attempt leaves
        // login.count at 1 and no login.name.
        assertNull(req.attributes.get(FakeHttp.FORWARD));
        assertTrue(res.text().contains("Username/Password error"));
        assertEquals(Integer.valueOf(1), req.session.getAttribute("login.count"));
        assertNull(req.session.getAttribute("login.name"));
    }

    @Test
    public void refusedLicenceSendsTheUserToTheLicencePage() throws Exception
    {
        FakeHttp.Res res = new FakeHttp.Res();
        FakeHttp.Req req = signOn(null, "root", "root", res);

        // The right password with no licence forwards to the licence page and leaves the session
        // inactive in the monitor.
        assertEquals("/Unavailable/?code=licence", req.attributes.get(FakeHttp.FORWARD));
        HttpSession session = req.session;
        assertFalse(UserMonitor.getInstance().isActive(session.getId()));

        // Follows that forward by hand: Unavailable is called with the same code parameter and the
        // same session.
        FakeHttp.Req page = new FakeHttp.Req().param("code", "licence");
        page.servletPath = "/Unavailable";
        page.session = session;
        FakeHttp.Res pageRes = new FakeHttp.Res();
        new Unavailable().doGet(FakeHttp.request(page), FakeHttp.response(pageRes));
        assertTrue(pageRes.text().contains("no licence is available"));
    }

    /** The state a granted sign-on leaves: the names in the session, the session in the monitor. */
    @SuppressWarnings("unchecked")
    private static HttpSession signedOn()
    {
        HttpSession session = FakeHttp.session();
        session.setAttribute("login.name", "root");
        session.setAttribute("timedout.name", "root");
        // The session is registered in the monitor's map under its id, just as a granted sign-on
        // would leave it.
        UserMonitor.getInstance().getSessions().put(session.getId(), new WaveSession(session));
        return session;
    }

    @Test
    public void signingOnAgainTakesTheOldSessionOutOfTheMonitor() throws Exception
    {
        HttpSession old = signedOn();
        FakeHttp.Req req = signOn(old, "root", "root", new FakeHttp.Res());

        // isNewSession being true for the old id means the monitor no longer holds it, and the
        // request now carries a session with a different id.
        assertTrue(UserMonitor.getInstance().isNewSession(old.getId()));
        assertFalse(old.getId().equals(req.session.getId()));
    }

    @Test
    public void cleanerDropsASessionTheContainerInvalidated()
    {
        HttpSession session = signedOn();
        // Invalidating the session alone leaves it in the monitor; only the clean call below
        // removes it.
        session.invalidate();

        UserMonitor.getInstance().clean();
        assertTrue(UserMonitor.getInstance().isNewSession(session.getId()));
    }

    @Test
    public void logoutSignsOff() throws Exception
    {
        HttpSession session = signedOn();
        FakeHttp.Req req = new FakeHttp.Req();
        req.servletPath = "/Logout";
        req.session = session;
        FakeHttp.Res res = new FakeHttp.Res();
        new Logout().doGet(FakeHttp.request(req), FakeHttp.response(res));

        assertTrue(UserMonitor.getInstance().isNewSession(session.getId()));
        // Logging out both drops the session from the monitor and removes the login name from the
        // session.
        assertNull(session.getAttribute("login.name"));
        assertTrue(res.text().contains("You have successfully logged out."));
    }

    @Test
    public void sessionWithoutAHeldLicenceTimesOut() throws Exception
    {
        HttpSession session = signedOn();

        FakeHttp.Req req = new FakeHttp.Req();
        req.user = "root";
        req.servletPath = "/Map";
        req.session = session;
        FakeHttp.Res res = new FakeHttp.Res();
        NCOServlet page = new NCOServlet();
        // The checking servlet is initialised under the name "Map" to match the servlet path used
        // in the request.
        page.init(FakeHttp.config("Map", new HashMap<String, String>()));

        // the licence server grants none, so the session is timed out at its first check
        assertFalse(page.validateSession(FakeHttp.request(req), FakeHttp.response(res)));
        // The failed check forwards to /Timedout, clears the login name, and stores the requested
        // path as timedout.target.
        assertEquals("/Timedout", req.attributes.get(FakeHttp.FORWARD));
        assertNull(session.getAttribute("login.name"));
        assertEquals("/Map", session.getAttribute("timedout.target"));

        FakeHttp.Req timedout = new FakeHttp.Req();
        timedout.servletPath = "/Timedout";
        timedout.session = session;
        FakeHttp.Res timedoutRes = new FakeHttp.Res();
        new Timedout().doGet(FakeHttp.request(timedout), FakeHttp.response(timedoutRes));
        // The Timedout page links back to the stored target path.
        assertTrue(timedoutRes.text().contains("<A HREF=\"/Map\">Back</A>"));

        // back again: without a licence the session cannot be taken up again
        assertFalse(page.validateSession(FakeHttp.request(req), FakeHttp.response(new FakeHttp.Res())));
        // The second check forwards to /Unavailable rather than /Timedout, because the session was
        // already timed out.
        assertEquals("/Unavailable", req.attributes.get(FakeHttp.FORWARD));
    }
}
