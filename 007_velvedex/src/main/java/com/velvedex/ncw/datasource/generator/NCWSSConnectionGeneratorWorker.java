/*
 * Builds a single-server data source, a primary connection plus an optional failover connection,
 * from a failover-pair definition. It also supplies the createConnection hook that the
 * multi-server subclass reuses. createConnection gets a bare connection from the factory, then
 * applies credentials, polling settings and the connection timeout in that order, through
 * protected setters that subclasses can replace. Each connection built for one definition receives
 * the same settings and the data source's own config.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceCredentials;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSSDataSource;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.definition.NCWFailoverPairDefinition;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;
import com.velvedex.ncw.datasource.definition.NCWSSDataSourceDefinition;
import com.velvedex.wave.utility.Utility;

public class NCWSSConnectionGeneratorWorker
{
  
  protected NCWConnectionFactory _connectionFactory = new NCWConnectionFactory();
  
  public NCWSSConnectionGeneratorWorker() {}
  
  /**
   * Despite the parameter type, the definition must also be an NCWSSDataSourceDefinition and the
   * data source's config must be an NCWOSConfig, or the casts below throw ClassCastException.
   */
  public NCWDataSource generateDataSource(NCWFailoverPairDefinition dataSourceDefinition)
    throws NCWDataSourceException, NullPointerException, IllegalArgumentException
  {
    NCWSSDataSource dataSource;
    
    if (dataSourceDefinition == null) {
      throw new NullPointerException();
    }
    
    dataSource = new NCWSSDataSource();
    dataSource.setName(dataSourceDefinition.getName());
    dataSource.setEnabled(dataSourceDefinition.isEnabled());
    dataSource.getResultsCache().setCacheProperties(((NCWSSDataSourceDefinition)dataSourceDefinition).getCacheProperties());
    
    ((NCWOSConfig)dataSource.getDataSourceConfig()).setConfigCacheProperties(dataSourceDefinition.getConfigCacheProperties());
    
    // The cache settings above are applied before this check, but when the primary is missing the
    // data source is dropped with the exception and never returned.
    NCWOSDefinition primaryOSDefinition = dataSourceDefinition.getPrimaryOSDefinition();
    
    if (primaryOSDefinition == null) {
      throw new IllegalArgumentException("No primary datasource defined!");
    }
    
    Utility.monitor(1, "Generating DataSource: " + dataSourceDefinition.getName());
    NCWConnection primaryConnection = createConnection(primaryOSDefinition, dataSourceDefinition, dataSource.getDataSourceConfig());
    
    dataSource.setPrimaryConnection(primaryConnection);
    
    NCWOSDefinition backupOSDefinition = dataSourceDefinition.getBackupOSDefinition();
    
    // No backup definition means no failover connection; this is not an error.
    if (backupOSDefinition != null) {
      NCWConnection backupConnection = createConnection(backupOSDefinition, dataSourceDefinition, dataSource.getDataSourceConfig());
      
      dataSource.setFailoverConnection(backupConnection);
    }
    
    return dataSource;
  }
  
  /**
   * The data source definition supplies the shared settings, while definition picks the individual
   * server; a null definition surfaces as the factory's NullPointerException.
   */
  protected NCWConnection createConnection(NCWOSDefinition definition, NCWFailoverPairDefinition dataSourceDefinition, NCWDataSourceConfig config)
  {
    NCWConnection connection = _connectionFactory.getOSConnection(definition, config);
    
    setDataSourceCredentials(connection, dataSourceDefinition);
    
    setPollingParameters(connection, dataSourceDefinition);
    
    setDataSourceConnectionParameters(connection, dataSourceDefinition);
    
    return connection;
  }
  
  protected void setDataSourceConnectionParameters(NCWConnection connection, NCWFailoverPairDefinition dataSourceDefinition)
  {
    connection.setConnectionTimeout(dataSourceDefinition.getConnectionTimeout());
  }
  
  protected void setDataSourceCredentials(NCWConnection connection, NCWFailoverPairDefinition dataSourceDefinition)
  {
    NCWDataSourceCredentials credentials = dataSourceDefinition.getCredentials();
    
    connection.setCredentials(credentials);
  }
  
  /**
   * Values are copied as given, with no range checks; for example, a base poll time of 0 reaches
   * the connection unchanged.
   */
  protected void setPollingParameters(NCWConnection connection, NCWFailoverPairDefinition dataSourceDefinition)
  {
    long heartBeatPollingTime = dataSourceDefinition.getHeartBeatPollTime();
    long basePollTime = dataSourceDefinition.getBasePollTime();
    int backOffMultipier = dataSourceDefinition.getBackoffMultiplier();
    
    connection.setHeartBeatTime(heartBeatPollingTime);
    connection.setPollTime(basePollTime);
    connection.setBackoffMultiplier(backOffMultipier);
  }
}
