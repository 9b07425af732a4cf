package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class that is responsible for the execution of a 
 * <code>CompoundTool</code>, including some formatting of data 
 * and logic to handle return messages.
 * <br><b>Function:</b><br>
 * <ul>
 * <li>Executes the asynchronous tools as soon as possible. 
 * <li>Executes the synchronous tools as a group - the journal tool must
 * be executed at the same point in the transaction as the SQL tools, which 
 * is as soon possible.
 * <li>Constructs and posts the request Nova to the server.
 * </ul>
 */
public class ToolExecutor implements Runnable {
    /**
     * Map of the synchronous tools to be executed, keyed by tool type.
     */
    private Map _synchToolMap;
    
    /**
     * Data structure that contains resources needed by the tool, 
     * such as record Novas.
     */
    private NCWToolData _toolData;


    /**
     * Default constructor.
     */
    public ToolExecutor() {
        _synchToolMap = new HashMap();
    }

    void executeTools(CompoundTool cmpdTool, NCWToolData toolData) {
	
	//Ensure that the arguments are legal.
	assert cmpdTool != null : "cmpdTool must not be null!";
	assert toolData != null : "toolData must not be null!";

        ClientLogger.log(1, "ToolExecutor", "executeTools", "Executing tools.");
        
	//Sometimes the tools need the record Novas.
        _toolData = toolData;
        
        //Go through the list of tools - execute the asynchronous tools
        //immediately, and leave the synchronous tools to be executed
        //together after that.
        Collection toolColl = cmpdTool.getTools();
	assert toolColl != null : "toolColl must not be null!";
	Iterator it = toolColl.iterator();
	while (it.hasNext()) {
            Tool tool = (Tool)it.next();
	    
	    //If the tool is synchronous, then populate the synchronous
	    //tools map.
	    //If not, then execute the tool.
	    if (tool instanceof SynchronousTool) {
		populateSynchMap(tool);
	    }
	    else {
		tool.setToolData(toolData);
		tool.execute();
	    }
	}
	
	//Now execute all the synchronous tools together, to ensure correct 
	//journalling order.
	//Only do this if the synchronous tools map is not empty!
	if (!_synchToolMap.isEmpty()) {
	    executeSynchTools();
	}
    }

    /**
     * Helper method to execute the synchronous tools in a separate thread.
     */
    private void executeSynchTools() {
        //Start of a new thread to execute the synchronous tools.
        Thread synchToolsThread = new Thread(this);
        synchToolsThread.start();
    }

    /**
     * Runnable method that needs implementing because this class
     * implements the Runnable interface.
     * <p>
     * Executes the SQL tool first, if it exists, and then the remaining
     * synchronous tools. The listeners are told if any execution fails,
     * or once all executions have succeeded.
     */
    public void run() {
	String dataSource;
	ClientLogger.log(1, "Starting Synchronous Tool execution thread.");

	dataSource = _toolData.getDataSource();
        
        //If it exists, execute the SQL tool first.
        SynchronousTool sqlTool = (SynchronousTool)_synchToolMap.get("sql");
        if (sqlTool != null) {
            ((Tool)sqlTool).setToolData(_toolData);
            Map rowsNovaMap = sqlTool.partialExecute();
            Nova respNova = executeTool(rowsNovaMap, dataSource);
            if (!respNovaIsOk(respNova)) {
                notifyToolListeners("sql_tool_denied");
                ClientLogger.log(0,"ToolExecutor",
			"run","SQL tool execution failed!");
                return;
            }
	    //Now execute the journal and whatever other tools exist.
	    //If this fails, then give upp!
	    if (!execNonSqlTools(dataSource)) {
		notifyToolListeners("tool_denied");
		return;
	    }
        }
	else {
	    //There is no SQL tool, so execute the rest.
	    //If this fails, then give upp!
	    if (!execNonSqlTools(dataSource)) {
		notifyToolListeners("tool_denied");
		return;
	    }
        }
        
	//Now notify the listeners if the executions have been successful.
	notifyToolListeners("sql_tool_executed");

    }

