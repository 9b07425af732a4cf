package com.velvedex.wave.server;

import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/** <em><p>Registers this server with a PA server.</p></em> */
public class PaLib
{

    private static final String USERNAME = "painform";
    private static final String PASSWORD = "<PASSWORD>";


    /** The register() method informs the PA server that this
    * server is starting.
    *
    * The register call uses two Property values:
    *
    *   netcool.paaware - this is the number of the PA which
    *                     this server should be aware of.
    *                     It uses this value to identify itself
    *                     to the PA server
    *
    *   netcool.paname - the name of the PA server.
    *
    *  In addition the name of the file that contains the
    *  names of the PA servers is given by the property:
    *
    *  netcool.painterfaces - the filename of the file that
    *                         holds the names of the
    *                         PA servers
    */
    public static boolean register()
    {
        String paname;
        // netcool.paaware defaults to 0 when unset; only a value that is not an integer disables
        // registration.
        int paaware = 0;

        paname = System.getProperty( "netcool.paname", null );

        try
        {
            paaware = Integer.parseInt( System.getProperty("netcool.paaware", "0") );
        }
        catch ( NumberFormatException nfe )
        {

            LogFile.println( "Running without PA support (bad id)" );
            return( false );
        }

        if( paname == null )
        {
            LogFile.println( "Running without PA support (no PA specified)" );
            return( false );
        }

        LogFile.println( "Searching for PA server "+paname );
        LogFile.println( "Interfaces file is "+System.getProperty( "netcool.painterfaces", "NONE" ) );

        Utility.debug( 6, "Paaware = "+paaware );

        // Rereads the interfaces file on every call, so edits to the file take effect on the next
        // register call.
        NCOInterfaces.initialise();
        String serverurl = NCOInterfaces.lookupServerURL( paname );

        if( serverurl == null )
        {
            LogFile.println( "Unable to find PA server named '"+paname+"' in interfaces" );

            return false;
        }

        Connection con = null;

        try
        {
            // The driver class can be overridden by the system property whose name is the product
            // name followed by ".jdbc".
            Class.forName(System.getProperty(Identity.getProduct() + ".jdbc",
                                             "com.sybase.jdbc2.jdbc.SybDriver"));
        }
        catch ( Exception e )
        {
            LogFile.println( "Unable to load Sybase driver" );

            return( false );
        }

        String hostname;

        try
        {
            // A failed host lookup still allows registration; the server then reports itself as
            // "unknown".
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch ( Exception uhe )
        {
            hostname = "unknown";
        }

        Properties props = new Properties();
        props.put( "user", USERNAME );
        props.put( "password", PASSWORD );
        props.put( "APPLICATIONNAME", "JavaPALibInform" );
        props.put( "HOSTNAME", hostname );
        props.put( "USE_METADATA", "false" );
        props.put( "LANGUAGE", "" );

        try
        {
            con = DriverManager.getConnection( serverurl, props );
        }
        catch ( Exception e )
        {
            LogFile.println( "Unable to make connection to PA server "+paname );

            return false;
        }

        LogFile.println( "Connection made to PA "+paname );

        String procName = "pa_PANotificationRPC(?,?)";
        // In the JDBC escape syntax, parameter 1 is the procedure return value, and the two "?"
        // inside the call become parameters 2 and 3.
        String procStmt = "{?=call "+procName+"}";

        try
        {
            CallableStatement stmt = con.prepareCall( procStmt );
            // Parameter 2 is passed as -2 and parameter 3 is the paaware id.
            stmt.setInt( 2, -2 );
            stmt.setInt( 3, paaware );
            stmt.registerOutParameter( 1, Types.INTEGER );
            // The returned status in parameter 1 is never read, so success here means only that no
            // SQLException was raised. If an exception is thrown, the statement and connection
            // stay open.
            stmt.execute();
            stmt.close();
            con.close();
        }
        catch ( SQLException sqle )
        {
            LogFile.println( sqle.toString() );

            return false;
        }

        return true;
    }

}
