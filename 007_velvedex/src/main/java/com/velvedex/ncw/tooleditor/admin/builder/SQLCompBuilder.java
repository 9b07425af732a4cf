package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

import java.util.regex.Matcher;

/**
 * SQL-specific <code>ComponentBuilder</code> implementation.
 * <p>
 * Builds the SQL tool component for ROME and appends this into the ncw tool nova
 */
class SQLCompBuilder implements ComponentBuilder, SQLJournalToolConstants {
    private ComponentBuilderHelper _helper = new ComponentBuilderHelper();

    /**
     * Builds SQL entry.
     * <p>
     * Should be added as <code>Nova</code> with the Nova type of <tt>sql</tt>
     * and looks something like:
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
     * @param toolDef  The tool definition used to build the SQL command entries
     * @param saveTool The save tool component representing the tool being saved
     */
    public void buildComponent(ToolDefinition toolDef, Nova saveTool) {
        Nova sqlNova = new Nova("sql");
        // Written as "true" or "false" text for Boolean.valueOf on reload.
        sqlNova.setProperty("foreach", String.valueOf(toolDef.isSqlExecForEach()));
        sqlNova.setProperty("url", "$(SERVER)/_tb37b/ael/Tool/Controller");

        // SQL commands use the shared constants pattern, not the journal-only pattern in the
        // journal builder.
        Matcher matcher = SQL_JOURNAL_PARAM_PATTERN.matcher(toolDef.getSqlCommands());
        Nova structNova = new Nova("structure");
        // The matcher and the text passed here must be the same string so match positions line up.
        this._helper.convertToStructuredFormat(toolDef.getSqlCommands(), matcher, structNova);
        sqlNova.addNova(structNova);

        // Add the SQL Nova to the Tool definition Nova
        saveTool.addNova(sqlNova);
    }
}
