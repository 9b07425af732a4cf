/*
 * Answers a client's status poll with a serialized "transaction" Nova holding one "refresh"
 * operation. doGet validates the session and checks for pending commands, which, when present,
 * replace the whole reply. Otherwise it parses the parallel '|'-separated entities and
 * statechanges parameters into per-entity property maps. processRequest hands each map to
 * processEntity, which builds an entity Nova with summary data, the full serial list, deleted
 * serials and view details. Changed rows newer than the client's statechange are gathered into a
 * per-request cache shared by all entities, and they follow the entity Novas in the operation. A
 * session-held EntitySerialTracker keeps each entity's serial list between polls so that removed
 * rows can be reported.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *   Servlet that retrieves events for entities.
 *   Events are returned as a transaction Nova
 *   holding one Nova per entity and one Nova
 *   per changed event row.
 */
public class Status extends AelServlet {

	/**
	 * Error codes.
	 * SC_UNKNOWN = Status not determined.
	 * SC_OK = No error occured.
	 * SC_NO_SUCH_VIEW = Unable to find view.
	 */
	protected static final int SC_UNKNOWN = -1;
	protected static final int SC_OK = 0;
	protected static final int SC_NO_SUCH_VIEW = 1;

	/**
	 * Both fields are set in init, and every request method dereferences them, so the servlet must
	 * be initialised before it serves requests.
	 */
	private AlertData _alertData =
		null;

	protected NCWTimeProvider _timeProvider =
		null;

	/**
	 * Call super init and initialise _alertData and _timeProvider.
	 * @param   config The servlet configuration.
	 */
	public void init(ServletConfig config)
		throws ServletException {
			
		super.init(config);
		_alertData =
			AlertData.getInstance();
		_timeProvider =
			NCWTimeProvider.getInstance();
	}

