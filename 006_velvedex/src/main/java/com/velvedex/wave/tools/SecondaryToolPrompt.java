package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A decorator to convert a tool (menu) Nova and prompt (menu) request
 * into a nvisionplus-like #Tool structure.  We not only convert, but
 * also go off to the ObjectServer to fill out drop-downs specified in
 * our Nova.
 */
class SecondaryToolPrompt extends ToolPrompt {

    /**
     * All conversion state is set up by the ToolPrompt constructor.
     */
    SecondaryToolPrompt(Nova viaTool, PromptMenuRequest viaMenuRequest) throws ToolCorruptException {
        super(viaTool, viaMenuRequest);
    }

    /**
     * Generates the param declaration for a prompt variable, with its
     * name, label, type and optional default value.
     *
     * @see ToolPrompt#generateMenuVariable
     * @see SingularToolPrompt#generateMenuVariable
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
        String promptVariableName = null;
        try {
            promptName = (String) toolNova.getProperty("name");
            promptVariableName = (String) toolNova.getProperty("label");

            // Property values and the default are appended without escaping, so a quote inside a
            // name, label or default ends the quoted field early.
            menuContent.append("param(name=\"$prompt.").append(promptName).append("\",label=\"").append(promptVariableName);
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
     * Generates the param block for a prompt variable whose choices are
     * the children of the given Nova, one choice entry per child.
     *
     * @see ToolPrompt#generateMenuChoice
     * @see SingularToolPrompt#generateMenuChoice
     * @param influentialTool your (the prompt menu) tool Nova management parameters.
     * @param currentMenuRequest the #PromptMenuRequest object containing the browser
     *                           prompt menu request parameters.
     * @param toolDefault default string value to apply for the variable we are
     *                    generating a chooser for. Can be null.
     * @param dataSourceName the datasource we are operating on.
     * @return a #String containing the wave drop down object block
     *         for the required variable within this tool.
     */
    protected Object generateMenuChoice(Nova influentialTool, PromptMenuRequest currentMenuRequest, String toolDefault, String dataSourceName) throws ToolCorruptException, Exception {
        StringBuffer menuContent = new StringBuffer();
        String promptName = null;
        String promptVariableName = null;
        Enumeration children = influentialTool.getNova();
        Nova theChild = null;
        String whatChild = null;
        try {
            promptName = (String) influentialTool.getProperty("name");
            promptVariableName = (String) influentialTool.getProperty("label");
            menuContent.append("param(name=\"$prompt.");
            menuContent.append(promptName);
            menuContent.append("\",");
            menuContent.append("label=\"");
            // Choice prompts always use _NOVA_TYPES[1] regardless of the caller's type, so index 1
            // must stay the choice type in that table.
            menuContent.append(promptVariableName).append("\",type=\"").append(_NOVA_TYPES[1]);
            menuContent.append("\"");

            if (toolDefault != null) {
                menuContent.append(",").append("default").append("=\"");
                menuContent.append(toolDefault).append("\"");
            }
            // The opening brace pairs with the closing brace appended after the loop; an exception
            // in between discards the half-built buffer, so unbalanced output is never returned.
            menuContent.append(")\n{\n");

            while (children.hasMoreElements()) {
                theChild = (Nova) children.nextElement();

                // Only the child's name is used, as the choice name; a child with no name makes
                // processChoiceEntry throw, which is rethrown below as a plain
                // ToolCorruptException.
                whatChild = (String) theChild.getProperty("name");

                processChoiceEntry(menuContent, whatChild, currentMenuRequest);
            }
            menuContent.append("}\n");
        } catch (Exception Ex) {
            Ex.printStackTrace();
            throw (new ToolCorruptException());
        }
        return (menuContent.toString());
    }

    /**
     * Returns a menu for those variables in a tool that will come from the ObjectServer.
     *
     * @param sqlStatement a query whose rows each hold a label and a value.
     * @param currentMenuRequest the menu request object.
     * @param dataSourceName the datasource we are operating on.
     * @return a #String containing the wave drop down object block
     *         for the required variable within this tool.
     * @throws ToolCorruptException if the query gave no result or a row is malformed.
     */
    protected Object generateMenuFromSql(String sqlStatement, PromptMenuRequest currentMenuRequest, String dataSourceName) throws ToolCorruptException, Exception {
        Vector query = null;
        Enumeration results = null;
        StringBuffer menuContent = new StringBuffer();
        String[] choiceArr = null;
        OS osConn = OSFactory.getInstance().getOS(dataSourceName);
        query = osConn.doQuery(sqlStatement);
        // A null result is treated as corrupt, but an empty Vector is not, so a query with no rows
        // still yields an empty param block "{\n}\n".
        if (query == null) {
            throw new ToolCorruptException();
        }
        results = query.elements();
        // Unlike the Nova-driven chooser, this param carries no label or default; its name comes
        // from the inherited _name field rather than from a Nova property, and its type is the
        // literal "dynamicchoice".
        menuContent.append("param(name=\"$prompt.").append(_name);
        menuContent.append("\",type=\"dynamicchoice\")\n{\n");
        while (results.hasMoreElements()) {
            // Each row must be a String[]; any other element type fails here with a
            // ClassCastException, which propagates uncaught because this method has no try block.
            choiceArr = (String[]) results.nextElement();
            processQueryEntry(menuContent, choiceArr, currentMenuRequest);
        }
        menuContent.append("}\n");
        return (menuContent.toString());
    }

    /**
     * Appends a choice entry built from one ObjectServer result row.
     *
     * @param menuChoice the buffer to which the choice is appended.
     * @param queryResult the result row: a label and a value.
     * @param currentMenuRequest our current request object.
     * @throws ToolCorruptException if the row is null or does not hold exactly two columns.
     */
    protected void processQueryEntry(StringBuffer menuChoice, String[] queryResult, PromptMenuRequest currentMenuRequest) throws ToolCorruptException {
        // Exactly two columns are required, label then value; a one- or three-column row aborts
        // the whole menu rather than being skipped.
        if (queryResult != null && queryResult.length == 2) {
            menuChoice.append("choice(label=\"").append(queryResult[0]);
            menuChoice.append("\",value=\"").append(queryResult[1]).append("\")\n");
            return;
        }
        throw new ToolCorruptException();
    }

    /**
     * Appends a named choice entry to the menu.
     *
     * @param menuChoice the buffer to which we append the valid menu
     *        choice data.
     * @param choice the name of the choice.
     * @param currentMenuRequest our current request object.
     * @throws ToolCorruptException if no choice was given.
     */
    protected void processChoiceEntry(StringBuffer menuChoice, String choice, PromptMenuRequest currentMenuRequest) throws ToolCorruptException {
        if (choice == null) {
            throw new ToolCorruptException("No choice found!");
        }
        // The choice text is written verbatim between quotes, with no escaping.
        menuChoice.append("choice(name=\"").append(choice);
        menuChoice.append("\")\n");
    }
}
