package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.server.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import testsupport.FakeHttp;

/**
 * The event list's user "root" on the started server, with the names a granted sign-on leaves in
 * the session (the licence server of this build grants none, so the servlets' work is entered
 * behind their sign-on check).
 */
public final class SignedOnUser
{
    public final HttpSession session = FakeHttp.session();

    public SignedOnUser() throws Exception
    {
        TestServer.start();
        session.setAttribute("login.name", "root");
        session.setAttribute("login.locale", Locale.UK);
    }

    /** A request of this user to a servlet path, with name/value parameters. */
    public FakeHttp.Req request(String servletPath, String... nameValues)
    {
        FakeHttp.Req req = new FakeHttp.Req();
        req.user = "root";
        req.session = session;
        req.servletPath = servletPath;
        return req.params(nameValues);
    }

    /** The Nova a servlet wrote (Java-serialised, as the applet reads it). */
    public static Nova nova(FakeHttp.Res res) throws Exception
    {
        return (Nova) new ObjectInputStream(new ByteArrayInputStream(res.bytes())).readObject();
    }

    /** root's filter box, as the filter builder keeps it. */
    public static FilterBox filters() throws Exception
    {
        DAO dao = DAO.getDAO(DAO.XML);
        if (dao.getFilterBox("root") == null)
            dao.load("filter", "users", "root");
        return dao.getFilterBox("root");
    }

    /** Gives root a filter of the NCOMS events the SQL selects, as the filter builder saves it. */
    public static void addFilter(String name, String sql, String description) throws Exception
    {
        Filter filter = filters().createFilter(name);
        filter.setSql(sql);
        filter.setOs("NCOMS");
        filter.setDescription(description);
    }

    public static void removeFilter(String name) throws Exception
    {
        filters().removeFilter(filters().getFilter(name));
    }
}
