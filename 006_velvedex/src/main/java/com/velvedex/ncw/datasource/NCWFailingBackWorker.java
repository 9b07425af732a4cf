/*
 * Runs a one-shot timer on its own thread that waits a set number of seconds and then sends a
 * FAILBACK_COMPLETED event to every registered connection listener. start launches the thread only
 * when the worker is not already running. run sleeps and then fires the event, and its finally
 * block clears the running flag so start can be called again. stop interrupts the sleep, and then
 * no event is sent.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.wave.utility.Utility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NCWFailingBackWorker
    implements NCWConnectionEventDispatcher,
               Runnable,
               NCWObject

{
  /**
   * Wait length in seconds. run multiplies it by 1000, so the default of 30 gives a 30000 ms
   * sleep.
   */
  protected long _sleepTime = 30;
  protected Set _connectionListeners = null;
  protected Thread _thread = null;
  protected boolean _running = false;

  public NCWFailingBackWorker()
  {
    // Backed by a HashSet, so adding the same listener twice registers it only once.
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
      listener.connectionEvent(connectionEvent);
    }

  }

  public com.velvedex.ncw.NCWReport getReport(NCWReportRequest reportRequest)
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
    // The flag stays true until run's finally block clears it, so calls made during a wait do not
    // start a second thread.
    if (!isRunning())
    {
      setRunning(true);
      setThread(new Thread(this));
      getThread().start();
    }
  }

  public void stop()
  {
    try
    {
      // Interrupting the sleeping thread makes run return without firing the event. If start was
      // never called, the thread is null, and the resulting exception is caught and printed.
      getThread().interrupt();
    }
    catch (Exception Ex)
    {
      Ex.printStackTrace();
    }
  }

  public void run()
  {
    try
    {
      Utility.monitor(1, "Failing-back MSDataSource, time for fail back to complete " +
                      getSleepTime() + " seconds.");
      Thread.sleep(1000 * getSleepTime());
      // -105: fail back has completed
      fireConnectionEvent(new NCWConnectionEvent(this, NCWConnectionEvent.FAILBACK_COMPLETED));
    }
    catch (InterruptedException IntEx)
    {
    }
    finally
    {
      // Only the thread that is currently recorded clears the flag, so an older worker finishing
      // after a newer one was started leaves the newer run marked as running.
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

  public long getSleepTime()
  {
    return _sleepTime;
  }

  public void setSleepTime(long sleepTime)
  {
    _sleepTime = sleepTime;
  }

}
