package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

/**
 * SQL-specific <code>DefinitionBuilder</code> implementation.
 * <p>
 * This builds and sets the SQL definition from the Tool nova for display.
 */
class SQLDefinitionBuilder implements DisplayDefinitionBuilder, SQLJournalToolConstants {
    private DefinitionBuilderHelper _helper = new DefinitionBuilderHelper();

    /**
     * Builds the SQL commands for execution.
     * <p>
     * Passed <tt>Nova</tt> looks something like:
     *
     * <pre>
     *   { // SQL definition
     *     type = "sql"
     *     properties = { foreach = "true" url = "$(SERVER)/_tb37b/ael/Tool/Controller" }
     *
     *     { // structured SQL commands
     *       type = "structure"
     *     }
     *   }
     * </pre>
     *
     * if the flag <i>foreach</i> is set to <tt>true</tt> each command in the structure is
     * executed separately for each row in rowset1, otherwise each command is executed once
     *
     * @param toolComp The Tool component whose properties and components are used to build
     *                 the resulting <code>ToolDefinition</code>
     * @param toolDef  The definition being built
     */
    public void buildDefinition(Nova toolComp, ToolDefinition toolDef) throws ToolEditorException {
        // Only an sql-typed Nova is accepted; other types are rejected before reading properties.
        if (!"sql".equals(toolComp.getType())) {
            throw new ToolEditorException("Invalid SQL component Nova:\n" + toolComp);
        }

        try {
            String execForEach = (String) toolComp.getProperty("foreach");
            // A missing or unrecognised flag becomes false, meaning commands run once.
            toolDef.setSqlExecForEach(Boolean.valueOf(execForEach));

            // Only the first child is used; extra children are ignored when assertions are off.
            assert (toolComp.getNovaCount() == 1) : "More than one structure Nova";
            if (toolComp.getNovaCount() > 0) {
                Nova structNova = toolComp.getNovaAt(0);
                toolDef.setSqlCommands(this._helper.flattenStructure(structNova, false));
            }
        } catch (NoSuchItemException nsie) {
            throw new ToolEditorException(nsie);
        }
    }
}
