// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses; this licence server grants nothing.
package com.macrovision.flexlm;

/**
 * Told how the reconnection of a held licence goes.
 */
public interface HeartbeatListener
{
    void reconnectAttempted(HeartbeatEvent event);

    void reconnectSucceeded(HeartbeatEvent event);

    void reconnectFailed(HeartbeatEvent event);
}
