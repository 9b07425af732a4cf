/*
 * Assigns each connection session a read server and keeps the session on it while that server
 * stays available. setProvider must run first: it hands the provider's read server list to the
 * robinator and indexes the same entries by key. getConnection reuses the server named by the
 * session's read server key while it is still up. Otherwise it asks the robinator for the next
 * available server, records that server and the write server key in a fresh address on the
 * session, and returns it.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: Simple Round Robin assignment algorithm implementation of NCWAssigninator. With this "injected"
 * algorithm NCWDataSourceReadCloud's can now be round robin.</p>
 */
public class NCWSimpleRoundRobinAssigninator implements NCWAssigninator
{
    /**
     * One rotation position serves every session this assigner handles, so consecutive new
     * assignments spread across the servers.
     */
    public NCWRobinator     nCWRobinator     = new NCWRobinator();
    protected    List       dataSources      = null;
    /**
     * Maps each read server key to its data source; getConnection returns entries from here for
     * sessions that are already assigned.
     */
    protected    Map        _serverMap = new HashMap();

    public NCWSimpleRoundRobinAssigninator()
    {}

    protected Map getServerMap()
    {
        return _serverMap;
    }

    public void setProvider(NCWAssigninatorProvider provider) throws NCWDataSourceException
    {
        if (provider == null)
        {
            throw new NCWDataSourceException("NCWSimpleRoundRobinAssigninator.setProvider(): NCWAssigninatorProvider is not available");
        }

        // The robinator and the map are both built from this same list, so each element must be
        // both an NCWDataSource and an NCWConnection.
        dataSources = provider.getReadServerList();

        nCWRobinator.setReadServerList(dataSources);

        addServersToMap(dataSources);
    }

    /**
     * Add servers of the description to the local map
     *
     * @param readServerList List (NCWConnection)
     */
    protected void addServersToMap(List readServerList)
    {
        try
        {
            //create map to map read servers with the key
            Iterator       serversIterator = readServerList.iterator();
            NCWDataSource  dataSource      = null;
            NCWConnection  connection      = null;
            String          key             = null;

            while (serversIterator.hasNext())
            {
                dataSource      = (NCWDataSource) serversIterator.next();
                connection      = (NCWConnection)dataSource;
                key             = connection.getKey();

                // A later server with a key already seen replaces the earlier entry.
                getServerMap().put(key, dataSource);
            }
        }
        catch (Throwable th)
        {
            // Any failure, including a bad cast, is only printed. Entries added before the failure
            // stay in the map, and the rest are missing.
            th.printStackTrace();
        }
    }

    /**
     * injected algorithm to return a new NCWDataSource
     *
     * @param connectionSession NCWConnectionSession
     * @param writeConnection NCWConnection
     * @return NCWDataSource
     * @exception NCWDataSourceException
     */
    public NCWDataSource getConnection(NCWConnectionSession connectionSession,
                                       NCWConnection writeConnection) throws
        NCWDataSourceException
    {
        NCWConnectionAddress connectionAddress = connectionSession.getConnectionAddress();
        NCWDataSource        dataSource        = null;

        // The session has no address yet, so a server is picked and the assignment is stored on
        // the session.
        if (connectionAddress == null)
        {
            Utility.monitor(2,
                            "NCWSimpleRoundRobinAssigninator:User is not currently assigned");

            dataSource = getNextConnection(connectionSession, writeConnection);
        }
        else
        {
            //retrieve read connection key
            String key = ( (NCWMSDConnectionAddress) connectionAddress).
                getReadServerKey();

            //make sure we can continue using the same read connection
            if (connectionAvailable(key))
            {
                // Sticky case: the same data source as before is returned, and the session address
                // is left unchanged.
                dataSource = (NCWDataSource) getServerMap().get(key);
            }
            else
            {
                Utility.monitor(2,
                                "NCWSimpleRoundRobinAssigninator:User's current read connection is no-longer available");

                dataSource = getNextConnection(connectionSession,
                                               writeConnection);
            }
        }

        return dataSource;
     }


     protected boolean connectionAvailable(String key)
     {
         // Expects the key to have been registered through setProvider.
         NCWConnection connection = (NCWConnection)getServerMap().get(key);

         return connection.isInAvailable();
     }

     /**
      * Get Next Connection to the user
      *
      * @param connectionSession NCWConnectionSession
      * @param writeConnection NCWConnection
      * @return NCWDataSource
      * @exception NCWDataSourceException
      */
     private NCWDataSource getNextConnection(NCWConnectionSession connectionSession,
                                      NCWConnection writeConnection) throws
         NCWDataSourceException
     {
         Utility.monitor(1,
                         "NCWSimpleRoundRobinAssigninator: trying to get a server address for the user ... ");

         // Throws NCWDataSourceException when no read server is available, which leaves the
         // session address unchanged.
         NCWDataSource        dataSource        = nCWRobinator.getNextAvailableServer();

         Utility.monitor(1, "NCWSimpleRoundRobinAssigninator: next data source is : " + ((NCWConnection)dataSource).getKey());

         // The new address replaces any earlier one on the session. A session whose read server
         // went down is therefore moved to this server and keeps it on later calls.
         NCWConnectionAddress connectionAddress = new NCWMSDConnectionAddress();
         //set read connection key
         ( (NCWMSDConnectionAddress) connectionAddress).setReadServerKey(((NCWConnection)dataSource).getKey());

         //set write connection key
         ( (NCWMSDConnectionAddress) connectionAddress).setWriteServerKey(writeConnection.getKey());

         //set address
         connectionSession.setConnectionAddress(connectionAddress);

          Utility.monitor(1, "NCWSimpleRoundRobinAssigninator: assigning user to : " + connectionSession.getConnectionAddress().getKey());

          return dataSource;
     }
}
