/*
 * Boots the Webtop server when the servlet container initialises this servlet. init derives a home
 * folder from catalina.home and the context name, publishes it under several system property
 * names, and resolves nchome. It then loads server.init into the system properties, sets up the
 * log file and logging levels, and registers third-party keys. Finally it creates or starts a
 * fixed sequence of singletons. destroy stops the loops held by the LoopRegister captured during
 * init, and doGet only echoes an init parameter.
 */
package com.velvedex.wave.server;

import com.ibm.tivoli.ncw.utility.TimerControl;
import com.velvedex.licence.LicenceManager;
import com.velvedex.dash.charts.config.ChartBox;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWRPCOSConfigHandler;
import com.velvedex.ncw.utility.LoopRegister;
import com.velvedex.ncw.waapi.WAAPIHandler;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.command.WebtopCommandDispatcher;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.filemanager.FileManager;
import com.velvedex.wave.fvbuilder.dao.XMLDAO;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.reporting.WebtopProbe;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.tools.PromptWAAPIHandler;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.tools.ToolWAAPIHandler;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import ilog.views.IlvUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts Webtop running when the servlet is loaded by Tomcat.
 */
public class WebtopStartServlet extends HttpServlet
{

    /**
     * Init parameter name read by doGet and createCommand; init itself reads the "ncw.home"
     * parameter instead.
     */
    protected final static String WEBTOP_HOME = "NCW_HOME";
    /**
     * Set near the end of init, so it stays null when init returns early after server.init fails
     * to load.
     */
    private LoopRegister _loopRegister;

    public void init(ServletConfig config)
            throws ServletException
    {

        // Stores the config so that getServletConfig in doGet returns it.
        super.init(config);

        // the home directory is the context's folder under catalina.home,
        // so we have to append the context name
        String homedir = System.getProperty("catalina.home", null) + "/webapps/" + config.getServletContext().getServletContextName();

        // For example, catalina.home "/opt/tomcat" and context name "webtop" give
        // "/opt/tomcat/webapps/webtop".
        System.err.println("***WebtopStartServlet homedir " + homedir);

        System.setProperty("ncw.home", homedir);

        if(homedir == null)
        {
            homedir = config.getInitParameter("ncw.home");
            System.setProperty("ncw.home", homedir);
            LogFile.println( "Using ServletConfig setting for WEBTOP_HOME. Value is:" + homedir);
        }

        if(homedir == null)
        {
            throw new ServletException("NCW_HOME environment variable not set");
        }
        // Must run before propsfile is built, because that path is read from the nchome property
        // set here.
        setupNchome(homedir);

        // With nchome "/opt/nc/" this yields "/opt/nc/etc/webtop/server.init".
        String propsfile = new File( System.getProperty("nchome"), "etc/webtop/server.init").getPath();
        System.setProperty("wave.home", homedir);

        System.setProperty("webtop.home", homedir);

        try
        {
            Utility.loadSystemProperties(propsfile);
        }
        catch(Exception e)
        {
            LogFile.println( "ERROR WebtopStartServlet.init() Problem loading server properties: " + e);
            // Returning here leaves logging, licences and every singleton below uninitialised
            // while the servlet stays loaded.
            return;
        }

        //Make sure the log dir exists
        try
        {
            // mkdir creates only the last folder and its false result is ignored; only a
            // SecurityException is caught.
            File f = new File((new StringBuffer()).append(homedir).append(File.separator).append("log").append(File.separator).toString());
            f.mkdir();
        }
        catch(SecurityException sE)
        {
            Utility.printStackTrace(sE);
        }

        String wavelog = Utility.expandPath("logfile", (new StringBuffer()).append("%%/log/").append(Identity.getPackage()).append(".log").toString());
        Properties logProps = new Properties();
        logProps.put("LOG_FILE", wavelog);

        // LOG_FILE goes into the system properties so the logging set up below can find it.
        Utility.mergeWithSystemProperties(logProps);

        // read the debug level
        Properties sysProps = System.getProperties();
        String dbStr = System.getProperty("utility.debug", "0");
        int debug_level = 0;
        try
        {
            debug_level = Integer.parseInt(dbStr);
        }
        catch(NumberFormatException nfe)
        {
            debug_level = 0;
        }

        // Trim whitespace from every property value except line.separator
        Enumeration enu = sysProps.propertyNames();
        // Values loaded from server.init may carry stray spaces. line.separator is skipped because
        // its whole value is whitespace, and trimming would empty it.
        while(enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            if(key.equals("line.separator"))
                continue;
            sysProps.setProperty(key, sysProps.getProperty(key).trim());
        }

        System.setProperties(sysProps);

        sysProps = null;
        // Runs after the trim, so level values are read without surrounding spaces.
        Utility.initLoggingLevels();

        Utility.debug(6, "homedir is:" + homedir);
        Utility.debug(6, "Setting LogFile to:" + wavelog);

        // Keys are registered before any of the singletons below are created.
        loadThirdPartyLicenses();

        String versionInfo = Identity.getVersion();
        String javaInfo =
            "java.version:" + System.getProperty("java.version") + "\n" +
            "java.vendor:" + System.getProperty("java.vendor") + "\n" +
            "java.home:" + System.getProperty("java.home") + "\n" +
            "os.name:" + System.getProperty("os.name") + "\n" +
            "os.arch:" + System.getProperty("os.arch") + "\n" +
            "os.version:" + System.getProperty("os.version");

        System.err.println("System Information:\n" + versionInfo + "\n" + javaInfo);
        Utility.monitor(0, "System Information:\n" + versionInfo + "\n" + javaInfo);

        Utility.debug(0, "System Information:\n" + versionInfo + "\n" + javaInfo);

        _loopRegister = LoopRegister.getInstance();

        // The licence manager, entity engine and user monitor come first. The getInstance calls
        // that follow only force each singleton to be built at startup rather than on first use.
        LicenceManager.init(Identity.getLicenceVersion());
        EntityEngine.getInstance().start();
        UserMonitor.getInstance().start();
        ACLManager.getInstance();

        UserBox.getInstance();
        ViewBox.getInstance();
        MapBox.getInstance();
        ResourceBox.getInstance();
        FileManager.getInstance();

        MenuBox.getInstance();

        // The admin pages' ToolBox registers itself as the "tool" handler when it is first made; it
        // is made here, so the WAAPI tool handler below keeps that name.
        ToolBox.getInstance();

        WAAPIHandler.registerHandler(new ToolWAAPIHandler());
        WAAPIHandler.registerHandler(new PromptWAAPIHandler());

        NCWRPCOSConfigHandler.getInstance();

        WebtopProbe.getInstance();
        CGIManager.getInstance();
        ChartBox.getInstance();
        WebtopCommandDispatcher.getInstance();
        NCWDataSourceFactory.getInstance();
        XMLDAO.getInstance();
        TimerControl.getInstance();
    }

