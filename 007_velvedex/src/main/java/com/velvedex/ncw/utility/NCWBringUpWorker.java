/*
 * Runs one NCWBringUpable.doBringUp call on its own named thread. It registers with LoopRegister
 * when constructed, so stopAll interrupts that thread. setBringUpable must be called before start.
 */
package com.velvedex.ncw.utility;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

public class NCWBringUpWorker
  implements Runnable, LoopCmdListener
{
  protected Thread _thread = null;
  protected NCWBringUpable _bringUpable = null;

  public NCWBringUpWorker()
  {
    LoopRegister.getInstance().addLoopCmdListener(this);
  }

  public void run() {
    try {
      getBringUpable().doBringUp();
    }
    catch (BringUpException bue) {
      // The exception ends run, and with it the thread; nothing retries the bring-up.
      LogFile.println("WARNING NCWBringUpWorker.run(): Caught BringUpException. Stopping thread...");
    }
  }

  public void start()
  {
    Thread thread = new Thread(this, "NCWBringUpWorker");

    setThread(thread);
    getThread().start();
  }

  public void stopLoop() {
    Utility.debug(2, "Stopping NCWBringUpWorker...");
    // Interrupting only signals the thread; the bring-up ends early only if doBringUp reacts to
    // the interrupt.
    if (this._thread != null)
      this._thread.interrupt();
  }

  protected Thread getThread()
  {
    return _thread;
  }

  protected void setThread(Thread newThread) {
    _thread = newThread;
  }

  public NCWBringUpable getBringUpable() {
    return _bringUpable;
  }

  public void setBringUpable(NCWBringUpable newBringUpable) {
    _bringUpable = newBringUpable;
  }
}
