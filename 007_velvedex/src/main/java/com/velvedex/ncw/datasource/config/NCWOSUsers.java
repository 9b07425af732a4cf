/*
 * Loads the OS user accounts of a data source into a map keyed by username, then completes each
 * user from a profile query with a restriction filter and an ISQL permission. resync runs the
 * users query and builds each user with createUser, then feeds every profile row to
 * processUserProfile, which finds the user by UID. When the server's major release is 7 or higher,
 * the filter comes from a per-user filter query instead of the profile columns. Lookups by name
 * use the map directly, lookups by UID scan it, and getReport lists each user's privilege and
 * authentication type.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NCWOSUsers
	extends
		com.velvedex.ncw.datasource.config.NCWConfigElementContainer
	implements
		NCWResyncable,
		NCWObject
{

   /**
    * The column order Name, UID, Passwd, Type matches indexes 0 to 3 as read in createUser.
    */
   protected final static String _usersSQLQuery =
	    "select Name,UID,Passwd,Type from master.names;";

	/**
	 * processUserProfile reads these columns by index: 0 UID, 1 HasRestriction, 2 to 5 the four
	 * restriction parts, 6 AllowISQL.
	 */
	protected final static String _profilesSQLQuery =
	    "select UID, HasRestriction, Restrict1, Restrict2, Restrict3, Restrict4, "
            + "AllowISQL from master.profiles;";

	/**
	 * In MessageFormat a doubled single quote is a literal quote, so {0} is still substituted and
	 * ends up between single quotes in the SQL.
	 */
	protected final static String _filterSQLQuery =
		"show restriction filter user ''{0}'' on {1}.{2};";

	protected NCWTableReference _alertsStatusRef;

	/**
	 * Keyed by username, so a later user with the same name replaces the earlier entry; because
	 * the field is public, callers can change it directly.
	 */
	public Map _users;

	public NCWOSUsers()
	{
		_alertsStatusRef = new NCWTableReference("alerts", "status");
		_users = new HashMap();
	}

	/** @return a map of key=username,  value=NCWOSUser     
	 */
	public Map getUsers()
	{
		return _users;
	}

	public java.util.List getUserList()
	{
		List userList = new ArrayList();
		// The values are copied into a new list, so changing that list does not change the map.
		userList.addAll( getUsers().values() );
		return userList;	
	}
	
	protected void addUser(NCWOSUser user)
	{
		_users.put(user.getUsername(), user);
	}

	protected void removeUser(NCWOSUser user)
	{
		_users.remove(user.getUsername());
	}

	public NCWOSUserPrivilege getAccessLevel(int uid)
		throws NCWDataSourceConfigException
	{
		// Throws NCWDataSourceConfigException when no user has this UID.
		NCWOSUser user = getUser(uid);
		return user.getPrivilege();
	}	

	public boolean userExists(String username)
	{
		if (username == null)
			return false;
		return _users.keySet().contains(username);
	}
	
	/** 
	 * @param userName
	 * @return a NCWOSUser matching the username 
	 * @throws NCWDataSourceConfigException if no such user exists
	 */
	public NCWOSUser getUser(String userName) throws NCWDataSourceConfigException
	{		
		NCWOSUser user = (NCWOSUser) _users.get(userName);	
		if(user == null)
			throw new NCWDataSourceConfigException("NCWOSUser.getUser() no user found for username " + userName);
		return user;
	}
	
	/** 
	 * @param id
	 * @return a NCWOSUser matching the uid 
	 * @throws NCWDataSourceConfigException if no such user exists
	 */
	public NCWOSUser getUser(int id) throws NCWDataSourceConfigException
	{
		// Linear scan over all users; if two users share a UID, the HashMap iteration order
		// decides which one is returned.
		Collection users = _users.values();
		for(Iterator i = users.iterator(); i.hasNext();)
		{
			NCWOSUser user = (NCWOSUser)i.next();
			if(user.getId() == id)
				return user;
		}
		
		throw new NCWDataSourceConfigException("NCWOSUsers.getUser() no user with uid " + id);			
	}

	public synchronized void resync() throws NCWDataSourceException
	{	
        // Cleared before any query, so if the data source is missing or the users query fails, the
        // map is left empty rather than holding the old users.
        _users.clear();
        
        Utility.monitor(1,
            "NCWOSUsers.resync() resynchronizing users.");
        
        NCWDataSource dataSource = getDataSource();
        
        if ( dataSource != null && dataSource.isInAvailable())
        {        
        
            NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest();
            NCWSimpleSQLQueryResult results = null;		
            
            // Read from the data source's config, which must be an NCWOSConfig whose properties
            // were resynced first; for example, release 7 or 8 selects the per-user filter query,
            // while 6 keeps the profile columns.
            NCWOSProperty serverMajorRel =
                ((NCWOSConfig)dataSource.getDataSourceConfig()).getProperties().getProperty("ServerMajorRel");
            boolean enhancedFilter = false;
            
            if(serverMajorRel.getIntegerValue() >= 7)
                enhancedFilter = true;
            
            try
            {
                // A failure in the users query is rethrown as NCWDataSourceException, which ends
                // resync before any profiles load.
                query.setSQL(getUsersSQLQuery());      
                results = (NCWSimpleSQLQueryResult) getDataSource().doQuery(query);
                Utility.monitor(
                    1,
                    "NCWOSUsers.resync() processing user results...");
    
                List resultElements = results.getResultsList(); 				
                Iterator i = resultElements.iterator();
                while (i.hasNext())
                {	
                    Object[] rowdata =  (Object[]) i.next();
                    NCWOSUser user = createUser(rowdata);             
                    addUser(user);                    
                }
                Utility.monitor(
                    1,
                    "NCWOSUsers.resync() user results processed!");
            } catch (NCWUnknownQueryTypeException uqtex) {
                Utility.printStackTrace(uqtex);
                throw new NCWDataSourceException("Failed to load users.");
            } 
            catch (Exception ex){
                Utility.printStackTrace(ex);            
                throw new NCWDataSourceException("Failed to load users.");
            }
    
            try
            {
                // The same request object is reused with new SQL. Failures here are only logged,
                // so users already loaded stay in the map without a filter or ISQL flag set by
                // this method.
                query.setSQL(getProfilesSQLQuery());      
                results = (NCWSimpleSQLQueryResult) getDataSource().doQuery(query);
                Utility.monitor(
                    1,
                    "NCWOSUsers.resync() processing profile results...");
    
                List resultElements = results.getResultsList(); 				
                Iterator i = resultElements.iterator();
                while (i.hasNext())
                {	
                    Object[] rowdata =  (Object[]) i.next();                    
                    processUserProfile(rowdata, enhancedFilter);              
                }
                Utility.monitor(
                    1,
                    "NCWOSUsers.resync() processed profile results!");
            } catch (NCWUnknownQueryTypeException uqtex) {
                Utility.printStackTrace(uqtex);
            } 
            catch (Exception ex){
                Utility.printStackTrace(ex);            
            }
        }
        else
        {
            Utility.monitor(1,
                "NCWOSUsers resync aborted! No available datasource assigned.");
            throw new NCWDataSourceException("No available datasource.");
        }
	}
	
	protected NCWOSUser createUser(Object[] rowData)
	{			
		// The authentication type and privilege are attached before parsing, so every returned
		// user has both objects even when parsing fails, which getReport relies on.
		NCWOSUser user = new NCWOSUser();
		NCWOSAuthenticationType authenticationType = new NCWOSAuthenticationType();
		NCWOSUserPrivilege privilege = new NCWOSUserPrivilege();
		
		user.setAuthenticationType(authenticationType);
		user.setPrivilege(privilege);
		
		try
		{								
			// A cast failure in any column is logged, and resync still adds the partly filled
			// user.
			user.setUsername((String) rowData[0]);
			user.setId((Integer) rowData[1]);
			
			String passwd = (String)rowData[2];
			
			// "NIS" in the password column marks an NIS-authenticated user
			if( "NIS".equals(passwd))
				authenticationType.setType(-100);
			else
			{
				authenticationType.setType(-101);
				user.setPassword(passwd);
			}
			privilege.setType((Integer) rowData[3]);
		}
		catch(Exception ex)
		{
			Utility.printStackTrace(ex);
		}	

		return user;
	}	
	
	protected void processUserProfile(Object[] rowData, boolean enhancedFilter)
	{
		try
		{					
			// A UID with no loaded user throws NCWDataSourceConfigException, caught below, so that
			// profile row is skipped.
			NCWOSUser user = getUser(((Integer)rowData[0]).intValue());
			NCWOSUserFilter filter = new NCWOSUserFilter();						
			boolean filterEnabled = false;
			
					
			if(enhancedFilter)
			{
                NCWSimpleSQLQueryRequest query = null;
                NCWSimpleSQLQueryResult results = null;
                query = new NCWSimpleSQLQueryRequest(getFilterSQLQuery(user.getUsername()));      
                // One query runs per user; a failure here skips the rest of this row, including
                // AllowISQL.
                results = (NCWSimpleSQLQueryResult) getDataSource().doQuery(query);
                Utility.monitor(1, "NCWOSUsers.resync() processing enhanced filter result for " + user.getUsername() + "...");				
                List resultElements = results.getResultsList(); 				
				Iterator i = resultElements.iterator();
				while (i.hasNext())
				{	
					Object[] rowdata =  (Object[]) i.next();
					String value = (String)rowdata[0];		
					// A null value is kept as it is and does not enable the filter.
					if(value != null)
						value = value.trim();
					// Each result row replaces the filter, so the last row's value wins, while any
					// non-blank row leaves the filter enabled.
					filter.setFilter(value);
					
					if(value != null && !"".equals(value))
						filterEnabled = true;	
				}
				Utility.monitor(1, "NCWOSUsers.resync() processed enhanced filter result!");
			}
			else
			{
				// HasRestriction equal to 1 enables the filter; the four parts are trimmed and
				// joined with no separator, so "a ", "b", "", "" gives "ab".
				if(((Integer)rowData[1]).intValue() == 1)
					filterEnabled = true;
				StringBuffer sb = new StringBuffer();
				sb.append(((String)rowData[2]).trim());
				sb.append(((String)rowData[3]).trim());
				sb.append(((String)rowData[4]).trim());
				sb.append(((String)rowData[5]).trim());
				filter.setFilter(sb.toString());			
			}	
							
			filter.setFilterEnabled(filterEnabled);						
			user.setUserFilter(filter);
			
			Integer allowISQL = (Integer)rowData[6];
			// Only a value of 1 sets the flag; any other value leaves the user as createUser built
			// it.
			if(allowISQL.intValue() == 1)
			{
				user.setAllowISQL(true);
			}
			
		}
		catch (NCWDataSourceConfigException ncex)
		{
			Utility.printStackTrace(ncex);
			Utility.debug(1, "Failed to find user for user profile entry!");	
		} 
		catch (Exception ex)
		{
			Utility.printStackTrace(ex);
			Utility.debug(1, "Failed to process user profile entry!");	
		}
	}

	public NCWReport getReport(NCWReportRequest reportRequest)
	{
		NCWSimpleReport report = new NCWSimpleReport();
		
		// The top node is named after the runtime class, so a subclass reports under its own name.
		Nova content = new Nova(getClass().getName());
		
		Nova usersNova = new Nova("Users");
		
		Collection users = _users.values();
		
		for(Iterator i = users.iterator(); i.hasNext();)
		{
			NCWOSUser user = (NCWOSUser)i.next(); 
			Nova userNova = new Nova(user.getUsername());
			userNova.setProperty("privilege", user.getPrivilege().getTypeAsString());
			userNova.setProperty("authentication type", user.getAuthenticationType().getTypeAsString());
			usersNova.addNova(userNova);
		}
		
		content.addNova(usersNova);		   
				 
		report.setContent(content);

		return report;
	}

    protected String getUsersSQLQuery()
    {
        return _usersSQLQuery;
    }
    
    protected String getProfilesSQLQuery()
    {
        return _profilesSQLQuery;
    }
    
    protected String getFilterSQLQuery(String userName)
    {
        // Example: the user O'Neil appears as 'O''Neil' in the filter query.
        Object[] args = 
        {
            userName.replace("'", "''"),
            _alertsStatusRef.getDatabaseName(),
            _alertsStatusRef.getTableName()
        };
        // A quote inside the username is doubled, so the name stays one quoted string.
        return MessageFormat.format(_filterSQLQuery, args);        
    }

	
}//NCWOSUsers
