/*
 * Caches query results per key for one data source and drops them once they age. storeResults
 * wraps each result with the configured max age and keeps an existing current entry rather than
 * replacing it. getResults returns a current entry and removes an aged one on lookup. The first
 * store starts a background cleaner thread, which wakes every sleep interval to purge aged
 * entries. It stops once the cache is empty or disabled, so a later store can start it again.
 * Connection events and disabling the cache flush everything, and getReport exposes the entry
 * count, sleep time and time since the last purge.
 */
package com.velvedex.ncw.datasource.cache;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWResult;
import com.velvedex.ncw.datasource.definition.NCWCacheConfigurationProperties;
import com.velvedex.ncw.utility.NCWSimpleKey;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NCWResultsCache implements NCWObject, NCWConnectionListener, Runnable
{
  protected NCWDataSource _dataSource = null;

  protected long _lastPurgeTime = 0;
  /**
   * A synchronized map, because the cleaner thread and callers read and change it concurrently;
   * iterating its key set still needs an explicit lock on the map.
   */
  protected Map _cachedResults = _cachedResults = Collections.
      synchronizedMap(new HashMap());

  protected NCWCachedResultFactory _resultsFactory = new NCWCachedResultFactory();

  protected static final long DEFAULT_CLEANER_SLEEPTIME = 60;
  protected static final long MINIMUM_CLEANER_SLEEPTIME = 30;

  protected Thread _cleanerThread = null;
  /**
   * Held in seconds and multiplied by 1000 before sleeping, so the default of 60 gives a 60000 ms
   * pause.
   */
  protected long _cleanerSleepTime = DEFAULT_CLEANER_SLEEPTIME;

  protected NCWCacheConfigurationProperties _cacheProperties =
      new NCWCacheConfigurationProperties();

  public NCWResultsCache()
  {
  }

  /**
   *
   * @param dataSource NCWDataSource
   * @exception NullPointerException
   */
  public void setDataSource(NCWDataSource dataSource) throws
      NullPointerException
  {
    if (dataSource == null)
    {
      throw new NullPointerException();
    }
    _dataSource = dataSource;
  }

  /**
   *
   * @return String
   */
  protected String getDataSourceName()
  {
    // If no data source has been set, the NullPointerException is logged and the empty name is
    // returned, so report and log text still build.
    String name = "";
    try
    {
      name = _dataSource.getName();
    }
    catch (NullPointerException e)
    {
      Utility.printStackTrace(e);
    }
    return name;
  }

  public void flush()
  {
    String dataSourceName = "";

    // Resetting _lastPurgeTime after the clear makes getReport count seconds from this flush as
    // well as from real purges.
    Utility.monitor(1,
        "Flushing results cache for " + getDataSourceName());
    _cachedResults.clear();

    //Reset the last purge time so all elements aren't flushed again.
    _lastPurgeTime = NCWTimeProvider.getInstance().getCurrentTime();
  }

  public NCWResult getResults(NCWSimpleKey key) throws NCWResultsCacheException
  {
    NCWResult result = null;
    // Lookups fail outright on a disabled cache instead of returning null, so callers can tell
    // "disabled" from "not cached".
    if (!isEnabled())
    {
      throw new NCWResultsCacheException(
          "Cache is disabled. No results stored!");
    }
    NCWCachedResult cacheEntry = (NCWCachedResult)_cachedResults.get(key);
    if (cacheEntry != null)
    {
      // Aged entries are removed lazily here, so a result past its max age is never returned even
      // if the cleaner has not run yet; the method then returns null.
      if (!cacheEntry.hasAged())
      {
        Utility.monitor(2,
                        "NCWResultsCache.getResults() found current cached result for " +
                        key.getValue());
        result = cacheEntry.getResult();
      }
      //need to remove the aged result
      else
      {
        synchronized (_cachedResults)
        {
          _cachedResults.remove(key);
        }
      }
    }
    return result;
  }

  public void storeResults(NCWSimpleKey key, NCWResult result) throws
      NCWResultsCacheException, NullPointerException, IllegalArgumentException
  {
    if (key == null || result == null)
    {
      throw new NullPointerException();
    }
    if (!isEnabled())
    {
      throw new NCWResultsCacheException(
          "Cache is disabled! Results may not be stored.");
    }

    // Going through getResults both detects a current entry, which is kept, and removes an aged
    // one, which is then replaced below.
    NCWResult previousResults = getResults(key);
    //Do not overwrite current results
    if (previousResults != null)
    {
      Utility.debug(1,
                    "NCWResultsCache.storeResults() aborted! Results already cached and current.");
      return;
    }

    // The max age is set on the result's options before the wrapper is created, so every stored
    // entry ages by the current configuration.
    result.getResultOptions().setMaxAge(_cacheProperties.getMaxAge());
    //Create a wrapper entity which wraps the original results with the max age options.
    NCWCachedResult cachedResult = _resultsFactory.createCachedResult(result);

    _cachedResults.put(key, cachedResult);

    Utility.monitor(1,
                    "\nResults cached for datasource " + _dataSource.getName()
                    + "\nNumber of cached results: " + _cachedResults.size());

    maybeStartMaintenanceThread();
  }

  /**
   * Synchronized so two concurrent stores cannot both see no thread and start two cleaners.
   */
  protected synchronized void maybeStartMaintenanceThread()
  {

    if (_cachedResults.size() == 0)
    {
      return;
    }
    //No thread started.
    //start a cleaner thread so we don't hold onto these results forever
    if (_cleanerThread == null)
    {
      _cleanerThread = new Thread(this);
      _cleanerThread.start();
    }
  }

  protected void purgeAgedResults(StringBuffer monitorBuff)
  {
    Set keys = _cachedResults.keySet();
    // Iterating the key set must happen while holding the map's own lock; removing through the
    // iterator deletes the entry from the map itself.
    synchronized (_cachedResults)
    {
      monitorBuff.append("\n**************************************************");
      monitorBuff.append(
          "\n               Purging Cache for " + getDataSourceName());
      monitorBuff.append("\n**************************************************");
      monitorBuff.append("\nNumber of cached results:" + keys.size());
      monitorBuff.append("\nChecking results cache for aged entries..");
      // first remove any cached results whose results have aged & have not been used in a while
      NCWCachedResult result;
      Iterator i = keys.iterator();
      NCWSimpleKey key;
      while (i.hasNext())
      {

        key = (NCWSimpleKey) i.next();
        result = (NCWCachedResult) _cachedResults.get(key);

        if (result.hasAged())
        {
          monitorBuff.append(
              "\nCache entry no longer in use.\nRemoving results for  " +
              key.getValue());
          i.remove();
        }
     }
      //reset the last purge time
      _lastPurgeTime = NCWTimeProvider.getInstance().getCurrentTime();
    }
  }

  /**
   * Any connection event clears the whole cache, since cached results may no longer match the data
   * source.
   */
  public void connectionEvent(NCWConnectionEvent connectionEvent)
  {
    //just flush the results
    flush();
  }

  /**
   * Returns the last purge time, in milliseconds
   * @return long
   */
  protected long getLastPurgeTime()
  {
    return _lastPurgeTime;
  }
  /**
   *
   * @param request NCWReportRequest
   * @return NCWReport
   */
  public NCWReport getReport(NCWReportRequest request)
  {
    String dataSourceName = "";
    try
    {
      dataSourceName = _dataSource.getName();
    }
    catch (NullPointerException e)
    {
      Utility.printStackTrace(e);
    }

    NCWSimpleReport report = new NCWSimpleReport();
    Nova content = new Nova(getClass().getName());

    content.setProperty("Total Cached Elements", new Integer(_cachedResults.size()));
    content.setProperty("Cleaner Sleep Time (secs)", new Long(_cleanerSleepTime));
       long lastPurge = getLastPurgeTime();
    // Zero means no purge or flush has happened yet, so the line is omitted. Otherwise, for
    // example, 125400 ms elapsed gives 125 seconds by integer division.
    if (lastPurge > 0)
    {
      long purged = (NCWTimeProvider.getInstance().getCurrentTime() -
                    getLastPurgeTime()) / 1000;
       content.setProperty("Last Purged", purged + " seconds ago");
    }
    report.setContent(content);
    return report;
  }

  /**
   *
   * @param cleanTime long The cleaner sleep time given in seconds.
   */
  public void setCleanerTime(long cleanTime)
  {
    // Values under the 30-second minimum are raised to it: a request for 10 is logged and stored
    // as 30.
    if (cleanTime < MINIMUM_CLEANER_SLEEPTIME)
    {
      LogFile.println("NCWResultsCache.setCleanerTime() Attempt to set " +
                      "cleaner time failed. Minumum value is " +
                      MINIMUM_CLEANER_SLEEPTIME + ". Passed value was " +
                      cleanTime + ". Using minimum value");
      _cleanerSleepTime = MINIMUM_CLEANER_SLEEPTIME;
    }
    else
    {
      _cleanerSleepTime = cleanTime;
    }
  }

  public boolean isEnabled()
  {
    return _cacheProperties.isEnabled();
  }

  public void run()
  {
    Utility.monitor(1, "NCWResultsCache:  Cleaner thread started.");
    // The loop condition is checked only after each sleep-and-purge cycle, so the thread ends once
    // the cache is disabled or every entry has been purged or flushed.
    while (isEnabled() && _cachedResults != null
           && _cachedResults.size() != 0)
    {
      StringBuffer monitorBuff = new StringBuffer();
      try
      {
        Thread.sleep(_cleanerSleepTime * 1000);
        purgeAgedResults(monitorBuff);
        monitorBuff.append("\nDone!");
      }
      catch (InterruptedException e)
      {
        // An interrupt, sent when the cache is disabled, ends the sleep early; the loop then
        // re-checks isEnabled and exits.
        monitorBuff.append(
            "NCWResultsCache cleaner thread interrupted. " +
            _dataSource.getName());
      }
      catch (Exception e)
      {
        Utility.printStackTrace(e);
      }
      monitorBuff.append("\nNumber of cached results:" + _cachedResults.size());
      monitorBuff.append("\n**************************************************");
      Utility.monitor(1, monitorBuff.toString());
    }
    _cleanerThread = null;
    Utility.monitor(1, "\nCleaner thread stopped!");
  }

  /**
   *@param cacheProperties NCWCacheConfigurationProperties
   *@throws NullPointerException
   */
  public void setCacheProperties(NCWCacheConfigurationProperties cacheProperties) throws NullPointerException
  {
    if (cacheProperties == null)
    {
      throw new NullPointerException();
    }
    _cacheProperties = cacheProperties;
    // The new sleep time is clamped to the minimum; a cleaner already asleep finishes its current
    // pause first.
    setCleanerTime(_cacheProperties.getCleanerSleepTime());

    //Force out the currently cached results if the cache is being disabled
    if (! _cacheProperties.isEnabled())
    {
      //Kill the cleaner thread
      if (_cleanerThread != null)
      {
        // Interrupting wakes the cleaner so it notices the cache is disabled and stops, and the
        // flush then empties the map.
        _cleanerThread.interrupt();
      }
      flush();
    }

  }

}
