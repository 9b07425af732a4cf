package com.velvedex.ncw.configstore;

/**
 * A config store gateway could not read or write the store.
 */
public class StoreAccessGatewayException extends Exception
{
    public StoreAccessGatewayException(String message)
    {
        super(message);
    }

    public StoreAccessGatewayException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public StoreAccessGatewayException(Throwable cause)
    {
        super(cause);
    }
}
