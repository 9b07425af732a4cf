/*
 * Declares a class with a private constructor and no members.
 */
package com.velvedex.wave.entity;

public class AlertDataStore
{
    private AlertDataStore()
    {
    }
}
