package com.velvedex.ncw.datasource;

/**
 * Sends its connection events to the listeners added to it.
 */
public interface NCWConnectionEventDispatcher
{
    void addConnectionListener(NCWConnectionListener listener);

    void removeConnectionListener(NCWConnectionListener listener);
}
