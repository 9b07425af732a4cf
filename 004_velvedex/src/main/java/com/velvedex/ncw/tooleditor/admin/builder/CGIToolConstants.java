package com.velvedex.ncw.tooleditor.admin.builder;

import java.util.regex.Pattern;

/**
 * Element, attribute and value names for CGI/URL tools. The method attribute takes one of the four
 * CGIURL_METHOD values, and a target of "_blank" opens a separate window per selected row.
 */
public interface CGIToolConstants {

    /** The name of the <code>cgiurl</code> node. */
    String CGIURL_NODE = "cgiurl";

    /** The name of the <code>windowforeach</code> attribute. */
    String CGIURL_WINFOREACH_PROP = "windowforeach";

    /** The name of the <code>target</code> attribute. */
    String CGIURL_TARGET_PROP = "target";

    /** Value indicating unique target per each selected row. */
    String CGIURL_TARGET_BLANK_VALUE = "_blank";

    /** The name of the <code>method</code> attribute. */
    String CGIURL_METHOD_PROP = "method";

    /** the METHOD=GET method value. */
    String CGIURL_METHOD_GET_VALUE = "GET";

    /** The METHOD=POST method value. */
    String CGIURL_METHOD_POST_VALUE = "POST";

    /** The cgiSpecWin method to do a CGI window. */
    String CGIURL_METHOD_SPECWIN_VALUE = "cgiSpecWin";

    /** The cgiNewWin method to do a CGI window. */
    String CGIURL_METHOD_NEWWIN_VALUE = "cgiNewWin";

    /** The name of the <code>url</code> node. */
    String URL_NODE = "url";

    /** The name of the <code>query</code> node. */
    String QUERY_NODE = "query";

    /**
     * This is the regular expression syntax that all of the prompts and
     * variables would follow when used in the CGI/URL tool components. They
     * essentially include the {%...} for text fields; the {@...} for list
     * fields; the {$prompt...} found in the prompt dialog definitions; the
     * {$selected_rows...} references and the {CONVERSION(...)} conversions.
     * 
     * <br>
     * <br>
     * Strings representing these prompts or variables that are broken over
     * lines are not matched.
     */
    String CGI_PARAM_REGEX = "(?:" // start non-capturing group
            + "\\{" // literal left curly
            + "\\%" // literal percent
            + "[" // open a character class
            + "\\w" // any letter or underscore
            + "\\." // plus a literal dot (the period)
            + "]" // close the character class
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\@" // literal @
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\$" // literal $
            + "prompt" // literal word: prompt
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "\\$" // literal $
            + "selected_rows" // literal word: selected_rows
            + "\\." // plus a literal dot
            + "\\w" // literal word char or underscore
            + "+" // quantifier, one or more
            + "\\}" // literal right curly
            + ")|(?:" // end group, or next group
            + "\\{" // literal left curly
            + "CONVERSION" // literal word: CONVERSION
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
            + "\\}" // literal right curly
            + ")"; // end non-capturing group

    Pattern CGI_PARAM_PATTERN = Pattern.compile(CGI_PARAM_REGEX);

}
