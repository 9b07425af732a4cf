/*
 * Two independent settings: a cachable flag that is off by default, and a maximum age that starts
 * at DEFAULT_MAX_AGE, each with its own getter and setter.
 */
package com.velvedex.ncw.datasource;

/**
 * class carrying hints for caching of the query results
 */

public class NCWResultOptions
{

  protected boolean _cachable = false;

  public final static long DEFAULT_MAX_AGE = 120;

  protected long _maxCacheAge = DEFAULT_MAX_AGE;

  public long getMaxAge()
  {
    return _maxCacheAge;
  }
  public void setMaxAge(long maxAge)
  {
    // No range check is made, so a zero or negative age is stored as given.
    _maxCacheAge = maxAge;
  }

  public boolean isCachable()
  {
    return _cachable;
  }
  public void setCachable(boolean cachable)
  {
    _cachable = cachable;
  }

}
