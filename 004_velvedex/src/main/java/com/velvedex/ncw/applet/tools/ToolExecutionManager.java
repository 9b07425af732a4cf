package com.velvedex.ncw.applet.tools;

import com.velvedex.ncw.applet.tools.parameter.ParameterConverter;
import com.velvedex.ncw.applet.tools.store.ClientToolStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.tools.store.ToolNotFoundException;

/**
 * Handles the execution and control of all tool-related procedures.
 *
 *
 */
public class ToolExecutionManager {

  /**
   * Executes a tool with the specified name. Input is obtained from the
   * corresponding <code>ClientToolStore</code> and
   * <code>ParameterConverter</code> instances, and execution is handled via
   * a <code>ToolExecutor</code> instance.
   *
   * @param toolName <code>String</code> name of the tool to be executed.
   * @param toolData parameter prompt, and other related data.
   *
   */
  public void executeTools(String toolName, NCWToolData toolData) {
    assert (toolName != null) && (toolData != null): "toolName and " +
            "toolData must not be null!";

    // The tool store is taken from the shared singleton manager by key, so every execution uses
    // the same store.
    SingletonManager _storeSinglMgr = StoreSingletonManager.getInstance();
    ClientToolStore toolStore = (ClientToolStore) _storeSinglMgr.
                                                  getSingleton(ToolConstants.
        TOOL_STORE_SINGLETON);

    CompoundTool cmpdTool = null;
    try {
      // Tools are looked up by both name and data source, so the same name can resolve to
      // different tools per data source.
      cmpdTool = toolStore.getTool(toolName, toolData.getDataSource());
      assert cmpdTool != null: "cmpdTool must not be null!";
    }
    catch (ToolNotFoundException tnfe) {
      // A missing tool only prints a stack trace and returns, so the caller gets no signal that
      // nothing ran.
      tnfe.printStackTrace();
      return;
    }

    //  Convert fields results to parameters.
    ParameterConverter converter = new ParameterConverter();
    // Parameters must be converted before execution, because the executor relies on the resolved
    // field values.
    converter.convertParams(cmpdTool, toolData);

    //  Execute tool.
    ToolExecutor executor = new ToolExecutor();
    executor.executeTools(cmpdTool, toolData);
  }
}
