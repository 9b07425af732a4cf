package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSProperty;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;
import com.velvedex.wave.view.NoSuchViewException;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The <code>AlertData</code> class is responsible for translating an incoming
 * request defining &quot;what&quot; alerts to show into a SQL query that will
 * execute against the alerts.status table.
 * <p>
 * This class is a singelton. In order to get an instance, call <code>getInstance()</code>.
 */
public class AlertData
		implements NCOServletConstants
{
	static final String[]	EVENTLIST_FIELDS	= { "Severity", "OwnerGID", "OwnerUID", "Flash", "Acknowledged", "Class", "Serial",
													"StateChange" };
	// singelton instance reference
	private static AlertData _instance = null;
	// attribute for the entity engine, used for filtering user input
	private EntityEngine _entityEngine = null;
	// get an instance of the view box, to find views for a user
	private ViewBox _viewBox = null;
	private UserBox _userBox = null;
	// table name for alerts table
	private NCWTableReference _tableRef = new NCWTableReference("alerts", "status");
	private String _NO_USERNAME = "No user name found in HttpSession. Unable to authorise request!";
	private String _VIEW_UNAUTHORIZED = "User {0} does not have permission to for view {1}!";

	private AlertData()
	{
		// get an instance of the entity engine
		_entityEngine = EntityEngine.getInstance();
		_viewBox = ViewBox.getInstance();
		_userBox = UserBox.getInstance();
	}

	public static AlertData getInstance()
	{
		if (_instance == null)
		{
			_instance = new AlertData();
		}

		return _instance;
	}

	/**
	 * This method queries the alert data for an entity, calling out to other
	 * methods (some of which can be overridden) to get bits of the required query.
	 */
	public List getAlerts(String entityName, String dataSourceName, HttpSession session) throws Exception
	{
		String userName = (String) session.getAttribute("login.name");
		if (userName == null)
		{
			throw new Exception(_NO_USERNAME);
		}
		String viewName = _entityEngine.getEntityView(entityName, session);
		if (!_viewBox.accessible(userName, viewName))
		{
			Object[] args = { userName, viewName };
			throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
		}
		StringBuffer queryBuf = new StringBuffer("select ");
		// get the fields to show
		String queryFields = getQueryFieldsAsString(entityName, session, dataSourceName);
		queryBuf.append(queryFields);
		// append the "from table" onto the query
		queryBuf.append(" from alerts.status ");
		
		String filter = _entityEngine.getEntityFilter(entityName, session);
		String userFilter = _userBox.getUserFilter(userName);
		// Exactly one where clause is added: both filters are ANDed, or whichever one is non-empty
		// is used alone; with neither the query is unfiltered.
		if ((filter != null && !"".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			queryBuf.append("where  (( ").append(filter).append(" ) ").append(" and ( ").append(userFilter).append(" )) ");
		}
		else if ((filter == null || "".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			queryBuf.append(" where ( ").append(userFilter).append(" ) ");
		}
		
		// This is a separate if, not an else, but it cannot overlap the branches above because it
		// needs an empty user filter.
		if (filter != null && !"".equals(filter) && (userFilter == null || "".equals(userFilter)))
		{
			queryBuf.append(" where ( ").append(filter).append(" ) ");
		}

		String orderBy = null;
		// get the ordering to show
		if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
		{
			queryBuf.append(orderBy);
		}
		// add on the ender
		queryBuf.append(";");
		// do the query
		return getQueryResults(queryBuf.toString(), dataSourceName, (NCWConnectionSessions) session.getValue("datasource.connectionsessions"), true);
	}

	/**
	 * This method queries the alerts of an entity that changed after the given
	 * time stamp.
	 */
	public List getChangedAlerts(String entityName, String dataSourceName, HttpSession session, long timeStamp) throws Exception
	{
		StringBuffer queryBuf = getChangedAlertsSQL(entityName, dataSourceName, session, timeStamp, null, null);
		List results = getQueryResults(queryBuf.toString(), dataSourceName, (NCWConnectionSessions) session.getValue("datasource.connectionsessions"), true);
		return results;
	}

	/**
	 * This method queries the alerts of an entity that changed after the given
	 * time stamp, using the given serial lists when refreshing in top-n mode.
	 */
	public List getChangedAlerts(String entityName, String dataSourceName, HttpSession session, long timeStamp, String listSerials,
			String listNewSerials) throws Exception
	{
		StringBuffer queryBuf = getChangedAlertsSQL(entityName, dataSourceName, session, timeStamp, listSerials, listNewSerials);
		List results = getQueryResults(queryBuf.toString(), dataSourceName, (NCWConnectionSessions) session.getValue("datasource.connectionsessions"), true);
		return results;
	}

	private StringBuffer getChangedAlertsSQL(String entityName, String dataSourceName, HttpSession session, long timeStamp, String listSerials,
			String listNewSerials) throws Exception, NoSuchEntityException
	{
		String userName = (String) session.getAttribute("login.name");
		if (userName == null)
		{
			throw new Exception(_NO_USERNAME);
		}
		String viewName = _entityEngine.getEntityView(entityName, session);
		// Transient entities filtered by the user skip the view permission check here, unlike
		// getAlerts, which always checks it.
		if (!isUserFilteredTransientEntity(entityName, viewName, session))
		{
			if (!_viewBox.accessible(userName, viewName))
			{
				Object[] args = { userName, viewName };
				throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
			}
		}
		StringBuffer queryBuf = new StringBuffer("select ");
		String topNRefreshSerials = "";
		String topNRefreshNewSerials = "";
		// need to get the number of rows and only select the top-n of them
		if (isTopNSupported(dataSourceName))
		{
			// Top-n applies only when the data source supports it and the configured value is
			// positive; otherwise topNRefreshSerials stays empty and the normal time stamp query
			// is built.
			if (getTopNValue(userName) > 0)
			{
				// in mode 0 the time stamp is ignored
				if (getTopNMode() == 0)
				{
					// A zero time stamp sends every branch below to the plain filter query, so the
					// whole top-n set is reselected.
					timeStamp = 0l;
				}
				
				if (getTopNRefresh() > 0)
				{
					// Serials are rebuilt from parsed numbers before they go into the SQL, so a
					// non-numeric entry throws NumberFormatException here. A null list comes back
					// as an empty string, so the checks below treat it as absent.
					topNRefreshSerials = toSerialList(listSerials);
					topNRefreshNewSerials = toSerialList(listNewSerials);
				}
				
				// "top N" has to come straight after "select" and before the field list.
				queryBuf.append(getTopNExpression(dataSourceName, userName));
			}
		}
		// get the fields to show
		String queryFields = getQueryFieldsAsString(entityName, session, dataSourceName);
		queryBuf.append(queryFields);
		// append the "from table" onto the query
		queryBuf.append(" from alerts.status ");

		String filter = _entityEngine.getEntityFilter(entityName, session);
		String userFilter = _userBox.getUserFilter(userName);
		if ((filter != null && !"".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			// no time stamp: select everything matching the filters
			if (timeStamp == 0l)
			{
				queryBuf.append(" where (( ").append(filter).append(" ) ").append(" and ( ").append(userFilter).append(" ))");
			}
			else if (!"".equals(topNRefreshSerials))
			{
				// append the top-n refresh alerts when we are in top-n mode
				queryBuf.append(" where ( ").append(filter).append(" ) ").append(" and ( ").append(userFilter).append(" )")
						.append(" and ( ").append(" ( Serial in (").append(topNRefreshSerials).append(" ) and StateChange > ")
						.append(timeStamp).append("  )"); // Add any alerts falling in/out of top-n
				if (!"".equals(topNRefreshNewSerials))
				{
					queryBuf.append(" OR ( Serial in (").append(topNRefreshNewSerials).append(" ) ) ");
				}
				// Closes the "and (" opened before the serial conditions; the parentheses keep the
				// OR inside the filter.
				queryBuf.append(" )"); //End of top-n refresh alerts.
			}
			else
			{
				// Normal mode, or top-n mode with no incoming serials:
				// select the alerts changed after the time stamp.
				queryBuf.append(" where (( ").append(filter).append(" ) ").append(" and ( ").append(userFilter).append(" )")
						.append(" and ( StateChange > ").append("" + timeStamp).append(" ))");
			}
		}
		else if ((filter == null || "".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			// no time stamp: select everything matching the filters
			if (timeStamp == 0l)
			{
				queryBuf.append(" where ( ").append(userFilter).append(" ) ");
			}
			else if (!"".equals(topNRefreshSerials))
			{
				// append the top-n refresh alerts when we are in top-n mode
				queryBuf.append(" where ( ").append(userFilter).append(" ) ").append(" and ( ").append(" ( Serial in (")
						.append(topNRefreshSerials).append(" ) and StateChange > ").append(timeStamp).append("  )"); // Add any alerts falling in/out of top-n
				if (!"".equals(topNRefreshNewSerials))
				{
					queryBuf.append(" OR ( Serial in (").append(topNRefreshNewSerials).append(" ) ) ");
				}
				queryBuf.append(" )"); //End of top-n refresh alerts.
			}
			else
			{
				// Normal mode, or top-n mode with no incoming serials:
				// select the alerts changed after the time stamp.
				queryBuf.append(" where (( ").append(userFilter).append(" ) ").append(" and ( StateChange > ")
						.append("" + timeStamp).append(" ))");
			}
		}

		// A separate if, reached only when the user filter is empty, so it never adds a second
		// where clause.
		if (filter != null && !"".equals(filter) && (userFilter == null || "".equals(userFilter)))
		{
			// no time stamp: select everything matching the filters
			if (timeStamp == 0l)
			{
				queryBuf.append(" where ( ").append(filter).append(" ) ");
			}
			else if (!"".equals(topNRefreshSerials))
			{
				// append the top-n refresh alerts when we are in top-n mode
				queryBuf.append(" where ( ").append(filter).append(" ) ").append(" and ( ").append(" ( Serial in (")
						.append(topNRefreshSerials).append(" ) and StateChange > ").append(timeStamp).append("  )"); // Add any alerts falling in/out of top-n
				if (!"".equals(topNRefreshNewSerials))
				{
					queryBuf.append(" OR ( Serial in (").append(topNRefreshNewSerials).append(" ) ) ");
				}
				queryBuf.append(" )"); //End of top-n refresh alerts.
			}
			else
			{
				// Normal mode, or top-n mode with no incoming serials:
				// select the alerts changed after the time stamp.
				queryBuf.append(" where (( ").append(filter).append(" ) ").append(" and ( StateChange > ").append("" + timeStamp)
						.append(" ))");
			}
		}

		String orderBy = null;
		// get the ordering to show
		if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
		{
			queryBuf.append(orderBy);
		}
		// add on the ender
		queryBuf.append(";");

		Utility.debug(1, "AlertData.getAlertData() SQL Query:" + queryBuf.toString());
		return queryBuf;
	}

	/**
	 * Rebuilds a comma separated list of serials from its numeric values.
	 * Throws a NumberFormatException if an entry is not a number.
	 */
	private static String toSerialList(String serials)
	{
		if (serials == null)
		{
			return "";
		}
		StringBuffer buf = new StringBuffer();
		String[] parts = serials.split(",");
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			if (part.length() == 0)
			{
				continue;
			}
			if (buf.length() > 0)
			{
				buf.append(",");
			}
			// The parsed long, not the raw text, is written back, so nothing other than digits and
			// an optional sign reaches the SQL.
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}

	/**
	 * This method queries the serials of the alerts of an entity, calling out to
	 * other methods (some of which can be overridden) to get bits of the required query.
	 */
	public List getAlertSerials(String entityName, String dataSourceName, HttpSession session) throws Exception
	{
		StringBuffer queryBuf = getAlertSerialSQL(entityName, dataSourceName, session);
		return getQueryResults(queryBuf.toString(), dataSourceName, (NCWConnectionSessions) session.getValue("datasource.connectionsessions"), true);
	}

	private StringBuffer getAlertSerialSQL(String entityName, String dataSourceName, HttpSession session) throws Exception,
			NoSuchEntityException
	{
		String userName = (String) session.getAttribute("login.name");
		if (userName == null)
		{
			throw new Exception(_NO_USERNAME);
		}
		String viewName = _entityEngine.getEntityView(entityName, session);
		// Same rule as the changed-alerts query: user-filtered transient entities are not checked
		// against the view box.
		if (!isUserFilteredTransientEntity(entityName, viewName, session))
		{
			if (!_viewBox.accessible(userName, viewName))
			{
				Object[] args = { userName, viewName };
				throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
			}
		}

		String baseSerialQuery = getBaseSerialQuery(dataSourceName, userName);
		StringBuffer queryBuf = new StringBuffer(baseSerialQuery);

		String filter = _entityEngine.getEntityFilter(entityName, session);
		String userFilter = _userBox.getUserFilter(userName);
		if ((filter != null && !"".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			queryBuf.append(" where (( ").append(filter).append(" ) ").append(" and ( ").append(userFilter).append(" )) ");
		}
		else if ((filter == null || "".equals(filter)) && (userFilter != null && !"".equals(userFilter)))
		{
			queryBuf.append(" where ( ").append(userFilter).append(" ) ");
		}
		
		if (filter != null && !"".equals(filter) && (userFilter == null || "".equals(userFilter)))
		{
			queryBuf.append(" where ( ").append(filter).append(" ) ");
		}

		String orderBy = null;
		// get the ordering to show
		if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
		{
			queryBuf.append(orderBy);
		}
		// add on the ender
		queryBuf.append(";");

		Utility.debug(1, "AlertData.getAlertSerials() SQL Query:" + queryBuf.toString());
		return queryBuf;
	}

	protected String getBaseSerialQuery(String dataSourceName, String userName)
	{
		StringBuffer baseSerialQuery = new StringBuffer("select ");

		// Here top-n is added only when the value is positive; getTopNExpression repeats the
		// support check.
		if (isTopNRequired(userName) && isTopNSupported(dataSourceName))
		{
			baseSerialQuery.append(getTopNExpression(dataSourceName, userName));
		}

		baseSerialQuery.append(" Serial from alerts.status ");

		return baseSerialQuery.toString();
	}

	protected String getTopNExpression(String dataSourceName, String userName)
	{
		String expression = "";
		if (isTopNSupported(dataSourceName))
		{
			int topNValue = getTopNValue(userName);

			if (topNValue > 0)
			{
				expression = new StringBuffer().append(" top ").append(topNValue).append(" ").toString();
			}
		}
		return expression;
	}

	/**
	 * Top-n needs a version above 3.4, or exactly 3.4 with an SSLEnable property present. A
	 * version string that does not parse as a number is logged and counts as unsupported.
	 */
	public boolean isTopNSupported(String dataSourceName)
	{
		boolean isSupported = false;

		try
		{
			NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);

			String version = dataSource.getVersionInfo();

			// The version string must parse as a plain double, for example "3.4" or "7.1"; a
			// dotted form like "3.4.1" throws and gives false.
			Double dVersion = new Double(version);
			double minVer = 3.4;

			// Special processing to check 3.4 SSL 

			if (dVersion.doubleValue() == minVer)
			{

				try
				{
					// check for SSL property

					NCWOSProperty property = (((NCWOSConfig) dataSource.getDataSourceConfig()).getProperties()).getProperty("SSLEnable");

					if (property != null)
					{
						isSupported = true;
					}
				}
				catch (Exception e)
				{
					isSupported = false;
				}

			}
			else if (dVersion > minVer)
			{
				isSupported = true;
			}
		}
		catch (Exception e)
		{
			Utility.printStackTrace(e);
		}

		return isSupported;

	}

	/**
	 * The user name is not used; the value comes from the "ael.top-n.value" system property,
	 * defaults to 0 (off), and becomes -1 when it does not parse.
	 */
	public int getTopNValue(String userName)
	{
		int value = -1;

		// the same top-n value applies to all users
		try
		{
			value = Integer.parseInt(System.getProperty("ael.top-n.value", "0"));
		}
		catch (Exception e)
		{
			value = -1;
		}

		return value;

	}

	protected int getTopNMode()
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(System.getProperty("ael.top-n.mode", "0"));
		}
		catch (Exception e)
		{
			value = 0;
		}
		return value;
	}

	/**
	 * A missing property gives 0; a value that does not parse is logged and also gives 0.
	 */
	public int getTopNRefresh()
	{
		int value = 0;
		try
		{
			Object obj = WebtopProps.getInstance().getProperty("ael.top-n.refresh");
			if (obj != null)
			{
				value = Integer.parseInt(obj.toString().trim());
			}
		}
		catch (NumberFormatException e)
		{
			value = 0;
			LogFile
					.println("WARNING AlertData.getTopNRefresh(): NumberFormatException. Not proper value provided for ael.top-n.refresh attribute in server.init file.");
		}

		return value;
	}

	protected boolean isTopNRequired(String userName)
	{
		if (getTopNValue(userName) > 0)
		{
			return true;
		}

		return false;
	}

	//Methods for getting info from EntityEngine about the particular
	// entity being asked after

	/**
	 * This method returns the fields to query from the alerts.status
	 * table as a comma separated list, based on the view of the entity.
	 */
	protected String getQueryFieldsAsString(String entityName, HttpSession session, String dataSourceName) throws Exception
	{
		String[] fields = getQueryFieldsAsArray(entityName, session, dataSourceName);
		StringBuffer buf = new StringBuffer();
		// Fields are joined as "a ,b ,c "; the trailing space keeps them apart from " from" when
		// it is appended.
		for (int i = 0; i < fields.length; i++)
		{
			buf.append(fields[i] + " ");
			if (i != fields.length - 1)
			{
				buf.append(",");
			}
		}
		return buf.toString();
	}

	public String[] getQueryFieldsAsArray(String entityName, HttpSession session, String dataSourceName) throws Exception
	{
		// get the view name
		String viewName = _entityEngine.getEntityView(entityName, session);
		
		String[] viewFields = null;
		String userName = (String) session.getAttribute("login.name");

		// The returned data source is not used.
		NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);

		// get the view from the ViewBox, if it exists. If not, then try getting a user-specific
		// view.
		if (!isUserFilteredTransientEntity(entityName, viewName, session))
		{
			// A missing view throws NoSuchViewException out of this method.
			View view = _viewBox.getView(viewName);
			viewFields = view.getFilteredFieldsAsArray(dataSourceName);
		}
		// if a user's session is set, then they must still be allowed to see the view
		else if (userName != null)
		{
			// check the user's views to see if they have
			// this view
			com.velvedex.wave.fvbuilder.View userView = getUserView(userName, viewName);

			if (userView != null)
			{
				List visEntries = userView.getFilteredVisualEntries(dataSourceName);

				viewFields = new String[visEntries.size()];
				int j = 0;
				for (Iterator i = visEntries.iterator(); i.hasNext(); j++)
				{
					VisualEntry visEntry = (VisualEntry) i.next();
					viewFields[j] = visEntry.getFieldName();
				}
			}
			else
			{
				// can't find the useer view, so just get the master view.
				View view = _viewBox.getView(viewName);
				viewFields = view.getFilteredFieldsAsArray(dataSourceName);
			}
		}

		// if possible, make sure all of the basic fields are also
		// gotten. If the fields are quered already in the view filter
		// then there is no need to mess about
		if (viewFields != null && viewFields.length != 0)
		{
			// mush the view fields with the added fields
			Vector queryFields = new Vector();
			for (int j = 0; j < viewFields.length; j++)
			{
				queryFields.add(viewFields[j]);
			}

			for (int i = 0; i < EVENTLIST_FIELDS.length; i++)
			{
				String nextField = EVENTLIST_FIELDS[i];
				if (!queryFields.contains(nextField))
				{
					queryFields.add(nextField);
				}
			}

			return (String[]) queryFields.toArray(new String[queryFields.size()]);
		}

		// This returns the shared static array itself, so callers that change it change it for
		// everyone.
		return EVENTLIST_FIELDS;
	}

	/**
	 * This method checks if the entity name is an Entity Engine transient
	 * entity. If it is, then we need to check what permissions the user has
	 * for that view, which need to be done in a special manner.
	 * 
	 * @param entityName
	 *            The name of the entity to query
	 * @param viewName
	 *            The name of the view associated with the entity
	 * @param session
	 *            The HttpSession belonging to the user
	 * @return Whether the entity is an EntityEngine transient entity
	 */
	protected boolean isUserFilteredTransientEntity(String entityName, String viewName, HttpSession session)
	{
		boolean entityViewExists = false;
		// first, determine if there is a real view with the given
		// name on the system
		try
		{
			View view = _viewBox.getView(viewName);
			if (view != null)
			{
				entityViewExists = true;
			}
		}
		catch (com.velvedex.wave.view.NoSuchViewException e)
		{
			// nothing to do here, just determine in f we can
			// get the transient view for the user
		}

		// get the transient store, to determine if the store needs to be used
		NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore(session.getAttribute("MASTERJSESSIONIDSSO"),
				session.getId());
		if (transientEntities != null)
		{
			EntityFiltered entityFiltered = (EntityFiltered) transientEntities.get(entityName);
			// if the name points to a transient entity in the user's
			// transient entities, then return a confirmation.
			if (entityFiltered != null && (!entityViewExists || entityFiltered.isUseUserView()))
			{
				return true;
			}
		}

		return false;
	}

	protected String getViewOrdering(String entityName, String viewName, HttpSession session, String dataSource)
	{
		// Used when the lookup below fails. A view's own sort statement replaces it even if it is
		// null, and the callers then add no ordering.
		String statement = " order by Severity desc ";

		if (!isUserFilteredTransientEntity(entityName, viewName, session))
		{
			try
			{
				View view = _viewBox.getView(viewName);
				statement = view.getFilteredSortStatement(dataSource);
			}
			catch (Exception e)
			{
				Utility.printStackTrace(e);
			}
		}
		else
		{
			try
			{
				String userName = (String) session.getAttribute("login.name");
				com.velvedex.wave.fvbuilder.View userView = getUserView(userName, viewName);

				if (userView != null)
				{
					statement = userView.getFilteredSortStatement(dataSource);
				}
				else
				{
					View view = _viewBox.getView(viewName);
					statement = view.getFilteredSortStatement(dataSource);
				}
			}
			catch (Exception e)
			{
				if (Utility.debug())
				{
					Utility.printStackTrace(e);
				}
				LogFile.println("AlertData.getViewOrdering() caught exception " + e.getMessage() + ". Unable to get user view " + viewName);
			}
		}

		return statement;
	}

	/**
	 * Returns the first of the user's views whose name matches exactly, or null when none does.
	 */
	protected com.velvedex.wave.fvbuilder.View getUserView(String userName, String viewName) throws Exception
	{
		com.velvedex.wave.fvbuilder.View[] views = Utility.getAllViews(userName);

		for (int i = 0; i < views.length; i++)
		{
			if (views[i].getViewName().equals(viewName))
			{
				return views[i];
			}
		}
		return null;
	}

	/**
	 * This method runs the query passed in against the data source, using the
	 * given connection sessions.
	 */
	public List getQueryResults(String query, String dataSourceName, NCWConnectionSessions connectionSessions, boolean isSessioned)
			throws Exception
	{
		// The card label includes the whole query text, so timings are recorded per query string.
		ClockCard queryCard = new ClockCard("getQueryResults" + query);
		queryCard.startJob("query");

		NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);
		request.setConnectionSessions(connectionSessions);
		request.setIsSessioned(isSessioned);
		// Results are marked cachable.
		request.getResultOptions().setCachable(true);

		NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);

		NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);

		List rows = results.getResultsList();
		queryCard.endJob("query");
		queryCard.closeCard();

		return rows;
	}
}
