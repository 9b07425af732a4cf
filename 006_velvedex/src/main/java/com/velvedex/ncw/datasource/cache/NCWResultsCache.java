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

public class NCWResultsCache
   implements NCWObject, NCWConnectionListener, Runnable
{
  protected NCWDataSource      _dataSource = null;
  protected long               _lastPurgeTime = 0;
  protected Map                _cachedResults = null;
  protected NCWCachedResultFactory _resultsFactory = null;
  protected static final long  DEFAULT_CLEANER_SLEEPTIME = 60; //one minute
  protected static final long  MINIMUM_CLEANER_SLEEPTIME = 30; //30 SECONDS

  protected Thread             _cleanerThread = null;
  protected long               _cleanerSleepTime = DEFAULT_CLEANER_SLEEPTIME;

  protected NCWCacheConfigurationProperties _cacheProperties = null;

  public NCWResultsCache()
    {
      // A synchronized map makes single calls safe across threads. Iterating over it still needs
      // an explicit lock on the map, as purgeAgedResults does.
      _cachedResults = _cachedResults = Collections.
          synchronizedMap(new HashMap());
      _resultsFactory = new NCWCachedResultFactory();
      // The default properties decide isEnabled until setCacheProperties replaces them.
      _cacheProperties = new NCWCacheConfigurationProperties();
    }

    /**
     * Sets the data source that we'll cache results for
     *
     * @param ds The data source.
     * @throws NullPointerException if the passed datasource value is null
     */
    public void setDataSource(NCWDataSource ds) throws NullPointerException
    {
        if(ds == null)
            throw new NullPointerException();

        _dataSource = ds;
    }


    /**
     * Retreive the name of the data source we are caching for
     *
     * @return The datasource name or an empty string if we couldn't obtain the name
     */
    protected String getDataSourceName()
    {
      // Returns an empty string when no data source has been set, and prints the
      // NullPointerException.
      String name = "";

      try
      {
        name = _dataSource.getName();
      }
      catch(java.lang.NullPointerException e)
      {
        e.printStackTrace();
      }
      return(name);
    }


    /**
     * Flush all cache entries
     */
    public void flush()
    {
        String dataSourceName = "";
        Utility.monitor(1,
                        "Flushing results cache for " +
                        getDataSourceName());

        // _lastPurgeTime is updated on a flush as well, so the report's "Last Purged" includes
        // flushes.
        _cachedResults.clear();
        _lastPurgeTime = NCWTimeProvider.getInstance().getCurrentTime();
    }

    public NCWResult getResults(NCWSimpleKey requestKey)
        throws NCWResultsCacheException
    {
        NCWResult result = null;

        if(!isEnabled())
            throw new NCWResultsCacheException("Cache is disabled. No results stored!");

        // Stale entries are removed lazily here, as well as by the cleaner thread.
        NCWCachedResult cacheEntry = (NCWCachedResult)_cachedResults.get(requestKey);
        if(cacheEntry != null)
        {
          //One of us is in cache. See if it is stale.
          if(!cacheEntry.hasAged())
          {
            Utility.monitor(2,
                            "NCWResultsCache.getResults() found current " +
                            "cached result for " +
                            requestKey.getValue());
            //it's good. Return it to the caller.
            result = cacheEntry.getResult();
          }
          else
          //We're stale and we need to be removed.
          {
            // A single remove call is already atomic on the synchronized map; the lock only adds
            // ordering with the purge loop.
            synchronized (_cachedResults)
            {
              _cachedResults.remove(requestKey);
            }
          }
        }

        // Returns null both when the key is missing and when the entry had aged and was just
        // removed.
        return(result);
    }

    /**
     * Insert result into data sources cache
     *
     * @param requestKey NCWSimpleKey
     * @param result NCWResult
     * @throws NCWResultsCacheException If the cache has been disabled
     */
    public void storeResults(NCWSimpleKey requestKey, NCWResult result)
        throws NCWResultsCacheException, NullPointerException,
               IllegalArgumentException
    {
        if(requestKey == null || result == null)
            throw new NullPointerException();

        if(!isEnabled())
            throw new NCWResultsCacheException("Cache is disabled! Results may not be stored.");

        // This lookup also removes a stale entry under the key before it is replaced.
        NCWResult r = getResults(requestKey);
        //If the results are already cached and current then we don't go any
        // further.

        if(r != null)
        {
          Utility.debug(1, "NCWResultsCache.storeResults() aborted! " +
                                     "Results already cached and current.");
          return;
        }

        //Set the maximum age of this result from the cache properties.
        result.getResultOptions().setMaxAge(_cacheProperties.getMaxAge());

        NCWCachedResult cachedResult = _resultsFactory.createCachedResult(
            result);
        _cachedResults.put(requestKey, cachedResult);
        // This throws NullPointerException if no data source was set, after the entry has been
        // stored but before the cleaner can start.
        Utility.monitor(1,
                          "\nResults cached for datasource "+ _dataSource.getName()
                        + "\nNumber of cached results: " + _cachedResults.size());
        //The cleaner thread will run, if necessary, upon caching a result.
        maybeStartMaintenanceThread();

    }

    /**
     * If there is not a current cleaner thread and the cache is not empty then
     * start it.
     */
    protected synchronized void maybeStartMaintenanceThread()
    {
        // Synchronized so that two concurrent stores cannot start two cleaner threads.
        if(_cachedResults.size() == 0)
            return;

        if(_cleanerThread == null)
        {
            _cleanerThread = new Thread(this);
            _cleanerThread.start();
        }
    }


    /**
     * Go through the results cache and remove any entries that had aged
     */
    protected void purgeAgedResults(StringBuffer monitorBuff)
    {
      // The key set is a view backed by the map; it has to be iterated while holding the map's
      // lock, or a concurrent put can cause a ConcurrentModificationException.
      Set keys = _cachedResults.keySet();
      synchronized (_cachedResults)
      {
        monitorBuff.append("\n**************************************************");
        monitorBuff.append("\n               Purging Cache for "+getDataSourceName()+"");
        monitorBuff.append("\n**************************************************");
        monitorBuff.append("\nNumber of cached results:" +keys.size());
        monitorBuff.append("\nChecking results cache for aged entries..");
        Iterator i = keys.iterator();
        NCWSimpleKey key = null;
        NCWCachedResult result = null;

        while(i.hasNext())
        {
          key = (NCWSimpleKey)i.next();
          result = (NCWCachedResult)_cachedResults.get(key);
          if(result.hasAged())
          {
            monitorBuff.append("\nCache entry no longer in use.\n" + "Removing results for  "
                   + key.getValue());
            // Removes through the iterator, which is the only safe way to remove entries during
            // the loop.
            i.remove();
          }
        }

         _lastPurgeTime = NCWTimeProvider.getInstance().getCurrentTime();
      }
    }


    /**
     * This method listens for connection events from the connetion that we
     * are caching results for.
     *
     * @param connectionEvent ConnectionEvent
     */
    public void connectionEvent(NCWConnectionEvent connectionEvent)
    {
        // Every connection event empties the cache, whatever kind of event it is.
        flush();
    }

    /**
     * Retrieve the date/time we last emptied the cache in milliseconds since
     * the epoch.
     */
    protected long getLastPurgeTime()
    {
        return(_lastPurgeTime);
    }

    /**
     * Returns the status of the cache.
     *
     * @param request The report request object.
     * @return A report object containing status information for this cache.
     */
    public NCWReport getReport(NCWReportRequest request)
    {
      String dataSourceName = "";
      try
      {
        dataSourceName = _dataSource.getName();
      }
      catch(java.lang.NullPointerException e)
      {
        e.printStackTrace();
      }
      long purged = 0;

      NCWSimpleReport report = new NCWSimpleReport();

      Nova content = new Nova(getClass().getName());
      content.setProperty("Total Cached Elements",
                          new Integer(_cachedResults.size()));

      content.setProperty("Cleaner Sleep Time (secs)",
                          new Long(_cleanerSleepTime));

      //If the cache has been purged then report last time emptied.
      long lastPurge = getLastPurgeTime();
      // A value of 0 means the cache has never been purged or flushed, so that row is left out of
      // the report.
      if(lastPurge > 0)
      {
        purged = (NCWTimeProvider.getInstance().getCurrentTime() - getLastPurgeTime()) / 1000;
        content.setProperty("Last Purged",
                            (new StringBuffer()).append(purged).append(" seconds ago").toString());
      }


      report.setContent(content);
      return(report);
    }

    public void setCleanerTime(long cleanTime)
    {
      // Values are in seconds. Anything below 30, including zero or negatives, is raised to 30 and
      // logged.
      if(cleanTime < MINIMUM_CLEANER_SLEEPTIME)
      {
        //30 secs is the minimum wait time for the cleaner thread.
        LogFile.println((new StringBuffer()).
                        append("NCWResultsCache.setCleanerTime()").
                        append(" Attempt to set cleaner time failed.").
                        append(" Minumum value is ").append(MINIMUM_CLEANER_SLEEPTIME).
                        append(". Passed value was ").append(cleanTime).
                        append(". Using minimum value").toString());
        _cleanerSleepTime = MINIMUM_CLEANER_SLEEPTIME;
      }
      else
        _cleanerSleepTime = cleanTime;
    }

    /**
     * Whether the cache is enabled according to the cache properties.
     */
    public boolean isEnabled()
    {
        return(_cacheProperties.isEnabled());
    }

  /**
   * Periodically remove aged entries from the cache while the cache is
   * enabled and not empty.
   */
  public void run()
  {
    Utility.monitor(1, "NCWResultsCache:  Cleaner thread started.");
    //While the cache is enabled
    while(isEnabled() && _cachedResults != null && _cachedResults.size() != 0 )
    {
      StringBuffer monitorBuff = new StringBuffer();
      try
      {
        // Sleeps first, so entries are never purged sooner than one sleep period after the thread
        // starts.
        Thread.sleep(_cleanerSleepTime * 1000);
        int cacheSize = 0;
        cacheSize = _cachedResults.size();

        purgeAgedResults(monitorBuff);
        monitorBuff.append("\nDone!");
      }
      catch(InterruptedException ie)
      {
        // After an interrupt the loop checks its condition again; it only stops if the cache is
        // disabled or empty, and an interrupt from a flush leaves it empty.
        monitorBuff.append("NCWResultsCache cleaner thread interrupted. " +
                           _dataSource.getName());
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      monitorBuff.append("\nNumber of cached results:" +_cachedResults.size());
      monitorBuff.append("\n**************************************************");
      Utility.monitor(1, monitorBuff.toString());
    }

    // Not synchronized with maybeStartMaintenanceThread; a store made while this thread is exiting
    // can see it as still running and start no new one.
    _cleanerThread = null;
    Utility.monitor(1, "\nCleaner thread stopped!");
  }

  public void setCacheProperties(NCWCacheConfigurationProperties props)
      throws NullPointerException
  {
    if(props == null)
      throw new NullPointerException();

    _cacheProperties = props;
    // Applies the new properties' sleep time, raised to the minimum if it is too low.
    setCleanerTime(_cacheProperties.getCleanerSleepTime());
    if(!_cacheProperties.isEnabled())
    {
      //The cache has been disabled! Check that the result cleaner is not
      // running and flush it if neccessary
      if(_cleanerThread != null)
        _cleanerThread.interrupt();

      flush();
    }
  }

}
