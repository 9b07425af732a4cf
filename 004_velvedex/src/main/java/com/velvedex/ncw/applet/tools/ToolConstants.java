/*
 * Holds the string names of the Nova nodes and properties used to read tool, menu, prompt,
 * conversion and variable descriptions and to build tool request, execution and parameter
 * messages, along with the keys for the store singletons and a few status strings. Many constants
 * are defined as another constant rather than as a new literal, so several message roles share one
 * name, such as "name" for tools, menus, prompts, conversions and parameters. Changing one such
 * base constant changes every alias that points to it.
 */
package com.velvedex.ncw.applet.tools;

/**
 * Constants used during tool execution.
 *
 *
 */
public final class ToolConstants {

  public static final String TOOL_REQ_NOVA = "toolRequest";
  public static final String TOOL_REQ_DESCRIBE_NOVA = "describe";
  /**
   * Reading TOOL_NAME, which is declared further down, through the class name is what makes this
   * forward reference legal. Because TOOL_NAME is a compile-time constant, this field already
   * holds "name" and not null.
   */
  public static final String TOOL_REQ_DESCRIBE_NAME_PROP = ToolConstants.TOOL_NAME;
  public static final String TOOL_RESP_CONTAINER_NOVA = "toolResponse";
  public static final String TOOL_RESP_RESULT_PROP = "result";
  public static final String TOOL_NOVA = "tool";
  public static final String TOOL_NAME_PROP = ToolConstants.TOOL_NAME;

  public static final String MENU_REQ_NOVA = "menuRequest";
  public static final String MENU_REQ_ALL_MENUS_NOVA = "describeUsersMenus";
  public static final String MENU_RESP_CONTAINER_NOVA = "menuResponse";
  public static final String MENU_RESP_RESULT_PROP = "result";
  public static final String MENU_DESCRIBE_USERS_MENUS_NOVA =
             "describeUsersMenus";
  public static final String MENU_NOVA = "menu";
  public static final String MENU_NAME_PROP = ToolConstants.TOOL_NAME;
  public static final String MENU_LABEL_PROP = "label";
  public static final String MENU_MNEMONIC_PROP = "mnemonic";
  public static final String MENU_ITEM_TOOL_NOVA = ToolConstants.TOOL_NOVA;
  public static final String MENU_ITEM_TOOL_NAME_PROP = ToolConstants.TOOL_NAME;
  public static final String MENU_ITEM_TOOL_LABEL_PROP = "label";
  public static final String MENU_ITEM_TOOL_MNEMONIC_PROP = "mnemonic";
  public static final String MENU_ITEM_TOOL_SHORTCUT_PROP = "shortcut";

  public static final String MENU_SEPARATOR_NOVA = "separator";

  public static final String SQL_TOOL_TYPE = "sql";
  public static final String CGIURL_TOOL_TYPE = "cgiurl";
  public static final String CMDLINE_TOOL_TYPE = "cmdline";
  public static final String CMDLINE_TOOL_COMP_TYPE = "command";
  public static final String JOURNAL_TOOL_TYPE = "journal";

  /**
   * This is the base for the many "name" aliases, so renaming it renames every one of those
   * properties together.
   */
  public static final String TOOL_NAME = "name";
  public static final String TOOL_ACL = "acl";
  public static final String ENABLED_PROP = "enabled";
  /**
   * extractBoolean accepts only "true" or "false" here, in any letter case. Any other value is
   * recorded as a property error, and checkPropertyErrors then reports it in the
   * ToolCorruptException.
   */
  public static final String FOREACH_PROP = "foreach";
  public static final String METHOD_PROP = "method";
  public static final String PATH_PROP = "path";
  public static final String PLATFORM_PROP = "platform";
  public static final String SHOWDOCUMENT_PROP = "showdocument";
  public static final String TARGET_PROP = "target";
  public static final String TEXT_PROP = "text";
  /**
   * This has the same text as URL_NOVA. The converters read it as a string property through
   * extractString, not as a child node.
   */
  public static final String URL_PROP = "url";
  public static final String WINDOWFOREACH_PROP = "windowforeach";

  /**
   * extractNova requires exactly one child with this name. With zero or two such children, the
   * name is recorded as an error and an empty Nova is returned instead.
   */
  public static final String STRUCTURE_NOVA = "structure";
  public static final String QUERY_NOVA = "query";
  public static final String URL_NOVA = "url";
  public static final String PATH_NOVA = "path";

  /**
   * extractParamNovaName reads the literal "name", which matches this value. Changing it here
   * alone would not change what that method reads.
   */
  public static final String PARAM_NAME_PROP = "name";

  public static final String VAR_PARAM_NOVA = "variable";

  public static final String FIELD_PARAM_NOVA = "field";
  public static final String FIELD_PARAM_NAME_PROP = PARAM_NAME_PROP;
  public static final String FIELD_PARAM_CONVERT_PROP = "convert";
  public static final String FIELD_PARAM_LIST_PROP = "list";

  public static final String PROMPT_PARAM_NOVA = "prompt";
  public static final String PROMPT_PARAM_INSERT_PROP = "insert";
  public static final String PROMPT_PARAM_NAME_PROP = PARAM_NAME_PROP;
  public static final String PROMPT_PARAM_INSERT_LABEL_VAL = ToolConstants.PROMPT_LABEL_PROP;

  public static final String TEXT_PARAM_NOVA = "text";
  public static final String TEXT_PARAM_DATA_PROP = "data";

