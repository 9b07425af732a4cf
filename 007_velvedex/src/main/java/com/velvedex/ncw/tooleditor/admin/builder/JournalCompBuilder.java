package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Journal specific <code>ComponentBuilder</code> implementation.
 * <p>
 * Builds the Journal tool component for ROME and appends this into the ncw tool nova
 */
class JournalCompBuilder implements ComponentBuilder, SQLJournalToolConstants {
    private static final String JOURNAL_PARAM_REGEX =
            "(?:\\%\\w+)" +                         // Locale prompt i.e. %PROMPTNAME
            "|(?:\\@\\w+)" +                        // Host variable i.e. @VARIABLENAME
            "|(?:\\$prompt\\.\\w+)" +            // Prompt parameter i.e. $prompt.PROMPTNAME
            "|(?:\\$selected_rows\\.\\w+)" +    // (Multi)Selected Rows parameter i.e. $selected_rows.FIELDNAME
            "|(?:CONVERSION\\((?:\\@\\w+|\\$\\w+\\.\\w+)\\))"; // Conversion can take other VARIABLE/REPLACEMENT placeholders as parameters i.e. CONVERSION([placeholders])

    /**
     * Compiled once and shared; Pattern is immutable, so every call can make its own Matcher from
     * it.
     */
    private static final Pattern JOURNAL_PARAM_PATTERN = Pattern.compile(JOURNAL_PARAM_REGEX);

    private ComponentBuilderHelper _helper = new ComponentBuilderHelper();

    /**
     * Builds Journal entry if any.
     * <p>
     * Should be added as <code>Nova</code> with the Nova type of <tt>journal</tt>
     * and looks something like:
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
     * @param toolDef  The tool definition used to build the Journal entry
     * @param saveTool The save tool component representing the tool being saved
     */
    public void buildComponent(ToolDefinition toolDef, Nova saveTool) {
        String journalEntry = toolDef.getJrnlEntry();
        // Null and empty entries both mean no journal, so no journal Nova is appended at all and
        // the saved tool carries no journal section.
        if (journalEntry == null || "".equals(journalEntry)) {
            // No Journal entry so nothing to do
            return;
        }

        Nova journalNova = new Nova("journal");
        // Stored as the text "true" or "false", which the definition builder reads back with
        // Boolean.valueOf.
        journalNova.setProperty("foreach", String.valueOf(toolDef.isJrnlExecForEach()));
        journalNova.setProperty("url", "$(SERVER)/_tb37b/ael/Tool/Controller");

        // The matcher must be built over the same string passed below, since the helper uses its
        // match positions to split that text.
        Matcher matcher = JOURNAL_PARAM_PATTERN.matcher(toolDef.getJrnlEntry());
        Nova structNova = new Nova("structure");
        this._helper.convertToStructuredFormat(toolDef.getJrnlEntry(), matcher, structNova);
        journalNova.addNova(structNova);

        // Add the Journal Nova to the Tool definition Nova
        saveTool.addNova(journalNova);
    }
}
