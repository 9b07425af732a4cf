package com.velvedex.ncw.datasource.cache;

import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * <p>Title: Data source results cache exceptions</p>
 *
 *
 */

public class NCWResultsCacheException extends NCWDataSourceException
{
    public NCWResultsCacheException(String msg)
    {
        super(msg);
    }
}
