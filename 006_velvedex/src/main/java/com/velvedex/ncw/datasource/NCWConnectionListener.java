package com.velvedex.ncw.datasource;

/**
 * Told of the events of a connection or datasource it listens to.
 */
public interface NCWConnectionListener
{
    void connectionEvent(NCWConnectionEvent connectionEvent);
}
