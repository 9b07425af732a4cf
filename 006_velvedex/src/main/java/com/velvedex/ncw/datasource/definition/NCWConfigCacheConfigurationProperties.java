/*
 * Holds one mutable setting, a resync time, which defaults to 1 * 60 * 60 = 3600 until set.
 */
package com.velvedex.ncw.datasource.definition;

public class NCWConfigCacheConfigurationProperties {
  protected long _resyncTime = 1 * 60L * 60L;

  public NCWConfigCacheConfigurationProperties() {
  }

  public long getResyncTime() {
    return _resyncTime;
  }

  public void setResyncTime(long resyncTime) {
    _resyncTime = resyncTime;
  }
}
