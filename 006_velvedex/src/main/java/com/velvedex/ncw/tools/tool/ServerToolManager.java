package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.acl.ACLManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a controller that can be fed processable Nova requests in regards
 * to tools. This is the back end server interface to the tools handling
 * mechanisms providing various ways to view and action tools.
 *
 * @see ServerToolStoreManager
 */
public class ServerToolManager {

  private ACLManager _aclManager;

  private ServerToolStoreManager _storeManager;


  public static final String TOOL_REQUEST_TYPE = "toolRequest";

  public static final String TOOL_RESPONSE_TYPE = "toolResponse";

  public static final String TOOL_REQUEST_OP = "operation";

  public static final String TOOL_LIST_TYPE = "tool";

  public static final String TOOL_NAME_PARAM = "name";

   // returns a list of nova objects containing a property for each tool name
  public static final String TOOL_OP_LIST = "listNames";

  // describes a specified tool, the tool name is given by the "name" attribute
  public static final String TOOL_OP_DESCRIBE = "describe";

  // describe all accessible tools
  public static final String TOOL_OP_DESCRIBE_ALL = "describeAll";


  /**
   * Constructs a new ServerToolManager ready for processing requests. There is
   * only one instance of this object in use ever, therefore it will be used as
   * a singleton.
   */
  private ServerToolManager() {
    _aclManager = ACLManager.getInstance();
    _storeManager = ServerToolStoreManager.getInstance();
  }

  /**
   * Retrieves all names of currently stored tools. This list is immutable.
   *
   * @return a List of all tool names.
   */
  public List getToolNames() {
    List toolNames = _storeManager.getToolNames();
    return Collections.unmodifiableList(toolNames);
  }


  public List getToolNames(String username) {
    assert username != null && !username.equals("");

    List userAcls = Arrays.asList(_aclManager.getUserACLs(username, true));
    List allToolNames = getToolNames();
    List userTools = new ArrayList();

    Iterator toolNames = allToolNames.iterator();
    while (toolNames.hasNext()) {
      String toolName = (String)toolNames.next();
      NCWTool tool = getTool(toolName);

      if (tool != null && tool.canAccessTool(userAcls)) {
        userTools.add(toolName);
      }
    }

    return userTools;
  }

  /**
   * Retrieves a specific tool.
   *
   * @param toolName the name of the tool to retrieve
   * @return The tool or <code>null</code> if it is not found.
   * @see #getToolNames()
   */
  public NCWTool getTool(String toolName) {
    return _storeManager.getTool(toolName);
  }

  /**
   * Intended to put an NCWTool into the manager. Currently the tool is not
   * stored and <code>true</code> is always returned.
   *
   * @param tool the tool to put
   * @return <code>true</code>
   */
  public boolean putTool(NCWTool tool) {
    // need to add stuff here to serialize and store the tool object somewhere
    // we also need to check if it shadows another tool.
    return true;
  }

  /**
   * Processes a single request Nova object. It is assumed the Nova does not
   * have a parent. If the top level nova is not of type "toolRequest" then an
   * error response will be returned describing the error.
   *
   * @param request the request to process
   * @return a Nova response to the request
   */
  public Nova processRequest(Nova request) {
    Nova response = new Nova(TOOL_RESPONSE_TYPE);
    if (TOOL_REQUEST_TYPE.equals(request.getType())) {
      for (Enumeration requests = request.getNova();
           requests.hasMoreElements(); ) {
        Nova toolRequest = (Nova)requests.nextElement();
        Nova toolResponse = processIndividualRequest(
            (String)request.getAttributeValueByName("username"), toolRequest);
        response.addNova(toolResponse);
      }
      response.setProperty("result", "ok");
    } else {
      // report an error.
      response.setProperty("result", "error");
      response.setProperty("description",
                           "Invalid request type: " + request.getType());
    }
    return response;
  }

  /**
   * Processes one operation of a tool request.
   *
   * @param username the user making the request
   * @param toolRequest the operation to process
   * @return the Nova response for the operation, or an "error" Nova for an
   *         unknown operation
   */
  protected Nova processIndividualRequest(String username,
                                          Nova toolRequest) {

    Nova toolResponse = null;
    String requestType = toolRequest.getType();
    if (TOOL_OP_DESCRIBE_ALL.equals(requestType)) {
      toolResponse = processDescribeAll(username, toolRequest);
    } else if (TOOL_OP_DESCRIBE.equals(requestType)) {
      toolResponse = processDescribe(username, toolRequest);
    } else if (TOOL_OP_LIST.equals(requestType)) {
      toolResponse = processList(username, toolRequest);
    } else {
      // do unknown operation stuff here
      Nova unknownOp = new Nova("error");

      if (requestType == null) {
        requestType = "null";
      }

      unknownOp.setProperty(TOOL_REQUEST_OP, requestType);
      toolResponse = unknownOp;
    }

    return toolResponse;

  }

  protected Nova processDescribeAll(String username, Nova request) {
    Nova response = new Nova(TOOL_OP_DESCRIBE_ALL);
    List names = getToolNames(username);
    for (Iterator nameItty = names.iterator(); nameItty.hasNext(); ) {
      Nova tool = processGetSingleDescription( (String)nameItty.next(),
                                              request);
      response.addNova(tool);
    }
    response.setProperty("result", "ok");
    return response;
  }

  protected Nova processDescribe(String username, Nova request) {
    String toolName = (String)request.getAttributeValueByName(TOOL_NAME_PARAM);
    if (toolName != null && !toolName.equals("")
        && !getToolNames(username).contains(toolName)) {
      Nova unknownOp = new Nova("error");
      unknownOp.setProperty(TOOL_REQUEST_OP, request.getType());
      unknownOp.setProperty("description",
                            "Tool \"" + toolName + "\" does not exist");
      return unknownOp;
    }
    Nova descrip = processGetSingleDescription(toolName, request);
    return descrip;
  }

  protected Nova processGetSingleDescription(String name, Nova request) {
    Nova response = null;
    if (name != null && !name.equals("")) {
      NCWTool tool = getTool(name);
      if (tool != null) {
        response = tool.getDefinition();
      } else {
        Nova unknownOp = new Nova("error");
        unknownOp.setProperty(TOOL_REQUEST_OP, request.getType());
        unknownOp.setProperty("description",
                              "Tool \"" + name + "\" does not exist");
        response = unknownOp;
      }
    } else {
      Nova unknownOp = new Nova("error");
      unknownOp.setProperty(TOOL_REQUEST_OP, request.getType());
      unknownOp.setProperty("description",
                            "\"name\" not supplied when describing a tool");
      response = unknownOp;
    }

    assert (response != null);
    return response;
  }


  protected Nova processList(String username, Nova request) {
    Nova response = new Nova(TOOL_OP_LIST);
    List names = getToolNames(username);
    for (Iterator nameItty = names.iterator(); nameItty.hasNext(); ) {
      Nova listName = new Nova(TOOL_LIST_TYPE);
      listName.setProperty(TOOL_NAME_PARAM, nameItty.next());
      response.addNova(listName);
    }
    response.setProperty("result", "ok");
    return response;
  }


  private static ServerToolManager _INSTANCE = null;

  /**
   * Retrieves the singleton instance of the this ServerToolManager.
   *
   * @return a unique instance of this ServerToolManager
   */
  public final static synchronized ServerToolManager getInstance() {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerToolManager();
    }

    return _INSTANCE;
  }
	
}
