/*
 * Answers tool-protocol requests: a "toolRequest" Nova holds child operations, and each is
 * dispatched by type to list accessible tool names, describe one tool, or describe all accessible
 * tools. The replies are gathered under one "toolResponse". Tool lookups go through the
 * ServerToolStoreManager singleton. Per-user filtering uses ACLManager for the user's ACLs and
 * NCWTool.canAccessTool for the group match. The manager itself is a lazily created singleton.
 */
package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Provides services around serverside tool execution and
 * notification of tools.
 */
public class ServerToolManager {
  /**
   * Both collaborators are fetched once, when the singleton is constructed, and kept for its
   * lifetime.
   */
  private ACLManager _aclManager = ACLManager.getInstance();
  private ServerToolStoreManager _storeManager = ServerToolStoreManager.
      getInstance();

  /**
   * Protocol elements.
   */
  public static final String TOOL_REQUEST_TYPE = "toolRequest";
  public static final String TOOL_RESPONSE_TYPE = "toolResponse";
  public static final String TOOL_REQUEST_OP = "operation";

  public static final String TOOL_LIST_TYPE = "tool";
  public static final String TOOL_NAME_PARAM = "name";

  public static final String TOOL_OP_LIST = "listNames";
  public static final String TOOL_OP_DESCRIBE = "describe";
  public static final String TOOL_OP_DESCRIBE_ALL = "describeAll";

  private static ServerToolManager _INSTANCE;

  private ServerToolManager() {}

  /**
   * Get a list of names of tools known by this manager. May not equal
   * the list of names of tools accessible by all users.
   * @return List of String names of tools.
   */
  public List getToolNames() {
    List toolNames = _storeManager.getToolNames();
    return Collections.unmodifiableList(toolNames);
  }

  /**
   * Get a list of names of tools accessible by a particular user.
   * @param username String name, not empty, non-null String of the user to query for.
   * @return List of String
   */
  public List getToolNames(String username) {
    assert username != null && !username.equals("");
    List userAcls = Arrays.asList(_aclManager.getUserACLs(username, true));
    List allToolNames = this.getToolNames();
    List userTools = new ArrayList();

    Iterator toolNames = allToolNames.iterator();
    while (toolNames.hasNext()) {
      String toolName = (String) toolNames.next();
      NCWTool tool = this.getTool(toolName);
      // Only the group check is applied here, not the data-source user check of the three-argument
      // canAccessTool. Names whose tool the store no longer returns are skipped.
      if (tool != null && tool.canAccessTool(userAcls)) {
        userTools.add(toolName);
      }
    }

    return userTools;
  }

  public NCWTool getTool(String toolName) {
    return _storeManager.getTool(toolName);
  }

  public boolean putTool(NCWTool tool) {
    return true;
  }

  /**
   * Processes each individual operation contained in a tool request.
   * @param request Nova
   * @return Nova
   */

  public Nova processRequest(Nova request) {
    Utility.debug(5, "Processing request:" + request);
    Nova response = new Nova(TOOL_RESPONSE_TYPE);
    if (TOOL_REQUEST_TYPE.equals(request.getType())) {
      // Every child of the request gets exactly one response node, added in request order. All
      // children share the username read from the outer request's "username" attribute.
      Enumeration requests = request.getNova();
      while (requests.hasMoreElements()) {
        Nova toolRequest = (Nova) requests.nextElement();
        Nova toolResponse = processIndividualRequest((String) request.
            getAttributeValueByName("username"), toolRequest);
        response.addNova(toolResponse);
      }
      // The overall result is "ok" whenever the request type matches, even if some child responses
      // are error nodes.
      response.setProperty("result", "ok");
    }
    else {
      // A wrong outer type produces an error response with no child responses.
      response.setProperty("result", "error");
      response.setProperty("description",
                           "Invalid request type: " + request.getType());
    }
    return response;
  }

  protected Nova processIndividualRequest(String username, Nova toolRequest) {
    Nova toolResponse = null;
    String requestType = toolRequest.getType();
    if (TOOL_OP_DESCRIBE_ALL.equals(requestType)) {
      toolResponse = processDescribeAll(username, toolRequest);
    }
    else if (TOOL_OP_DESCRIBE.equals(requestType)) {
      toolResponse = processDescribe(username, toolRequest);
    }
    else if (TOOL_OP_LIST.equals(requestType)) {
      toolResponse = processList(username, toolRequest);
    }
    else {
      // An unrecognised operation becomes an "error" node whose "operation" property echoes the
      // type, and a missing type is recorded as the text "null". No description is set.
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

    // Each accessible name is described in turn. If a tool vanishes from the store between listing
    // and lookup, its slot holds an error node instead of a definition.
    List names = getToolNames(username);
    Iterator nameItty = names.iterator();
    while (nameItty.hasNext()) {
      Nova tool = processGetSingleDescription( (String) nameItty.next(),
          request);
      response.addNova(tool);
    }

    response.setProperty("result", "ok");
    return response;
  }

  protected Nova processDescribe(String username, Nova request) {
    String toolName = (String) request.getAttributeValueByName(TOOL_NAME_PARAM);
    // The access check runs only for a non-empty name; a null or empty name falls through to
    // processGetSingleDescription, which reports that "name" was not supplied. A tool the user
    // cannot access is reported as not existing.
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

  /**
   * On success the response node is the NCWTool's own definition Nova, so the reply carries the
   * tool's full definition. Every other path returns an "error" node whose operation is the
   * request type.
   */
  protected Nova processGetSingleDescription(String name, Nova request) {
    Nova response = null;
    if (name == null || name.equals("")) {
      Nova unknownOp = new Nova("error");
      unknownOp.setProperty(TOOL_REQUEST_OP, request.getType());
      unknownOp.setProperty("description",
                           "\"" + TOOL_NAME_PARAM +
                           "\" not supplied when describing a tool");

      response = unknownOp;
    }
    else {
      NCWTool tool = this.getTool(name);
      if (tool != null) {
        response = tool.getDefinition();
      }
      else {
        Nova unknownOp = new Nova("error");
        unknownOp.setProperty(TOOL_REQUEST_OP, request.getType());
        unknownOp.setProperty("description",
                              "Tool \"" + name + "\" does not exist");

        response = unknownOp;
      }
    }
    assert response != null;
    return response;
  }

  /**
   * Returns a list of the names of tools available for the username
   * _only_.
   * @param username String
   * @param request Nova
   * @return Nova
   */
  protected Nova processList(String username, Nova request) {
    Nova response = new Nova(TOOL_OP_LIST);

    List names = getToolNames(username);
    Iterator nameItty = names.iterator();
    while (nameItty.hasNext()) {
      // Each accessible name becomes a "tool" child holding it in its "name" property, so tools A
      // and B give two such children under one "listNames" node.
      Nova listName = new Nova(TOOL_LIST_TYPE);
      listName.setProperty(TOOL_NAME_PARAM, nameItty.next());
      response.addNova(listName);
    }

    response.setProperty("result", "ok");
    return response;
  }

  /**
   * Synchronized so that concurrent first calls cannot create two managers.
   */
  public final static synchronized ServerToolManager getInstance() {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerToolManager();
    }
    return _INSTANCE;
  }

}
