/*
 * Wraps a "tool" Nova definition and decides whether a user may use that tool. The constructor
 * records once whether the definition is deprecated, meaning it has no "access" child. That flag
 * chooses where the tool's groups come from: the comma-separated "acl" property or ToolUtilities.
 * Access checks combine a group match with a second check for tools that contain "sql" or
 * "journal" children: the user must appear in the data source's user map.
 */
package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.tooleditor.admin.ToolUtilities;
import com.velvedex.ncw.tooleditor.admin.builder.AccessCriteriaConstants;
import com.velvedex.ncw.tooleditor.admin.builder.GenericToolConstants;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class NCWTool
    implements GenericToolConstants, AccessCriteriaConstants {
  private Nova _definition;
  private boolean _deprecated = false;

  /**
   * _deprecated is set after _definition because isDeprecated reads the children of the stored
   * definition.
   */
  public NCWTool(Nova toolDefinition) throws IllegalArgumentException {
    if (!"tool".equals(toolDefinition.getType())) {
      throw new IllegalArgumentException(
          "NCWTool requires a Nova of type tool");
    }
    _definition = toolDefinition;
    _deprecated = this.isDeprecated();
  }

  /**
   * Returns true if this is a deprecated tool (doesn't have new
   * style access stuff) or false otherwise.
   * @return boolean
   */
  private boolean isDeprecated() {
    List accessNodeList = _definition.getChildrenByName("access");
    if (accessNodeList.size() < 1) {
      // We have no access node. Must be deprecated
      return true;
    }
    else {
      // With assertions disabled, two or more access nodes are treated as non-deprecated, the same
      // as exactly one.
      assert accessNodeList.size() == 1 : "Wrong number of access nodes";
      // Must be non-deprecated!
      return false;
    }
  }

  public String getToolName() {
    return (String) _definition.getProperty("name", null);
  }

  public Collection getGroups() {
    if (_deprecated) {
      return getACLs();
    }
    else {
      return ToolUtilities.getInstance().getGroups(_definition);
    }
  }

  /**
   * Splitting into a set collapses duplicates, skips empty entries between consecutive commas and
   * leaves tokens untrimmed, so "admin,ops,,admin" gives {"admin", "ops"}. A missing property
   * gives an empty set.
   */
  public Collection getACLs() {
    String aclList = (String) _definition.getProperty("acl", "");
    StringTokenizer tokenizer = new StringTokenizer(aclList, ",");
    Set aclSet = new HashSet(tokenizer.countTokens());

    while (tokenizer.hasMoreTokens()) {
      aclSet.add(tokenizer.nextToken());
    }
    return aclSet;
  }

  public Nova getDefinition() {
    return _definition;
  }

  public boolean canAccessTool(String username, String datasource,
                               Collection groups) {
    assert username != null && datasource != null && groups != null;
    // A non-deprecated tool with no groups is open to every group, so only the data-source user
    // check can deny access.
    if (!_deprecated && this.getGroups().size() < 1) {
      return !hasSqlOrJournal() || userIsObjServValidated(username, datasource);
    }
    boolean userHasAccess = canAccessTool(groups);

    if (userHasAccess && (!hasSqlOrJournal() ||
                          userIsObjServValidated(username, datasource))) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean canAccessTool(Collection groups) {
    assert groups != null;
    Iterator itty = groups.iterator();
    Collection toolGroups = this.getGroups();
    // The "*" wildcard is honoured only for deprecated tools; in a new-style group list it is
    // matched as an ordinary group name.
    if (_deprecated && toolGroups.contains("*")) {
      // Wildcard. This guy can always access the tool
      return true;
    }
    if (!_deprecated && toolGroups.size() < 1) {
      // No groups listed on an updated tool implies wildcard right.
      return true;
    }
    while (itty.hasNext()) {
      if (toolGroups.contains(itty.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the definition has at least one "sql" child or, failing that, at least one "journal"
   * child.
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

  /**
   * The user is valid if the username is a key in the named data source's configured user map. A
   * failed lookup is logged and denies access. The config is cast to NCWOSConfig, so the data
   * source must carry that config type.
   */
  protected boolean userIsObjServValidated(String username, String datasource) {

    NCWDataSource dataSrc = null;
    try {
      dataSrc = NCWDataSourceFactory.getInstance().getDataSource(datasource);
    }
    catch (NCWDataSourceException dse) {
      Utility.printStackTrace(dse);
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

}
