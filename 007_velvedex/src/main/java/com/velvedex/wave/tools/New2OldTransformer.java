/*
 * Constants and the single method shared by the classes that turn a new-style WebTop tool Nova
 * into its older form. Implementations read child Nova types and properties by these names and
 * write the old Nova under the PROP_ keys. They report extra data such as method and target
 * through TransformerExtData.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;

/**
 * New2OldTransformer is the common interface for all transformer classes.
 */
interface New2OldTransformer {

    //--------------------------------------------------------------------
    //Constants
    //--------------------------------------------------------------------

    // Strings for matching tool data
    public static final String TOOL_TYPE = "tool";
    /**
     * The SQL and Journal transformers use TOOL_TYPE_SQL and TOOL_TYPE_JOURNAL as the names of the
     * old Novas they create. Several values equal other constants: "sql" is also
     * PROMPT_COMP_TYPE_SQL and PROP_VAL_SQL, so an equality check cannot tell these apart.
     */
    public static final String TOOL_TYPE_SQL = "sql";
    public static final String TOOL_TYPE_JOURNAL = "journal";
    public static final String TOOL_TYPE_EXEC = "execute";
    public static final String TOOL_TYPE_CMDLINE_WRAPPER = "command_wrapper";
    public static final String TOOL_TYPE_CMDLINE = "command";
    public static final String TOOL_TYPE_CMDLINE_NEWCONTAINER = "cmdline";
    public static final String TOOL_TYPE_CGIURL = "cgiurl";

    /**
     * Child Nova types. The CGI transformer sets the url property from a "url" child, appends a
     * "query" child to it and logs any other type as unrecognized.
     */
    public static final String TOOL_COMP_TYPE_URL = "url";
    public static final String TOOL_COMP_TYPE_QUERY = "query";
    public static final String TOOL_COMP_TYPE_PROMPT = "prompt";

    public static final String PROMPT_COMP_TYPE_SQL = "sql";

    public static final String PARAM_TYPE_TEXT = "text";
    public static final String PARAM_TYPE_FIELD = "field";
    public static final String PARAM_TYPE_VARIABLE = "variable";
    public static final String PARAM_TYPE_PROMPT = "prompt";

    public static final String PROP_ACL = "acl";
    public static final String PROP_DATA = "data";
    public static final String PROP_NAME = "name";
    public static final String PROP_INSERT = "insert";
    public static final String PROP_CONVERT = "convert";
    public static final String PROP_LIST = "list";

    /**
     * PROP_URL holds the CGI tool's base address plus any query text before the first generated
     * expression. PROP_TEXT holds the SQL text or the comma-joined expressions.
     */
    public static final String PROP_METHOD = "method";
    public static final String PROP_FOREACH = "foreach";
    public static final String PROP_URL = "url";
    public static final String PROP_TYPE = "type";
    public static final String PROP_TARGET = "target";
    public static final String PROP_WINDOWFOREACH = "windowforeach";
    public static final String PROP_TEXT = "text";
    public static final String PROP_PLATFORM = "platform";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_PATH = "path";
    public static final String PROP_SQLCOMMAND = "sqlCommand";
    public static final String PROP_VAL_VALUE = "value";
    public static final String PROP_VAL_LABEL = "label";
    
    /**
     * PROP_VAL_GET is the method the SQL and Journal transformers report. PROP_VAL_EXECUTE is both
     * the name and the type of the old CGI Nova.
     */
    public static final String PROP_VAL_GET = "GET";
    public static final String PROP_VAL_SQL = "sql";
    public static final String PROP_VAL_COMMAND = "command";
    public static final String PROP_VAL_DYNAMICCHOICE = "dynamicchoice";
    public static final String PROP_VAL_CHOICE = "choice";
    public static final String PROP_VAL_EXECUTE = "execute";
    public static final String PREFIX_PROMPT = "$prompt.";
    public static final String PREFIX_CONVERSION = "CONVERSION";
    public static final String PREFIX_FIELD_NOLIST = "@";
    /**
     * This is the form the CGI query pattern captures: in
     * "%24selected_rows.Node={$selected_rows.Node}" the captured $selected_rows.Node begins with
     * this prefix, and DELIM_OPEN and DELIM_CLOSE are the braces around it.
     */
    public static final String PREFIX_FIELD_LIST = "$selected_rows.";   
    public static final String PREFIX_VARIABLE = "%";
    public static final String DELIM_OPEN = "{";
    public static final String DELIM_CLOSE = "}";

    //--------------------------------------------------------------------
    //Methods
    //--------------------------------------------------------------------

    /**
     * Transforms a newer WebTop tool component and returns its older 
     * representation
     */
    Nova transformComponent(Nova newComponent, 
                            TransformerExtData externalData);
}
