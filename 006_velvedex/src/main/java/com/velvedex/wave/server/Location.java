/*
 * Holds one server entry, a server name paired with a location string, and checks that the
 * location has a colon followed by an integer. An entry comes either from one whitespace-separated
 * line, where the first token is the server and the second the location, or from explicit server
 * and location values. Both constructors throw IllegalArgumentException when that check fails.
 */
package com.velvedex.wave.server;

import java.util.StringTokenizer;

/** <em><p>Class to represent server location</p></em> */
class Location
{
    String server = null;
    String location = null;


    Location()
    {
    }


    /**
     * A blank line throws. A line with only one token is accepted and leaves location null,
     * because validation runs only when a second token exists. Tokens after the second are
     * ignored.
     */
    Location( String fileentry )
           throws IllegalArgumentException
    {
        StringTokenizer st = new StringTokenizer( fileentry );

        if( st.hasMoreTokens() )
        {
            server = st.nextToken();

            if( st.hasMoreTokens() )
            {
                location = st.nextToken();

                if( !validLocation() )
                {
                    throw( new IllegalArgumentException( "String '" + fileentry + "' does not parse as a location" ) );
                }
            }
        }
        else
        {
            throw( new IllegalArgumentException( "String '" + fileentry + "' does not parse as a location" ) );
        }
    }


    Location( String server, String location )
           throws IllegalArgumentException
    {
        this.server = server;
        this.location = location;

        if( !validLocation() )
        {
            throw( new IllegalArgumentException( "Location '" + location + "' does not parse as a location" ) );
        }
    }


    /**
     * Everything after the first colon must parse as an int: "host:4100" passes, while "host",
     * "host:" and "host:4100:x" all fail.
     */
    private boolean validLocation()
    {
        String s;

        int n = location.indexOf( ":" );

        if( n == -1 )
        {
            return false;
        }
        else
        {
            s = location.substring( n+1 );

            try
            {
                Integer.parseInt( s );

                return true;
            }
            catch ( NumberFormatException nfe )
            {
                return false;
            }
        }
    }


    public void setServer( String server )
    {
        this.server = server;
    }


    public void setLocation( String location )
    {
        this.location = location;
    }


    public String getServer()
    {
        return server;
    }


    public String getLocation()
    {
        return location;
    }


    public String toString()
    {
        return new String( "Location( "+server+", "+location+" )" );
    }

}