    /**
     * Helper method to execute any non-SQL tools.
     * @param dataSource the NCOMS server's name.
     * @return true if the tools' execution is successful, false if not.
     */
    private boolean execNonSqlTools(String dataSource) {
	
	//Ensure that the dataSource argument is OK.
	assert dataSource != null : "null dataSource!";
	
	//Firstly go through all of the remaining tools and execute them.
	Iterator it = _synchToolMap.keySet().iterator();
	while (it.hasNext()) {
	    String toolType = (String)it.next();
	    if (!"sql".equals(toolType)) {
		SynchronousTool tool = (SynchronousTool)_synchToolMap.get(toolType);
		((Tool)tool).setToolData(_toolData);
		Map rowsNovaMap = tool.partialExecute();
		Nova respNova = executeTool(rowsNovaMap, dataSource);
		if (!respNovaIsOk(respNova)) {
		    //Give it up! Any tools left unexecuted will simply be garbage collected.
		    ClientLogger.log(0,"ToolExecutor",
			"execNonSqlTools","Tool execution failed.");
		    return false;
		}
	    }
	}
	return true;
    }
    
    /**
     * Notify the tool listeners of the outcome so that they can perform
     * any tasks necessary to following on from the tool(s) execution.
     * @param command the String that describes what has happened with the
     * tool execution.
     */
    private void notifyToolListeners(String command) {
	
	//Ensure that the arguments are ok.
	assert command != null : "null command!";
	
	List actionListeners = _toolData.getActionListeners();
	if (actionListeners != null) {	
	    for (int i = 0; i < actionListeners.size(); i++) {
		ActionListener listener = 
			(ActionListener)actionListeners.get(i);
		listener.actionPerformed(new ActionEvent(this, 0, command));
	    }
	}
    }


    /**
     * Check to see if the tool execution was successful.
     * @param respNova the server response for the tool(s) execution.
     * @return <code>true</code> if the tool(s) execution was successful,
     * or <code>false</code> if it was not.
     */
    private boolean respNovaIsOk(Nova respNova) {
        
	//Ensure that the argument is correct.
	assert respNova != null : "respNova must not be null!";
	
        //The respNova container should have only one child -
        //the toolExecResp Nova; an empty one means no response came.
        assert respNova.getNovaCount() <= 1 : "More than one toolExecResponse!";
        Nova toolExecResp = (respNova.getNovaCount() > 0) ? respNova.getNovaAt(0) : null;
	
	if (toolExecResp != null && 
	    toolExecResp.getType().equals("commandResponse")) {
	    return false;
	}

        if (toolExecResp == null) {
            ClientLogger.log(0,
		"ToolExecutor","respNovaIsOk", "Received null response from server");
            return false;
        }

        String respStatus;
        for (int i = 0; i < toolExecResp.getNovaCount(); i++) {
            Nova rowNova = toolExecResp.getNovaAt(i);
            respStatus = (String)rowNova.getProperty("result","notOk");
            if (!"ok".equals(respStatus)) {
                return false;
            }
        }

        return true;

    }

   /**
    * Sends the row Novas of a tool to the server as a tool execution
    * request.
    * @param rowsNovaMap the row Novas produced by the tool.
    * @param dataSource the NCOMS server.
    * @return the response Nova from the server.
    */
    private Nova executeTool(Map rowsNovaMap, String dataSource) {
        
	//Ensure that the arguments are correct.
	assert rowsNovaMap != null : "rowsNovaMap must not be null!";
	assert dataSource != null : "null dataSource!";
        
	//Convert the Map to a Collection.
	Collection rowsNovaColl = rowsNovaMap.values();
	
	//Use the ToolCommsManager helper to format the request Nova
	//and transmit it down to the server.
	ToolCommsManager commsMgr = new ToolCommsManager();
	Nova respNova = commsMgr.sendToolExecReqToServer(rowsNovaColl, dataSource);
	
	//Make sure that we have a response Nova.
	assert respNova != null : "respNova must not be null!";
	
	//Return.
        return respNova;
    }
    
    /**
     * Helper method to build up the map of synchronous tools to be executed.
     * @param tool the synchronous tool to be executed.
     */
    private void populateSynchMap(Tool tool) {
	
	//Make sure that the argument is legal.
	assert tool != null : "tool must not be null!";
	
	//Make sure that we have not messed up!
	assert _synchToolMap != null : "_synchToolMap has not been initialised!";
	
	//Store the tool under its type key.
	if (tool instanceof SqlTool) {
	    _synchToolMap.put("sql", tool);
	}
	else if (tool instanceof JournalTool) {
	    _synchToolMap.put("journal", tool);
	}
	else {
	    ClientLogger.log(0, "ToolExecutor", "populateSynchMap", 
		"Unsupported synchronous tool: {0}", new Object[] {tool.getClass()});
	}
    }
}
