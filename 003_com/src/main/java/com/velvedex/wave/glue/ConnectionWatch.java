package com.velvedex.wave.glue;

/**
 * Description:  A simple interface to let Sessions know that there is someone
 * watching.
 */

public interface ConnectionWatch
{
    /**
     * Returns whether the connection was re-established; callers decide what to do with the
     * result.
     */
    boolean reconnect();
}
