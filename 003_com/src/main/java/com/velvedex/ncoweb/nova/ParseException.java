/*
 * Checked exception Parser.parseReader throws when text fails to parse, e.g. carrying a
 * SAXException's text.
 */
package com.velvedex.ncoweb.nova;

public class ParseException extends Exception
{
    public ParseException()
    {
    }

    public ParseException(String message)
    {
        super(message);
    }
}
