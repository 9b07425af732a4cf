package com.velvedex.wave.servlets.admin;

import com.velvedex.wave.servlets.ael.SignedOnUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import testsupport.FakeHttp;

/**
 * The administrator root, signed on (see SignedOnUser) and in the ncw_admin role, calling the
 * admin pages. The licence server of this build grants no session: each request first goes to the
 * page's own doGet or doPost, which must stop it at its session check (sending it to /Unavailable),
 * and then enters the page's
 * work where doGet or doPost goes once adminPageValidate (or validateSession and isUserAdmin) has
 * let a request through.
 */
final class AdminUser
{
    final SignedOnUser signedOn;
    FakeHttp.Req last;

    AdminUser() throws Exception
    {
        signedOn = new SignedOnUser();
    }

    /** A POST of the administrator to a servlet path, with name/value pairs (a name given twice posts both values). */
    FakeHttp.Req request(String servletPath, String... nameValues)
    {
        FakeHttp.Req req = signedOn.request(servletPath, nameValues);
        req.method = "POST";
        req.roles.add("ncw_admin");
        return req;
    }

    /**
     * Runs the servlet's method (request, response[, extra arguments]) that its doGet or doPost
     * calls behind the check; returns the page written (or the redirect, when one was sent).
     */
    String behind(HttpServlet servlet, String method, FakeHttp.Req req, Object... extra) throws Exception
    {
        refused(servlet, req);
        FakeHttp.Res res = new FakeHttp.Res();
        Object[] args = new Object[2 + extra.length];
        args[0] = FakeHttp.request(req);
        args[1] = FakeHttp.response(res);
        System.arraycopy(extra, 0, args, 2, extra.length);
        Method m = find(servlet.getClass(), method, args.length);
        m.setAccessible(true);
        try
        {
            m.invoke(servlet, args);
        }
        catch (InvocationTargetException e)
        {
            throw (Exception) e.getCause();
        }
        last = req;
        return res.redirect != null ? res.redirect : res.text();
    }

    /** Sends the request to the page's doGet or doPost, which must stop it at its session check (to /Unavailable). */
    void refused(HttpServlet servlet, FakeHttp.Req req) throws Exception
    {
        FakeHttp.call(servlet, req);
        Object forward = req.attributes.remove(FakeHttp.FORWARD);
        if (forward == null || !forward.toString().startsWith("/Unavailable"))
            throw new AssertionError(servlet.getClass().getSimpleName() + " let a request through to " + forward);
    }

    private static Method find(Class<?> type, String name, int arity)
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == arity
                    && m.getParameterTypes()[0] == HttpServletRequest.class
                    && m.getParameterTypes()[1] == HttpServletResponse.class)
                    return m;
        throw new IllegalArgumentException(type.getName() + " has no " + name);
    }
}
