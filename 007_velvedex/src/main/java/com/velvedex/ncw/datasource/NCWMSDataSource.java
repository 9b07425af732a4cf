/*
 * Combines one write connection (a primary with an optional failover) and a cloud of read servers
 * into a single data source. Queries go to read servers: doQuery picks a reader round-robin
 * through the robinator, or through the session assigninator, and getCacheableResult checks the
 * results cache before asking that reader. Updates go through synchronized doUpdate, which
 * dispatches on update type, may translate row ids with NCWMasterRowIDProvider, and flushes the
 * cache when it returns normally. Connection events from the primary, failover and read servers
 * reach connectionEvent, which holds the listener-list lock and dispatches on the integer _state
 * to one handler per state. Those handlers keep the set of active read server names, move _state,
 * and send this data source's own events to its listeners. bringUp must run after setReadCloud and
 * setPrimaryConnection, because it registers this object on those connections and builds the read
 * cloud helper.
 */
package com.velvedex.ncw.datasource;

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
import com.velvedex.ncw.datasource.cache.NCWResultsCache;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.utility.NCWSimpleKey;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NCWMSDataSource
		implements NCWAssigninatorProvider, NCWRelationalDataSource, NCWFailoverDataSource,
		NCWConnectionListener, NCWConnectionEventDispatcher, NCWMSDataSourceStates {

	// how long to sleep while 'ping-ponging'. reset by OS config propery!!!
	protected long _failBackResyncWaitTime = 60;

	/**
	 * Chooses a reader for a session; the constructor installs an NCWSimpleRoundRobinAssigninator,
	 * and bringUp makes this object its provider.
	 */
	protected NCWAssigninator _assigninator = null;

	/**
	 * Names (from NCWConnection.getName) of the read servers currently reported up, guarded by
	 * synchronizing on the set itself. Because entries are names, two read servers with the same
	 * name count as one, and isReadCloudUp depends only on this set being non-empty.
	 */
	private Set _activeReadServers = new HashSet();

	/**
	 * An NCWOSConfig that both the constructor and bringUp point back at this object; bringUp also
	 * registers it as a listener, and handleDataSourceUp reads its Granularity property.
	 */
	protected NCWDataSourceConfig _osConfig = new NCWOSConfig();

	/**
	 * Preferred target for writes: getCurrentWriteConnection returns it whenever it reports
	 * available, and setPrimaryConnection refuses null.
	 */
	protected NCWDataSource _primaryConnection = null;

	/**
	 * Gets the read server list in bringUp and supplies the reader for unsessioned queries and for
	 * the field metadata calls.
	 */
	protected NCWRobinator _robinator = null;

	/**
	 * May stay null, because setFailoverConnection accepts null; isFailoverConnection and
	 * getReport check for that case.
	 */
	protected NCWDataSource _failoverConnection = null;

	/**
	 * Set only through setReadCloud, which requires a non-empty read server list; getReport,
	 * isReadConnection and bringUp dereference it without a null check.
	 */
	protected NCWDataSourceReadCloud _readCloud = null;

	/**
	 * Registered as a connection listener in the constructor, so it receives every event passed to
	 * fireConnectionEvent; doUpdate flushes it after each update.
	 */
	private NCWResultsCache _resultsCache = new NCWResultsCache();

	/**
	 * A synchronized list whose monitor also serializes connectionEvent, so state changes and the
	 * events they fire happen one event at a time.
	 */
	protected List _connectionListenersList = null;

	/**
	 * Translates request row ids into write-server ids through a chosen reader; getRowIdSets(Map,
	 * ...) always uses this instance.
	 */
	protected NCWMasterRowIDProvider _masterRowIDProvider = new NCWMasterRowIDProvider();

	/**
	 * Serves as the session key in NCWConnectionSessions, as part of log text, and as the report
	 * title.
	 */
	protected String _name = null;

	/**
	 * Set to true by tryBringUpFailover after its attempt, whether or not a failover connection
	 * exists or came up.
	 */
	protected boolean _failoverBootStrapped = false;

	/**
	 * Starts at -1, the state connectionEvent routes to handleConnectionWaitEvent; isInAvailable
	 * counts only -7, -5 and -6 as available.
	 */
	protected int _state = -1;

	protected boolean _enabled = true;

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean Enabled) {
		this._enabled = Enabled;
	}

	public NCWResultsCache getResultsCache() {
		return _resultsCache;
	}

	protected int getState() {
		return _state;
	}

	protected void setState(int State) {
		this._state = State;
	}

	protected boolean isFailoverBootStrapped() {
		return _failoverBootStrapped;
	}

	protected void setFailoverBootStrapped(boolean FailoverBootStrapped) {
		this._failoverBootStrapped = FailoverBootStrapped;
	}

	/**
	 * Created in bringUp; executeDualServerSQLUpdate uses it to test the session's server and read
	 * the session address, so dual-server updates depend on bringUp having run.
	 */
	protected NCWDataSourceReadCloudHelper _readCloudHelper = null;

	protected NCWDataSourceReadCloudHelper getReadCloudHelper() {
		return _readCloudHelper;
	}

	protected void setReadCloudHelper(NCWDataSourceReadCloudHelper ReadCloudHelper) {
		this._readCloudHelper = ReadCloudHelper;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWMSDataSource() {
		super();

		// The default assigner, the synchronized listener list and the robinator are in place
		// before any listener is added, because addConnectionListener below locks that list.
		this.setAssigninator(new NCWSimpleRoundRobinAssigninator());
		this.setConnectionListenersList(Collections.synchronizedList(new ArrayList()));
		this.setRobinator(new NCWRobinator());

		// Links the config to this data source before bringUp, so getDataSourceConfig returns a
		// wired object even before the data source is brought up.
		_osConfig.setDataSource(this);

		_resultsCache.setDataSource(this);
		// The cache is the first listener in the list, so it hears each fired event before the OS
		// config that bringUp adds later.
		this.addConnectionListener(_resultsCache);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected List getConnectionListenersList() {
		return _connectionListenersList;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void setConnectionListenersList(List ConnectionListenersList) {
		this._connectionListenersList = ConnectionListenersList;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void addConnectionListener(NCWConnectionListener DSL) {

		// Locking the list makes the contains check and the add one atomic step; a null listener
		// is ignored and a repeated listener is not added, so each listener gets one call per
		// event.
		synchronized (this.getConnectionListenersList()) {
			if (DSL == null) {
				return;
			}

			List Listeners = this.getConnectionListenersList();
			if (!Listeners.contains(DSL)) {
				Listeners.add(DSL);
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void removeConnectionListener(NCWConnectionListener DSL) {
		// Relies on the synchronized list's own lock rather than an explicit block.
		getConnectionListenersList().remove(DSL);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void fireConnectionEvent(NCWConnectionEvent DSE) {
		// Holding the same lock as addConnectionListener keeps other threads from changing the
		// list while it is being walked.
		synchronized (this.getConnectionListenersList()) {

			//exception thrown in one listener shouldn't prevent other listeners from being served
			Iterator I = this.getConnectionListenersList().iterator();
			NCWConnectionListener DSL;
			while (I.hasNext()) {
				DSL = (NCWConnectionListener) I.next();
				try {
					DSL.connectionEvent(DSE);
				} catch (Throwable Th) {
					Utility.printStackTrace(Th);
				}
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWAssigninator getAssigninator() {
		return _assigninator;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void setAssigninator(NCWAssigninator Assigninator) {
		this._assigninator = Assigninator;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWDataSourceConfig getOSConfig() {
		return _osConfig;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWDataSource getPrimaryConnection() {
		return _primaryConnection;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWDataSource getFailoverConnection() {
		return _failoverConnection;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWDataSourceReadCloud getReadCloud() {
		return _readCloud;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void setReadCloud(NCWDataSourceReadCloud RC) throws NullPointerException, IllegalArgumentException {
		// Rejects null before reading the list, and leaves _readCloud unchanged when either check
		// fails.
		if (RC == null) {
			throw new NullPointerException();
		}

		List ConfigReadServers = RC.getReadServers();

		// A cloud with a null or empty read server list is refused, so the robinator and helper
		// set up in bringUp always get at least one server.
		if (ConfigReadServers == null || ConfigReadServers.size() == 0) {
			throw new IllegalArgumentException();
		}

		_readCloud = RC;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWUpdateResponse executeDualServerSQLUpdate(NCWUpdateRequest UR) throws NCWDataSourceException {
		// Applies a tool update through the session's reader and then to the read servers. It
		// throws when no session exists for this data source's name. When the session's server is
		// not up, or the session moves to another server while a reader is chosen, it returns the
		// freshly built response without updating anything.
		NCWConnectionAddress OldAddress = null;
		NCWConnectionAddress NewAddress = null;
		Object[] MasterRowIDs = null;
		Object[] RowIDs = null;
		NCWUpdateResponse R = new NCWUpdateResponse();
		List RIDS = null;

		NCWConnectionSessions Sessions = UR.getConnectionSessions();

		Utility.monitor(2, new StringBuffer().append("NCWMSDataSource Executing dual server update request.")
				.append(UR.toString()).toString());
		// Both the sessions object and an entry under this data source's name are required; a
		// missing session is an error here, whereas the other update paths create it.
		if ((Sessions != null) && (Sessions.getSession(this.getName()) != null)) {
			// If the sessioned server is down, nothing is written and R keeps whatever status a
			// new NCWUpdateResponse carries.
			if (getReadCloudHelper().isSessionedServerUp(Sessions)) {
				OldAddress = getReadCloudHelper().getSessionAddress(Sessions);
				Utility.monitor(2, new StringBuffer().append("NCWMSDataSource users current address assignment : ")
						.append(OldAddress).toString());

				// The request must be an NCWSQLToolUpdateRequest; its parameter map is keyed by
				// integer row position.
				Map P = ((NCWSQLToolUpdateRequest) UR).getToolUpdateParams();
				// getConnection may reassign the session, which is why the address is read once
				// before this call and again after it.
				NCWDataSource Reader = (NCWDataSource) this.getAssigninator()
						.getConnection(Sessions.getSession(this.getName()),
						(NCWConnection) this.getCurrentWriteConnection());

				// Example: if the session pointed at read server A and getConnection moved it to
				// B, OldAddress and NewAddress differ and the update is skipped rather than
				// translated through the wrong server.
				NewAddress = getReadCloudHelper().getSessionAddress(Sessions);

				// proceed with tool update only if the session address has not changed
				if (NewAddress.equals(OldAddress) == true) {
					// Turns the per-position row identifiers into write-server row ids using the
					// chosen reader, then applies them.
					RIDS = getRowIdSets(P, _masterRowIDProvider, Reader);
					R = doToolUpdate((NCWSQLToolUpdateRequest) UR, RIDS);
				} else {
					Utility.monitor(2, "NCWMSDataSource unable to proceed with tool update (address miss-match)");
				}
			}
		} else {
			throw new NCWDataSourceException("Unable to perform update as no connectionSessions information available!");
		}
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWUpdateResponse doToolUpdate(NCWSQLToolUpdateRequest UR, List RowIDSets) throws NCWDataSourceException {
		// Writes first with the translated ids, and only when that write returns status 0 replays
		// the same request to every read server that reports available. For each read server it
		// translates the row ids back through the reverse provider. Read server responses are
		// ignored, and the caller gets only the write connection's response.
		List NewRIDS = null;
		List RCs = this.getReadCloud().getReadServers();
		NCWDataSource RC;
		Iterator I;
		NCWUpdateResponse R = null;
		NCWMasterRowIDProvider RIDProv = this.getReverseMasterRowIDProvider();

		// The request object is reused: its row id list is replaced for each read server, so after
		// the loop it holds the last server's ids.
		UR.setRowIdList(RowIDSets);

		R = this.getCurrentWriteConnection().doUpdate(UR);
		// Status 0 is the only status treated as success; any other status leaves the read servers
		// untouched.
		if (R.getStatus() == 0) {
			I = RCs.iterator();
			while (I.hasNext()) {
				RC = (NCWDataSource) I.next();
				// Read servers that are not available are skipped and do not receive this update.
				if (RC.isInAvailable()) {
					// Each read server gets its own translation, because the reverse provider
					// looks the ids up through that server.
					NewRIDS = this.getRowIdSets(RowIDSets, RIDProv, RC);
					UR.setRowIdList(NewRIDS);
					RC.doUpdate(UR);
				}
			}
		}
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected List getRowIdSets(List RIDL, NCWMasterRowIDProvider MR, NCWDataSource Reader) {
		// Walks a list whose elements are Object[] identifier sets and builds a parallel list of
		// translated sets, one per input element in the same order. An empty input gives an empty
		// result. The IllegalStateException is unchecked, so it passes through doUpdate without
		// the cache flush at its end.
		Iterator I = RIDL.iterator();
		List RIDS = new ArrayList();

		Object[] UIDS = null;
		Object[] RIDS_A = null;

		while (I.hasNext()) {
			UIDS = (Object[]) I.next();
			// A row set that fails to translate is logged and the whole translation is abandoned,
			// so a returned list always lines up with the input.
			try {
				RIDS_A = MR.getMasterRowIDs(UIDS, Reader);
				RIDS.add(RIDS_A);
			} catch (Exception Ex) {
				Utility.printStackTrace(Ex);
				throw new IllegalStateException("Unable to translate row ids: " + Ex.getMessage());
			}
		}
		return RIDS;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected List getRowIdSets(Map RIDM, NCWMasterRowIDProvider MR, NCWDataSource Reader) {
		// Builds a list from Utility.getPaddedList sized to the map and places each entry's
		// identifiers at the index given by its Integer key. The keys are therefore expected to be
		// positions within the map's size; for example, keys 0 and 1 fill a list of two. The
		// positional list is then translated by the List overload.
		Iterator I = RIDM.keySet().iterator();
		Integer RowID = null;
		List RIDS = null;
		Object[] UIDS = null;

		RIDS = Utility.getPaddedList(RIDM.size());
		while (I.hasNext()) {
			RowID = (Integer) I.next();
			UIDS = ((NCWToolUpdateRowIDParam) RIDM.get(RowID)).getRowIdentifiers();
			RIDS.set(RowID.intValue(), UIDS);
		}
		// The translation here uses the instance's _masterRowIDProvider.
		return this.getRowIdSets(RIDS, this._masterRowIDProvider, Reader);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWMasterRowIDProvider getReverseMasterRowIDProvider() {
		// Builds a new provider on each call, with Serial as its master field and MasterSerial as
		// its associated field; doToolUpdate uses it to map write-side ids back for each read
		// server.
		NCWMasterRowIDProvider M = new NCWMasterRowIDProvider();
		M.setMasterField(new NCWField("Serial"));
		M.setAssociatedField(new NCWField("MasterSerial"));
		return M;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWUpdateResponse executeSimpleSQLUpdate(NCWUpdateRequest UR) throws NCWDataSourceException {
		// Sends the request unchanged to whichever write connection getCurrentWriteConnection
		// picks, with no session or row-id translation.
		NCWUpdateResponse R = new NCWUpdateResponse();
		Utility.monitor(5, "NCWMSDataSource.doUpdate() Executing simple write server update request.");
		R = this.getCurrentWriteConnection().doUpdate(UR);
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWUpdateResponse executeSiloSQLUpdate(NCWUpdateRequest UR) throws NCWDataSourceException {
		// Same path as the simple update (the request goes unchanged to the current write
		// connection), differing only in its monitor message.
		NCWUpdateResponse R = new NCWUpdateResponse();
		Utility.monitor(5, "NCWMSDataSource.doUpdate() Executing silo update request.");
		R = this.getCurrentWriteConnection().doUpdate(UR);
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWUpdateResponse executeMasterServerSQLUpdate(NCWUpdateRequest UR) throws NCWDataSourceException {
		// Creates this data source's session if it is missing, lets the assigninator pick a
		// reader, translates the request's row identifiers into write-server ids through that
		// reader, and writes. The request must implement NCWRowIdentifierProvider. Any failure in
		// translation or in the write is rethrown as NCWDataSourceException naming this data
		// source.
		NCWUpdateResponse R = new NCWUpdateResponse();
		Object[] MasterRowIDs = null;
		Object[] RowIDs = null;
		Utility.monitor(3, "NCWMSDataSource Executing write server translated update request.");
		NCWConnectionSessions Sessions = UR.getConnectionSessions();
		if (Sessions.getSession(this.getName()) == null) {
			Sessions.createSession(this.getName());
		}
		NCWDataSource Reader = (NCWDataSource) this.getAssigninator()
				.getConnection(Sessions.getSession(this.getName()), (NCWConnection) this.getCurrentWriteConnection());
		// setRowIdentifiers below overwrites these ids in the request itself, so the same request
		// object no longer carries the original ids after this call.
		RowIDs = ((NCWRowIdentifierProvider) UR).getRowIdentifiers();

		try {
			MasterRowIDs = _masterRowIDProvider.getMasterRowIDs(RowIDs, Reader);
			((NCWRowIdentifierProvider) UR).setRowIdentifiers(MasterRowIDs);
			R = this.getCurrentWriteConnection().doUpdate(UR);
		} catch (Exception E) {
			Utility.printStackTrace(E);
			throw new NCWDataSourceException(new StringBuffer()
					.append("Caught Exception obtaining write server row ids. Write server ")
					.append(this.getName()).append(" not updated. ").append(E.getMessage()).toString());
		}
		return R;
	}

	/**
	 * Synchronized on this object, so updates run one at a time and isInAvailable cannot be read
	 * by another thread in the middle of an update. Status 1 is returned when the data source is
	 * not in an available state. Update types 1, 2 and 3 select the master, dual and silo paths;
	 * every other value takes the simple path.
	 */
	public synchronized NCWUpdateResponse doUpdate(NCWUpdateRequest UR) throws NCWDataSourceException {
		NCWUpdateResponse R = new NCWUpdateResponse();
		R.setStatus(1);

		if (this.isInAvailable() == true) {
			switch (UR.getUpdateType()) {
			case 1:
				R = this.executeMasterServerSQLUpdate(UR);
				break;
			case 2:
				R = this.executeDualServerSQLUpdate(UR);
				break;
			case 3:
				R = this.executeSiloSQLUpdate(UR);
				break;
			default:
				R = this.executeSimpleSQLUpdate(UR);
				break;

			}
		}
		// Runs whether or not an update was attempted, so cached query results never outlive a
		// write; an exception from the dispatch skips this flush.
		_resultsCache.flush();
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWResult doQuery(NCWQueryRequest QR) throws NCWDataSourceException, NCWUnknownQueryTypeException {

		// Queries are not synchronized the way doUpdate is. With no sessions, or with a request
		// that is not sessioned, the reader comes from the robinator. Sessioned requests go to the
		// reader the assigninator ties to this data source's session. A missing session is created
		// even for unsessioned requests.
		NCWConnectionSessions Sessions = QR.getConnectionSessions();
		NCWDataSource Reader = null;
		NCWResult R = null;

		// no sessions: pick the next read server round-robin
		if (Sessions == null) {

			R = doRobinatorQuery(QR);

		} else {
			if (Sessions.getSession(this.getName()) == null) {
				Sessions.createSession(this.getName());
			}

			if (QR.isSessioned() == false) {
				R = doRobinatorQuery(QR);
			} else {
				Reader = (NCWDataSource) this.getAssigninator()
						.getConnection(Sessions.getSession(this.getName()),
						(NCWConnection) this.getCurrentWriteConnection());

				R = this.getCacheableResult(QR, Reader);
			}
		}
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWResult doRobinatorQuery(NCWQueryRequest QR)
			throws NCWDataSourceException, NCWUnknownQueryTypeException {

		// Each call advances the robinator, so successive unsessioned queries spread across the
		// available read servers.
		NCWDataSource Reader = this.getRobinator().getNextAvailableServer();
		return getCacheableResult(QR, Reader);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void setPrimaryConnection(NCWConnection DSC) throws NullPointerException {
		// Stored into an NCWDataSource field; later code casts it back to NCWConnection to
		// register listeners and compare identity.
		if (DSC == null) {
			throw new NullPointerException();
		}

		_primaryConnection = DSC;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void setFailoverConnection(NCWConnection DSC) {
		_failoverConnection = DSC;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWDataSource getCurrentWriteConnection() {
		// Returns the primary while it is available, otherwise the failover if that is available,
		// otherwise null. Callers such as authenticate and getVersionInfo catch the resulting
		// failure; the update paths do not.
		NCWDataSource DS = null;

		if (_primaryConnection != null && _primaryConnection.isInAvailable() == true) {
			DS = _primaryConnection;
		} else if (_failoverConnection != null && _failoverConnection.isInAvailable() == true) {
			DS = _failoverConnection;
		}

		return DS;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public long getFailBackResyncWaitTime() {
		return _failBackResyncWaitTime;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void setFailBackResyncWaitTime(long FBRWT) {
		_failBackResyncWaitTime = FBRWT;
	}

	protected boolean _failingBack = false;

	protected boolean _failingOver = false;

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWFailingBackWorker _failingBackWorker = null;

	protected NCWFailingBackWorker getFailingBackWorker() {
		return _failingBackWorker;
	}

	protected void setFailingBackWorker(NCWFailingBackWorker failingBackWorker) {
		this._failingBackWorker = failingBackWorker;
	}

	/**
	 * Synchronized like isInAvailable and returns its negation.
	 */
	public synchronized boolean isInUnavailable() {
		return (this.isInAvailable() == true ? false : true);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWRobinator getRobinator() {
		return _robinator;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void setRobinator(NCWRobinator Robinator) {
		_robinator = Robinator;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected int getActiveReadServerCount() {
		// Reads the size under the set's own lock, so a count taken here is consistent with
		// concurrent activations and deactivations.
		int size = 0;

		synchronized (_activeReadServers) {
			size = _activeReadServers.size();
		}

		return size;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	private void setReadServerActivated(String readServer) {
		synchronized (_activeReadServers) {
			// Adding a name that is already present changes nothing, so repeated up events for one
			// server do not inflate the count.
			_activeReadServers.add(readServer);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	private void setReadServerDeactivated(String readServer) {
		synchronized (_activeReadServers) {
			// Removing an absent name is a no-op, so repeated down events leave the count
			// unchanged.
			_activeReadServers.remove(readServer);
		}

	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public synchronized boolean isInAvailable() {
		// The three states counted here are the ones connectionEvent sends to
		// handleBothAvailableEvent, handlePrimaryAvailableEvent and handleFailedoverEvent; every
		// other state, including the initial -1 and the fail-back state -9, makes doUpdate return
		// status 1.
		int State = getState();
		return (State == -7 || State == -5 || State == -6);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isReadCloudUp() {
		// Depends only on read-up and read-down events having been recorded; the read servers' own
		// availability is not rechecked here.
		return (getActiveReadServerCount() > 0);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public List getReadServerList() {
		return _readCloud.getReadServers();
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void bringUp() {
		// Order matters here. The helper, assigninator provider, robinator list and OS config
		// listener are set before any connection starts. This object is registered on each
		// connection before that connection's bringUp, so no up event is missed. Disabled
		// connections are still registered but not brought up. The failover is not started here;
		// tryBringUpFailover does that later from state -1. Any throwable stops the remaining
		// steps and is only printed.
		LogFile.println(new StringBuffer().append("Bringing up datasource ").append(getName()).append(".")
				.toString());

		try {
			NCWDataSourceReadCloudHelper rh = new NCWDataSourceReadCloudHelper(this.getReadCloud(), this.getName());
			Iterator RSI = null;
			NCWDataSource RS = null;
			int i = 0;

			setReadCloudHelper(rh);
			getAssigninator().setProvider(this);

			// hand the read servers to the robinator.
			getRobinator().setReadServerList(getReadCloud().getReadServers());

			getOSConfig().setDataSource(this);
			// addConnectionListener ignores duplicates, so calling bringUp again does not register
			// the config twice.
			addConnectionListener(getOSConfig());

			((NCWConnection) getPrimaryConnection()).addConnectionListener(this);

			if (getPrimaryConnection().isEnabled()) {
				getPrimaryConnection().bringUp();
			}

			RSI = this.getReadCloud().getReadServers().iterator();
			while (RSI.hasNext()) {
				RS = (NCWDataSource) RSI.next();
				((NCWConnection) RS).addConnectionListener(this);
				if (RS.isEnabled()) {
					RS.bringUp();
				}
			}
		} catch (Throwable Th) {
			Utility.printStackTrace(Th);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void tryBringUpFailover() {
		// Runs from state -1 when the primary comes up or fails a connect attempt, so it can run
		// more than once. It registers this object on the failover before starting it, and prints
		// a failed bringUp instead of propagating it. The bootstrapped flag is set even when there
		// is no failover.
		NCWConnection DSC = null;

		if (this.getFailoverConnection() != null) {
			DSC = (NCWConnection) this.getFailoverConnection();
			DSC.addConnectionListener(this);
			try {
				if (this.getFailoverConnection().isEnabled()) {
					this.getFailoverConnection().bringUp();
				}
			} catch (Exception Ex) {
				Utility.printStackTrace(Ex);
			}
		}
		this.setFailoverBootStrapped(true);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void shutDown() {}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public String getName() {
		return _name;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void setName(String Name) {
		_name = Name;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWAuthenticationResponse authenticate(NCWDataSourceCredentials DSC) {
		NCWAuthenticationResponse R = new NCWAuthenticationResponse();
		try {
			R = this.getCurrentWriteConnection().authenticate(DSC);
		} catch (Exception E) {
			Utility.printStackTrace(E);
		}
		return R;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWDataSourceConfig getDataSourceConfig() {
		return _osConfig;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public int getFailoverState() {
		// Always returns 0; the failover situation is held in _state instead.
		return 0;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isPrimaryConnectionDown(NCWConnectionEvent DSE) {
		// The up, down and connect-failed predicates share one shape. The event source must be an
		// NCWConnection, it is matched by equals against the primary, failover or read server
		// list, and the type is compared with a constant. Types -102 and -101 are the ones this
		// class itself fires from handleDataSourceDown and handleDataSourceUp.
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isPrimaryConnection(DSC) && Type == -102);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isFailoverConnectionDown(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isFailoverConnection(DSC) && Type == -102);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isReadConnectionDown(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isReadConnection(DSC) && Type == -102);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isFromADataSource(NCWConnectionEvent DSE) {
		// Events whose source is not an NCWConnection fail all of the source-specific predicates,
		// so the state handlers ignore them.
		return (DSE.getSource() instanceof NCWConnection);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isPrimaryConnectionUp(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isPrimaryConnection(DSC) && Type == -101);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isFailoverConnectionUp(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isFailoverConnection(DSC) && Type == -101);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isReadConnectionUp(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		return (this.isReadConnection(DSC) && Type == -101);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isFailedBackFinished(NCWConnectionEvent DSE) {
		// Checks only the type, not the source, so any event of type -105 delivered here ends
		// fail-back in state -9.
		int Type = DSE.getType();
		return (Type == -105);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isPrimaryConnectTryFailed(NCWConnectionEvent DSE) {
		if (this.isFromADataSource(DSE) == false) {
			return false;
		}

		NCWConnection DSC = (NCWConnection) DSE.getSource();
		int Type = DSE.getType();

		// Type -103 from the primary lets handleConnectionWaitEvent start the failover without
		// waiting for the primary to come up.
		return (this.isPrimaryConnection(DSC) && Type == -103);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void connectionEvent(NCWConnectionEvent DSE) {
		// Holds the listener-list lock for the whole event, so events from different connections
		// are handled one at a time, and the fireConnectionEvent calls made by the handlers
		// re-enter the same lock. A state outside -9 through -1 matches no case, and the event is
		// dropped.
		int Type = DSE.getType();

		synchronized (this.getConnectionListenersList()) {
			Utility.monitor(3, new StringBuffer().
					append(this.getName()).
					append(" handling event..( ").
					append(NCWConnectionEvent.getEventDesc(Type)).
					append(" ) ").
					append(this.getEventDescription(DSE)).
					toString());

			switch (this.getState()) {
			case -9:
				this.handleFailingBackEvent(DSE);
				break;
			case -8:
				this.handleFailingOverEvent(DSE);
				break;
			case -7:
				this.handleBothAvailableEvent(DSE);
				break;
			case -6:
				this.handleFailedoverEvent(DSE);
				break;
			case -5:
				this.handlePrimaryAvailableEvent(DSE);
				break;
			case -4:
				this.handleBothConnectedEvent(DSE);
				break;
			case -3:
				this.handleFailoverConnectedEvent(DSE);
				break;
			case -2:
				this.handlePrimaryConnectedEvent(DSE);
				break;
			case -1:
				this.handleConnectionWaitEvent(DSE);
				break;
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleDataSourceDown() {
		// Fires type -102 with this object as the source, which the predicates above do not treat
		// as a connection event because this object's class does not declare NCWConnection.
		Utility.monitor(0, new StringBuffer()
				.append("Multiple server datasource ").append(getName()).append(" is now offline.").toString());

		this.fireConnectionEvent(new NCWConnectionEvent(this, -102));
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleDataSourceUp() {
		// Listeners are notified first; then the fail-back wait becomes twice the Granularity
		// property. For example, Granularity 30 gives 60. A missing or non-numeric value keeps the
		// previous wait, 60 by default, and only prints the exception.
		Utility.monitor(0, new StringBuffer()
				.append("Multiple server datasource ").append(getName()).append(" is now online.").toString());

		this.fireConnectionEvent(new NCWConnectionEvent(this, -101));

		Object o = null;
		try {
			o = ((NCWOSConfig) this.getOSConfig()).getProperties().getPropertyValue("Granularity");
			setFailBackResyncWaitTime(((long) Long.parseLong(o.toString())) * 2);
		} catch (Exception Ex) {
			Utility.printStackTrace(Ex);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleDataSourceFailBack() {
		// Starts a new worker on each fail-back, registering this object as its listener and
		// giving it the current resync wait; state stays -9 until handleFailingBackEvent sees type
		// -105 or the primary drops.
		Utility.monitor(1, new StringBuffer()
				.append("Multiple server datasource ").append(getName()).append(" is failing-back.").toString());

		NCWFailingBackWorker fbw = new NCWFailingBackWorker();
		this.setFailingBackWorker(fbw);
		this.getFailingBackWorker().addConnectionListener(this);
		this.getFailingBackWorker().setSleepTime(this.getFailBackResyncWaitTime());
		this.getFailingBackWorker().start();
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleConnectionWaitEvent(NCWConnectionEvent DSE) {
		// State -1. Read server events only update the active set. Primary up moves to -5 and
		// announces the data source up if readers are up, otherwise to -2, and in both cases tries
		// the failover. A failed primary connect also tries the failover. Failover up moves to -6
		// or -3 by the same read-cloud test. Down events for primary or failover change nothing
		// here.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
		} else if (this.isPrimaryConnectionUp(DSE) == true) {
			if (isReadCloudUp() == true) {
				this.setState(-5);
				this.handleDataSourceUp();
			} else {
				this.setState(-2);
			}
			this.tryBringUpFailover();
		} else if (this.isPrimaryConnectTryFailed(DSE) == true) {
			this.tryBringUpFailover();
		} else if (this.isFailoverConnectionUp(DSE) == true) {
			if (this.isReadCloudUp() == true) {
				this.setState(-6);
				this.handleDataSourceUp();
			} else {
				this.setState(-3);
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleFailingBackFinishedEvent(NCWConnectionEvent DSE) {
		// Picks the next state from two facts. With readers up and failover available it goes to
		// -7; with readers up and failover down, -5; with no readers, -4 or -2 by failover. Both
		// reader-up outcomes announce the data source up. For example, one active reader and an
		// unavailable failover gives -5 and a -101 event.
		if (isReadCloudUp() == true) {
			if (this.getFailoverConnection().isInAvailable() == true) {
				this.setState(-7);
				this.handleDataSourceUp();
			} else {
				this.setState(-5);
				this.handleDataSourceUp();
			}
		} else {
			if (this.getFailoverConnection().isInAvailable() == true) {
				this.setState(-4);
			} else {
				this.setState(-2);
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleFailingBackEvent(NCWConnectionEvent DSE) {
		// State -9 is not an available state, so updates are refused during fail-back, and
		// handleReadConnectionDown fires no -104 here. When the primary drops, the worker is
		// stopped and the state falls back to -6 or -3 if the failover is still available,
		// otherwise to -1; none of these branches fire an up or down event.
		if (this.isFailedBackFinished(DSE) == true) {
			this.handleFailingBackFinishedEvent(DSE);
		} else if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			// kill resync worker
			this.getFailingBackWorker().stop();
			if (this.getFailoverConnection().isInAvailable() == true) {
				this.setState(this.isReadCloudUp() ? -6 : -3);
			} else {
				this.setState(-1);
			}
		} else if (this.isFailoverConnectionDown(DSE) == true) {
			// nothing to do; the state only changes on a primary
			// connection down event.
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handlePrimaryConnectedEvent(NCWConnectionEvent DSE) {
		// State -2. The first read server up completes the set and moves to -5 with an up
		// announcement. Primary down returns to -1. A failover coming up moves to -4.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
			this.setState(-5);
			this.handleDataSourceUp();
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			this.setState(-1);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
		} else if (this.isFailoverConnectionUp(DSE) == true) {
			this.setState(-4);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleBothConnectedEvent(NCWConnectionEvent DSE) {
		// State -4. The first read server up moves to -7 and announces up. Losing the primary
		// leaves -3, and losing the failover leaves -2.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
			this.setState(-7);
			this.handleDataSourceUp();
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			this.setState(-3);
		} else if (this.isFailoverConnectionDown(DSE) == true) {
			this.setState(-2);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void handleFailoverConnectedEvent(NCWConnectionEvent DSE) {
		// State -3. The first read server up moves to -6 and announces up. Failover down returns
		// to -1. A primary up event is not handled in this state.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
			this.setState(-6);
			this.handleDataSourceUp();
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
		} else if (this.isFailoverConnectionDown(DSE) == true) {
			this.setState(-1);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handlePrimaryAvailableEvent(NCWConnectionEvent DSE) {
		// State -5. Losing the last read server drops to -2 and announces down;
		// handleReadConnectionDown runs first, while the state is still available, but fires no
		// -104 because the count is already zero. Primary down goes to -1 and announces down,
		// without checking the failover. Failover up moves silently to -7.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
			if (this.isReadCloudUp() == false) {
				this.setState(-2);
				this.handleDataSourceDown();
			}
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			this.setState(-1);
			this.handleDataSourceDown();
		} else if (this.isFailoverConnectionUp(DSE) == true) {
			this.setState(-7);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleFailedoverEvent(NCWConnectionEvent DSE) {
		// State -6. Losing the last read server drops to -3, and losing the failover drops to -1;
		// both announce down. A primary coming back moves to -9 and starts the fail-back worker,
		// so writes are refused until that fail-back finishes.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
			if (this.isReadCloudUp() == false) {
				this.setState(-3);
				this.handleDataSourceDown();
			}

		} else if (this.isFailoverConnectionDown(DSE) == true) {
			this.setState(-1);
			this.handleDataSourceDown();
		} else if (this.isPrimaryConnectionUp(DSE) == true) {
			this.setState(-9);
			this.handleDataSourceFailBack();
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void handleBothAvailableEvent(NCWConnectionEvent DSE) {
		// State -7. Losing the last read server drops to -4 and announces down. Losing the
		// failover leaves -5 silently. Losing the primary switches to the failover without an up
		// or down event, firing -104 instead.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
			if (this.isReadCloudUp() == false) {
				this.setState(-4);
				this.handleDataSourceDown();
			}
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			// -8 is set and then overwritten by -6 within this call, so connectionEvent never
			// dispatches an event to handleFailingOverEvent through this branch.
			this.setState(-8);
			Utility.monitor(1, new StringBuffer()
					.append("Multiple server datasource ").append(getName()).append(" failing-over.").toString());

			this.setState(-6);
			// -104 is also the type handleReadConnectionDown fires when a read server is lost
			// while the data source stays available.
			this.fireConnectionEvent(new NCWConnectionEvent(this, -104));

		} else if (this.isFailoverConnectionDown(DSE) == true) {
			this.setState(-5);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public void handleFailingOverEvent(NCWConnectionEvent DSE) {
		// State -8 reacts only to read server events; losing the last reader drops to -3 and
		// announces down.
		if (this.isReadConnectionUp(DSE) == true) {
			this.handleReadConnectionUp(DSE);
		} else if (this.isReadConnectionDown(DSE) == true) {
			this.handleReadConnectionDown(DSE);
			if (this.isReadCloudUp() == false) {
				this.setState(-3);
				this.handleDataSourceDown();
			}
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected String getEventDescription(NCWConnectionEvent DSE) {

		// Used only for the monitor message in connectionEvent. The first matching predicate wins,
		// in the order primary, failover, read. Events from other sources, including type -103 and
		// type -105, stay "unknown".
		String desc = "unknown";

		if (this.isPrimaryConnectionUp(DSE) == true) {
			desc = " Primary Connection Connected";
		} else if (this.isPrimaryConnectionDown(DSE) == true) {
			desc = "Primary Connection Down";
		} else if (this.isFailoverConnectionUp(DSE) == true) {
			desc = "Fail-over Connection Up";
		} else if (this.isFailoverConnectionDown(DSE) == true) {
			desc = "Fail-over Connection Down";
		} else if (this.isReadConnectionUp(DSE) == true) {
			desc = "Read Connection Up";
		} else if (this.isReadConnectionDown(DSE) == true) {
			desc = "Read Connection Down";
		}
		return desc;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleReadConnectionUp(NCWConnectionEvent DSE) {
		// Records the source connection's name in the active set; the name, not the object, is
		// what later counts toward isReadCloudUp.
		NCWConnection servername = null;

		try {
			servername = (NCWConnection) DSE.getSource();
		} catch (Exception e) {
			Utility.monitor(0, new StringBuffer()
					.append("handleReadConnectionUp - ERROR: ").append(e.toString()).toString());
		}

		setReadServerActivated(servername.getName());
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void handleReadConnectionDown(NCWConnectionEvent DSE) {
		// Takes the count before and after removal for the log line; a name that was never active
		// leaves both counts equal.
		NCWConnection servername = null;

		try {
			servername = (NCWConnection) DSE.getSource();
		} catch (Exception e) {
			Utility.monitor(0, new StringBuffer()
					.append("handleReadConnectionDown - ERROR: ").append(e.toString()).toString());
		}

		int readCount = getActiveReadServerCount();
		setReadServerDeactivated(servername.getName());
		int nextCount = getActiveReadServerCount();

		Utility.monitor(0, new StringBuffer()
				.append("NCWMSDataSource(").append(this.getName()).append(") - ")
				.append("handleReadConnectionDown - read count going from ")
				.append(readCount)
				.append(" to ")
				.append(nextCount)
				.toString());

		// still available with read servers left: tell listeners to switch over
		if (this.isInAvailable() && this.getActiveReadServerCount() > 0) {
			fireConnectionEvent(new NCWConnectionEvent(this, -104));
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isPrimaryConnection(NCWConnection DSC) {
		// Compares with the primary's equals, so the primary must be set before any event arrives.
		return ((NCWConnection) this.getPrimaryConnection()).equals(DSC);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isFailoverConnection(NCWConnection DSC) {
		// Returns false when no failover is configured, so failover predicates are safe in that
		// case.
		boolean f = false;

		if (this.getFailoverConnection() != null) {
			f = ((NCWConnection) this.getFailoverConnection()).equals(DSC);
		}
		return f;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected boolean isReadConnection(NCWConnection DSC) {
		// Membership uses the read servers' equals, so the event source must be one of the objects
		// in the read cloud list.
		return this.getReadCloud().getReadServers().contains(DSC);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWReport getReport(NCWReportRequest ReportType) {
		// Builds a Nova tree: a top node carrying name, state text and enabled flag, then nested
		// nodes for primary and secondary, the OS config, the read cloud and the results cache.
		// The current write connection is marked by identity, so when neither connection is
		// available the property is absent. A missing connection is reported as the text "null".
		NCWSimpleReport report = ((NCWSimpleReport) (new NCWSimpleReport()));
		Nova content = null;
		Nova primaryNova = null;
		Nova failoverNova = null;

		NCWReport primaryConnectionReport = null;
		NCWReport failoverConnectionReport = null;
		NCWReport configReport = null;
		NCWReport readCloudReport = null;

		Nova primaryConnectionContent = null;
		Nova failoverConnectionContent = null;
		Nova configContent = null;
		Nova readCloudContent = null;
		Nova resultsCacheNova = null;
		NCWReport cacheReport = null;
		Nova cacheContent = null;

		content = new Nova(new StringBuffer()
				.append("MSD ObjectServer ")
				.append(this.getName()).toString());
		content.setProperty("Name", getName());
		content.setProperty("Silo Status", NCWMSDataSourceStatesHelper.getDescriptorStateString(getState()));
		content.setProperty("Enabled", (this.isEnabled() == true ? "true" : "false"));
		NCWDataSource CWC = this.getCurrentWriteConnection();

		if (_primaryConnection != null) {
			primaryConnectionReport = _primaryConnection.getReport(ReportType);
			primaryConnectionContent = ((Nova) primaryConnectionReport.getContent());
			primaryNova = new Nova("Primary Connection");
			primaryNova.addNova(primaryConnectionContent);
			content.addNova(primaryNova);
			if (CWC == _primaryConnection) {
				content.setProperty("Current Write Connection", "Primary");
			}
		} else {
			content.setProperty("Primary Connection", "null");
		}

		if (_failoverConnection != null) {
			failoverConnectionReport = _failoverConnection.getReport(ReportType);
			failoverConnectionContent = ((Nova) failoverConnectionReport.getContent());
			failoverNova = new Nova("Secondary Connection");
			failoverNova.addNova(failoverConnectionContent);
			content.addNova(failoverNova);
			if (CWC == _failoverConnection) {
				content.setProperty("Current Write Connection", "Secondary");
			}
		} else {
			content.setProperty("Secondary Connection", "null");
		}

		// os config.
		configReport = _osConfig.getReport(ReportType);
		configContent = ((Nova) configReport.getContent());
		content.addNova(configContent);

		// readcloud.
		readCloudReport = _readCloud.getReport(ReportType);
		readCloudContent = ((Nova) readCloudReport.getContent());
		content.addNova(readCloudContent);

		// results cache.
		resultsCacheNova = new Nova("Results Cache");
		// Cache details are included only when the cache is enabled; otherwise the node carries
		// just Enabled false.
		if (_resultsCache != null && _resultsCache.isEnabled() == true) {
			resultsCacheNova.setProperty("Enabled", new Boolean(true));
			cacheReport = _resultsCache.getReport(ReportType);
			cacheContent = (Nova) cacheReport.getContent();
			resultsCacheNova.addNova(cacheContent);
		} else {
			resultsCacheNova.setProperty("Enabled", new Boolean(false));
		}
		content.addNova(resultsCacheNova);

		report.setContent(content);
		return report;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public NCWFieldDes getFieldDescriptor(NCWFieldAddress FA) throws NullPointerException, IllegalArgumentException {
		NCWFieldDes FD = null;

		try {
			// Each metadata call advances the robinator like an unsessioned query; any failure is
			// printed and null is returned.
			FD = ((NCWRelationalDataSource) this.getRobinator().getNextAvailableServer()).getFieldDescriptor(FA);
		} catch (Exception E) {
			Utility.printStackTrace(E);
		}
		return FD;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public String[] getFieldNames(NCWTableReference TR)
			throws NullPointerException, IllegalArgumentException, NCWDataSourceException {

		// Unlike the two methods around it, failures here propagate to the caller.
		return ((NCWRelationalDataSource) this.getRobinator().getNextAvailableServer()).getFieldNames(TR);
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public boolean fieldExists(NCWFieldAddress FA) {
		try {
			// A lookup failure is printed and reported as false, the same result as a missing
			// field.
			return ((NCWRelationalDataSource) this.getRobinator().getNextAvailableServer()).fieldExists(FA);
		} catch (Exception E) {
			Utility.printStackTrace(E);
		}
		return false;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	public String getVersionInfo() {
		String VersionInfo = "unknown";
		try {
			// Returns "unknown" when there is no available write connection or the call fails.
			VersionInfo = this.getCurrentWriteConnection().getVersionInfo();
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		return VersionInfo;
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected void maybeCacheResult(NCWResult R, NCWDataSource DS) {
		// check for null incase...
		if (R == null) {
			// The key is the request's SQL text followed directly by the reader's name, so the
			// same SQL against different read servers is cached separately. For example, "select
			// 1" on reader "RS1" is stored under "select 1RS1". This must build keys exactly as
			// getCacheableResult does, or lookups miss. Caching failures are printed and never
			// fail the query.
			return;
		}

		if (_resultsCache.isEnabled() == false) {
			return;
		}

		try {
			// check for result options from queryrequest.
			if (R.getResultOptions().isCachable()) {
				NCWSimpleKey ResultsKey = null;
				NCWQueryRequest QR = R.getRequest();
				String DS_Name = DS.getName();

				switch (QR.getQueryType()) {
				case 0:

					ResultsKey = new NCWSimpleKey(new StringBuffer()
							.append(((NCWSimpleSQLQueryRequest) QR).getSQL())
							.append(DS_Name).toString());

					break;
				case 1:

					ResultsKey = new NCWSimpleKey(new StringBuffer()
							.append(((NCWMonitorBoxQueryRequest) QR).getSQL())
							.append(DS_Name).toString());
					break;
				default:
					break;
				}

				_resultsCache.storeResults(ResultsKey, R);
			}
		} catch (Exception E) {

			Utility.printStackTrace(E);
		}
	}

	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	protected NCWResult getCacheableResult(NCWQueryRequest QR, NCWDataSource DS)
			throws NCWDataSourceException {
		// Query types 0 and 1 get a cache key of SQL text plus reader name; other types skip the
		// lookup. A lookup error is printed and treated as a miss. On a miss the reader runs the
		// query and the result is offered to maybeCacheResult, which applies the result's own
		// cachable option.
		NCWSimpleKey ResultsKey = null;
		NCWResult R = null;
		String DS_Name = DS.getName();

		switch (QR.getQueryType()) {
		case 0:

			ResultsKey = new NCWSimpleKey(new StringBuffer()
					.append(((NCWSimpleSQLQueryRequest) QR).getSQL())
					.append(DS_Name).toString());

			break;
		case 1:

			ResultsKey = new NCWSimpleKey(new StringBuffer().
					append(((NCWMonitorBoxQueryRequest) QR).getSQL()).
					append(DS_Name).
					toString());

			break;
		default:
			break;
		}

		try {
			// A disabled cache is never consulted, so every query goes to the reader.
			if (ResultsKey != null && _resultsCache.isEnabled() == true) {
				R = _resultsCache.getResults(ResultsKey);
			}
		} catch (Exception E) {
			Utility.printStackTrace(E);
		}

		if (R == null) {
			R = DS.doQuery(QR);
			maybeCacheResult(R, DS);
		}
		return R;
	}
}
