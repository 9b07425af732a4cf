/*
 * Loads server entries from an interfaces file into a shared static list and turns them into
 * Sybase JDBC URLs. One of the initialise methods must run first: it picks the file name, then
 * processFile rebuilds serverList from that file. After that, lookupServerURL searches the list by
 * server name. All state is static, so every caller sees whichever file was loaded last.
 */
package com.velvedex.wave.server;

import com.velvedex.wave.utility.LogFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;

/** <em><p>Read and query Object Server interfaces file.</p></em> */
public class NCOInterfaces
{

    static final String baseurl = "jdbc:sybase:Tds:";

    static String fname;
    static Vector serverList;


    /**
     * Returns the URL for the first entry whose server name matches exactly, case included.
     * Returns null when nothing matches or when no list was ever loaded.
     */
    public static String lookupServerURL( String servername )
    {
        Location loc;

        // No server list when the interfaces file could not be read
        if( serverList == null )
        {
            return null;
        }

        Enumeration e = serverList.elements();

        while( e.hasMoreElements() )
        {
            loc = (Location) e.nextElement();

            if( loc.getServer().equals( servername ) )
            {
                return( baseurl + loc.getLocation() );
            }
        }

        return null;
    }


    /**
     * Builds the same URL form as lookupServerURL without a lookup: ("dbhost", 4100) gives
     * "jdbc:sybase:Tds:dbhost:4100".
     */
    public static String makeServerURL( String hostname, int port )
    {
        return( baseurl+hostname+":"+port );
    }


    static void initialise()
    {
        fname = getInterfacesFileName();

        if( !processFile() )
        {
            LogFile.println( "Could not process file: "+fname );
        }
    }


    static void initialise( String fileName )
    {
        fname = new String( fileName );

        if( !processFile() )
        {
            LogFile.println( "Could not process file: "+fname );
        }
    }


    private static String getInterfacesFileName()
    {
        String s;

        // The netcool.painterfaces property overrides the default. Otherwise only an os.name of
        // exactly "Windows NT" selects the Windows path, and any other name, or no name, selects
        // the Unix one.
        String iffile = System.getProperty( "netcool.painterfaces" );
        if( iffile != null )
        {
            return( iffile );
        }

        s = System.getProperty( "os.name" );

        if( s == null )
        {
            return( "/opt/Omnibus/etc/interfaces.java" );
        }
        else
        {
            if( s.equals("Windows NT") )
            {
                return( "C:\\Omnibus\\interfaces.java" );
            }
            else  // Unix presumably
            {
                return( "/opt/Omnibus/etc/interfaces.java" );
            }
        }
    }


    /**
     * Returns false if the file cannot be opened, which leaves any earlier list in place. Also
     * returns false if reading fails partway, which leaves a partial list.
     */
    private static boolean processFile()
    {
        int count = 0;
        String line;
        FileReader fr;

        try
        {
            fr = new FileReader( fname );
        }
        catch ( Exception e )
        {
            LogFile.println( e+"" );

            return false;
        }

        BufferedReader br = new BufferedReader( fr );

        serverList = new Vector();

        try
        {
            line = br.readLine();

            while( line != null )
            {
                count++;

                // Empty lines and lines starting with '#' are skipped. A line of only spaces
                // reaches Location, throws, and is logged as a bad entry without stopping the
                // read.
                if( (line.length() > 0) && (line.charAt(0) != '#') )
                {
                    try
                    {
                        serverList.addElement( new Location( line ) );
                    }
                    catch ( IllegalArgumentException iae )
                    {
                        LogFile.println( "Bad entry in interfaces file "+line );
                    }
                }

                line = br.readLine();
            }
        }
        catch ( Exception e )
        {
            // count is the 1-based number of the last line read, so it points at the line where
            // reading failed.
            LogFile.println( "Problem processing line "+count+" in file '"+fname+"': "+e );

            return false;
        }

        return( true );
    }

}
