/*
 * Drives a DisplayFormatBuilder over a tool Nova. It builds the name first, then an access section
 * if the tool is a Piranha tool, then calls one build method for each child it recognizes, in
 * child order. Children of unknown type are logged and skipped. The caller reads the result from
 * the builder's getToolDefinition.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

public class DisplayFormatConverter
{
    private DisplayFormatBuilder _builder;

    public DisplayFormatConverter(DisplayFormatBuilder builder)
    {
        this._builder = builder;
    }

    public void convert(Nova toolNova) throws ToolEditorException
    {
        Utility.debug(2, "DisplayFormatConverter.convert(): Building Tool definition...");
        this._builder.buildToolName();
        // A Piranha tool gets an access section before the loop, and gets another one if it also
        // has an "access" child. The compatibility mode is set before that first access build and
        // is not reset by this method.
        if (this.isPiranhaTool(toolNova))
        {
            this._builder.setCompatibilityMode(DisplayFormatBuilder.PIRANHA);
            this._builder.buildAccessSection();
        }
        // Build calls follow the order of the children, and a type that appears twice triggers its
        // build method twice.
        for (int i = 0; i < toolNova.getNovaCount(); ++i)
        {
            String compNodeType = toolNova.getNovaAt(i).getType();
            if ("access".equals(compNodeType))
            {
                this._builder.buildAccessSection();
            }
            else if ("sql".equals(compNodeType))
            {
                this._builder.buildSQLSection();
            }
            else if ("journal".equals(compNodeType))
            {
                this._builder.buildJournalSection();
            }
            else if ("cgiurl".equals(compNodeType))
            {
                this._builder.buildCGISection();
            }
            else if ("cmdline".equals(compNodeType))
            {
                this._builder.buildCommandSection();
            }
            else
            {
                LogFile.println(new StringBuffer()
                        .append("WARNING DisplayFormatConverter.convert() Unrecognized Tool component: ").append(
                                compNodeType).toString());
            }
        }
        Utility.debug(2, "DisplayFormatConverter.convert(): Tool definition built.");
    }

    private boolean isPiranhaTool(Nova toolNova)
    {
        // Any non-null "acl" property marks the tool as a Piranha tool.
        return (toolNova.getProperty("acl", null) != null);
    }
}
