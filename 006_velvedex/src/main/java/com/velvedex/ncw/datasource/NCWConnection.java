/*
 * Keeps one JDBC connection to an object server open and reports on it. bringUp marks the object
 * as connecting and hands it to a background bring-up worker; doBringUp then retries the
 * connection with growing waits, builds the meta-data worker, reads the server version and starts
 * a poller. Each poll sends a heartbeat query whenever no query or update has stamped the last
 * access time within the heartbeat interval. Queries and updates are serialized on a shared
 * connection mutex. handleConnectionFailed stops the poller and restarts the whole bring-up cycle.
 * Listeners hear of failed attempts, reconnection and connection-up through fireConnectionEvent.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.db.NCWDatabaseMetaData;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;
import com.velvedex.ncw.utility.NCWBringUpWorker;
import com.velvedex.ncw.utility.NCWBringUpable;
import com.velvedex.ncw.utility.NCWPollable;
import com.velvedex.ncw.utility.NCWPoller;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.utility.Utility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Represents a connection to a variety of objectservers.
 */
public class NCWConnection extends NCWSimpleOSConnection implements NCWRelationalDataSource,
        NCWConnectionEventDispatcher, NCWObject, NCWDBMetaDataProvider, NCWPollable, NCWBringUpable,
        NCWMSDataSourceStates {

    // Attributes
    /**
     * Use to flag the state of this object is unknown.
     */
    public static final int UNAVAILABLE = -101;

    /**
     * Use to flag the state of this object is in the process of connecting.
     */

    public static final int CONNECTING = -102;

    /**
     * Use to flag the state of this object as available.
     */

    public static final int AVAILABLE = -103;

    /**
     * Use to flag the state of this object as shutdown.
     */

    public static final int SHUTTINGDOWN = -104;

    /**
     * Set only at its declaration; availability is decided by _isConnecting and the held
     * connection instead.
     */
    protected int _state = UNAVAILABLE;

    protected String _heartBeatQueryString = null;

    protected NCWPoller _poller = null;

    protected DatabaseMetaData _databaseMetaData = null;

    /**
     * Base reconnect wait, in seconds; tryToGetconnection multiplies it by 1000 for its first
     * wait.
     */
    protected long _pollTime = 0;

    /**
     * Stamped from getTime() after each successful query or update, and read by
     * connectionIsKnownToBeAlive to skip heartbeats on a busy connection.
     */
    protected long _lastAccessTime = 0;

    /**
     * Scales how much each failed connection attempt adds to the next wait; 0 keeps every wait
     * equal to the poll time.
     */
    protected int _backoffMultiplier = 0;

    /**
     * Heartbeat interval, never below 10 once set through setHeartBeatTime; the poller sleeps this
     * many seconds between polls.
     */
    protected long _heartBeatTime = 0;

    protected Set _connectionListeners = null;

    private static final String OS_MAJ_VERSION_SQL_QUERY = "get prop ServerMajorRel;";

    private static final String OS_MIN_VERSION_SQL_QUERY = "get prop ServerMinorRel;";

    protected String _versionInfo = "N/A";

    /**
     * Starts true so that isInAvailable reports false until tryToGetconnection has a connection;
     * it goes back to true on bringUp and handleConnectionFailed.
     */
    protected boolean _isConnecting = true;

    protected boolean _enabled = true;

    /**
     * Lock shared by doUpdate, handleSimpleSQLQuery and handleMonitorBoxSQLQuery, so only one
     * statement runs on the connection at a time.
     */
    protected Object _connectionMutex = new Object();

    protected boolean _useFastDBConnections = false;

    // Construction
    public NCWConnection() {
        super();

        // The system property is read once per instance here; changing it later affects only
        // connections built afterwards.
        setUseFastDBConnections(getUseFastDBConnectionsProperty());
        setConnectionListeners(new HashSet());
        // The heartbeat reuses the major-version query, so a heartbeat is an ordinary query that
        // also refreshes the last access time.
        setHeartBeatQueryString(OS_MAJ_VERSION_SQL_QUERY);

        // The poller is created now but not started; doConnectionUp starts it once the connection
        // is up.
        initPoller();
    }

    protected boolean getUseFastDBConnectionsProperty() {
        // Boolean.getBoolean is true only when the system property "usefastdbconnections" is set
        // and equals "true", ignoring case.
        return Boolean.getBoolean("usefastdbconnections");
    }

    protected boolean useFastDBConnections() {
        return _useFastDBConnections;
    }

    protected void setUseFastDBConnections(boolean useFastDBConnections) {
        _useFastDBConnections = useFastDBConnections;
    }

    protected Object getConnectionMutex() {
        return _connectionMutex;
    }

    protected void setConnectionMutex(Object connectionMutex) {
        _connectionMutex = connectionMutex;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * Called by the poller. A connection still being brought up is skipped, and a heartbeat is
     * sent only when nothing has used the connection for a full heartbeat interval.
     */
    public void poll() {
        if (isInAvailable()) {
            if (!connectionIsKnownToBeAlive()) {
                doHeartBeatConnection();
            }
        }
    }

    /**
     * The steps must run in this order: meta data and version queries need the connection that
     * doConnectingToObjectServer sets, and the poller must not start heartbeats before that.
     */
    public void doBringUp() {
        doConnectingToObjectServer();

        // At this point we should have a connection.

        initWorkers();

        cacheMetaDataResults();

        loadVersionInfo();

        doConnectionUp();
    }

    protected void initWorkers() {
        super.initWorkers();
    }

    protected void doConnectionUp() {
        NCWConnectionEvent event = null;

        // Heartbeat time is kept in seconds; for example a heartbeat of 30 makes the poller sleep
        // 30000 ms between polls.
        getPoller().setSleepTime(getHeartBeatTime() * 1000);
        getPoller().start();

        event = new NCWConnectionEvent(this, NCWConnectionEvent.CONNECTION_UP);
        fireConnectionEvent(event);
    }

    public DatabaseMetaData getMetaData() {
        return getConnectionMetaDataWorker().getMetaData();
    }

    protected void initPoller() {
        NCWPoller poller = null;

        poller = new NCWPoller();

        poller.setPollable(this);

        setPoller(poller);
    }

    /**
     * A fresh meta-data object and worker are built for every connection, with the meta data bound
     * back to this object; getMetaData, the field lookups and cacheMetaDataResults all go through
     * this worker.
     */
    protected void generateMetaData() {
        NCWDatabaseMetaData databaseMetaData = null;
        NCWConnectionMetaDataWorker metaDataWorker = null;

        databaseMetaData = new NCWDatabaseMetaData();

        metaDataWorker = new NCWConnectionMetaDataWorker();

        databaseMetaData.setNCWConnection(this);
        metaDataWorker.setDatabaseMetaData(databaseMetaData);

        setConnectionMetaDataWorker(metaDataWorker);
    }

    public long getHeartBeatTime() {
        return _heartBeatTime;
    }

    public void setHeartBeatTime(long newHeartBeatTime) {
        // Values under 10 are raised to 10, so 3 becomes 10 while 30 stays 30.
        if (newHeartBeatTime < 10) {
            _heartBeatTime = 10;
        } else {
            _heartBeatTime = newHeartBeatTime;
        }
    }

    protected String getHeartBeatQueryString() {
        return _heartBeatQueryString;
    }

    protected void setHeartBeatQueryString(String newHeartBeatQueryString) {
        _heartBeatQueryString = newHeartBeatQueryString;
    }

    protected void doHeartBeatConnection() {
        NCWSimpleSQLQueryRequest queryRequest = null;

        // No heartbeat is sent while a bring-up is running. A failing heartbeat is only logged
        // here; the query path calls handleSQLException first.
        if (!isInConnecting()) {
            queryRequest = new NCWSimpleSQLQueryRequest(getHeartBeatQueryString());

            try {
                doQuery(queryRequest);
            } catch (NCWDataSourceException DSEx) {
                Utility.printStackTrace(DSEx);
            } catch (java.lang.Exception Ex) {
                Utility.printStackTrace(Ex);
            }
        }
    }

    protected void fireConnectionEvent(NCWConnectionEvent connectionEvent) {
        Iterator iterator = null;
        NCWConnectionListener listener = null;

        // Listeners are called on the calling thread, in the set's iteration order; with the
        // default HashSet that order is unspecified, and a listener must not add or remove
        // listeners while being notified.
        iterator = getConnectionListeners().iterator();

        while (iterator.hasNext()) {
            listener = (NCWConnectionListener) iterator.next();

            listener.connectionEvent(connectionEvent);
        }
    }

    public long getPollTime() {
        return _pollTime;
    }

    public void setPollTime(long newPollTime) {
        _pollTime = newPollTime;
    }

    public void setCredentials(NCWDataSourceCredentials credentials) {
        super.setCredentials(credentials);
    }

    public NCWDataSourceCredentials getCredentials() {
        return super.getCredentials();
    }

    protected void handleSQLException(java.sql.SQLException SQLEx) {
        super.handleSQLException(SQLEx);
    }

    protected Connection getConnection(String serverUrl, Properties props, String className) {
        Connection connection = null;

        try {
            // Loading the driver class lets it register with DriverManager; a failure is only
            // logged and the connection attempt still goes ahead.
            Class.forName(className);
        } catch (java.lang.Throwable Th) {
            Utility.printStackTrace(Th);
        }

        // Blocks until a connection is obtained, so the meta-data worker is only built for a live
        // connection.
        connection = tryToGetconnection(serverUrl, props);
        generateMetaData();

        return connection;
    }

    public void setOSDefinition(NCWOSDefinition definition) throws NullPointerException {
        super.setOSDefinition(definition);
    }

    public NCWOSDefinition getOSDefinition() {
        return super.getOSDefinition();
    }

    // Interface NCWObject
    //
    public String getKey() {
        // The connection URL identifies this object and prefixes its error messages.
        return getConnectionUrl();
    }

    /**
     * True only when no bring-up is running and a connection is held; it locks this object, not
     * the connection mutex.
     */
    public synchronized boolean isInAvailable() {
        if (!isInConnecting()) {
            if (getConnection() != null) {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean isInConnecting() {
        return _isConnecting;
    }

    protected NCWUpdateResponse handleSimpleSQLUpdate(NCWUpdateRequest request) {
        NCWUpdateResponse response = new NCWUpdateResponse();
        // The cast sits outside the try, so a request of another type fails before any SQL runs.
        String updateString = ((NCWSimpleSQLUpdateRequest) request).getSQL();

        try {
            getSQLUpdateConnectionRequestWorker().doUpdate(updateString);
            setLastAccessTime(getTime());
            // Status 0 marks success and 1 marks an SQL failure; after any other Throwable the
            // status is left unset.
            response.setStatus(0);
        } catch (java.sql.SQLException SQLEx) {
            logExceptionDiagnostic(1, SQLEx, "(SQLException)", updateString);
            handleUpdateRequestFailure(SQLEx, response);
        } catch (Throwable Th) {
            Utility.printStackTrace(Th);
        }

        return response;
    }

    public NCWUpdateResponse doUpdate(NCWUpdateRequest updateRequest) throws NCWDataSourceException {
        NCWUpdateResponse response = null;

        // Taking the mutex here keeps an update from running at the same time as a query or
        // heartbeat on the same connection.
        synchronized (getConnectionMutex()) {
            response = handleSimpleSQLUpdate(updateRequest);
        }

        return response;
    }

    protected Connection doGetConnection(String serverUrl, java.util.Properties props) throws java.sql.SQLException {
        Connection connection = null;

        // DriverManager's login timeout is JVM-wide, so this also sets it for every other
        // DriverManager login in the process.
        java.sql.DriverManager.setLoginTimeout(getConnectionTimeout());

        java.sql.Driver dbDriver = null;

        Class klass = null;

        // The fast path instantiates the named driver itself and connects through it, bypassing
        // DriverManager's driver lookup.
        if (useFastDBConnections()) {
            try {
                klass = Class.forName(getDriverName());
                dbDriver = (java.sql.Driver) klass.newInstance();
                ((com.sybase.jdbc2.jdbc.SybDriver) dbDriver).setVersion(0);
            } catch (java.lang.Throwable Th) {
                Utility.printStackTrace(Th);
            }

            connection = dbDriver.connect(serverUrl, props);
        } else {
            connection = java.sql.DriverManager.getConnection(serverUrl, props);
        }

        return connection;
    }

    /**
     * Opens a separate connection with the given credentials instead of the stored ones; the held
     * connection is untouched. Returns null when the login fails.
     */
    protected Connection getConnectionAsUser(NCWDataSourceCredentials credentials) {
        java.util.Properties props = null;
        String serverUrl = null;
        Connection connection = null;

        props = getOSConnectionProperties(credentials);
        serverUrl = getConnectionUrl();

        try {
            connection = doGetConnection(serverUrl, props);
        } catch (java.sql.SQLException SQLEx) {
            handleConnectingException(SQLEx);
        }

        return connection;
    }

    /**
     * Throws an exception and swallows it straight away; has no effect.
     */
    protected void spamTheDevWithANastyMessage() {
        try {
            throw new Exception("This is a DODGY HACK PLEASE DONT USE THIS METHOD");
        } catch (Exception Ex) {
            return;
        }
    }

    /**
     * Type 0 is a plain SQL query and type 1 a monitor box query; any other type returns null
     * without an exception.
     */
    public NCWResult doQuery(NCWQueryRequest query) throws NCWDataSourceException, NCWUnknownQueryTypeException {
        NCWResult result = null;
        int queryType = query.getQueryType();

        switch (queryType) {
        case 0:
            result = handleSimpleSQLQuery(query);
            break;

        case 1:
            result = handleMonitorBoxSQLQuery(query);
            break;

        default:
            break;

        }

        return result;
    }

    protected NCWResult handleSimpleSQLQuery(NCWQueryRequest request) throws NCWDataSourceException {
        NCWResult result = null;

        try {
            // The access time is stamped only after a successful query, inside the lock.
            synchronized (getConnectionMutex()) {
                result = getSQLQueryConnectionRequestWorker().doQuery(request);
                setLastAccessTime(getTime());
            }
        } catch (java.sql.SQLException SQLEx) {
            logExceptionDiagnostic(1, SQLEx, "(SQLException)", ((NCWSimpleSQLQueryRequest) request).getSQL());

            // result is still null here because the worker threw, so only handleSQLException takes
            // effect.
            handleQueryRequestFailure(SQLEx, result);

            throw new NCWDataSourceException("(" + getKey() + ")" + "Connection Failure executing query: " + ((NCWSimpleSQLQueryRequest) request).getSQL());
        } catch (NCWDataSourceException DSEx) {
            logExceptionDiagnostic(1, DSEx, "(NCWDataSourceException)", ((NCWSimpleSQLQueryRequest) request).getSQL());

            Utility.printStackTrace(DSEx);
            throw DSEx;
        } catch (NullPointerException NPEx) {
            logExceptionDiagnostic(1, NPEx, "(NullPointerException)", ((NCWSimpleSQLQueryRequest) request).getSQL());
            Utility.printStackTrace(NPEx);
        } catch (java.lang.Exception Ex) {
            logExceptionDiagnostic(1, Ex, "(Exception)", ((NCWSimpleSQLQueryRequest) request).getSQL());
            throw new NCWDataSourceException("(" + getKey() + ")" + "Connection Failure executing query: " + ((NCWSimpleSQLQueryRequest) request).getSQL());
        }

        return result;
    }

    protected void logExceptionDiagnostic(int monitor, Throwable Th, String failurePoint, String sql) {
        // Only the failure point, the SQL text and the connection key are passed on; the Throwable
        // itself is not included.
        Utility.monitor(monitor, failurePoint + " with request: " + sql + " in connection: " + getKey());
    }

    protected void handleUpdateRequestFailure(java.sql.SQLException SQLEx, NCWUpdateResponse response) {
        handleSQLException(SQLEx);

        if (response != null) {
            response.setStatus(1);
        }
    }

    protected void handleQueryRequestFailure(java.sql.SQLException SQLEx, NCWResult result) {
        handleSQLException(SQLEx);

        if (result != null) {
            result.setStatus(1);
        }
    }

    /**
     * Unlike plain SQL queries, failures here are not logged through logExceptionDiagnostic, and
     * the message carries no SQL text.
     */
    protected NCWResult handleMonitorBoxSQLQuery(NCWQueryRequest request) throws NCWDataSourceException {
        NCWResult result = null;

        try {
            synchronized (getConnectionMutex()) {
                result = getMonitorBoxQueryConnectionRequestWorker().doQuery(request);
            }
        } catch (java.sql.SQLException SQLEx) {
            handleQueryRequestFailure(SQLEx, result);

            throw new NCWDataSourceException("Connection Failure");
        } catch (NCWDataSourceException DSEx) {
            Utility.printStackTrace(DSEx);
            throw DSEx;
        } catch (NullPointerException NPEx) {
            Utility.printStackTrace(NPEx);
        }

        // The access time is stamped outside the lock and also after a NullPointerException that
        // was swallowed.
        setLastAccessTime(getTime());

        return result;
    }

    protected void setLastAccessTime(long newLastAccessTime) {
        _lastAccessTime = newLastAccessTime;
    }

    protected long getLastAccessTime() {
        return _lastAccessTime;
    }

    protected boolean connectionIsKnownToBeAlive() {
        // For example, with a last access at 1000 and a heartbeat time of 10, the connection
        // counts as alive while getTime() is below 1010.
        return getTime() < (getLastAccessTime() + getHeartBeatTime());
    }

    protected void handleConnectionFailed() {
        Utility.monitor(1, "Connection to ( " + getConnectionUrl() + " ) has failed.");

        // The poller is stopped first so heartbeats do not run against the dead connection;
        // doConnectionUp starts it again after reconnecting.
        getPoller().stop();
        _isConnecting = true;

        NCWConnectionEvent event = null;

        // The event type is this class's CONNECTING state value.
        event = new NCWConnectionEvent(this, CONNECTING);
        fireConnectionEvent(event);

        // Reconnection runs on a new bring-up worker, so this method returns at once instead of
        // blocking the caller.
        NCWBringUpWorker bringUpWorker = new NCWBringUpWorker();
        bringUpWorker.setBringUpable(this);
        bringUpWorker.start();
    }

    protected long getTime() {
        return NCWTimeProvider.getInstance().getCurrentTime();
    }

    // Interface NCWRelationalDataSource
    //
    public void bringUp() {
        // Set before the worker starts so that polls and heartbeats see the connection as
        // unavailable right away.
        _isConnecting = true;

        NCWBringUpWorker bringUpWorker = new NCWBringUpWorker();
        bringUpWorker.setBringUpable(this);
        bringUpWorker.start();
    }

    protected void cacheMetaDataResults() {
        getConnectionMetaDataWorker().cacheMetaDataResults();
    }

    public void shutDown() {
    }

    public int getBackoffMultiplier() {
        return _backoffMultiplier;
    }

    public void setBackoffMultiplier(int newBackoffMultiplier) {
        _backoffMultiplier = newBackoffMultiplier;
    }

    protected void doConnectingToObjectServer() {
        java.util.Properties props = null;
        String driverName = null;
        String url = null;
        Connection connection = null;

        // The connection uses the stored credentials and OS definition; both must be set before
        // bring-up.
        props = getOSConnectionProperties(getCredentials());
        driverName = getDriverName();
        url = getConnectionUrl();

        Utility.monitor(1, "Connecting to " + url);
        connection = getConnection(url, props, driverName);

        setConnection(connection);

        Utility.monitor(0, "Connection " + url + " is now online..");
    }

    protected Connection tryToGetconnection(String serverUrl, java.util.Properties props) {
        Connection connection = null;
        boolean connected = false;
        // The first wait is the poll time in milliseconds; doConnectingSleep returns each next,
        // longer wait.
        long nextSleepTime = getPollTime() * 1000;

        // Attempts have no limit and the loop ends only on a non-null connection; with a poll time
        // of 0 and a multiplier of 0 every wait is 0 and attempts repeat at once.
        while (!connected) {
            try {
                connection = doGetConnection(serverUrl, props);
            } catch (java.sql.SQLException SQLEx) {
                handleConnectingException(SQLEx);
            }

            connected = connection != null;

            if (!connected) {
                NCWConnectionEvent event = null;

                event = new NCWConnectionEvent(this, NCWConnectionEvent.TRY_CONNECT_FAILED);
                fireConnectionEvent(event);
                nextSleepTime = doConnectingSleep(nextSleepTime);
            }
        }

        // Cleared only once a connection exists, which lets isInAvailable turn true as soon as
        // setConnection stores it.
        _isConnecting = false;

        return connection;
    }

    /**
     * Waits the part of nextSleepTime under a second directly and the whole seconds in
     * doVisibleSleep. Each call adds multiplier * pollTime * 1000 to the next wait. For
     * example, with pollTime 5 and multiplier 2 the waits are 5000, then 15000, then 25000 ms. A
     * multiplier of 0 keeps the wait constant.
     */
    protected long doConnectingSleep(long nextSleepTime) {
        try {
            // For example, a wait of 5500 ms sleeps 500 ms here and five whole seconds in
            // doVisibleSleep; an interrupt is only printed and the wait continues.
            Thread.sleep(nextSleepTime % 1000);
        } catch (InterruptedException InterrEx) {
            InterrEx.printStackTrace();
        }

        doVisibleSleep(nextSleepTime);

        return nextSleepTime + (getBackoffMultiplier() * getPollTime() * 1000);
    }

    /**
      * Does the sleep action, but with a message based on the sleep time
      * as to what we are doing (trying to reconnect)
      */
    protected void doVisibleSleep(long sleepTime) {
        Utility.monitor(2,
            "Trying reconnect to " + getConnectionUrl() + " in " + (sleepTime / 1000) + " seconds.");

        // The wait is made of one-second sleeps, so an interrupt cuts short at most one second,
        // after which the loop carries on.
        int sleepCounters = (int) (sleepTime / 1000);

        for (int i = 0; i < sleepCounters; i++) {
            try {
                Thread.sleep(1000);
            } catch (java.lang.InterruptedException InterrEx) {
                Utility.printStackTrace(InterrEx);
            }
        }
    }

    /**
      * NCObject implementation, does nothing
      */
    public String getName() {
        return null;
    }

    public NCWAuthenticationResponse authenticate(NCWDataSourceCredentials credentials) {
        NCWAuthenticationResponse response = new NCWAuthenticationResponse();
        Connection connection = null;

        // Authentication succeeds only if a connection for these credentials can be opened; it is
        // closed at once and never kept.
        response.setAuthenticated(false);

        try {
            connection = getConnectionAsUser(credentials);

            if (connection != null) {
                connection.close();
                response.setAuthenticated(true);
            }
        } catch (java.sql.SQLException SQLEx) {
            handleConnectingException(SQLEx);
        }

        return response;
    }

    public NCWDataSourceConfig getConfig() {
        return null;
    }

    /**
      * Returns the set of <code>NCWConnectionListener</code> listeners 
      * for this connection monitor.
      */
    protected Set getConnectionListeners() {
        return _connectionListeners;
    }

    /**
     * Sets the set of <code>NCWConnectionListener</code> listeners 
     * for this connection monitor.
     */
    public void setConnectionListeners(Set connectionListeners) {
        _connectionListeners = connectionListeners;
    }

    /**
     * Removes a connection listener for this connection monitor.
     */
    public void removeConnectionListener(NCWConnectionListener listener) {
        getConnectionListeners().remove(listener);
    }

    /**
     * Adds a connection listener for this connection monitor.
     */
    public void addConnectionListener(NCWConnectionListener listener) {
        getConnectionListeners().add(listener);
    }

    public NCWDataSourceConfig getDataSourceConfig() {
        return null;
    }

    public NCWReport getReport(NCWReportRequest reportRequest) {
        Nova content = null;
        NCWSimpleReport report = new NCWSimpleReport();

        if (Utility.debug()) {
            content = new Nova(this.getClass().getName());
        } else {
            content = new Nova("ObjectServer connection");
        }

        // Availability is sampled once per report, so it can be out of date by the time the report
        // is read.
        Boolean available = new Boolean(isInAvailable());

        content.setProperty("Is available", available);
        content.setProperty("Enabled", isEnabled() ? "true" : "false");
        content.setProperty("Version", getVersionInfo());

        // Host and port fall back to empty strings when no OS definition is set.
        if (_osDefinition != null) {
            content.setProperty("Host", getOSDefinition().getHost());
            content.setProperty("Port", "" + getOSDefinition().getPort());
        } else {
            content.setProperty("Host", "");
            content.setProperty("Port", "");
        }

        content.setProperty("Driver", getDriverName());

        report.setContent(content);

        return report;
    }

    protected NCWPoller getPoller() {
        return _poller;
    }

    protected void setPoller(NCWPoller newPoller) {
        _poller = newPoller;
    }

    public NCWFieldDes getFieldDescriptor(NCWFieldAddress address) throws NullPointerException, IllegalArgumentException {
        return getConnectionMetaDataWorker().getFieldDescriptor(address);
    }

    public NCWFieldDes[] getFieldDescriptors(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException {
        return getConnectionMetaDataWorker().getFieldDescriptors(tableRef);
    }

    public boolean fieldExists(NCWFieldAddress address) {
        return getConnectionMetaDataWorker().fieldExists(address);
    }

    public String[] getFieldNames(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException, NCWDataSourceException {
        return getConnectionMetaDataWorker().getFieldNames(tableRef);
    }

    protected void loadVersionInfo() {
        NCWSimpleSQLQueryResult majorVerResults = null;
        NCWSimpleSQLQueryResult minorVerResults = null;

        // Skipped while connecting or with no connection, leaving the previous version text in
        // place.
        if (isInAvailable()) {
            try {
                String versionInfo = "N/A";

                majorVerResults = (NCWSimpleSQLQueryResult) doQuery(new NCWSimpleSQLQueryRequest(OS_MAJ_VERSION_SQL_QUERY));
                minorVerResults = (NCWSimpleSQLQueryResult) doQuery(new NCWSimpleSQLQueryRequest(OS_MIN_VERSION_SQL_QUERY));

                // The version value is read by position: the second-to-last column of the first row.
                Iterator i = majorVerResults.getResultsList().iterator();

                if (i.hasNext()) {
                    Object[] o = (Object[]) i.next();

                    // For example, a first row whose second-to-last column holds 7 gives "7", and
                    // a minor row holding 1 then makes "7.1".
                    versionInfo = "" + o[o.length - 2];
                }

                i = minorVerResults.getResultsList().iterator();

                if (i.hasNext()) {
                    Object[] o = (Object[]) i.next();

                    // With no major row the text starts from "N/A", giving for example "N/A.1";
                    // with neither row it stays "N/A".
                    versionInfo = versionInfo + "." + o[o.length - 2];
                }

                setVersionInfo(versionInfo);
            } catch (java.lang.Throwable Th) {
                // A failing query or an unexpected row shape is only logged, and the previous
                // version text is kept.
                Utility.printStackTrace(Th);
            }
        }
    }

    protected void setVersionInfo(String info) {
        _versionInfo = info;
    }

    public String getVersionInfo() {
        return _versionInfo;
    }

    public int getFailoverState() {
        // Always reports failover state 0.
        return 0;
    }

}