  /**
   * extractParamsList builds the XPath "//" + type from these values. For example, "variable"
   * becomes "//variable", which selects variable nodes at any depth under the structure node. The
   * assert in extractParams compares the variable and prompt types by identity, which holds when
   * callers pass these constants.
   */
  public static final String VAR_PARAM_TYPE = "variable";
  public static final String FIELD_PARAM_TYPE = "field";
  public static final String PROMPT_PARAM_TYPE = "prompt";

  public static final String ROW_MAIN_NOVA = "rows";
  /**
   * This has the same "Serial" text as FIELD_TYPE_SERIAL. It differs in case from the "serial" of
   * TOOL_EXEC_REQ_ROW_SERIAL_PROP, so the two name different properties.
   */
  public static final String ROW_SERIAL_PROP = "Serial";

  public static final String PARAM_RESP_CONTAINER_NOVA = "parameterResponse";
  /**
   * Both parameter-response constants reuse the tool execution response's result name and "ok"
   * value. Both responses therefore use the same success marker.
   */
  public static final String PARAM_RESP_RESULT_PROP = ToolConstants.TOOL_EXEC_RESP_RESULT_PROP;
  public static final String PARAM_RESP_RESULT_OK_VAL = ToolConstants.TOOL_EXEC_RESP_RESULT_OK_VAL;
  public static final String PROMPT_NOVA = "prompt";
  public static final String PROMPT_NAME_PROP = TOOL_NAME;
  public static final String PROMPT_LABEL_PROP = "label";
  public static final String PROMPT_TYPE_PROP = "type";
  public static final String PROMPT_CHOICES_NOVA = "choices";
  public static final String PROMPT_ITEM_NOVA = "item";
  public static final String PROMPT_ITEM_LABEL_PROP = PROMPT_LABEL_PROP;
  public static final String PROMPT_ITEM_VALUE_PROP = "value";

  public static final String ALL_CONV_NOVA = "allConversions";
  public static final String CONV_NOVA = "conversion";
  public static final String CONV_NAME_PROP = ToolConstants.TOOL_NAME;
  public static final String CONV_ITEM_NOVA = PROMPT_ITEM_NOVA;
  public static final String CONV_ITEM_LABEL_PROP = PROMPT_LABEL_PROP;
  public static final String CONV_ITEM_VALUE_PROP = PROMPT_ITEM_VALUE_PROP;

  public static final String ALL_VAR_NOVA = "allVariables";
  public static final String VAR_NOVA = "variable";
  public static final String VAR_NAME_PROP = ToolConstants.PARAM_NAME_PROP;
  public static final String VAR_VALUE_PROP = "value";

  public static final String TOOL_EXEC_REQ_NOVA = "toolExecRequest";
  public static final String TOOL_EXEC_REQ_ROW_NOVA = "row";
  public static final String TOOL_EXEC_REQ_ROW_SERIAL_PROP = "serial";
  public static final String TOOL_EXEC_REQ_JOURNAL_NOVA = JOURNAL_TOOL_TYPE;
  public static final String TOOL_EXEC_REQ_SQL_NOVA = SQL_TOOL_TYPE;
  public static final String TOOL_EXEC_REQ_TEXT_NOVA = TEXT_PARAM_NOVA;
  public static final String TOOL_EXEC_REQ_TEXT_VALUE_PROP = "value";
  public static final String TOOL_EXEC_REQ_SERIALS_NOVA = "serials";
  public static final String TOOL_EXEC_REQ_SERIALS_LIST_PROP = FIELD_PARAM_LIST_PROP;

  public static final String TOOL_EXEC_RESP_NOVA = "toolExecResponse";
  public static final String TOOL_EXEC_RESP_RESULT_PROP = "result";
  public static final String TOOL_EXEC_RESP_RESULT_OK_VAL = "ok";

  public static final String PARAM_REQ_NOVA = "parameterRequest";
  public static final String PARAM_REQ_PARAM_NAME_PROP = PROMPT_PARAM_NAME_PROP;
  public static final String PARAM_REQ_FIELD_NOVA = "field";
  public static final String PARAM_REQ_FIELD_LIST_PROP = FIELD_PARAM_LIST_PROP;
  public static final String PARAM_REQ_PROMPT_NOVA = "prompt";

  public static final String FIELD_RESP_NAME_PROP = PROMPT_PARAM_NAME_PROP;
  public static final String FIELD_RESP_TYPE_PROP = PROMPT_TYPE_PROP;
  public static final String FIELD_RESP_VALUE_PROP = CONV_ITEM_VALUE_PROP;
  public static final String FIELD_RESP_SERIAL_PROP = ToolConstants.TOOL_EXEC_REQ_ROW_SERIAL_PROP;

  /**
   * ToolExecutionManager passes TOOL_STORE_SINGLETON to StoreSingletonManager.getSingleton and
   * casts the result to ClientToolStore. Each key must match the name under which its store is
   * registered.
   */
  public static final String TOOL_STORE_SINGLETON = "toolStore";
  public static final String CONV_STORE_SINGLETON = "convStore";
  public static final String VAR_STORE_SINGLETON = "varStore";
  public static final String PROMPT_STORE_SINGLETON = "promptStore";
  public static final String MENU_STORE_SINGLETON = "menuStore";

  public static final String FIELD_TYPE_SERIAL = "Serial";

  public static final String SQL_TOOL_EXECUTED = "sql_tool_executed";
  public static final String SQL_TOOL_DENIED = "sql_tool_denied";
  public static final String TOOL_DENIED = "tool_denied";

}
