package com.velvedex.wave.fvbuilder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.server.TestServer;
import com.velvedex.wave.servlets.ael.SignedOnUser;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;

import testsupport.FakeHttp;

/**
 * One signed-on user's session with the builders: requests go through the Struts ActionServlet,
 * which joins the actions, forms and forwards as WEB-INF/struts-config.xml says, on the started
 * server.
 */
final class Builders
{
    private static ActionServlet servlet;

    final String user;
    final HttpSession session = FakeHttp.session();
    FakeHttp.Req last;

    /** Starts the server, lets root use both builders (a user setting the admin pages make) and loads the Struts configuration. */
    static synchronized void start() throws Exception
    {
        TestServer.start();
        if (servlet == null)
        {
            UserBox.getInstance().setUserProperty("root", "ael_user_properties_allow_filter_builder_access", "true");
            UserBox.getInstance().setUserProperty("root", "ael_user_properties_allow_view_builder_access", "true");
            servlet = TestServer.struts();
        }
    }

    Builders(String user)
    {
        this.user = user;
    }

    /** Posts name/value pairs (a name given twice posts both values); returns where the request was sent on. */
    String post(String path, String... nameValues) throws Exception
    {
        FakeHttp.Req req = request().params(nameValues);
        req.method = "POST";
        req.servletPath = path;
        FakeHttp.Res res = new FakeHttp.Res();
        servlet.doPost(FakeHttp.request(req), FakeHttp.response(res));
        last = req;
        Object forward = req.attributes.get(FakeHttp.FORWARD);
        return forward != null ? (String) forward : res.redirect;
    }

    /** The reply of one of the event list's servlets for this user: the Nova it writes. */
    Nova eventList(HttpServlet eventListServlet) throws Exception
    {
        return SignedOnUser.nova(FakeHttp.call(eventListServlet, request()));
    }

    private FakeHttp.Req request()
    {
        FakeHttp.Req req = new FakeHttp.Req();
        req.user = user;
        req.session = session;
        return req;
    }

    /** The child Novas of the reply's operation whose property has that value. */
    static int count(Nova transaction, String property, String value) throws Exception
    {
        Nova operation = transaction.getNovaAt(0);
        int n = 0;
        for (int i = 0; i < operation.getNovaCount(); i++)
            if (value.equals(operation.getNovaAt(i).getProperty(property, null)))
                n++;
        return n;
    }
}
