package com.velvedex.common.license;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

/**
 * Default HeartbeatListener implementation.
 *
 */

public class DefaultHeartBeatListener implements HeartbeatListener
{
  /**
   * Notification that a reconnect has been attempted.
   *
   * @param evt The event that triggered the heart beat check
   */
  public void reconnectAttempted(HeartbeatEvent evt)
  {
    // Throws NullPointerException if the event carries no feature; output goes only to standard
    // out.
    System.out.println("reconnectAttempted for License of feature " +
      evt.getFeature().getName());
  }


  /**
   * Notification that a reconnect has succeeded.
   *
   * @param evt The event that triggered the HeartbeatListener.reconnectSucceeded
   * method to be called
   */
  public void reconnectSucceeded(HeartbeatEvent evt)
  {
    // Same message pattern as reconnectAttempted, so the log lines for one feature can be matched
    // up.
    System.out.println("reconnectSucceeded for License of feature " +
      evt.getFeature().getName());
  }


  /**
   * Notification that a reconnect has failed.
   *
   * @param evt The HeartbeatEvent that triggered a call to the reconnectFailed
   * method
   */
  public void reconnectFailed(HeartbeatEvent evt)
  {
    // Nothing is retried or escalated here; a failed reconnect is only reported.
    System.out.println("reconnectFailed for License of feature " +
      evt.getFeature().getName());
  }
}
