/*
 * Answers the plug-in's HTTP requests on a free port of 127.0.0.1. Every request goes to answer,
 * which records it, works out the credentials and the data text for the path, and chooses a reply
 * for the path and the portal flag; send writes that reply. In portal mode a granted JLoginUser
 * post redirects to /home with the session cookie, and j_security_check and sso redirect on to
 * /webtop/, where sso sets the SSO cookie. In root mode /Login/ does the granting. Tests read
 * requests afterwards and may change the cookie fields before the first request.
 */
package candle.kev.adapters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Plays, on 127.0.0.1, the server answers the plug-in's login classes expect: a 2.0 server (portal
 * sign-on, then the console under /webtop) or a 1.3 one (sign-on at /Login/, the console at the
 * root, no portal, the view page behind the container's BASIC sign-on). The password "secret" is
 * accepted; data requests need the session cookie.
 */
class TepServer
{
    /**
     * One group, Network, with two entities, each carrying its own SQL condition.
     */
    static final String ENTITIES = "<entityconfig><group name=\"Network\">"
        + "<entity name=\"Routers\" view=\"Default\" sql=\"NodeAlias like 'rtr'\"/>"
        + "<entity name=\"Switches\" view=\"Default\" sql=\"NodeAlias like 'sw'\"/></group></entityconfig>";
    static final String TEMPLATES = "<TemplateFilters><TemplateFilter name=\"Critical\">"
        + "<Description value=\"Critical events\"/><Query value=\"Severity = 5\"/>"
        + "<URL value=\"/AELView\"/><View value=\"Default\"/><FilterByITM value=\"false\"/>"
        + "</TemplateFilter></TemplateFilters>";
    /**
     * A JavaScript fragment whose codebase value uses escaped slashes that the reader has to undo.
     */
    static final String VIEW = "var params = new Array();\nparams[\"codebase\"] = \"\\/classes\\/\";";

    /**
     * A Vector, so the handler thread can add while the test thread reads; each entry is the
     * method, URI and body joined by spaces.
     */
    final List requests = new Vector();
    /** The session and single sign-on cookies the portal sets. */
    String sessionCookie = "JSESSIONID=s1; Path=/", ssoCookie = "JSESSIONIDSSO=s2; Path=/";
    private final HttpServer server;
    private final boolean portal;

    TepServer(boolean portal) throws IOException
    {
        this.portal = portal;
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at the root catches every path; answer does all the routing itself.
        server.createContext("/", this::answer);
        server.start();
    }

    int port()
    {
        return server.getAddress().getPort();
    }

    void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // Redirect targets are absolute URLs on this server's own port.
        String base = "http://127.0.0.1:" + port();
        String prefix = portal ? "/webtop" : "";
        // Recorded before any reply is chosen, so refused and unknown requests are listed too.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        // Portal mode looks for the field Password and root mode for passwd; a body without that
        // match counts as a refusal.
        boolean granted = body.contains(portal ? "Password=secret" : "passwd=secret");
        boolean session = cookie != null && cookie.contains("JSESSIONID=");
        // True only when the BASIC header holds ann:secret in Base64; any other value, or none,
        // sends /AELView/ to the 401 branch.
        boolean signedOn = ("Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes("UTF-8")))
            .equals(exchange.getRequestHeaders().getFirst("Authorization"));

        String data = null;
        // The entities path needs exactly the query OperationType=getConfig, and the templates and
        // view pages exist in one mode each.
        if (path.equals(prefix + "/_thx1138_admin_datasources"))
            data = "NCOMS;BACKUP;";
        else if (path.equals(prefix + "/_thx1138_admin_entities/") && "OperationType=getConfig".equals(query))
            data = ENTITIES;
        else if (portal && path.equals("/webtop/tep/templates/TemplateFilters1.xml"))
            data = TEMPLATES;
        else if (!portal && path.equals("/AELView/"))
            data = VIEW;

        // && binds tighter than ||, so each mode matches only its own sign-on path. A refused
        // sign-in gets 200 with no Location and no cookie.
        if (portal && path.equals("/portal/action/JLoginUser") || !portal && path.equals("/Login/"))
            send(exchange, granted ? 302 : 200, granted ? base + "/home" : null, granted ? sessionCookie : null, "login page");
        else if (portal && path.equals("/portal/action/j_security_check"))
            send(exchange, 302, base + "/portal/action/sso", null, "");
        else if (portal && path.equals("/portal/action/sso"))
            send(exchange, 302, base + "/webtop/", ssoCookie, "");
        else if (path.equals("/home") || portal && (path.equals("/webtop/") || path.equals("/portal/action/JSecureRedirector")))
            send(exchange, 200, null, null, "home");
        else if (!portal && path.equals("/AELView/") && !signedOn) {
            // In root mode the view page asks for BASIC credentials first, and a session cookie
            // alone does not get it.
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"webtop\"");
            send(exchange, 401, null, null, "");
        }
        else if (data == null)
            send(exchange, 404, null, null, "");
        else
            send(exchange, session ? 200 : 403, null, null, session ? data : "");
    }

    /**
     * Adds Location and Set-Cookie only when given and encodes text as UTF-8. An empty text is
     * announced with length -1, which HttpServer takes to mean no body.
     */
    private static void send(HttpExchange exchange, int status, String location, String setCookie, String text) throws IOException
    {
        if (location != null)
            exchange.getResponseHeaders().add("Location", location);
        if (setCookie != null)
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Reads until the stream ends and decodes the bytes as UTF-8; an empty body gives an empty
     * string.
     */
    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            bytes.write(buf, 0, n);
        return bytes.toString("UTF-8");
    }
}
