/*
 * Builds in-memory servlet container objects for tests from java.lang.reflect proxies whose
 * handlers pick a behaviour by the called method's name. Req and Res are plain field holders:
 * request() wraps a Req so a servlet's reads come from its fields, and response() wraps a Res so
 * status, headers, redirects and output land in it. call() ties these together by initialising the
 * servlet with a config whose own context is named "ROOT" and then serving one request. A session
 * lives in Req.session, where getSession reuses it, replaces an invalidated one or creates one on
 * demand. Calls no handler matches get none(): false, 0 or 0L for boolean, int and long returns,
 * and null otherwise.
 */
package testsupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Plain in-memory servlet container objects for tests: a request, its response, session, config and context,
 * answering the calls the servlets make; anything else answers null, false or 0.
 */
public final class FakeHttp
{
    /** What a request carries; set fields, then call request(). */
    public static class Req
    {
        /**
         * HttpServlet.service picks doGet, doPost and the rest from this value, so GET is what a
         * test gets unless it sets another.
         */
        public String method = "GET";
        /**
         * Context and servlet paths default to empty strings so that getRequestURI and
         * getRequestURL join them without producing the text "null".
         */
        public String contextPath = "";
        public String servletPath = "";
        /**
         * Null means no extra path, and the URI builders treat it as "": with contextPath "/app",
         * servletPath "/s" and pathInfo null, getRequestURI gives "/app/s".
         */
        public String pathInfo;
        public String queryString;
        /**
         * Null stands for an unauthenticated request, so getRemoteUser and getUserPrincipal both
         * return null.
         */
        public String user;
        public Set<String> roles = new HashSet<String>();
        /**
         * Each name maps to every value sent under it; getParameter answers with the first.
         */
        public Map<String, String[]> params = new HashMap<String, String[]>();
        /**
         * One value per header name, so getHeaders yields at most one element.
         */
        public Map<String, String> headers = new HashMap<String, String>();
        public Map<String, Object> attributes = new HashMap<String, Object>();
        /**
         * Served through getInputStream, with getContentLength reporting its length; the empty
         * default gives length 0 and an immediate end of stream.
         */
        public byte[] body = new byte[0];
        public String contentType;
        /**
         * getSession writes back to this field, so after call() a test can read the session the
         * servlet created or kept.
         */
        public HttpSession session;

        public Req param(String name, String value)
        {
            // Replaces any values given earlier for this name, unlike params.
            params.put(name, new String[] {value});
            return this;
        }

        /** Adds name/value pairs (a name given twice carries both values). */
        public Req params(String... nameValues)
        {
            // Reads the array two at a time as name then value; an odd count leaves a name with no
            // value and nameValues[i + 1] throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameValues.length; i += 2)
            {
                String[] old = params.get(nameValues[i]);
                // Grows the array by one and keeps the earlier values first: params("a", "1", "a",
                // "2") leaves a mapped to {"1", "2"}.
                String[] values = new String[old == null ? 1 : old.length + 1];
                if (old != null)
                    System.arraycopy(old, 0, values, 0, old.length);
                values[values.length - 1] = nameValues[i + 1];
                params.put(nameValues[i], values);
            }
            return this;
        }
    }

    /** What a servlet wrote back. */
    public static class Res
    {
        /**
         * Stays 200 unless the servlet calls setStatus, sendError or sendRedirect.
         */
        public int status = HttpServletResponse.SC_OK;
        public String redirect;
        public String contentType;
        public final Map<String, String> headers = new HashMap<String, String>();
        public final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Set by the response's getWriter the first time a servlet asks for one; null means
         * nothing was written through a writer.
         */
        PrintWriter writer;

        public String text()
        {
            // The PrintWriter and its OutputStreamWriter buffer text, so without this flush out
            // could lack what the servlet printed.
            if (writer != null)
                writer.flush();
            try
            {
                // Decodes with UTF-8, the charset the writer encodes with.
                return out.toString("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // Every JVM must support UTF-8, so this is not expected to happen.
                throw new IllegalStateException(e);
            }
        }

        public byte[] bytes()
        {
            if (writer != null)
                writer.flush();
            return out.toByteArray();
        }
    }

    private FakeHttp()
    {
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h)
    {
        // The proxy implements exactly the one interface and sends every call on it to h.
        return (T) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[] {type}, h);
    }

    /**
     * Result for any call a handler does not recognise, chosen by the method's return type.
     */
    private static Object none(Class<?> t)
    {
        if (t == boolean.class)
            return Boolean.FALSE;
        if (t == int.class)
            return 0;
        if (t == long.class)
            return 0L;
        return null;
    }

