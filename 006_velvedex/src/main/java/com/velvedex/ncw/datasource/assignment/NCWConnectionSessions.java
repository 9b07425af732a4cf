package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWDataSourceException;

import java.util.HashMap;

/**
 * <p>Description: This class is used to store data source connections sessions
 * </p>
 */
public class NCWConnectionSessions extends HashMap
{
    /**
     * Constructor
     */
    public NCWConnectionSessions()
    {
        super();
    }

    /**
     * Create a NCWConnectionSession object and add it to the hashmap
     *
     * @param datasourceName data source name
     */
    public void createSession(String datasourceName)
    {
        // Replaces any existing session under the same name, dropping its address. A null name is
        // accepted as a key by HashMap.
        this.put(datasourceName, new NCWConnectionSession());
    }

    /**
     * Set connection session address
     *
     * @param   dataSourceName  data source name
     * @param connectionAddress  connection address
     * @exception NCWDataSourceException if something goes wrong (i.e. cant
     * find connection session for the given data source)
     */
    public void setAddress(String
                           dataSourceName,
                           NCWConnectionAddress connectionAddress) throws
        NCWDataSourceException
    {
        // getSession returns null for an unknown name, so this throws NullPointerException rather
        // than the declared NCWDataSourceException unless a session was created first.
        NCWConnectionSession connection = getSession(dataSourceName);
        connection.setConnectionAddress(connectionAddress);
    }

    /**
     * getAddress
     *
     * @param dataSourceName String for the data source
     * @return NCWConnectionAddress of the session, or null if there is no session
    */
    public NCWConnectionAddress getAddress(String
                                           dataSourceName)
    {
        // Unlike setAddress, an unknown data source name gives null here instead of failing.
        NCWConnectionSession connection = getSession(dataSourceName);
        NCWConnectionAddress address    = null;

        if (connection != null)
        {
            address = connection.getConnectionAddress();
        }

        return address;
    }

    /**
     * getSession
     *
     * @param datasourceName String for the data source
     * @return NCWConnectionSession
    */
    public NCWConnectionSession getSession(String datasourceName)
    {
        // The cast assumes every value in the map is a NCWConnectionSession; a value put directly
        // through the HashMap API would throw ClassCastException here.
        return (NCWConnectionSession) get(datasourceName);
    }
}
