/*
 * Runs a background thread that sleeps for the configured interval and then calls poll() on the
 * assigned pollable, repeating until stopped. The constructor registers the poller with
 * LoopRegister, so a shared stop command reaches it through stopLoop(). The pollable must be set
 * before the first interval ends.
 */
package com.velvedex.ncw.utility;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

public class NCWPoller
  implements Runnable, LoopCmdListener
{
  protected NCWPollable _pollable = null;
  protected Thread _thread = null;
  protected boolean _running = false;
  protected long _sleepTime = 0L;

  public NCWPoller() {
    LoopRegister.getInstance().addLoopCmdListener(this);
  }

  public long getSleepTime() {
    return _sleepTime;
  }

  /**
   * A value of 0 is replaced by 10000 ms. Any other value is stored as given.
   */
  public void setSleepTime(long newSleepTime) {
    if (newSleepTime == 0L) {
      newSleepTime = 10000L;
    }

    _sleepTime = newSleepTime;
  }

  public void start()
  {
    if (!isRunning()) {
      setThread(new Thread(this, "NCWPoller"));
      getThread().start();
    }
  }

  public boolean isRunning() {
    return _running;
  }

  public void setRunning(boolean newRunning) {
    _running = newRunning;
  }

  public Thread getThread() {
    return _thread;
  }

  public void setThread(Thread newThread) {
    _thread = newThread;
  }

  public void stop() {
    setRunning(false);
  }

  public void run() {
    setRunning(true);

    // The running flag is set only at the top of run(), so isRunning() stays false until the
    // thread has actually started.
    while (isRunning()) {
      try {
        Thread.sleep(getSleepTime());
      } catch (InterruptedException InterrEx) {
        LogFile.println("WARNING NCWPoller.run(): Caught InterruptedException. Stopping thread...");
        return;
      }

      // The flag is checked again after waking, so a stop() that arrives during the sleep skips
      // the last poll.
      if (isRunning()) {
        getPollable().poll();
      }
    }
  }

  public NCWPollable getPollable()
  {
    return _pollable;
  }

  public void setPollable(NCWPollable newPollable) {
    _pollable = newPollable;
  }

  public void stopLoop()
  {
    Utility.debug(2, "Stopping NCWPoller...");

    stop();

    // Long sleeps are interrupted so the thread does not outlast the shutdown wait
    if (this._sleepTime > LoopRegister.MAX_WAIT) {
      Thread currentThread = getThread();

      if (currentThread != null)
        currentThread.interrupt();
    }
  }
}
