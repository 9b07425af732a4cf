/*
 * Presents one primary write connection, an optional failover write connection and a cloud of read
 * servers as a single data source. Queries go either to the next reader in round-robin order or to
 * the reader the assigner picks for the caller's session. Updates go to the current write
 * connection, with row ids translated from reader ids to master ids; tool updates are also
 * replayed on each available reader. bringUp registers this object as a listener on every
 * underlying connection, and connectionEvent then moves the integer state between waiting,
 * connected, available, failed-over and failing-back values. Each state change is re-fired to this
 * object's own listeners, and bringUp needs the read cloud and primary connection to be set first.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.licence.LicenceManager;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.assignment.NCWAssigninator;
import com.velvedex.ncw.datasource.assignment.NCWAssigninatorProvider;
import com.velvedex.ncw.datasource.assignment.NCWConnectionAddress;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.assignment.NCWDataSourceReadCloudHelper;
import com.velvedex.ncw.datasource.assignment.NCWRobinator;
import com.velvedex.ncw.datasource.assignment.NCWSimpleRoundRobinAssigninator;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.acl.WebtopLicenceFeature;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NCWMSDataSource implements NCWAssigninatorProvider,
		NCWRelationalDataSource, NCWFailoverDataSource,
		NCWConnectionListener, NCWConnectionEventDispatcher,
		NCWMSDataSourceStates {

	/**
	 * Sleep time handed to each new fail-back worker. handleDataSourceUp replaces it with twice
	 * the configured Granularity property, so the default of 60 holds only until the data source
	 * first comes online.
	 */
	protected long _failBackResyncWaitTime = 60l;

	/**
	 * Picks the reader for a session; the constructor installs a simple round-robin assigner, and
	 * bringUp gives it this object as its provider.
	 */
	protected NCWAssigninator _assigninator = null;

	/**
	 * Net count of reader up events minus reader down events. Only the event handlers change it
	 * and it is never recomputed from the servers, yet most state transitions branch on whether it
	 * is above zero.
	 */
	protected int _activeReadServerCount = 0;

	/**
	 * The constructor and bringUp both point the config back at this data source, and bringUp
	 * registers it as a listener so it receives every state change.
	 */
	protected NCWDataSourceConfig _osConfig = new NCWOSConfig();

	/**
	 * Required write connection; bringUp, isPrimaryConnection and the event predicates all
	 * dereference it.
	 */
	protected NCWDataSource _primaryConnection = null;

	/**
	 * Round-robin selector over the read servers, used for unsessioned queries and for the schema
	 * lookups at the end of the class.
	 */
	protected NCWRobinator _robinator = null;

	/**
	 * Optional second write connection, used only when the primary is absent or unavailable.
	 */
	protected NCWDataSource _failoverConnection = null;

	/**
	 * setReadCloud refuses a null cloud or one with no read servers, so once it has been set the
	 * reader iteration always has at least one entry.
	 */
	protected NCWDataSourceReadCloud _readCloud = null;

	/**
	 * A synchronized list that also serves as the lock for connectionEvent, so listener dispatch
	 * and event handling never interleave.
	 */
	protected List _connectionListenersList = null;

	/**
	 * Translates row ids read from a reader into master row ids before a write.
	 */
	protected NCWMasterRowIDProvider _masterRowIDProvider =
	          new NCWMasterRowIDProvider();

	protected String _name = null;

	/**
	 * Set by tryBringUpFailover whether or not a failover exists and whether or not its bringUp
	 * succeeded.
	 */
	protected boolean _failoverBootStrapped = false;

	/**
	 * Starts at -1. isInAvailable accepts only -5, -6 and -7, and connectionEvent dispatches on
	 * this value against the NCWMSDataSourceStates constants.
	 */
	protected int _state = -1;

	protected boolean _enabled = true;

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	protected int getState() {
		return _state;
	}

	/**
	 * Every change is broadcast, including the momentary -8 in handleBothAvailableEvent. When
	 * called from a handler, the thread already holds the listener-list lock taken in
	 * connectionEvent, and Java monitors are reentrant, so fireConnectionEvent's synchronized
	 * block does not block.
	 */
	protected void setState(int state) {
		_state = state;
		fireConnectionEvent(new NCWConnectionEvent(this, state));
	}

	protected boolean isFailoverBootStrapped() {
		return _failoverBootStrapped;
	}

	protected void setFailoverBootStrapped(boolean failoverBootStrapped) {
		_failoverBootStrapped = failoverBootStrapped;
	}

	/**
	 * Stays null until bringUp builds it, so executeDualServerSQLUpdate can only run after
	 * bringUp.
	 */
	protected NCWDataSourceReadCloudHelper _readCloudHelper = null;

	protected NCWDataSourceReadCloudHelper getReadCloudHelper() {
		return _readCloudHelper;
	}

	protected void setReadCloudHelper(
	          NCWDataSourceReadCloudHelper readCloudHelper) {
		_readCloudHelper = readCloudHelper;
	}

	/**
	 * The assigner, listener list and round robin are created here; bringUp later wires them to
	 * the read cloud.
	 */
	public NCWMSDataSource() {
		setAssigninator(new NCWSimpleRoundRobinAssigninator());
		setConnectionListenersList(Collections
		          .synchronizedList(new ArrayList()));
		setRobinator(new NCWRobinator());
		_osConfig.setDataSource(this);
	}

	protected List getConnectionListenersList() {
		return _connectionListenersList;
	}

	protected void setConnectionListenersList(List listenersList) {
		_connectionListenersList = listenersList;
	}

	/**
	 * Null is ignored and duplicates are suppressed. The contains check and the add run under one
	 * lock so two threads cannot both add the same listener.
	 */
	public void addConnectionListener(NCWConnectionListener listener) {
		synchronized (getConnectionListenersList()) {
			if (listener == null) {
				return;
			}
			List listeners = getConnectionListenersList();
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * A single remove call is atomic on the synchronized list wrapper, so no explicit block is
	 * needed here.
	 */
	public void removeConnectionListener(NCWConnectionListener listener) {
		getConnectionListenersList().remove(listener);
	}

	/**
	 * Iteration is done under the list's own lock because iterators of a
	 * Collections.synchronizedList are not synchronized. A listener that throws is logged and the
	 * remaining listeners still get the event.
	 */
	protected void fireConnectionEvent(NCWConnectionEvent event) {
		synchronized (getConnectionListenersList()) {
			Iterator i = getConnectionListenersList().iterator();
			while (i.hasNext()) {
				NCWConnectionListener listener = (NCWConnectionListener) i
				          .next();
				try {
					listener.connectionEvent(event);
				} catch (Throwable Th) {
					Utility.printStackTrace(Th);
				}
			}
		}
	}

	protected NCWAssigninator getAssigninator() {
		return _assigninator;
	}

	protected void setAssigninator(NCWAssigninator assigninator) {
		_assigninator = assigninator;
	}

	protected NCWDataSourceConfig getOSConfig() {
		return _osConfig;
	}

	protected NCWDataSource getPrimaryConnection() {
		return _primaryConnection;
	}

	protected NCWDataSource getFailoverConnection() {
		return _failoverConnection;
	}

	public NCWDataSourceReadCloud getReadCloud() {
		return _readCloud;
	}

	public void setReadCloud(NCWDataSourceReadCloud readCloud)
	          throws NullPointerException, IllegalArgumentException {
		// Both checks run before assignment, so a rejected cloud leaves the previous one in place.
		if (readCloud == null) {
			throw new NullPointerException();
		}
		List readServers = readCloud.getReadServers();
		if (readServers == null || readServers.size() == 0) {
			throw new IllegalArgumentException();
		}
		_readCloud = readCloud;
	}

	/**
	 * Handles update type 2. It requires an existing session for this data source's name, and it
	 * writes only if the assigner leaves the session on the same reader address. For example, if
	 * the session's reader is A and getConnection moves it to B, the addresses differ and nothing
	 * is written.
	 */
	protected NCWUpdateResponse executeDualServerSQLUpdate(
	          NCWUpdateRequest updateRequest) throws NCWDataSourceException {
		NCWConnectionAddress oldAddress = null, newAddress = null;
		Object[] usersReadServerSerials = null, masterServerSerials = null;

		NCWUpdateResponse response = new NCWUpdateResponse();

		List rowIdSets = null;

		NCWConnectionSessions connectionSessions = updateRequest
		          .getConnectionSessions();

		Utility.monitor(2, "NCWMSDataSource "
		          + "Executing dual server update request."
		          + updateRequest.toString());

		// Unlike the master update path, this path throws instead of creating a missing session.
		if (connectionSessions == null
		          || connectionSessions.getSession(getName()) == null) {
			throw new NCWDataSourceException(
			          "Unable to perform update as "
			                    + "no connectionSessions information available!");
		}

		// When the session's server is down, the caller gets a freshly constructed response, not
		// the status 1 that doUpdate would otherwise report.
		if (!getReadCloudHelper().isSessionedServerUp(connectionSessions)) {
			return response;
		}

		// we already have a session.
		// So lets get this users sessiond server
		// address from the cloud.
		oldAddress = getReadCloudHelper().getSessionAddress(connectionSessions);

		Utility.monitor(2, "NCWMSDataSource users current "
		          + "address assignment : " + oldAddress);

		// Type 2 requests must be NCWSQLToolUpdateRequest instances, or this cast fails.
		Map parameterMap = ((NCWSQLToolUpdateRequest) updateRequest)
		          .getToolUpdateParams();

		// getConnection may reassign the session to another reader, which is why the address is
		// read again just after this call.
		NCWDataSource readServer = getAssigninator().getConnection(
		          connectionSessions.getSession(getName()),
		          (NCWConnection) getCurrentWriteConnection());

		newAddress = getReadCloudHelper().getSessionAddress(connectionSessions);

		if (newAddress.equals(oldAddress)) {
			// ok all good
			rowIdSets = getRowIdSets(parameterMap, _masterRowIDProvider,
			          readServer);
			response = doToolUpdate((NCWSQLToolUpdateRequest) updateRequest,
			          rowIdSets);
		} else {
			// Oops! users address no-longer same
			Utility.monitor(2, "NCWMSDataSource "
			          + "unable to proceed with tool update "
			          + "(address miss-match)");
		}

		return response;
	}

	/**
	 * Writes once to the current write connection using master ids. Only when that returns status
	 * 0 does it replay the same request on every available reader, each time with ids mapped back
	 * for that reader. Reader responses are discarded, and the shared request ends up holding the
	 * last reader's id list.
	 */
	protected NCWUpdateResponse doToolUpdate(NCWSQLToolUpdateRequest updateRequest,
	          List rowIdSets) throws NCWDataSourceException {
		List newRowIds = null;
		List readServers = getReadCloud().getReadServers();
		NCWDataSource readServer = null;
		Iterator iterator = null;
		NCWUpdateResponse response = null;
		// Built with master field Serial and associated field MasterSerial, and used to map master
		// ids to each reader's ids.
		NCWMasterRowIDProvider rowIDProvider = getReverseMasterRowIDProvider();
		updateRequest.setRowIdList(rowIdSets);

		// getCurrentWriteConnection returns null when neither write connection is available;
		// doUpdate's isInAvailable check is what guards this call.
		response = getCurrentWriteConnection().doUpdate(updateRequest);

		if (response.getStatus() == 0) {

			iterator = readServers.iterator();

			while (iterator.hasNext()) {
				readServer = (NCWDataSource) iterator.next();
				// Readers that are not available are skipped and do not receive this change.
				if (readServer.isInAvailable()) {
					newRowIds = getRowIdSets(rowIdSets, rowIDProvider,
					          readServer);
					updateRequest.setRowIdList(newRowIds);
					readServer.doUpdate(updateRequest);
				}
			}
		}

		return response;
	}

	protected List getRowIdSets(List rowIDList,
	          NCWMasterRowIDProvider rowIDProvider, NCWDataSource fromServer) {
		// Each Object[] is translated against fromServer, and the output keeps the input order, so
		// position n in the result still refers to parameter n.
		Iterator iterator = rowIDList.iterator();
		List rowIdSets = new ArrayList();
		Object[] rowIds = null, masterRowIDs = null;

		while (iterator.hasNext()) {
			rowIds = (Object[]) iterator.next();

			try {
				// A set whose ids cannot be mapped is logged and the whole translation is
				// abandoned, so a returned list always matches the parameter indexes.
				masterRowIDs = rowIDProvider.getMasterRowIDs(rowIds, fromServer);
				rowIdSets.add(masterRowIDs);
			} catch (Exception Ex) {
				Utility.printStackTrace(Ex);
				throw new IllegalStateException("Unable to translate row ids: " + Ex.getMessage());
			}
		}

		return rowIdSets;
	}

	/**
	 * Map keys are Integer parameter indexes. Each parameter's row identifiers are placed at their
	 * index, and the list overload then translates them. For example, keys {0, 1} become [ids0,
	 * ids1] before translation.
	 */
	protected List getRowIdSets(Map parameterMap,
	          NCWMasterRowIDProvider rowIDProvider, NCWDataSource fromServer) {
		Iterator iterator = parameterMap.keySet().iterator();
		Integer index = null;
		List rowIdSets = null;
		Object[] rowIds = null;

		rowIdSets = Utility.getPaddedList(parameterMap.size());

		while (iterator.hasNext()) {
			index = (Integer) iterator.next();
			rowIds = ((NCWToolUpdateRowIDParam) parameterMap.get(index))
			          .getRowIdentifiers();

			// List.set needs the index to exist in the padded list, so the keys must fall inside
			// the padded size.
			rowIdSets.set(index.intValue(), rowIds);
		}

		return getRowIdSets(rowIdSets, _masterRowIDProvider, fromServer);
	}

	protected NCWMasterRowIDProvider getReverseMasterRowIDProvider() {
		NCWMasterRowIDProvider rowIDProvider = new NCWMasterRowIDProvider();
		rowIDProvider.setMasterField(new NCWField("Serial"));
		rowIDProvider.setAssociatedField(new NCWField("MasterSerial"));

		return rowIDProvider;
	}

	/**
	 * Passes the request to the current write connection unchanged, with no session or row id
	 * handling.
	 */
	protected NCWUpdateResponse executeSimpleSQLUpdate(NCWUpdateRequest updateRequest)
	          throws NCWDataSourceException {
		NCWUpdateResponse response = new NCWUpdateResponse();

		Utility.monitor(5, "NCWMSDataSource.doUpdate() "
		          + "Executing simple write server update request.");

		response = getCurrentWriteConnection().doUpdate(updateRequest);

		return response;
	}

	/**
	 * Takes the same path as the simple update; only the monitor message differs.
	 */
	protected NCWUpdateResponse executeSiloSQLUpdate(NCWUpdateRequest updateRequest)
	          throws NCWDataSourceException {
		NCWUpdateResponse response = new NCWUpdateResponse();

		Utility.monitor(5, "NCWMSDataSource.doUpdate() "
		          + "Executing silo update request.");

		response = getCurrentWriteConnection().doUpdate(updateRequest);

		return response;
	}

	/**
	 * Handles update type 1. It creates the session if it is missing, lets the assigner choose a
	 * reader, and replaces the request's row ids with the master ids for that reader before
	 * writing. The request must implement NCWRowIdentifierProvider. Any failure in translation or
	 * the write is rethrown as NCWDataSourceException naming this data source.
	 */
	protected NCWUpdateResponse executeMasterServerSQLUpdate(
	          NCWUpdateRequest updateRequest) throws NCWDataSourceException {
		NCWUpdateResponse response = new NCWUpdateResponse();

		Utility.monitor(3, "NCWMSDataSource "
		          + "Executing write server translated update request.");

		NCWConnectionSessions connectionSessions = updateRequest
		          .getConnectionSessions();

		// connectionSessions is dereferenced without a null check, so type 1 requests must carry
		// sessions.
		if (connectionSessions.getSession(getName()) == null) {
			connectionSessions.createSession(getName());
		}

		NCWDataSource readServer = getAssigninator().getConnection(
		          connectionSessions.getSession(getName()),
		          (NCWConnection) getCurrentWriteConnection());

		Object[] rowIds = ((NCWRowIdentifierProvider) updateRequest)
		          .getRowIdentifiers();

		try {
			Object[] masterRowIDs = _masterRowIDProvider.getMasterRowIDs(
			          rowIds, readServer);

			((NCWRowIdentifierProvider) updateRequest)
			          .setRowIdentifiers(masterRowIDs);
			response = getCurrentWriteConnection().doUpdate(updateRequest);

		} catch (Exception e) {
			Utility.printStackTrace(e);
			throw new NCWDataSourceException(
			          "Caught Exception obtaining write server row ids. "
			                    + "Write server " + getName()
			                    + " not updated. " + e.getMessage());
		}

		return response;
	}

	/**
	 * Synchronized on this object, so updates run one at a time. checkFailoverState runs first, so
	 * a fail-back in progress rejects the call with an exception. If the state is not available,
	 * the result is status 1. Type 1 goes to the master path, 2 to dual, 3 to silo, and any other
	 * type to the simple write.
	 */
	public synchronized NCWUpdateResponse doUpdate(NCWUpdateRequest updateRequest)
	          throws NCWDataSourceException {
		checkFailoverState();

		NCWUpdateResponse response = new NCWUpdateResponse();

		response.setStatus(1);

		if (isInAvailable()) { // just to make sure
			switch (updateRequest.getUpdateType()) {
			case 1:
				response = executeMasterServerSQLUpdate(updateRequest);
				break;
			case 2:
				response = executeDualServerSQLUpdate(updateRequest);
				break;
			case 3:
				response = executeSiloSQLUpdate(updateRequest);
				break;
			default:
				response = executeSimpleSQLUpdate(updateRequest);
			}
		}

		return response;
	}

	/**
	 * @throws NCWFailoverException
	 *                 if the datasource is failing back
	 */
	protected void checkFailoverState() throws NCWFailoverException {
		int state = getFailoverState();

		// -9 is the state handleFailedoverEvent sets when the primary returns while failed over.
		// Queries and updates are refused until the worker's FAILBACK_COMPLETED event moves the
		// state on.
		if (state == -9) {
			throw new NCWFailoverException("Server " + getName()
			          + "FAILING_BACK", -9);
		}
	}

	/**
	 * Calls without sessions use the round robin. With sessions, unsessioned queries also use the
	 * round robin, and sessioned ones go to the reader the assigner picks. Unlike doUpdate, this
	 * method does not check isInAvailable.
	 */
	public NCWResult doQuery(NCWQueryRequest query) throws NCWDataSourceException,
	          NCWUnknownQueryTypeException {
		checkFailoverState();

		NCWConnectionSessions connectionSessions = query
		          .getConnectionSessions();

		NCWDataSource assignedReader = null;
		NCWResult result = null;

		if (connectionSessions == null) {
			result = doRobinatorQuery(query);
		} else {
			// The session is created even for an unsessioned query, so a later sessioned call
			// finds it already present.
			if (connectionSessions.getSession(getName()) == null) {
				connectionSessions.createSession(getName());
			}

			if (!query.isSessioned()) {
				result = doRobinatorQuery(query);
			} else {
				assignedReader = getAssigninator().getConnection(
				          connectionSessions.getSession(getName()),
				          (NCWConnection) getCurrentWriteConnection());
				result = assignedReader.doQuery(query);
			}
		}

		return result;
	}

	protected NCWResult doRobinatorQuery(NCWQueryRequest query)
	          throws NCWDataSourceException, NCWUnknownQueryTypeException {
		// The query goes to whichever reader the round robin returns next.
		return getRobinator().getNextAvailableServer().doQuery(query);
	}

	public void setPrimaryConnection(NCWConnection connection)
	          throws NullPointerException {
		// Null is rejected before assignment, so a primary that was already set is never cleared
		// here.
		if (connection == null) {
			throw new NullPointerException();
		}

		_primaryConnection = connection;
	}

	public void setFailoverConnection(NCWConnection connection) {
		/** we dont mind if we didnt pass a failover connection */
		_failoverConnection = connection;
	}

	/** We handle the failover situation in here. */
	public NCWDataSource getCurrentWriteConnection() {
		// The primary wins whenever it is available. The failover is used only when the primary is
		// missing or unavailable, and null is returned when neither is available. For example,
		// with the primary down and the failover up, the failover is returned.
		NCWDataSource connection = null;

		if (_primaryConnection != null && _primaryConnection.isInAvailable()) {
			connection = _primaryConnection;
		}// lets fall down to the failover if primary not available
		else {
			if (_failoverConnection != null
			          && _failoverConnection.isInAvailable()) {
				connection = _failoverConnection;
			}
		}

		return connection;
	}

	public long getFailBackResyncWaitTime() {
		return _failBackResyncWaitTime;
	}

	public void setFailBackResyncWaitTime(long failBackResyncWaitTime) {
		_failBackResyncWaitTime = failBackResyncWaitTime;
	}

	protected boolean _failingBack = false;

	protected boolean _failingOver = false;

	/**
	 * handleDataSourceFailBack replaces this worker on each fail-back, and handleFailingBackEvent
	 * stops it if the primary goes down.
	 */
	protected NCWFailingBackWorker _failingBackWorker = null;

	protected NCWFailingBackWorker getFailingBackWorker() {
		return _failingBackWorker;
	}

	protected void setFailingBackWorker(NCWFailingBackWorker failingBackWorker) {
		_failingBackWorker = failingBackWorker;

	}

	public synchronized boolean isInUnavailable() {
		return !isInAvailable();
	}

	protected NCWRobinator getRobinator() {
		return _robinator;
	}

	protected void setRobinator(NCWRobinator robinator) {
		_robinator = robinator;
	}

	protected int getActiveReadServerCount() {
		return _activeReadServerCount;
	}

	protected void setActiveReadServerCount(int count) {
		_activeReadServerCount = count;
	}

	/**
	 * Only -5, -6 and -7 count as available. Every handler that calls handleDataSourceUp sets one
	 * of these first, and every call to handleDataSourceDown follows a move to some other state.
	 */
	public synchronized boolean isInAvailable() {
		int state = getState();
		return state == -5 || state == -6 || state == -7;
	}

	protected boolean isReadCloudUp() {
		// Depends only on the event-driven counter, not on a poll of the readers.
		return getActiveReadServerCount() > 0;
	}

	public List getReadServerList() {
		return _readCloud.getReadServers();
	}

	/**
	 * The licence check comes first; without a licence nothing is wired and the state stays
	 * unchanged. Listeners are attached to each connection before its bringUp so its first up or
	 * failure event reaches connectionEvent. The failover is not started here; tryBringUpFailover
	 * does that from the wait state. Any Throwable is logged and wiring stops where it failed.
	 */
	public void bringUp() {
		if (LicenceManager.checkOut(new WebtopLicenceFeature(
		          "cro_ncw_os_con")) == null) {
			LogFile.println("Unable to bring up datasource " + getName()
			          + " - unabled to check-out a license.");
			return;
		}

		LogFile.println("Bringing up datasource " + getName() + ".");

		try {
			// getReadCloud must already have been set, because the helper is built from it.
			NCWDataSourceReadCloudHelper readCloudHelper = new NCWDataSourceReadCloudHelper(
			          getReadCloud(), getName());
			Iterator i = null;
			NCWDataSource readServer = null;
			int count = 0;

			setReadCloudHelper(readCloudHelper);

			/** setup references and state */
			getAssigninator().setProvider(this);
			getRobinator().setReadServerList(getReadCloud().getReadServers());
			getOSConfig().setDataSource(this);
			// addConnectionListener ignores duplicates, so calling bringUp again does not register
			// the config twice.
			addConnectionListener(getOSConfig());
			((NCWConnection) getPrimaryConnection()).addConnectionListener(this);

			/** bring up primary connection */
			if (getPrimaryConnection().isEnabled()) {
				getPrimaryConnection().bringUp();
			}

			/** bring up read cloud */
			i = getReadCloud().getReadServers().iterator();
			while (i.hasNext()) {
				readServer = (NCWDataSource) i.next();
				((NCWConnection) readServer).addConnectionListener(this);
				// Disabled readers are still registered as event sources but are not brought up.
				if (readServer.isEnabled()) {
					readServer.bringUp();
				}
			}

		} catch (Throwable Th) {
			Utility.printStackTrace(Th);
		}
	}

	/**
	 * Registers this object on the failover and brings it up if it is enabled; exceptions are
	 * logged. The bootstrapped flag is set in every case, including when no failover is
	 * configured.
	 */
	protected void tryBringUpFailover() {
		if (getFailoverConnection() != null) {

			((NCWConnection) getFailoverConnection()).addConnectionListener(this);

			try {

				if (getFailoverConnection().isEnabled()) {
					getFailoverConnection().bringUp();
				}
			} catch (Exception Ex) {
				Utility.printStackTrace(Ex);
			}
		}
		setFailoverBootStrapped(true);
	}

	public void shutDown() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public NCWAuthenticationResponse authenticate(
	          NCWDataSourceCredentials credentials) {
		// Any exception, including the null write connection when neither connection is available,
		// is logged, and an empty response is returned instead.
		NCWAuthenticationResponse response = new NCWAuthenticationResponse();
		try {
			response = getCurrentWriteConnection().authenticate(credentials);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return response;
	}

	public NCWDataSourceConfig getDataSourceConfig() {
		return _osConfig;
	}

	/**
	 * This changes with the change in state while we are failing over
	 * 
	 * @return the current state of this datasource
	 */
	public int getFailoverState() {
		// Same value as getState; checkFailoverState reads the state through this method.
		return getState();
	}

	protected boolean isPrimaryConnectionDown(NCWConnectionEvent connectionEvent) {
		// Events whose source is not an NCWConnection never match. This applies to each role
		// predicate below, and each one then checks the source's role and the event type.
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isPrimaryConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_DOWN;
	}

	protected boolean isFailoverConnectionDown(NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isFailoverConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_DOWN;
	}

	protected boolean isReadConnectionDown(NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isReadConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_DOWN;
	}

	protected boolean isFromADataSource(NCWConnectionEvent connectionEvent) {
		return connectionEvent.getSource() instanceof NCWConnection;
	}

	protected boolean isPrimaryConnectionUp(NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isPrimaryConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_UP;
	}

	protected boolean isFailoverConnectionUp(NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isFailoverConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_UP;
	}

	protected boolean isReadConnectionUp(NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isReadConnection(source)
		          && eventType == NCWConnectionEvent.CONNECTION_UP;
	}

	protected boolean isFailedBackFinished(NCWConnectionEvent connectionEvent) {
		// No source check is made here, so any event of this type counts, whoever fired it.
		int eventType = connectionEvent.getType();
		return eventType == NCWConnectionEvent.FAILBACK_COMPLETED;
	}

	protected boolean isPrimaryConnectTryFailed(
	          NCWConnectionEvent connectionEvent) {
		if (!isFromADataSource(connectionEvent))
			return false;

		NCWConnection source = (NCWConnection) connectionEvent.getSource();
		int eventType = connectionEvent.getType();

		return isPrimaryConnection(source)
		          && eventType == NCWConnectionEvent.TRY_CONNECT_FAILED;
	}

	public void connectionEvent(NCWConnectionEvent connectionEvent) {
		// Events are handled under the listener-list lock, so events from different connections
		// are processed one at a time. A state with no matching case ignores the event.
		int eventType = connectionEvent.getType();

		synchronized (getConnectionListenersList()) {
			Utility.monitor(3, getName() + " handling event..( "
			          + NCWConnectionEvent.getEventDesc(eventType) + " ) "
			          + getEventDescription(connectionEvent));

			// dispatch on the current state of this datasource
			switch (getState()) {
			case FAILING_BACK:
				handleFailingBackEvent(connectionEvent);
				break;
			case FAILING_OVER:
				handleFailingOverEvent(connectionEvent);
				break;
			case BOTH_AVAILABLE:
				handleBothAvailableEvent(connectionEvent);
				break;
			case FAILED_OVER:
				handleFailedoverEvent(connectionEvent);
				break;
			case PRIMARY_AVAILABLE:
				handlePrimaryAvailableEvent(connectionEvent);
				break;
			case BOTH_CONNECTED:
				handleBothConnectedEvent(connectionEvent);
				break;
			case FAILOVER_CONNECTED:
				handleFailoverConnectedEvent(connectionEvent);
				break;
			case PRIMARY_CONNECTED:
				handlePrimaryConnectedEvent(connectionEvent);
				break;
			case CONNECTION_WAIT:
				handleConnectionWaitEvent(connectionEvent);
				break;
			default:
				break;
			}
		}
	}

	protected void handleDataSourceDown() {
		// Announces that the data source has gone offline; each call follows a state change out of
		// the available set.
		Utility.monitor(0, "Multiple server datasource "
		          + getName() + " is now offline.");
		fireConnectionEvent(new NCWConnectionEvent(this, NCWConnectionEvent.CONNECTION_DOWN));
	}

	protected void handleDataSourceUp() {
		Utility.monitor(0, "Multiple server datasource "
		          + getName() + " is now online.");
		// Fires UP first, then sets the wait time to twice Granularity. For example, a Granularity
		// of "30" gives 60. If the property is missing or not numeric, the exception is logged and
		// the previous wait time is kept.
		fireConnectionEvent(new NCWConnectionEvent(this, NCWConnectionEvent.CONNECTION_UP));

		Object value = null;
		try {

			value = ((NCWOSConfig) getOSConfig()).getProperties()
			          .getPropertyValue("Granularity");
			setFailBackResyncWaitTime(Long.parseLong(value.toString()) * 2);

		} catch (Exception Ex) {
			Utility.printStackTrace(Ex);
		}
	}

	protected void handleDataSourceFailBack() {
		Utility.monitor(1, "Multiple server datasource "
		          + getName() + " is failing-back.");

		// A new worker is made on each fail-back. This object listens to it so that its
		// FAILBACK_COMPLETED event comes back through connectionEvent while the state is -9.
		NCWFailingBackWorker failingBackWorker = new NCWFailingBackWorker();
		setFailingBackWorker(failingBackWorker);

		getFailingBackWorker().addConnectionListener(this);

		getFailingBackWorker().setSleepTime(getFailBackResyncWaitTime());
		getFailingBackWorker().start();
	}

	/**
	 * Reader events only adjust the count. Primary up gives -5 if readers are counted up and -2
	 * otherwise, then tries the failover. A failed primary connect also tries the failover.
	 * Failover up gives -6 or -3 depending on the readers.
	 */
	protected void handleConnectionWaitEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
		} else if (isPrimaryConnectionUp(event)) {
			if (isReadCloudUp()) {
				setState(-5);
				handleDataSourceUp();
			} else {
				setState(-2);
			}
			tryBringUpFailover();
		} else if (isPrimaryConnectTryFailed(event)) {
			tryBringUpFailover();
		} else if (isFailoverConnectionUp(event)) {
			if (isReadCloudUp()) {
				setState(-6);
				handleDataSourceUp();
			} else {
				setState(-3);
			}
		}
	}

	/**
	 * With readers up, the result is -7 if the failover is also available and -5 if it is not;
	 * both report the data source as up. Without readers it is -4 or -2. The failover is
	 * dereferenced directly, which is reached only from -9, and that is entered from the
	 * failed-over state.
	 */
	protected void handleFailingBackFinishedEvent(NCWConnectionEvent connectionEvent) {
		if (isReadCloudUp()) {

			if (getFailoverConnection().isInAvailable()) {
				setState(-7);
				handleDataSourceUp();
			} else {
				setState(-5);
				handleDataSourceUp();
			}
		} else {

			if (getFailoverConnection().isInAvailable()) {

				setState(-4);
			} else {
				setState(-2);
			}
		}
	}

	/**
	 * Reader events only adjust the count. The state stays -9 until the worker finishes or the
	 * primary is lost.
	 */
	protected void handleFailingBackEvent(NCWConnectionEvent event) {
		if (isFailedBackFinished(event)) {
			handleFailingBackFinishedEvent(event);
		} else if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
		} else if (isPrimaryConnectionDown(event)) {
			// The resync worker is stopped because there is no primary left to fail back to; the
			// state falls back to -6 (or -3 without readers) if the failover still serves writes,
			// otherwise to -1.
			getFailingBackWorker().stop();
			if (getFailoverConnection().isInAvailable()) {
				setState(isReadCloudUp() ? -6 : -3);
			} else {
				setState(-1);
			}
		} else if (isFailoverConnectionDown(event)) {
		}

	}

	/**
	 * The first reader coming up makes the state -5 and reports the data source as up. Primary
	 * down gives -1, and failover up gives -4.
	 */
	protected void handlePrimaryConnectedEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
			setState(-5);
			handleDataSourceUp();
		} else if (isPrimaryConnectionDown(event)) {
			setState(-1);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
		} else if (isFailoverConnectionUp(event)) {
			setState(-4);
		}
	}

	/**
	 * A reader coming up makes the state -7 and reports up. Losing the primary gives -3, and
	 * losing the failover gives -2.
	 */
	protected void handleBothConnectedEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
			setState(-7);
			handleDataSourceUp();
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
		} else if (isPrimaryConnectionDown(event)) {
			setState(-3);
		} else if (isFailoverConnectionDown(event)) {
			setState(-2);
		}
	}

	/**
	 * A reader coming up makes the state -6 and reports up. Losing the failover gives -1. Primary
	 * events are not handled in this state.
	 */
	public void handleFailoverConnectedEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
			setState(-6);
			handleDataSourceUp();
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
		} else if (isFailoverConnectionDown(event)) {
			setState(-1);
		}
	}

	/**
	 * Losing the last reader gives -2 and reports down. Losing the primary gives -1 and reports
	 * down without trying the failover. A failover coming up gives -7 without another up report,
	 * because the state was already available.
	 */
	protected void handlePrimaryAvailableEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
			if (!isReadCloudUp()) {
				setState(-2);
				handleDataSourceDown();
			}
		} else if (isPrimaryConnectionDown(event)) {
			setState(-1);
			handleDataSourceDown();
		} else if (isFailoverConnectionUp(event)) {
			setState(-7);
		}
	}

	/**
	 * Losing the last reader gives -3 and reports down, and losing the failover gives -1. A
	 * primary coming back gives -9 and starts the fail-back worker, which blocks queries and
	 * updates until it completes.
	 */
	protected void handleFailedoverEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
			if (!isReadCloudUp()) {

				setState(-3);
				handleDataSourceDown();
			}
		} else if (isFailoverConnectionDown(event)) {

			setState(-1);
			handleDataSourceDown();
		} else if (isPrimaryConnectionUp(event)) {
			setState(-9);
			handleDataSourceFailBack();
		}
	}

	/**
	 * Losing the last reader gives -4 and reports down. Losing the failover gives -5, which is
	 * still available.
	 */
	public void handleBothAvailableEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
			if (!isReadCloudUp()) {

				setState(-4);
				handleDataSourceDown();
			}
		} else if (isPrimaryConnectionDown(event)) {
			// -8 is set and immediately replaced by -6, so listeners see both states in order,
			// followed by a READ_CONNECTION_DOWN event; the data source stays available
			// throughout.
			setState(-8);
			Utility.monitor(1, "Multiple server datasource "
			          + getName() + " failing-over.");
			setState(-6);
			fireConnectionEvent(new NCWConnectionEvent(this, NCWConnectionEvent.READ_CONNECTION_DOWN));
		} else if (isFailoverConnectionDown(event)) {

			setState(-5);
		}
	}

	/**
	 * Handles the failing over state.
	 * 
	 * @param event
	 *                the event coming into the state machine.
	 */
	public void handleFailingOverEvent(NCWConnectionEvent event) {
		if (isReadConnectionUp(event)) {
			handleReadConnectionUp(event);
		} else if (isReadConnectionDown(event)) {
			handleReadConnectionDown(event);
			// Losing the last reader during failover gives -3 and reports the data source down.
			if (!isReadCloudUp()) {

				setState(-3);
				handleDataSourceDown();
			}
		}
	}

	/**
	 * Used only for logging. The first matching predicate wins, and events not from an
	 * NCWConnection stay "unknown".
	 */
	protected String getEventDescription(NCWConnectionEvent event) {
		String desc = "unknown";

		if (isPrimaryConnectionUp(event))
			desc = " Primary Connection Connected";
		else if (isPrimaryConnectionDown(event))
			desc = "Primary Connection Down";
		else if (isFailoverConnectionUp(event))
			desc = "Fail-over Connection Up";
		else if (isFailoverConnectionDown(event))
			desc = "Fail-over Connection Down";
		else if (isReadConnectionUp(event))
			desc = "Read Connection Up";
		else if (isReadConnectionDown(event))
			desc = "Read Connection Down";

		return desc;
	}

	protected void handleReadConnectionUp(NCWConnectionEvent event) {
		// The count goes up by one per up event without checking which reader sent it, so repeated
		// up events from one reader are each counted.
		int readCount = getActiveReadServerCount();
		readCount++;

		setActiveReadServerCount(readCount);
	}

	protected void handleReadConnectionDown(NCWConnectionEvent event) {
		int readCount = getActiveReadServerCount();
		// The event is fired only while the data source is available and readers remain. When the
		// count reaches zero, the calling handler changes the state and reports down instead. For
		// example, at -5 a drop from 2 to 1 fires this event, while a drop from 1 to 0 does not.
		readCount--;

		setActiveReadServerCount(readCount);

		/** just dispatch onto anyone who cares if we are still up */
		if (isInAvailable() && getActiveReadServerCount() > 0) {
			fireConnectionEvent(new NCWConnectionEvent(this, NCWConnectionEvent.READ_CONNECTION_DOWN));
		}
	}

	protected boolean isPrimaryConnection(NCWConnection connection) {
		// The primary connection's equals decides whether an event came from it.
		return ((NCWConnection) getPrimaryConnection()).equals(connection);
	}

	protected boolean isFailoverConnection(NCWConnection connection) {
		boolean isFailover = false;

		if (getFailoverConnection() != null) {
			isFailover = ((NCWConnection) getFailoverConnection())
			          .equals(connection);
		}

		return isFailover;
	}

	protected boolean isReadConnection(NCWConnection connection) {
		// Membership is decided by contains, that is by equals against each read server.
		return getReadCloud().getReadServers().contains(connection);
	}

	/**
	 * The report lists the name, state text and enabled flag, then nested primary and secondary
	 * reports. "Current Write Connection" is set only when one of them is the current writer, so
	 * with neither available the property is absent.
	 */
	public NCWReport getReport(NCWReportRequest reportRequest) {
		NCWSimpleReport report = new NCWSimpleReport();
		Nova content = null;

		// In debug mode the report is titled with the class name instead of the fixed label.
		if (Utility.debug()) {
			content = new Nova(getClass().getName());
		} else {
			content = new Nova("MSD ObjectServer");
		}

		content.setProperty("Name", getName());

		content.setProperty("Silo Status",
		          NCWMSDataSourceStatesHelper.getDescriptorStateString(getState()));

		content.setProperty("Enabled", isEnabled() ? "true" : "false");

		NCWDataSource currentWriteConnection = getCurrentWriteConnection();

		if (_primaryConnection != null) {
			NCWReport primaryConnectionReport = _primaryConnection
			          .getReport(reportRequest);

			Nova primaryConnectionContent = primaryConnectionReport.getContent();

			Nova primaryNova = new Nova("Primary Connection");
			primaryNova.addNova(primaryConnectionContent);

			content.addNova(primaryNova);

			if (currentWriteConnection == _primaryConnection) {
				content.setProperty("Current Write Connection", "Primary");
			}
		} else {

			content.setProperty("Primary Connection", "null");
		}
		if (_failoverConnection != null) {

			NCWReport failoverConnectionReport = _failoverConnection
			          .getReport(reportRequest);

			Nova failoverConnectionContent = failoverConnectionReport
			          .getContent();

			Nova failoverNova = new Nova("Secondary Connection");

			failoverNova.addNova(failoverConnectionContent);

			content.addNova(failoverNova);

			if (currentWriteConnection == _failoverConnection) {
				content.setProperty("Current Write Connection", "Secondary");
			}
		} else {
			content.setProperty("Secondary Connection", "null");
		}

		// The config and read cloud reports are always appended after the connection reports.
		NCWReport configReport = _osConfig.getReport(reportRequest);

		Nova configContent = configReport.getContent();
		content.addNova(configContent);

		NCWReport readCloudReport = _readCloud.getReport(reportRequest);

		Nova readCloudContent = readCloudReport.getContent();
		content.addNova(readCloudContent);

		report.setContent(content);

		return report;
	}

	public NCWFieldDes getFieldDescriptor(NCWFieldAddress address)
	          throws NullPointerException, IllegalArgumentException {
		NCWFieldDes field = null;

		// Schema lookups go to the next round-robin reader. Any failure is logged and null is
		// returned.
		try {

			field = ((NCWRelationalDataSource) getRobinator()
			          .getNextAvailableServer()).getFieldDescriptor(address);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return field;
	}

	public String[] getFieldNames(NCWTableReference tableRef)
	          throws NullPointerException, IllegalArgumentException,
	          NCWDataSourceException {
		// Unlike the other two lookups, exceptions here reach the caller.
		return ((NCWRelationalDataSource) getRobinator()
		          .getNextAvailableServer()).getFieldNames(tableRef);
	}

	public boolean fieldExists(NCWFieldAddress address) {
		// A failed lookup also returns false, so callers cannot tell a missing field from an
		// error.
		try {
			return ((NCWRelationalDataSource) getRobinator()
			          .getNextAvailableServer()).fieldExists(address);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return false;
	}

	public String getVersionInfo() {
		String versionInfo = "unknown";
		// Any failure, including having no available write connection, leaves the result as
		// "unknown".
		try {
			versionInfo = getCurrentWriteConnection().getVersionInfo();
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return versionInfo;
	}
}
