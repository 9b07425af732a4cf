package com.velvedex.wave.entity;

/**
 * Thrown when an entity operation failed due to the
 * entity being read only.
 */
public class CantModifyEntityException extends Exception
{
    /**
     * Constructor.
     *
     * @param msg  Error message.
     */
    public CantModifyEntityException(String msg)
    {
        // The message is passed unchanged to Exception for getMessage().
        super(msg);
    }
}
