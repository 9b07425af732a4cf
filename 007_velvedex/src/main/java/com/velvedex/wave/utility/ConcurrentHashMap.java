package com.velvedex.wave.utility;

/**
 * A hash map that many request threads read and write at once without a lock on the whole
 * map. Like Hashtable it takes no null keys or values.
 */
public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap
{
}
