/*
 * Loads operating-system groups and their members from the data source into a map keyed by group
 * ID. resync runs the groups query first and rebuilds the map from its rows through createGroup
 * and addGroup. It then runs the members query and hands each row to processGroupMember, which
 * finds the group with getGroup and the user through the shared NCWOSUsers object. Groups must
 * therefore be loaded before members, and member IDs resolve against whatever users that object
 * holds at the time.
 */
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

public class NCWGroups extends NCWConfigElementContainer implements NCWResyncable {
  /**
   * Rows are read by position: for groups, column 0 is the name and column 1 the ID; for members,
   * column 0 is the group ID and column 1 the user ID.
   */
  protected static final String _groupsSQLQuery = "select Name,GID from master.groups;";
  protected static final String _membersSQLQuery = "select GID,UID from master.members;";
  /**
   * Keys are Integer GIDs. A later row with the same GID replaces the earlier one, so rows (admin,
   * 5) and (ops, 5) leave only ops.
   */
  public Map _groups = new HashMap();
  protected NCWOSUsers _users = new NCWOSUsers();

  public Map getGroups() {
    return _groups;
  }

  protected void addGroup( NCWGroup g ) {
    Integer key = new Integer( g.getGID() );
    _groups.put( key, g );
  }

  protected void removeGroup( NCWGroup g ) {
    _groups.remove( new Integer( g.getGID() ) );
  }

  public void setUsers( NCWOSUsers users ) {
    if ( users == null ) {
      throw new NullPointerException();
    }

    _users = users;
  }

  protected NCWUserIdentifier getUser( int id ) throws NCWDataSourceException {
    return _users.getUser( id );
  }

  /**
   * Throws rather than returning null for an unknown GID, which lets processGroupMember skip
   * member rows whose group was not loaded.
   */
  public NCWGroup getGroup( int gid ) throws NCWDataSourceConfigException {
    Integer key = new Integer( gid );

    if ( !_groups.containsKey( key ) ) {
      throw new NCWDataSourceConfigException( "NCWGroups.getGroup() no group matching " + gid );
    }

    return ( NCWGroup ) _groups.get( key );
  }

  /**
   * Both stages reuse one request object with its SQL swapped. A failure in the groups stage
   * returns early, so members are never loaded against an unfinished map; a failure in the members
   * stage is printed and leaves the groups without their remaining members.
   */
  public void resync() throws NCWDataSourceException {
    Utility.monitor( 1, "NCWGroups.resync() resynchronizing groups." );
    NCWDataSource dataSource = getDataSource();

    if ( ( dataSource != null ) && dataSource.isInAvailable() ) {
      NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest();

      try {
        query.setSQL( getGroupsSQLQuery() );

        NCWSimpleSQLQueryResult results = ( NCWSimpleSQLQueryResult ) getDataSource().doQuery( query );

        Utility.monitor( 1, "NCWGroups.resync() processing group results..." );

        List resultElements = results.getResultsList();

        // The map is cleared only once the query has answered, so a failed query keeps the groups
        // already loaded.
        _groups.clear();

        Iterator i = resultElements.iterator();

        while ( i.hasNext() ) {
          Object rowdata[] = ( Object[] ) i.next();
          NCWGroup group = createGroup( rowdata );
          addGroup( group );
        }

        Utility.monitor( 1, "NCWGroups.resync() group results processed!" );
      } catch ( NCWUnknownQueryTypeException e ) {
        e.printStackTrace();

        return;
      } catch ( Exception e ) {
        e.printStackTrace();

        return;
      }

      // Members attach to the NCWGroup objects just created, so membership from an earlier resync
      // is not carried over.
      try {
        query.setSQL( getMembersSQLQuery() );

        NCWSimpleSQLQueryResult results = ( NCWSimpleSQLQueryResult ) getDataSource().doQuery( query );

        Utility.monitor( 1, "NCWGroups.resync() processing group member results.." );

        List resultElements = results.getResultsList();

        // process results and add to this group
        Iterator i = resultElements.iterator();

        while ( i.hasNext() ) {
          Object rowdata[] = ( Object[] ) i.next();
          processGroupMember( rowdata );
        }

        Utility.monitor( 1, "NCWGroups.resync() group member results processed!" );
      } catch ( NCWUnknownQueryTypeException e ) {
        e.printStackTrace();
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    } else {
      Utility.monitor( 1, "NCWGroups resync aborted! No datasource assigned or available." );
      // Thrown only when no data source is set or it reports itself unavailable; query failures
      // above are printed instead.
      throw new NCWDataSourceException( "No available datasource." );
    }
  }

  /**
   * A cast failure is printed and the partly filled group is still returned, so addGroup files it
   * under whatever GID it then holds.
   */
  protected NCWGroup createGroup( Object[] rowdata ) {
    NCWGroup group = new NCWGroup();

    try {
      group.setName( ( String ) rowdata[ 0 ] );
      group.setGID( ( Integer ) rowdata[ 1 ] );
    } catch ( Exception e ) {
      e.printStackTrace();
    }

    return group;
  }

  /**
   * Any failure for one row, such as a GID not in the map or a null column, is printed and skips
   * only that row; row (7, 12) with no group 7 adds no one.
   */
  protected void processGroupMember( Object[] rowdata ) {
    try {
      NCWGroup group = getGroup( ( Integer ) rowdata[ 0 ] );
      NCWUserIdentifier member = getUser( ( Integer ) rowdata[ 1 ] );
      group.addMember( member );
    } catch ( NCWDataSourceConfigException e ) {
      e.printStackTrace();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  protected String getGroupsSQLQuery() {
    return _groupsSQLQuery;
  }

  protected String getMembersSQLQuery() {
    return _membersSQLQuery;
  }
}
