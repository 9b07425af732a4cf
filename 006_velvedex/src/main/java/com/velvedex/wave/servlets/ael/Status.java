/*
 * Answers an alert-list client's status poll: for each requested entity and datasource it gathers
 * summary figures, view and display names, the current alert serials, the serials deleted since
 * the last poll and the rows changed since the client's last state change, and writes them back as
 * one Nova transaction. doGet checks the session, hands any pending user commands back instead,
 * and parses three pipe-delimited parameters into a map. processRequest then runs processEntity
 * once per entry and shares one row cache across all entities. The session keeps an
 * EntitySerialTracker, so deletions are found by comparing each poll with the one before it.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWFailoverException;
import com.velvedex.ncw.datasource.NCWMSDataSourceStates;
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
 * Implements NCWMSDataSourceStates; none of its members are referenced by name in this class.
 */
public class Status extends AelServlet implements NCWMSDataSourceStates {
    /**
     * Status codes placed in an entity's "statuscode" property; failover codes from
     * NCWFailoverException or state -9 can take their place.
     */
    protected static final int SC_UNKNOWN = -1;
    protected static final int SC_OK = 0;
    protected static final int SC_NO_SUCH_VIEW = 1;

    /**
     * Set once in init from the singleton and used by every request, so no request may reach it
     * before init has run.
     */
    private AlertData _alertData = null;
    /**
     * Used to time each request and its marshalling steps for the monitor log; elapsed values are
     * divided by 1000.0 and logged as seconds.
     */
    protected NCWTimeProvider _timeProvider = null;

    /**
     * super.init must run first so the base servlet is set up before the shared helpers are
     * fetched.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        _alertData = AlertData.getInstance();
        _timeProvider = NCWTimeProvider.getInstance();
    }

    /**
     * Sends exactly one kind of reply: a command Nova, a status transaction, or a bare 400 status
     * when the entity parameters cannot be parsed.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {
        long startTime = _timeProvider.getCurrentTime();

        // The encoding has to be set before any getParameter call, or the parameters would already
        // be decoded with the container default.
        req.setCharacterEncoding("UTF-8");

        Map entityPropertyMap = null;
        setNoCache(resp);

        if (!validateSession(req, resp)) {
            return;
        }

        // Pending commands for the user take priority; while any exist the client gets them in
        // place of status data.
        Command commands[] = getCommandsForUser(req);

        if (commands != null) {
            Nova commandNova = constructCommandNova(commands);
            writeObjectToClient(resp, commandNova);
            return;
        }

        try {
            // Missing or misaligned parameters come back as null rather than as an exception, so
            // both branches below lead to HTTP 400.
            entityPropertyMap = getEntityDataMap(req);
            if (entityPropertyMap == null) {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                Utility.debug(1, "Status.doGet() Missing entity or datasource information in request:" +
                        "GET param 'entities:" + req.getParameter("entities") +
                        "GET param 'datasources:" + req.getParameter("datasources") +
                        "GET param 'statechanges:" + req.getParameter("statechanges"));
                return;
            }
        }
        catch (Exception NFE) {
            Utility.printStackTrace(NFE);
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            Utility.debug(1, "Status.doGet() Bad session request!");
            return;
        }

        // Failures here are only logged, so the client may get a partial response or none, but the
        // timing line below is still written.
        try {
            processRequest(entityPropertyMap, resp, req);
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
            LogFile.println("Status.doGet() processRequest() failed: " + e.getMessage());
        }

        long endTime = _timeProvider.getCurrentTime();
        HttpSession session = req.getSession();
        Utility.monitor(1, "Time to service Status request: " +
                (((endTime - startTime) / 1000.0)) + " seconds: sessionid=" +
                session.getId());

    }

    /**
     * Entity Novas are added to the operation first and the cached row Novas after them, so the
     * client gets all entity headers before any row data.
     */
    protected void processRequest(Map entityPropertyMap, HttpServletResponse resp,
                                  HttpServletRequest req)
            throws ServletException, IOException {

        // Row data is cached per transaction, keyed by serial and datasource
        Hashtable rowDataCache = new Hashtable();

        Nova transaction = new Nova("transaction");
        Nova operation = new Nova("operation");
        operation.setProperty("type", "refresh");
        transaction.addNova(operation);

        // A frozen client gets a transaction holding only an empty refresh operation, so nothing
        // is queried.
        if (!isFrozen(req)) {
            Set keyset = entityPropertyMap.keySet();
            Iterator i = keyset.iterator();
            while (i.hasNext()) {
                String entity = (String) i.next();
                Map entityProperties = (Map) entityPropertyMap.get(entity);
                processEntity(req, resp, entityProperties, operation, rowDataCache);
            }

            long startTime = _timeProvider.getCurrentTime();
            // Hashtable.values() has no defined order, so rows reach the client in no particular
            // sequence; each row appears only once even if several entities returned it.
            Collection values = rowDataCache.values();
            Iterator j = values.iterator();
            while (j.hasNext()) {
                Nova rowNova = (Nova) j.next();
                operation.addNova(rowNova);
            }
            long endTime = _timeProvider.getCurrentTime();
            Utility.monitor(1, "Time to marshall rowcache novas : " +
                    (((endTime - startTime) / 1000.0)) + " seconds");
        }

        writeObjectToClient(resp, transaction);
    }