	/**
	 * Handle GET request and return entities and
	 * events as Nova.
	 * @param   req The http servlet request.
	 * @param   resp The http servlet response.
	 */
	public void doGet(
		HttpServletRequest req,
		HttpServletResponse resp)
		throws IOException, ServletException {

		// Elapsed time is only logged when the request reaches the end of this method; the
		// invalid-session, command and bad-request paths return before the monitor call.
		long startTime = _timeProvider.getCurrentTime();
		
		req.setCharacterEncoding("UTF-8");
		Map entityPropertyMap = null;
			
		setNoCache(resp);
		// An invalid session ends the request here, before commands or entity parameters are
		// looked at.
		if (!validateSession(req, resp)) {
			return;
		}
		
		// determine if this is commands only
		Command[] commands = getCommandsForUser(req);
		// When the user has pending commands, the reply holds only the command Nova, and no entity
		// or row data is produced for this poll.
		if (commands != null) {
			Nova commandNova = constructCommandNova(commands);
			writeObjectToClient(
				resp,
				commandNova);
				return;
		}

		try {

			entityPropertyMap =
				getEntityDataMap(req);

			// A null map means getEntityDataMap could not parse the parameters, so the request is
			// answered with 400 and the raw parameters are logged.
			if (entityPropertyMap == null) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);

				Utility.debug(1,
						"Status.doGet() Missing entity or datasource information in request:"
						+ "GET param 'entities:"
						+ req.getParameter("entities")
						+ "GET param 'datasources:"
						+ req.getParameter("datasources")
						+ "GET param 'statechanges:"
						+ req.getParameter("statechanges"));
				return;
			}
		} catch (Exception NFE) {
			Utility.printStackTrace(NFE);
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			Utility.debug(1, "Status.doGet() Bad session request!");
			return;
		}

		try {
			processRequest(
				entityPropertyMap,
				resp,
				req);
		} catch (Exception e) {
			// A failure inside processRequest is only logged; no error status is set here, so the
			// client gets whatever had already been written.
			Utility.printStackTrace(e);
			LogFile.println(
				"Status.doGet() processRequest() failed: "
				+ e.getMessage());
		}
		long endTime = _timeProvider.getCurrentTime();
		HttpSession session = req.getSession();
			
		// The difference is divided by 1000.0 and reported as seconds, so a difference of 2500 is
		// logged as 2.5 seconds.
		Utility.monitor(
			1,
			"Time to service Status request: "
			+ (endTime - startTime) / 1000.0
			+ " seconds: sessionid="
			+ session.getId());
	}

	/**
	 * Gather entity data and write to client
	 * in form of Nova.
	 * @param   req The http servlet request.
	 * @param   resp The http servlet response.
	 * @exception   ServletException Thrown if some runtime error occurred.
	 * @exception   IOException Thrown if servlet IO error occurred.
	 */
	protected void processRequest(
		Map entityPropertyMap,
		HttpServletResponse resp,
		HttpServletRequest req)
		throws ServletException, IOException {

		// local map of rows
		Hashtable rowDataCache =
			new Hashtable();

		// The transaction holds a single "refresh" operation; processEntity appends one entity
		// Nova per map entry, and this method appends the cached row Novas afterwards.
		Nova transaction =
			new Nova("transaction");

		Nova operation =
			new Nova("operation");
		operation.setProperty(
			"type",
			"refresh");
		transaction.addNova(operation);

		// For a frozen request, the transaction is still written, but its operation carries only
		// its type and has no entity or row children.
		if (!isFrozen(req)) {
			Set keyset =
				entityPropertyMap.keySet();
			Iterator i =
				keyset.iterator();
			while (i.hasNext()) {
				String entity = (String)i.next();
				Map entityProperties =
				(
					Map)entityPropertyMap.get(
						entity);
				processEntity(
					req,
					resp,
					entityProperties,
					operation,
					rowDataCache);
					
			}

			// walk rowDataCache and add each row Nova to the operation
			long startTime = _timeProvider.getCurrentTime();
			
			// Because the cache is keyed by serial plus datasource, a row that matches several
			// entities is sent once; Hashtable iteration order is unspecified, so the rows follow
			// no particular order.
			Collection values =
				rowDataCache.values();
			Iterator j =
				values.iterator();
			while (j.hasNext()) {
				Nova rowNova =
					(
						Nova)j.next();
				operation.addNova(
					rowNova);
			}
			long endTime = _timeProvider.getCurrentTime();
				
			Utility.monitor(
				1,
				"Time to marshall rowcache novas : "
				+((endTime - startTime) / 1000.0)
				+ " seconds");
				
		}

		writeObjectToClient(
			resp,
			transaction);

	}

	protected Map getEntityDataMap(HttpServletRequest req) {

		// Builds a map from Utility.generateKey(entity, datasource) to a property map holding
		// "entity", "datasource" and a Long "statechange", or returns null when parsing fails.
		try {

			Vector entities =
				getDelimitedParameterValues(req, "entities");
			// A single datasource parameter applies to every listed entity.
			String dataSource =
				(String)req.getParameter("datasource");
			Vector stateChanges =
				getDelimitedParameterValues(req, "statechanges");

			HashMap entityMap =
				new HashMap();

			// Entities and statechanges are matched by position, so "a|b" with "10|20" gives a
			// statechange 10 and b statechange 20; if there are fewer statechanges than entities,
			// get(i) throws and the method returns null.
			for (int i = 0; i < entities.size(); i++) {
				HashMap entityPropertyMap =
					new HashMap();
				entityPropertyMap.put(
					"entity",
					entities.get(i));
				entityPropertyMap.put(
					"datasource",
					dataSource);

				// A statechange that is not a number throws NumberFormatException, which is caught
				// below and turns the whole request into a null result.
				entityPropertyMap.put(
					"statechange",
					new Long((String)stateChanges.get(i)));

				if (Utility.monitor()) {
					Long lastStateChange =
						new Long((String)stateChanges.get(i));
					// The value is multiplied by 1000 before DateFormat formats it, which treats
					// it as seconds; for example, 60 becomes 60000. This only affects the monitor
					// message.
					lastStateChange =
						new Long(lastStateChange.longValue() * 1000);
					Utility.monitor(
						1,
						"AEL.status() updating entity "
						+ entities.get(i)
						+ ", from datasource "
						+ dataSource
						+ " whose last known StateChange was "
						+ DateFormat.getInstance().format(
							lastStateChange));
				}

				// A repeated entity name maps to the same key, so the later position overwrites
				// the earlier one.
				entityMap.put(
					Utility.generateKey(
						(String)entities.get(i),
						dataSource),
					entityPropertyMap);
			}
			return entityMap;
		} catch (Exception e) {
			Utility.debug(
				0,
				"Status.getEntities() caught exception " + e.getMessage());
			Utility.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Split a '|' delimited request parameter into its values.
	 * @param req The HTTP servlet request.
	 * @param param The parameter name.
	 */
	protected Vector getDelimitedParameterValues(
		HttpServletRequest req,
		String param)
		throws Exception {
			
		String vals =
			(String)req.getParameter(param);

		Vector vVals =
			new Vector();
		// StringTokenizer drops empty tokens, so "a||b" yields [a, b] and an empty value yields an
		// empty vector; an absent parameter makes the constructor throw NullPointerException.
		StringTokenizer st =
			new StringTokenizer(vals, "|");
			
		while (st.hasMoreTokens()) {
			String str =
				(String)st.nextToken();
			vVals.add(str);
		}
		return vVals;
	}

	/**
	 * Whether the request asks for a frozen view (no entity data).
	 * @param req The HTTP servlet request.
	 */
	protected boolean isFrozen(HttpServletRequest req) {
		String val =
			(String)req.getParameter("frozen");
			
		// Only "true" in any letter case gives true; an absent or other value gives false.
		return (Boolean.valueOf(val)).booleanValue();
	}

	/**
	 * Get rows from the database and add them into rowDataCache and entityNova
	 * @return Array of serials that have changed
	 */
	protected Vector getChangedEntityRows(
		String entityName,
		String dataSource,
		HttpSession session,
		Hashtable rowDataCache,
		Nova entityNova,
		long timeStamp)
		throws Exception {

		long startTime = _timeProvider.getCurrentTime();
		
		Vector entitySerials =
			new Vector();

		List data = null;
		// A failing query is swallowed and treated like a null result, so the method returns an
		// empty vector and the top-n properties are not set on the entity.
		try {
			data =
				_alertData.getChangedAlerts(
					entityName,
					dataSource,
					session,
					timeStamp);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		if (data == null) {

			Utility.debug(
				1,
				"Status.getChangedEntityRows() _alertData.getChangedAlerts() returned null!");
			return entitySerials;
		}

		String[] fields =
			_alertData.getQueryFieldsAsArray(
				entityName,
				session,
				dataSource);

		if (fields == null) {
			Utility.debug(
				1,
				"Status.getChangedEntityRows() - No fields found for entity"
				+ entityName);
			return entitySerials;
		}

		// Either index is -1 when that field is missing from the query fields; every row then
		// throws in maybeStoreCurrentRow, the failure is logged at the per-row catch, and no row
		// is stored.
		int serialIndex =
			getValueIndex(
				"Serial",
				fields);
		int stateChangeIndex =
			getValueIndex(
				"StateChange",
				fields);

		Object[] currentRow =
			null;

		for (int i = 0; i < data.size(); i++) {

			currentRow = (Object[])data.get(i);

			// A row whose width differs from the field list stops the loop, so rows already stored
			// are kept and all later rows are skipped.
			if (fields.length != Array.getLength(currentRow)) {
				Utility.debug(
					1,
					"Status.getChangedEntityRows() " + "internal alignment error!");
				break;
			}

			// A failure on one row is logged, and the loop moves on to the next row.
			try {
				maybeStoreCurrentRow(
					rowDataCache,
					fields,
					currentRow,
					dataSource,
					serialIndex,
					stateChangeIndex,
					entityNova,
					timeStamp,
					entitySerials);
			} catch (Exception e) {
				Utility.printStackTrace(e);
				Utility.debug(
					2,
					"Status.getChangedEntityRows() caught exception storing row.");
			}
		}

		// -------------------------------------------------------------
		// Whether the datasource supports top-n
		// -------------------------------------------------------------
		entityNova.setProperty(
			"top-n enabled",
			_alertData.isTopNSupported(dataSource));

		// -------------------------------------------------------------
		// Set the value of the top-n query for the top-n entity
		// -------------------------------------------------------------
		entityNova.setProperty(
			"top-n value",
			new Integer(_alertData.getTopNValue(
						(String)session.getValue("login.name"))));

		// -------------------------------------------------------------
		// Fetch the top-n refresh time
		// -------------------------------------------------------------
		entityNova.setProperty(
			"top-n refresh",
			new Integer(_alertData.getTopNRefresh()));

		long endTime = _timeProvider.getCurrentTime();
			
		Utility.monitor(
			1,
			"Time to marshall event rows : "
			+((endTime - startTime) / 1000.0)
			+ " seconds");
			
		// The returned serials are the string values of the stored rows, and processEntity
		// publishes them as "updatedrows".
		return entitySerials;
	}

	/**
	 * Get serials from the database and add them into entityNova
	 * @return List of serials
	 */
	protected Vector addEntitySerials(
		Nova entityNova,
		String entityName,
		String dataSource,
		HttpSession session)
		throws Exception {

		Vector entitySerials =
			new Vector();

		List data =
			_alertData.getAlertSerials(
				entityName,
				dataSource,
				session);

		if (data == null) {

			return null;
		}

		Object[] currentRow =
			null;

		// Each serial row must have exactly one column; any other width returns null before
		// "serials" is set and before the serial tracker is updated.
		for (int i = 0; i < data.size(); i++) {
			currentRow =
				(
					Object[])data.get(
						i);

			if (Array.getLength(
					currentRow)
				!= 1) {
				Utility.debug(
					1,
					"Status.addEntitySerials()  internal alignment error!");
				return null;
			}

			String serial =
				currentRow[0].toString();

			// A serial that is not an integer throws NumberFormatException, which propagates to
			// processEntity's catch.
			Integer n =
			new Integer(Integer.parseInt(serial));

			entitySerials.add(n);
		}

		entityNova.setProperty(
			"serials",
			entitySerials);

		// Deleted rows are computed from the complete serial list, so this call must come after
		// the list is fully built.
		addDeletedEntitySerials(
			entityName,
			dataSource,
			entitySerials,
			session,
			entityNova);

		return entitySerials;
	}

	/**
	 * Get the index of a value
	 */
	protected int getValueIndex(
		String valueName,
		String[] values) {
		// Returns the position of the first exact, case-sensitive match, or -1 when the name is
		// absent.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(
					valueName)) {
				return i;
			}
		}
		return-1;
	}

	/**
	 * If the stateChange value for the current row is not older than
	 * timeStamp then store the data into rowDataCache
	 * @return true if row added to rowDataCache, false if not
	 */
	protected boolean maybeStoreCurrentRow(
		Hashtable rowDataCache,
		String[] fields,
		Object[] currentRow,
		String dataSource,
		int serialIndex,
		int stateChangeIndex,
		Nova entityNova,
		long timeStamp,
		Vector entitySerials)
				throws Exception {

		// Precondition: the entity Nova's "statechange" must already hold a Long, as processEntity
		// sets it, or the cast below fails.
		String rowStateChange =
			currentRow[stateChangeIndex].toString();
		long stateChange = Long.valueOf(rowStateChange).longValue();

		long currentMaxStateChange =
			( (
				Long)entityNova.getProperty(
					"statechange")).longValue();
		// Rows older than the client's timestamp are skipped, and equal values are kept; with
		// timeStamp 100, a row at 99 is skipped while rows at 100 and 150 are stored.
		if (stateChange < timeStamp)
			return false;

		// The entity's statechange becomes a high-water mark; rows at 120 then 150 leave it at
		// 150, and if no row is newer, the request's value stays.
		if (stateChange > currentMaxStateChange) {
			entityNova.setProperty(
				"statechange",
				new Long(stateChange));

		}

		String serial =
			currentRow[serialIndex].toString();

		// unique row key is its serial + the datasource
		String rowDataCacheKey =
			Utility.generateKey(
				serial,
				dataSource);

		// merge the row's values into an existing cache entry, if any
		Nova rowData =
			(
				Nova)rowDataCache.get(
					rowDataCacheKey);

		// A row already cached by an earlier entity is reused, and its properties are overwritten
		// with this row's values.
		if (rowData == null) {
			rowData =
				new Nova("row");
		}

		for (int j = 0; j < fields.length; j++) {
			Object value =
				currentRow[j];
			rowData.setProperty(
				fields[j],
				value);
		}

		rowData.setProperty(
			"datasource",
			dataSource);
		rowDataCache.put(
			rowDataCacheKey,
			rowData);

		// The serial is recorded even when another entity already cached the row, so each matching
		// entity lists it in its "updatedrows".
		entitySerials.add(
			serial);

		return true;
	}

	protected void storeSummaryData(
		String user,
		String entity,
		String datasource,
		Nova entityNova,
		HttpSession session) {

		try {
			// If any call throws, the properties set before the failure stay on the entity Nova
			// and the later ones are absent.
			DataHolder dataHolder =
				EntityEngine.getInstance().getEntityDataValues(
					user,
					entity,
					datasource,
					session);

			int metric = dataHolder.getMetric();
			entityNova.setProperty(
				"metric",
				new Long(metric));

			int[] dist = dataHolder.getDistribution();
			Integer[] dists =
				new Integer[dist.length];
			// Each int is boxed into an Integer, so the distribution is stored as an Integer[].
			for (int i = 0; i < dist.length; i++)
				dists[i] = new Integer(dist[i]);
			entityNova.setProperty(
				"distribution",
				dists);
			entityNova.setProperty(
				"maxseverity",
				new Integer(dataHolder.getMaxSeverity()));
			entityNova.setProperty(
				"minseverity",
				new Integer(dataHolder.getMinSeverity()));

		} catch (Exception e) {
			Utility.printStackTrace(e);
			Utility.debug(
				1,
				"Status.storeSummaryData() caught Exception " + e.getMessage());
		}

	}

	protected void processEntity(
		HttpServletRequest req,
		HttpServletResponse resp,
		Map entityProperties,
		Nova operation,
		Hashtable rowDataCache) {

		// Builds one entity Nova, fills it from the shared row cache and the session's tracker,
		// and always appends it to the operation, even when processing fails.
		Nova entityNova =
			new Nova("entity");

		String entity =
			(String)entityProperties.get("entity");

		Long stateChange =
			(Long)entityProperties.get("statechange");

		String dataSource =
			(String)entityProperties.get("datasource");

		entityNova.setProperty(
			"statechange",
			stateChange);
		entityNova.setProperty(
			"name",
			entity);
		// The status stays SC_UNKNOWN unless the view lookup is reached, so any exception thrown
		// earlier leaves it unknown.
		entityNova.setProperty(
			"statuscode",
			new Integer(SC_UNKNOWN));

		try {

			HttpSession session =
				req.getSession();

			String user =
				getUserName(
					req,
					resp);

			// The order is: summary data, then the full serial list with deleted rows, then
			// changed rows, then view and display name. The serial tracker is therefore updated
			// before the changed rows are read.
			storeSummaryData(
				user,
				entity,
				dataSource,
				entityNova,
				session);

			// complete list of serials for the entity, also marks deleted rows
			this.addEntitySerials(
				entityNova,
				entity,
				dataSource,
				session);

			// add rows (if any)
			Vector changedSerials =
			this.getChangedEntityRows(
				entity,
				dataSource,
				session,
				rowDataCache,
				entityNova,
				stateChange);

			// changedSerials is never null because getChangedEntityRows returns an empty vector on
			// its failure paths.
			entityNova.setProperty(
				"updatedrows",
				changedSerials);

			String viewName =
				EntityEngine.getInstance().getEntityView(
					entity,
					req.getSession());

			// A missing view still sends the entity's rows, but it marks the status
			// SC_NO_SUCH_VIEW.
			if (viewName
				== null) {
				Utility.debug(
					2,
					"Status.processRequest() Unable to find view for entity "
					+ entity);
				entityNova.setProperty(
					"statuscode",
					new Integer(SC_NO_SUCH_VIEW));
			} else {
				entityNova.setProperty(
					"view",
					viewName);
				entityNova.setProperty(
					"statuscode",
					new Integer(SC_OK));
			}
			String displayName =
				EntityEngine.getInstance().getEntityDisplayName(
					entity,
					dataSource,
					req.getSession());

			entityNova.setProperty(
				"displayname",
				displayName);

		} catch (NoSuchEntityException e) {
			Utility.printStackTrace(
				e);
			Utility.debug(
				1,
				"Status.processEntity() Caught NoSuchEntityException processing entity "
				+ entity
				+ " "
				+ e.getMessage());
			// NoSuchEntityException resets the status to SC_UNKNOWN, even if it had already been
			// set; other exceptions leave whatever status was set last.
			entityNova.setProperty(
				"statuscode",
				new Integer(SC_UNKNOWN));

		} catch (Exception e) {
			Utility.printStackTrace(
				e);
			Utility.debug(
				1,
				"Status.processEntity() Caught Exception processing entity "
					+ entity
					+ ", "
					+ e.getMessage());
		}

		// The entity Nova is appended whatever happened above, so each requested entity appears in
		// the reply.
		operation.addNova(
			entityNova);
	}

	/**
	 * Mark serials that are no longer on server as deleted.
	 * 
	 * Adds serials that are no longer present in the entity
	 * to entityNova as "deletedrows".
	 */
	protected void addDeletedEntitySerials(
		String entity,
		String datasource,
		Vector newSerials,
		HttpSession session,
		Nova entityNova) {

		// A null entity produces no "deletedrows" and leaves the tracker unchanged.
		if (entity
			== null)
			return;

		// One tracker per HTTP session is created on first use and persists across polls, holding
		// each entity's last serial list.
		EntitySerialTracker serialTracker =
			(
				EntitySerialTracker)session.getValue(
					"EntitySerialTracker");

		if (serialTracker
			== null) {
			serialTracker =
				new EntitySerialTracker();
			session.putValue(
				"EntitySerialTracker",
				serialTracker);
		}

		// Deleted serials are taken against the list stored by the previous poll, so this must run
		// before setEntityRowIDs replaces that list for the same key.
		Vector deletedSerials =
			serialTracker.getDeletedRowIDs(
				Utility.generateKey(
					entity,
					datasource),
				newSerials);

		if (deletedSerials
			!= null) {

			entityNova.setProperty(
				"deletedrows",
				deletedSerials);
		}

		// Stores the current full serial list, which the next poll will compare against.
		serialTracker.setEntityRowIDs(
			Utility.generateKey(
				entity,
				datasource),
			newSerials);

	}

}
