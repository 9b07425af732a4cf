/*
 * Runs the tools of a compound tool: tools that are not SynchronousTool instances execute at once
 * on the calling thread, while SQL and journal tools are stored in a map under the keys "sql" and
 * "journal" and then run on a new background thread. That thread sends each tool's row map to the
 * server through ToolCommsManager, checks the reply and reports the outcome to the tool data's
 * action listeners as "sql_tool_executed", "sql_tool_denied" or "tool_denied". The map and tool
 * data are instance state shared with the thread, so executeTools must fill them before run reads
 * them.
 */
package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.AEL;
import com.velvedex.wave.applets.ael.data.Context;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for scanning through tool components and executing
 * them. Synchronous tools (SQL and journal) are run together on a separate thread.
 */
public class ToolExecutor implements Runnable {

    /**
     * Holds at most one tool per key, so a second SQL or journal tool replaces the first; nothing
     * clears it, so a reused executor keeps tools from earlier calls.
     */
    private Map _synchToolMap = new HashMap();
    /**
     * Written by executeTools and read later by the background thread.
     */
    private NCWToolData _toolData;

    void executeTools(CompoundTool cmpdTool, NCWToolData toolData) {
        assert (cmpdTool != null) : "cmpdTool must not be null!";
        assert (toolData != null) : "toolData must not be null!";

        ClientLogger.log(2, "ToolExecutor", "executeTools", "Executing tools.");

        _toolData = toolData;
        Collection toolColl = cmpdTool.getTools();
        assert (toolColl != null) : "toolColl must not be null!";
        Iterator it = toolColl.iterator();
        Tool tool = null;
        while (it.hasNext()) {
            tool = (Tool) it.next();
            // Synchronous tools are only collected here; every other tool gets the tool data and
            // executes immediately, in the collection's iteration order.
            if (tool instanceof SynchronousTool) {
                populateSynchMap(tool);
            } else {
                tool.setToolData(toolData);
                tool.execute();
            }
        }
        // The thread starts only after the loop, so both synchronous tools are already in the map
        // when run reads it.
        if (!_synchToolMap.isEmpty()) {
            executeSynchTools();
        }
    }


    private void executeSynchTools() {
        Thread synchToolsThread = new Thread(this);
        synchToolsThread.start();
    }

    public void run() {
        // Check for JOURNAL tool marked as forced, and if so,
        // run that alone for the BAC.
        JournalTool journalTool = (JournalTool) _synchToolMap.get("journal");
        // A forced journal takes the other path, where journal rows are collected before the SQL
        // tool runs.
        if (journalTool != null && journalTool.hasForcedJournal()) {
            runForBAC();
            return;
        }

        ClientLogger.log(2, "Starting Synchronous Tool execution thread.");

        SynchronousTool sqlTool = (SynchronousTool) _synchToolMap.get("sql");
        Map novaMap = null;
        Map journalNovaMap = null;
        if (sqlTool != null) {
            ((Tool) sqlTool).setToolData(_toolData);
            // Collects the rows for the SQL tool
            journalNovaMap = novaMap = sqlTool.partialExecute();
            // The SQL rows go to the server first; if they are refused, the journal is never sent.
            Nova respNova = executeTool(novaMap, ((AEL) _toolData.getAelApplet()).getContext());
            if (!respNovaIsOk(respNova)) {
                notifyToolListeners("sql_tool_denied");
                ClientLogger.log(0, "ToolExecutor", "run", "SQL tool execution failed!");
                return;
            }
            // The journal is built from the SQL map's keys; for example, an SQL map with two row
            // keys gives the journal an array of those two key strings.
            if (!execNonSqlTools(journalNovaMap)) {
                notifyToolListeners("tool_denied");
                return;
            }
        } else {
            // Without an SQL tool there are no SQL rows, so the journal gets an empty row map.
            journalNovaMap = new HashMap();
            if (!execNonSqlTools(journalNovaMap)) {
                notifyToolListeners("tool_denied");
                return;
            }
        }
        notifyToolListeners("sql_tool_executed");
    }

    private void runForBAC() {
        ClientLogger.log(2, "Starting BAC Synchronous Tool execution thread.");
        _toolData.getDataSource();

        Map novaMap = null;
        Map journalNovaMap = null;

        SynchronousTool journalTool = (SynchronousTool) _synchToolMap.get("journal");
        // Run Journal first, if present.
        if (journalTool != null) {
            ((Tool) journalTool).setToolData(_toolData);
            // Journal rows are gathered before any SQL runs; a null map means the user cancelled,
            // and the thread ends without notifying listeners.
            journalNovaMap = novaMap = journalTool.partialExecute();

            if (novaMap == null) {
                ClientLogger.log(2, "ToolExecutor", "runForBAC", "Tool execution cancelled");
                return;
            }
        }

        SynchronousTool sqlTool = (SynchronousTool) _synchToolMap.get("sql");
        if (sqlTool != null) {
            ((Tool) sqlTool).setToolData(_toolData);
            // Collects the rows for the SQL tool
            novaMap = sqlTool.partialExecute();
            // If the SQL request fails here, the journal rows collected above are never sent.
            Nova respNova = executeTool(novaMap, ((AEL) _toolData.getAelApplet()).getContext());
            if (!respNovaIsOk(respNova)) {
                notifyToolListeners("sql_tool_denied");
                ClientLogger.log(0, "ToolExecutor", "runForBAC", "SQL tool execution failed!");
                return;
            }
        }

        // Journal rows are sent last, only after the SQL tool, if any, succeeded.
        if (journalNovaMap != null) {
            Nova respNova = executeTool(journalNovaMap, ((AEL) _toolData.getAelApplet()).getContext());
            if (!respNovaIsOk(respNova)) {
                notifyToolListeners("tool_denied");
                ClientLogger.log(0, "ToolExecutor", "runForBAC", "Journal tool execution failed!");
                return;
            }
        }

        notifyToolListeners("sql_tool_executed");
    }

