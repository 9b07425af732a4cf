package com.velvedex.wave.servlets;

import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WaveSession;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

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
    private final SignedOnUser signedOn = new SignedOnUser();
    final HttpSession session = signedOn.session;

    @SuppressWarnings("unchecked")
    MapEditorSession() throws Exception
    {
        session.putValue("login.time", new Date());
        session.putValue("login.admin", "root");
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
        FakeHttp.Req req = signedOn.request(servletPath, nameValues);
        req.pathInfo = pathInfo;
        return req;
    }
}
