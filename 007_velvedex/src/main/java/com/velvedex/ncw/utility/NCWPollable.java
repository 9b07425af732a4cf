package com.velvedex.ncw.utility;

/**
 * Polled by an NCWPoller, once per sleep time.
 */
public interface NCWPollable
{
    void poll();
}
