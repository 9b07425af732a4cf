package com.velvedex.wave.server;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.action.ActionServlet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sybase.jdbc2.jdbc.ObjectServerStandIn;
import com.sybase.jdbc2.jdbc.SybDriver;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * Starts the server once per test run, as the start script and Tomcat do: the event database
 * stand-in serves each ObjectServer the shipped data source definitions name, server.init of the
 * shipped home tree gets wave.home=NCHOME, catalina.home is NCHOME/tomcat with the web
 * application folder webapps/ROOT (served at "/"), and WebtopStartServlet.init runs.
 */
public final class TestServer
{
    private static boolean started;
    private static int eventPort;
    private static ActionServlet struts;

    private TestServer()
    {
    }

    public static synchronized File start() throws Exception
    {
        File home = TestHome.get();
        if (!started)
        {
            startObjectServers(TestHome.file("etc/webtop/datasources/ncwDataSourceDefinitions.xml"));
            FileWriter w = new FileWriter(TestHome.file("etc/webtop/server.init"), true);
            w.write("wave.home=" + home.getAbsolutePath() + "\n");
            w.close();
            File tomcat = new File(home, "tomcat");
            new File(tomcat, "webapps/ROOT").mkdirs();
            System.setProperty("catalina.home", tomcat.getPath());
            new WebtopStartServlet().init(FakeHttp.config("WebtopStartServlet", new HashMap<String, String>()));
            started = true;
            // the data sources come up in their own threads, then read the server's configuration
            for (int i = 0; i < 100 && !configured(); i++)
                Thread.sleep(100);
        }
        return home;
    }

    private static boolean configured()
    {
        try
        {
            NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(null);
            return ((NCWOSConfig) ds.getDataSourceConfig()).getColors().getMaxSeverityColor() != null;
        }
        catch (Exception notYet)
        {
            return false;
        }
    }

    private static void startObjectServers(File definitions) throws Exception
    {
        if (!definitions.exists())
            return;
        NodeList connections = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(definitions)
            .getElementsByTagName("ncwOSConnection");
        for (int i = 0; i < connections.getLength(); i++)
        {
            int port = Integer.parseInt(((Element) connections.item(i)).getAttribute("port"));
            if (i == 0)
                eventPort = port;
            try
            {
                ObjectServerStandIn.start(port, new File(System.getProperty("basedir", "."), "stubs/objectserver.sql"));
            }
            catch (java.io.IOException alreadyServed)
            {
                // another test of this run serves it
            }
        }
    }

    /** The server's log, log/webtop.log in the web application folder. */
    public static File log() throws Exception
    {
        return new File(start(), "tomcat/webapps/ROOT/log/webtop.log");
    }

    /** A connection, as root, to the event database the first data source definition names. */
    public static Connection eventDatabase() throws Exception
    {
        start();
        return connect(eventPort);
    }

    /** A connection, as root, to the event database stand-in on that port. */
    public static Connection connect(int port) throws Exception
    {
        Properties user = new Properties();
        user.setProperty("user", "root");
        user.setProperty("password", "");
        return new SybDriver().connect("jdbc:sybase:Tds:127.0.0.1:" + port, user);
    }

    /** The Struts ActionServlet, loaded with WEB-INF/struts-config.xml (the filter, view and tool builders go through it). */
    public static synchronized ActionServlet struts() throws Exception
    {
        start();
        if (struts == null)
        {
            Map<String, String> init = new HashMap<String, String>();
            init.put("config", "/WEB-INF/struts-config.xml");
            struts = new ActionServlet();
            struts.init(FakeHttp.config("action", init));
        }
        return struts;
    }
}
