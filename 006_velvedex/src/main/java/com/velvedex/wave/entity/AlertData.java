/*
 * Builds and runs SQL selects on alerts.status for the user logged into an HTTP session.
 * getAlerts, getChangedAlerts and getAlertSerials take the login name from the session, resolve
 * the entity's view through EntityEngine and check view access with ViewBox. They then join a
 * column list, a where clause from the entity filter and the UserBox user filter, and the view's
 * ordering before getQueryResults runs the text. Columns and ordering come from the shared view,
 * or, for entities in the session's transient entity map, from the user's own fvbuilder view
 * loaded through DAO. A top n limit depends on a system property and the data source version.
 */
package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSProperty;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class AlertData
{
    /**
     * Columns that getQueryFieldsAsArray guarantees: they form the whole list when the view
     * supplies no fields, and otherwise any of them missing from the view's list are appended
     * after it.
     */
    static final String[] EVENTLIST_FIELDS =
                    new String[]{"Severity", "OwnerGID", "OwnerUID", "Flash", "Acknowledged", "Class", "Serial", "StateChange"
                                };

    private static AlertData _instance = null;
    private EntityEngine _entityEngine = null;
    private ViewBox _viewBox = null;
    private UserBox _userBox = null;
    private NCWTableReference _tableRef = new NCWTableReference("alerts", "status");

    private String _NO_USERNAME =
                    "No user name found in HttpSession. Unable to authorise request!";

    /**
     * MessageFormat pattern: {0} receives the user name and {1} the view name when access is
     * refused.
     */
    private String _VIEW_UNAUTHORIZED =
                    "User {0} does not have permission to for view {1}!";

    /**
     * Private, so instances come only from getInstance; it keeps the shared EntityEngine, ViewBox
     * and UserBox instances for every later lookup.
     */
    private AlertData()
    {
        _entityEngine = EntityEngine.getInstance();
        _viewBox = ViewBox.getInstance();
        _userBox = UserBox.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlertData getInstance()
    {
        if (_instance == null)
        {
            _instance = new AlertData();
        }

        return _instance;
    }

    /**
     * Returns all alert rows the session user may see for the entity, without a top n limit or
     * StateChange condition. Throws when the session holds no "login.name" or when ViewBox denies
     * the entity's view; unlike the other two query methods, this check also runs for transient
     * entities.
     */
    public List getAlerts(String entityName, String dataSourceName, HttpSession session) throws Exception
    {
        // User name
        String userName = (String) session.getValue("login.name");

        if (userName == null)
        {
            throw new Exception(_NO_USERNAME);
        }

        // View name
        String viewName = _entityEngine.getEntityView(entityName, session);

        // User View access control
        if (!_viewBox.accessible(userName, viewName))
        {
            Object[] args = {userName, viewName};
            throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
        }

        // Build SQL
        StringBuffer queryBuf = new StringBuffer("select ");

        String queryFields = getQueryFieldsAsString(entityName, session, dataSourceName);

        queryBuf.append(queryFields);
        queryBuf.append(" from alerts.status ");

        // Entity filter
        String filter = _entityEngine.getEntityFilter(entityName, session);
        String userFilter = _userBox.getUserFilter(userName);

        // There are three where clause cases: both filters non-empty are ANDed, or only the user
        // filter is used, or only the entity filter; if both are null or empty no where clause is
        // added. Example: entity filter "Severity > 3" and user filter "OwnerUID = 5" give "where
        // (( Severity > 3 )  and ( OwnerUID = 5 )) ".
        if ( ((filter != null) && (!"".equals(filter)))
             && ((userFilter != null) && !("".equals(userFilter))) )
        {
            queryBuf.append("where  (").append("( ").append(filter)
                    .append(" ) ").append(" and ( ").append(userFilter)
                    .append(" )) ");
        }
        else if ( ((filter == null) || ("".equals(filter)))
                  && ((userFilter != null) && !("".equals(userFilter))) )
        {
            queryBuf.append(" where ( ").append(userFilter).append(" ) ");
        }

        // Written as a separate if, but its condition is false whenever either earlier branch ran,
        // so at most one where clause is ever appended.
        if ( ((filter != null) && !("".equals(filter)))
             && ((userFilter == null) || ("".equals(userFilter))) )
        {
            queryBuf.append(" where ( ").append(filter).append(" ) ");
        }

        // Interrogate current view to get sort info
        String orderBy = null;

        // getViewOrdering starts from " order by Severity desc " and substitutes the view's sort
        // statement; the null check skips ordering if that lookup produced null.
        if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
        {
            queryBuf.append(orderBy);
        }

        queryBuf.append(";");

        // Reuses the connection sessions kept in the HTTP session under
        // "datasource.connectionsessions", so this user's queries share them, and runs the request
        // as sessioned.
        return getQueryResults(queryBuf.toString(), dataSourceName,
                               (NCWConnectionSessions) session.getValue(
                                               "datasource.connectionsessions"),
                               true);
    }

    /**
     * Returns the rows whose StateChange is greater than timeStamp, so a client can fetch only
     * alerts changed since its last poll; a timeStamp of 0 drops that condition. The view access
     * check is skipped for entities in the session's transient entity map.
     */
    public List getChangedAlerts(String entityName, String dataSourceName, HttpSession session, long timeStamp)
                    throws Exception
    {
        // User name
        String userName = (String) session.getValue("login.name");

        if (userName == null)
        {
            throw new Exception(_NO_USERNAME);
        }

        // View name
        String viewName = _entityEngine.getEntityView(entityName, session);

        // User View access control
        if (!isUserFilteredTransientEntity(entityName, session)
            && !_viewBox.accessible(userName, viewName))
        {
            Object[] args = {userName, viewName};
            throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
        }

        // Build SQL
        StringBuffer queryBuf = new StringBuffer("select ");

        // If top-n is present use entire entity rather than just
        // the delta
        if ( (isTopNSupported(dataSourceName)) &&
             (getTopNValue(userName) > 0) )
        {
            // Example: ael.top-n.value=50 on a supported data source sets timeStamp to 0, and the
            // query begins "select top 50 ..." with no StateChange term.
            timeStamp = 0;
        }

        // Get Top-N expression. Returns an empty string ""
        // if Top-N is not enabled or supported
        queryBuf.append(getTopNExpression(dataSourceName, userName)).append(" ");

        String queryFields = getQueryFieldsAsString(entityName, session, dataSourceName);

        queryBuf.append(queryFields);
        queryBuf.append(" from alerts.status ");

        // Entity filter
        String filter = _entityEngine.getEntityFilter(entityName, session);
        String userFilter = _userBox.getUserFilter(userName);

        // Entity filter AND ACL
        if ( ((filter != null) && (!"".equals(filter)))
             && ((userFilter != null) && !("".equals(userFilter))) )
        {
            // Zero means a full fetch; otherwise the StateChange term joins both filters. Example
            // with timeStamp 1000, filter F and user filter U: " where (( F )  and ( U ) and (
            // StateChange > 1000 ))".
            if (timeStamp == 0)
            {
                queryBuf.append(" where (").append("( ").append(filter)
                        .append(" ) ").append(" and ( ").append(userFilter)
                        .append(" ))");
            }
            else
            {
                queryBuf.append(" where (").append("( ").append(filter)
                        .append(" ) ").append(" and ( ").append(userFilter)
                        .append(" )").append(" and ( StateChange > ").append(""
                                + timeStamp).append(" ))");
            }
        }
        else if ( ((filter == null) || ("".equals(filter)))
                  && ((userFilter != null) && !("".equals(userFilter))) )
        {
            // Just ACL
            if (timeStamp == 0)
            {
                queryBuf.append(" where ( ").append(userFilter).append(" ) ");
            }
            else
            {
                queryBuf.append(" where (").append("( ").append(userFilter)
                        .append(" ) ").append(" and ( StateChange > ")
                        .append("" + timeStamp).append(" ))");
            }
        }

        // The same exclusivity holds as in getAlerts: this branch runs only when neither earlier
        // branch did.
        if ( ((filter != null) && !("".equals(filter)))
             && ((userFilter == null) || ("".equals(userFilter))) )
        {
            // Only Entity filter
            if (timeStamp == 0)
            {
                queryBuf.append(" where ( ").append(filter).append(" ) ");
            }
            else
            {
                queryBuf.append(" where (").append("( ").append(filter)
                        .append(" ) ").append(" and ( StateChange > ")
                        .append("" + timeStamp).append(" ))");
            }
        }

        // When both filters are null or empty, none of the three branches runs, so the query has
        // no where clause and no StateChange term whatever timeStamp is.
        String orderBy = null;

        if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
        {
            queryBuf.append(orderBy);
        }
        queryBuf.append(";");

        List results = getQueryResults(queryBuf.toString(), dataSourceName,
                               (NCWConnectionSessions) session.getValue(
                                               "datasource.connectionsessions"),
                               true);

        return results;
    }

    /**
     * Returns only the Serial column of the alerts the user may see, in the view's order, with a
     * top n limit when one is configured and supported; filters and ordering are built as in
     * getAlerts.
     */
    public List getAlertSerials(String entityName, String dataSourceName, HttpSession session)
                    throws Exception
    {
        // User name
        String userName = (String) session.getValue("login.name");

        if (userName == null)
        {
            throw new Exception(_NO_USERNAME);
        }

        // View name
        String viewName = _entityEngine.getEntityView(entityName, session);

        // User View access control
        if (!isUserFilteredTransientEntity(entityName, session)
            && !_viewBox.accessible(userName, viewName))
        {
            Object[] args = {userName, viewName};
            throw new Exception(MessageFormat.format(_VIEW_UNAUTHORIZED, args));
        }

        // Build SQL
        String baseSerialQuery = getBaseSerialQuery(dataSourceName, userName);

        // The base already ends with " from alerts.status ", so the where clause and ordering are
        // appended directly.
        StringBuffer queryBuf = new StringBuffer(baseSerialQuery);

        // Entity filter
        String filter = _entityEngine.getEntityFilter(entityName, session);
        String userFilter = _userBox.getUserFilter(userName);

        if ( ((filter != null) && (!"".equals(filter)))
             && ((userFilter != null) && !("".equals(userFilter))) )
        {
            queryBuf.append(" where (").append("( ").append(filter)
                    .append(" ) ").append(" and ( ").append(userFilter)
                    .append(" )) ");
        }
        else if ( ((filter == null) || ("".equals(filter)))
                  && ((userFilter != null) && !("".equals(userFilter))) )
        {
            queryBuf.append(" where ( ").append(userFilter).append(" ) ");
        }

        if ( ((filter != null) && !("".equals(filter)))
             && ((userFilter == null) || ("".equals(userFilter))) )
        {
            queryBuf.append(" where ( ").append(filter).append(" ) ");
        }

        // Interrogate current view to get sort info
        String orderBy = null;

        if ((orderBy = getViewOrdering(entityName, viewName, session, dataSourceName)) != null)
        {
            queryBuf.append(orderBy);
        }

        queryBuf.append(";");

        // Logs the finished SQL at debug level 1.
        Utility.debug(1,
                      new StringBuffer().append("AlertData.getAlertSerials() SQL Query:")
                              .append(queryBuf.toString()).toString());

        return getQueryResults(queryBuf.toString(), dataSourceName,
                               (NCWConnectionSessions) session.getValue(
                                               "datasource.connectionsessions"),
                               true);
    }

    /**
     * Picks the select prefix for serial queries. Example: top n 20 on a supported source for user
     * "admin" gives "select top 20 Serial as admin from alerts.status "; without top n the result
     * is "select Serial from alerts.status ". The Serial column is aliased to the user name only
     * in the top n form.
     */
    protected String getBaseSerialQuery(String dataSourceName, String userName)
    {
        String baseSerialQuery = "select Serial from alerts.status ";

        if (isTopNRequired(userName) && isTopNSupported(dataSourceName))
        {
            getTopNValue(userName);

            baseSerialQuery = new StringBuffer().append("select ").append(
                                      getTopNExpression(dataSourceName, userName)).append(" Serial as ").append(
                                      userName).append(" from alerts.status ").toString();
        }

        return baseSerialQuery;
    }

    /**
     * Returns the 'top n expression'<BR>
     * ie: select <b>top n</b> from ....<br>
     * If 'Top n' is not enabled or supported returns "".
     * @param dataSourceName Datasource name.
     * @return 'Top n expression'.
     */
    protected String getTopNExpression(String dataSourceName, String userName)
    {
        String expression = "";
        // Both tests must pass: the data source must support top n and the property value must be
        // positive. So 0 and the -1 parse failure both give "", while a value of 50 gives "top
        // 50".
        if (isTopNSupported(dataSourceName))
        {
            int topNValue = getTopNValue(userName);
            if (topNValue > 0)
            {
                expression = new StringBuffer().append("top ").append(topNValue).toString();
            }
        }
        return expression;
    }

    /**
     *
     * @param dataSourceName Datasource name.
     * @return <b>true</b> if 'Top n' is supported false otherwise.
     * @see <tt>AlertData.getTopNExpression</tt>
     */
    public boolean isTopNSupported(String dataSourceName)
    {
        // Any failure in fetching the data source or parsing its version is printed by the outer
        // catch and leaves the result false.
        boolean isSupported = false;
        try
        {
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
            String version = dataSource.getVersionInfo();
            // The version string must parse as a double, such as "3.4" or "7.1"; a string like
            // "3.4.1" throws here.
            Double dVersion = new Double(version);
            // Omnibus V3.4 is supported by TopN if 'SSLEnable' is present
            double minVer = 3.4;
            // Versions above 3.4 are supported outright and those below are not; at exactly 3.4
            // only the presence of an SSLEnable property counts, whatever its value. Example:
            // "3.5" gives true, "3.3" gives false, and "3.4" without SSLEnable gives false.
            if ( dVersion.doubleValue() == minVer )
            {
                try
                {
                    // A config that is not an NCWOSConfig, or any other failure reading its
                    // properties, is caught below and treated as unsupported.
                    NCWOSProperty property = ((NCWOSConfig) dataSource.getDataSourceConfig())
                                    .getProperties().getProperty("SSLEnable");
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
            else if (dVersion.doubleValue() > minVer)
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
     * Return 'top n' value.
     * By default zero (0) is returned indicating 'Top n' is not required.
     * If other values are returned they indicate the required 'top n'.
     * This information comes from a global property.
     * @param userName Login name of the user.
     * @return 'Top n' information.
     */
    public int getTopNValue(String userName)
    {
        // -1 if the property value is not a number
        int value = -1;
        try
        {
            // Reads the JVM system property ael.top-n.value with default "0": "25" gives 25 and an
            // unset property gives 0, while a non-numeric value such as "abc" throws and the catch
            // returns -1.
            value = Integer.parseInt(System.getProperty("ael.top-n.value", "0"));
        }
        catch (Exception e)
        {
            value = -1;
        }
        return value;
    }

    /**
     * Checks if 'Top n' option has been specified.
     * @param userName Login name of user.
     * @return <b>true</b> if 'Top n' is required <b>false</b> otherwise.
     */
    protected boolean isTopNRequired(String userName)
    {
        // Only positive values require top n; 0 and the -1 parse-failure value both mean it is not
        // required.
        if (getTopNValue(userName) > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Joins the columns with a trailing space after each and a comma between them, so ["Node",
     * "Serial"] becomes "Node ,Serial ". Exceptions from the field lookup pass to the caller.
     */
    protected String getQueryFieldsAsString(String entityName, HttpSession session, String dataSourceName)
                    throws Exception
    {
        String[] fields = getQueryFieldsAsArray(entityName, session, dataSourceName);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fields.length; i++)
        {
            buf.append(new StringBuffer().append(fields[i]).append(" ").toString());
            if (i != fields.length - 1)
            {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    /**
     * Uses the data source factory's default data source name for the field filtering.
     */
    public String[] getQueryFieldsAsArray(String entityName, HttpSession session) throws Exception
    {
        return getQueryFieldsAsArray(entityName, session, NCWDataSourceFactory.getInstance()
                        .getDefaultDataSourceName());
    }

    /**
     * The shared view supplies the fields for non-transient entities. For transient entities they
     * come from the user's fvbuilder view, or from the shared view when the user has none. A
     * transient entity with no login name leaves the list null, which falls back to
     * EVENTLIST_FIELDS.
     */
    public String[] getQueryFieldsAsArray(String entityName, HttpSession session, String dataSourceName)
                    throws Exception
    {
        String viewName = _entityEngine.getEntityView(entityName, session);
        String[] viewFields = null;

        String userName = (String) session.getValue("login.name");
        NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);

        if (!isUserFilteredTransientEntity(entityName, session))
        {
            View view = _viewBox.getView(viewName);
            viewFields = view.getFilteredFieldsAsArray(dataSourceName);
        }
        else if (userName != null)
        {
            // Get User View Info
            com.velvedex.wave.fvbuilder.View userView = getUserView(userName, viewName);

            if (userView != null)
            {
                // Entry Fields
                List visEntries = userView.getFilteredVisualEntries(dataSourceName);
                // The array keeps the visual entries' order, one field name per entry.
                viewFields = new String[visEntries.size()];

                int j = 0;
                Iterator i = visEntries.iterator();
                while (i.hasNext())
                {
                    VisualEntry visEntry = (VisualEntry) i.next();
                    viewFields[j] = visEntry.getFieldName();
                    j++;
                }
            }
            else
            {
                // Check if we have a viewfile view
                View view = _viewBox.getView(viewName);
                viewFields = view.getFilteredFieldsAsArray(dataSourceName);
            }
        }

        // A missing or empty list returns the EVENTLIST_FIELDS array object itself rather than a
        // copy.
        if ( (viewFields == null) || (viewFields.length == 0))
        {
            return EVENTLIST_FIELDS;
        }
        else
        {
            // Append mandatory fields for Flash (if not already present)
            Vector queryFields = new Vector();
            for (int j = 0; j < viewFields.length; j++)
            {
                queryFields.add(viewFields[j]);
            }

            // Appends the mandatory columns after the view's own ones, skipping those already
            // present. Example: view fields {Node, Severity} become {Node, Severity, OwnerGID,
            // OwnerUID, Flash, Acknowledged, Class, Serial, StateChange}, with Severity not
            // repeated.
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
    }

    /**
     * Is the current entity a filtered user view entity.
     *
     *
     * @param entityName Entity name.
     * @param session HTTP session.
     * @return <b>true</b> if Entity is a user <b>views</b> entity <b>false</b> otherwise.
     */
    protected boolean isUserFilteredTransientEntity(String entityName, HttpSession session)
    {
        // An entity is transient only when the session attribute "transiententities" holds a Map
        // with a non-null value for its name; a missing map means false.
        Map transientEntities = (Map) session.getValue("transiententities");

        if ( (transientEntities != null) &&
             (transientEntities.get(entityName) != null) )
        {
            return true;
        }
        else return false;
    }

    /**
     * The default ordering, " order by Severity desc ", is kept when the view lookup throws before
     * the assignment. Otherwise the view's sort statement replaces it, taken from the shared view
     * or, for transient entities, from the user's view with the shared view as fallback.
     */
    protected String getViewOrdering(String entityName, String viewName, HttpSession session, String dataSource)
    {
        String statement = " order by Severity desc ";

        if (!isUserFilteredTransientEntity(entityName, session))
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
                // Check for user view
                String userName = (String) session.getValue("login.name");
                com.velvedex.wave.fvbuilder.View userView = getUserView(userName, viewName);

                if (userView != null)
                {
                    statement = userView.getFilteredSortStatement(dataSource);
                }
                else
                {
                    // Check if we have a viewfile view
                    View view = _viewBox.getView(viewName);
                    statement = view.getFilteredSortStatement(dataSource);
                }
            }
            catch (Exception e)
            {
                // The stack trace prints only in debug mode, but the message and view name always
                // go to LogFile, unlike the non-transient branch, which hands the exception to
                // Utility.printStackTrace.
                if (Utility.debug())
                {
                    e.printStackTrace();
                }
                LogFile.println(new StringBuffer().append("AlertData.getViewOrdering() caught exception ").append(
                                        e.getMessage()).append(". Unable to get user view ").append(viewName).toString());
            }
        }
        return statement;
    }

    /**
     * Looks up the user's view box in DAO 1; if it is absent, it loads the user's view data with
     * load("view", "users", userName) and retries once. Returns null when the box is still absent,
     * otherwise whatever the box holds for viewName; callers treat null as no user view and fall
     * back to the shared view.
     */
    protected com.velvedex.wave.fvbuilder.View getUserView(String userName, String viewName)
                    throws Exception
    {
        DAO vm = DAO.getDAO(1);
        com.velvedex.wave.fvbuilder.ViewBox userViewBox = vm.getViewBox(userName);
        if (userViewBox == null)
        {
            vm.load("view", "users", userName);
            userViewBox = vm.getViewBox(userName);
        }
        if (userViewBox == null)
        {
            Utility.debug(1,
                          new StringBuffer().append("AlertData.getQueryFieldsAsArray() user view not found ").append(
                                          userName).append(":").append(viewName).toString());
            return null;
        }
        com.velvedex.wave.fvbuilder.View userView = userViewBox.getView(viewName);

        return userView;
    }

    /**
     * Builds a simple SQL request with caching enabled, attaches the given connection sessions and
     * sessioned flag, and runs it on the named data source. The cast expects doQuery to return an
     * NCWSimpleSQLQueryResult for this request type, and the rows list is returned as given.
     */
    public List getQueryResults(String query, String dataSourceName, NCWConnectionSessions connectionSessions,
                                boolean isSessioned) throws Exception
    {
        NCWSimpleSQLQueryRequest request = new NCWSimpleSQLQueryRequest(query);
        // pass the connection session we are going to reuse
        request.setConnectionSessions(connectionSessions);
        // whether the query runs in a session
        request.setIsSessioned(isSessioned);
        request.getResultOptions().setCachable(true);
        NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
        NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) dataSource.doQuery(request);
        List rows = results.getResultsList();
        return rows;
    }
}
