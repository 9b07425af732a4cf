package com.velvedex.wave.entity;

/**
 * Thrown when an entity delete operation failed due to other
 * entities depend on this entity.
 */
public class DeleteDependEntityException extends Exception
{
    /**
     * Constructor.
     *
     * @param msg  Error message.
     */
    public DeleteDependEntityException(String msg)
    {
        // The message is passed unchanged to Exception for getMessage().
        super(msg);
    }
}
