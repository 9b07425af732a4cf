package com.velvedex.wave.servlets;

import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WaveSession;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.server.TestServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import testsupport.FakeHttp;

/**
 * The session of the administrator "root" on the started server as the map editor's granted
 * sign-in (AutoAdminLogin) leaves it, taken up by the user monitor. The code exempts map editor
 * sessions from the per-session licence check; this build's licence server grants no licence to
 * any other session.
 */
final class MapEditorSession
{
    final HttpSession session = FakeHttp.session();

    @SuppressWarnings("unchecked")
    MapEditorSession() throws Exception
    {
        TestServer.start();
        session.putValue("login.name", "root");
        session.putValue("login.time", new Date());
        session.putValue("login.admin", "root");
        session.putValue("login.locale", Locale.UK);
        session.putValue("cmdmapeditor", "");
        UserMonitor.getInstance().getSessions().put(session.getId(), new WaveSession(session));
    }

    /**
     * Puts back the map's entities as the home tree ships them (other tests of the run may change
     * them), through the entity engine as the editor's back end does.
     */
    static void shippedEntities() throws Exception
    {
        for (String name : new String[] {"Routers", "Servers"})
        {
            String entity = new String(Files.readAllBytes(
                Paths.get(System.getProperty("basedir", "."), "etc/webtop/entities", name + ".ent")), "UTF-8");
            EntityEngine.getInstance().addEntityFromString(entity.trim(), false);
        }
    }

    /** A GET of this user for the servlet path and path info, with name/value parameters. */
    FakeHttp.Req get(String servletPath, String pathInfo, String... nameValues)
    {
        FakeHttp.Req req = new FakeHttp.Req();
        req.user = "root";
        req.session = session;
        req.servletPath = servletPath;
        req.pathInfo = pathInfo;
        for (int i = 0; i < nameValues.length; i += 2)
            req.param(nameValues[i], nameValues[i + 1]);
        return req;
    }

    /** Initialises the servlet and has it serve the request. */
    static FakeHttp.Res call(HttpServlet servlet, FakeHttp.Req req) throws Exception
    {
        servlet.init(FakeHttp.config(servlet.getClass().getSimpleName(), new HashMap<String, String>()));
        FakeHttp.Res res = new FakeHttp.Res();
        servlet.service(FakeHttp.request(req), FakeHttp.response(res));
        return res;
    }
}
