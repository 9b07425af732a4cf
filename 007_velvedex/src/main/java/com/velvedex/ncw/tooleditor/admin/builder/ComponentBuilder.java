/*
 * Contract for filling a Nova component from a ToolDefinition's settings.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

public interface ComponentBuilder
{
    void buildComponent(ToolDefinition paramToolDefinition, Nova paramNova);
}
