package com.velvedex.ncw.datasource.cache;

import com.velvedex.ncw.datasource.NCWResult;
import com.velvedex.ncw.utility.NCWTimeProvider;

/**
 * <p>Title: Data Source results included in the data sources results cache.</p>
 *
 */

public class NCWCachedResult
{
    protected NCWResult _result = null;
    /**
     * Maximum age in seconds. hasAged converts it to milliseconds, so the default of 60 means
     * 60000 ms.
     */
    private long        _maxAge = 60; //max age in seconds
    private long        _creationTime = 0;

    public NCWCachedResult()
    {
      //Record the time we were created. We will calculate how old we are on
      // the fly.
      _creationTime = NCWTimeProvider.getInstance().getCurrentTime();
    }

    public long getMaxAge()
    {
        return _maxAge;
    }

    public void setMaxAge(long maxage)
    {
        _maxAge = maxage;
    }

    public boolean hasAged()
    {
      boolean hasAged = false;
      //Brute force calculation of entry age
      long currentTime = NCWTimeProvider.getInstance().getCurrentTime();
      // Strictly greater than, so an entry exactly at its max age is still current. For example,
      // with a max age of 60 it ages after 60001 ms.
      if((currentTime - _creationTime) > (_maxAge * 1000))
          hasAged = true;

      return hasAged;
    }

    public NCWResult getResult()
    {
        return _result;
    }

    public void setResult(NCWResult r)
    {
        _result = r;
    }
}
