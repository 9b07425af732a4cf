/*
 * Turns a multi-server data source definition into an NCWMSDataSource. The name, enabled flag and
 * results-cache properties are copied first. Then come a required primary connection, an optional
 * failover connection and a required read cloud with one connection per read server. Every
 * connection comes from the inherited createConnection, so each gets the same credentials, polling
 * settings and timeout from the definition, and all use the data source's own config. A missing
 * primary or an empty read-server list aborts with IllegalArgumentException, so no partly built
 * data source is returned.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceReadCloud;
import com.velvedex.ncw.datasource.NCWMSDataSource;
import com.velvedex.ncw.datasource.definition.NCWMSDataSourceDefinition;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWMSConnectionProviderWorker
extends NCWSSConnectionGeneratorWorker
{
  
  protected NCWConnectionFactory _connectionFactory = new NCWConnectionFactory();
  
  /**
   * Overloads, rather than overrides, the inherited generateDataSource; which one runs depends on
   * the caller's static type, so a definition held as NCWFailoverPairDefinition takes the
   * single-server path with no read cloud.
   */
  public NCWDataSource generateDataSource(NCWMSDataSourceDefinition dataSourceDefinition)
    throws NCWDataSourceException, NullPointerException, IllegalArgumentException
  {
    NCWMSDataSource dataSource;
    
    if (dataSourceDefinition == null) {
      throw new NullPointerException();
    }
    
    Utility.monitor(1, "Generating MSD DataSource: " + dataSourceDefinition.getName());
    dataSource = new NCWMSDataSource();
    dataSource.setName(dataSourceDefinition.getName());
    dataSource.setEnabled(dataSourceDefinition.isEnabled());
    dataSource.getResultsCache().setCacheProperties(dataSourceDefinition.getCacheProperties());
    
    // The order matters for failure: a missing primary throws before any backup or read connection
    // is created.
    generatePrimary(dataSource, dataSourceDefinition);
    
    generateBackup(dataSource, dataSourceDefinition);
    
    generateReadCloud(dataSource, dataSourceDefinition);
    
    return dataSource;
  }
  
  /**
   * Throws IllegalArgumentException when there is no primary OS definition; otherwise the built
   * connection is checked with nCWAssert before it is set.
   */
  protected void generatePrimary(NCWMSDataSource dataSource, NCWMSDataSourceDefinition dataSourceDefinition)
    throws IllegalArgumentException
  {
    NCWOSDefinition primaryOSDefinition = dataSourceDefinition.getPrimaryOSDefinition();
    NCWConnection primaryConnection = null;
    
    if (primaryOSDefinition == null) {
      throw new IllegalArgumentException("No primary datasource defined!");
    }
    
    primaryConnection = createConnection(primaryOSDefinition, dataSourceDefinition, dataSource.getDataSourceConfig());
    
    Utility.nCWAssert(dataSource);
    Utility.nCWAssert(primaryConnection);
    dataSource.setPrimaryConnection(primaryConnection);
  }
  
  /**
   * A null backup definition is allowed and leaves the failover connection unset.
   */
  protected void generateBackup(NCWMSDataSource dataSource, NCWMSDataSourceDefinition dataSourceDefinition)
  {
    NCWOSDefinition backupOSDefinition = dataSourceDefinition.getBackupOSDefinition();
    NCWConnection backupConnection;
    
    if (backupOSDefinition != null) {
      backupConnection = createConnection(backupOSDefinition, dataSourceDefinition, dataSource.getDataSourceConfig());
      
      dataSource.setFailoverConnection(backupConnection);
    }
  }
  
  protected void generateReadCloud(NCWMSDataSource dataSource, NCWMSDataSourceDefinition dataSourceDefinition)
    throws IllegalArgumentException
  {
    NCWDataSourceReadCloud readCloud = new NCWDataSourceReadCloud();
    // For example, three read OS definitions yield a read cloud of three connections, in the
    // list's iteration order.
    List readServers = dataSourceDefinition.getNCWReadCloudDefinition().getOSDefinitions();
    
    if ((readServers == null) || (readServers.size() == 0)) {
      throw new IllegalArgumentException("No Read Servers specified for the datasource " + dataSourceDefinition.getName());
    }
    ArrayList readConnections = new ArrayList();
    
    for (Iterator i = readServers.iterator(); i.hasNext();) {
      NCWOSDefinition osDefinition = (NCWOSDefinition)i.next();
      NCWConnection readConnection = createConnection(osDefinition, dataSourceDefinition, dataSource.getDataSourceConfig());
      
      readConnections.add(readConnection);
    }
    
    readCloud.setReadServers(readConnections);
    
    dataSource.setReadCloud(readCloud);
  }
}
