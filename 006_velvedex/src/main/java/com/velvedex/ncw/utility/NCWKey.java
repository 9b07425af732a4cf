package com.velvedex.ncw.utility;

/**
 * A key made from the natural key elements of an object; equal keys have equal key values.
 */
public interface NCWKey
{
    String keyValue();
}
