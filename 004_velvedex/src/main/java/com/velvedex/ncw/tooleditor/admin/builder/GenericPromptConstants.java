package com.velvedex.ncw.tooleditor.admin.builder;

public interface GenericPromptConstants {

    /** The name of the <code>name</code> property. */
    String PROMPT_NAME_PROP = "name";

    /** The name of the <code>sql</code> node. */
    String SQL_NODE = "sql";

    /** The name of the <code>sqlCommand</code> attribute. */
    String SQL_SQLCOMMAND_PROP = "sqlCommand";

    /** The resource name that is used for the prompt editor. */
    String PROMPT_RESOURCE_NAME = "prompteditor";

}
