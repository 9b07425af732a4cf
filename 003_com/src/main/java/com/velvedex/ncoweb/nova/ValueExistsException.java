/*
 * Checked exception Nova.addBeforeNova throws when the Nova to insert is already a child.
 */
package com.velvedex.ncoweb.nova;

public class ValueExistsException extends Exception
{
    public ValueExistsException()
    {
    }

    public ValueExistsException(String message)
    {
        super(message);
    }
}
