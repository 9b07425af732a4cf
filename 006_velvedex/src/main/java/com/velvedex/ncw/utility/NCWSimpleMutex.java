package com.velvedex.ncw.utility;

/**
 * A lock that is either free or held. It is not reentrant: a thread that holds it and acquires
 * it again waits, and release frees it whoever holds it.
 */
public class NCWSimpleMutex
{
    protected boolean _held = false;

    public synchronized void acquire() throws InterruptedException
    {
        while (_held)
        {
            wait();
        }
        _held = true;
    }

    public synchronized void release()
    {
        _held = false;
        notify();
    }
}
