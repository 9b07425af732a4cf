/*
 * Converts a "cmdline" Nova tree into the command settings of a ToolDefinition. buildDefinition
 * first checks the tree's shape with isValidCmdComp. It then reads the foreach flag from the first
 * child and walks every "command" child. Each child's "platform" property picks the pair of
 * ToolDefinition setters that receive the enabled flag and the flattened command text. Flattening
 * is handed to a DefinitionBuilderHelper with braces required, so non-text pieces come back
 * wrapped in {}. Any NoSuchItemException raised by Nova lookups is rethrown as a
 * ToolEditorException.
 */
package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

public class CommandDefinitionBuilder implements DisplayDefinitionBuilder, CommandToolConstants
{
    private DefinitionBuilderHelper _helper;

    /**
     * Package-private, so instances are created inside this package, for example by
     * DisplayDefinitionBuilderFactory.createBuilder.
     */
    CommandDefinitionBuilder()
    {
        this._helper = new DefinitionBuilderHelper();
    }

    public void buildDefinition(Nova toolComp, ToolDefinition toolDef) throws ToolEditorException
    {
        // Validation has to run before setExecForEach, because that method reads child 0 and needs
        // at least one child to exist.
        if (!this.isValidCmdComp(toolComp))
        {
            throw new ToolEditorException(new StringBuffer().append("Invalid Command component Nova:\n").append(toolComp)
                    .toString());
        }
        try
        {
            // The foreach flag is taken only from the first command child; foreach values on later
            // children are ignored.
            this.setExecForEach(toolComp, toolDef);
            for (int i = 0; i < toolComp.getNovaCount(); ++i)
            {
                Nova childCmdNova = toolComp.getNovaAt(i);
                // Boolean.valueOf gives true only for "true" in any letter case; a missing or
                // other value gives false. If two children name the same platform, the later one
                // overwrites the earlier one's settings.
                String platform = (String) childCmdNova.getProperty("platform");
                if ("Windows".equals(platform))
                {
                    String winEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdWinPlaf(Boolean.valueOf(winEnabled));
                    // Only the first grandchild is flattened; it holds the command's structured
                    // text.
                    String winCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdWinCmd(winCmd);
                }
                else if ("Solaris".equals(platform))
                {
                    String solEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdSolPlaf(Boolean.valueOf(solEnabled));
                    String solCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdSolCmd(solCmd);
                }
                else if ("Linux".equals(platform))
                {
                    String linEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdLinPlaf(Boolean.valueOf(linEnabled));
                    String linCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdLinCmd(linCmd);
                }
                else if ("HPUX".equals(platform))
                {
                    String hpuxEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdHpuxPlaf(Boolean.valueOf(hpuxEnabled));
                    String hpuxCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdHpuxCmd(hpuxCmd);
                }
                else if ("AIX".equals(platform))
                {
                    String aixEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdAixPlaf(Boolean.valueOf(aixEnabled));
                    String aixCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdAixCmd(aixCmd);
                }
                else
                {
                    // An unrecognized or missing platform aborts the whole build, but platforms
                    // handled earlier in the loop have already been written to toolDef.
                    if (!("Mac OS X".equals(platform)))
                        throw new ToolEditorException(new StringBuffer()
                                .append("Unrecognized platform: ").append(platform).toString());
                    String macEnabled = (String) childCmdNova.getProperty("enabled");
                    toolDef.setCmdMacPlaf(Boolean.valueOf(macEnabled));
                    String macCmd = this._helper.flattenStructure(childCmdNova.getNovaAt(0), true);
                    toolDef.setCmdMacCmd(macCmd);
                }
            }
        }
        catch (NoSuchItemException nsie)
        {
            throw new ToolEditorException(nsie);
        }
    }

    private void setExecForEach(Nova toolComp, ToolDefinition toolDef) throws NoSuchItemException
    {
        // This assert runs only with assertions enabled; buildDefinition's validation already
        // guarantees at least one child.
        assert (toolComp.getNovaCount() > 0) : new StringBuffer().append("Invalid toolComp:\n").append(toolComp)
                .toString();
        Nova childNova = toolComp.getNovaAt(0);
        String forEach = (String) childNova.getProperty("foreach");
        toolDef.setCmdExecForEach(Boolean.valueOf(forEach));
    }

    private boolean isValidCmdComp(Nova cmdComp)
    {
        if (cmdComp == null)
        {
            return false;
        }
        // A valid tree has type "cmdline", at least one child, and children that are all of type
        // "command"; null input is rejected before any of this.
        if ((!("cmdline".equals(cmdComp.getType()))) || (cmdComp.getNovaCount() <= 0))
        {
            return false;
        }
        for (int i = 0; i < cmdComp.getNovaCount(); ++i)
        {
            Nova childNova = cmdComp.getNovaAt(i);
            if (!("command".equals(childNova.getType())))
            {
                return false;
            }
        }
        return true;
    }
}
