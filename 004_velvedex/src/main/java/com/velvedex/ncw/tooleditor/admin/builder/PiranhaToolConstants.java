package com.velvedex.ncw.tooleditor.admin.builder;

public interface PiranhaToolConstants {

    /** The asterisk value for the tool's ACL property. */
    String TOOL_ACL_STAR_VALUE = "*";

    /** The comma delimiter for the tool's ACL property. */
    String TOOL_ACL_DELIM_VALUE = ",";

    /** The name of the <code>acl</code> property of a tool element. */
    String TOOL_ACL_PROP = "acl";

}