    private boolean execNonSqlTools(Map journalNovaMap) {
        assert (journalNovaMap != null) : "null journalNovaMap!";

        // Keys become strings through toString, in the map's own iteration order, which HashMap
        // does not fix.
        Object[] keysArray = journalNovaMap.keySet().toArray();
        String[] rowsNova = new String[journalNovaMap.size()];
        Map rowsNovaMap = null;

        for (int i = 0; i < rowsNova.length; i++) {
            rowsNova[i] = keysArray[i].toString();
        }

        SynchronousTool tool = null;
        // Every key except "sql" is run; with the keys populateSynchMap stores, that is only the
        // journal. The first failed response stops the loop and returns false.
        for (Iterator it = _synchToolMap.keySet().iterator(); it.hasNext();) {
            String toolType = (String) it.next();
            if (!"sql".equals(toolType)) {
                tool = (SynchronousTool) _synchToolMap.get(toolType);
                ((Tool) tool).setToolData(_toolData);
                JournalTool journalTool = (JournalTool) _synchToolMap.get("journal");
                // Execute non-SQL tools, in this case only the JOURNAL tool
                if (toolType.equals("journal")) {
                    // The journal gets the SQL row keys instead of building its own rows, so an
                    // empty key array gives it no SQL rows to refer to.
                    rowsNovaMap = journalTool.partialExecute(rowsNova);
                } else {
                    // This currently doesn't have a clause, since
                    // the only other tool is the journal
                    rowsNovaMap = tool.partialExecute();
                }
                Nova respNova = executeTool(rowsNovaMap, ((AEL) _toolData.getAelApplet()).getContext());
                if (!respNovaIsOk(respNova)) {
                    ClientLogger.log(0, "ToolExecutor", "execNonSqlTools", "Tool execution failed.");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Listeners are called on the background thread, each with an ActionEvent whose source is this
     * executor and whose id is 0.
     */
    private void notifyToolListeners(String command) {
        assert (command != null) : "null command!";
        List actionListeners = _toolData.getActionListeners();
        if (actionListeners != null) {
            ActionListener listener = null;
            for (int i = 0; i < actionListeners.size(); i++) {
                listener = (ActionListener) actionListeners.get(i);
                listener.actionPerformed(new ActionEvent(this, 0, command));
            }
        }
    }

    /**
     * checks for errors in the response object received from the server.
     */
    private boolean respNovaIsOk(Nova respNova) {
        assert (respNova != null) : "respNova must not be null!";
        // The reply must wrap exactly one tool execution response; only that first child is
        // inspected below.
        assert (respNova.getNovaCount() == 1) : "More than one toolExecResponse!";

        Nova toolExecResp = respNova.getNovaAt(0);

        // A child of type "commandResponse" is treated as a refusal whatever it contains.
        if (toolExecResp != null && toolExecResp.getType().equals("commandResponse")) {
            return false;
        } else if (toolExecResp == null) {
            ClientLogger.log(0, "ToolExecutor", "respNovaIsOk",
                    "Received null response from server");
            return false;
        }

        Nova rowNova;

        // Each row child must have result "ok"; a row lacking the property defaults to "notOk" and
        // fails, while a response with no row children passes.
        for (int i = 0; i < toolExecResp.getNovaCount(); i++) {
            rowNova = toolExecResp.getNovaAt(i);
            String respStatus = (String) rowNova.getProperty("result", "notOk");
            if (!"ok".equals(respStatus)) {
                return false;
            }
        }
        return true;
    }

    private Nova executeTool(Map rowsNovaMap, Context context) {
        assert (rowsNovaMap != null) : "rowsNovaMap must not be null!";
        assert (context != null) : "null context!";

        // Only the map's values are sent; the keys matter only as the journal's row references.
        Collection rowsNovaColl = rowsNovaMap.values();
        // A fresh comms manager is made for each request, so no connection state is kept between
        // tools.
        ToolCommsManager commsMgr = new ToolCommsManager();

        Nova respNova = commsMgr.sendToolExecReqToServer(rowsNovaColl, context);
        assert (respNova != null) : "respNova must not be null!";
        return respNova;
    }

    private void populateSynchMap(Tool tool) {
        assert (tool != null) : "tool must not be null!";
        assert (_synchToolMap != null) : "_synchToolMap has not been initialised!";
        // Any other SynchronousTool subtype is logged and dropped, so it is never executed.
        if (tool instanceof SqlTool) {
            _synchToolMap.put("sql", tool);
        } else if (tool instanceof JournalTool) {
            _synchToolMap.put("journal", tool);
        } else {
            ClientLogger.log(0, "ToolExecutor",
                    "populateSynchMap", "Unsupported synchronous tool: {0}",
                    new Object[]{tool.getClass()});
        }
    }
}
