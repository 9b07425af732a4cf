/*
 * Builds a multi-server data source from its definition: a required primary connection, an
 * optional failover connection, and a required read cloud holding one connection per configured
 * read server. Each connection is made through the inherited createConnection, so every connection
 * gets credentials, polling and timeout values from the same data source definition. The steps run
 * in a fixed order, and if any of them throws, no data source is returned.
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

public class NCWMSConnectionProviderWorker extends
        NCWSSConnectionGeneratorWorker {
    protected NCWConnectionFactory _connectionFactory = new
            NCWConnectionFactory();

    public NCWDataSource generateDataSource(NCWMSDataSourceDefinition
                                            dataSourceDefinition) throws
            NCWDataSourceException, NullPointerException,
            IllegalArgumentException {
        if (dataSourceDefinition == null) {
            throw new NullPointerException();
        }

        Utility.monitor(1, "Generating MSD DataSource: " + dataSourceDefinition.getName());
        NCWMSDataSource dataSource = new NCWMSDataSource();

        dataSource.setName(dataSourceDefinition.getName());
        dataSource.setEnabled(dataSourceDefinition.isEnabled());

        // Primary runs first, so a missing primary fails before other connections are made; an
        // empty read server list fails last, after the primary and backup connections were already
        // built.
        generatePrimary(dataSource, dataSourceDefinition);
        generateBackup(dataSource, dataSourceDefinition);
        generateReadCloud(dataSource, dataSourceDefinition);

        return dataSource;
    }

    protected void generatePrimary(NCWMSDataSource dataSource,
                                   NCWMSDataSourceDefinition dataSourceDefinition) throws
            IllegalArgumentException {
        NCWOSDefinition primaryOSDefinition = dataSourceDefinition.
                getPrimaryOSDefinition();

        NCWConnection primaryConnection = null;

        if (primaryOSDefinition == null) {
            throw new IllegalArgumentException("No primary datasource defined!");
        }

        // The multi-server definition is passed where a failover-pair definition is expected, so
        // it must be a subtype of NCWFailoverPairDefinition.
        primaryConnection = createConnection(primaryOSDefinition,
                                             dataSourceDefinition);

        Utility.nCWAssert(dataSource);

        Utility.nCWAssert(primaryConnection);
        
        dataSource.setPrimaryConnection(primaryConnection);
    }

    protected void generateBackup(NCWMSDataSource dataSource,
                                  NCWMSDataSourceDefinition dataSourceDefinition) {
        NCWOSDefinition backupOSDefinition = dataSourceDefinition.
                getBackupOSDefinition();
        NCWConnection backupConnection = null;

        // No backup definition simply leaves the failover connection unset; nothing is thrown.
        if (backupOSDefinition != null) {
            backupConnection = createConnection(backupOSDefinition,
                                                dataSourceDefinition);

            dataSource.setFailoverConnection(backupConnection);
        }
    }

    protected void generateReadCloud(NCWMSDataSource dataSource,
                                     NCWMSDataSourceDefinition dataSourceDefinition) throws
            IllegalArgumentException {
        NCWDataSourceReadCloud readCloud = new NCWDataSourceReadCloud();

        List readServers = dataSourceDefinition.getNCWReadCloudDefinition().
                                           getOSDefinitions();

        NCWOSDefinition osDefinition;
        NCWConnection readConnection;
        // read connections are created in the order the read servers are configured
        ArrayList readConnections = new ArrayList();

        // Null and empty lists are treated alike: both throw IllegalArgumentException naming the
        // data source, so a multi-server source built here always has at least one read server.
        if (readServers == null || readServers.size() == 0) {
            throw new IllegalArgumentException(
                    "No Read Servers specified for the datasource " +
                    dataSourceDefinition.getName());
        } else {
            for (final Iterator i = readServers.iterator(); i.hasNext(); ) {
                // Each entry must be an NCWOSDefinition; any other element type throws
                // ClassCastException.
                osDefinition = (NCWOSDefinition) i.next();
                readConnection = createConnection(osDefinition,
                                                  dataSourceDefinition);
                readConnections.add(readConnection);
            }
        }

        // The list is handed to the read cloud only after every read connection has been built, so
        // a failure partway leaves the data source without a read cloud.
        readCloud.setReadServers(readConnections);
        dataSource.setReadCloud(readCloud);
    }
}
