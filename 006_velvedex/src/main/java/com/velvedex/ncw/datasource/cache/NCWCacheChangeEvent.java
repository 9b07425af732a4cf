/*
 * An event class with no fields and a constructor that does nothing.
 */
package com.velvedex.ncw.datasource.cache;

public class NCWCacheChangeEvent
{
    public NCWCacheChangeEvent()
    {
    }
}