    public static ServletContext context(final String name)
    {
        // A Hashtable, so a null name or value passed to setAttribute throws NullPointerException.
        final Map<String, Object> attrs = new Hashtable<String, Object>();
        return proxy(ServletContext.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                String n = m.getName();
                if (n.equals("getServletContextName"))
                    return name;
                // Resolves under the catalina.home property, or "." when unset: name "ROOT" and
                // path "/x.jsp" give "./webapps/ROOT/x.jsp" on Unix.
                if (n.equals("getRealPath"))
                    return new java.io.File(System.getProperty("catalina.home", "."), "webapps/" + name + a[0]).getPath();
                // getResource answers with a URL and getResourceAsStream with an open stream; both
                // give null when no such file is shipped.
                if (n.equals("getResource") || n.equals("getResourceAsStream"))
                    return webResource((String) a[0], n.equals("getResource"));
                if (n.equals("getRequestDispatcher"))
                    return dispatcher((String) a[0]);
                if (n.equals("getAttribute"))
                    return attrs.get(a[0]);
                // The previous value is returned, but setAttribute is void, so the proxy discards
                // it.
                if (n.equals("setAttribute"))
                    return attrs.put((String) a[0], a[1]);
                if (n.equals("removeAttribute"))
                    return attrs.remove(a[0]);
                if (n.equals("getAttributeNames"))
                    return Collections.enumeration(attrs.keySet());
                // The context has no init parameters.
                if (n.equals("getInitParameterNames"))
                    return Collections.enumeration(Collections.emptySet());
                if (n.equals("log"))
                    return null;
                return none(m.getReturnType());
            }
        });
    }

    /** The request attribute where a request dispatcher of the context notes the path it was asked to forward to. */
    public static final String FORWARD = "testsupport.forward";

    /** A file of the shipped web application (src/main/webapp), e.g. "/WEB-INF/struts-config.xml". */
    private static Object webResource(String path, boolean url)
    {
        // Looks under the basedir property, or "." when unset; the path is appended as is, so it
        // must begin with "/".
        java.io.File f = new java.io.File(System.getProperty("basedir", "."), "src/main/webapp" + path);
        try
        {
            if (!f.isFile())
                return null;
            // The cast gives the conditional the type Object so it can yield either the URL or the
            // stream; the caller must close the stream.
            return url ? (Object) f.toURI().toURL() : new java.io.FileInputStream(f);
        }
        catch (java.io.IOException e)
        {
            // A read or URL failure is answered like a missing file.
            return null;
        }
    }

    /** Forwards and includes only note the path in the request, under FORWARD. */
    private static javax.servlet.RequestDispatcher dispatcher(final String path)
    {
        // Whichever method is called, its first argument is taken as the request; a test reads the
        // FORWARD attribute to see where the servlet sent it, since no page is rendered.
        return proxy(javax.servlet.RequestDispatcher.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                ((javax.servlet.ServletRequest) a[0]).setAttribute(FORWARD, path);
                return null;
            }
        });
    }

    public static ServletConfig config(final String servletName, final Map<String, String> init)
    {
        // Each config gets a fresh context, so context attributes set during one call() are gone
        // by the next.
        final ServletContext ctx = context("ROOT");
        return proxy(ServletConfig.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                String n = m.getName();
                if (n.equals("getServletName"))
                    return servletName;
                if (n.equals("getServletContext"))
                    return ctx;
                // init must not be null, since every lookup goes to it.
                if (n.equals("getInitParameter"))
                    return init.get(a[0]);
                if (n.equals("getInitParameterNames"))
                    return Collections.enumeration(init.keySet());
                return none(m.getReturnType());
            }
        });
    }

    /** Initialises the servlet, as the container does, and has it serve the request. */
    public static Res call(HttpServlet servlet, Req req) throws Exception
    {
        // Named after the servlet's simple class name, with no init parameters; init runs on every
        // call(), so a servlet instance used twice is initialised twice.
        servlet.init(config(servlet.getClass().getSimpleName(), new HashMap<String, String>()));
        Res res = new Res();
        // Exceptions from the servlet propagate to the test unchanged.
        servlet.service(request(req), response(res));
        return res;
    }

    /** A session that, once invalidated, throws on its values as the container's does. */
    public static HttpSession session()
    {
        final Map<String, Object> attrs = new Hashtable<String, Object>();
        final String id = "S" + System.nanoTime();
        final long created = System.currentTimeMillis();
        // A one-element array lets the anonymous handler flip the flag, since captured locals must
        // be final.
        final boolean[] valid = {true};
        return proxy(HttpSession.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                String n = m.getName();
                // Matching by substring covers getAttributeNames and getValueNames too; valid()
                // depends on this, while getId and the time methods still answer after
                // invalidation.
                if (!valid[0] && (n.contains("Attribute") || n.contains("Value") || n.equals("invalidate")))
                    throw new IllegalStateException(n + ": Session already invalidated");
                if (n.equals("getId"))
                    return id;
                if (n.equals("getAttribute") || n.equals("getValue"))
                    return attrs.get(a[0]);
                if (n.equals("setAttribute") || n.equals("putValue"))
                    return a[1] == null ? attrs.remove(a[0]) : attrs.put((String) a[0], a[1]);
                if (n.equals("removeAttribute") || n.equals("removeValue"))
                    return attrs.remove(a[0]);
                if (n.equals("getAttributeNames"))
                    return Collections.enumeration(attrs.keySet());
                if (n.equals("getValueNames"))
                    return attrs.keySet().toArray(new String[0]);
                if (n.equals("invalidate"))
                {
                    valid[0] = false;
                    attrs.clear();
                    return null;
                }
                // Last access is reported as the creation time, since no access is recorded.
                if (n.equals("getCreationTime") || n.equals("getLastAccessedTime"))
                    return created;
                if (n.equals("isNew"))
                    return Boolean.FALSE;
                // Proxy routes hashCode, equals and toString to the handler too; without these,
                // none() would give hashCode 0 and make a session unequal even to itself.
                if (n.equals("hashCode"))
                    return id.hashCode();
                if (n.equals("equals"))
                    return p == a[0];
                if (n.equals("toString"))
                    return "session " + id;
                return none(m.getReturnType());
            }
        });
    }

    /** Whether the session is still valid: as the container's, an invalidated one throws on its values. */
    private static boolean valid(HttpSession session)
    {
        try
        {
            session.getAttributeNames();
            return true;
        }
        catch (IllegalStateException invalidated)
        {
            return false;
        }
    }

    public static HttpServletRequest request(final Req r)
    {
        // Created once per request(), so every getInputStream call returns the same stream and
        // what one read consumes is gone for the next.
        final ServletInputStream in = new ServletInputStream()
        {
            private final ByteArrayInputStream body = new ByteArrayInputStream(r.body);

            public int read()
            {
                return body.read();
            }
        };
        return proxy(HttpServletRequest.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                String n = m.getName();
                if (n.equals("getMethod"))
                    return r.method;
                if (n.equals("getContextPath"))
                    return r.contextPath;
                if (n.equals("getServletPath"))
                    return r.servletPath;
                if (n.equals("getPathInfo"))
                    return r.pathInfo;
                if (n.equals("getQueryString"))
                    return r.queryString;
                if (n.equals("getRequestURI"))
                    return r.contextPath + r.servletPath + (r.pathInfo == null ? "" : r.pathInfo);
                if (n.equals("getRequestURL"))
                    return new StringBuffer("http://127.0.0.1:8080" + r.contextPath + r.servletPath
                        + (r.pathInfo == null ? "" : r.pathInfo));
                if (n.equals("getParameter"))
                {
                    String[] v = r.params.get(a[0]);
                    return v == null ? null : v[0];
                }
                if (n.equals("getParameterValues"))
                    return r.params.get(a[0]);
                if (n.equals("getParameterNames"))
                    return Collections.enumeration(r.params.keySet());
                // Returns Req.params itself rather than a copy, so changes a servlet makes show up
                // in the test's Req.
                if (n.equals("getParameterMap"))
                    return r.params;
                if (n.equals("getHeader"))
                    return r.headers.get(a[0]);
                if (n.equals("getHeaderNames"))
                    return Collections.enumeration(r.headers.keySet());
                if (n.equals("getHeaders"))
                    return Collections.enumeration(r.headers.containsKey(a[0])
                        ? Collections.singleton(r.headers.get(a[0])) : Collections.<String>emptySet());
                if (n.equals("getIntHeader"))
                    return r.headers.containsKey(a[0]) ? Integer.parseInt(r.headers.get(a[0])) : -1;
                // Date headers always read as absent, whatever Req.headers holds.
                if (n.equals("getDateHeader"))
                    return -1L;
                if (n.equals("getAttribute"))
                    return r.attributes.get(a[0]);
                if (n.equals("setAttribute"))
                    return r.attributes.put((String) a[0], a[1]);
                if (n.equals("removeAttribute"))
                    return r.attributes.remove(a[0]);
                if (n.equals("getAttributeNames"))
                    return Collections.enumeration(r.attributes.keySet());
                if (n.equals("getSession"))
                {
                    // An invalidated session is dropped, so getSession(true) then makes a new one
                    // and getSession(false) returns null.
                    if (r.session != null && !valid(r.session))
                        r.session = null;
                    // Proxy passes null arguments for the no-argument getSession(), which creates
                    // a session like getSession(true).
                    if (r.session == null && (a == null || a.length == 0 || Boolean.TRUE.equals(a[0])))
                        r.session = session();
                    return r.session;
                }
                if (n.equals("getRemoteUser"))
                    return r.user;
                if (n.equals("getUserPrincipal"))
                    return r.user == null ? null : (Principal) new Principal()
                    {
                        public String getName()
                        {
                            return r.user;
                        }
                    };
                if (n.equals("isUserInRole"))
                    return r.roles.contains(a[0]);
                if (n.equals("getInputStream"))
                    return in;
                if (n.equals("getContentType"))
                    return r.contentType;
                // The body's byte count.
                if (n.equals("getContentLength"))
                    return r.body.length;
                // UTF-8 is reported whatever the request sets, since setCharacterEncoding falls
                // through to none().
                if (n.equals("getCharacterEncoding"))
                    return "UTF-8";
                if (n.equals("getScheme"))
                    return "http";
                if (n.equals("getServerName") || n.equals("getRemoteHost") || n.equals("getLocalName"))
                    return "127.0.0.1";
                if (n.equals("getRemoteAddr") || n.equals("getLocalAddr"))
                    return "127.0.0.1";
                if (n.equals("getServerPort") || n.equals("getLocalPort"))
                    return 8080;
                if (n.equals("getProtocol"))
                    return "HTTP/1.1";
                if (n.equals("getLocale"))
                    return java.util.Locale.ENGLISH;
                // Null is what the servlet API returns when a request carries no cookies.
                if (n.equals("getCookies"))
                    return null;
                // True whenever Req.session holds a session.
                if (n.equals("isRequestedSessionIdValid"))
                    return r.session != null;
                if (n.equals("getRequestedSessionId"))
                    return r.session == null ? null : r.session.getId();
                return none(m.getReturnType());
            }
        });
    }

    public static HttpServletResponse response(final Res r)
    {
        // The stream writes straight into r.out, which the writer also feeds, so text() and
        // bytes() see output from both.
        final ServletOutputStream os = new ServletOutputStream()
        {
            public void write(int b)
            {
                r.out.write(b);
            }
        };
        return proxy(HttpServletResponse.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a) throws Exception
            {
                String n = m.getName();
                if (n.equals("getWriter"))
                {
                    // The writer is made once and reused, so everything a servlet prints goes
                    // through the same buffer that text() flushes.
                    if (r.writer == null)
                        r.writer = new PrintWriter(new java.io.OutputStreamWriter(r.out, "UTF-8"));
                    return r.writer;
                }
                if (n.equals("getOutputStream"))
                    return os;
                // Only the code is recorded; sendError's message is dropped and no body is
                // written.
                if (n.equals("setStatus"))
                    r.status = (Integer) a[0];
                else if (n.equals("sendError"))
                    r.status = (Integer) a[0];
                else if (n.equals("sendRedirect"))
                {
                    // Status 302, with the location kept exactly as the servlet passed it.
                    r.status = HttpServletResponse.SC_MOVED_TEMPORARILY;
                    r.redirect = (String) a[0];
                }
                else if (n.equals("setContentType"))
                    r.contentType = (String) a[0];
                else if (n.equals("setHeader") || n.equals("addHeader"))
                    r.headers.put((String) a[0], (String) a[1]);
                else if (n.equals("setIntHeader") || n.equals("setDateHeader"))
                    r.headers.put((String) a[0], String.valueOf(a[1]));
                else if (n.equals("encodeURL") || n.equals("encodeRedirectURL") || n.equals("encodeUrl")
                    || n.equals("encodeRedirectUrl"))
                    return a[0];
                else if (n.equals("getCharacterEncoding"))
                    return "UTF-8";
                else if (n.equals("isCommitted"))
                    return Boolean.FALSE;
                // Setters land here too; their return type is void, so the proxy ignores the
                // result.
                return none(m.getReturnType());
            }
        });
    }
}
