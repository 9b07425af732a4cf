/*
 * Runs the WAAPI command-line client in a child JVM against an XML-RPC servlet hosted on a JDK
 * HttpServer, then checks both its output and the server-side state it changed. start brings up
 * the test server, copies the container's users file into catalina.home/conf, wraps an
 * XMLRPCHandler in a handler that turns each exchange into a FakeHttp request, serves the shipped
 * DTD, and builds a temporary client home holding the shipped waapi.init. waapi launches the
 * client with that home and the loopback port, returns its output and leaves its exit code in the
 * shared status field.
 */
package com.velvedex.wave.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.server.TestServer;
import com.velvedex.wave.servlets.autoadmin.XMLRPCHandler;
import com.velvedex.wave.tools.ToolBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * The WAAPI client as its users run it (WAAPIStart with the shipped waapi.init, in its own JVM)
 * against the started server's XML-RPC servlet on a loopback HTTP server at the client's paths:
 * //public/AutoAdmin/xmlrpc/ and the request DTD the web application ships, //public/waapi/waapi.dtd (the
 * client puts "/" for the empty context path before /public; this JDK server reads "//public" as a host
 * name and matches the rest of the path).
 */
public class WAAPIStartTest
{
    /**
     * Project root from the basedir property, defaulting to the working directory; every shipped
     * file is resolved against it.
     */
    private static final Path BASE = Paths.get(System.getProperty("basedir", "."));
    private static HttpServer http;
    private static Path clientHome;
    /**
     * Exit code of the last waapi run, set after its output has been read to the end.
     */
    private static int status;

    @BeforeClass
    public static void start() throws Exception
    {
        TestServer.start();
        // the container's users, which the sign-in service checks
        Path conf = Paths.get(System.getProperty("catalina.home"), "conf");
        Files.createDirectories(conf);
        Files.copy(BASE.resolve("etc/tomcat/tomcat-users.xml"), conf.resolve("tomcat-users.xml"),
            StandardCopyOption.REPLACE_EXISTING);

        final XMLRPCHandler servlet = new XMLRPCHandler();
        // Initialised once with no init parameters; all requests go to this one servlet instance.
        servlet.init(FakeHttp.config("AutoAdminXMLRPC", new HashMap<String, String>()));
        // Port 0 takes a free port, which the client gets through -port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/AutoAdmin/xmlrpc/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                FakeHttp.Req req = new FakeHttp.Req();
                req.method = exchange.getRequestMethod();
                // Fixed servlet path and path info, whatever URI the client used, since the
                // context matches on its prefix.
                req.servletPath = "/public/AutoAdmin/xmlrpc";
                req.pathInfo = "/";
                // Only the Authorization header is passed on; it carries the client's credentials.
                req.headers.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                req.body = read(exchange.getRequestBody());
                FakeHttp.Res res = new FakeHttp.Res();
                try
                {
                    servlet.service(FakeHttp.request(req), FakeHttp.response(res));
                }
                catch (javax.servlet.ServletException e)
                {
                    // A ServletException is wrapped, as handle may throw only IOException.
                    throw new java.io.IOException(e);
                }
                // Always status 200, with whatever body the servlet wrote.
                reply(exchange, res.bytes());
            }
        });
        http.createContext("/waapi/waapi.dtd", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                reply(exchange, Files.readAllBytes(BASE.resolve("src/main/webapp/public/waapi/waapi.dtd")));
            }
        });
        http.start();

        // the client's home: <home>/etc/waapi.init as shipped
        clientHome = Files.createTempDirectory("waapi-home");
        Files.createDirectories(clientHome.resolve("etc"));
        Files.createDirectories(clientHome.resolve("log"));
        // Files.copy without options fails if the target exists; the home directory is new each
        // run, so it never does.
        Files.copy(BASE.resolve("etc/waapi.init"), clientHome.resolve("etc/waapi.init"));
    }

    @AfterClass
    public static void stop()
    {
        http.stop(0);
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException
    {
        // A fixed length of body.length; with this API a length of 0 would mean a chunked body
        // instead.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs WAAPIStart with these options; its output (its exit status in status). */
    private static String waapi(String... options) throws Exception
    {
        // The same java and class path as the test, so the child JVM runs this build's WAAPIStart.
        List<String> command = new java.util.ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), WAAPIStart.class.getName(),
            "-home", clientHome.toString(), "-port", String.valueOf(http.getAddress().getPort())));
        command.addAll(Arrays.asList(options));
        // Error output is merged into the output, so the checks also see error messages; the
        // client runs in its home directory.
        Process p = new ProcessBuilder(command).directory(clientHome.toFile()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child cannot stall on a full pipe.
        String out = new String(read(p.getInputStream()), "UTF-8");
        status = p.waitFor();
        return out;
    }

    @Test
    public void requestAddsUserAclMapAndTool() throws Exception
    {
        // an administrator has opened the Tools pages, which make the ToolBox
        ToolBox.getInstance();
        String out = waapi("-file", BASE.resolve("etc/waapi-example.xml").toString());

        assertTrue(out, out.contains("WAAPIClient: 4 methods were fully executed."));
        assertEquals(out, 0, status);
        assertTrue(UserBox.getInstance().userExists("operator1"));
        assertTrue(TestHome.read("etc/webtop/users/passwds").contains("name=\"operator1\""));
        // Operators holds exactly one user, operator1.
        assertEquals(Arrays.asList("operator1"), Arrays.asList(ACLManager.getInstance().getUsers("Operators")));
        assertTrue(TestHome.read("etc/webtop/acls/Operators").contains("operator1"));
        assertTrue(MapBox.getInstance().containsKey("Operators"));
        assertTrue(TestHome.file("etc/webtop/maps/Operators.map").isFile());
        assertTrue(ServerToolStoreManager.getInstance().toolExists("ClearEvent"));
        assertTrue(TestHome.file("etc/webtop/configstore/ncwTools/ClearEvent.nova").isFile());
    }

    @Test
    public void badCommandAndBadCredentialsGetTheServersErrors() throws Exception
    {
        Path bad = Files.createTempFile(clientHome, "bad", ".xml");
        // users.getList names an unknown handler object while user.getList is a valid call, so one
        // of the two methods succeeds.
        Files.write(bad, ("<methodCall><method methodName=\"users.getList\"/>"
            + "<method methodName=\"user.getList\"/></methodCall>").getBytes("UTF-8"));

        String out = waapi("-file", bad.toString());
        assertTrue(out, out.contains("users.getList: java.lang.Exception: RPC handler object \"users\" not found"));
        assertTrue(out, out.contains("Users hosted on the server"));
        assertTrue(out, out.contains("WAAPIClient: 1 method was fully executed."));

        // With a wrong password the sign-in fails for user waapi and the valid method's output
        // never appears.
        out = waapi("-file", bad.toString(), "-password", "wrong");
        assertTrue(out, out.contains("Login failed for user waapi. Please check that you have entered the correct credentials."));
        assertFalse(out, out.contains("Users hosted on the server"));

        // root signs on to the console, but is no administrator of the event database
        out = waapi("-file", bad.toString(), "-user", "root", "-password", "root");
        assertTrue(out, out.contains("Permission denied. User root does not have Webtop Administrator role"));
        assertFalse(out, out.contains("Users hosted on the server"));
    }
}
