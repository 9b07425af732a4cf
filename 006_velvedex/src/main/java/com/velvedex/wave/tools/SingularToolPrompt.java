package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A decorator to convert a tool (menu) Nova and prompt (menu) request
 * into a nvisionplus-like #Tool structure.  Each choice becomes a
 * tool of its own that assigns the chosen value.
 */
class SingularToolPrompt extends ToolPrompt {

    SingularToolPrompt(Nova viaTool, PromptMenuRequest viaMenuRequest) throws ToolCorruptException {
        super(viaTool, viaMenuRequest);
    }

    /**
     * Generates the param declaration for a prompt variable, with its
     * name, type and optional default value.
     *
     * @see ToolPrompt#generateMenuVariable
     * @see SecondaryToolPrompt#generateMenuVariable
     * @param toolNova your (the prompt menu) tool Nova management parameters.
     * @param menuRequest the #PromptMenuRequest object containing the browser
     *                    prompt menu request parameters.
     * @param toolDefault default string value. Can be null.
     * @param typeId what type of variable are we.
     * @param dataSourceName the datasource we are operating on.
     * @return a #String containing the requested ObjectServer input prompt.
     * @throws ToolCorruptException if the Nova could not be read.
     */
    protected Object generateMenuVariable(Nova toolNova, PromptMenuRequest menuRequest, String toolDefault, int typeId, String dataSourceName) throws ToolCorruptException {
        StringBuffer menuContent = new StringBuffer();
        String promptName = null;
        try {
            promptName = (String) toolNova.getProperty("name");
            menuContent.append("param(name=\"$prompt.").append(promptName);
            // Unlike SecondaryToolPrompt, no label is emitted here; typeId must be a valid index
            // into _NOVA_TYPES or the catch turns the error into ToolCorruptException.
            menuContent.append("\",type=\"").append(_NOVA_TYPES[typeId]).append("\"");
            if (toolDefault != null) {
                menuContent.append(",").append("default").append("=\"");
                menuContent.append(toolDefault).append("\"");
            }
            menuContent.append(")\n");
        } catch (Exception Ex) {
            Ex.printStackTrace();
            throw (new ToolCorruptException());
        }
        return (menuContent.toString());
    }

    /**
     * Generates one tool block per child of the given Nova, using the
     * child's name as both label and assigned value.
     *
     * @see ToolPrompt#generateMenuChoice
     * @see SecondaryToolPrompt#generateMenuChoice
     * @param influentialTool your (the prompt menu) tool Nova management parameters.
     * @param currentMenuRequest the #PromptMenuRequest object containing the browser
     *                           prompt menu request parameters.
     * @param toolDefault default string value to apply for the variable we are
     *                    generating a chooser for. Can be null.
     * @param dataSourceName the datasource we are operating on.
     * @return a #String containing the generated tool blocks.
     */
    protected Object generateMenuChoice(Nova influentialTool, PromptMenuRequest currentMenuRequest, String toolDefault, String dataSourceName) throws ToolCorruptException {
        StringBuffer menuContent = new StringBuffer();
        Enumeration children = null;
        String[] menuChoice = new String[2];
        String labelBit = null;
        Nova theChild = null;
        children = influentialTool.getNova();
        try {
            while (children.hasMoreElements()) {
                theChild = (Nova) children.nextElement();
                labelBit = (String) theChild.getProperty("name");
                // Label and assigned value are both the child's name, so the menu shows exactly
                // what gets assigned.
                menuChoice[0] = labelBit;
                menuChoice[1] = labelBit;
                // The same two-element array is reused for every child; processQueryEntry copies
                // its contents into the buffer before the next iteration overwrites them.
                processQueryEntry(menuContent, menuChoice, currentMenuRequest, dataSourceName);
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
            throw (new ToolCorruptException());
        }
        return (menuContent.toString());
    }

    /**
     * Returns one tool block per row of the ObjectServer query result.
     *
     * @param sqlStatement a query whose rows each hold a label and a value.
     * @param currentMenuRequest the menu request object.
     * @param dataSourceName the datasource we are operating on.
     * @return a #String containing the generated tool blocks.
     * @throws ToolCorruptException if the query gave no result or a row is malformed.
     */
    protected Object generateMenuFromSql(String sqlStatement, PromptMenuRequest currentMenuRequest, String dataSourceName) throws ToolCorruptException, Exception {
        Vector query = null;
        Enumeration results = null;
        StringBuffer bufferMenu = new StringBuffer();
        String[] result = null;
        OS osConn = OSFactory.getInstance().getOS(dataSourceName);
        query = osConn.doQuery(sqlStatement);
        if (query == null) {
            throw new ToolCorruptException();
        }
        results = query.elements();
        // With no wrapping param block, an empty result produces an empty string rather than an
        // empty block.
        while (results.hasMoreElements()) {
            result = (String[]) results.nextElement();
            processQueryEntry(bufferMenu, result, currentMenuRequest, dataSourceName);
        }
        return (bufferMenu.toString());
    }

    /**
     * Appends a tool block for one result row: the tool is labelled with
     * the first column and assigns the second column to the prompt
     * variable before the menu content.
     *
     * @param menuChoice the buffer to which the tool block is appended.
     * @param result the result row: a label and a value.
     * @param currentMenuRequest our current request object.
     * @param dataSourceName the datasource we are operating on.
     * @throws ToolCorruptException if an argument is null or the row does not
     *         hold exactly two columns.
     */
    protected void processQueryEntry(StringBuffer menuChoice, String[] result, PromptMenuRequest currentMenuRequest, String dataSourceName) throws ToolCorruptException {
        String toolName = null;
        String useJournal = null;
        // These checks run before any append, so a rejected call leaves the buffer unchanged.
        if ((menuChoice == null) || (result == null) || (currentMenuRequest == null)) {
            throw new ToolCorruptException();
        }
        toolName = currentMenuRequest.getToolName();
        currentMenuRequest.getRequestMethod();
        useJournal = currentMenuRequest.getUseJournal() ? "true" : "false";
        // The column count is checked after reading the request but still before appending, so a
        // malformed row adds nothing to the buffer.
        if (result.length != 2) {
            throw new ToolCorruptException();
        }
        menuChoice.append("tool(name=\"").append(toolName).append("\",label=\"");
        menuChoice.append(result[0]);
        menuChoice.append("\",useJournal=\"").append(useJournal);
        String targetUrl = null;
        // The target URL is appended between useJournal and the optional tool params; the exact
        // text it writes is not shown here.
        appendTargetUrl(currentMenuRequest, menuChoice, dataSourceName);
        // The separating comma is written only when there are tool params, so an empty list leaves
        // no trailing comma.
        if (currentMenuRequest.getToolParamsSize() != 0) {
            menuChoice.append(",");
            currentMenuRequest.printToolParams(menuChoice, false);
        }
        // Each row opens two braces, one for the tool and one for the assign and menu content;
        // both close on the last line of this method.
        menuChoice.append(")\n{\n");
        menuChoice.append("assign(name=\"$prompt.").append(currentMenuRequest.getAssignName());
        menuChoice.append("\",value=\"").append(result[1]).append("\")\n");
        // The request's menu content is generated again for every row, so a result of N rows
        // embeds it N times.
        menuChoice.append(currentMenuRequest.getMenuContent(dataSourceName)).append("}\n}\n");
    }
}
