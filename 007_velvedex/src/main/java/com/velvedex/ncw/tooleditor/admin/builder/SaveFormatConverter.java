package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

/**
 * Converter for a tool definition into the saved <code>Nova</code> tool format
 * <p>
 * Uses an extension of the Builder pattern with the concrete builder implementations
 * acting as both the product under construction and the builder
 */
public class SaveFormatConverter {
    private SaveFormatBuilder _builder;

    /**
     * Constructor taking <code>SaveFormatBuilder</code> as parameter.
     *
     * @param builder The builder used in building the saved <tt>Nova</tt> representation
     *                of the tool
     */
    public SaveFormatConverter(SaveFormatBuilder builder) {
        this._builder = builder;
    }

    /**
     * Constructs the tool representation.
     * <p>
     * Builds the access section and the components matching the tool type
     *
     * @param toolDefinition The <tt>ToolDefinition</tt> to build
     */
    public void convert(ToolDefinition toolDefinition) throws ToolEditorException {
        // Access is built for every tool type, even one that is then rejected as unrecognised.
        this._builder.buildAccess();

        // the nova does not have type in saved format
        String type = toolDefinition.getTypeField();

        // Type names must match exactly, case included; SQL tools also get a journal section,
        // which the journal builder omits when the entry is empty.
        if ("SQL".equals(type)) {
            this._builder.buildSQL();
            this._builder.buildJournal();
        } else if ("CGI/URL".equals(type)) {
            this._builder.buildCGI();
        } else if ("Command".equals(type)) {
            this._builder.buildCommand();
        } else {
            // The access section has already been built by the time this is thrown.
            throw new ToolEditorException("Unrecognized Tool type: " + type);
        }
    }
}
