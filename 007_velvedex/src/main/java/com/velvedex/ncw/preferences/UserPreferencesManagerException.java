package com.velvedex.ncw.preferences;

/**
 * <code>UserPreferencesManagerException</code>'s are raised during exceptional
 * conditions while interacting with the <code>UserPreferencesManager</code>.
 */
public class UserPreferencesManagerException extends Exception
{
	/**
	 * Construct with a message and the underlying cause.
	 */
	public UserPreferencesManagerException(String message, Exception e)
	{
		// Keeps the underlying store exception as the cause so callers can inspect it.
		super(message, e);
	}	
}
