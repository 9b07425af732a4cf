/*
 * Process-wide list of loop listeners. NCWPoller, NCWBringUpWorker and NCWTimeProvider add
 * themselves on construction, and stopAll asks each listener to stop.
 */
package com.velvedex.ncw.utility;

import java.util.ArrayList;
import java.util.List;

public class LoopRegister
{
  public static final long MAX_WAIT = 15000L;
  private static LoopRegister _instance;
  private List _cmdListeners = new ArrayList();

  private LoopRegister() {
  }
  public static synchronized LoopRegister getInstance() {
    if (_instance == null) _instance = new LoopRegister();
    return _instance;
  }

  public void addLoopCmdListener(LoopCmdListener listener) {
    _cmdListeners.add(listener);
  }

  public boolean removeLoopCmdListener(LoopCmdListener listener) {
    return _cmdListeners.remove(listener);
  }

  /**
   * Walks from the last entry down, so the newest listeners stop first. A listener that removes
   * itself during stopLoop does not shift the entries still to be visited.
   */
  public void stopAll() {
    for (int i = this._cmdListeners.size() - 1; i >= 0; i--)
      ((LoopCmdListener)_cmdListeners.get(i)).stopLoop();
  }
}
