package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

/**
 * Journal-specific <code>DefinitionBuilder</code> implementation.
 * <p>
 * This builds and sets the Journal definition from the Tool nova for display.
 */
class JournalDefinitionBuilder implements DisplayDefinitionBuilder, SQLJournalToolConstants {
    private DefinitionBuilderHelper _helper = new DefinitionBuilderHelper();

    /**
     * Builds the Journal entry if any.
     * <p>
     * Passed <tt>Nova</tt> looks something like:
     *
     * <pre>
     *   { // Journal definition
     *     type = "journal"
     *     properties = { foreach = "true" url = "$(SERVER)/_tb37b/ael/Tool/Controller" }
     *
     *     { // structured Journal entry
     *       type = "structure"
     *     }
     *   }
     * </pre>
     *
     * @param toolComp The Tool component whose properties and components are used to build
     *                 the resulting <code>ToolDefinition</code>
     * @param toolDef  The definition being built
     */
    public void buildDefinition(Nova toolComp, ToolDefinition toolDef) throws ToolEditorException {
        // Only a journal-typed Nova is accepted; any other type is rejected before its properties
        // are read.
        if (!"journal".equals(toolComp.getType())) {
            throw new ToolEditorException("Invalid Journal component Nova:\n" + toolComp);
        }

        try {
            String execForEach = (String) toolComp.getProperty("foreach");
            // Boolean.valueOf yields false for null or any text other than "true" (case ignored),
            // so a malformed flag reads as false.
            toolDef.setJrnlExecForEach(Boolean.valueOf(execForEach));

            // Only the first child is read; with assertions off, any extra structure Novas are
            // silently ignored.
            assert (toolComp.getNovaCount() == 1) : "More than one structure Nova";
            // With no structure child the journal entry on the definition is left as it was.
            if (toolComp.getNovaCount() > 0) {
                Nova structNova = toolComp.getNovaAt(0);
                toolDef.setJrnlEntry(this._helper.flattenStructure(structNova, false));
            }
        } catch (NoSuchItemException nsie) {
            throw new ToolEditorException(nsie);
        }
    }
}
