package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection of all groups pulled from NSDB
 */
public class NCWGroups
    extends NCWConfigElementContainer implements NCWResyncable {
  /**
   * Groups must be loaded before members, since processGroupMember looks each GID up in _groups.
   */
  protected static final String _groupsSQLQuery = "select Name,GID from master.groups;";
  protected static final String _membersSQLQuery = "select GID,UID from master.members;";
  /**
   * A hasmap where the keys will be Integer instances of group id and
   * the values will be instances of NCWGroup.
   */
  public Map _groups = new HashMap();
  /**
   * All users
   */
  protected NCWOSUsers _users = new NCWOSUsers();

  public NCWGroups() {
  }

  public Map getGroups() {
    return _groups;
  }

  protected void addGroup(NCWGroup group) {
    Integer gid = new Integer(group.getGID());
    _groups.put(gid, group);
  }

  protected void removeGroup(NCWGroup group) {
    _groups.remove(new Integer(group.getGID()));
  }

  /**
   * Members are resolved against these users, so they should be set before resync.
   */
  public void setUsers(NCWOSUsers users) {
    if (users == null) {
      throw new NullPointerException();
    }

    _users = users;
  }

  /**
   * Retrieves user matching passed in user id.  If no user exists matching
   * the id, will throw a NCWDataSourceException.
   */
  protected NCWUserIdentifier getUser(int uid)
      throws NCWDataSourceException {
    return _users.getUser(uid);
  }

  public NCWGroup getGroup(int gid)
      throws NCWDataSourceConfigException {

    Integer gid2 = new Integer(gid);

    if (!_groups.containsKey(gid2)) {
      throw new NCWDataSourceConfigException("NCWGroups.getGroup() "
          + "no group matching "
          + gid);
    }

    return (NCWGroup) _groups.get(gid2);
  }

  public synchronized void resync()
      throws NCWDataSourceException {
    Utility.monitor(1, "NCWGroups.resync() resynchronizing groups.");

    NCWDataSource source = getDataSource();
    if (source == null || !source.isInAvailable()) {
      Utility.monitor(1, "NCWGroups resync aborted! "
          + "No datasource assigned or available.");
      throw new NCWDataSourceException("No available datasource.");
    }

    //get the list of groups from the datasource.
    NCWSimpleSQLQueryRequest gcq = new NCWSimpleSQLQueryRequest();

    try {
      gcq.setSQL(getGroupsSQLQuery());

      NCWSimpleSQLQueryResult rg = (NCWSimpleSQLQueryResult) getDataSource().doQuery(gcq);

      Utility.monitor(1, "NCWGroups.resync() processing group results...");

      List vg = rg.getResultsList();
      // The map is cleared only once the query has answered, so a failed query keeps the groups
      // already loaded.
      _groups.clear();
      Iterator i = vg.iterator();
      while (i.hasNext()) {
        Object row[] = (Object[]) i.next();
        NCWGroup group = createGroup(row);
        addGroup(group);
      }

      Utility.monitor(1, "NCWGroups.resync() group results processed!");

    }
    catch (NCWUnknownQueryTypeException uqte) {
      Utility.printStackTrace(uqte);
      // Returning here skips member loading, because members need the groups map filled first.
      return;
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
      return;
    }

    //get the list of group members from the datasource.
    try {
      // The same request object is reused with the members query.
      gcq.setSQL(getMembersSQLQuery());

      NCWSimpleSQLQueryResult rg = (NCWSimpleSQLQueryResult) getDataSource().doQuery(gcq);

      Utility.monitor(1, "NCWGroups.resync() processing group member results..");

      List vg = rg.getResultsList();
      Iterator i = vg.iterator();
      while (i.hasNext()) {
        Object row[] = (Object[]) i.next();
        processGroupMember(row);
      }

      Utility.monitor(1, "NCWGroups.resync() group member results processed!");
    }
    catch (NCWUnknownQueryTypeException uqte) {
      Utility.printStackTrace(uqte);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
  }

  /**
   * On a bad row the group keeps its default GID and is still added under it, possibly replacing
   * another group.
   */
  protected NCWGroup createGroup(Object row[]) {
    NCWGroup group = null;

    group = new NCWGroup();
    try {
      group.setName((String) row[0]);
      group.setGID(((Integer) row[1]).intValue());
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }

    return group;
  }

  /**
   * Adds the passed in member, if legitimate, to a group.  Row contains
   * the members group id and members id.
   * If either cannot be found, will throw an exception and will be squashed
   * here as this is not an error in internal gui logic but an indication that
   * there has been some data corruption in the datasource tables for groups
   * and members.
   */
  protected void processGroupMember(Object row[]) {
    // Rows naming an unknown group or user are logged and skipped, and the rest are still
    // processed.
    try {
      NCWGroup group = getGroup(((Integer) row[0]).intValue());
      NCWUserIdentifier member = getUser(((Integer) row[1]).intValue());
      group.addMember(member);
    }
    catch (NCWDataSourceConfigException dsce) {
      Utility.printStackTrace(dsce);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
  }

  protected String getGroupsSQLQuery() {
    return _groupsSQLQuery;
  }

  protected String getMembersSQLQuery() {
    return _membersSQLQuery;
  }

}
