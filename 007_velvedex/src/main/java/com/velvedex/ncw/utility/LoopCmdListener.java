/*
 * Implemented by background loops so LoopRegister.stopAll can tell each one to stop.
 */
package com.velvedex.ncw.utility;

public abstract interface LoopCmdListener
{
  public abstract void stopLoop();
}
