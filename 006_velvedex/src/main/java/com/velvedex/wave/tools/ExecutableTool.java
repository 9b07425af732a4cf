/*
 * Names a ToolBase tool and overwrites its type code with 2.
 */
package com.velvedex.wave.tools;

import java.util.List;

class ExecutableTool extends ToolBase
{
	List _tokens = null;

	ExecutableTool(String name) throws ToolCorruptException
	{
		super(name);
		_toolType = 2;
	}
} // ExecutableTool
