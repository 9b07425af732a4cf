package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

/**
 * An Object that knows how to build a save format tool Nova,
 * from a tool definition in Cherokee display format
 *
 */
public class CherokeeSaveFormatBuilder implements SaveFormatBuilder {

  /**
   * The tool name and all other relevant information, in
   * Cherokee-style format
   */
  private ToolDefinition _toolDef;

  private ComponentBuilderFactory _builderFactory;

  private Nova _saveTool;

  /**
   * Create a new instance of SaveFormatBuilder with the
   * specified tool definition
   */
  public CherokeeSaveFormatBuilder(ToolDefinition toolDefinition) {
    _toolDef = toolDefinition;
    _builderFactory = ComponentBuilderFactory.getInstance();

    // The tool Nova exists from construction on, so the build methods can add components in any
    // order.
    buildMainTool();
  }

  private void buildMainTool() {
    // Instantiate the new Nova representing the tool
    _saveTool = new Nova("tool");

    // Set the name on the Nova
    _saveTool.setProperty("name", _toolDef.getNameField());
  }
  
  public void buildAccess() {
    ComponentBuilder compBuilder =
      _builderFactory.createBuilder(ComponentBuilderFactory.ACCESS_COMP_BUILDER);

    // Each build call adds one more child to the same save tool, so calling one twice adds a
    // second copy of that component.
    compBuilder.buildComponent(_toolDef, _saveTool);
  }
  
  public void buildCGI() {
    ComponentBuilder compBuilder =
      _builderFactory.createBuilder(ComponentBuilderFactory.CGI_COMP_BUILDER);

    compBuilder.buildComponent(_toolDef, _saveTool);
  }
  
  public void buildCommand() {
    ComponentBuilder compBuilder =
      _builderFactory.createBuilder(ComponentBuilderFactory.COMMAND_COMP_BUILDER);

    compBuilder.buildComponent(_toolDef, _saveTool);
  }
  
  public void buildJournal() {
    ComponentBuilder compBuilder =
      _builderFactory.createBuilder(ComponentBuilderFactory.JOURNAL_COMP_BUILDER);

    compBuilder.buildComponent(_toolDef, _saveTool);
  }
  
  public void buildSQL() {
    ComponentBuilder compBuilder =
      _builderFactory.createBuilder(ComponentBuilderFactory.SQL_COMP_BUILDER);

    compBuilder.buildComponent(_toolDef, _saveTool);
  }
  
  /**
   * @return a save tool object built from the specified tool definition
   */
  public Nova getSaveTool() {
    return _saveTool;
  }
}
