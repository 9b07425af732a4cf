/*
 * Checked exception that Nova throws when a requested property is unset or a child to remove is
 * absent.
 */
package com.velvedex.ncoweb.nova;

public class NoSuchItemException extends Exception
{
    public NoSuchItemException()
    {
    }

    public NoSuchItemException(String message)
    {
        super(message);
    }
}
