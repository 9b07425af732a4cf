package com.velvedex.ncw.applet.tools;

import java.util.Collection;
import java.util.Map;

/*
 * Tool whose internal implementation involve other Tools. The underlying
 * Tools to use depend on (1) this current platform, (2) metadata for
 * which Tools to use.
 */
public interface CompoundTool
{
    /**
     * Gets the name of the compound tool.
     *
     * @return The name of the tool.
     */
    public String getName();

    /**
     * Gets the ACL of the tool.
     *
     * @return The ACL of the tool.
     */
    public String getAcl();

    /**
     * Adds a Tool to the toolset underlying the Compound Tool.
     *
     * @param tool The Tool to add.
     * @return Whether the Tool was added successfully.
     */
    public boolean putTool(Tool tool);

    /**
     * Gets the Tools used by this tool.
     *
     * @return The Collection of Tools.
     */
    public Collection getTools();

    /**
     * Gets the variable params used in the Tool.
     *
     * @return The variables.
     */
    public Collection getVars();

    /**
     * Gets the field params used in the Tool.
     *
     * @return The field.
     */
    public Collection getFields();

    /**
     * Gets the prompt params used in the Tool.
     *
     * @return The prompts.
     */
    public Collection getPrompts();

    /**
     * Replaces the val fields of all Parameter objects contained in the
     * underlying Tool set.
     */
    public void replaceParams(Map params);
}
