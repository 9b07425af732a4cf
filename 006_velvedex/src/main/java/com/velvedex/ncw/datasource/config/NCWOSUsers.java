/*
 * Keeps an in-memory map of object-server users keyed by username, which resync() rebuilds from
 * SQL queries against the assigned data source. resync() first turns each row of the names query
 * into an NCWOSUser through createUser. It then hands each profiles row to processUserProfile,
 * which finds the user by numeric uid to attach a restriction filter and the ISQL flag, so the
 * user pass must finish before the profile pass. On servers whose ServerMajorRel is 7 or more, the
 * filter comes from a per-user show-restriction query instead of the four profile columns.
 * getReport renders the current map as a Nova tree.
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

public class NCWOSUsers extends NCWConfigElementContainer
implements NCWResyncable, NCWObject
{
	/**
	 * createUser reads these columns by position: 0 Name, 1 UID, 2 Passwd, 3 Type, so their order
	 * must not change.
	 */
	protected final static String _usersSQLQuery = "select Name,UID,Passwd,Type from master.names;";
	/**
	 * processUserProfile reads these by position: 0 UID, 1 HasRestriction, 2 to 5 the restriction
	 * fragments, 6 AllowISQL.
	 */
	protected final static String _profilesSQLQuery = "select UID, HasRestriction, Restrict1, Restrict2, Restrict3, Restrict4, AllowISQL from master.profiles;";
	/**
	 * In MessageFormat each doubled single quote yields one literal quote, so {0} is still
	 * substituted and ends up quoted; for user bob this gives show restriction filter user 'bob'
	 * on alerts.status; with {1}.{2} filled from _alertsStatusRef.
	 */
	protected final static String _filterSQLQuery = "show restriction filter user ''{0}'' on {1}.{2};";

	protected NCWTableReference _alertsStatusRef = new NCWTableReference("alerts", "status");
	/**
	 * Keyed by username, so a later row with the same name replaces the earlier one.
	 */
	public Map _users = new HashMap();

	public NCWOSUsers()
	{
	}

	public Map getUsers()
	{
		return _users;
	}

	/**
	 * Copies the values into a new list, so adding to or removing from the list leaves the map
	 * unchanged.
	 */
	public List getUserList()
	{
		List userList = new ArrayList();
		userList.addAll(getUsers().values());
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

	/**
	 * Fails with the exception from getUser(int) when no user has this uid, rather than returning
	 * null.
	 */
	public NCWOSUserPrivilege getAccessLevel(int uid)
	throws NCWDataSourceConfigException
	{
		NCWOSUser user = getUser(uid);
		return user.getPrivilege();
	}

	public NCWOSUser getUser(String userName)
	throws NCWDataSourceConfigException
	{
		NCWOSUser user = (NCWOSUser)_users.get(userName);

		if (user == null)
		{
			throw new NCWDataSourceConfigException(
						"NCWOSUser.getUser() no user found for username "+userName);
		}

		return user;
	}

	/**
	 * Linear scan over all users; if several share a uid, whichever the HashMap yields first is
	 * returned.
	 */
	public NCWOSUser getUser(int id)
	throws NCWDataSourceConfigException
	{
		Collection users = _users.values();
		Iterator i = users.iterator();
		NCWOSUser user;
		while (i.hasNext())
		{
			user = (NCWOSUser)i.next();
			if (user.getId() == id)
				return user;
		}

		throw new NCWDataSourceConfigException(
					"NCWOSUsers.getUser() no user with uid "+id);
	}

	public synchronized void resync()
		throws NCWDataSourceException
	{
		// Cleared before the availability check, so a failed resync leaves no users, or only those
		// added before the failure.
		_users.clear();

		Utility.monitor(1, "NCWOSUsers.resync() resynchronizing users.");

		NCWDataSource dataSource = this.getDataSource();
		if ((dataSource != null) && dataSource.isInAvailable())
		{
			NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest();

			NCWOSConfig config = (NCWOSConfig)dataSource.getDataSourceConfig();

			NCWOSProperty serverMajorRel =
				config.getProperties().getProperty("ServerMajorRel");
			
			boolean enhancedFilter = false;
			// For example, a release of 7 or 8 selects the per-user filter query and 6 keeps the
			// column-based filter.
			if (serverMajorRel.getIntegerValue() >= 7)
			{
				// override flag denoting whether to use enhanced
				// method of determining the filter
				enhancedFilter = true;
			}

			try
			{
				query.setSQL(getUsersSQLQuery());
				NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)getDataSource().doQuery(query);
				Utility.monitor(1, "NCWOSUsers.resync() processing user results...");
				List resultElements = results.getResultsList();
				Iterator i = resultElements.iterator();
				NCWOSUser user;
				Object[] rowdata;
				while (i.hasNext())
				{
					rowdata = (Object[])i.next();
					user = createUser(rowdata);
					addUser(user);
				}
				Utility.monitor(1, "NCWOSUsers.resync() user results processed!");
			}
			catch (NCWUnknownQueryTypeException e)
			{
				e.printStackTrace();
				// Any failure while loading users aborts the whole resync, and the profile pass
				// never runs.
				throw new NCWDataSourceException("Failed to load users.");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new NCWDataSourceException("Failed to load users.");
			}

			// The same request object is reused with new SQL; failures in this pass are only
			// printed, so resync still returns normally and the users keep no filter.
			try
			{
				query.setSQL(getProfilesSQLQuery());
				NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)getDataSource().doQuery(query);
				Utility.monitor(1, "NCWOSUsers.resync() processing profile results...");
				List resultElements = results.getResultsList();
				Object[] rowdata;
				Iterator i = resultElements.iterator();
				while (i.hasNext())
				{
					rowdata = (Object[])i.next();
					processUserProfile(rowdata, enhancedFilter);
				}
				Utility.monitor(1, "NCWOSUsers.resync() processed profile results!");
			}
			catch (NCWUnknownQueryTypeException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Utility.monitor(1, "NCWOSUsers resync aborted! No available datasource assigned.");
			throw new NCWDataSourceException("No available datasource.");
		}
	}

	/**
	 * A row with an unexpected type is caught after partial setup, so the user is still returned
	 * with only the fields set before the failure.
	 */
	protected NCWOSUser createUser(Object[] rowData)
	{
		NCWOSUser user = new NCWOSUser();
		NCWOSAuthenticationType authenticationType = new NCWOSAuthenticationType();
		NCWOSUserPrivilege privilege = new NCWOSUserPrivilege();
		
		user.setAuthenticationType(authenticationType);
		user.setPrivilege(privilege);

		try
		{
			user.setUsername((String)rowData[0]);
			user.setId(((Integer)rowData[1]).intValue());

			String passwd = (String)rowData[2];
			// The literal password NIS marks an externally authenticated user, and no password is
			// stored for it.
			if ("NIS".equals(passwd))
			{
				// externally authenticated user
				authenticationType.setType(NCWOSAuthenticationType.NIS);
			}
			else
			{
				authenticationType.setType(NCWOSAuthenticationType.OBJECTSERVER);
				user.setPassword(passwd);
			}

			privilege.setType(((Integer)rowData[3]).intValue());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return user;
	}

	/*
		Note the enhancedFilter parameter controls whether we use the
		enhanced method of filter calculation or just use the old way.
		For a v6 or lower server the enhancedFilter is false,
		for a v7 or higher server it is true.
	*/
	protected void processUserProfile(Object[] rowData, boolean enhancedFilter)
	{
		try
		{
			// A profile row whose uid matches no loaded user raises NCWDataSourceConfigException,
			// which is caught below, so that row is skipped.
			NCWOSUser user = getUser(((Integer)rowData[0]).intValue());
			NCWOSUserFilter filter = new NCWOSUserFilter();
			boolean filterEnabled = false;
			
			if (enhancedFilter)
			{
				// Use the new method to calculate the filter
				NCWSimpleSQLQueryRequest query = 
					new NCWSimpleSQLQueryRequest(getFilterSQLQuery(user.getUsername()));
				NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult)getDataSource().doQuery(query);
				Utility.monitor(1, "NCWOSUsers.resync() processing enhanced filter result for " + user.getUsername() + "...");
				List resultElements = results.getResultsList();
				Iterator i = resultElements.iterator();
				Object[] rowdata;
				// Each row overwrites the filter, so the last row's value wins, while
				// filterEnabled stays true once any row had non-blank text; rows "a" then " " give
				// filter "" with filtering enabled.
				while (i.hasNext())
				{
					rowdata = (Object[])i.next();
					String value = (String)rowdata[0];
					// A null value is kept as it is and does not enable the filter.
					if (value != null)
						value = value.trim();
					filter.setFilter(value);

					if (value != null && (!"".equals(value)))
					{
						filterEnabled = true;
					}
				}
				Utility.monitor(1, "NCWOSUsers.resync() processed enhanced filter result!");
			}
			else
			{
				// Use the old method to calculate the filter
				if (((Integer)rowData[1]).intValue() == 1)
				{
					filterEnabled = true;
				}

				// Each fragment is trimmed and they are joined with no separator, so "ab " and "
				// cd" become "abcd"; a null fragment throws and the row is skipped.
				StringBuffer sb = new StringBuffer();
				sb.append(((String)rowData[2]).trim());
				sb.append(((String)rowData[3]).trim());
				sb.append(((String)rowData[4]).trim());
				sb.append(((String)rowData[5]).trim());
				filter.setFilter(sb.toString());
			}
			
			// apply the filter info
			filter.setFilterEnabled(filterEnabled);
			user.setUserFilter(filter);


			// Read from the profile row in both modes; only a value of 1 sets the flag, and any
			// other value leaves the user's default.
			Integer allowISQL = (Integer)rowData[6];
			if (allowISQL.intValue() == 1)
			{
				user.setAllowISQL(true);
			}
		}
		catch (NCWDataSourceConfigException e)
		{
			e.printStackTrace();
			Utility.debug(1, "Failed to find user for user profile entry!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Utility.debug(1, "Failed to process user profile entry!");
		}
	}

	/*
		Report methods
	*/

	public NCWReport getReport(NCWReportRequest reportRequest)
	{
		NCWSimpleReport report = new NCWSimpleReport();
		// The root node is named after the runtime class, so a subclass reports under its own
		// name.
		Nova content = new Nova(this.getClass().getName());

		Nova usersNova = new Nova("Users");
		Collection users = _users.values();
		Iterator i = users.iterator();
		NCWOSUser user;
		// Users appear in HashMap iteration order, which has no defined sequence.
		while (i.hasNext())
		{
			user = (NCWOSUser)i.next();
			
			Nova userNova = new Nova(user.getUsername());
			userNova.setProperty("privilege", user.getPrivilege().getTypeAsString());
			userNova.setProperty("authentication type", user.getAuthenticationType().getTypeAsString());

			usersNova.addNova(userNova);
		}
		content.addNova(usersNova);

		report.setContent(content);
		return report;
	}

	/*
		SQL Query methods
	*/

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
		Object[] args = new Object[3];
		// Single quotes in the name are doubled so the name stays inside the quoted SQL literal;
		// o'neil becomes o''neil.
		args[0] = userName.replace("'", "''");
		args[1] = _alertsStatusRef.getDatabaseName();
		args[2] = _alertsStatusRef.getTableName();

		return MessageFormat.format(_filterSQLQuery, args);
	}
}
