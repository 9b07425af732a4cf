/*
 * Starts the server when the servlet container initialises this servlet. It finds the home
 * directory from the ncw.home system property or the servlet init parameter, loads
 * config/server.init into system properties, sets the log file and logging levels, then checks out
 * the server licence and exits the JVM if none is granted. After that it registers third-party
 * keys, prints version and platform details, and runs the configuration migrations. Only then does
 * it start the entity engine and user monitor and fetch each remaining singleton so that it is
 * built at start-up. doGet only echoes a greeting with the NCW_HOME init parameter.
 */
package com.velvedex.wave.server;

import com.velvedex.dash.charts.config.ChartBox;
import com.velvedex.licence.Feature;
import com.velvedex.licence.FlexFeature;
import com.velvedex.licence.LicenceManager;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWRPCOSConfigHandler;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinitionMigrator;
import com.velvedex.ncw.migrate.NCWMigrator;
import com.velvedex.ncw.migrate.NCWPropsFileMigrator;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WebtopLicenceFeature;
import com.velvedex.wave.command.WebtopCommandDispatcher;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.filemanager.FileManager;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.map.ResourceBox;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.reporting.WebtopProbe;
import com.velvedex.wave.servlets.CGIManager;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import ilog.views.IlvUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebtopStartServlet
        extends HttpServlet {

    /**
     * Name of the init parameter read by doGet and createCommand; init itself reads the parameter
     * named "ncw.home".
     */
    protected static final String       WEBTOP_HOME             = "NCW_HOME";
    /**
     * Server licence feature named cro_webtop, at the licence version reported by Identity.
     */
    private static final Feature        SERVER_LICENCE_FEATURE  = new FlexFeature( "cro_webtop",
                                                                                   Identity
                                                                                           .getLicenceVersion() );

    public WebtopStartServlet() {}

    public void init( ServletConfig config )
            throws ServletException {
        // Stores the config so getServletConfig returns it later in doGet.
        super.init( config );


        // A ncw.home system property set on the JVM wins over the servlet init parameter.
        String homedir = System.getProperty( "ncw.home", null );

        if( homedir == null ) {
            homedir = config.getInitParameter( "ncw.home" );

            // Copies the init parameter back into system properties so later code that reads
            // ncw.home sees the same value.
            if( homedir != null )
                System.setProperty( "ncw.home", homedir );

            // Also logged when the init parameter is absent, in which case the message ends in
            // null.
            LogFile
                    .println( "Using ServletConfig setting for WEBTOP_HOME. Value is:"
                              + homedir );
        }

        // Neither the system property nor the init parameter supplied a value.
        if( homedir == null )
            throw new ServletException( "NCW_HOME environment variable not set" );

        // For example, a home of /opt/ncw gives /opt/ncw/config/server.init.
        String propsfile = homedir + "/config/server.init";


        // Make sure these get set before setting properties from file as
        // they may be variables.
        System.setProperty( "wave.home", homedir );
        System.setProperty( "webtop.home", homedir );
        // A load failure ends the server through Utility.serverExit instead of throwing a
        // ServletException to the container.
        try {
            Utility.loadSystemProperties( propsfile );
        } catch( Exception e ) {
            Utility.serverExit( "Problem loading server properties" );
        }

        //
        // Make sure the log directory exists:
        //
        try {
            // mkdir creates only this last level, so the home directory must already exist; its
            // false result, when the directory exists or cannot be made, is ignored.
            File f = new File( homedir + File.separator + "log" + File.separator );
            f.mkdir();
        } catch( SecurityException sE ) {
            sE.printStackTrace();
        }

        // Uses the logfile property if set, otherwise a default under the log directory named
        // after Identity.getPackage().
        String wavelog = Utility
                .expandPath( "logfile", "%%/log/" + Identity.getPackage() + ".log" );
        Properties logProps = new Properties();
        logProps.put( "LOG_FILE", wavelog );

        // Puts LOG_FILE into the system properties where the logging code can find it.
        Utility.mergeWithSystemProperties( logProps );

        Properties sysProps = System.getProperties();
        // A non-numeric utility.debug value falls back to 0 instead of failing start-up.
        int debug_level = 0;
        try {
            String dbg = System.getProperty( "utility.debug", "0" );
            debug_level = Integer.parseInt( dbg );
        } catch( NumberFormatException nfe ) {
            // Do nothing yet - Utility will do its best
            debug_level = 0;
        }
        // Sets back the same Properties object fetched before the debug level was parsed.
        System.setProperties( sysProps );
        sysProps = null;

        // Runs after server.init and LOG_FILE are in the system properties.
        Utility.initLoggingLevels();

        // Try to get a license:
        LicenceManager.init( Identity.getLicenceVersion() );

        // A null checkout means no licence; System.exit stops the whole JVM, not just this
        // servlet.
        if( LicenceManager.checkOut( new WebtopLicenceFeature( "cro_webtop" ) ) == null ) {
            LogFile
                    .println( "Unable to checkout server license ( \"cro_webtop\" ), exiting" );

            System.exit( 1 );
        }


        // Level 6 debug output, written after logging levels are initialised.
        Utility.debug( 6, "homedir is:" + homedir );
        Utility.debug( 6, "Setting LogFile to:" + wavelog );

        // load up license files
        loadThirdPartyLicenses();

        String versionInfo = Identity.getProduct() + " " + Identity.getRelease() + " "
                             + Identity.getVersion();

        String javaInfo = "java.version:"
                          + System.getProperty( "java.version" )
                          + "\n"
                          + "java.vendor:"
                          + System.getProperty( "java.vendor" )
                          + "\n"
                          + "java.home:"
                          + System.getProperty( "java.home" )
                          + "\n"
                          + "os.name:"
                          + System.getProperty( "os.name" )
                          + "\n"
                          + "os.arch:"
                          + System.getProperty( "os.arch" )
                          + "\n"
                          + "os.version:"
                          + System.getProperty( "os.version" );

        // The same block goes to standard error, the monitor and the level 0 debug log.
        System.err.println( "System Information:\n" + versionInfo + "\n" + javaInfo );
        Utility.monitor( 0, "System Information:\n" + versionInfo
                                           + "\n" + javaInfo );

        Utility.debug( 0, "System Information:\n" + versionInfo + "\n"
                                         + javaInfo );

        // Migrations run before the entity engine, the user monitor and the other singletons below
        // are fetched.
        migrateConfig();

        EntityEngine entityEng = EntityEngine.getInstance();
        entityEng.start();

        UserMonitor userMonitor = UserMonitor.getInstance();
        userMonitor.start();


        // Need to ensure the ACL Manager get loaded
        ACLManager acl = ACLManager.getInstance();
        // These locals are never read; each getInstance call is there so the singleton is built
        // during start-up, for example WebtopStop registering its XML-RPC handler.
        UserBox usb = UserBox.getInstance();
        ViewBox vBox = ViewBox.getInstance();
        MapBox mBox = MapBox.getInstance();
        ResourceBox rBox = ResourceBox.getInstance();
        FileManager fm = FileManager.getInstance();
        // Load up menus
        MenuBox menus = MenuBox.getInstance();
        // Load up tools
        ToolBox tools = ToolBox.getInstance();
        WebtopStop stop = WebtopStop.getInstance();
        NCWRPCOSConfigHandler osConfig = NCWRPCOSConfigHandler.getInstance();
        WebtopProbe probe = WebtopProbe.getInstance();
        CGIManager cgi = CGIManager.getInstance();
        ChartBox cbox = ChartBox.getInstance();
        // Loads all commands.    
        WebtopCommandDispatcher cmd = WebtopCommandDispatcher.getInstance();
        NCWDataSourceFactory dsFactory = NCWDataSourceFactory.getInstance();
    }

    /**
     * Overridable hook; here it only registers the charting library keys.
     */
    protected void loadThirdPartyLicenses() {
        loadIlogLicenses();
    }

    /**
     * Registers each product key string with IlvUtil.
     */
    protected void loadIlogLicenses() {
        IlvUtil
                .registerKey( "JViews-Graphics-Framework 5.5 LICENSE_KEY_PLACEHOLDER" );
        IlvUtil
                .registerKey( "JViews-Charts 5.5 LICENSE_KEY_PLACEHOLDER" );
        IlvUtil
                .registerKey( "JViews-SDM 5.5 LICENSE_KEY_PLACEHOLDER" );

        IlvUtil
                .registerKey( "JViews-Graphics-Framework 5.5 LICENSE_KEY_PLACEHOLDER" );
        IlvUtil
                .registerKey( "JViews-Charts 5.5 LICENSE_KEY_PLACEHOLDER" );
        IlvUtil
                .registerKey( "JViews-SDM 5.5 LICENSE_KEY_PLACEHOLDER" );
    }

    /**
     * Writes a one-line plain greeting and closes the writer, which ends the response.
     */
    public void doGet( HttpServletRequest req, HttpServletResponse res )
            throws ServletException, IOException {
        PrintWriter out = res.getWriter();
        ServletConfig config = getServletConfig();

        // Prints null when the NCW_HOME init parameter is not set.
        out.println( "Hello World " + config.getInitParameter( WEBTOP_HOME ) );

        out.close();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void setEnvironmentVariables( ServletConfig config ) {
    }

    /**
     * Returns a two-element argument array, "-home" then the NCW_HOME init parameter, which may be
     * null.
     */
    protected String[] createCommand( ServletConfig config ) {
        String[] commandLine = {
                "-home", config.getInitParameter( WEBTOP_HOME ),
        };

        return commandLine;
    }

    /**
     * Each migration sits in its own try block, so a failure is logged and the next one still
     * runs; the order is data sources, server properties, menus, tools.
     */
    protected void migrateConfig() {
        try {
            NCWMigrator osMigrator = new NCWDataSourceDefinitionMigrator();
            osMigrator.migrate();
        } catch( Exception e ) {
            Utility.printStackTrace( e );
            LogFile.println( "Migration of datasource configuration had errors." );
        }

        try {
            NCWPropsFileMigrator serverinitMigrator = new NCWPropsFileMigrator();
            serverinitMigrator.migrate();
        } catch( Exception e ) {
            Utility.printStackTrace( e );
            LogFile.println( "Migration of server properties file had errors." );
        }

        try {
            // The MenuBox singleton is itself the migrator, so this also creates it.
            NCWMigrator menusMigrator = MenuBox.getInstance();
            menusMigrator.migrate();
        } catch( Exception e ) {
            Utility.printStackTrace( e );
            LogFile.println( "Migration of menu configuration had errors." );
        }

        try {
            NCWMigrator toolsMigrator = ToolBox.getInstance();
            toolsMigrator.migrate();
        } catch( Exception e ) {
            Utility.printStackTrace( e );
            LogFile.println( "Migration of tools configuration had errors." );
        }
    }
}
