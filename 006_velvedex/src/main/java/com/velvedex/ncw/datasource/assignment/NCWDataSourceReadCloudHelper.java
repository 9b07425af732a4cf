/*
 * Indexes a read cloud's read servers by key and answers whether the read server recorded in a
 * data source's connection session is still available. The constructor stores the cloud and the
 * data source name, then init copies each connection from the cloud's read server list into a map
 * keyed by getKey(). isSessionedServerUp gets the session's address through getSessionAddress and
 * checks that address's read server key in the map. The map is filled only once, so servers added
 * to the cloud later are not seen.
 */
package com.velvedex.ncw.datasource.assignment;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSourceReadCloud;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: This class is a helper for data source read clouds.</p>
 */
public class NCWDataSourceReadCloudHelper
{
    protected String                 _dataSourceName      = null;
    protected NCWDataSourceReadCloud _dataSourceReadCloud = null;
    protected Map                    _serverMap           = null;

    public NCWDataSourceReadCloudHelper(NCWDataSourceReadCloud readCloud,
                                        String datasourceName)
    {
        // The map must exist and the cloud must be set before init runs, since init reads both.
        setServerMap(new HashMap());

        setDataSourceReadCloud(readCloud);
        setDataSourceName(datasourceName);

        init();
    }

    protected void init()
    {
        Iterator       serversIterator = getDataSourceReadCloud().getReadServers().iterator();
        NCWConnection  connection      = null;

        while (serversIterator.hasNext())
        {
            connection = (NCWConnection) serversIterator.next();

            // Connections that share a key overwrite each other, so the last one in list order
            // wins.
            getServerMap().put(connection.getKey(), connection);
        }
    }

    protected Map getServerMap()
    {
        return _serverMap;
    }

    protected void setServerMap(Map serverMap)
    {
        _serverMap = serverMap;
    }

    public String getDataSourceName()
    {
        return _dataSourceName;
    }

    public void setDataSourceName(String name)
    {
        _dataSourceName = name;
    }

    public NCWDataSourceReadCloud getDataSourceReadCloud()
    {
        return _dataSourceReadCloud;
    }

    public void setDataSourceReadCloud(NCWDataSourceReadCloud dataSourceReadCloud)
    {
        _dataSourceReadCloud = dataSourceReadCloud;
    }

    public NCWConnectionAddress getSessionAddress(NCWConnectionSessions sessions)
    {
        NCWConnectionSession connectionSession = sessions.getSession(getDataSourceName());
        NCWConnectionAddress connectionAddress = null;

        if (connectionSession != null)
        {
            connectionAddress = connectionSession.getConnectionAddress();
        }

        return connectionAddress;
    }

    public boolean isSessionedServerUp(NCWConnectionSessions    sessions)
    {
        NCWConnection           connection          = null;
        String                  serverKey           = null;
        NCWConnectionAddress    connectionAddress   = null;
        boolean                 isServerAvailable    = false;

        connectionAddress = getSessionAddress(sessions);

        if (connectionAddress != null)
        {
            // The cast requires the session address to be an NCWMSDConnectionAddress. The result
            // is false when its read server key is not in the map.
            connection = (NCWConnection) getServerMap().get(((NCWMSDConnectionAddress) connectionAddress).getReadServerKey());

            if (connection != null)
            {
                isServerAvailable = connection.isInAvailable();
            }
        }

        return isServerAvailable;
    }
}
