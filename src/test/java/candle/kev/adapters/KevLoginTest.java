package candle.kev.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import candle.fw.util.FailedOperationException;

import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.AELFilterStruct;
import com.velvedex.wave.applets.ael.AELLoginBase;
import com.velvedex.wave.applets.ael.AELTepLogin_1_3;
import com.velvedex.wave.applets.ael.AELTepLogin_NGF;
import com.velvedex.wave.applets.ael.AELWrapperAppletContext;

/** The plug-in's sign-in paths against both server generations, played by TepServer on 127.0.0.1. */
public class KevLoginTest
{
    @Test
    public void signsInToA20ServerThroughThePortalAndReadsItsLists() throws Exception
    {
        // true selects portal mode, where sign-in posts to /portal/action/JLoginUser and data is
        // served under /webtop.
        TepServer server = new TepServer(true);
        try {
            AELTepLogin_NGF login = new AELTepLogin_NGF("127.0.0.1", server.port(), "ann", "secret");
            // 0 is the success code; TepServer grants the sign-in only because the body carries
            // Password=secret.
            assertEquals(0, login.login());
            // getCookie is static and holds what the last login stored. Both cookies are joined
            // with "; " and their Path=/ attributes are dropped: JLoginUser's reply sets the
            // session cookie and the later sso redirect sets the SSO one.
            assertEquals("JSESSIONID=s1; JSESSIONIDSSO=s2", AELLoginBase.getCookie());
            // TepServer answers with NCOMS;BACKUP; and the trailing ';' yields no empty third
            // entry.
            assertEquals(Arrays.asList("NCOMS", "BACKUP"), login.getDatasources());
            // The Network group of TepServer.ENTITIES holds Routers and Switches, hence 2.
            assertEquals(2, ((ArrayList) login.getEntityGroupList().get("Network")).size());
            HashMap templates = login.getTemplateList();
            // TEMPLATES defines a single TemplateFilter, named Critical.
            assertEquals(Arrays.asList("Critical"), new ArrayList(templates.keySet()));
        }
        finally {
            server.stop();
        }
    }

    @Test
    public void signsInWhenTheCookiesHaveNoAttributes() throws Exception
    {
        TepServer server = new TepServer(true);
        // Set before any request is made, so the Set-Cookie headers carry only name=value, with no
        // "; Path=/" to strip.
        server.sessionCookie = "JSESSIONID=s1";
        server.ssoCookie = "JSESSIONIDSSO=s2";
        try {
            // The joined cookie string must come out the same as when the attributes are present.
            assertEquals(0, new AELTepLogin_NGF("127.0.0.1", server.port(), "ann", "secret").login());
            assertEquals("JSESSIONID=s1; JSESSIONIDSSO=s2", AELLoginBase.getCookie());
        }
        finally {
            server.stop();
        }
    }

    @Test
    public void signsInToA13ServerAtTheRoot() throws Exception
    {
        // false selects root mode: sign-on at /Login/, data paths without the /webtop prefix, and
        // no portal paths.
        TepServer server = new TepServer(false);
        try {
            AELTepLogin_1_3 login = new AELTepLogin_1_3("127.0.0.1", server.port(), "ann", "secret");
            assertEquals(0, login.login());
            // The 1.3 sign-on sets only the session cookie, so nothing is appended.
            assertEquals("JSESSIONID=s1", AELLoginBase.getCookie());
            assertEquals(Arrays.asList("NCOMS", "BACKUP"), login.getDatasources());
            assertEquals(2, ((ArrayList) login.getEntityGroupList().get("Network")).size());
        }
        finally {
            server.stop();
        }
    }

    /** The view page is behind the container's sign-on; its code base is written as a JavaScript string. */
    @Test
    public void readsTheViewPageAsTheUserSignedInWith() throws Exception
    {
        // The test is skipped when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless());
        TepServer server = new TepServer(false);
        try {
            AELTepLogin_1_3 login = new AELTepLogin_1_3("127.0.0.1", server.port(), "ann", "secret");
            assertEquals(0, login.login());
            AELFilterStruct filter = new AELFilterStruct();
            filter.setDatasource("NCOMS");
            filter.setEntityGroup("Network");
            filter.setEntityName("Routers");
            ArrayList nodes = new ArrayList();
            // 300 names are enough to carry the node filter past 4000 characters, so the cut is
            // exercised.
            for (int i = 0; i < 300; i++)
                nodes.add("host" + i);
            filter.setItmResources(nodes);
            final HashMap params = new HashMap();
            // Captures every parameter that setAELParameters hands over, so the code base read
            // from the view page can be checked.
            login.setAELParameters(new AEL() {
                public void setParameter(String key, String value) {
                    params.put(key, value);
                }
            }, filter);
            // TepServer's VIEW writes the value with escaped slashes, and they must come back
            // plain. TepServer only returns that page with BASIC credentials for ann:secret, so
            // getting it shows that the signed-in user was sent.
            assertEquals("/classes/", params.get("codebase"));
            // A node filter past 4000 characters stops at a whole node, with no "or" before its ")".
            String sent = URLDecoder.decode((String) server.requests.get(server.requests.size() - 1), "UTF-8");
            // The cut node list closes with "' )", and the Routers SQL from ENTITIES follows after
            // "and".
            assertTrue(sent, sent.contains("' ) and NodeAlias like 'rtr'"));
        }
        finally {
            server.stop();
        }
    }

