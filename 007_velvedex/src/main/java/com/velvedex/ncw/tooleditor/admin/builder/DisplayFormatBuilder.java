/*
 * Step-by-step builder interface driven by DisplayFormatConverter, with one method per tool
 * section that adds to a ToolDefinition read back at the end. PIRANHA is a mode token the
 * converter passes to setCompatibilityMode before building an access section for tools that carry
 * an "acl" property.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

public abstract interface DisplayFormatBuilder
{
  public static final BuilderCompatibilityMode PIRANHA = new BuilderCompatibilityMode();

  public abstract void buildToolName()
    throws ToolEditorException;

  public abstract void buildAccessSection()
    throws ToolEditorException;

  public abstract void buildSQLSection()
    throws ToolEditorException;

  public abstract void buildJournalSection()
    throws ToolEditorException;

  public abstract void buildCGISection()
    throws ToolEditorException;

  public abstract void buildCommandSection()
    throws ToolEditorException;

  /**
   * Returns the definition built up by the earlier build calls.
   */
  public abstract ToolDefinition getToolDefinition();

  public abstract void setCompatibilityMode(BuilderCompatibilityMode paramBuilderCompatibilityMode);
}
