package com.velvedex.ncw.tooleditor.admin.builder;

import java.util.regex.Pattern;

/**
 * Names for SQL and journal tools. COMP_URL_VALUE keeps the literal "$(SERVER)" text inside the
 * url property.
 */
public interface SQLJournalToolConstants {

    /** The name of the <code>sql</code> node. */
    String SQL_NODE = "sql";

    /** The name of the <code>journal</code> node. */
    String JOURNAL_NODE = "journal";

    /** The name of the <code>url</code> property. */
    String COMP_URL_PROP = "url";

    /** The value of the <code>url</code> property for journal tools. */
    String COMP_URL_VALUE = "$(SERVER)/_tb37b/ael/Tool/Controller";

    /** The name of the <code>structure</code> node. */
    String STRUCT_NODE = "structure";

    /**
     * This is the regular expression syntax that all of the prompts and
     * variables would follow when used in the SQL or Journal tool components.
     * They essentially include the %... for text fields; the @... for list
     * fields; the $prompt... found in the prompt dialog definitions; the
     * $selected_rows... references and the CONVERSION(...) conversions.
     * 
     * <br>
     * <br>
     * Strings representing these prompts or variables that are broken over
     * lines are not matched.
     */
    String SQL_JOURNAL_PARAM_REGEX = "(?:" + "\\%" // literal percent
            + "\\w" // word char
            + "+" // one or more
            + ")|(?:" + "\\@" // literal @
            + "\\w" // word char
            + "+" // one or more
            + ")|(?:" + "\\$" // literal $
            + "prompt" // literal word: prompt
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + ")|(?:" + "\\$" // literal $
            + "selected_rows" // literal word: selected_rows
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + ")|(?:" + "CONVERSION" // literal word: CONVERSION
            + "\\(" // literal left paren
            + "(?:" // grouping
            + "\\@" // literal @
            + "\\w" // word char or underscore
            + "+" // one or more
            + "|\\$" // or literal $
            + "\\w" // word char or underscore
            + "+" // one or more
            + "\\." // dot (literal period)
            + "\\w" // word char or underscore
            + "+" // one or more
            + ")" // end grouping
            + "\\)" // literal right paren
            + ")"; // end non-capturing group

    Pattern SQL_JOURNAL_PARAM_PATTERN = Pattern.compile(SQL_JOURNAL_PARAM_REGEX);

}
