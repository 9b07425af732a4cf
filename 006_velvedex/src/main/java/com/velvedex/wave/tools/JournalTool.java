/*
 * SqlTool subclass whose constructor sets the type code to 3.
 */
package com.velvedex.wave.tools;

class JournalTool extends SqlTool
{
	JournalTool(String name) throws ToolCorruptException
	{
		super(name);
		_toolType = 3;
	}
}
