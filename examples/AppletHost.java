// Host example: stands for the web browser that runs the console's applets (the event list
// com.velvedex.wave.applets.ael.AEL, the map editor com.ibm.tivoli.ncw.applets.MapEditor, the
// map viewer com.velvedex.wave.applets.maplet.Maplet). It does the browser's part and no more.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

import netscape.javascript.JSObject;

/**
 * Shows one applet in a frame, as a browser shows it on a page of the running server.
 * Arguments: [-codebase URL] [-docbase URL] [-size WIDTHxHEIGHT] [-user NAME -password PASSWORD]
 * CLASS [NAME=VALUE ...], the NAME=VALUE pairs being the applet's parameters (names match in any
 * case, as in a page). The code base is by default http://127.0.0.1:8080/classes/ and the
 * document base the code base. With -user the host answers the container's sign-on with that
 * user and signs in on the server's login form, as the page's user did, and gives the session
 * cookie to the applet as its Set-Cookie parameter. The page's window is a plain JSObject (the
 * applet context) that prints what the applet asks of it; documents the applet asks to show are
 * printed, as the host has no pages to show them in.
 */
public class AppletHost extends JSObject implements AppletStub, AppletContext
{
    private final Map parameters = new HashMap();
    private final Map streams = new HashMap();
    private URL codeBase = new URL("http://127.0.0.1:8080/classes/");
    private URL documentBase;
    private Applet applet;
    private final JLabel status = new JLabel(" ");

    AppletHost() throws Exception
    {
    }

    public static void main(String[] args) throws Exception
    {
        // the browser keeps the session's cookies for the applet's own requests
        java.net.CookieHandler.setDefault(new java.net.CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL));
        AppletHost host = new AppletHost();
        String className = null;
        String user = null;
        String password = "";
        int width = 800;
        int height = 600;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-codebase"))
                host.codeBase = new URL(args[++i]);
            else if (args[i].equals("-docbase"))
                host.documentBase = new URL(args[++i]);
            else if (args[i].equals("-size")) {
                String[] size = args[++i].split("x");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
            }
            else if (args[i].equals("-user"))
                user = args[++i];
            else if (args[i].equals("-password"))
                password = args[++i];
            else if (className == null)
                className = args[i];
            else {
                int eq = args[i].indexOf('=');
                host.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
            }
        }
        if (className == null) {
            System.err.println("usage: AppletHost [-codebase URL] [-docbase URL] [-size WxH] [-user NAME -password PASSWORD] CLASS [NAME=VALUE ...]");
            System.exit(2);
        }
        if (host.documentBase == null)
            host.documentBase = host.codeBase;
        if (user != null) {
            // the browser answers the container's sign-on for the signed-on user
            final PasswordAuthentication signOn = new PasswordAuthentication(user, password.toCharArray());
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return signOn;
                }
            });
            host.parameters.put("set-cookie", host.signIn(user, password));
        }
        host.run(className, width, height);
    }

    /** Posts the login form and returns the session cookie the server set ("NAME=VALUE"). */
    String signIn(String user, String password) throws Exception
    {
        String path = codeBase.getPath();
        URL login = new URL(codeBase, path.substring(0, path.indexOf("/classes")) + "/Login");
        HttpURLConnection conn = (HttpURLConnection) login.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(("name=" + URLEncoder.encode(user, "UTF-8") + "&passwd=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        out.close();
        System.out.println("AppletHost: sign-in at " + login + " answered " + conn.getResponseCode());
        String cookie = conn.getHeaderField("Set-Cookie");
        conn.disconnect();
        return (cookie == null) ? null : cookie.split(";")[0];
    }

    void run(String className, int width, int height) throws Exception
    {
        applet = (Applet) Class.forName(className).newInstance();
        applet.setStub(this);
        JFrame frame = new JFrame(className + " - " + documentBase);
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setSize(width, height);
        applet.init();
        frame.setVisible(true);
        applet.start();
        frame.validate();
    }

    // ---- AppletStub

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return documentBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return (String) parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
        applet.setSize(width, height);
    }

    // ---- AppletContext

    public AudioClip getAudioClip(URL url)
    {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return name.equalsIgnoreCase(getParameter("name")) ? applet : null;
    }

    public Enumeration getApplets()
    {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("AppletHost: show document " + url + " in " + target);
    }

    public void showStatus(String text)
    {
        status.setText(text);
    }

    public void setStream(String key, InputStream stream)
    {
        streams.put(key, stream);
    }

    public InputStream getStream(String key)
    {
        return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys()
    {
        return streams.keySet().iterator();
    }

    // ---- the page's window, a plain JavaScript object

    public Object call(String name, Object[] args)
    {
        System.out.println("AppletHost: window." + name + " called");
        return null;
    }

    public Object eval(String script)
    {
        System.out.println("AppletHost: script " + script);
        return null;
    }

    public Object getMember(String name)
    {
        return null;
    }
}
