/*
 * Holds cache settings as a mutable bean. The enabled flag starts false, and max age and cleaner
 * sleep time both start at 60. Plain getters and setters read and replace each value.
 */
package com.velvedex.ncw.datasource.definition;

public class NCWCacheConfigurationProperties {
  protected boolean _enabled = false;
  protected long _maxAge = 60L;
  protected long _cleanerSleepTime = 60L;


  public NCWCacheConfigurationProperties() {
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public void setEnabled(boolean enabled) {
    _enabled = enabled;
  }

  public long getMaxAge() {
    return _maxAge;
  }

  public void setMaxAge(long maxAge) {
    _maxAge = maxAge;
  }

  public long getCleanerSleepTime() {
    return _cleanerSleepTime;
  }

  public void setCleanSleepTime(long cleanerSleepTime) {
    _cleanerSleepTime = cleanerSleepTime;
  }
}
