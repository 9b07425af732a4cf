package com.velvedex.ncw.applet.tools;

import java.util.Collection;
import java.util.Map;

/**
 * Abstract representation of a tool.
 *
 *
 */
public interface Tool {

  /**
   * Execute the tool; complete the execution of tool (request parameters via
   * helper module), and act on the command (eg. SQL, CGIURL etc)
   * appropriately.
   *
   */
  void execute();


  boolean isEnabled();
  /**
   * Takes the chosen values keyed by parameter name, and substitutes them into the tool's command.
   */
  void replaceParams(Map choices);
  Collection getVars();
  Collection getFields();
  Collection getPrompts();
  /**
   * The tool data must be set before execution, since it carries the data source, table model and
   * listeners.
   */
  void setToolData(NCWToolData toolData);
}
