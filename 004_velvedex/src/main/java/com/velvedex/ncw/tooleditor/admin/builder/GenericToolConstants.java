package com.velvedex.ncw.tooleditor.admin.builder;

public interface GenericToolConstants {

    // the available tool types
    /** The name of the SQL type of tool. */
    String TYPE_SQLTOOL = "SQL";

    /** The name of the CGI/URL type of tool. */
    String TYPE_CGITOOL = "CGI/URL";

    /** The name of the Command line type of tool. */
    String TYPE_CMDTOOL = "Command";

    /** The name of the <code>tool</code> node. */
    String TOOL_NODE = "tool";

    /** The name of the <code>name</code> property. */
    String TOOL_NAME_PROP = "name";

    /** The name of the <code>foreach</code> attribute. */
    String COMP_FOREACH_PROP = "foreach";

    /** The name of the <code>text</code> node. */
    String TEXT_NODE = "text";

    /** The name of the <code>data</code> attribute. */
    String TEXT_DATA_PROP = "data";

    /** The name of the <code>field</code> node. */
    String FIELD_NODE = "field";

    /** The name of the <code>list</code> attribute. */
    String FIELD_LIST_PROP = "list";

    /** The name of the <code>convert</code> attribute. */
    String FIELD_CONVERT_PROP = "convert";

    /** The name of the <code>name</code> property. */
    String FIELD_NAME_PROP = "name";

    /** The name of the <code>variable</code> node. */
    String VARIABLE_NODE = "variable";

    /** The name of the <code>name</code> property of a variable. */
    String VARIABLE_NAME_PROP = "name";

    /** The name of the <code>prompt</code> node. */
    String PROMPT_NODE = "prompt";

    /** The name of the <code>insert</code> property. */
    String PROMPT_INSERT_PROP = "insert";

    /** The value of the <code>value</code> value for the insert property. */
    String PROMPT_INSERT_VALUE_VALUE = "value";

    /** The value of the <code>label</code> value for the insert property. */
    String PROMPT_INSERT_LABEL_VALUE = "label";

    /** The name of the <code>name</code> property. */
    String PROMPT_NAME_PROP = "name";

    /** The resource name that is used for the tool editor. */
    String TOOL_RESOURCE_NAME = "tooleditor";

}