    /**
     * Examples: unset nchome with homedir "/opt/tomcat/webapps/webtop" becomes
     * "/opt/tomcat/webapps/webtop/../../../". "/opt/nc" gains the platform separator, and "C:\nc\"
     * is kept unchanged.
     */
    private void setupNchome(String homedir)
    {
        String nchome = System.getProperty("nchome");

        // If nchome is not set, derive it from the home directory
        if(nchome == null)
        {
            nchome = homedir + "/../../../";
        }
        else if(nchome.endsWith("/") || nchome.endsWith("\\"))
        {
            // already ends with a separator
        }
        else
        {
            nchome += File.separator;
        }

        System.setProperty("nchome", nchome);
    }

    /**
     * Hook that subclasses can override to register other keys; by default it only registers the
     * IlvUtil keys.
     */
    protected void loadThirdPartyLicenses()
    {
        loadIlogLicenses();
    }

    /**
     * Each string is passed to IlvUtil.registerKey in turn.
     */
    protected void loadIlogLicenses()
    {
        IlvUtil.registerKey("<JVIEWS_GRAPHICS_FRAMEWORK_LICENSE_KEY>");
        IlvUtil.registerKey("<JVIEWS_CHARTS_LICENSE_KEY>");
        IlvUtil.registerKey("<JVIEWS_SDM_LICENSE_KEY>");

        IlvUtil.registerKey("<JVIEWS_GRAPHICS_FRAMEWORK_LICENSE_KEY_2>");
        IlvUtil.registerKey("<JVIEWS_CHARTS_LICENSE_KEY>");
        IlvUtil.registerKey("<JVIEWS_SDM_LICENSE_KEY>");
    }

    /**
     * Writes one line holding the NCW_HOME init parameter ("null" when absent) and closes the
     * writer; it reports no server state.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        PrintWriter out = res.getWriter();
        ServletConfig config = getServletConfig();

        out.println("Hello World " + config.getInitParameter(WEBTOP_HOME));
        out.close();
    }

    /**
     * Does nothing by default; subclasses may override.
     *
     * @param config ServletConfig	The current servlet config
     */
    protected void setEnvironmentVariables(ServletConfig config)
    {
    }

    /**
     * Builds a two-element argument array, "-home" plus the NCW_HOME init parameter.
     */
    protected String[] createCommand(ServletConfig config)
    {

        String[] commandLine =
            {
            "-home", config.getInitParameter(WEBTOP_HOME)};
        return commandLine;
    }

    // always reports licensed
    public static boolean isLicensed()
    {
        // Static and independent of LicenceManager.
        return true;
    }

    /**
     * Stops every loop registered with the LoopRegister; no other singleton started in init is
     * stopped here.
     */
    public void destroy()
    {
        LogFile.println("Shutting down Webtop...");
        // init may have returned before the register was set up
        if(_loopRegister != null)
            _loopRegister.stopAll();
    }
}
