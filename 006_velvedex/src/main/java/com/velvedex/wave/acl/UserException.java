/*
 * Checked exception that carries only a message string.
 */
package com.velvedex.wave.acl;

public class UserException extends Exception
{
    public UserException(String s)
    {
        super(s);
    }
}
