package com.velvedex.ncw.datasource;

/**
 * A datasource that writes to a primary server and fails over to a backup server when the
 * primary goes down; getFailoverState gives its state (see NCWMSDataSourceStates).
 */
public interface NCWFailoverDataSource extends NCWDataSource
{
}
