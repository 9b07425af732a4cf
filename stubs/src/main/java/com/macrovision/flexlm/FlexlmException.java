// Stand-in for the licence server client library (com.macrovision.flexlm), which no registry serves.
// Only what the project's code uses; this licence server grants nothing.
package com.macrovision.flexlm;

/**
 * Thrown when the licence server refuses a request.
 */
public class FlexlmException extends Exception
{
    public FlexlmException(String message)
    {
        super(message);
    }
}
