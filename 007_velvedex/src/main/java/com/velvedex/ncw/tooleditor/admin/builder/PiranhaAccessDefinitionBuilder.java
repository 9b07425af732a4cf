package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

import java.util.Collection;
import java.util.HashSet;

/**
 * Tool-specific <code>DefinitionBuilder</code> implementation.
 * <p>
 * This builds and sets the access definition from the Tool nova for display.
 */
class PiranhaAccessDefinitionBuilder implements DisplayDefinitionBuilder, PiranhaToolConstants {
    /**
     * Builds the access for the tool.
     * <p>
     * Passed <tt>Nova</tt> looks something like:
     *
     * <pre>
     *   {
     *     type = "tool"
     *
     *     properties = { acl = ",ROOT,Administrator" history = "false" }
     *
     *     }
     *
     *     application= "WAVE Server Specification Language"
     *   }
     * </pre>
     *
     * @param toolNova The Tool components whose properties and components are used to build
     *                 the resulting <code>ToolDefinition</code>
     * @param toolDef  The definition being built
     */
    public void buildDefinition(Nova toolNova, ToolDefinition toolDef) throws ToolEditorException {
        // Rejects a null Nova or one with no acl property, so the getProperty call below should
        // find it.
        if (!isValidToolNova(toolNova)) {
            throw new ToolEditorException("Invalid Tool Nova:\n" + toolNova);
        }

        String aclStr;
        try {
            aclStr = (String) toolNova.getProperty("acl");
        } catch (NoSuchItemException nsie) {
            throw new ToolEditorException(nsie);
        }

        // acl comes back in a comma-separated string e.g. "ROOT,Administrator,NOC L2 Operators", likely
        // to have a spurious trailing comma
        String[] acls = aclStr.split(",");
        // A set, so a group listed twice is kept once.
        Collection groups = new HashSet();
        for (int i = 0; i < acls.length; i++) {
            String acl = acls[i];
            if ("".equals(acl)) {
                continue;
            }
            // "*" grants access to all groups, represented by an empty selection
            if ("*".equals(acl)) {
                // Groups gathered before the "*" are discarded; e.g. "ROOT,*" gives an empty
                // selection.
                groups = new HashSet();
                break;
            }

            groups.add(acl);
        }
        toolDef.setAccessGroupsSelected(groups);
    }

    private boolean isValidToolNova(Nova toolNova) {
        if (toolNova != null && toolNova.getProperty("acl", null) != null) {
            return true;
        }

        return false;
    }
}
