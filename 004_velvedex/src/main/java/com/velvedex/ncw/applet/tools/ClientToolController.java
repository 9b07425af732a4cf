package com.velvedex.ncw.applet.tools;

/**
 * Holds no state; each call uses a new manager.
 */
public class ClientToolController {
	public ClientToolController() {
	}
	
	/**
	 * Executes the tools named by toolName using a new ToolExecutionManager.
	 */
	public void executeTools(String toolName, NCWToolData toolData) {
		ToolExecutionManager execMgr = new ToolExecutionManager();
		execMgr.executeTools(toolName, toolData);
	}
}
