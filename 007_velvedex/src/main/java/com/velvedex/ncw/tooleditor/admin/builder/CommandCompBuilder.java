package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

import java.util.regex.Matcher;

/**
 * An object that can build a command component Nova from a Cherokee-style
 * tool definition.
 *
 */
class CommandCompBuilder implements ComponentBuilder, CommandToolConstants {

  private ComponentBuilderHelper _helper;

  
  public CommandCompBuilder() {
    _helper = new ComponentBuilderHelper();
  }
  
  /**
   * Construct a new, populated cmdline component, and attach it
   * to the specified tool Nova
   *
   */
  public void buildComponent(ToolDefinition toolDef, Nova saveTool) {
    
    // Create the base cmdline Nova
    Nova cmdNova = new Nova("cmdline");

    // Add a command section for each OS/platform
    this.addCmdNode(toolDef, cmdNova, "Windows", toolDef.isCmdWinPlaf(),
                    toolDef.getCmdWinCmd());

    this.addCmdNode(toolDef, cmdNova, "Solaris", toolDef.isCmdSolPlaf(),
                    toolDef.getCmdSolCmd());
    
    this.addCmdNode(toolDef, cmdNova, "Linux", toolDef.isCmdLinPlaf(),
                    toolDef.getCmdLinCmd());
    
    this.addCmdNode(toolDef, cmdNova, "HPUX", toolDef.isCmdHpuxPlaf(),
                    toolDef.getCmdHpuxCmd());
    
    this.addCmdNode(toolDef, cmdNova, "AIX", toolDef.isCmdAixPlaf(),
                    toolDef.getCmdAixCmd());
    
    this.addCmdNode(toolDef, cmdNova, "Mac OS X", toolDef.isCmdMacPlaf(),
                    toolDef.getCmdMacCmd());
    
    saveTool.addNova(cmdNova);
  }
  
  private void addCmdNode(ToolDefinition toolDef,
                          Nova cmdNova, String platform,
                          boolean platfSel, String command) {
    
    Nova cmdNode = new Nova("command");
    
    cmdNode.setProperty("platform", platform);
    cmdNode.setProperty("enabled",
                        Boolean.valueOf(platfSel).toString());
    
    // The for-each flag is tool-wide, so every platform node gets the same value.
    cmdNode.setProperty("foreach",
                        Boolean.valueOf(toolDef.isCmdExecForEach()).toString());
    
    // Create the path node
    Nova cmd = this.convertPath((command == null) ? "" : command);

    cmdNode.addNova(cmd);
    cmdNova.addNova(cmdNode);
  }
  
  /**
   *
   * @param pathText A command path, which may contain the special-case
   *    {$selected_rows.x} fields
   */
  private Nova convertPath(String pathText) {
    
    // Convert the raw command path String to structured format
    Matcher matcher = CMDLINE_PARAM_PATTERN.matcher(pathText);
    Nova pathNova = new Nova("path");
    _helper.convertToStructuredFormat(pathText, matcher, pathNova);

    return pathNova;
  }
}
