/*
 * Extends the single-server definition with a read cloud of server definitions and a fail-back
 * resync wait time. It reports type code -100, the code the file reader maps from
 * "multipleServerOSDataSource".
 */
package com.velvedex.ncw.datasource.definition;

public class NCWMSDataSourceDefinition extends NCWSSDataSourceDefinition {
    protected NCWReadCloudDefinition _readCloudDefinition;

    /**
     * Stays 0 until it is set.
     */
    protected long _failBackResyncWaitTime = 0;

    public long getFailBackResyncWaitTime() {
        return _failBackResyncWaitTime;
    }

    public void setFailBackResyncWaitTime(long failBackResyncWaitTime) {
        _failBackResyncWaitTime = failBackResyncWaitTime;
    }

    /**
       The type of data source.
     */
    public int getType() {
        return -100;
    }

    public NCWReadCloudDefinition getNCWReadCloudDefinition() {
        return _readCloudDefinition;
    }

    public void setNCWReadCloudDefinition(NCWReadCloudDefinition readCloudDefinition) {
        _readCloudDefinition = readCloudDefinition;
    }
}
