package com.velvedex.ncw.datasource.cache;

/**
 * <p>Title: Data Source results cache listener </p>
 *
 */

public class NCWCacheListener
{
    /**
     * Does nothing when notified; cacheChanged is an empty hook.
     */
    public NCWCacheListener()
    {
    }

    public void cacheChanged(NCWCacheChangeEvent e)
    {

    }
}
