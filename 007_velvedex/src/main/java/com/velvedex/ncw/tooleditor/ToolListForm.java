package com.velvedex.ncw.tooleditor;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean of the tool list: the names of all tools, and the name of the tool last
 * deleted.
 */
public class ToolListForm
  extends ActionForm
  {
  private List _toolNames;
  private String _toolName;

  public List getToolNames()
    {
    return _toolNames;
    }

  public void setToolNames(List toolNames)
    {
    _toolNames = toolNames;
    }

  public String getToolName()
    {
    return _toolName;
    }

  public void setToolName(String toolName)
    {
    _toolName = toolName;
    }
  }
