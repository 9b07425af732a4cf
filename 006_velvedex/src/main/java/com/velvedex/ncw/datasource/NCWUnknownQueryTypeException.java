/*
 * Data source exception that carries only a message.
 */
package com.velvedex.ncw.datasource;

public class NCWUnknownQueryTypeException extends NCWDataSourceException
{
    public NCWUnknownQueryTypeException(String message)
    {
        super(message);
    }
}