    /** The login dialog shows its no-permission message for 7, its connection message for any other failure. */
    @Test
    public void aWrongPasswordIsRefusedAfterTheFallBackTo13() throws Exception
    {
        // Root mode has no /portal paths, so the portal attempt gets a 404 and the adapter falls
        // back to the 1.3 sign-on.
        TepServer server = new TepServer(false);
        try {
            // AELLoginManager holds the host, user, password and port that the adapter then signs
            // in with.
            AELLoginManager.setLoginInfo("127.0.0.1", "ann", "wrong", server.port());
            // 7 is the refusal code: without passwd=secret, /Login/ answers 200 with the login
            // page instead of a 302 carrying a cookie.
            assertEquals(7, new AELEventViewerAdapter().login());
            // Requests are listed in arrival order: the portal attempt comes first, then the 1.3
            // form with the user and password.
            assertTrue(((String) server.requests.get(0)).startsWith("POST /portal/action/JLoginUser "));
            assertTrue(((String) server.requests.get(1)).startsWith("POST /Login/ name=ann&passwd=wrong"));
        }
        finally {
            server.stop();
        }
    }

    /** A refused sign-in fails the view's update, so the console does not show it as opened. */
    @Test(expected = FailedOperationException.class)
    public void aRefusedSignInFailsTheUpdate() throws Exception
    {
        TepServer server = new TepServer(false);
        try {
            AELLoginManager.setLoginInfo("127.0.0.1", "ann", "wrong", server.port());
            // With the wrong password the update must throw FailedOperationException, which the
            // annotation expects; the finally block still stops the server.
            new AELEventViewerAdapter().updateComponentFromModel(null);
        }
        finally {
            server.stop();
        }
    }

    @Test
    public void anUnreachableServerIsAConnectionFailure() throws Exception
    {
        // Binding port 0 takes a free port from the system; closing the socket at once leaves that
        // port with no listener, so connecting to it is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // 8 is the connection-failure code, and both login generations return it.
        assertEquals(8, new AELTepLogin_NGF("127.0.0.1", port, "ann", "secret").login());
        assertEquals(8, new AELTepLogin_1_3("127.0.0.1", port, "ann", "secret").login());
    }

    /** A page of the server that the event list shows opens in the browser through the 1.3 URL sign-in. */
    @Test
    public void theBrowserSignsInWithTheUserAndPasswordEncoded() throws Exception
    {
        // The context is a shared instance, so these parameters stay set for any later user of it.
        AELWrapperAppletContext context = AELWrapperAppletContext.getInstance();
        context.setParameter("host", "127.0.0.1");
        context.setParameter("port", "8080");
        // Major version 1 selects the 1.3 URL sign-in form of the rewrite.
        context.setParameter("server.major.version", "1");
        context.setParameter("Username", "ann");
        context.setParameter("Password", "tom&jerry");
        // transformURL is private, so it is reached by reflection.
        Method transform = AELWrapperAppletContext.class.getDeclaredMethod("transformURL", URL.class);
        transform.setAccessible(true);
        // The '&' in the password becomes %26 so that it does not split the query, and the
        // original path goes into redirect with its slashes as %2F.
        assertEquals("http://127.0.0.1:8080/Login?user=ann&password=tom%26jerry&redirect=%2Fcgi-bin%2Fhello.sh",
            transform.invoke(context, new URL("http://127.0.0.1:8080/cgi-bin/hello.sh")));
    }

    /** The plug-in's TLS factory takes a trusted certificate only from the host that it names. */
    @Test
    public void aCertificateIssuedToAnotherHostIsRefused() throws Exception
    {
        // A name made unique by nanoTime keeps separate runs from colliding in the temporary
        // directory.
        File store = new File(System.getProperty("java.io.tmpdir"), "kevlogintest-" + System.nanoTime() + ".p12");
        // keytool writes a new key pair with a self-signed certificate for CN=localhost; exit code
        // 0 means the store was written.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
            "-dname", "CN=localhost", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start().waitFor());
        // The same store becomes the JVM-wide trust store, so its localhost certificate is trusted
        // by the default trust checks.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; only the key managers matter on
        // the serving side.
        context.init(keyManagers.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Accepts connections until the socket is closed. A refused handshake is swallowed so that
        // the loop serves the next client, and the exception accept throws after close ends the
        // thread.
        new Thread() {
            public void run() {
                try {
                    while (true)
                        try (SSLSocket socket = (SSLSocket) server.accept()) {
                            socket.startHandshake();
                        } catch (SSLException refused) {
                        }
                } catch (Exception closed) {
                }
            }
        }.start();
        // Both sockets reach the same server and receive the same certificate; they differ only in
        // the host name given to the factory.
        try (SSLSocket named = (SSLSocket) new ItmSSLSocketFactory().createSocket("localhost", server.getLocalPort());
             SSLSocket other = (SSLSocket) new ItmSSLSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
            named.startHandshake();
            try {
                other.startHandshake();
                fail("the certificate of localhost was taken from 127.0.0.1");
            }
            catch (SSLException refused) {
            }
        }
        finally {
            // Closing the server socket also ends the accept thread.
            server.close();
            store.delete();
        }
    }
}
