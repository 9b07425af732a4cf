/*
 * Holds the string constants shared by the tool servlets, controller and executor: Nova type names
 * for requests and responses, attribute names read and set on them, target values, tool-type keys
 * and result codes. Several constants share the same text, such as TOOL_EXEC_TYPE_SQL and
 * TOOL_TYPE_SQL both being "sql", and PARAM_FIELDNAME and TYPE_FIELD both being "field". Such
 * pairs therefore compare equal wherever they are used.
 */
package com.velvedex.ncw.tools;

public class NCWTCommConst {

  //request leads to -> response (parameter)
  //parameter request leads to response(parameter)
  //request leads to response (execute)



//request leads to response (execute)
//toolExecRequest
  //TOOL
  //  SQL
  //    COLUMN
  //      FIELD

  //request leads to -> response (parameter)
  //parameterRequest
      //PROMPT
      //VARIABLE
      //ITEM
      //CONVERSION

  public static final String REQUEST = "request";
  /**
   * RESPONSE is the type of the outer nova that NCWToolController builds. REQUEST is the type that
   * readNovaRequestObject demands of the parsed body, and any other type raises an IOException
   * there.
   */
  public static final String RESPONSE = "response";

  /**
   * Child novas of this type are routed by NCWToolController to the parameter controller.
   */
  public static final String REQUEST_PARAMETER = "parameterRequest";

  //tool exec
  public static final String REQUEST_EXECUTE = "toolExecRequest";
  /**
   * REQUEST_EXECUTE children go to NCWToolExecutor, whose reply nova carries RESPONSE_EXECUTE as
   * its type.
   */
  public static final String RESPONSE_EXECUTE = "toolExecResponse";


  public static final String RESPONSE_PARAMETER = "parameterResponse";
  public static final String RESPONSE_CONVERSION = "conversionResponse";
  public static final String REQUEST_CONVERSION = "conversionRequest";
  /**
   * Type given to the reply for a child nova whose type no handler recognises, in both the
   * controller and the executor.
   */
  public static final String RESPONSE_UNKNOWN = "unknownReponse";
  public static final String REQUEST_PROMPT = "promptRequest";

  public static final String RESPONSE_PROMPT = "promptReponse";
  public static final String REQUEST_MENU = "menuRequest";
  public static final String RESPONSE_MENU = "menuReponse";
  /**
   * Type of the single child that is added to a response when the controller servlet finds
   * commands waiting for the user.
   */
  public static final String RESPONSE_COMMANDS_PENDING = "commandResponse";

  //tool exec and meta types
 public static final String TOOL_EXEC_TYPE_SQL = "sql";
 public static final String TOOL_EXEC_TYPE_JOURNAL = "journal";
 public static final String TOOL_META_TYPE_ROW = "row";
 public static final String TOOL_META_TYPE_SERIALS = "serials";
 public static final String TOOL_META_TYPE_TEXT = "text";


  //tool types
  public static final String TOOL_TYPE_SQL = "sql";
  /**
   * Keys of NCWToolExecutor's engine map; the first child of a row must have one of these types
   * for an engine to be found.
   */
  public static final String TOOL_TYPE_JOURNAL = "journal";

  //param types
  public static final String TYPE_ITEM = "item";
  public static final String TYPE_ALLCONVERSIONS = "allConversions";
  public static final String TYPE_CONVERSION = "conversion";
  public static final String TYPE_FIELD = "field";
  public static final String TYPE_VARIABLE = "variable";
  public static final String TYPE_ALLVARIABLES = "allVariables";
  public static final String TYPE_PROMPT = "prompt";

  //generic params
  public static final String PARAM_USER = "username";
  /**
   * PARAM_RESULT holds one of the VALUE_RESULT codes below, and PARAM_RESULT_COMMENT holds a
   * readable explanation of it.
   */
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
  /**
   * Holds the session's datasource connection object rather than a string, so
   * propogateGlobaToolParameters copies it as an Object.
   */
  public static final String PARAM_USER_CONNECTION_SESSION = "ncwConnectionSession";
  public static final String PARAM_PORTAL = "portal_var";
  /**
   * Set by NCWToolManagerServlet to a Locale object taken from the session.
   */
  public static final String PARAM_LOCALE = "locale";


  //request targets
  public static final String VALUE_TARGET_TOOL_MANAGER = "toolManager";
  /**
   * Compared with the request's target attribute by NCWToolController and NCWToolsManager.
   */
  public static final String VALUE_TARGET_TOOL_CONTROLLER = "toolController";

  //responses
  public static final String VALUE_RESULT_OK = "ok";
  /**
   * The controller servlet answers with HTTP 400 when a response's result equals this code.
   */
  public static final String VALUE_RESULT_ERR_INVALID_REQUEST = "badrequest";

  public static final String VALUE_RESULT_ERR_INCORRECT_TARGET = "incorrectTarget";
  public static final String VALUE_RESULT_ERR_UNKNOWN_PROMPT = "unknownPromptName";
  public static final String VALUE_RESULT_ERR_INVALID_PROMPT = "invalidPromptName";
  public static final String VALUE_RESULT_ERR_UNKNOWN_PARAMETER_TYPE = "unknownParamType";
  public static final String VALUE_RESULT_ERR_UNKNOWN_TOOL_TYPE= "unknownToolType";
  public static final String VALUE_RESULT_ERR_UNKNOWN_VARIABLE = "unknownVariable";
  public static final String VALUE_RESULT_ERR_INVALID_DATASOURCE= "invalidDatasource";
  public static final String VALUE_RESULT_ERR_INVALID_FIELD= "invalidField";
  public static final String VALUE_RESULT_ERR_INVALID_TOOL_EXEC= "invalidToolExec";
    public static final String VALUE_RESULT_ERR_EXEC_FAILED = "toolExecFailed";

  /**
   * Unlike the other result values this is a sentence; it is stored as the result when the
   * controller servlet skips processing because commands are pending.
   */
  public static final String VALUE_RESULT_PENDING_COMMANDS = "Pending update commands from server.";


}
