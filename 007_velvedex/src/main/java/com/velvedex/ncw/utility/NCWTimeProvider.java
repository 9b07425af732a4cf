/*
 * Provides a cached clock that is cheap to read. The lazily created singleton starts one thread
 * that stores System.currentTimeMillis() into a three-slot ring about once per second.
 * getCurrentTime() reads the slot the index points to, so callers see a time up to about one sleep
 * interval old. The index moves to a slot only after that slot has been written. stopLoop() is
 * registered through LoopRegister and ends the loop after the current sleep.
 */
package com.velvedex.ncw.utility;

import com.velvedex.wave.utility.Utility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class NCWTimeProvider
  implements Runnable, LoopCmdListener
{
  protected static NCWTimeProvider _instance = null;
  private boolean _stopLoop = false;
  protected int MAX_SIZE = 3;
  protected long[] _timeStamps = new long[this.MAX_SIZE];
  protected int _currentIndex = 0;
  protected int _sleepTime = 1000;

  private NCWTimeProvider()
  {
    LoopRegister.getInstance().addLoopCmdListener(this);

    // All slots start at the construction time, so getCurrentTime() returns a real time before the
    // thread's first write.
    _timeStamps[0] = System.currentTimeMillis();
    _timeStamps[1] = _timeStamps[0];
    _timeStamps[2] = _timeStamps[0];

    Thread runner = new Thread(this, "NCWTimeProvider");
    runner.start();
  }

  public static synchronized NCWTimeProvider getInstance() {
    if (_instance == null) {
      _instance = new NCWTimeProvider();
    }

    return _instance;
  }

  public long getCurrentTime() {
    return _timeStamps[_currentIndex];
  }

  public String getCurrentTimeAsString()
  {
    long time = getCurrentTime();
    Date date = new Date(time);

    // Style 3 is DateFormat.SHORT for both the date and the time, formatted in the default locale.
    return DateFormat.getDateTimeInstance(3, 3).format(date);
  }

  public String getCurrentTimeAsString(Locale locale) {
    long time = getCurrentTime();
    Date date = new Date(time);

    String str = DateFormat.getDateTimeInstance(3, 3, locale).format(date);

    return str;
  }

  public void run() {
    while (!_stopLoop) {
      // Writes the next slot, then advances the index to it; index cycles 0,1,2,0 with MAX_SIZE 3.
      int next;
      if (_currentIndex >= MAX_SIZE - 1)
        next = 0;
      else {
        next = _currentIndex + 1;
      }

      _timeStamps[next] = System.currentTimeMillis();
      _currentIndex = next;

      try {
        Thread.sleep(_sleepTime);
      } catch (InterruptedException ie) {
        Utility.printStackTrace(ie);
      }
    }
  }

  public void stopLoop() {
    Utility.debug(2, "Stopping NCWTimeProvider...");
    _stopLoop = true;
  }
}