    /**
     * Builds a map keyed by Utility.generateKey(entity, datasource) whose values hold "entity",
     * "datasource" and "statechange". Example: entities=a|b, datasources=x|y, statechanges=5|7
     * gives two entries, the first holding a, x and 5L.
     */
    protected Map getEntityDataMap(HttpServletRequest req) {
        try {
            Vector entities = getDelimitedParameterValues(req, "entities");
            Vector dataSources = getDelimitedParameterValues(req, "datasources");
            Vector stateChanges = getDelimitedParameterValues(req,
                    "statechanges");

            // Only entities and datasources are compared; a shorter statechanges list makes
            // stateChanges.get throw, which the catch below turns into null.
            if (entities.size() != dataSources.size()) {
                Utility.debug(0, "Status.getEntities() Entity, DataSource, StateChange misalignment!\n" +
                        entities + "\n" + dataSources + "\n" + stateChanges);
                return null;
            }

            HashMap entityMap = new HashMap();
            for (int i = 0; i < entities.size(); i++) {
                HashMap entityPropertyMap = new HashMap();
                entityPropertyMap.put("entity", entities.get(i));
                entityPropertyMap.put("datasource", dataSources.get(i));
                // A non-numeric state change throws NumberFormatException here, and this path also
                // ends in null.
                entityPropertyMap.put("statechange", new Long((String)stateChanges.get(i)));
                if (Utility.monitor()) {
                    Long lastStateChange = new Long((String) stateChanges.get(i));
                    // The value is multiplied by 1000 because DateFormat.format treats a Number as
                    // milliseconds; a state change of 2 is formatted as 2000 ms after the epoch.
                    lastStateChange = new Long(lastStateChange.longValue() * 1000);

                    Utility.monitor(1, "AEL.status() updating entity " + entities.get(i) +
                                    ", from datasource " + dataSources.get(i) +
                                    " whose last known StateChange was " +
                                    DateFormat.getInstance().format(lastStateChange));
                }
                // If the same entity and datasource pair appears twice, the later entry replaces
                // the earlier one.
                entityMap.put(Utility.generateKey((String) entities.get(i),
                                                  (String) dataSources.get(i)),
                              entityPropertyMap);
            }
            return entityMap;
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
            Utility.debug(0, "Status.getEntities() caught exception " +
                          e.getMessage());
            return null;
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "a||b" gives [a, b]; a missing parameter passes null
     * to the tokenizer, which throws NullPointerException.
     */
    protected Vector getDelimitedParameterValues(HttpServletRequest req, String param)
            throws Exception {
        String vals = req.getParameter(param);
        Vector vVals = new Vector();

        StringTokenizer st = new StringTokenizer(vals, "|");
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            vVals.add(str);
        }

        return vVals;
    }

    /**
     * Only a case-insensitive "true" counts as frozen; a missing parameter or any other value
     * gives false.
     */
    protected boolean isFrozen(HttpServletRequest req) {
        String val = req.getParameter("frozen");
        return Boolean.valueOf(val).booleanValue();
    }

    /**
     * Stores the rows of an entity that changed since timeStamp in the
     * rowDataCache and returns the serials of those rows.
     *
     * @param entityName String
     * @param session HttpSession
     * @param rowDataCache Hashtable
     * @param entityNova Nova
     * @return Vector
     * @throws Exception
     */
    protected Vector getChangedEntityRows(String entityName, String dataSource,
                                          HttpSession session,
                                          Hashtable rowDataCache,
                                          Nova entityNova, long timeStamp) throws
            Exception {

        long startTime = _timeProvider.getCurrentTime();

        Vector entitySerials = new Vector();

        List data = null;

        try {
            // On a failover exception the entity keeps the failover code and data stays null, so
            // an empty serial list is returned.
            data = _alertData.getChangedAlerts(entityName, dataSource, session, timeStamp);
        }
        catch (NCWFailoverException e) {
            entityNova.setProperty("statuscode", new Integer(e.getCode()));
            Utility.printStackTrace(e);
        }

        if (data == null) {
            Utility.debug(1, "Status.getChangedEntityRows() _alertData.getChangedAlerts() returned null!");
            return entitySerials;
        }

        String[] fields = _alertData.getQueryFieldsAsArray(entityName, session, dataSource);
        if (fields == null) {
            Utility.debug(1, "Status.getChangedEntityRows() - No fields found for entity" + entityName);
            return entitySerials;
        }

        // Both columns are located by exact, case-sensitive name in the query field list, which
        // must line up column for column with each row array.
        int serialIndex = getValueIndex("Serial", fields);
        int stateChangeIndex = getValueIndex("StateChange", fields);

        Object[] currentRow = null;

        for (int i = 0; i < data.size(); i++) {
            currentRow = (Object[]) data.get(i);
            // A row whose width differs from the field list ends the whole loop, not just that
            // row, since later rows are taken to be misaligned as well.
            if (fields.length != Array.getLength(currentRow)) {
                Utility.debug(1, "Status.getChangedEntityRows() internal alignment error!");
                break;
            }
            // An error on one row is logged and skipped so the rest of the rows are still stored.
            try {
                maybeStoreCurrentRow(rowDataCache, fields, currentRow, dataSource,
                                     serialIndex, stateChangeIndex,
                                     entityNova, timeStamp, entitySerials);

            }
            catch (Exception e) {
                Utility.printStackTrace(e);
                Utility.debug(2, "Status.getChangedEntityRows() caught exception storing row.");
            }
        }

				// These top-n properties are set only once the changed rows have been read; the
				// early returns above skip them.
				entityNova.setProperty("top-n enabled", _alertData.isTopNSupported(dataSource));
				entityNova.setProperty("top-n value",
				                       new Integer(_alertData.getTopNValue((String) session.getValue(
				                               "login.name"))));

        long endTime = _timeProvider.getCurrentTime();
        Utility.monitor(1, "Time to marshall event rows : " +
                (((endTime - startTime) / 1000.0)) + " seconds");

        return entitySerials;
    }

    /**
     * Retrieve all of the alert serials associated with an entity. Add these to a
     * Vector and also add them to the entity Nova
     * @param entityNova Nova
     * @param entityName String
     * @param session HttpSession
     * @throws Exception
     * @return Vector
     */
    protected Vector addEntitySerials(Nova entityNova, String entityName, String dataSource, HttpSession session) throws Exception {
        // Returns null, and leaves "serials" unset, when the query returns null or a row has more
        // than one column; otherwise the full list is set on the entity Nova.
        Vector entitySerials = new Vector();
        try {
            List data = _alertData.getAlertSerials(entityName, dataSource, session);

            if (data == null) {
                return null;
            }

            Object[] currentRow = null;
            for (int i = 0; i < data.size(); i++) {
                currentRow = (Object[]) data.get(i);
                if (Array.getLength(currentRow) != 1) {
                    Utility.debug(1, "Status.addEntitySerials()  internal alignment error!");
                    return null;
                }
                String serial = currentRow[0].toString();
                // Serials are kept as Integer here, while maybeStoreCurrentRow records changed
                // serials as Strings. A non-numeric serial throws, and that exception is passed on
                // to processEntity.
                Integer n = new Integer(Integer.parseInt(serial));
                entitySerials.add(n);
            }

            // Must run after all current serials are collected, because the tracker compares this
            // complete set with the previous poll's set.
            addDeletedEntitySerials(entityName, dataSource, entitySerials, session, entityNova);

        }
        catch (NCWFailoverException e) {
            Utility.printStackTrace(e);
            entityNova.setProperty("statuscode", new Integer(e.getCode()));
        }

        entityNova.setProperty("serials", entitySerials);
        return entitySerials;
    }

    /**
     * Returns the first index whose entry equals valueName exactly, or -1 when there is none.
     */
    protected int getValueIndex(String valueName, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true and stores the row only when its state change is at or after timeStamp. It also
     * raises the entity Nova's "statechange" to the largest value seen, so the client can send
     * that back on its next poll.
     */
    protected boolean maybeStoreCurrentRow(Hashtable rowDataCache, String[] fields,
                                           Object[] currentRow,
                                           String dataSource,
                                           int serialIndex,
                                           int stateChangeIndex,
                                           Nova entityNova, long timeStamp,
                                           Vector entitySerials) throws Exception {

        String rowStateChange = currentRow[stateChangeIndex].toString();
        long stateChange = Long.valueOf(rowStateChange).longValue();
        long currentMaxStateChange = ((Long) entityNova.getProperty("statechange")).
                longValue();
        // The comparison is strict, so a row whose state change equals timeStamp is sent again.
        // For timeStamp 100, rows at 99 are skipped and rows at 100 and 101 are stored.
        if (stateChange < timeStamp) {
            return false;
        }

        if (stateChange > currentMaxStateChange) {
            entityNova.setProperty("statechange", new Long(stateChange));
        }

        String serial = currentRow[serialIndex].toString();
        String rowDataCacheKey = Utility.generateKey(serial,
                                                     dataSource);
        // Rows are shared across entities through this cache: if a second entity returns the same
        // serial and datasource, its values are written over the existing Nova.
        Nova rowData = (Nova) rowDataCache.get(rowDataCacheKey);
        if (rowData == null) {
            rowData = new Nova("row");
        }
        for (int j = 0; j < fields.length; j++) {
            Object value = currentRow[j];
            rowData.setProperty(fields[j], value);
        }
        // Set after the field loop, so a query column named "datasource" is overwritten by the
        // datasource of the request.
        rowData.setProperty("datasource", dataSource);
        rowDataCache.put(rowDataCacheKey, rowData);
        entitySerials.add(serial);
        return true;
    }

    /**
     * Distribution, metric and severity range come from EntityEngine. On failure the metric and
     * both severities are sent as -1, and the distribution is left out if the failure came before
     * it was set.
     */
    protected void storeSummaryData(String user, String entity, String datasource, Nova entityNova,
    		HttpSession session) {
    	
		int metric = -1;
		int maxSeverity = -1;
		int minSeverity = -1;
		    	
        try {
        	
        final DataHolder dataHolder = EntityEngine.getInstance().getEntityDataValues(user, entity, datasource, session); 
        int dist[] = dataHolder.getDistribution();
        // The primitive counts are boxed one by one into an Integer array for the Nova property.
        Integer[] dists = new Integer[dist.length];
        for (int i = 0; i < dist.length; i++) {
            dists[i] = new Integer(dist[i]);
        }
        entityNova.setProperty("distribution", dists);
        metric = dataHolder.getMetric();
        maxSeverity = dataHolder.getMaxSeverity();
        minSeverity = dataHolder.getMinSeverity();
            
		} catch (Exception e) {
			Utility.printStackTrace(e);
			Utility.debug(1,
	                "Status.storeSummaryData() caught Exception " +
	                e.getMessage());
		}

        // Written outside the try so the client always receives these three keys, with -1 meaning
        // unavailable.
        entityNova.setProperty("metric", new Long(metric));
        entityNova.setProperty("maxseverity", new Integer(maxSeverity));
        entityNova.setProperty("minseverity", new Integer(minSeverity));
}

    /**
     * Builds one entity Nova and always adds it to the operation, even if a step fails, so every
     * requested entity gets a reply carrying some status code.
     */
    protected void processEntity(HttpServletRequest req,
                                 HttpServletResponse resp,
                                 Map entityProperties,
                                 Nova operation, Hashtable rowDataCache) {
        Nova entityNova = new Nova("entity");
        String entity = (String) entityProperties.get("entity");
        String dataSource = (String) entityProperties.get("datasource");
        Long stateChange = (Long) entityProperties.get("statechange");
        entityNova.setProperty("statechange", stateChange);
        entityNova.setProperty("name", entity);
        entityNova.setProperty("datasource", dataSource);
        // Each step below may overwrite the status code. The value that stands when processing
        // ends is the one the client sees. A view lookup sets SC_OK or SC_NO_SUCH_VIEW, unless
        // a -9 failover state was set just before.
        entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));
        try {
           
        	HttpSession session = req.getSession();
            String user = getUserName(req, resp);
            
            // The datasource is looked up on every request so that its current failover state is
            // the one reported.
            NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
            int state = ds.getFailoverState();
            
            if (state == -9)
                    entityNova.setProperty("statuscode", new Integer(state));

            // Summary data is gathered before the view lookup, and its own errors are handled
            // inside it, so a summary failure does not stop the steps that follow.
            storeSummaryData(user, entity, dataSource, entityNova, session);
            
            String viewName = EntityEngine.getInstance().getEntityView(entity,
                    req.getSession());

            if (viewName == null) {
                Utility.debug(2, "Status.processRequest() Unable to find view for entity " +
                              entity);

                if (state != -9)
                    entityNova.setProperty("statuscode", new Integer(SC_NO_SUCH_VIEW));
            }
            else {
                entityNova.setProperty("view", viewName);
                if (state != -9)
                    entityNova.setProperty("statuscode", new Integer(SC_OK));
            }

            String displayName = EntityEngine.getInstance().getEntityDisplayName(entity, dataSource, req.getSession());
            entityNova.setProperty("displayname", displayName);

            // The return value is unused; this step only sets the "serials" property and possibly
            // "deletedrows".
            addEntitySerials(entityNova, entity, dataSource, session);
            // The client's last known state change is the lower bound, so only rows changed since
            // then are sent in full.
            Vector changedSerials = getChangedEntityRows(entity, dataSource, session, rowDataCache, entityNova, stateChange.longValue());
            entityNova.setProperty("updatedrows", changedSerials);

        }
        catch (NoSuchEntityException e) {
            Utility.printStackTrace(e);
            Utility.debug(1,
                    "Status.processEntity() Caught NoSuchEntityException processing entity " +
                    entity + " " + e.getMessage());
            // An unknown entity resets the code to SC_UNKNOWN, replacing any SC_OK or -9 set
            // earlier.
            entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));
        }
        catch (NCWFailoverException e) {
            Utility.printStackTrace(e);
            entityNova.setProperty("statuscode", new Integer(e.getCode()));
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
            Utility.debug(1,
                    "Status.processEntity() Caught Exception processing entity " +
                    entity + ", " + e.getMessage());
        }
        operation.addNova(entityNova);

    }

		/**
		 * Figure out the rowIDs that have been deleted for this entity and supply the
		 * entityNova with this property.
		 * @param entity String
		 * @param datasource String
		 * @param newSerials Vector
		 * @param session HttpSession
		 * @param entityNova Nova
		 */
		protected void addDeletedEntitySerials(String entity, String datasource, Vector newSerials,
		                                       HttpSession session, Nova entityNova) {
			// With no entity there is no tracker key, so the session baseline is left unchanged.
			if (entity == null) {
				return;
			}
			// The tracker lives in the HTTP session, so deletions are worked out per user session,
			// and a fresh session has no earlier serials to compare with.
			EntitySerialTracker serialTracker = (EntitySerialTracker)
					session.getValue("EntitySerialTracker");
			if (serialTracker == null) {
				serialTracker = new EntitySerialTracker();
				session.putValue("EntitySerialTracker", serialTracker);
			}
			// The deleted rows must be read before the new serials are stored; in the other order
			// the comparison would be against the current set.
			Vector deletedSerials = serialTracker.getDeletedRowIDs(Utility.generateKey(
					entity, datasource), newSerials);
			if (deletedSerials != null) {
				entityNova.setProperty("deletedrows", deletedSerials);
			}
			// The current serials become the baseline for this entity and datasource key on the
			// next poll.
			serialTracker.setEntityRowIDs(Utility.generateKey(entity,
					datasource), newSerials);
		}
	}
