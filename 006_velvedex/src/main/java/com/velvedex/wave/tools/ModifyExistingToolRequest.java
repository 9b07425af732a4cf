package com.velvedex.wave.tools;

public class ModifyExistingToolRequest extends ToolChangeRequest
{
	/**
	 * 1 marks a modify, hiding any inherited field of the same name.
	 */
	protected int _changeType = 1;

	public ModifyExistingToolRequest()
	{
		super();
	}

	/**
	 * 
	 * @param toolName Tool name this tool description is for
	 * @param td Container for requested changes.
	 */
	public ModifyExistingToolRequest(String toolName, ToolDescription td)
	{
		_toolName        = toolName;
		_toolDescription = td;
	}
}
