/*
 * Assigns each connection session a read data source and remembers that choice on the session.
 * setProvider must run first: it hands the provider's read-server list to the round-robin helper
 * and indexes the same servers by key. getConnection then reuses the read server named in the
 * session's address while it is available. Otherwise it asks the helper for the next server and
 * stores a new address holding that read key and the caller's write key.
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

public class NCWSimpleRoundRobinAssigninator
    implements NCWAssigninator
{
  /**
   * Holds the same read-server list as dataSources and picks the next server whenever a session
   * needs a new or replacement assignment.
   */
  public NCWRobinator nCWRobinator = new NCWRobinator();

  protected List dataSources = null;

  /**
   * Maps each server's connection key to its data source; if two servers share a key, the later
   * one in the list wins.
   */
  protected Map _serverMap = new HashMap();

  protected Map getServerMap()
  {
    return _serverMap;
  }

  /**
   * setProvider
   *
   * @param provider NCWAssigninatorProvider
   */
  public void setProvider(NCWAssigninatorProvider provider)
      throws NCWDataSourceException
  {
    if (provider == null)
    {
      throw new NCWDataSourceException(
          "NCWSimpleRoundRobinAssigninator.setProvider(): NCWAssigninatorProvider is not available");
    }
    // The provider's list feeds both the rotation helper and the key map, so both work over the
    // same servers.
    dataSources = provider.getReadServerList();
    nCWRobinator.setReadServerList(dataSources);

    addServersToMap(dataSources);
  }

  protected void addServersToMap(List serverList)
  {
    try
    {
      // Any failure while indexing, such as a null list or an entry that is not an NCWConnection,
      // is logged and stops the loop, leaving earlier entries mapped.
      Iterator iterator = serverList.iterator();

      NCWDataSource dataSource = null;
      String key = null;
      while (iterator.hasNext())
      {
        dataSource = (NCWDataSource) iterator.next();
        key = ( (NCWConnection) dataSource).getKey();
        getServerMap().put(key, dataSource);
      }
    }
    catch (Throwable Th)
    {

      Utility.printStackTrace(Th);
    }
  }

  /**
   * getConnection
   *
   * @param connectionSession NCWConnectionSession
   * @return NCWDataSource
   */
  public NCWDataSource getConnection(NCWConnectionSession connectionSession,
                                     NCWConnection writeConnection)
      throws NCWDataSourceException
  {
    NCWConnectionAddress connectionAddress = connectionSession.
        getConnectionAddress();
    // A session without an address has never been assigned, so it goes straight to the rotation.
    if (connectionAddress == null)
    {
      Utility.monitor(2,
                      "NCWSimpleRoundRobinAssigninator:User is not currently assigned");

      return getNextConnection(connectionSession, writeConnection);
    }

    // The stored address must be an NCWMSDConnectionAddress; its read-server key is looked up in
    // the map built by setProvider.
    String key = ( (NCWMSDConnectionAddress) connectionAddress).
        getReadServerKey();
    NCWDataSource dataSource = null;
    if (connectionAvailable(key))
    {

   dataSource = (NCWDataSource) getServerMap().get(key);
    }
    else
    {

      //Get the next available connection. Associate the old write connection
      //with the new read connection

      Utility.monitor(2,
                      "NCWSimpleRoundRobinAssigninator:User's current read connection is no-longer available");

      dataSource = getNextConnection(connectionSession, writeConnection);
    }
    return dataSource;
  }

  protected boolean connectionAvailable(String key)
  {
    NCWConnection connection = (NCWConnection) getServerMap().get(key);
    return connection.isInAvailable();
  }

  private NCWDataSource getNextConnection(NCWConnectionSession connectionSession,
                                          NCWConnection writeConnection)
      throws NCWDataSourceException
  {

    Utility.monitor(1, "NCWSimpleRoundRobinAssigninator: trying to get a server address for the user ... ");

    NCWDataSource dataSource = nCWRobinator.getNextAvailableServer();

    Utility.monitor(1,
                    "NCWSimpleRoundRobinAssigninator: next data source is : " +
                    ( (NCWConnection) dataSource).getKey());

    // A fresh address replaces the old one, so a reassigned session keeps its write server while
    // moving to the new read server.
    NCWConnectionAddress connectionAddress = new NCWMSDConnectionAddress();
    ( (NCWMSDConnectionAddress) connectionAddress).setReadServerKey( ( (
        NCWConnection) dataSource).getKey());
    ( (NCWMSDConnectionAddress) connectionAddress).
        setWriteServerKey(writeConnection.getKey());
    connectionSession.setConnectionAddress(connectionAddress);

    Utility.monitor(1,
                    "NCWSimpleRoundRobinAssigninator: assigning user to : " +
                    connectionSession.getConnectionAddress().getKey());


    return dataSource;
  }
}
