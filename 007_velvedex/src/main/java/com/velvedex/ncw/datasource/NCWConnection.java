/*
 * Maintains one JDBC connection to an ObjectServer and routes SQL queries, updates, metadata
 * lookups and status reports through it. Construction builds the metadata worker, listener set and
 * an idle poller; bringUp() or a failure starts a worker thread that calls doBringUp(), which
 * retries the connect until it succeeds, then initialises workers, caches metadata, reads the
 * version and starts the poller. While connected, the poller calls poll(), which sends a heartbeat
 * query whenever no query or update has been recorded within the heartbeat time. Queries and
 * updates are serialized on _connectionMutex, while the availability checks synchronize on the
 * instance itself.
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
import com.velvedex.ncw.utility.BringUpException;
import com.velvedex.ncw.utility.NCWBringUpWorker;
import com.velvedex.ncw.utility.NCWBringUpable;
import com.velvedex.ncw.utility.NCWPollable;
import com.velvedex.ncw.utility.NCWPoller;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.utility.Utility;
import com.sybase.jdbc2.jdbc.SybDriver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class
	NCWConnection
	extends
		NCWSimpleOSConnection
	implements
		NCWRelationalDataSource,
		NCWConnectionEventDispatcher,
		NCWObject,
		NCWDBMetaDataProvider,
		NCWPollable,
		NCWBringUpable
{


	public static final int UNAVAILABLE = -101;

	public static final int CONNECTING = -102;

	public static final int AVAILABLE = -103;

	public static final int SHUTTINGDOWN = -104;


	/**
	 * Not read or written by any method in this class; availability is judged from _isConnecting
	 * and the current Connection instead.
	 */
	protected int _state = UNAVAILABLE;


	/**
	 * Sent by poll() to test the link; it is the same text as the major version query.
	 */
	public static final String HEARTBEAT_STRING = "get prop ServerMajorRel;";


	protected String _heartBeatQueryString = null;

	protected NCWPoller _poller = null;

	protected DatabaseMetaData _databaseMetaData = null;

	protected long _pollTime = 0;

	protected long _lastAccessTime = 0;

	protected int _backoffMultiplier = 0;

	/**
	 * Stays 0 until setHeartBeatTime is called, and the setter never stores less than 10.
	 */
	protected long _heartBeatTime = 0;

	protected Set _connectionListeners = null;

	private static final String OS_MAJ_VERSION_SQL_QUERY = "get prop ServerMajorRel;";

	private static final String OS_MIN_VERSION_SQL_QUERY = "get prop ServerMinorRel;";

	protected String _versionInfo = "N/A";

	/**
	 * Starts true, so isInAvailable() is false until tryToGetconnection first gets a Connection;
	 * handleConnectionFailed and bringUp set it back to true.
	 */
	protected boolean _isConnecting = true;

	protected boolean _enabled = true;

	/**
	 * Every query and update takes this lock, so only one request uses the connection at a time.
	 */
	protected Object _connectionMutex;

	private NCWDataSourceConfig _ncwDataSourceConfig;

	protected NCWDatabaseMetaData databaseMetaData = null;

	protected NCWConnectionMetaDataWorker connectionMetaDataWorker;

	public
		NCWConnection(
			NCWDataSourceConfig p_ncwDataSourceConfig)
	{
		// The metadata worker must exist before anything asks for metadata, and the poller is
		// created here but only started in doConnectionUp.
		super();

		_connectionMutex = new Object();

		_ncwDataSourceConfig = p_ncwDataSourceConfig;

		generateMetaData();
		setConnectionListeners(new HashSet());
		setHeartBeatQueryString(HEARTBEAT_STRING);
		initPoller();
	}

	private void
		generateMetaData()
	{
		// The worker is registered with the config as resyncable, and the metadata object holds a
		// reference back to this connection.
		this.databaseMetaData = new NCWDatabaseMetaData();
		this.connectionMetaDataWorker = new NCWConnectionMetaDataWorker();
		_ncwDataSourceConfig.addResyncable(connectionMetaDataWorker);

		databaseMetaData.setNCWConnection(this);

		connectionMetaDataWorker.setDatabaseMetaData(this.databaseMetaData);
		setConnectionMetaDataWorker(
			connectionMetaDataWorker);
	}

	protected Object
		getConnectionMutex()
	{
		return _connectionMutex;
	}


	protected void
		setConnectionMutex(
			Object p_connectionMutex )
	{
		_connectionMutex = p_connectionMutex;
	}


	public boolean
		isEnabled(
		)
	{
		return _enabled;
	}


	public void
		setEnabled(
			boolean newEnabled)
	{
		_enabled = newEnabled;
	}

