package com.velvedex.wave.server;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sybase.jdbc2.jdbc.ObjectServerStandIn;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;

import testsupport.FakeHttp;
import testsupport.TestHome;

/**
 * Starts the server once per test run, as the start script and Tomcat do: the event database
 * stand-in serves each ObjectServer the shipped data source definitions name, server.init of the
 * shipped home tree gets wave.home=NCHOME, catalina.home is NCHOME/tomcat with the web
 * application folder webapps/webtop, and WebtopStartServlet.init runs.
 */
public final class TestServer
{
    private static boolean started;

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
            new File(tomcat, "webapps/webtop").mkdirs();
            System.setProperty("catalina.home", tomcat.getPath());
            new WebtopStartServlet().init(FakeHttp.config("WebtopStartServlet", new HashMap<String, String>()));
            started = true;
            // the data sources come up in their own threads
            for (int i = 0; i < 100 && NCWDataSourceFactory.getInstance().noDataSourceAvailable(); i++)
                Thread.sleep(100);
        }
        return home;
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
        return new File(start(), "tomcat/webapps/webtop/log/webtop.log");
    }
}
