/*
 * Picks the worker that builds a data source from a request, based on the numeric type of the
 * request's definition. Failover-pair definitions go to the single-server worker and multi-server
 * definitions to the multi-server worker; any other type is logged and rejected. Both workers are
 * created once per generator and reused on every call.
 */
package com.velvedex.ncw.datasource.generator;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.definition.NCWDataSourceDefinition;
import com.velvedex.ncw.datasource.definition.NCWFailoverPairDefinition;
import com.velvedex.ncw.datasource.definition.NCWMSDataSourceDefinition;
import com.velvedex.wave.utility.LogFile;

public class NCWConnectionGenerator {
    protected NCWSSConnectionGeneratorWorker _ssConnectionGeneratorWorker = new NCWSSConnectionGeneratorWorker();
    public NCWMSConnectionProviderWorker _msConnectionProviderWorker = new NCWMSConnectionProviderWorker();

    public NCWDataSource generateDataSource(NCWDataSourceGeneratorRequest request) throws
            NullPointerException, IllegalArgumentException,
            NCWDataSourceException {
        // A null request and a request without a definition fail with different exceptions:
        // NullPointerException here, IllegalArgumentException below.
        if (request == null) {
            throw new NullPointerException();
        }

        NCWDataSource dataSource = null;

        NCWDataSourceDefinition dataSourceDefinition =
                request.getDataSourceDefinition();

        if (dataSourceDefinition == null) {
            throw new IllegalArgumentException();
        }

        // -101: failover pair datasource, -100: multi-server datasource
        if (dataSourceDefinition.getType() == -101) {
            // The cast depends on the type code matching the definition's class; a type of -101 on
            // a definition of another class throws ClassCastException.
            dataSource =
                    _ssConnectionGeneratorWorker.generateDataSource((NCWFailoverPairDefinition)
                            dataSourceDefinition);
        } else if (dataSourceDefinition.getType() == -100) {
            dataSource =
                    _msConnectionProviderWorker.generateDataSource((NCWMSDataSourceDefinition)
                            dataSourceDefinition);
        } else {
            LogFile.println("NCWConnectionGenerator.generateDataSource() unknown datasource type: " + dataSourceDefinition.getType());
            throw new IllegalArgumentException("Unknown data source type!");
        }

        return dataSource;
    }

}
