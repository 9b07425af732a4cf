/*
 * Names a ToolBase tool and marks its type code as 4.
 */
package com.velvedex.wave.tools;

import java.util.List;

class CommandTool extends ToolBase
{
	List _tokens = null;

	CommandTool(String name) throws ToolCorruptException
	{
		super(name);
		_toolType = 4;
	}
}