/**
	This is the NCWPollable poll() method implementation.  If the
	connection is available but has not been used within the heartbeat
	time, a heartbeat query is sent to check the state of the connection.
*/
	public void
		poll()
	{
		if (isInAvailable())
		{
			if (!connectionIsKnownToBeAlive())
			{
				doHeartBeatConnection();
			}
		}
	}




/**
	This is the NCWBringUpable implementation.  It connects to the
	ObjectServer via doConnectingToObjectServer(), then initialises the
	workers, caches the meta data, loads the version info and fires a
	connection up event.
	@throws BringUpException if interrupted while connecting.
*/
	public void
		doBringUp()
		throws BringUpException
	{
		// Blocks, retrying with growing delays, until a Connection is obtained; only an interrupt
		// ends it without one.
		try
		{
			doConnectingToObjectServer();
		}
		catch (InterruptedException ie)
		{
			throw new BringUpException("Bring up interrupted", ie);
		}
		// These steps run only after setConnection, and loadVersionInfo needs _isConnecting
		// already cleared by tryToGetconnection, or it skips its queries.
		initWorkers();
		cacheMetaDataResults();
		loadVersionInfo();
		doConnectionUp();

	}

	protected void
		initWorkers()
	{
		super.initWorkers();
	}


	protected void
		doConnectionUp()
	{
		NCWConnectionEvent event = null;

		// The heartbeat time is multiplied by 1000 for the poller, so a heartbeat time of 10 gives
		// a sleep time of 10000.
		getPoller().setSleepTime(
			getHeartBeatTime() * 1000);

		getPoller().start();

		event = new NCWConnectionEvent(
									this,
									NCWConnectionEvent.CONNECTION_UP);
		fireConnectionEvent(event);
	}


	public DatabaseMetaData
		getMetaData()
	{
		return getConnectionMetaDataWorker().getMetaData();
	}

	protected void
		initPoller()
	{
		NCWPoller poller = new NCWPoller();
		poller.setPollable(this);
		setPoller(poller);
	}


	public long
		getHeartBeatTime()
	{
		return _heartBeatTime;
	}




	public void
		setHeartBeatTime(
			long newHeartBeatTime)
	{
		// Values below 10, including 0 and negatives, are raised to 10, so 3 becomes 10 while 30
		// is kept.
		if (newHeartBeatTime<10)
		{
			_heartBeatTime = 10;
		}
		else
		{
			_heartBeatTime = newHeartBeatTime;
		}
	}


	protected String
		getHeartBeatQueryString()
	{
		return _heartBeatQueryString;
	}


	protected void
		setHeartBeatQueryString(
			String newHeartBeatQueryString)
	{
		_heartBeatQueryString = newHeartBeatQueryString;
	}


	protected void
		doHeartBeatConnection()
	{
		NCWSimpleSQLQueryRequest queryRequest = null;

		// Skipped while a reconnect is in progress, since the connection is not usable then.
		if (!isInConnecting())
		{

			queryRequest = new NCWSimpleSQLQueryRequest(
									getHeartBeatQueryString());

			try
			{
				// Success updates the last access time through handleSimpleSQLQuery, which stops
				// further heartbeats until the heartbeat time passes again.
				doQuery(queryRequest);
			}
			catch (Exception Ex)
			{
				// A failed heartbeat is only printed here; any reaction to it comes from the
				// failure handling inside the query path.
				Utility.printStackTrace(Ex);
			}

		}
	}


	protected void
		fireConnectionEvent(
			NCWConnectionEvent connectionEvent)
	{
		// The set is iterated directly, so a listener must not add or remove listeners from inside
		// its callback.
		Iterator iterator = getConnectionListeners().iterator();
		NCWConnectionListener listener = null;
		while (iterator.hasNext())
		{
			listener = (NCWConnectionListener) iterator.next();
			listener.connectionEvent(connectionEvent);
		}
	}


	public long
		getPollTime()
	{
		return _pollTime;
	}


	public void
		setPollTime(
		long newPollTime)
	{
		_pollTime = newPollTime;
	}


	public void
		setCredentials(
			NCWDataSourceCredentials credentials)
	{
		super.setCredentials(
			credentials);
	}


	public NCWDataSourceCredentials
		getCredentials()
	{
		return super.getCredentials();
	}


	protected void
		handleSQLException(
			SQLException SQLEx)
	{
		super.handleSQLException(SQLEx);
	}


	protected Connection
		getConnection(
			String serverUrl,
			Properties props,
			String className)
		throws
			InterruptedException
	{
		Connection connection = null;
		try
		{
			// Loading the driver class only registers it; a missing class is printed, and the
			// retry loop still runs.
			Class.forName(
					className);
		}
		catch (ClassNotFoundException cnfe)
		{
			Utility.printStackTrace(cnfe);
		}
		    connection = tryToGetconnection(serverUrl, props);
		return connection;
	}


	public void
		setOSDefinition(
			NCWOSDefinition definition)
		throws
			NullPointerException
	{
		super.setOSDefinition(
			definition);
	}


	public NCWOSDefinition
		getOSDefinition()
	{
		return super.getOSDefinition();
	}


	public String
		getKey()
	{
		// The connection URL is the key, and it appears in every diagnostic message and exception
		// text.
		return getConnectionUrl();
	}


	public synchronized boolean
		isInAvailable()
	{
  		// Requires both that no reconnect is in progress and that a Connection has been set.
  		if (
  			isInConnecting() ||
  			this.getConnection() == null
  		)
  		{
  			return false;
  		}
  		else
    	return true;
	}


	public synchronized boolean
		isInConnecting()
	{
		return _isConnecting;
	}


	protected NCWUpdateResponse
		handleSimpleSQLUpdate(
			NCWUpdateRequest request)
	{
		NCWUpdateResponse response = new NCWUpdateResponse();

		// The request must be an NCWSimpleSQLUpdateRequest, or the cast throws ClassCastException.
		String updateString = ((NCWSimpleSQLUpdateRequest) request).getSQL();

		try
		{
			getSQLUpdateConnectionRequestWorker().doUpdate(updateString);
			setLastAccessTime(getTime());
            // Status 0 marks success, and handleUpdateRequestFailure sets 1 on failure.
            response.setStatus(0);
		}
		catch (SQLException SQLEx)
		{
			logExceptionDiagnostic(1, SQLEx, "(SQLException)", updateString);
			handleUpdateRequestFailure(SQLEx, response);
		}

		return response;
	}


	public NCWUpdateResponse
		doUpdate(
			NCWUpdateRequest updateRequest )
			throws
				NCWDataSourceException
	{
		NCWUpdateResponse response = null;

		// handleSimpleSQLUpdate takes no lock itself, so it relies on this block for
		// serialization.
		synchronized (getConnectionMutex())
		{
			response = handleSimpleSQLUpdate(updateRequest);
		}
		return response;
	}


	protected Connection
		doGetConnection(
			String serverUrl,
			Properties props)
		throws
			SQLException
	{
		Connection connection = null;

		// The login timeout is set on DriverManager before each attempt, using
		// getConnectionTimeout().
		DriverManager.setLoginTimeout(getConnectionTimeout());

		Driver dbDriver = null;

		Class klass = null;
		try
		{
			// A new driver instance is created on every call, and connect is called on it directly
			// instead of through DriverManager.
			klass = Class.forName(getDriverName());
			dbDriver = (Driver) klass.newInstance();
			((SybDriver)dbDriver).setVersion(0);
		}
		catch (ClassNotFoundException cnfe)
		{
			Utility.printStackTrace(cnfe);
		}
		catch (InstantiationException ie)
		{
			Utility.printStackTrace(ie);
		}
		catch (IllegalAccessException iae)
		{
			Utility.printStackTrace(iae);
		}

		connection = dbDriver.connect(serverUrl, props);

		return connection;
	}


	protected Connection
		getConnectionAsUser(
			NCWDataSourceCredentials credentials)
	{
		Properties props = getOSConnectionProperties(credentials);

		String serverUrl = getConnectionUrl();

		Connection connection = null;
		try
		{
			connection = doGetConnection(serverUrl, props);
		}
		catch (SQLException SQLEx)
		{
			// Failures are passed to handleConnectingException and null is returned, which
			// authenticate reads as not authenticated.
			handleConnectingException(SQLEx);
		}
		return connection;
	}


	protected void
		spamTheDevWithANastyMessage()
	{
		try
		{
			throw new Exception("This is a DODGY HACK PLEASE DONT USE THIS METHOD");
		}
		catch (Exception Ex)
		{

		}
	}


	public NCWResult
		doQuery(
			NCWQueryRequest query)
		throws
			NCWDataSourceException,
			NCWUnknownQueryTypeException
	{
		NCWResult result = null;

		int queryType = query.getQueryType();
		// Type 0 is a plain SQL query and type 1 a monitor box query; any other type returns null
		// without an exception.
		switch ( queryType )
		{
			case 0:
			{
				result = handleSimpleSQLQuery(query);
				break;
			}
			case 1:
			{
				result = handleMonitorBoxSQLQuery(query);
				break;
			}
			default:
				break;
		}
		return result;
	}


	protected NCWResult
		handleSimpleSQLQuery(
			NCWQueryRequest request)
		throws
			NCWDataSourceException
	{
		NCWResult result = null;

		try
		{
			// The last access time is updated only when the worker returns normally, inside the
			// same lock.
			synchronized (getConnectionMutex())
			{
				result = getSQLQueryConnectionRequestWorker().doQuery(request);
				setLastAccessTime(getTime());
			}
		}
		catch (SQLException SQLEx) 
		{
			logExceptionDiagnostic(1, SQLEx, "(SQLException)", ((
				NCWSimpleSQLQueryRequest) request).getSQL());
			// When the worker throws, result is still null here, so only handleSQLException acts
			// and the caller receives the exception below.
			handleQueryRequestFailure(SQLEx, result);
			throw new NCWDataSourceException("(" + getKey() + ")Connection Failure executing query: " + ((NCWSimpleSQLQueryRequest) request).getSQL());
		}
		catch (NCWDataSourceException DSEx)
		{
			logExceptionDiagnostic(1, DSEx, "(NCWDataSourceException)", ((
				NCWSimpleSQLQueryRequest) request).getSQL());

			Utility.printStackTrace(DSEx);
			throw DSEx;
		}
		catch (NullPointerException NPEx)
		{
			// A NullPointerException is logged and swallowed, and the method returns whatever
			// result holds, possibly null.
			logExceptionDiagnostic(1, NPEx, "(NullPointerException)", ((
				NCWSimpleSQLQueryRequest) request).getSQL());

			Utility.printStackTrace(NPEx);
		}
		catch (Exception Ex)
		{
			// Any other exception is converted into NCWDataSourceException with the connection key
			// and the SQL text.
			logExceptionDiagnostic(1, Ex, "(Exception)", ((
				NCWSimpleSQLQueryRequest) request).getSQL());

			throw new NCWDataSourceException("(" + getKey() + ")Connection Failure executing query: " + ((NCWSimpleSQLQueryRequest) request).getSQL());
		}
		return result;
	}


	protected void
		logExceptionDiagnostic(
			int monitor,
			Throwable Th,
			String failurePoint,
			String sql)
	{
		Utility.monitor(
			monitor,
			failurePoint +
				" with request: " +
				sql +
				" in connection: " +
				getKey() );
	}


	protected void
		handleUpdateRequestFailure(
			SQLException SQLEx,
			NCWUpdateResponse response )
	{
		handleSQLException(SQLEx);
		if (response != null)
		{
            response.setStatus(1);
		}
	}


	protected void
		handleQueryRequestFailure(
			SQLException SQLEx,
			NCWResult result )
	{
		handleSQLException(SQLEx);
		if (result != null)
		{
            result.setStatus(1);
		}
	}


	protected NCWResult
		handleMonitorBoxSQLQuery(
			NCWQueryRequest request)
		throws
			NCWDataSourceException
	{
		NCWResult result = null;

		try
		{
			// Unlike handleSimpleSQLQuery, this path does not cast the request to a simple SQL
			// request, so it logs nothing with SQL text.
			synchronized (getConnectionMutex())
			{
				result = getMonitorBoxQueryConnectionRequestWorker().doQuery(request);
			}
		}
		catch (SQLException SQLEx)
		{
			handleQueryRequestFailure(SQLEx, result);
			throw new NCWDataSourceException("Connection Failure");
		}
		catch (NCWDataSourceException DSEx)
		{
			Utility.printStackTrace(DSEx);
			throw DSEx;
		}
		catch (NullPointerException NPEx)
		{
			Utility.printStackTrace(NPEx);
		}

		// Runs outside the lock, even after a swallowed NullPointerException, so the connection
		// counts as recently used either way.
		setLastAccessTime(getTime());
		return result;
	}


	protected void
		setLastAccessTime(
			long newLastAccessTime)
	{
		_lastAccessTime = newLastAccessTime;
	}


	protected long
		getLastAccessTime()
	{
		return _lastAccessTime;
	}


	protected boolean
		connectionIsKnownToBeAlive()
	{
		// The heartbeat time is added directly to the last access time; for example, with last
		// access 100 and heartbeat 10, time 105 counts as alive and time 110 triggers a heartbeat.
		return getTime() < (getLastAccessTime() + getHeartBeatTime());
	}


	protected void
		handleConnectionFailed()
	{
		Utility.monitor(
			1,
			"Connection to ( " +
				getConnectionUrl() +
				" ) has failed." );
		// Stopping the poller and setting _isConnecting first keeps poll() from sending heartbeats
		// while the reconnect thread runs.
		getPoller().stop();
		_isConnecting = true;
		NCWConnectionEvent event = new NCWConnectionEvent(
			this,
			NCWConnectionEvent.CONNECTION_DOWN);
		fireConnectionEvent(event);

		// A new bring-up thread is started for each failure and repeats the full doBringUp
		// sequence, ending with a new CONNECTION_UP event.
		NCWBringUpWorker worker = new NCWBringUpWorker();
		worker.setBringUpable(this);
		worker.start();
	}


	protected long
		getTime()
	{
		return NCWTimeProvider.getInstance().getCurrentTime();
	}


	public void
		bringUp()
	{
		// Marks the connection as connecting before the thread starts, so isInAvailable() is
		// already false when bringUp returns.
		_isConnecting = true;
		NCWBringUpWorker worker = new NCWBringUpWorker();
		worker.setBringUpable(this);
		worker.start();
	}


	protected void
		cacheMetaDataResults()
	{
		getConnectionMetaDataWorker().cacheMetaDataResults();
	}


	public void
		shutDown()
	{

	}


	public int
		getBackoffMultiplier()
	{
		return _backoffMultiplier;
	}


	public void
		setBackoffMultiplier(
			int newBackoffMultiplier)
	{
		_backoffMultiplier = newBackoffMultiplier;
	}


	protected void
		doConnectingToObjectServer()
		throws
			InterruptedException
	{
		// Uses the stored credentials, unlike authenticate, which connects with the credentials
		// the caller passes in.
		Properties props = getOSConnectionProperties(
									getCredentials());

		String driverName = getDriverName();

		String url = getConnectionUrl();

		Utility.monitor(1, "Connecting to " + url );

		Connection connection = getConnection(
									url,
									props,
									driverName);

		setConnection(connection);

		Utility.monitor( 0, "Connection " + url + " is now online.." );
	}

	protected Connection
		tryToGetconnection(
			String serverUrl,
			Properties props)
		throws
			InterruptedException
	{
		Connection connection = null;
		boolean connected = false;

		// The first retry waits pollTime seconds; with pollTime 0 and any multiplier, retries
		// follow each other without a pause.
		long nextSleepTime = getPollTime() * 1000; //multi by seconds

		while (!connected)
		{
			try
			{
				connection = doGetConnection(serverUrl, props);
			}
			catch (SQLException SQLEx)
			{
				handleConnectingException(SQLEx);
			}

			// Only a non-null Connection ends the loop; each failure fires TRY_CONNECT_FAILED to
			// listeners before sleeping.
			connected = connection != null;
			if (!connected)
			{
				NCWConnectionEvent event = new NCWConnectionEvent(
											this,
											NCWConnectionEvent.TRY_CONNECT_FAILED);
				fireConnectionEvent(event);

				nextSleepTime = doConnectingSleep(nextSleepTime);
			}
		}
		// Cleared only here, so availability becomes true as soon as the caller stores this
		// Connection.
		_isConnecting = false;
		return connection;
	}


	protected long
		doConnectingSleep(
			long nextSleepTime )
		throws
			InterruptedException
	{
		// The remainder below one second is slept first, and the whole seconds are slept one at a
		// time in doVisibleSleep, so the total wait equals nextSleepTime.
		Thread.sleep(nextSleepTime % 1000);
		doVisibleSleep(nextSleepTime);
		// The delay grows linearly; with pollTime 5 and multiplier 2, the waits are 5000, 15000,
		// 25000 and so on, while multiplier 0 keeps them at 5000.
		return nextSleepTime + (getBackoffMultiplier() * getPollTime() * 1000);
	}


	protected void
		doVisibleSleep(
			long sleepTime )
		throws
			InterruptedException
	{
		Utility.monitor(
			2,
			"Trying reconnect to " + getConnectionUrl() + " in " + (sleepTime / 1000) + " seconds.");

		// Whole seconds only; for 15000, 15 one-second sleeps, each of which can be interrupted.
		int sleepCounters = (int) (sleepTime / 1000);

		for (int i = 0; i < sleepCounters; i++)
		{
			Thread.sleep(1000);
		}
	}


	public String
		getName()
	{
		String name = null;
		NCWOSDefinition definition = getOSDefinition();
		if (definition != null)
		{
			// Built as host:port, for example host "osbox" and port 4100 give "osbox:4100"; null
			// when no definition is set.
			name = definition.getHost() + ":" + definition.getPort();
		}
		return name;
	}

