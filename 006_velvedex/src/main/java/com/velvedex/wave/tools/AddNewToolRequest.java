package com.velvedex.wave.tools;

public class AddNewToolRequest extends ToolChangeRequest
{
	/**
	 * This field hides any field of the same name in ToolChangeRequest; 0 marks an add.
	 */
	protected int _changeType = 0;

	public AddNewToolRequest()
	{
		super();
	}

	/**
	 * 
	 * @param toolName Tool name this tool description is for
	 * @param td Container for requested changes.
	 */
	public AddNewToolRequest(String toolName, ToolDescription td)
	{
		// Sets the inherited fields directly; the other constructor leaves both unset.
		_toolName        = toolName;
		_toolDescription = td;
	}
}
