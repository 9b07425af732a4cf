package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;

/**
 * This class represents a prompt.
 * <p>Prompts are used to allow datapoints, entity filters and other tools to
 * specify user input parameters</p>
 * <p/>
 * <p>Prompts consist of a number of items.
 * <ul><li>name: A prompt has name which is its unique identifier.</li>
 *     <li>prompt value: The value is used by the tool to substitute into the run
 *         time of the tool e.g substitute it in to a datapoint query.</li>
 *     <li>children: Getting more complex. this allows for the definition of a range
 *         of children types, from a static list to a SQL query evaluated at runtime.</li>
 * </ul></p>
 * Each of these sections is an id in the Nova for this prompt.
 * <p>prompt tui="SEVERITIES" value="1 2 3 4 5 " type="choice">
 * <item label="Unknown" value="0" /">
 * <item label="Critical" value="1" /">
 * <item label="Error" value="2" /">
 * <item label="Warning" value="3" /">
 * <item label="Cautionary" value="4" /">
 * <item label="Normal" value="5" /">
 * <item label="Information" value="6" /">
 * </prompt></p>
 * <p>
 * prompt tui="SEVERITIES" value="1 2 3 4 5 " type="sql" sqlCommand="select severity, severity from
 * arsys.status"/>
 * </p>
 */
public class NCWPrompt {


    // prompt attributes
    final static String PARAM_PROMPT_NAME = "name";
    final static String PARAM_PROMPT_VALUE = "value";
    final static String PARAM_PROMPT_TYPE = "type";

    // Prompt choice element definition
    final static String TYPE_SQL_CHOICE = "sql";
    final static String PARAM_SQL_COMMAND = "sqlCommand";
    final static String PARAM_SQL_VALUE_INDEX = "valueIndex";
    final static String PARAM_SQL_LABEL_INDEX = "labelIndex";
    /**
     * Same value as TYPE_CHOICE, so a static choice definition and the prompt type share the name
     * "choice".
     */
    final static String TYPE_STATIC_CHOICE = "choice";


    /**
     * Prompt type that buildPrompt resolves; any other type value is reported as unknown.
     */
    final static String TYPE_CHOICE = "choice";

    /**
     * Held by reference, so callers that change the returned Nova change the stored definition
     * too.
     */
    private Nova _definition;

    /**
     * Construct a new NCWPrompt from a definition
     *
     * @param definition Nova defining this prompt.
     */
    public NCWPrompt(Nova definition) {
        _definition = definition;
    }


    /**
     * getDefinition.
     *
     * @return Nova
     */
    public Nova getDefinition() {
        return _definition;
    }


}
