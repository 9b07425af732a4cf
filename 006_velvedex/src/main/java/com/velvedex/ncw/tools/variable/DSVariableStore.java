/*
 * Answers variables that depend on a particular datasource. The constructor reads every datasource
 * config known to NCWDataSourceFactory once. getVariable then pairs the extractor registered for
 * the requested variable name with the config for the requested datasource name. Only "uid" is
 * registered.
 */
package com.velvedex.ncw.tools.variable;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A VariableStore that puts up DSExtractors to retrieve Datasource specific
 * variables
 */

class DSVariableStore implements VariableStore {

    protected Map _varExtractors;
    /**
     * Maps datasource name to NCWOSConfig, filled once in the constructor and not refreshed
     * afterwards.
     */
    protected Map _dataSourceConfigs;
    protected NCWDataSourceFactory _dsFactory;

    DSVariableStore() {
        this._dsFactory = NCWDataSourceFactory.getInstance();
        this._dataSourceConfigs = new HashMap(89);

        // snag up all the data sources and their configs.
        Collection dsNames = this._dsFactory.getDataSourceNames();
        Iterator dsNameIterator = dsNames.iterator();
        while (dsNameIterator.hasNext()) {
            String dsName = (String) dsNameIterator.next();
            NCWDataSource ds = null;
            try {
                ds = NCWDataSourceFactory.getInstance().getDataSource(dsName);
                NCWOSConfig config = (NCWOSConfig) ds.getDataSourceConfig();
                this._dataSourceConfigs.put(dsName, config);

            } catch (NCWDataSourceException ex) {
                // A datasource whose lookup fails is left out of the map, so requests naming it
                // get null from getVariable.
                System.err.println("Failed to find config for datasource " +
                    dsName);
            }
        }

        _varExtractors = new HashMap(17);
        // Keys here are the variable names that clients pass in NCWVarRequest.
        _varExtractors.put(NCWVariableNames.USER_ID,
            new DSUIDExtractor());
        // add new DSVarExtractors here
    }

    public NCWVariable getVariable(NCWVarRequest request) {
        DSVarExtractor varExtractor = (DSVarExtractor) _varExtractors.get(request
            .getVarName());
        if (varExtractor != null) {
            NCWOSConfig config = (NCWOSConfig) this._dataSourceConfigs.get(request
                .getDSName());
            // Both an extractor and a config must exist; if either is missing the result is null,
            // which leaves the variable unanswered for VariableController.
            if (config != null) {
                return varExtractor.getValue(config, request);
            }
        }
        return null;
    }

    public NCWOSConfig getConfig(String dsName) {
        return (NCWOSConfig) this._dataSourceConfigs.get(dsName);
    }

    public List getVariableNames() {
        // Lists only names that have a registered extractor, whichever datasources were found.
        return Arrays.asList(_varExtractors.keySet().toArray());
    }
}
