/*
 * String constants for the tool controller's request and response protocol: Nova node types,
 * property names, and values stored under those properties. A request arrives as a REQUEST node
 * whose children are typed REQUEST_PARAMETER or REQUEST_EXECUTE. The controller replies with one
 * RESPONSE node that holds one child per request, and any other child type gets a RESPONSE_UNKNOWN
 * child. Senders and receivers match these values with equals, so changing any one breaks every
 * party that sends or expects the old string.
 */
package com.velvedex.ncw.tools;

/**
 * Constants used in tool controller requests and responses.
 */
public class NCWTCommConst {
    /**
     * The servlet requires the parsed root node to have exactly this type and throws an
     * IOException for anything else.
     */
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String REQUEST_PARAMETER = "parameterRequest";
    public static final String REQUEST_EXECUTE = "toolExecRequest";
    public static final String RESPONSE_EXECUTE = "toolExecResponse";
    public static final String RESPONSE_PARAMETER = "parameterResponse";
    public static final String RESPONSE_CONVERSION = "conversionResponse";
    public static final String REQUEST_CONVERSION = "conversionRequest";
    public static final String RESPONSE_UNKNOWN = "unknownReponse";
    public static final String REQUEST_PROMPT = "promptRequest";
    public static final String RESPONSE_PROMPT = "promptReponse";
    public static final String REQUEST_MENU = "menuRequest";
    public static final String RESPONSE_MENU = "menuReponse";
    public static final String RESPONSE_COMMANDS_PENDING = "commandResponse";
    /**
     * The exec-type and tool-type pairs hold the same strings, "sql" and "journal", which the
     * component builders also use as Nova types, so a comparison by value cannot tell them apart.
     */
    public static final String TOOL_EXEC_TYPE_SQL = "sql";
    public static final String TOOL_EXEC_TYPE_JOURNAL = "journal";
    public static final String TOOL_META_TYPE_ROW = "row";
    public static final String TOOL_META_TYPE_SERIALS = "serials";
    public static final String TOOL_META_TYPE_TEXT = "text";
    public static final String TOOL_TYPE_SQL = "sql";
    public static final String TOOL_TYPE_JOURNAL = "journal";
    public static final String TYPE_ITEM = "item";
    public static final String TYPE_ALLCONVERSIONS = "allConversions";
    public static final String TYPE_CONVERSION = "conversion";
    public static final String TYPE_FIELD = "field";
    public static final String TYPE_VARIABLE = "variable";
    public static final String TYPE_ALLVARIABLES = "allVariables";
    public static final String TYPE_PROMPT = "prompt";
    /**
     * Username, datasource, ncwConnectionSession and locale are copied from the base request onto
     * each child only when they are set; the servlet itself sets the user, connection session and
     * locale.
     */
    public static final String PARAM_USER = "username";
    public static final String PARAM_RESULT = "result";
    public static final String PARAM_RESULT_COMMENT = "resultcomment";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_PARAMETER_TYPE = "paramType";
    public static final String PARAM_FIELDNAME = "field";
    public static final String PARAM_LABEL = "label";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SERIAL_LIST = "list";

    public static final String PARAM_SERIAL = "serial";
    public static final String PARAM_DATASOURCE = "datasource";
    public static final String PARAM_USER_CONNECTION_SESSION = "ncwConnectionSession";
    public static final String PARAM_LOCALE = "locale";
    public static final String PARAM_USER_TYPE = "user_type";

    /**
     * NCWToolController compares the request's target with VALUE_TARGET_TOOL_CONTROLLER to choose
     * between processing the children and returning VALUE_RESULT_ERR_INCORRECT_TARGET.
     */
    public static final String VALUE_TARGET_TOOL_MANAGER = "toolManager";
    public static final String VALUE_TARGET_TOOL_CONTROLLER = "toolController";
    public static final String VALUE_RESULT_OK = "ok";

    /**
     * When a response's result equals this value, the servlet sends HTTP 400 with the result
     * comment as the message.
     */
    public static final String VALUE_RESULT_ERR_INVALID_REQUEST = "badrequest";
    public static final String VALUE_RESULT_ERR_INCORRECT_TARGET = "incorrectTarget";

    public static final String VALUE_RESULT_ERR_UNKNOWN_PROMPT = "unknownPromptName";
    public static final String VALUE_RESULT_ERR_INVALID_PROMPT = "invalidPromptName";
    public static final String VALUE_RESULT_ERR_UNKNOWN_PARAMETER_TYPE = "unknownParamType";
    public static final String VALUE_RESULT_ERR_UNKNOWN_TOOL_TYPE = "unknownToolType";
    public static final String VALUE_RESULT_ERR_UNKNOWN_VARIABLE = "unknownVariable";

    public static final String VALUE_RESULT_ERR_INVALID_DATASOURCE = "invalidDatasource";
    public static final String VALUE_RESULT_ERR_INVALID_FIELD = "invalidField";
    public static final String VALUE_RESULT_ERR_INVALID_TOOL_EXEC = "invalidToolExec";
    public static final String VALUE_RESULT_ERR_EXEC_FAILED = "toolExecFailed";
    /**
     * The servlet returns this result, with a RESPONSE_COMMANDS_PENDING child, when no datasource
     * is available or when an execute request finds pending commands.
     */
    public static final String VALUE_RESULT_PENDING_COMMANDS = "Pending update commands from server.";
	
}
