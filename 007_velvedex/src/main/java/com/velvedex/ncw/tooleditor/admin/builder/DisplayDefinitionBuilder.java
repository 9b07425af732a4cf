/*
 * Contract for reading one tool component Nova and writing its settings into a ToolDefinition,
 * throwing ToolEditorException when the input is malformed.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

public abstract interface DisplayDefinitionBuilder
{
  public abstract void buildDefinition(Nova paramNova, ToolDefinition paramToolDefinition)
    throws ToolEditorException;
}
