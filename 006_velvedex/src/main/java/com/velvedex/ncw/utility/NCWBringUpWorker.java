/*
 * Runs the configured NCWBringUpable's doBringUp on a new thread started by start.
 */
package com.velvedex.ncw.utility;

/**
 * Runs the bring-up of an NCWBringUpable on its own thread.
 */

public class NCWBringUpWorker implements Runnable
{
  protected Thread _thread = null;
  protected NCWBringUpable _bringUpable = null;

  public NCWBringUpWorker()
  {
  }

  public void run ()
  {
    getBringUpable().doBringUp();
  }

  public void start()
  {
    // setBringUpable must be called first, or run fails with NullPointerException on the new
    // thread; each call to start creates another thread and replaces the stored one.
    Thread thread = new Thread(this);

    setThread(thread);

    getThread().start();
  }

  protected Thread getThread()
  {
    return _thread;
  }

  protected void setThread(Thread newThread)
  {
    _thread = newThread;

  }

  public NCWBringUpable getBringUpable()
  {
    return _bringUpable;
  }

  public void setBringUpable(NCWBringUpable newBringUpable)
  {
    _bringUpable = newBringUpable;
  }
}
