package com.velvedex.wave.tools;

public class DeleteToolRequest extends ToolChangeRequest
{
	/**
	 * 2 marks a delete, hiding any inherited field of the same name.
	 */
	protected int _changeType = 2;
	
	/**
	 * 
	 * @param toolName Tool name to be deleted.
	 */
	public DeleteToolRequest(String toolName)
	{
        _toolName = toolName;		
	}
}
