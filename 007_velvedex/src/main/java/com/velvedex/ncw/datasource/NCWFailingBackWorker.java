package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.wave.utility.Utility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A class that executes a thread that, after sleeping for the fail-back time,
 * posts a fail-back event to its connection listeners.
 */
public class NCWFailingBackWorker implements NCWConnectionEventDispatcher, Runnable, NCWObject
{
  /**
  * Time in seconds to wait before the fail-back event is fired.
  */
  protected long _sleepTime = 30; //Default fail back sleep time is 30 secs. It could be set via {@link NCWFailingBackWorker.setSleepTime} method.
  /**
   * Listeners are kept in a set, so adding the same listener twice notifies it once.
   */
  protected Set _connectionListeners = null;
  protected Thread _thread = null; //Runs the failing-back processor.
  /**
   * Set by start and cleared when the thread ends, so a second start while running creates no
   * new thread.
   */
  protected boolean _running = false;



  public NCWFailingBackWorker()
  {
    setConnectionListeners(new HashSet());
  }

  public boolean isRunning()
  {
    return _running;
  }

  public void setRunning(boolean newRunning)
  {
    _running = newRunning;
  }

  protected void fireConnectionEvent(NCWConnectionEvent connectionEvent)
  {
    Iterator iterator = getConnectionListeners().iterator();
    NCWConnectionListener listener = null;
    while (iterator.hasNext())
    {
      listener = (NCWConnectionListener) iterator.next();
      // Listeners run on the worker thread, in the set's iteration order.
      listener.connectionEvent(connectionEvent);
    }
  }

  public NCWReport getReport(NCWReportRequest reportRequest)
  {
    NCWSimpleReport report = new NCWSimpleReport();

    return report;
  }

  protected Thread getThread()
  {
    return _thread;
  }

  protected void setThread(Thread newThread)
  {
    _thread = newThread;
  }

  public void start()
  {
    if (!isRunning())
    {
      setRunning(true);
      this.setThread(new Thread(this));
      this.getThread().start();
    }
  }

  public void stop()
  {
    try
    {
      // If start was never called the thread is null; the resulting exception is caught and
      // logged.
      this.getThread().interrupt();
    }
    catch (java.lang.Exception Ex)
    {
      Utility.printStackTrace(Ex);
    }
  }
  /**Sleeps for the fail-back time, then fires the fail-back event.*/
  public void run()
  {
    try
    {
      Utility.monitor(1, "Failing-back MSDataSource, time for fail back to complete " + this.getSleepTime() + " seconds.");
      // The sleep time is in seconds; for example the default 30 gives 30000 ms.
      Thread.sleep(1000 * this.getSleepTime());
      // -105 is the event code passed to listeners once the sleep finishes.
      fireConnectionEvent(new NCWConnectionEvent(this, -105));
    }
    catch (InterruptedException IntEx)
    {
      //Interrupted by stop(); no event is fired.
    }
    finally
    {
      if (getThread() == Thread.currentThread())
      {
        setRunning(false);
      }
    }
  }

  protected Set getConnectionListeners()
  {
    return _connectionListeners;
  }

  public void setConnectionListeners(Set connectionListeners)
  {
    _connectionListeners = connectionListeners;
  }

  public void removeConnectionListener(NCWConnectionListener listener)
  {
    getConnectionListeners().remove(listener);
  }

  public void addConnectionListener(NCWConnectionListener listener)
  {
    getConnectionListeners().add(listener);
  }

  /**
    * Gets the sleepTime (the time in seconds this worker waits before
    * firing the fail-back event).
    */
  public long getSleepTime()
  {
    return _sleepTime;
  }

  public void setSleepTime(long sleepTime)
  {
    _sleepTime = sleepTime;
  }

}
