/*
 * Creates an NCWConnection bound to the given data source config and attaches the OS definition; a
 * null definition throws NullPointerException before any connection exists, while a null config is
 * passed straight through.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;

public class NCWConnectionFactory
{
  
  public NCWConnection getOSConnection(NCWOSDefinition connectionDefinition, NCWDataSourceConfig config)
    throws NullPointerException
  {
    NCWConnection connection;
    
    if (connectionDefinition == null) {
      throw new NullPointerException();
    }
    connection = new NCWConnection(config);
    
    connection.setOSDefinition(connectionDefinition);
    
    return connection;
  }
}
