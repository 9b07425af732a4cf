package com.velvedex.wave.tools;

/**
 * An instance of ToolChangeRequest defines a set of tool definitions in some
 * change.
 *
 */
public abstract class ToolChangeRequest
{
	protected ToolDescription _toolDescription = null;

	protected String _toolName = null;

	/**
	 * Defaults to 0, which equals ADD_NEW_TOOL.
	 */
	protected int _changeType = 0;

	public static final int ADD_NEW_TOOL = 0;

	public static final int MODIFY_TOOL = 1;

	public static final int DELETE_TOOL = 2;

	/**
	 * Create a new tool change request.
	 * @param toolName the tool name of the tool source that is to change.
	 * @param toolDescription the tool description of the request.
	 */
	public ToolChangeRequest(String toolName, ToolDescription toolDescription)
	{
	}

	public ToolChangeRequest()
	{
	}

	/**
	 * Get the name of the tool for a request.
	 * @return  tool name of request.
	 */
	public String getName()
	{
		return _toolName;
	}

	/**
	 * Get the tool description of the request.
	 * @return  tool description of request.
	 */
	public ToolDescription getToolDescription()
	{
		return _toolDescription;
	}

	/**
	 * Returns the type of this tool change request. Defined by one of the
	 * types ADD_NEW_TOOL, MODIFY_TOOL, DELETE_TOOL.
	 * @return  the type of the change request.
	 * @see #ADD_NEW_TOOL
	 * @see #MODIFY_TOOL
	 * @see #DELETE_TOOL
	 */
	public int getType()
	{
		return _changeType;
	}
}