/**
	This method is to be used for authenticating a user against
	the underlying ObjectServer.  As we are Relational, this in
	our implementation is done at connection time.  This method
	will attempt to connect to the underlying ObjectServer using
	the user credentials passed in the NCWDataSourceCredentials object.
	We do not want to share connections for this process so
	this method effectively requests its own Connection and,
	once the temporary Connection instance has been created,
	closes it again.
 */
	public NCWAuthenticationResponse
		authenticate(
			NCWDataSourceCredentials credentials)
	{
		NCWAuthenticationResponse response = new NCWAuthenticationResponse();
		Connection connection = null;

		// Stays false when no Connection is returned or when closing the temporary Connection
		// throws.
		response.setAuthenticated(false);

		try
		{
			connection = getConnectionAsUser(credentials);
			if (connection != null)
			{
				connection.close();
				response.setAuthenticated(true);
			}
		}
		catch (SQLException SQLEx)
		{
			handleConnectingException(SQLEx);
		}
		return response;
	}

	public NCWDataSourceConfig
		getConfig()
	{
		// Returns null; the config given to the constructor is kept only in the private field.
		return null;
	}

	protected Set
		getConnectionListeners()
	{
		return _connectionListeners;
	}


	public void
		setConnectionListeners(
			Set connectionListeners)
	{
		_connectionListeners = connectionListeners;
	}


	public void
		removeConnectionListener(
			NCWConnectionListener listener)
	{
		getConnectionListeners().remove(
			listener);
	}


	public void
		addConnectionListener(
			NCWConnectionListener listener)
	{
		getConnectionListeners().add(
			listener);
	}


	public NCWDataSourceConfig
		getDataSourceConfig()
	{
		return null;
	}


	public NCWReport
		getReport(
			NCWReportRequest reportRequest)
	{
		NCWSimpleReport report = new NCWSimpleReport();
		Nova content = null;

		if (Utility.debug())
		{
			// Debug mode labels the report with the class name, and normal mode uses a fixed
			// label.
			content = new Nova(getClass().getName());
		}
		else
		{
			content = new Nova("ObjectServer connection");
		}
		Boolean available = new Boolean(isInAvailable());

		content.setProperty("Is available", available);

		content.setProperty("Enabled", isEnabled() ? "true" : "false");

		content.setProperty("Version", getVersionInfo());

		// The field is checked directly; when it is null, Host and Port are reported as empty
		// strings.
		if (_osDefinition != null)
		{
			content.setProperty("Host", getOSDefinition().getHost());
			content.setProperty("Port", "" + getOSDefinition().getPort());
		}
		else
		{
			content.setProperty("Host", "");
			content.setProperty("Port", "");
		}
		content.setProperty("Driver", getDriverName());

		report.setContent(content);
		return report;
	}


	protected NCWPoller
		getPoller()
	{
		return _poller;
	}


	protected void
		setPoller(
			NCWPoller newPoller)
	{
		_poller = newPoller;
	}


	public NCWFieldDes
		getFieldDescriptor(
			NCWFieldAddress address)
		throws
			NullPointerException,
			IllegalArgumentException
	{
		return getConnectionMetaDataWorker().getFieldDescriptor(address);
	}


    public NCWFieldDes[]
        getFieldDescriptors(
            NCWTableReference tableRef )
        throws
            NullPointerException,
            IllegalArgumentException
    {
        return getConnectionMetaDataWorker().getFieldDescriptors( tableRef );
    }


    public boolean
        fieldExists(
            NCWFieldAddress address)
    {
        return getConnectionMetaDataWorker().fieldExists(address);
    }


    public String[]
        getFieldNames(
            NCWTableReference tableRef )
        throws
            NullPointerException,
            IllegalArgumentException,
            NCWDataSourceException
    {
        return getConnectionMetaDataWorker().getFieldNames(tableRef);
    }
	// Load the Product version info from the Object Server
	protected void
		loadVersionInfo(
		)
	{
		// Do a Query on the Object Server
		if (isInAvailable() == true)
        {
			// These defaults remain if the queries return no rows, so the version can stay "N/A"
			// or become "N/A." followed by the minor part.
			String versionInfo = "N/A";
			String majVer = "";
			String minVer = "";

			try
			{
				NCWSimpleSQLQueryResult majorVerResults = (NCWSimpleSQLQueryResult) doQuery(
					new NCWSimpleSQLQueryRequest(OS_MAJ_VERSION_SQL_QUERY));
				NCWSimpleSQLQueryResult minorVerResults = (NCWSimpleSQLQueryResult) doQuery(
					new NCWSimpleSQLQueryRequest(OS_MIN_VERSION_SQL_QUERY));
				Iterator i = majorVerResults.getResultsList().iterator();
				if(i.hasNext())
				{
					Object o[] = (Object[]) i.next();
					// The value is read from the second-to-last column of the first row; in a
					// four-column row that is index 2.
					majVer = "" + o[o.length - 2];
					versionInfo = majVer;
				}
				Iterator i1 = minorVerResults.getResultsList().iterator();
				if(i1.hasNext())
				{
					Object o[] = (Object[]) i1.next();
					minVer = "" + o[o.length - 2];
					versionInfo = versionInfo + "." + minVer;
				}

				setVersionInfo(versionInfo);
			}
			catch (NCWDataSourceException dse)
			{
				// A failed query leaves _versionInfo at its previous value, which is "N/A" if it
				// was never loaded.
				Utility.printStackTrace(dse);
            }
        }
	}

	protected void
		setVersionInfo(
			String info
		)
	{
		_versionInfo = info;
	}

	public String
		getVersionInfo(
		)
	{
		return _versionInfo;
	}



}
