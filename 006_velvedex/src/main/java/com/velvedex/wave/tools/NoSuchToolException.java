package com.velvedex.wave.tools;

public class NoSuchToolException extends Exception
{
	protected String _toolName = null;

	/**
	 * Exception thrown when a tool doesn't exist.
	 * @param message The error message.
	 * @param tool    The name of the tool that doesn't exist.
	 */
	public NoSuchToolException (String message,
	                            String tool)
	{
		// Chains to the message constructor, then records the tool name.
		this (message);
		_toolName = tool;
	}

	/**
	 * Exception thrown when a tool doesn't exist.
	 * @param message The error message.
	 */
	public NoSuchToolException (String message)
	{
		super (message);
	}

	/**
	 * Returns the name of the tool that's missing or null if not specified.
	 */
	public String getToolName()
	{
		return _toolName;
	}

	/**
	 * Leaves both the message and the tool name null.
	 */
	public NoSuchToolException()
	{}
}  // class NoSuchToolException
