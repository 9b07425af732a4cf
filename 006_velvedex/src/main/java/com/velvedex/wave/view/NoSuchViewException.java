/*
 * Checked exception carrying only a message passed to its constructor.
 */
package com.velvedex.wave.view;

public class NoSuchViewException extends Exception
{
    public NoSuchViewException(String s)
    {
        super(s);
    }
}
