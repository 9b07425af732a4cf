/*
 * Checked exception Parser.parseReader throws when the trimmed text starts like neither XML nor
 * WAVE data.
 */
package com.velvedex.ncoweb.nova;

public class UnknownFormatException extends Exception
{
    public UnknownFormatException()
    {
    }

    public UnknownFormatException(String message)
    {
        super(message);
    }
}
