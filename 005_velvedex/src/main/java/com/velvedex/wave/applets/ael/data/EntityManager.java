/*
 * Keeps one shared registry of server-side entities that widgets listen to, and refreshes it by
 * polling a refresh servlet. Each resync builds a query from every registered entity's name, data
 * source and last state change. It posts the query through the communication manager and reads
 * back one serialized Nova transaction. Refresh items in that transaction are split into entity
 * data, handled by the current updater worker, and rows, handed to the row cache manager. Cached
 * rows are then copied into every entity that references them, and listeners of changed entities
 * are notified. A background thread repeats this on a timer that preferences can change, and the
 * manager state it uses is shared with the public resync, freeze and listener methods.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.AELProgressWindow;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataListener;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.common.ProgressMessageDespatcher;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.FatalMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.messages.WarningMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.uicomponents.MessageListener;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Single instance created by the two-argument getInstance; entities live in a synchronized map
 * keyed by Utility.generateKey(name, dataSource), and an entity stays there only while it has data
 * listeners.
 */
public class EntityManager
    extends DataManager
    implements ActionListener, PreferenceChangeListener {
    /**
     * Stays null until getInstance(cm, pw) runs, so the no-argument getInstance returns null
     * before then.
     */
    static protected EntityManager _instance = null;
    protected CommunicationManager _commsManager = null;
    /**
     * Set to null by RefreshThread.die(), so a non-null value means a thread that has not been
     * told to stop.
     */
    protected RefreshThread _RefreshThread = null;
    protected Map _entityMap = null;
    protected RowCacheManager _rowCacheManager;
    /**
     * Cleared at the start of every resync and set only when processRefresh completes, so it
     * reports whether the latest resync delivered a refresh.
     */
    protected boolean _transactionProcessed = false;
    /**
     * Guard against overlapping resyncs: cleared when a resync starts and set again when it ends,
     * whatever the outcome.
     */
    protected boolean _lastResyncCompleted = true;
    /**
     * Milliseconds between resyncs; values from preferences are given in seconds and clamped to at
     * least MIN_REFRESH_TIME.
     */
    protected int _refreshTime = 60 * 1000; //DEFAULT SETTING
    protected boolean _isFrozen = false;
    final static int MIN_REFRESH_TIME = 10 * 1000;
    /**
     * Epoch milliseconds at which the last resync request was built; 0 makes the refresh thread
     * resync at once.
     */
    protected long _lastResyncTime = 0;
    /**
     * While true, resync sends a state change of 0 for every entity; flushData and
     * addEntityListener set it, and a successful processRefresh clears it.
     */
    protected boolean _resetStateChange = true; //this is only needed to force a complete refresh
    protected final String _refreshServletAddress = "/_tb37b/ael/Refresh/";
    protected final String _rawRefreshServletAddress = "/_tb37b/ael/RawRefresh/";
    public static final int STANDARD_REFRESH = 0;
    public static final int RAW_REFRESH = 1;

    /**
     * set controlling the whether we receive a raw or standard refresh stream.
     */
    protected int _refreshMode = STANDARD_REFRESH;

    /**
     * An EntityUpdaterWorker used to process refreshes and send notifications for the updates. 
     * */
    protected EntityUpdaterWorker _entityUpdaterWorker = new ProcessedEntityUpdaterWorker();

    /**
     * define the type or method for entity update events.
     * @param	mode		The update type
     */
    public synchronized void setRefreshMode(int mode) {
        // Re-selecting the current mode keeps the existing worker instead of replacing it.
        if (mode == _refreshMode) {
            return;
        }
        _refreshMode = mode;
        // The mode selects both the updater worker used by storeEntityData and the servlet address
        // used by getRefreshAddress, so the two always change together.
        if (_refreshMode == RAW_REFRESH) {
            _entityUpdaterWorker = new UnProcessedEntityUpdaterWorker();
            ClientLogger.log(2,
                             InfoMessages.
                             getString(
                                       "ael.messages.infomessages",
                                       "I055",
                                       "Refresh mode set to 1"));
        }
        else {
            _entityUpdaterWorker = new ProcessedEntityUpdaterWorker();
            ClientLogger.log(2,
                             InfoMessages.
                             getString(
                                       "ael.messages.infomessages",
                                       "I056",
                                       "Refresh mode set to 0"));
        }
    }

    /**
     * Read on each entity update rather than cached, so a mode change affects the next refresh
     * item processed.
     */
    protected EntityUpdaterWorker getEntityUpdaterWorker() {
        return _entityUpdaterWorker;
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * cm and pw.
     */
    public static synchronized EntityManager getInstance(CommunicationManager cm,
        ProgressWindow pw) {
        if (_instance == null) {
            _instance = new EntityManager(cm, pw);
        }
        return _instance;
    }

    /**
     * RAW_REFRESH selects the raw refresh servlet; any other mode value falls back to the standard
     * path.
     */
    protected String getRefreshAddress() {
        String address = _refreshServletAddress;
        if (_refreshMode == RAW_REFRESH) {
            address = _rawRefreshServletAddress;
        }
        return address;
    }

    public static EntityManager getInstance() {
        return _instance;
    }

    /**
     * The progress window must be an AELProgressWindow, because it is cast and registered as a
     * message listener; any other ProgressWindow throws ClassCastException.
     */
    protected EntityManager(CommunicationManager cm, ProgressWindow pw) {
        Utility.appletDebug(0, "D0041", DebugMessages.D0041);
        pw.updateBar(InfoMessages.I0026);
        _commsManager = cm;
        _rowCacheManager = RowCacheManager.getInstance();
        _entityMap = Collections.synchronizedMap(new HashMap());
        PreferenceManager pm = PreferenceManager.getInstance();
        // The refresh-time preference is read, and this manager registered for its changes, only
        // when custom refresh is allowed; otherwise the 60 second default stays.
        if (pm.getBooleanValue("ael_user_properties_allow_custom_refresh")) {
            int time = pm.addIntegerPreferenceListener(
                "ael_user_properties_refresh_time",
                this);
            // The preference is in seconds; for example 5 becomes 5000 ms, which is clamped to
            // 10000, while 30 becomes 30000 and is kept.
            time *= 1000;
            _refreshTime = (time < MIN_REFRESH_TIME) ? MIN_REFRESH_TIME : time;
        }
        pw.updateBar(InfoMessages.I0027);
        addMessageListener( (AELProgressWindow) pw);
    }

    /**
     * A live thread is not restarted; an immediate resync is done instead, so calling this again
     * refreshes data at once.
     */
    public synchronized void maybeStartRefreshThread() {
        if (_RefreshThread != null && _RefreshThread.isAlive()) {
            resync(); //no need to wait for timer to force resync of data. 
        }
        else {
            Utility.appletDebug(0, "D0042", DebugMessages.D0042);
            _RefreshThread = new RefreshThread();
            _RefreshThread.start();
        }
    }

    /**
     * A new refresh time takes effect by stopping the current thread and starting another; die()
     * zeroes _lastResyncTime, so the new thread resyncs straight away.
     */
    public void preferenceChangePerformed(PreferenceChangeEvent event) {
        Object newValue;
        String name;
        name = event.getName();
        newValue = event.getNewValue();
        Object[] args = {
            name, newValue};
        Utility.appletDebug(1, "D0044", DebugMessages.D0044, args);
        if (event.getName().equals("ael_user_properties_refresh_time")) {
            try {
                // A value that is not an Integer throws here and is reported through E0043,
                // leaving the old refresh time and thread in place.
                Integer val = (Integer) newValue;
                int time = val.intValue();
                time *= 1000;
                _refreshTime = time < MIN_REFRESH_TIME ? MIN_REFRESH_TIME :
                    time;
                if (_RefreshThread != null) {
                    _RefreshThread.die();
                }
                maybeStartRefreshThread();
            }
            catch (Exception e) {
                Object[] obs = {
                    e.getMessage(), name, newValue};
                ErrorMessages.println("E0043", ErrorMessages.E0043);
            }
        }
    }

    /**
     * Unfreezing runs a full resync that resets every entity's state change; the frozen flag is
     * also sent to the server and suppresses the progress message.
     */
    public void setFrozen(boolean frozen) {
        _isFrozen = frozen;
        if (!_isFrozen) {
            resyncAll();
        }
        Object[] args = {
            new Boolean(frozen)};
        Utility.appletDebug(0, "D0062", DebugMessages.D0062, args);
    }

    public void resyncAll() {
        resyncAll(false);
    }

    /**
     * Setting _resetStateChange first makes this resync ask for every entity's data from state 0
     * rather than only changes.
     */
    public void resyncAll(boolean forceResync) {
        _resetStateChange = true;
        resync(forceResync);
    }

    public void resync() {
        resync(false);
    }

    /**
     * Passing true bypasses the in-progress guard and flushes all cached entity and row data
     * before the request.
     */
    public void resync(boolean forceResync) {
        // An empty registry ends polling, since no entity is listening for data.
        if (_entityMap == null || _entityMap.size() == 0) {
            InfoMessages.println("I0024", InfoMessages.I0024);
            if (_RefreshThread != null) {
                //no point continuing with the refresh thread if no entities are listening for data
                _RefreshThread.die();
            }
            return;
        }
        //don't allow another resync to take place while the previous one is still in progress
        if (!_lastResyncCompleted && !forceResync) {
            return;
        }
        if (forceResync) {
            flushData();
        }
        // Must be cleared before the request so that timer-driven calls arriving meanwhile return
        // early.
        _lastResyncCompleted = false;
        if (!_isFrozen) {
            ProgressMessageDespatcher.getInstance();
            ProgressMessageDespatcher.despatchProgessMessage(InfoMessages.
                I0023);
        }
        boolean connectionSuccess = false;
        _transactionProcessed = false;
        Nova transaction = null;
        Set keys;
        Iterator i;
        Entity entity;
        // Builds a query such as ?entities=A|B|&datasources=X|Y|&statechanges=0|0|&frozen=false,
        // with each list ending in a separator and values in the map's iteration order.
        StringBuffer sb = new StringBuffer("?entities=");
        StringBuffer dataSourceBuf = new StringBuffer("&datasources=");
        StringBuffer stateChangeBuf = new StringBuffer("&statechanges=");
        // Held on the synchronized map while iterating, so listeners added or removed on other
        // threads cannot change the key set during the walk.
        synchronized (_entityMap) {
        keys = _entityMap.keySet();
        i = keys.iterator();
        while (i.hasNext()) {
            entity = (Entity) _entityMap.get( (String) i.next());
            try {
                // Only entity names are URL-encoded; data source names and state change values are
                // appended as they are.
                sb.append(URLEncoder.encode(entity.getName(), "UTF-8"));
            }
            catch (UnsupportedEncodingException uee) {
                ClientLogger.logException(uee);
                sb.append(entity.getName());
            }
            sb.append("|");
            dataSourceBuf.append(entity.getDataSourceName());
            dataSourceBuf.append("|");
            if (_resetStateChange) {
                //reset the entity state change trigger
                entity.setStateChange(new Long(0));
            }
            stateChangeBuf.append(entity.getStateChange());
            stateChangeBuf.append("|");
        }
        }
        sb.append(dataSourceBuf.toString());
        sb.append(stateChangeBuf.toString());
        sb.append("&frozen=");
        sb.append(_isFrozen);
        // Taken before the request is sent, so the refresh thread measures its interval from the
        // start of the request.
        _lastResyncTime = (new Date()).getTime();
        try {
            CommunicationRequest request = new CommunicationRequest( (new
                StringBuffer()).append(getRefreshAddress()).
                append(sb.toString()).toString());
            HttpCommunicationResponse response = _commsManager.
                commsEventPerformed(request);
            int respCode = response.getResponseCode();
            Object[] args = {
                new Integer(respCode)};
            Utility.appletDebug(1, "D0045", DebugMessages.D0045, args);
            if (respCode == 200) {
                connectionSuccess = true;
                InputStream is = response.getInputStream();
                if (is != null) {
                    // Deserialization is limited to the classes listed in Nova.STREAM_CLASSES, and
                    // the whole response is read as one Nova transaction.
                    ObjectInputStream ois = new FilteredObjectInputStream(is, Nova.STREAM_CLASSES);
                    transaction = (Nova) ois.readObject();
                    ois.close();
                    processTransaction(transaction);
                }
                else {
                    ErrorMessages.println("E0044", ErrorMessages.E0044);
                }
            }
            else {
                FatalMessages.println("F0010", FatalMessages.F0010);
            }
        }
        catch (ConnectException e) {
            Object[] obs = {
                e.getMessage()};
            FatalMessages.println("F0011", FatalMessages.F0011, obs);
        }
        catch (IOException e) {
            Object[] obs = {
                e.getMessage()};
            FatalMessages.println("F0012", FatalMessages.F0012, obs);
        }
        catch (ParseException e) {
            Object[] obs = {
                e.getMessage()};
            FatalMessages.println("F0013", FatalMessages.F0013, obs);
        }
        catch (Throwable t) {
            Object[] obs = {
                t.getMessage()};
            FatalMessages.println("F0014", FatalMessages.F0014, obs);
            Utility.printStackTrace(t);
        }
        // A 200 response is not enough: unless processRefresh also ran, every entity is flushed
        // and told the update failed.
        if (! (connectionSuccess && _transactionProcessed)) {
            FatalMessages.println("F0010", FatalMessages.F0010);
            fireFailureMessage();
            ProgressMessageDespatcher.getInstance().stopMessageThread();
        }
        ProgressMessageDespatcher.getInstance().stopMessageThread();
        // Reset on every path, including failures caught above, so the next timed resync is not
        // blocked.
        _lastResyncCompleted = true;
    }

    /**
     * Data is flushed first, so listeners receiving DATA_UPDATE_FAILED see empty entities with
     * status SC_UNKNOWN.
     */
    protected void fireFailureMessage() {
        flushData();
        Entity entity;
        Collection entities = _entityMap.values();
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            entity = (Entity) i.next();
            entity.setStatusCode( Entity.SC_UNKNOWN);
            entity.fireUpdateEvent(new DataEvent(entity, DataEvent.DATA_UPDATE_FAILED));
        }
    }

    /**
     * False until the first refresh is processed, and also false while a resync is in progress or
     * after one that failed.
     */
    public boolean isInitialised() {
        return _transactionProcessed;
    }

    /**
     * Items are handled in order; commands go to the inherited dispatcher and refresh or
     * rawrefresh operations to processRefresh, and other item types are skipped.
     */
    protected synchronized void processTransaction(Nova transaction) {
        ProgressMessageDespatcher.getInstance().stopMessageThread();
        if (transaction == null) {
            return;
        }
        for (int i = 0; i < transaction.getNovaCount(); i++) {
            Nova transactionItem = transaction.getNovaAt(i);
            String type = transactionItem.getType();
            try {
                if (type.equals("commands")) {
                    _dispatcher.processCommand(transactionItem);
                    // Any command other than "resync all" starts a forced resync and ends this
                    // method, so later items in this transaction are not processed.
                    if (! ( (String) transactionItem.getProperty("command")).
                        equals("resync all")) {
                        resync(true);
                        return;
                    }
                }
                if (transactionItem.getType().equals("operation") &&
                    (transactionItem.getProperty("type").equals("refresh") ||
                     transactionItem.getProperty("type").equals("rawrefresh"))
                    ) {
                    processRefresh(transactionItem);
                }
            }
            catch (NoSuchItemException e) {
                Object[] args = {
                    e.getMessage()};
                ErrorMessages.println("E0068", ErrorMessages.E0068, args);
            }
        }
    }

    /**
     * Row caches and entities are prepared before the null check, so they are told an update is
     * coming even when no refresh follows.
     */
    protected void processRefresh(Nova refresh) {
        prepareForUpdate();
        if (refresh == null) {
            return;
        }
        for (int i = 0; i < refresh.getNovaCount(); i++) {
            Nova element = refresh.getNovaAt(i);
            String type = element.getType();
            if (type.equals("entity")) {
                try {
                    // An entity element whose name and data source are not registered is skipped
                    // inside storeEntityData.
                    storeEntityData(element);
                }
                catch (Exception e) {
                    Object[] args = {
                        e.getMessage()};
                    ErrorMessages.println("E0069", ErrorMessages.E0069, args);
                }
            }
            else if (element.getType().equals("row")) {
                try {
                    // Rows are cached per data source and only reach entities later, in
                    // updateCaches.
                    String dataSourceName = (String) element.getProperty(
                        "datasource");
                    _rowCacheManager.storeRow(dataSourceName, element);
                }
                catch (NoSuchItemException e) {
                    Object[] args = {
                        e.getMessage()};
                    ErrorMessages.println("E0045", ErrorMessages.E0045, args);
                }
            }
            else {
                Object[] args = {
                    type};
                WarningMessages.println("W0012", WarningMessages.W0012, args);
            }
        }
        Utility.appletDebug(0, "D0046", DebugMessages.D0046);
        _transactionProcessed = true;
        // After a successful refresh, later resyncs send each entity's own state change, so the
        // server can return only what changed.
        _resetStateChange = false; //entity data is intact so there is no need to reset all the listeners state.
        // Entities are filled from the row caches before the modified check, so update events see
        // the new rows.
        updateCaches();
        Entity entity;
        Collection entities = _entityMap.values();
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            entity = (Entity) i.next();
            if (entity.isModified()) {
                entity.fireUpdate();
                Object[] args = {
                    entity.getName()};
                Utility.appletDebug(0, "D0047", DebugMessages.D0047,
                                    args);
            }
        }
        _rowCacheManager.maybeNotifyUser();
    }

    /**
     * This method and the insert and delete counters return 0 for an entity that is not
     * registered.
     */
    public int getNumEntityUpdates(String entityName, String dataSource) {
        Entity entity = (Entity) _entityMap.get(Utility.generateKey(entityName,
            dataSource));
        if (entity == null) {
            return 0;
        }
        return entity.getNumRowsChanged();
    }

    public int getNumEntityDeletes(String entityName, String dataSource) {
        Entity entity = (Entity) _entityMap.get(Utility.generateKey(entityName,
            dataSource));
        if (entity == null) {
            return 0;
        }
        return entity.getNumRowsDeleted();
    }

    public int getNumEntityInserts(String entityName, String dataSource) {
        Entity entity = (Entity) _entityMap.get(Utility.generateKey(entityName,
            dataSource));
        if (entity == null) {
            return 0;
        }
        return entity.getNumRowsInserted();
    }

    /**
     * Runs after all refresh elements are stored, so each row cache holds the complete set of rows
     * received.
     */
    protected void updateCaches() {
        Map rowCacheMap = _rowCacheManager.getRowCacheMap();
        Iterator i;
        RowCache nextRowCache;
        Collection rowCaches = rowCacheMap.values();
        i = rowCaches.iterator();
        while (i.hasNext()) {
            nextRowCache = (RowCache) i.next();
            updateRowCache(nextRowCache);
        }
    }

    /**
     * For each cached serial, every entity on the same data source that holds it gets the row, and
     * a serial no entity holds is dropped from the cache; the work grows as serials times
     * entities.
     */
    protected void updateRowCache(RowCache rowCache) {
        Entity entity;
        Collection entities = _entityMap.values();
        Iterator j;
        Integer[] serialList = rowCache.getRowIDs();
        String dataSourceName = rowCache.getDataSourceName();
        Integer serial;
        boolean serialInUse;
        for (int i = 0; i < serialList.length; i++) {
            serial = serialList[i];
            j = entities.iterator();
            serialInUse = false;
            while (j.hasNext()) {
                entity = (Entity) j.next();
                if (dataSourceName.equals(entity.getDataSourceName()) &&
                    entity.containsSerial(serial)) {
                    serialInUse = true;
                    entity.storeRow(serial, rowCache.getRow(serial));
                }
            }
            if (!serialInUse) {
                rowCache.removeRow(serial);
            }
        }
        Utility.appletDebug(0, "",
                            rowCache.getDataSourceName() + ": TOTAL ROW CACHE SIZE: " +
                            rowCache.size());
    }

    /**
     * Sets _resetStateChange so the next resync requests full data rather than changes since a
     * state the client no longer holds.
     */
    protected synchronized void flushData() {
        ClientLogger.log(2, "Flushing data ... ");
        _rowCacheManager.flushData();
        Entity entity;
        Collection entities = _entityMap.values();
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            entity = (Entity) i.next();
            entity.flushData();
        }
        _resetStateChange = true;
        ClientLogger.log(2, "Data flushed.");
    }

    /**
     * Looks up the entity by name and data source from the Nova and passes it to the worker chosen
     * by the refresh mode; failures are logged per element, so the rest of the refresh carries on.
     */
    protected synchronized void storeEntityData(Nova entityNova) {
        if (entityNova == null) {
            return;
        }
        Entity entity;
        Object[] args = {
            entityNova};
        Utility.appletDebug(4, "D0048", DebugMessages.D0048, args); //Possible LOT OF TRACE happens here
        try {
            String name = (String) entityNova.getProperty("name");
            String dataSource = (String) entityNova.getProperty("datasource");
            entity = (Entity) _entityMap.get(Utility.generateKey(name,
                dataSource));
            if (entity == null) {
                return;
            }
            getEntityUpdaterWorker().updateEntity(entityNova, entity);
        }
        catch (NoSuchItemException e) {
            Object[] obs = {
                e.getMessage()};
            ErrorMessages.println("E0047", ErrorMessages.E0047, obs);
            return;
        }
        catch (ClassCastException e) {
            Object[] obs = {
                e.getMessage()};
            ErrorMessages.println("E0070", ErrorMessages.E0070, obs);
            ClientLogger.logException(e);
        }
        catch (Exception e) {
            Object[] obs = {
                e.getMessage()};
            ErrorMessages.println("E0094", ErrorMessages.E0094, obs);
            ClientLogger.logException(e);
        }
        Utility.appletDebug(1, "D0049", DebugMessages.D0049);
    }

    /**
     * An existing entity is shared between listeners, and _resetStateChange makes the next resync
     * fetch full data for every entity, so a new listener gets a complete first load.
     */
    public synchronized Entity addEntityListener(String entityName,
        String dataSource,
        DataListener listener) {
        Object[] args = {
            entityName, listener};
        Utility.appletDebug(8, "D0050", DebugMessages.D0050, args);
        // keyed as storeEntityData and getEntityRowData look it up, also for a query's entity whose
        // name already ends in "@" + dataSource
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(entityKeyName);
        if (entity == null) {
            entity = new Entity(entityName, dataSource);
        }
        _entityMap.put(entityKeyName, entity);
        entity.addDataListener(listener);
        _resetStateChange = true;
        return entity;
    }

    /**
     * The entity is dropped from the registry when its last data listener goes, and polling stops
     * once none remain.
     */
    public synchronized void removeEntityListener(String entityName,
        String dataSource,
        DataListener listener) {
        if (entityName == null || listener == null) {
            return;
        }
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(entityKeyName);
        if (entity != null) {
            Object[] args = {
                entityName, listener};
            Utility.appletDebug(1, "D0051", DebugMessages.D0051, args);
            entity.removeDataListener(listener);
            if (entity.getNumListeners() == 0) {
                _entityMap.remove(entityKeyName);
            }
        }
        if (_entityMap.size() == 0 && _RefreshThread != null) {
            //no point continuing with the refresh thread if no entities are listening for data
            _RefreshThread.die();
        }
    }

    /**
     * Only attaches to an entity already registered through addEntityListener; otherwise it logs
     * W0019 and does nothing.
     */
    public synchronized void addEntityMessageListener(String entityName,
        String dataSource,
        MessageListener listener) {
        if (entityName == null || dataSource == null || listener == null) {
            return;
        }
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(entityKeyName);
        if (entity == null) {
            Object[] args = {
                entityKeyName};
            WarningMessages.println("W0019", WarningMessages.W0019, args);
            return;
        }
        entity.addMessageListener(listener);
    }

    public synchronized void removeEntityMessageListener(String entityName,
        String dataSource,
        MessageListener listener) {
        if (entityName == null || listener == null) {
            return;
        }
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(Utility.generateKey(entityName,
            dataSource));
        if (entity != null) {
            Object[] args = {
                entityKeyName, listener};
            entity.removeMessageListener(listener);
        }
    }

    /**
     * Returns null and logs E0048 when the entity is not registered.
     */
    public Nova getEntityRowData(String entityName, String dataSource) {
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(entityKeyName);
        if (entity == null) {
            Object[] args = {
                entityKeyName};
            ErrorMessages.println("E0048", ErrorMessages.E0048, args);
            return null;
        }
        return entity.getRowNova();
    }

    /**
     * Return the view information associated with an entity. 
     */
    public String getEntityView(String entityName, String dataSource) {
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity) _entityMap.get(entityKeyName);
        if (entity != null) {
            return entity.getView();
        }
        return null;
    }

    /**
     * Marking the previous resync complete and forcing this one means the data is flushed and
     * fetched again in full, even if a resync is under way.
     */
    public void actionPerformed(ActionEvent ae) {
        _lastResyncCompleted = true;
        resync(true);
    }

    /**
     * Polling loop that sleeps out any rest of the refresh interval, resyncs, then sleeps a full
     * interval; _stop is checked only at the top of each pass.
     */
    public class RefreshThread
        extends Thread {
        protected boolean _stop = false;

        /**
         * Zeroing _lastResyncTime makes the next thread started resync at once, and clearing the
         * reference lets maybeStartRefreshThread create a new one.
         */
        public void die() {
            _RefreshThread = null;
            _lastResyncTime = 0;
            _stop = true;
            Utility.appletDebug(0, "D0064", DebugMessages.D0064);
        }

        public void run() {
            while (!_stop) {
                try {
                    long extraSleepTime = 0;
                    long currentTime = (new Date()).getTime();
                    long timeDifference = currentTime - _lastResyncTime;
                    // For example, with a 60000 ms interval and a resync 20000 ms ago the thread
                    // waits 40000 ms; if the last time is 0, it resyncs at once.
                    extraSleepTime = timeDifference < _refreshTime ? (
                        _refreshTime - timeDifference) : 0;
                    if (extraSleepTime > 0) {
                        Object[] args = {
                            new Long(timeDifference / 1000),
                            new Long(extraSleepTime / 1000)};
                        Utility.appletDebug(0, "D0063",
                                            DebugMessages.D0063, args);
                        try {
                            Thread.sleep(extraSleepTime);
                        }
                        catch (Exception e) {}
                    }
                    resync();
                    Thread.sleep(_refreshTime);
                }
                catch (Exception e) {
                    // Any exception in a pass flushes all cached data and the loop continues with
                    // the next pass.
                    flushData();
                }
            }
            Utility.appletDebug(0, "D0043", DebugMessages.D0043);
        }
    }

    /**
     * Row caches are prepared before entity listeners are told an update is coming.
     */
    protected void prepareForUpdate() {
        //Prepare all row caches for an update from the server
        _rowCacheManager.prepareForUpdate();
        //Prepare all entities for an update from the server
        Entity entity;
        Collection entities = _entityMap.values();
        Iterator j;
        for (j = entities.iterator(); j.hasNext(); ) {
            entity = (Entity) j.next();
            entity.firePrepareToUpdate();
        }
    }

    /**
     * return the entity display name.
     */
    public String getEntityDisplayName(String entityName, String dataSource) {
        String entityKeyName = Utility.generateKey(entityName, dataSource);
        Entity entity = (Entity)_entityMap.get(entityKeyName);
        if(entity == null) {
            return "";
        }
        return entity.getDisplayName();
    }
}
