package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUsers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Represents a tool, holding its Nova definition and providing access checks
 * for the tool.
 */
public class NCWTool {

  private Nova _definition;

  static final String NOVA_TOOL_TYPE = "tool";

  static final String NOVA_TOOL_NAME = "name";

  static final String NOVA_TOOL_ACLS = "acl";

  /**
   * Constructs the tool with a Nova definition.
   *
   * @param toolDefinition A definition of the tool
   * @throws IllegalArgumentException if <code>toolDefinition</code> is not a
   *                                  valid tool definition
   */
  public NCWTool(Nova toolDefinition) throws IllegalArgumentException {
    if (NOVA_TOOL_TYPE.equals(toolDefinition.getType())) {
      _definition = toolDefinition;
    } else {
      throw new IllegalArgumentException("NCWTool requires a Nova of type \"" +
                                         NOVA_TOOL_TYPE + "\"");
    }
  }

  /**
   * Returns the name of the tool for display purposes.
   *
   * @return The name of the tool, or null if not set in the definition.
   */
  public String getToolName() {
    return (String)_definition.getProperty(NOVA_TOOL_NAME, null);
  }

  /**
   * Returns the ACLs associated with this tool
   *
   * @return a Collection of Strings containing associated ACL names
   */
  public Collection getACLs() {
    String aclList = (String)_definition.getProperty(NOVA_TOOL_ACLS, "");
    StringTokenizer tokenizer = new StringTokenizer(aclList, ",");
    int aclCount = tokenizer.countTokens();
    // create a hash set sized for the number of tokens
    Set aclSet = new HashSet(aclCount);
    while (tokenizer.hasMoreTokens()) {
      aclSet.add(tokenizer.nextToken());
    }

    return aclSet;
  }

  /**
   * @return the Nova definition of the tool
   */
  public Nova getDefinition() {
    return _definition;
  }

  /**
   * @param username   the user requesting tool access
   * @param datasource the datasource on which the tool will be executed
   * @param acls       the Collection of ACLs associated to the user either
   *                   directly or indirectly
   * @return true if the tool can be accessed by the given username with the
   *         given collection of ACLs, false otherwise
   */
  public boolean canAccessTool(String username, String datasource,
                               Collection acls) {
    // catch-all check on the username, datasource and acl values for debug
    // purposes
    assert username != null && datasource != null && acls != null;

    Iterator aclsIt = acls.iterator();
    Collection toolAcl = getACLs();
    boolean userHasAccess = false;

    while (aclsIt.hasNext()) {
      if (toolAcl.contains(aclsIt.next())) {
        userHasAccess = true;
        break;
      }
    }

    // check user is an object server user if the tool performs any sql
    // either journal or dynamic sql
    if (userHasAccess) {
      if (!hasSqlOrJournal() || userIsObjServValidated(username, datasource)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Helper method to check if the tool definition can perform either dynamic
   * SQL or journal operations
   *
   * @return true if the definition covers dynamic SQL or journalling, false
   *         otherwise
   */
  private boolean hasSqlOrJournal() {
    List sqlList = _definition.getChildrenByName("sql");
    assert sqlList != null;

    if (sqlList.size() == 0) {
      List journalList = _definition.getChildrenByName("journal");
      assert journalList != null;

      if (journalList.size() == 0) {
        return false;
      }
    }

    return true;
  }

   private boolean userIsObjServValidated(String username, String datasource) {
   
   	NCWDataSource dataSrc;
   
   	try {
     	dataSrc = NCWDataSourceFactory.getInstance().getDataSource(datasource); 
    } catch (NCWDataSourceException dse) {
    	dse.printStackTrace();
    	return false;
    }
    
    NCWOSConfig config = (NCWOSConfig) dataSrc.getDataSourceConfig();
    NCWOSUsers users = config.getUsers();
    Map usersMap = users.getUsers();
    
    if (usersMap.keySet().contains(username)) {
 	  return true;
    }  
    
    return false;
  }

  /**
   * Checks access by ACLs only; it does not check that a user will have rights
   * to perform any sql/journal operations defined by the tool.
   *
   * @param acls the Collection of ACLs associated to the user either
   *             directly or indirectly
   * @return true if the tool can be accessed with the given collection of
   *         ACLs, false otherwise
   */
  public boolean canAccessTool(Collection acls) {
    assert acls != null;

    Iterator itty = acls.iterator();
    Collection toolAcl = getACLs();

    while (itty.hasNext()) {
      if (toolAcl.contains(itty.next())) {
        return true;
      }
    }

    return false;
  }

}
