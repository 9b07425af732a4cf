/*
 * Keeps the server-wide registry of entities and entity groups, and answers value, view, filter
 * and query requests for them. An entity is either a filter expression over the alerts.status
 * table or a list of other entity names. The private constructor runs once, through the static
 * instance. It registers handlers and listeners, has a WaveEntityFactory and an EntityLoader fill
 * the shared entnodes and _groups maps, resolves each node, and wires each dependent entity to the
 * entities it lists. Batch methods that take a Vector parse each string with WAVEDataParser, check
 * each entity child, and feed the typed addEntity, modifyEntity and deleteEntity overloads,
 * returning error text that is empty on success. Changes notify listening entities through
 * modifyListeners, save to the group file or the entity's own storage by store type, and queue a
 * "resync all" command, while a background thread re-marks everything for evaluation every
 * timeToSleep seconds.
 */
package com.velvedex.wave.entity;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionEventDispatcher;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWMonitorBoxQueryRequest;
import com.velvedex.ncw.datasource.NCWMonitorBoxQueryResult;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.modules.actions.PortletData;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.ncw.utility.LoopCmdListener;
import com.velvedex.ncw.utility.LoopRegister;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserChangeEvent;
import com.velvedex.wave.acl.UserChangeListener;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.configmanager.ConfigData;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Singleton reached through getInstance(). The add, modify and single-entity delete methods are
 * synchronized on this engine, while the read methods and the Vector batch methods are not; the
 * batch methods take the lock only inside the overloads they call.
 */
public class EntityEngine implements
    EntityResource, Runnable,
    UserChangeListener,
    EntityConfig, EntityMessages, EntityConstants, CommandConstants,
    NCWConnectionListener,
    NCWEntityConstants,
    NCOServletConstants, LoopCmdListener {
    //~ Static fields/initializers ---------------------------------------------

    protected static final int _ACTION_UPDATE = 0;
    /**
     * Action codes for modifyListeners: _ACTION_UPDATE (0) calls stateChanged on each listener,
     * and any other value, this one included, takes the default branch. That branch makes each
     * listener drop the changed entity's name.
     */
    protected static final int _ACTION_DELETE = 1;
    /**
     * Number of passes modifyListeners makes over a listener map when iteration throws
     * ConcurrentModificationException; the tenth failure raises an EntityException instead of a
     * further pass.
     */
    protected static final int _MAX_WAKEUP_RETRIES = 10;
    /**
     * Shared command queue; createEntityResyncCommand adds one "resync all" command to it after
     * every modify and every delete.
     */
    private CommandQueue _commandQueue = CommandQueue.getInstance();
    /**
     * Entity name to EntityNode map for every loaded entity. It is created in init with 89 buckets
     * and the same object is handed to WaveEntityFactory and to EntityLoader.loadEntities; lookups
     * throughout this class read it directly.
     */
    Hashtable entnodes;
    //~ Instance fields --------------------------------------------------------

    protected static final String _IEF = "Invalid entity filter.";
    /**
     * User registry: getFilter and buildFilteredQuery read per-user filters from it, and this
     * engine registers as its change listener in init and unregisters in stop.
     */
    private UserBox _userBox;
    /**
     * Cached engine-wide default view name. getEntityView fills it lazily from getDefaultView, and
     * setDefaultView(String) overwrites it.
     */
    String defaultview;
    /**
     * Data source name to cached distribution query request. Entries are written by
     * formBaseDistributionQuery when a connection comes up or on first use in getStatusSummary,
     * and each request is then reused and changed under its own lock.
     */
    private Hashtable _baseQueryDist = new Hashtable();
    /**
     * Creates, modifies and stores entity nodes. Every add and modify overload delegates to it and
     * gets back an EntityChange carrying the node and its listener map.
     */
    protected EntityFactory entityFactory = null;
    /**
     * Built in init around the factory, and used once there to fill entnodes and _groups from the
     * entity directory.
     */
    protected EntityLoader entityLoader = null;
    /**
     * Seconds between refresh passes in run(); init replaces it with getSleepTime(), which keeps
     * it at 1 or above, and run multiplies it by 1000 for Thread.sleep.
     */
    int timeToSleep = 10;
    int maxNodeAge = 10; // = 100 / timeToSleep;

    // The maximum node age is this metric divided by the sleep time (at least 3).
    private static int _nodeAgeMetric = 100;
    /**
     * Source of View objects; buildFilteredQuery asks it for the view whose field list and sort
     * statement shape the SQL text.
     */
    ViewBox viewbox;
    /**
     * Group name to EntityGroup map, the same object the factory and loader receive. The root
     * group is keyed "<default>", and null or empty group names fall back to it throughout this
     * class.
     */
    protected Map _groups = null;
    private static final String _BASEFIELDS_STRING = "Severity,Acknowledged,";
    /**
     * MessageFormat pattern whose {0} receives the view's field list, so Severity and Acknowledged
     * always lead the select list: fields "Node,Summary" give
     * "Severity,Acknowledged,Node,Summary".
     */
    private static final String _ALLFIELDS_EXPRESSION = "Severity,Acknowledged,"
            + "{0}";
    /** Expression to create sql query. 0 - substitute field list 1 - substitute
     * filter 2 - substitute ordering */
    public static final String FILTERED_QUERY_EXPRESSSION =
            "select {0} from alerts.status where ( {1} ) {2};";
    /** Expression to create sql query 0 - substitute field list 1 - substitute
     * filter 2 - substitute userfilter 3 - substitute ordering */
    public static final String AND_FILTERED_QUERY_EXPRESSSION =
            "select {0} from alerts.status where ( ({1}) and ({2}) ) {3};";
    /** Expression to create sql query 0 - substitute field list 1 - substitute
     * ordering */
    public static final String UNFILTERED_QUERY_EXPRESSSION =
            "select {0} from alerts.status {1};";

    /**
     * Read once from the ee.entitydir file property at class initialization. Static fields
     * initialize in textual order, so this one is set before the static instance further down runs
     * the constructor.
     */
    protected static final String _baseEntitiesDir =
            WebtopProps.getInstance().getFileProperty("ee.entitydir");
    /**
     * Address of the alerts.status table, used to look up field descriptors in isValidMetricOf and
     * to test field existence in getFieldsThatExist.
     */
    protected static final NCWTableReference _tableRef =
            new NCWTableReference("alerts", "status");
    /**
     * Gives the locale-specific translators from the "entities" bundle used for
     * NoSuchEntityException texts; the overloads without a locale pass null.
     */
    protected NCWTranslatorFactory _tranFactory =
            NCWTranslatorFactory.getInstance();

    //~ Constructors -----------------------------------------------------------

    /** Creates a new instance of EntityEngine */
    private EntityEngine() {
        // Registers this engine with the loop register as a LoopCmdListener (stopLoop is its
        // handler) before init loads the entities. All instance field initializers, including
        // runner and stopped declared further down the class, have already run when this body
        // starts.
        LoopRegister.getInstance().addLoopCmdListener(this);
        init();
    }

    //~ Static fields/initializers ---------------------------------------------

    private static EntityEngine instance = new EntityEngine();
    /**
     * Background refresh thread. It is set only by start() and never cleared, so only the first
     * start() call creates a thread.
     */
    Thread runner;

    //~ Methods ----------------------------------------------------------------

    public static EntityEngine getInstance() {
        // The single instance is built during class initialization, after the static fields
        // declared above it (_nodeAgeMetric, _baseEntitiesDir, _tableRef) hold their values, so
        // init can use them.
        return instance;
    }

    /**
     * Startup order matters. Sleep time and node age come first, then the maps, the user listener
     * and the factory, then loading, then resolveAll to drop broken nodes, and only then
     * initListeners, so dependency wiring sees only resolved nodes. An exception in the try block
     * is logged and skips the remaining steps, but the portlet registration after the block still
     * runs.
     */
    public void init()
    {
        try {
            AutoAdminXMLRPCServer _xmlrpc =
                    AutoAdminXMLRPCServer.getInstance();
            _xmlrpc.addHandler("entity", this);
            // Sleep time is read before the node age because the age is derived from it: with the
            // default 10 seconds, genMaxNodeAge gives 100 / 10 = 10.
            timeToSleep = getSleepTime();
            maxNodeAge = genMaxNodeAge(timeToSleep);

            if (Utility.debug()) {
                Utility.debug(20, "EntityEngine:init: Using timeToSleep: "
                        + timeToSleep);
            }

            viewbox = ViewBox.getInstance();
            entnodes = new Hashtable(89);
            _groups = new HashMap(89);
            _userBox = UserBox.getInstance();
            _userBox.addUserChangeListener(this);
            this.timeToSleep = timeToSleep;
            // The factory gets the same entnodes and _groups objects this engine reads, so these
            // maps must exist before it is created; the default store option is set on it before
            // any entity is loaded.
            entityFactory = new WaveEntityFactory(entnodes, this, _groups);
            entityFactory.setDefaultStoreOption(getDefaultStorageOption());

            // Times creating the loader and loading the entities as two jobs on one ClockCard,
            // which is closed after both.
            ClockCard entityCard = new ClockCard("EntityEngineStuff");
            String entityCardId = "Create entityLoader";
            entityCard.startJob(entityCardId);
            entityLoader = new EntityLoader(entityFactory);
            entityCard.endJob(entityCardId);
            entityCard.startJob("LoadEntities");
            entityLoader.loadEntities(entnodes, _groups);
            entityCard.endJob("LoadEntities");
            entityCard.closeCard();

            // An empty group map is only logged; later calls that need "<default>", such as
            // getDefaultView, then log their own error and return an empty value.
            if (_groups.size() == 0) {
                LogFile.println("No Entity groups found.");
            }
            // Resolution runs before listener wiring so that nodes removed as corrupt or circular
            // are never registered as listeners.
            resolveAll();
            initListeners();

        } catch (FileNotFoundException fnfe) {
            Utility.debug(1, "FNFE in EE Startup");
            Utility.printStackTrace(fnfe);
        } catch (IOException ioe) {
            Utility.debug(1, "IOE in EE Startup");
            Utility.printStackTrace(ioe);
        } catch (Exception ioe) {
            Utility.debug(1, "E in EE Startup");
            Utility.printStackTrace(ioe);
        }

        // Portlet support for entities
        PortletData pt = PortletData.getPortletObject();
        // Runs even when loading failed above, publishing the sorted non-transient entity names to
        // the portlet data under "Entities".
        String[] s = getEntityNames();
        pt.add("Entities", s);
    }

    /** Gets entity group */
    public String getEntityGroup(String entityName)
            throws NoSuchEntityException {
        // Passes a null locale, which only affects the language of the NoSuchEntityException text.
        return getEntityGroup(entityName, null);
    }

    /** Gets entity group */
    public String getEntityGroup(
            String entityName, Locale locale)
            throws NoSuchEntityException {
        EntityNode entity = null;

        // A null name and an unknown name both raise NoSuchEntityException. The key is
        // error.noname for null and error.entitycorrupted, with the name substituted, for an
        // unknown entity; each has an English fallback text.
        if ((entityName != null)
                && ((entity = (EntityNode) entnodes.get(entityName)) != null)) {

            return entity.getGroup();
        } else {
            NCWTranslator translator = _tranFactory
                    .getTranslator(locale, "entities");
            throw new NoSuchEntityException(entityName == null
                    ? translator.str("error.noname", "No name specified")
                    : translator.format(
                            "error.entitycorrupted", "Entity {0} corrupted",
                                new String[] { entityName }));
        }
    }

    /** Gets all the groups */
    public String[] getGroups() {
        return getGroups(true);
    }

    /** get all the groups */
    public String[] getGroups(boolean includeDefaultGroup) {
        int size = _groups.size();
        // Copies the keys of _groups into an array sized to the map and sorts it, so the root key
        // "<default>" appears when that group exists; an empty map gives an empty array.
        String[] groups = (String[]) _groups.keySet().toArray(
                new String[size]);
        groups = Utility.sortStringArray(groups);

        return groups;
    }

    protected int getDefaultStorageOption()
    {
        // Maps the entity.defaultstore system property to an index into ENTITY_STORE_OPTIONS. The
        // first option, an absent property, an empty value or an unknown value gives 0, and the
        // second option gives 1. In saveEntities a 1 saves the entity through node.save(), while
        // any other value rewrites its group file.
        String storeageOption = System.getProperty(
                "entity.defaultstore", ENTITY_STORE_OPTIONS[0]);

        if ((storeageOption == null) || (storeageOption.length() == 0)) {
            LogFile.println("Entity: unknown default store type defaulting to "
                    + ENTITY_STORE_OPTIONS[0]);

            return 0;
        } else if (ENTITY_STORE_OPTIONS[0].equals(storeageOption)) {
            return 0;
        } else if (ENTITY_STORE_OPTIONS[1].equals(storeageOption)) {
            return 1;
        } else {
            LogFile.println("Entity: unknown default store type defaulting to "
                    + ENTITY_STORE_OPTIONS[0]);

            return 0;
        }
    }

    protected int genMaxNodeAge(int sleepTime) {
        // Divides _nodeAgeMetric (100) by the sleep time in floating point, truncates, and clamps
        // to at least 3. Sleep 10 gives 10, sleep 30 gives 3.33 then 3, sleep 40 gives 2.5 then 2
        // then 3, and sleep 1 gives 100. getSleepTime keeps the divisor at 1 or above.
        int maxAge = (int) ((float) _nodeAgeMetric / sleepTime);

        if (maxAge < 3) {
            return 3;
        } else {
            return maxAge;
        }
    }

    protected int getSleepTime() {
        int sleepTime = 10;

        try {
            // Integer.getInteger reads the entity.refresh.sleeptime system property and returns 10
            // when it is absent or not a valid integer; the catch is a second fallback to 10.
            // Values below 1, such as 0 or -5, are raised to 1, so the run loop never sleeps zero
            // seconds and genMaxNodeAge never divides by zero.
            sleepTime = Integer.getInteger("entity.refresh.sleeptime", 10)
                    .intValue();
        } catch (Exception Ex) {
            sleepTime = 10;
        }

        if (sleepTime < 1) {
            return 1;
        } else {
            return sleepTime;
        }
    }

    public String getBasePath() {
        return _baseEntitiesDir;
    }

    public boolean hasGroup(String groupName)
    {
        // The addEntity overloads turn null or empty names into "<default>" before calling here,
        // so the explicit NullPointerException only fires for other callers.
        if (groupName == null) {
            throw new NullPointerException();
        }

        if (_groups.containsKey(groupName)) {
            return true;
        } else {
            return false;
        }
    }

    public void connectionEvent(NCWConnectionEvent connectionEvent) {
        // Only CONNECTION_UP events are handled. Each time a data source connects, a new
        // distribution request is built and replaces any cached one under that source's name;
        // failures are logged and the event is otherwise ignored.
        if (connectionEvent.getType() == NCWConnectionEvent.CONNECTION_UP) {
            try {
                NCWDataSource dataSource = (NCWDataSource) connectionEvent
                        .getSource();
                formBaseDistributionQuery(dataSource); // create distribution
                                                       // query for datasource
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    protected NCWMonitorBoxQueryRequest formBaseDistributionQuery(
            NCWDataSource dataSource)
            throws Exception {
        // Builds a cachable distribution request that carries the data source's configured colors,
        // and caches it under the data source name. If reading the config fails, including a
        // ClassCastException for a config that is not an NCWOSConfig, the error is logged and
        // nothing is cached, yet the request is still returned. getStatusSummary then builds a new
        // one on its next call for that source.
        NCWMonitorBoxQueryRequest request = new NCWMonitorBoxQueryRequest();
        request.getResultOptions().setCachable(true);

        try {
            request
                    .setColors(((NCWOSConfig) dataSource.getDataSourceConfig())
                            .getColors());
            _baseQueryDist.put(dataSource.getName(), request);

        } catch (NCWDataSourceException e) {
            Utility.printStackTrace(e);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return request;
    }

    /**
     * Returns the node age limit computed in init from the sleep time; it does not change after
     * startup.
     */
    public int getMaxCountAge() {
        if (Utility.debug()) {
            Utility.debug(20, "EntityEngine:getMaxCountAge: Using max age of : "
                    + maxNodeAge);
        }

        return maxNodeAge;
    }

    void resolveAll() {
        // Resolves each node. A node whose resolution throws is logged as corrupt (ENTITY_CORRUPT)
        // or, for any other exception type, as a circular reference, and is removed. Removing from
        // the Hashtable while walking its elements() Enumeration does not throw, because that
        // enumeration is not fail-fast, so the walk goes on over the remaining nodes.
        Enumeration i = entnodes.elements();

        while (i.hasMoreElements()) {
            EntityNode e = (EntityNode) i.nextElement();

            try {
                e.resolve();
            } catch (EntityException EntEx) {
                int exceptType = EntEx.getExceptionType();

                if (exceptType == EntityException.ENTITY_CORRUPT) {
                    LogFile.println("The entity: " + e.getName()
                            + " is corrupt.");
                } else {
                    LogFile.println("The entity: " + e.getName()
                            + " contains a circular reference.");
                }

                entnodes.remove(e.getName());
            }
        }
    }

    protected void initListeners() {
        // First pass: each dependent entity registers itself through addDependees as a listener on
        // every entity it names, so changes to those entities reach it. getFilter is called on
        // every node along the way.
        Enumeration elements = entnodes.elements();
        Map listeners = null;
        String[] dependancies = null;

        // connect dependent entities to the entities they depend on
        while (elements.hasMoreElements()) {
            EntityNode entity = (EntityNode) elements.nextElement();
            entity.getFilter();

            if (entity instanceof EntityDepend) {
                dependancies = ((EntityDepend) entity).getDependencies();
                addDependees(dependancies, (EntityDepend) entity);
            }
        }

        // Second pass: this engine subscribes to connection events of every data source in the
        // factory's list, so connectionEvent builds each source's distribution query when it comes
        // up. Each listed source must be an NCWConnectionEventDispatcher for the cast to succeed.
        Collection dataSources = NCWDataSourceFactory.getInstance().
                                getDataSourcesList();

        Iterator i = dataSources.iterator();

        while (i.hasNext()) {
            NCWConnectionEventDispatcher dataSource =
                    (NCWConnectionEventDispatcher) i.next();
            dataSource.addConnectionListener(this);
        }
    }

    /**
     * For each listed name, looks up that entity and adds the dependent to it as a listener under
     * the dependent's own name, so later changes reach it through modifyListeners. Example: when D
     * depends on [A, B], both A and B gain listener "D". Precondition: dependsList is non-null and
     * every name in it is a loaded entity.
     */
    protected void addDependees(String[] dependsList, EntityDepend entity) {
        if (Utility.debug()) {
            Utility.debug(20, "EntityEngine:addDependees: adding "
                    + dependsList.length + " for " + entity.getName());
        }

        int len = dependsList.length;
        EntityNode dependee = null;

        for (int i = 0; i < len; i++) {
            dependee = (EntityNode) entnodes.get(dependsList[i]);
            dependee.addListener(entity.getName(), entity);
        }
    }

    /**
     * Group-aware filtered add. Null or empty group names become "<default>". For an unknown
     * group, handleAddToNoExistantGroup either creates it as a subgroup of the root (createGroup
     * true) or throws; the entity is then added, and with save true the root group and the target
     * group are written. The closing block also calls saveAll on the target group whenever save is
     * true, for known and new groups alike.
     */
    public synchronized void addEntity(
            String groupName,
            String entityName, String filter, String view, String metricLabel,
                String metricShow, String metricOf, int storeType,
                boolean createGroup, boolean save, boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName + " to group " + groupName);
        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        pt.add("Entities", entityName);

        if ((groupName == null) || (groupName.length() == 0)) { // No group given, so use the default group
            groupName = "<default>";
        }

        if (!hasGroup(groupName)) {
            handleAddToNoExistantGroup(groupName, createGroup, save);
            addEntity(
                    groupName, entityName, filter, view, metricLabel,
                        metricShow, metricOf, storeType, isTransient);

            /*
             * The default root group has to be saved always
             */
            if (save) {
                try {
                    this.saveGroup("<default>");
                } catch (Exception Ex) {
                    Utility.printStackTrace(Ex);
                }
            }

            // The group is read again after creation because handleAddToNoExistantGroup puts it
            // into _groups only when the root group exists; otherwise group stays null and no
            // saveAll happens.
            EntityGroup group = (EntityGroup) _groups.get(groupName);

            if ((group != null) && save) {
                group.saveAll();
            }
        } else {
            addEntity(
                    groupName, entityName, filter, view, metricLabel,
                        metricShow, metricOf, storeType, isTransient);
        }

        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if ((group != null) && save) {
            group.saveAll();
        }
    }

    /**
     * Creates a missing group only when createGroup is true: it becomes a subgroup of "<default>",
     * saved when save is true, and is put into _groups. Errors during creation are logged, not
     * rethrown, so the caller goes on, and the following addEntity adds without a group path if
     * the group is still absent. With createGroup false it throws EntityException naming the
     * group.
     */
    protected void handleAddToNoExistantGroup(
            String groupName, boolean createGroup, boolean save)
            throws EntityException {
        if (createGroup) {
            EntityGroup group = (EntityGroup) _groups.get("<default>");

            try {
                if (group == null) {
                } else {
                    EntityGroup newGroup = group.addSubGroup(
                            groupName, true, save);
                    _groups.put(groupName, newGroup);
                }
            } catch (IOException IOEx) {
                LogFile.println(
                        "Error saving file : " + IOEx.getMessage());
            } catch (Exception Ex) {
                Utility.printStackTrace(Ex);
            }

            return;
        }

        throw new EntityException(
                "No Such Entity Group " + groupName);
    }

    /**
     * Delegates to the factory. With a null group name, or a name not in _groups, the entity is
     * added without a group path; otherwise the group's relative path and the group name are
     * passed along.
     */
    public synchronized void addEntity(
            String group, String entityName, String filter, String view,
                String metricLabel, String metricShow, String metricOf,
                int storeType, boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName + " to group " + group);
        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        pt.add("Entities", entityName);

        if (group == null) {
            entityFactory.addEntity(
                    entityName, filter, view, metricLabel, metricShow, metricOf,
                        true, storeType, isTransient);

        } else {
            EntityGroup egroup = (EntityGroup) _groups.get(group);

            if (egroup == null) {
                entityFactory.addEntity(
                        entityName, filter, view, metricLabel, metricShow,
                            metricOf, true, storeType, isTransient);

            } else {
                // A one-element path that differs from the group name is rewritten to the group
                // name. For group "Ops", path ["x"] becomes ["Ops"] and path ["Ops"] is kept,
                // while longer paths pass unchanged.
                String[] path = egroup.getRelativePath();

                if ((path != null) && (path.length == 1)
                        && !group.equals(path[0])) {
                    path[0] = group;
                }

                entityFactory.addEntity(
                        path, entityName, filter, view, metricLabel, metricShow,
                            metricOf, group, true, storeType, isTransient);
            }
        }
    }

    /**
     * A null name means the root group "<default>". An unknown group raises EntityException, and a
     * group whose member array is null gives an empty array; otherwise the members come back
     * sorted.
     */
    public String[] getEntitiesInGroup(String groupName)
            throws EntityException {
        EntityGroup group = null;
        String[] groupMembers = null;

        if (groupName == null) {
            groupName = "<default>";
        }

        group = (EntityGroup) _groups.get(groupName);

        if (group == null) {
            throw new EntityException("No group exists with the name "
                    + groupName);
        } else {
            groupMembers = group.getMemberStringArray();

            if (groupMembers != null) {
                return Utility.sortStringArray(groupMembers);
            } else {
                return new String[0];
            }
        }
    }

    /**
     * Ungrouped filtered add: passes a null group, so the 9-argument overload adds the entity
     * without a group path.
     */
    public synchronized void addEntity(
            String entityName, String filter, String view, String metricLabel,
                String metricShow, String metricOf, int storeType,
                boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName);
        addEntity(
                null, entityName, filter, view, metricLabel, metricShow,
                    metricOf, storeType, isTransient);
    }

    protected void wakeUp(Map dependees)
            throws EntityException
    {
    }

    /** Checks if an entity exists. */
    public boolean entityExists(String entityName) {
        // Membership test against entnodes only, false for a null name; entities held only in a
        // session's transiententities map are not found here.
        return (entityName != null) && (entnodes.get(entityName) != null);
    }

    /**
     * Dependent counterpart of the 11-argument filtered overload, with the same group
     * normalization, creation and saving steps, for an entity built from a list of other entity
     * names.
     */
    public synchronized void addEntity(
            String groupName, String entityName, String[] depends, String view,
                String metricLabel, String metricShow, String metricOf,
                int storeType, boolean createGroup, boolean save,
                boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName + " to group " + groupName);
        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        pt.add("Entities", entityName);

        if ((groupName == null) || (groupName.length() == 0)) { // No group given, so use the default group
            groupName = "<default>";
        }

        if (!hasGroup(groupName)) {
            handleAddToNoExistantGroup(groupName, createGroup, save);
            addEntity(
                    groupName, entityName, depends, view, metricLabel,
                        metricShow, metricOf, storeType, isTransient);

            /*
             * The default root group has to be saved always
             */
            if (save) {
                try {
                    this.saveGroup("<default>");
                } catch (Exception Ex) {
                    Utility.printStackTrace(Ex);
                }
            }

            EntityGroup group = (EntityGroup) _groups.get(groupName);

            if ((group != null) && save) {
                group.saveAll();
            }
        } else {
            addEntity(
                    groupName, entityName, depends, view, metricLabel,
                        metricShow, metricOf, storeType, isTransient);
        }

        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if ((group != null) && save) {
            group.saveAll();
        }
    }

    /**
     * Ungrouped dependent add through the 9-argument overload, with a null group.
     */
    public synchronized void addEntity(
            String entityName, String[] depends, String view,
                String metricLabel, String metricShow, String metricOf,
                int storeType, boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName);
        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        pt.add("Entities", entityName);
        this.addEntity(
                null, entityName, depends, view, metricLabel, metricShow,
                    metricOf, storeType, isTransient);
    }

    public synchronized void addEntity(
            String group, String entityName, String[] depends, String view,
                String metricLabel, String metricShow, String metricOf,
                int storeType, boolean isTransient)
                throws CantModifyEntityException, EntityException {
        LogFile.println("Add Entity " + entityName + " to group " + group);
        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        pt.add("Entities", entityName);

        EntityDepend newEntity = null;
        EntityChange change = null;

        if (Utility.debug()) {
            Utility.debug(20, "EntityEngine:addEntity( dependant ): "
                    + entityName);
        }

        if (group == null) {
            change = entityFactory.addEntity(
                    entityName, depends, view, metricLabel, metricShow,
                        metricOf, true, storeType, isTransient);
        } else {
            EntityGroup egroup = (EntityGroup) _groups.get(group);

            if (egroup == null) {
                change = entityFactory.addEntity(
                        entityName, depends, view, metricLabel, metricShow,
                            metricOf, true, storeType, isTransient);
            } else {
                String[] path = egroup.getRelativePath();

                if ((path != null) && (path.length == 1)
                        && !group.equals(path[0])) {
                    path[0] = group;
                }

                change = entityFactory.addEntity(
                        path, entityName, depends, view, metricLabel,
                            metricShow, metricOf, group, true, storeType,
                            isTransient);
            }
        }

        // The cast requires the factory to return an EntityDepend for a depends list. The new node
        // then registers as a listener on each entity it depends on, so changes to those entities
        // wake it.
        newEntity = (EntityDepend) change.getNode();

        // register the new entity as a listener of the entities it depends on
        addDependees(depends, newEntity);
    }

    /**
     * Linear scan of the group's sorted member list. An unknown group passes EntityException up to
     * the caller, and entityName must be non-null because equals is called on it.
     */
    public boolean entityExistsInGroup(String groupName, String entityName)
            throws EntityException {
        String[] e = getEntitiesInGroup(groupName);

        for (int i = 0; i < e.length; i++) {
            if (entityName.equals(e[i])) {
                return true;
            }
        }

        return false;
    }

    public String getViewName(Nova subnova) {
        // get the view name
        String viewName = null;

        // A missing view property falls back to getDefaultView, which is the root group's view or
        // "" when the root group is missing.
        try {
            viewName = (String) subnova.getProperty("view");
        } catch (NoSuchItemException ne) {
            viewName = getDefaultView();
        }

        return viewName;
    }

    /** Returns the first name in the list that is not an existing entity, or null. */
    public String validListArray(String[] listArray) {
        // Stops at the first unknown name: for ["A","B","C"] where only B is unknown it returns
        // "B". An empty array, or one where every name exists, gives null, which callers read as a
        // valid list.
        String entityname = null;

        for (int l = 0; l < listArray.length; l++) {
            if (!entityExists(listArray[l])) {
                entityname = listArray[l];
                break;
            }
        }

        return entityname;
    }

    /**
     * Null or empty names are rejected at once. Otherwise the field's descriptor is read from the
     * default data source's alerts.status table, and only field types 0, 1 and 6 pass. Any
     * exception, including a ClassCastException when the default source is not relational or a
     * failed lookup, is logged and counts as invalid.
     */
    private boolean isValidMetricOf(String name) {
        if (name == null) {
            return false;
        }

        if (name.length() == 0) {
            return false;
        }

        try {
            NCWRelationalDataSource dataSource =
                    (NCWRelationalDataSource) NCWDataSourceFactory.getInstance().
                        getDefaultDataSource();
            NCWFieldDes fieldDes = dataSource.getFieldDescriptor(
                    new NCWFieldAddress(_tableRef, name));
            int fieldType = fieldDes.getFieldType();

            switch (fieldType) {
                case 0:
                case 1:
                case 6:
                    return true;
            }
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }

            LogFile.println("EntityEngine.isValidMetric() caught exception "
                    + e.getMessage());
        }

        return false;
    }

    /**
     * Each string parses to a group node whose name defaults to "<default>". Each child names an
     * entity that must exist and belong to that group, and its view, metric label and metricOf are
     * checked before the filter (type "entity") or the "|"-separated list (any other type) is
     * applied. The entity keeps its current store type and is saved afterwards. A
     * NoSuchItemException or ParseException reaching the outer handler ends the whole batch.
     */
    public String modifyEntity(Vector entitydata) {
        Nova nova = null; // group
        Nova subnova = null; // entity
        WAVEDataParser _wdp = null;
        String data = "";
        Enumeration children = null;
        String entityName = "";
        String groupName = "";

        String metricLabel = "";
        String metricShow = "";
        String metricOf = "";
        String type = "";
        String filter = "";
        String[] listArray = new String[0];
        String list = "";
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        EntityGroup group = null;

        String viewName = null;

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {
                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                try {

                    groupName = (String) nova.getProperty("name");
                } catch (NoSuchItemException ne) {
                    groupName = "<default>";
                }

                group = (EntityGroup) _groups.get(groupName);

                if (group == null) {
                    sb.append("\nCannot modify entity in group "
                            + groupName
                            + " - the group does not exist");
                } else {
                    children = nova.getNova();

                    while (children.hasMoreElements()) {
                        subnova = (Nova) children.nextElement();
                        type = subnova.getType();

                        // A child without a name, metriclabel, metricshow or metricof property
                        // throws NoSuchItemException from getProperty. That exception is caught
                        // only outside the loops, so the remaining children and strings are not
                        // processed.
                        entityName = (String) subnova.getProperty("name");

                        try {
                            if (!entityExists(entityName)
                                    || !entityExistsInGroup(
                                        groupName, entityName)) {
                                sb.append("\nCannot modify entity "+entityName+" - does not exist in group "+ groupName);
                                continue;
                            }
                        } catch (EntityException pe) {
                            sb.append("\nCannot modify entity "

                                + entityName + " - " + pe.getMessage());

                        }

                        // check the view
                        viewName = getViewName(subnova);

                        if (!(viewName == null)
                                && !ConfigData.validateData(
                                    "views", viewName)) {
                            sb.append("\nCannot modify entity "
                                    + entityName
                                    + " - view "
                                    + viewName
                                    + " does not exist");
                            continue;
                        }

                        // check metric label
                        metricLabel = (String) subnova.getProperty(
                                "metriclabel");

                        if (!Utility.validateNameString(metricLabel)) {
                            sb.append("\nCannot modify entity "+entityName+" - metric label is not valid");
                            continue;
                        }

                        metricShow = (String) subnova.getProperty("metricshow");
                        metricOf = (String) subnova.getProperty("metricof");

                        if (!isValidMetricOf(metricOf)) {
                            sb.append("\nCannot modify entity " + entityName+ " - metricOf is not valid");
                            continue;
                        }

                        try {
                            if (type.equals("entity")) { // get the filter
                                try {
                                    filter = (String) subnova.getProperty(
                                            "filter");

                                    if (filter.equals("")) {
                                        sb.append("\nCannot modify entity "+entityName+" - filter cannot be empty");
                                        continue;
                                    }
                                } catch (NoSuchItemException ne) {
                                    sb.append("\nCannot modify entity "+entityName+" - filter must be provided");
                                    continue;
                                }

                                // getStoreType is evaluated first so the entity keeps the store it
                                // already had, and false keeps it non-transient.
                                this.modifyEntity(
                                    entityName, filter, viewName, metricLabel, metricShow, metricOf, getStoreType(
                                        entityName), false);
                            } else { // get the entities
                                try {
                                    list = (String) subnova.getProperty("list");

                                    if (list.equals("")) {
                                        sb.append("\nCannot modify entity "+entityName+" - list cannot be empty");
                                        continue;
                                    }
                                } catch (NoSuchItemException ne) {
                                    sb.append("\nCannot modify entity "+entityName+" - list must be provided");
                                    continue;
                                }

                                // Splits on "|", so "A|B" becomes ["A","B"]; each name must
                                // already be an entity, as validListArray checks.
                                listArray = Utility.listToStrings(list, "|");
                                tmp = validListArray(listArray);

                                if (tmp == null) {
                                    this.modifyEntity(entityName, listArray,viewName,metricLabel,metricShow,metricOf,
                                                getStoreType(entityName),
                                                false);
                                } else {
                                    sb.append(
                                            "\nCannot modify entity "
                                            + entityName
                                            + " - dependent entity "
                                            + tmp
                                            + " does not exist");
                                    continue;
                                }
                            }
                            // Saves after either kind of modify; saveEntities chooses between the
                            // entity's own storage and its group file by store type.
                            this.saveEntities(entityName);
                        } catch (EntityException pe) {
                            sb.append(
                                    "\nCannot modify entity "
                                    + entityName
                                    + " - "
                                    + pe.getMessage());
                        } catch (NoSuchEntityException nse) {
                            sb.append(
                                    "\nCannot modify entity "
                                    + entityName
                                    + " - "
                                    + nse.getMessage());
                        } catch (CantModifyEntityException cmee) {
                            sb.append(
                                    "\nCannot modify entity "
                                    + entityName
                                    + " - "
                                    + cmee.getMessage());
                        } catch (java.io.IOException pe) {
                            sb.append(
                                    "\nCannot modify entity "
                                    + entityName
                                    + " - "
                                    + pe.getMessage());
                        }
                    }
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append("\nCannot modify entity " + entityName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append("\nCannot modify entity " + entityName + " - " + pe1.getMessage());
        }

        // Errors build up as lines that each start with a newline. If there are any, they are
        // logged with a "WAAPI: " prefix and "Error" is put in front, so a single failure yields
        // "Error" followed by its newline-led message, and success yields an empty string.
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        return sb.toString();
    }

    /** Modifies an entity - filtered. */
    public synchronized void modifyEntity(
            String entityName, String filter, String view, String metricLabel,
                String metricShow,
            String metricOf, int storeType, boolean isTransient)
        throws NoSuchEntityException, EntityException {
        LogFile.println("Modify Entity " + entityName);

        Map listeners = null;
        EntityNode entity = null;
        EntityChange change = null;

        if (Utility.debug()) {
            Utility.debug(20, "=================================================================");
            Utility.debug(20, "EntityEngine:modifyEntity( filtered ): "
                    + entityName);
        }

        // The factory returns an EntityChange holding the updated node and the map of entities
        // listening to it. Those listeners receive stateChanged through wakeUpListeners, and a
        // resync command is queued last.
        change = entityFactory.modifyEntity(
                entityName, filter, view, metricLabel, metricShow, metricOf,
                    storeType, isTransient);
        listeners = change.getListeners();
        entity = change.getNode();
        wakeUpListeners(listeners, entity);

        createEntityResyncCommand();
    }

    /** Modifies an entity - depends. */
    public synchronized void modifyEntity(
            String entityName, String[] depends, String view, String metricLabel,
                String metricShow,
            String metricOf, int storeType, boolean isTransient)
        throws NoSuchEntityException, CantModifyEntityException, EntityException {
        LogFile.println("Modify Entity " + entityName);

        EntityChange change = null;
        EntityDepend entitytotest = null;
        Map listeners = null;

        // Both branches make the same factory call and read the same results; the debug branch
        // only adds trace output around them.
        if (Utility.debug()) {
            Utility.debug(20, "=================================================================");
            Utility.debug(20, "EntityEngine:modifyEntity( dependent ):"
                    + entityName);

            change = entityFactory.modifyEntity(
                    entityName, depends, view, metricLabel, metricShow,
                        metricOf, storeType, isTransient);
            Utility.debug(
                    20, "EntityEngine:modifyEntity( dependent ): got EntityChange "
                    + change);
            entitytotest = (EntityDepend) change.getNode();
            listeners = change.getListeners();

            Utility.debug(
                    20, "EntityEngine:modifyEntity( dependent ): got ent and listeners");
            Utility.debug(
                    20, "EntityEngine:modifyEntity( dependent ): new entity name"
                    + entitytotest.getName());
            Utility.debug(
                    20, "EntityEngine:modifyEntity( dependent ): with "
                    + depends.length + " depends");

        } else {
            change = entityFactory.modifyEntity(
                    entityName, depends, view, metricLabel, metricShow, metricOf,
                        storeType, isTransient);
            entitytotest = (EntityDepend) change.getNode();
            listeners = change.getListeners();
        }

        // Registers the modified entity as a listener on every entity in its new depends list,
        // then wakes the entities that listen to it and queues a resync.
        addDependees(depends, entitytotest);
        wakeUpListeners(listeners, entitytotest);
        createEntityResyncCommand();
    }

    /** Gets the storage type for an entity. */
    public int getStoreType(String entityName) throws NoSuchEntityException {
        return getStoreType(entityName, null);
    }

    /** Gets the storage type for an entity. */
    public int getStoreType(
            String entityName, Locale locale)
            throws NoSuchEntityException {
        // A null name and an unknown name both raise NoSuchEntityException with localized text
        // (error.noname or error.entitynotfound). Otherwise returns the node's store type, which
        // can be -1 until saveEntities replaces it with the factory default.
        if (entityName == null) {
            NCWTranslator translator = _tranFactory
                    .getTranslator(locale, "entities");
            throw new NoSuchEntityException(translator
                    .str("error.noname", "No name specified"));
        }

        EntityNode node = (EntityNode) entnodes.get(entityName);

        if (node == null) {
            NCWTranslator translator = _tranFactory
                    .getTranslator(locale, "entities");
            throw new NoSuchEntityException(translator
                    .format("error.entitynotfound", "No entity called {0}", new String[] { entityName}));
        }

        return node.getStoreType();
    }

    /**
     * Detaches a removed entity from the listener links in two directions. First, each entity
     * named in listeners is told through modifyListeners to remove the changed entity's name.
     * Then, if the changed entity is a dependent one, each entity it depended on removes it as a
     * listener. Example: when D depends on A and has listener E, both E and A are told to remove
     * "D". Every name involved must still be in entnodes.
     */
    protected void removeListeners(
            Map listeners,
            EntityNode changedEntity)
            throws EntityException {
        if (Utility.debug()) {
            Utility.debug(20, "EntityEngine:removeListeners for : "
                    + changedEntity.getName());
        }

        String[] depends = null;
        EntityNode entity = null;
        int len = 0;

        modifyListeners(listeners, changedEntity, _ACTION_DELETE);

        if (changedEntity instanceof EntityDepend) {
            if (Utility.debug()) {
                Utility.debug(
                        20, "EntityEngine:removeListeners removing depends..");
            }

            depends = ((EntityDepend) changedEntity).getDependencies();
            len = depends.length;

            for (int i = 0; i < len; i++) {
                entity = (EntityNode) entnodes.get(depends[i]);

                if (Utility.debug()) {
                    Utility.debug(
                            20, "EntityEngine:depends ..." + entity.getName());
                }
                entity.removeListener(changedEntity.getName());
            }
        }
    }

    /**
     * Walks the listener names. For _ACTION_UPDATE it calls stateChanged with one shared event;
     * for any other action each listener removes the changed entity's name. If the map changes
     * during iteration, the walk restarts from the first key, so earlier listeners may be told
     * twice. After 10 failed passes, an EntityException of type 2 reports that not every dependent
     * entity was updated. The listeners map must be non-null, and each name in it must be a loaded
     * entity.
     */
    protected void modifyListeners(
            Map listeners,
            EntityNode changedEntity, int action)
            throws EntityException
    {
        if (Utility.debug()) {
            Utility.debug(20, "EntityEngine:modifyListeners: modifying ....\n\n");

            if (listeners.size() == 0) {
                Utility.debug(
                        20, "EntityEngine:modifyListeners: no LISTENERS to "
                        + changedEntity.getName());
            } else {
                Utility.debug(
                        20, "EntityEngine:modifyListeners: "
                        + changedEntity.getName() + " has " + listeners.size()
                        + " listeners.");
            }
        }

        Iterator iterator = null;
        EntityNodeChangeListener entity = null;
        EntityNode entNode = null;
        String dependees = null;
        int retries = 0;
        // One event object is built once and reused for every listener and every retry pass.
        EntityNodeChangeEvent event = new EntityNodeChangeEvent(
                changedEntity);

        while (retries < _MAX_WAKEUP_RETRIES) {
            iterator = listeners.keySet().iterator();

            try {
                while (iterator.hasNext()) {
                    dependees = (String) iterator.next();

                    switch (action) {
                        case _ACTION_UPDATE:

                            entity = (EntityNodeChangeListener) entnodes.get(
                                    dependees);

                            if (Utility.debug()) {
                                Utility.debug(
                                        20, "modifyListeners: "
                                        + "telling: " + dependees
                                        + " to update.");
                            }

                            entity.stateChanged(event);
                            break;

                        default:
                            entNode = (EntityNode) entnodes.get(
                                    dependees);

                            if (Utility.debug()) {
                                Utility.debug(
                                        20, "modifyListeners: "
                                        + "telling: " + dependees
                                        + " to remove listener.");
                            }

                            entNode.removeListener(changedEntity.getName());
                            break;
                    }
                }

                break;
            } catch (ConcurrentModificationException CCME) {
                // retries counts failed passes from 0 to 9; this check fires on the tenth failure,
                // before the counter would reach the limit that ends the while loop.
                if (retries == _MAX_WAKEUP_RETRIES - 1) {
                    throw new EntityException(
                            "Max retries limit reached dependant entities have not all been updated",
                                2);
                }
                retries++;
            }
        }
    }

    protected void wakeUpListeners(Map listeners, EntityNode changedEntity)
            throws EntityException {
        modifyListeners(listeners, changedEntity, _ACTION_UPDATE);
    }

    /**
     * Deletes an entity even if other entities depend on it. Returns the maps
     * and the entities that depend on the deleted entity.
     */
    public synchronized Vector deleteEntityForced(String entityName)
            throws EntityException {
        LogFile.println("Warning!! - Forced Delete Entity " + entityName);
        if (Utility.debug()) {
            Utility.debug(20, "=================================================================");
            Utility.debug(20, "EntityEngine:deleteEntityForced:" + entityName);
        }

        // The entity must exist. Its store type and group are read first, and the result vector is
        // built before removal: element 0 holds the names of maps from MapBox that use the entity,
        // and element 1 the names of dependent entities, which is null when nothing depends on it.
        EntityNode en = (EntityNode) entnodes.get(entityName);
        int storeType = en.getStoreType();
        String groupName = en.getGroup();
        EntityGroup group = (EntityGroup) _groups.get(groupName);
        Vector deps = new Vector();
        String[] maps = MapBox.getInstance().getMapsUsingEntity(entityName);
        String[] entityDependees = this.getDependentEntities(entityName);
        deps.add(maps);
        deps.add(entityDependees);

        // Unlike deleteEntity, this makes no check for dependent entities. The node leaves the map
        // and its group and is detached from listeners, then stored by type: 0 rewrites the group
        // file, and any other value calls the node's delete().
        entnodes.remove(entityName);
        group.removeMember(entityName);
        removeListeners(en.getDependees(), en);

        if (storeType == 0) {
            try {
                group.save();
            } catch (IOException IOEx) {
                LogFile.println("Error saving group file for " + group.getName()+ " " + IOEx.getMessage());
            }
        } else {
            en.delete();
        }

        createEntityResyncCommand();
        return deps;
    }

    /*
     * Takes in a vector of strings, each in Nova format. The Nova structure
     * is this:
     * GROUP - PROPERTY: name - string
     * - entity [optional] - PROPERTY: name - string
     *
     * A group without children is deleted itself; otherwise each listed
     * entity is force-deleted.
     *
     * Returns any errors, followed by a warning and information about the
     * maps and entities that depended on each deleted entity.
     */
    public String deleteEntityForced(Vector entitydata) {
        // Same parsing and group handling as deleteEntity(Vector), but each listed entity is
        // force-deleted. The report of what depended on it goes to a separate buffer, so it
        // appears after the errors and the warning.
        Nova nova = null; // group
        Nova subnova = null; // entity
        WAVEDataParser _wdp = null;
        String data = "";
        Enumeration children = null;
        String entityName = "";
        String groupName = "";
        String type = "";
        StringBuffer sb = new StringBuffer();
        StringBuffer dependeeSb = new StringBuffer();

        EntityGroup group = null;

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {
                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                try {

                    groupName = (String) nova.getProperty("name");

                } catch (NoSuchItemException ne) {
                    groupName = "<default>";
                }

                group = (EntityGroup) _groups.get(groupName);

                if (group == null) {

                    sb.append("\nCannot delete entity in group "
                            + groupName
                            + " - the group does not exist");

                } else {
                    Vector dependees = null;

                    children = nova.getNova();

                    if (!(children.hasMoreElements())) { // This Nova has no
                                                             // children, so
                                                             // delete the group
                        try {
                            this.processDeleteGroup(groupName);
                        } catch (NoSuchEntityException pe) {
                            sb.append(
                                    "\nCannot delete group "
                                    + groupName
                                    + " - "
                                    + pe.getMessage());
                        }
                    } else { // The group has children, so delete these
                        while (children.hasMoreElements()) {
                            try {
                                subnova = (Nova) children.nextElement();
                                type = subnova.getType();

                                entityName = (String) subnova.getProperty("name");

                                if (entityExists(entityName) && entityExistsInGroup(groupName, entityName)) {

                                    dependees = deleteEntityForced(entityName);

                                    // Element 0 holds map names and element 1 dependent entity
                                    // names. Either may be null or empty, and only a non-empty
                                    // array adds a heading and one line per name.
                                    if (!(dependees == null) && !(
                                            dependees.size() == 0)) {
                                        dependeeSb.append(
                                                "\nEntity " + entityName + " was deleted.");

                                        // Dependent maps
                                        if (!(dependees.get(0) == null)) {
                                            String[] maps = (String[]) dependees.get(0);

                                            if (!(maps.length == 0)) {
                                                dependeeSb.append(
                                                        "\nThe maps dependent on this entity: ");

                                                for (int j = 0; j
                                                        < maps.length; j++) {
                                                    dependeeSb.append(
                                                            "\n" + maps[j]);
                                                }
                                            }
                                        }
                                        // Dependent entities
                                        if (!(dependees.get(1) == null)) {
                                            String[] entities = (String[]) dependees.get(1);

                                            if (!(entities.length == 0)) {
                                                dependeeSb.append(
                                                        "\nThe entitys dependent on this entity: ");

                                                for (int j = 0; j
                                                        < entities.length; j++) {
                                                    dependeeSb.append(
                                                            "\n" + entities[j]);
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    sb.append(
                                            "\nCannot delete entity "

                                            + entityName + " - does not exist in group "

                                            + groupName);
                                }
                            } catch (EntityException pe) {
                                sb.append(
                                        "\nCannot delete entity "

                                        + entityName + " - "

                                        + pe.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append("\nCannot delete entity " + entityName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append("\nCannot delete entity " + entityName + " - " + pe1.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        // Append a warning and the dependees to the thing to be returned.
        sb.append(
                "\nWarning! Method entity.deleteEntityForced may cause system inconsistency!");
        // The warning is appended in every case, so the result is never empty. The "Error" prefix
        // is added before it only when errors occurred, giving "Error", the error lines, the
        // warning, then the dependency report.
        if (!(dependeeSb.length() == 0)) {
            sb.append("\n" + dependeeSb.toString());
            LogFile.println("WAAPI: " + dependeeSb.toString());
        }

        return sb.toString();
    }

    /*
     * Takes in a vector of strings, each in Nova format. The Nova structure
     * is this:
     * GROUP - PROPERTY: name - string
     * - entity [optional] - PROPERTY: name - string
     *
     * A group without children is deleted itself; otherwise each listed
     * entity is deleted. Returns the errors, or an empty string.
     */
    public String deleteEntity(Vector entitydata) {

        Nova nova = null; // group
        Nova subnova = null; // entity
        WAVEDataParser _wdp = null;
        String data = "";
        Enumeration children = null;
        String entityName = "";
        String groupName = "";
        String type = "";
        StringBuffer sb = new StringBuffer();

        EntityGroup group = null;

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {
                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                try {

                    groupName = (String) nova.getProperty("name");

                } catch (NoSuchItemException ne) {
                    groupName = "<default>";
                }

                group = (EntityGroup) _groups.get(groupName);

                if (group == null) {

                    sb.append(
                            "\nCannot delete entity in group "
                            + groupName
                            + " - the group does not exist");

                } else {

                    children = nova.getNova();

                    // A group element with no entity children asks for the group itself to be
                    // deleted. processDeleteGroup refuses a group that still has subgroups or
                    // members by throwing NoSuchEntityException, which becomes an error line.
                    if (!(children.hasMoreElements())) { // This Nova has no
                                                             // children, so
                                                             // delete the group
                        try {
                            this.processDeleteGroup(groupName);
                        } catch (NoSuchEntityException pe) {
                            sb.append(
                                    "\nCannot delete group "
                                    + groupName
                                    + " - "
                                    + pe.getMessage());
                        }
                    } else { // The group has children, so delete these
                        while (children.hasMoreElements()) {
                            try {
                                subnova = (Nova) children.nextElement();
                                type = subnova.getType();

                                entityName = (String) subnova.getProperty("name");

                                if (entityExists(entityName) && entityExistsInGroup(groupName, entityName)) {

                                    // Uses the checked delete, so an entity that others depend on
                                    // raises DeleteDependEntityException and is reported instead
                                    // of removed.
                                    deleteEntity(entityName);

                                } else {
                                    sb.append(
                                            "\nCannot delete entity "

                                            + entityName + " - does not exist in group "

                                            + groupName);
                                }
                            } catch (EntityException pe) {
                                sb.append(
                                        "\nCannot delete entity "

                                        + entityName + " - "

                                        + pe.getMessage());
                            } catch (DeleteDependEntityException nse) {
                                sb.append(
                                        "\nCannot delete entity "

                                        + entityName + " - "

                                        + nse.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append("\nCannot delete entity " + entityName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append("\nCannot delete entity " + entityName + " - " + pe1.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        return sb.toString();
    }

    /** Deletes an entity. */
    public synchronized void deleteEntity(
            String entityName)
        throws DeleteDependEntityException, EntityException {
        LogFile.println("Delete Entity " + entityName);

        if (Utility.debug()) {
            Utility.debug(20, "=================================================================");
            Utility.debug(20, "EntityEngine:deleteEntity:" + entityName);
        }

        // The entity must exist. Its listener map, store type and group are read first so they are
        // still at hand after the node is removed from entnodes.
        EntityNode en = (EntityNode) entnodes.get(entityName);
        Map dependees = en.getDependees();
        int storeType = en.getStoreType();
        String groupName = en.getGroup();
        EntityGroup group = (EntityGroup) _groups.get(groupName);
        String[] maps = null;
        // refuse to delete an entity that other entities depend on
        boolean hasdeps = false;

        // Scans every dependent entity's list, and any occurrence of this name blocks the delete
        // before anything is changed. Example: when D depends on [A, B], deleting A or B throws
        // DeleteDependEntityException, while deleting D goes ahead.
        Enumeration entitiesInEngine = entnodes.elements();
        while (entitiesInEngine.hasMoreElements()) {

            EntityNode checkdependencies = (EntityNode) entitiesInEngine
                    .nextElement();
            if (checkdependencies instanceof EntityDepend) {
                String[] deps = ((EntityDepend) checkdependencies)
                        .getDependencies();
                for (int j = 0; j < deps.length; j++) {
                    if (deps[j].equals(entityName)) {
                        hasdeps = true;
                    }
                }
            }

        }

        if (hasdeps) {
            throw new DeleteDependEntityException(
                    "Deleting a dependent entity");
        }

        // Portlet support
        PortletData pt = PortletData.getPortletObject();
        // The name leaves the portlet list only after the dependency check has passed.
        pt.remove("Entities", entityName);

        // Removal order: map entry, group membership, listener links, then storage (the group file
        // for store type 0, the node's own delete() otherwise), then a resync command.
        entnodes.remove(entityName);
        group.removeMember(entityName);
        removeListeners(dependees, en);

        if (storeType == 0) {
            try {
                group.save();
            } catch (IOException IOEx) {
                // A failed group save is only logged; the in-memory removal stands.
                LogFile.println(
                        "Error saving group file for "
                        + group.getName()
                        + " "
                        + IOEx.getMessage());
            }
        } else {
            en.delete();
        }

        createEntityResyncCommand();
    }

    /** Marks all entities and entity stores for re-evaluation. */
    public void setAllToEvaluate() {
        // Called on every pass of run(). Smudges every node, with per-entity debug output only
        // when debugging is on, and then every entity store held by NCWEntityStoreManager.
        Enumeration i = entnodes.elements();
        EntityNode e;

        if (Utility.debug()) {
            Utility.debug(10, "Smudging Entity Values");

            while (i.hasMoreElements()) {
                e = (EntityNode) i.nextElement();
                Utility.debug(11, "Smudging Value for " + e.getName());
                e.smudge();
            }
        } else {
            while (i.hasMoreElements()) {
                e = (EntityNode) i.nextElement();
                e.smudge();
            }
        }

        Collection entityStores = NCWEntityStoreManager
                .getInstance()
                .values();

        Iterator it = entityStores.iterator();
        NCWEntityStore entityStore;
        while (it.hasNext()) {
            entityStore = (NCWEntityStore) it.next();
            entityStore.smudge();
        }
    }

    /** Gets a transient entity for a specific user. */
    public EntityNode getUserEntity(String entityName, HttpSession session)
    {
        // Looks only in the session's "transiententities" map. A null session or a missing map
        // gives null, and only the missing-map case is logged.
        if (session == null) {
            return null;
        }

        // TransientEntityFactory registers the session's transient entities in this map
        Map transientEntities = (Map) session.getAttribute("transiententities");

        if (transientEntities != null) {
            return (EntityNode) transientEntities.get(entityName);
        } else {
            Utility.debug(1, "EntityEngine.getUserEntity() entity not found :"
                + entityName);

            return null;
        }
    }

    /**
     * Retrieves the entities an entity depends on.
     */
    public String[] getEntityDependencies(String entityName)
            throws NoSuchEntityException {
        return getEntityDependencies(entityName, null);
    }

    /**
     * Retrieves the entities an entity depends on.
     */
    public String[] getEntityDependencies(
            String entityName, Locale locale)
            throws NoSuchEntityException {
        // Returns the sorted names the entity depends on, or null for a node that is not an
        // EntityDepend, such as a filtered entity; an unknown name raises a localized
        // NoSuchEntityException.
        EntityNode en = (EntityNode) entnodes.get(entityName);

        if (en == null) {
            NCWTranslator translator = _tranFactory
                    .getTranslator(locale, "entities");
            throw new NoSuchEntityException(translator
                    .format("error.entitynotfound", "No entity called {0}", new String[] { entityName }));
        }

        if (en instanceof EntityDepend) {
            return Utility.sortStringArray(((EntityDepend) en)
                    .getDependencies());
        } else {
            return null;
        }
    }

    // Returns a string array of all of the entities which are dependent on the
    // named entity.
    // Returns null if no dependent entities exist.
    public String[] getDependentEntities(String entityName) {

        // Reverse lookup by scanning every dependent entity's list. When C depends on [A, B] and D
        // on [A], asking for A returns [C, D] sorted, and asking for C returns null rather than an
        // empty array. deleteEntityForced stores that null as element 1 of its result.
        Vector depvector = new Vector();
        String[] returnable;

        EntityNode checkdependencies;

        Enumeration entitiesInEngine = entnodes.elements();
        while (entitiesInEngine.hasMoreElements()) {

            checkdependencies = (EntityNode) entitiesInEngine.nextElement();
            if (checkdependencies instanceof EntityDepend) {
                String[] deps = ((EntityDepend) checkdependencies)
                        .getDependencies();
                if (!(deps == null)) {
                    for (int j = 0; j < deps.length; j++) {
                        if (deps[j].equals(entityName)) {
                            depvector.addElement(checkdependencies.getName());
                        }
                    }
                }
            }

        }
        if (depvector.size() == 0) {
            return null;
        }
        returnable = new String[depvector.size()];
        for (int k = 0; k < depvector.size(); k++) {
            returnable[k] = (String) depvector.elementAt(k);
        }

        return Utility.sortStringArray(returnable);

    }

    /** Gets the value of an entity for a specific user and data source. */
    public int getEntityValue(
            String userName, String entityName, String dataSourceName)
            throws NoSuchEntityException {
        // Only the shared entnodes map is consulted here, unlike the session-aware getters; the
        // node works out its maximum value for the user and data source.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        int value = entityNode.getMaxValue(userName, dataSourceName);

        if (Utility.debug()) {
            Utility.debug(
                    9, "Getting value for entity/datasource " + entityName + ": "
                    + dataSourceName + " - " + value);
        }

        return value;
    }

    /** Gets the minimum value of an entity for a specific user and data source. */
    public int getMinEntityValue(
            String userName, String entityName, String dataSourceName)
            throws NoSuchEntityException {
        // Same lookup and errors as getEntityValue, returning the node's minimum value for the
        // user and data source instead.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        int value = entityNode.getMinValue(userName, dataSourceName);

        if (Utility.debug()) {
            Utility.debug(
                    9, "Getting value for entity/datasource " + entityName + ": "
                    + dataSourceName + " - " + value);
        }

        return value;
    }

    /** Get the metric label for a specific user */
    public String getEntityMetricLabel(
            String entityName, HttpSession session)
            throws NoSuchEntityException {

        // Falls back to the session's transient entities only when session is non-null, and
        // returns "Metric:" when the node has no label.
        final String defaultLabel = "Metric:";

        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if ((entityNode == null) && (session != null)) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        String label = entityNode.getMetricLabel();

        if (label == null) {
            label = defaultLabel;
        }

        return label;
    }

    /**
     * Gets the metric value of an entity for a specific user and data source.
     */
    public int getEntityMetricValue(
            String userName, String entityName, String dataSourceName,
                HttpSession session)
            throws NoSuchEntityException {
        // Looks in the shared map first, then in the session's transient entities. getUserEntity
        // returns null for a null session, so an unknown name still ends in NoSuchEntityException.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        int value = entityNode.getMetricValue(userName, dataSourceName);

        if (Utility.debug()) {
            Utility.debug(
                    9, "Getting value for entity/datasource " + entityName + ": "
                    + dataSourceName + " - " + value);
        }

        return value;
    }

    /** Gets the actual data values for a datasource and entity. */
    public DataHolder getEntityDataValues(
            String userName, String entityName, String dataSource,
                HttpSession session)
            throws NoSuchEntityException {
        String dataSourceName = dataSource;
        DataHolder value = null;

        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity/datasource pair " + entityName + ":" + dataSourceName);
        }

        // Filtered entities fall back to their default data source
        if (((dataSourceName == null) || (dataSourceName.length() == 0))
                && (entityNode instanceof EntityFiltered)) {
            dataSourceName = ((EntityFiltered) entityNode)
                    .getDefaultDataSource();
        }

        // Dependent entities, and filtered ones given a non-empty name, receive the data source
        // name exactly as passed.
        value = entityNode.getDataValue(userName, dataSourceName);

        if (Utility.debug()) {
            Utility.debug(
                    9, "Getting value for entity/datasource " + entityName + ": "
                    + dataSourceName + " - " + value);
        }

        return value;
    }

    /**
     * Returns the node's distribution array for the user and data source; only shared entities are
     * found, not session ones.
     */
    public int[] getEntityDistribution(
            String userName, String entityName, String dataSourceName)
            throws NoSuchEntityException {
        int[] values = null;

        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        values = entityNode.getDistribution(userName, dataSourceName);

        if (Utility.debug()) {
            Utility.debug(
                    9, "Getting distribution for entity " + entityName);
        }

        return values; // return the distribution
    }

    /** Gets the filter for an entity for a specific user. */
    public String getEntityFilter(String entityName,
            HttpSession session)
            throws NoSuchEntityException {
        // Looks in the shared map first, then in the session's transient entities, and returns the
        // node's stored filter.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        return entityNode.getFilter();
    }

    /**
     * Defaults to "Average" when unset, the same default addEntityFromString uses for a missing
     * metricshow attribute.
     */
    public String getEntityMetricShowSetting(
            String entityName)
            throws NoSuchEntityException {
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {

            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        String metricShow = entityNode.getMetricShow();

        if (metricShow == null) {
            metricShow = "Average";
        }

        return metricShow;
    }

    /**
     * Defaults to "Severity" when unset, matching addEntityFromString's default for a missing
     * metricof attribute.
     */
    public String getEntityMetricOfSetting(
            String entityName)
            throws NoSuchEntityException {
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {

            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        String metricOf = entityNode.getMetricOf();

        if (metricOf == null) {
            metricOf = "Severity";
        }

        return metricOf;
    }

    /** Gets the view for an entity for a specific user. */
    public String getEntityView(String entityName, HttpSession session)
            throws NoSuchEntityException {
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        // The view is resolved in three steps: the entity's own view, then its group's default
        // view when that is non-empty, then the engine default. Example: an entity with no view,
        // in a group whose default view is "", gets the engine default.
        String view = entityNode.getView();

        if (view == null) { // fall back to the group's default view
            String groupName = entityNode.getGroup();

            // The engine default is fetched once and cached in defaultview; after that it changes
            // only through setDefaultView(String).
            if (defaultview == null) {
                defaultview = getDefaultView();
            }
            EntityGroup group = (EntityGroup) _groups.get(groupName);

            if (group == null) {
                return defaultview;
            }

            view = group.getDefaultView();

            if ((view == null) || "".equals(view)) {
                return defaultview;
            }
        }

        return view;
    }

    /** Gets the view for an entity. */
    public String getEntityViewSetting(String entityName)
            throws NoSuchEntityException {
        // Reports only the stored setting, giving "default" when unset, with none of the group or
        // engine fallbacks that getEntityView applies.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        String view = entityNode.getView();

        if (view == null) {
            view = "default";
        }

        return view;
    }

    /**
     * Compares each non-transient entity's resolved view, fallbacks included, so entities without
     * a view of their own match the default view's name. Results keep getEntityNames' sorted
     * order, and null is returned instead of an empty array when nothing matches; viewname must be
     * non-null.
     */
    public String[] getEntitiesByView(String viewname) {
        Vector returnEntities = new Vector();
        String[] returnable;

        String[] allEntities = this.getEntityNames();
        int allEntLen = allEntities.length;

        for (int i = 0; i < allEntLen; i++) {
            try {
                if (viewname.equals(this.getEntityView(allEntities[i], null))) {
                    returnEntities.addElement(allEntities[i]);
                }

            } catch (NoSuchEntityException nsee) {
                Utility.printStackTrace(nsee);
            }
        }
        int retEntSize;
        if ((retEntSize = returnEntities.size()) == 0) {
            return null;
        }
        returnable = new String[retEntSize];

        for (int j = 0; j < retEntSize; j++) {
            returnable[j] = (String) returnEntities.elementAt(j);
        }

        return returnable;

    }

    /** Gets the display name of an entity for a specific datasource and user. */
    public String getEntityDisplayName(
            String entityName, String dataSource, HttpSession session)
            throws NoSuchEntityException {
        // The node supplies its display name for the given data source; the shared map is searched
        // first, then the session's transient entities.
        if (entityName == null) {
            throw new NoSuchEntityException("No entity specified");
        }

        EntityNode entityNode = (EntityNode) entnodes.get(entityName);

        if (entityNode == null) {
            entityNode = getUserEntity(entityName, session);
        }

        if (entityNode == null) {
            throw new NoSuchEntityException(
                    "No entity called " + entityName);
        }

        return entityNode.getDisplayName(dataSource);
    }

    /**
     * Builds a plain-text report: a title, a line of stars, the default view, then each sorted
     * group with its sorted members, each on its own line indented by six spaces. A group without
     * members prints only its header, and a lookup error prints its message before moving to the
     * next group.
     */
    public String getList(Vector ignor) {
        String[] s = getGroups();
        String defaultView = getDefaultView();
        String[] e = null;
        int f;
        int y;
        String title = "\nEntity Groups hosted on the server\n";
        StringBuffer message = new StringBuffer(title);
        message.append(Utility.appendStars());
        message.append("\n\nDefault View: " + defaultView + "\n");

        for (int j = 0; j < s.length; j++) {

            message.append("\n\nGroup " + s[j]);

            try {
                e = getEntitiesInGroup(s[j]);
            } catch (EntityException ee) {
                message.append("\n" + ee.getMessage() + "\n");
                continue;
            }

            if (e.length >= 1) {
                message.append(" contains:");

                for (f = 0; f < e.length; f++) {
                    message.append("\n");

                    for (y = 0; y < 6; y++) {
                        message.append(" ");
                    }

                    message.append(e[f]);
                }
            }
        }

        return message.toString();
    }

    /** Gets a list of all the non-transient entities loaded. */
    public String[] getEntityNames() {
        // Collects the names of nodes whose getIsTransient() is false and returns them sorted;
        // transient nodes held in entnodes are left out.
        String[] returnable = null;
        List entityNames = new ArrayList();
        Enumeration entitiesInEngine;
        EntityNode node = null;
        int i = 0;
        int size = 0;

        entitiesInEngine = entnodes.elements();

        while (entitiesInEngine.hasMoreElements()) {
            node = (EntityNode) entitiesInEngine.nextElement();

            if (!node.getIsTransient()) {
                entityNames.add(node.getName());
            }
        }

        size = entityNames.size();
        returnable = new String[size];
        returnable = (String[]) entityNames.toArray(returnable);

        return Utility.sortStringArray(returnable);
    }

    /** Gets entity type: 0 for filtered, 1 for dependent, -1 otherwise */
    public int getEntityType(String entityName) {
        // instanceof is false for a missing name, so unknown names also give -1.
        // createOrReplaceEntity uses 0 to choose the filtered path when restoring an entity.
        if (entnodes.get(entityName) instanceof EntityFiltered) {
            return 0;
        } else if (entnodes.get(entityName) instanceof EntityDepend) {
            return 1;
        } else {
            return -1;
        }
    }

    /** Saves a group back to disk */
    public void saveGroup(String groupName)
            throws IOException {

        // An unknown group name is logged and the method returns without saving or throwing.
        EntityGroup saveGroup = (EntityGroup) _groups.get(groupName);

        if (saveGroup == null) {
            LogFile.println(
                    "Error trying to save group - " + groupName + " no group exists with this name.");
            return;
        }
        saveGroup.save();
    }

    public void saveGroup()
            throws IOException {
        saveGroup("<default>");
    }

    /** Saves the default entity group. */
    public void saveEntities()
            throws IOException, NoSuchEntityException {
        saveGroup();
    }

    /**
     * Saves an entity, either to its own file or to its group file depending
     * on its store type.
     */
    public void saveEntities(String entityName)
            throws IOException, NoSuchEntityException {
        // A null or empty name and an unknown name both throw NoSuchEntityException. Store type -1
        // means not yet chosen: it is replaced by the factory's default option and written back to
        // the node, so an entity added with -1 under a default option of 1 is saved through
        // node.save(). Type 0, or any value but 1, rewrites the entity's group file. An
        // IOException is logged and rethrown with the same message.
        EntityNode node = null;
        String groupName = null;
        int storeType;

        if ((entityName == null) || (entityName.length() == 0)) {
            throw new NoSuchEntityException("No Name Specified for Entity");
        }

        node = (EntityNode) entnodes.get(entityName);

        if (node == null) {
            throw new NoSuchEntityException("No Such Entity " + entityName);
        }

        try {
            storeType = node.getStoreType();

            if (storeType == -1) {
                storeType = entityFactory.getDefaultStoreOption();
                node.setStoreType(storeType);
            }

            if (storeType == 1) {
                node.save();
            } else {
                groupName = node.getGroup();
                saveGroup(groupName);
            }
        } catch (java.io.IOException e) {
            LogFile.println(
                    "Error saving entity file " + entityName);
            throw new java.io.IOException(e.getMessage());
        }

    }

    /** Gets entity data as a string. */
    public String getStringOfEntity(String entityname) {
        // Returns the node's writable text form, or null for an unknown name; session transient
        // entities are not consulted.
        EntityNode entityNode = (EntityNode) entnodes.get(entityname);

        if (entityNode != null) {
            String entityAsString = entityNode.getWritable();

            return entityAsString;
        } else {
            return null;
        }
    }

    /** Creates or replaces an entity from its definition string, using the default store type. */
    public boolean addEntityFromString(String entityString, boolean isTransient) {
        // Passes store type -1, the value that saveEntities later replaces with the factory
        // default.
        return addEntityFromString(entityString, -1, isTransient);
    }

    /**
     * Creates a new entity or overwrites an entity.
     */
    public String createOrReplaceEntity(Vector entitydata) {

        // Checks each child like addEntity(Vector), except that an existing entity is allowed. Its
        // current settings are read, it is deleted, falling back to a forced delete if the normal
        // one throws, and the new definition is added. If the add throws, the saved settings are
        // used to add the old entity back, through the filtered path when the old type was 0 and
        // the dependent path otherwise.
        Nova nova = null; // group
        Nova subnova = null; // entity
        WAVEDataParser _wdp = null;
        String data = "";
        Enumeration children = null;

        String entityName = "";
        String groupName = "";

        String metricLabel = "";
        String metricShow = "";
        String metricOf = "";
        String type = "";
        String filter = "";

        String[] listArray = new String[0];
        String list = "";
        StringBuffer sb = new StringBuffer();
        boolean listEntityExist = true;
        String tmp = null;
        EntityGroup group = null;

        String viewName = null;

        // Keep old values in case we have to restore the entity
        int oldType = 0;
        String oldGroupName = "";
        String oldMetricLabel = "";
        String oldMetricShow = "";
        String oldMetricOf = "";
        String oldFilter = "";

        String[] oldListArray = new String[0];

        String oldViewName = null;

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {

                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                try {
                    groupName = (String) nova.getProperty("name");
                } catch (NoSuchItemException ne) {
                    groupName = "<default>";
                }

                group = (EntityGroup) _groups.get(groupName);

                // An unknown group passes when its name is a valid name string, and it is created
                // later by addFilteredEntity or addDependantEntity. Unlike in addEntity(Vector),
                // spaces in a new group name are not refused here.
                if ((group == null) && !Utility.validateNameString(groupName)) {
                    sb.append(
                            "\nCannot createOrReplace entity in group "
                            + groupName
                            + " - the group name is invalid");
                } else {
                    children = nova.getNova();

                    while (children.hasMoreElements()) {
                        subnova = (Nova) children.nextElement();
                        type = subnova.getType();
                        entityName = (String) subnova.getProperty("name");

                        // get the entity Name
                        if (!Utility.validateNameString(entityName)) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - entity name is invalid");
                            continue;
                        } else { // tidy up string
                            // The name is trimmed only after validateNameString has accepted it.
                            // It must then contain no comma or colon and have at least two
                            // characters: " ab " becomes "ab", while "a" is refused.
                            entityName = entityName.trim();

                            if (entityName.indexOf(",") > -1) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName + " - Entityname cannot contain a comma");
                                continue;
                            } else if (entityName.indexOf(":") > -1) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName + " - Entityname cannot contain a colon (:)");
                                continue;
                            } else if (entityName.length() < 2) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName + " - must be more than one character long.");
                                continue;
                            }
                        }

                        // check the view
                        viewName = getViewName(subnova);

                        if (!(viewName == null)
                                && !ConfigData.validateData(
                                    "views", viewName)) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - view "

                                    + viewName + " does not exist");
                            continue;
                        }

                        // check metric label
                        metricLabel = (String) subnova.getProperty(
                                "metriclabel");

                        if (!Utility.validateNameString(metricLabel)) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - metric label is not valid");
                            continue;
                        }

                        metricShow = (String) subnova.getProperty("metricshow");
                        metricOf = (String) subnova.getProperty("metricof");

                        if (!isValidMetricOf(metricOf)) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - metricOf is not valid");
                            continue;
                        }

                        // get the filter
                        if (type.equals("entity")) {
                            try {
                                filter = (String) subnova.getProperty(
                                        "filter");

                                if (filter.equals("")) {
                                    sb.append(
                                            "\nCannot createOrReplace entity "

                                            + entityName + " - filter cannot be empty");
                                    continue;
                                }
                            } catch (NoSuchItemException ne) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName + " - filter must be provided");
                                continue;
                            }
                        } else { // get the entities
                            try {
                                list = (String) subnova.getProperty("list");

                                if (list.equals("")) {
                                    sb.append(
                                            "\nCannot createOrReplace entity "

                                            + entityName + " - list cannot be empty");
                                    continue;
                                }
                            } catch (NoSuchItemException ne) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName + " - list must be provided");
                                continue;
                            }

                            listArray = Utility.listToStrings(list, "|");
                            tmp = validListArray(listArray);

                            if (!(tmp == null)) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName

                                        + " - dependent entity " + tmp + " does not exist");
                                continue;
                            }
                        }

                        // For an existing entity, the current settings are read first so the old
                        // definition can be rebuilt if the new add fails; getEntityDependencies
                        // gives null for a filtered entity.
                        if (entityExists(entityName)) {
                            try {
                                // Get current values for this entity in case we
                                // need to restore it if it fails to create
                                oldType = this.getEntityType(entityName);
                                oldGroupName = this.getEntityGroup(entityName);
                                oldMetricLabel = this.getEntityMetricLabel(
                                        entityName, null);
                                oldMetricShow =
                                        this.getEntityMetricShowSetting(
                                            entityName);
                                oldMetricOf = this.getEntityMetricOfSetting(
                                        entityName);
                                oldFilter = this.getEntityFilter(entityName, null);
                                // The restore uses the names of the entities this one depends on.
                                oldListArray = this.getEntityDependencies(entityName);
                                oldViewName = this.getEntityView(entityName, null);
                            } catch (NoSuchEntityException e) {
                                // ignore
                            }

                            // A normal delete throws when other entities depend on this one; the
                            // forced delete then removes it anyway, and its report of dependent
                            // maps and entities is not kept.
                            try {
                                this.deleteEntity(entityName);
                            } catch (Exception e) {
                                // if a normal delete fails, a forced one is tried
                                try {
                                    this.deleteEntityForced(entityName);
                                } catch (EntityException ee) {
                                    // ignore
                                }
                            }
                        }

                        // Both helpers add, then modify with the same values, then save, using
                        // store type -1 so saveEntities picks the factory default.
                        try {
                            // Create or replace entity
                            if (type.equals("entity")) {
                                // filtered entity
                                addFilteredEntity(
                                    groupName, entityName, filter, viewName, metricLabel, metricShow, metricOf);

                            } else {
                                // dependant entity
                                addDependantEntity(
                                    groupName, listArray, entityName, viewName, metricLabel, metricShow, metricOf);
                            }

                            // On failure, restore the original entity
                        } catch (CantModifyEntityException cmee) {
                            // Every failure type below is handled the same way: the error is
                            // recorded and the old definition is added back, and a failed rebuild
                            // adds a second error line.
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - " + cmee.getMessage());

                            try {
                                if (oldType == 0) {
                                    // filtered entity
                                    addFilteredEntity(
                                        oldGroupName, entityName, oldFilter, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                } else {
                                    // dependant entity
                                    addDependantEntity(
                                        oldGroupName, oldListArray, entityName, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                }
                            } catch (Exception e) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName

                                        + " - Cannot restore entity: " + e.getMessage());
                            }
                        } catch (EntityException ee) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - " + ee.getMessage());

                            try {
                                if (oldType == 0) {
                                    // filtered entity
                                    addFilteredEntity(
                                        oldGroupName, entityName, oldFilter, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                } else {
                                    // dependant entity
                                    addDependantEntity(
                                        oldGroupName, oldListArray, entityName, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                }
                            } catch (Exception e) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName

                                        + " - Cannot restore entity: " + e.getMessage());
                            }
                        } catch (java.io.IOException ee) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - " + ee.getMessage());

                            try {
                                if (oldType == 0) {
                                    // filtered entity
                                    addFilteredEntity(
                                        oldGroupName, entityName, oldFilter, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                } else {
                                    // dependant entity
                                    addDependantEntity(
                                        oldGroupName, oldListArray, entityName, oldViewName, oldMetricLabel, oldMetricShow,
                                            oldMetricOf);
                                }
                            } catch (Exception e) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName

                                        + " - Cannot restore entity: " + e.getMessage());
                            }
                        } catch (NoSuchEntityException ee) {
                            sb.append(
                                    "\nCannot createOrReplace entity "

                                    + entityName + " - " + ee.getMessage());

                            try {
                                if (oldType == 0) {
                                    // filtered entity
                                    addFilteredEntity(
                                        oldGroupName, entityName, oldFilter, oldViewName, oldMetricLabel, oldMetricShow,
                                        oldMetricOf);
                                } else {
                                    // dependant entity
                                    addDependantEntity(
                                        oldGroupName, oldListArray, entityName, oldViewName, oldMetricLabel, oldMetricShow,
                                        oldMetricOf);
                                }
                            } catch (Exception e) {
                                sb.append(
                                        "\nCannot createOrReplace entity "

                                        + entityName

                                        + " - Cannot restore entity: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append(
                    "\nCannot createOrReplace entity " + entityName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append(
                    "\nCannot createOrReplace entity " + entityName + " - " + pe1.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        return sb.toString();
    }

    /**
     * Adds a dependent entity, creating and saving its group through the 11-argument overload when
     * the name is not in _groups. It then applies the same settings through modifyEntity, which
     * wakes listeners and queues a resync, and finally saves the entity.
     */
    public void addDependantEntity(String groupName, String[] listArray,
            String entityName, String viewName, String metricLabel,
            String metricShow, String metricOf) throws
              CantModifyEntityException, EntityException,
            java.io.IOException, NoSuchEntityException {

        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if (group == null) {
            this.addEntity(groupName, entityName, listArray, viewName, metricLabel, metricShow, metricOf, -1, true,
                    true, false);
        } else {
            this.addEntity(groupName, entityName, listArray, viewName, metricLabel, metricShow, metricOf, -1, false);
        }

        this.modifyEntity(entityName, listArray, viewName, metricLabel, metricShow, metricOf, -1, false);

        this.saveEntities(entityName);
    }

    /**
     * Filtered counterpart of addDependantEntity, with the same add, modify and save sequence.
     */
    public void addFilteredEntity(String groupName, String entityName,
            String filter, String viewName, String metricLabel,
            String metricShow, String metricOf) throws
              CantModifyEntityException, EntityException,
            java.io.IOException, NoSuchEntityException {

        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if (group == null) {
            this.addEntity(
                    groupName, entityName, filter, viewName, metricLabel, metricShow, metricOf, -1, true, true, false);
        } else {
            this.addEntity(
                    groupName, entityName, filter, viewName, metricLabel, metricShow, metricOf, -1, false);
        }

        this.modifyEntity(entityName, filter, viewName, metricLabel, metricShow, metricOf, -1, false);

        this.saveEntities(entityName);
    }

    /**
     * Adds new entities; entities that already exist are reported as errors.
     */
    public String addEntity(Vector entitydata) {
        // Each string names a group and lists entity children. A child of type "entity" needs a
        // non-empty filter, and any other type needs a non-empty "|"-separated list of existing
        // entities. A new group is accepted only when its name is valid and has no spaces,
        // entities that already exist are refused, and each added entity is then modified with the
        // same settings and saved. Errors use the same text format as modifyEntity(Vector).
        Nova nova = null; // group
        Nova subnova = null; // entity
        WAVEDataParser _wdp = null;
        String data = "";
        Enumeration children = null;

        String entityName = "";
        String groupName = "";

        String metricLabel = "";
        String metricShow = "";
        String metricOf = "";
        String type = "";
        String filter = "";

        String[] listArray = new String[0];
        String list = "";
        StringBuffer sb = new StringBuffer();
        boolean listEntityExist = true;
        String tmp = null;
        EntityGroup group = null;

        String viewName = null;

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {

                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                try {
                    groupName = (String) nova.getProperty("name");
                } catch (NoSuchItemException ne) {
                    groupName = "<default>";
                }

                group = (EntityGroup) _groups.get(groupName);

                if ((group == null)
                        && (!Utility.validateNameString(groupName) || (
                        groupName.indexOf(" ") > -1))) {
                    sb.append(
                            "\nCannot add entity in group "
                            + groupName
                            + " - the group name is invalid");
                } else {
                    children = nova.getNova();

                    while (children.hasMoreElements()) {
                        subnova = (Nova) children.nextElement();
                        type = subnova.getType();
                        entityName = (String) subnova.getProperty("name");

                        // get the entity name and check if it is in correct
                        // format
                        entityName = entityName.trim();

                        if (!Utility.validateNameString(entityName)) {
                            sb.append(
                                    "\nCannot add entity "

                                    + entityName + " - entity name is invalid");
                            continue;
                        } else {
                            // After trimming, a name with a comma or a colon, or with fewer than
                            // two characters, is refused, so " ab " is stored as "ab" while "x"
                            // fails.
                            if (entityName.indexOf(",") > -1) {
                                sb.append("\nCannot add entity "+entityName+" - Entityname cannot contain a comma");
                                continue;
                            } else if (entityName.indexOf(":") > -1) {
                                sb.append("\nCannot add entity "+entityName+" - Entityname cannot contain a colon (:)");
                                continue;
                            } else if (entityName.length() < 2) {
                                sb.append("\nCannot add entity "+entityName+" - must be more than one character long.");
                                continue;
                            }

                            if (entityExists(entityName)) {
                                sb.append("\nCannot add entity "+entityName+" - already exists");
                                continue;
                            }

                            // check the view
                            viewName = getViewName(subnova);

                            if (!(viewName == null)
                                    && !ConfigData.validateData(
                                        "views", viewName)) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - view "

                                        + viewName + " does not exist");
                                continue;
                            }

                            // check metric label
                            metricLabel =
                                    (String) subnova.getProperty("metriclabel");

                            if (!Utility.validateNameString(metricLabel)) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - metric label is not valid");
                                continue;
                            }

                            metricShow =
                                    (String) subnova.getProperty("metricshow");
                            metricOf = (String) subnova.getProperty("metricof");

                            if (!isValidMetricOf(metricOf)) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - metricOf is not valid");
                                continue;
                            }

                            try {
                                // get the filter
                                if (type.equals("entity")) {
                                    try {
                                        filter = (String) subnova.getProperty(
                                                "filter");

                                        if (filter.equals("")) {
                                            sb.append(
                                                    "\nCannot add entity "

                                                    + entityName + " - filter cannot be empty");
                                            continue;
                                        }
                                    } catch (NoSuchItemException ne) {
                                        sb.append(
                                                "\nCannot add entity "

                                                + entityName + " - filter must be provided");
                                        continue;
                                    }

                                    // group was read before the children loop, so after the first
                                    // child creates the group, later children still see null here
                                    // and also take the creating overload. There hasGroup finds
                                    // the group and the plain add runs.
                                    if (group == null) {
                                        this.addEntity(
                                                groupName, entityName, filter, viewName, metricLabel, metricShow,
                                                    metricOf, -1, true, true,
                                                    false);
                                    } else {
                                        this.addEntity(
                                                groupName, entityName, filter, viewName, metricLabel, metricShow,
                                                    metricOf, -1, false);
                                    }

                                    // The follow-up modify applies the same settings through the
                                    // modify path, which wakes listeners and queues a resync; the
                                    // add overloads do neither.
                                    this.modifyEntity(
                                        entityName, filter, viewName, metricLabel, metricShow, metricOf, -1, false);

                                } else { // get the entities
                                    try {
                                        list = (String) subnova.getProperty(
                                                "list");

                                        if (list.equals("")) {
                                            sb.append(
                                                    "\nCannot add entity "

                                                    + entityName + " - list cannot be empty");
                                            continue;
                                        }
                                    } catch (NoSuchItemException ne) {
                                        sb.append(
                                                "\nCannot add entity "

                                                + entityName + " - list must be provided");
                                        continue;
                                    }

                                    listArray = Utility.listToStrings(
                                            list, "|");
                                    tmp = validListArray(listArray);

                                    if (tmp == null) {
                                        if (group == null) {
                                            this.addEntity(
                                                    groupName, entityName, listArray, viewName, metricLabel,
                                                        metricShow, metricOf,
                                                        -1, true, true, false);
                                        } else {
                                            this.addEntity(
                                                    groupName, entityName, listArray, viewName, metricLabel,
                                                        metricShow, metricOf,
                                                        -1, false);
                                        }

                                        this.modifyEntity(
                                            entityName, listArray, viewName, metricLabel, metricShow, metricOf, -1,
                                            false);
                                    } else {
                                        sb.append(
                                                "\nCannot add entity "

                                                + entityName

                                                + " - dependent entity "

                                                + tmp + " does not exist");
                                        continue;
                                    }
                                }

                                // The entity was added with store type -1, so saveEntities sets it
                                // to the factory default before choosing where to save it.
                                this.saveEntities(entityName);
                            } catch (CantModifyEntityException cmee) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - " + cmee.getMessage());

                            } catch (EntityException ee) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - " + ee.getMessage());

                            } catch (java.io.IOException ee) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - " + ee.getMessage());
                            } catch (NoSuchEntityException ee) {
                                sb.append(
                                        "\nCannot add entity "

                                        + entityName + " - " + ee.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append(
                    "\nCannot add entity " + entityName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append(
                    "\nCannot add entity " + entityName + " - " + pe1.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        return sb.toString();
    } // addEntity

    /**
     * Sets an individual entity from its definition string: modifies the
     * entity if it exists, otherwise adds it.
     */
    public boolean addEntityFromString(
            String entityString,
                int storeType,
                boolean isTransient) {

        boolean success = false;
        ParsedElement parsedElement = new ParsedElement(entityString);
        // A type of "entity" means filtered. A type of "entitylist" means dependent, with
        // "|"-separated names. Missing metric settings take the entity loader's defaults.
        String type = parsedElement.getType();

        if (type.equals("entity")) {
            String entityName = parsedElement.getStringAttrib("name", null);
            String entityView = parsedElement.getStringAttrib("view", null);
            String entityFilter = parsedElement.getStringAttrib("filter", null);
            String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
            String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
            String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

            try {
                // Modify is tried first. Any exception, including the one for a name that does not
                // exist yet, makes it fall back to an add, and only a failing add returns false.
                this.modifyEntity(
                        entityName, entityFilter, entityView, metricLabel, metricShow, metricOf, storeType,
                        isTransient);
                success = true;
            } catch (Exception cmee) {
                try {
                    this.addEntity(
                            entityName, entityFilter, entityView, metricLabel, metricShow, metricOf, storeType,
                            isTransient);
                    success = true;
                } catch (Exception cmee2) {
                    success = false;
                    Utility.printStackTrace(cmee2);
                }
            }
        } else if (type.equals("entitylist")) {
            String entityName = parsedElement.getStringAttrib("name", null);
            String entityView = parsedElement.getStringAttrib("view", null);
            String entityDependenciesString = parsedElement.getStringAttrib(
                    "list", null);
            String metricLabel = parsedElement.getStringAttrib("metriclabel", "Metric");
            String metricShow = parsedElement.getStringAttrib("metricshow", "Average");
            String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

            try {
                this.modifyEntity(
                        entityName,
                        Utility.listToStrings(entityDependenciesString, "|"),
                        entityView, metricLabel, metricShow, metricOf, storeType,
                        isTransient);
                success = true;
            } catch (Exception cmee) {
                try {
                    this.addEntity(
                            entityName,
                            Utility.listToStrings(entityDependenciesString, "|"),
                            entityView, metricLabel, metricShow, metricOf, storeType,
                            isTransient);
                    success = true;
                } catch (Exception cmee2) {
                    success = false;
                    Utility.printStackTrace(cmee2);
                }
            }
        } else {
            // Any other element type is refused with false, and the raw string is logged only when
            // debugging is on.
            success = false;

            if (Utility.debug()) {
                Utility.debug(99, entityString);
            }
        }

        return success;
    }

    // Determine status for all elements in a user entity.
    public void getStatusSummary(
            String userFilter, String filter, String metric,
                String dataSourceName, DataHolder data) {
        // Fills data with the status distribution for a filter. It picks the named data source, or
        // the default one when the name is null or empty, and reuses that source's cached request
        // or builds one. It then sets the entity filter, user filter, metric and target holder,
        // runs the query, and copies the result holder into data. Any exception is logged and not
        // rethrown.
        try {
            NCWMonitorBoxQueryRequest request = null;
            NCWDataSource dataSource = null;

            if ((dataSourceName != null) && !"".equals(dataSourceName)) {
                dataSource = NCWDataSourceFactory.getInstance().getDataSource(
                        dataSourceName);
                request = (NCWMonitorBoxQueryRequest) _baseQueryDist.get(
                        dataSourceName);
            } else {
                dataSource =
                        NCWDataSourceFactory.getInstance().getDefaultDataSource();

                String defaultOSName = dataSource.getName();
                request = (NCWMonitorBoxQueryRequest) _baseQueryDist.get(
                        defaultOSName); // use default datasource
            }

            // No distribution query exists yet for this datasource, so create one.
            if ((request == null) && (dataSource != null)) {
                request = formBaseDistributionQuery(dataSource);
            }

            if (request != null) {
                // The cached request is shared by every caller for that data source, so setting
                // its filter, metric and holder and running the query all happen under its lock,
                // keeping concurrent callers from mixing settings.
                synchronized (request) {
                    request.setFilter(filter);
                    request.setUserFilter(userFilter); // add user filter to
                                                           // distribution request
                    request.setMetric(metric);

                    request.setDataHolder(data);
                    NCWMonitorBoxQueryResult results =
                            (NCWMonitorBoxQueryResult) dataSource.doQuery(
                                    request);
                    data.copy(results.getDataHolder());
                }

            } else {
                // Reached when no request was cached and no data source object was available to
                // build one; the failure is reported through Utility.monitor.
                Utility.monitor(1, "EntityEngine.getEntityStatus() unable to evaulate entity for datasource '"
                    + dataSourceName + "'");
            }
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
                e.printStackTrace();
            }

            LogFile.println("EntityEngine.getEntityStatus() caught exception "
                    + e.getMessage());
        }
    }

    /**
     * Direct access to the shared node map that returns null for a null name, with no session
     * lookup.
     */
    public EntityNode getEntityFromMap(
            String entityName) {
        if (entityName == null) {
            return null;
        } else {
            return (EntityNode) entnodes.get(entityName);
        }
    }

    /**
     * Sets the default view.
     */
    public void setDefaultView(String view) {
        // Updates the cached engine default used by getEntityView and the root group's stored
        // default; an absent root group leaves only the cache changed.
        defaultview = view;
        this.setDefaultView(view, "<default>");
    }

    /**
     * Each element's "name" property is a view name checked against the configured views. Valid
     * ones become the default in turn, so with several valid elements the last one wins, and an
     * element without a name ends the batch through the outer handler.
     */
    public String setDefaultView(Vector entitydata) {
        StringBuffer sb = new StringBuffer();

        String viewName = "";

        Nova nova = null;
        WAVEDataParser _wdp = null;
        String data = "";

        try {
            _wdp = new WAVEDataParser();

            for (int i = 0; i < entitydata.size(); i++) {

                data = (String) entitydata.get(i);
                nova = _wdp.parseString(data);

                viewName = (String) nova.getProperty("name");

                LogFile.println("Set Entity default view " + viewName);

                if (ConfigData.validateData("views", viewName)) {
                    this.setDefaultView(viewName);
                } else {
                    sb.append(
                            "\nCannot set default view - "

                            + viewName + " does not exist");
                }
            }
        } catch (NoSuchItemException ne1) {
            sb.append(
                    "\nCannot set default view " + viewName + " - " + ne1.getMessage());
        } catch (ParseException pe1) {
            sb.append(
                    "\nCannot aset default view " + viewName + " - " + pe1.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }

        return sb.toString();
    }

    /**
     * Unknown group names are ignored without logging.
     */
    public void setDefaultView(
            String view, String groupName) {
        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if (group == null) {
            return;
        }

        group.setDefaultView(view);
    }

    /**
     * Gets the default view.
     */
    public String getDefaultView() {
        // Reads the root group's default view; a missing root group is logged and gives "".
        EntityGroup group = (EntityGroup) _groups.get("<default>");

        if (group == null) {

            LogFile.println("Error - The default entity group does not exist!");
            return "";
        }

        return group.getDefaultView();
    }

    /**
     * Set by stop(). run() checks it before each refresh pass, so a stop takes effect after the
     * current sleep unless the thread is interrupted.
     */
    boolean stopped = false;

    /** Starts the refresh thread if it is not already running. */
    public void start() {
        // Because runner is never cleared, only the first call creates and starts the thread.
        if (runner == null) {
            runner = new Thread(this, "EntityEngine");
            runner.start();
        }
    }

    public void run() {
        // Each pass re-marks everything for evaluation, then sleeps timeToSleep seconds. An
        // interrupt ends the loop. Any other exception is logged and the next pass starts at once,
        // because an exception from setAllToEvaluate skips that pass's sleep.
        while (!stopped) {
            try {
                this.setAllToEvaluate();
                Thread.sleep(this.timeToSleep * 1000);
            } catch (InterruptedException ioe) {
                LogFile.println("WARNING EntityEngine.run(): Caught InterruptedException. Stopping thread...");
                break;
            } catch (Exception e) {
                // Recover from any exceptions and keep processing.
                LogFile.println("ERROR EntityEngine.run() Caught and recovering from exception: "
                    + e);
                Utility.printStackTrace(e);
            }
        }
    }

    /**
     * Sets the stop flag first, then interrupts the thread only for sleeps longer than 15 seconds.
     * With the default 10 seconds the thread ends after its current sleep, within 10 seconds; with
     * 20 seconds the sleep is interrupted and the loop breaks.
     */
    public void stopLoop() {
        Utility.debug(2, "Stopping EntityEngine...");
        this.stop();

        if (((this.timeToSleep * 1000) > 15000) && (runner != null)) { // Only interrupt when the sleep time is over 15 secs
            runner.interrupt();
        }
    }

    /** Stops the thread. */
    public void stop() {
        // Does not interrupt the thread, so run ends only after its current sleep; it also
        // unregisters this engine from user change events.
        this.stopped = true;
        _userBox.removeUserChangeListener(this);
    }

    public void UserChanged(UserChangeEvent event) {
        int changeType = event.getChangeType();

        switch (changeType) {
            default:
                return;
        }
    }

    /** Gets a users filter. */
    public String getFilter(final String userName) {
        // A null user name uses the filter of "[Default User]", and a user without a filter gets
        // "" rather than null.
        String filter;
        // Default user. just in case there is no user name.

        if (userName == null) {
            filter = _userBox.getUserFilter("[Default User]");
        } else {
            filter = _userBox.getUserFilter(userName);
        }

        if (filter == null) {
            return "";
        }

        return filter;
    }

    /**
     * Builds the select statement for an entity's filter combined with the
     * user's filter, using the view's fields and ordering.
     */
    public String buildFilteredQuery(
            String viewName, String entityName, String userName,
                String dataSourceName)
        throws NoSuchEntityException, EntityException, Exception {
        // Picks one of three SQL patterns by which filters are present: neither uses UNFILTERED,
        // exactly one uses FILTERED with that filter, and both use AND_FILTERED. Example: entity
        // filter "Severity > 3", user filter "Node = 'a'", fields "Node" and ordering "order by
        // Node" give "select Severity,Acknowledged,Node from alerts.status where ( (Severity > 3)
        // and (Node = 'a') ) order by Node;". Returns null when the view has no field list or sort
        // statement for the data source.
        String filteredQuery = null;
        String filter = getEntityFilter(entityName, null);
        String ordering = null;
        String userFilter = _userBox.getUserFilter(userName);
        View view = viewbox.getView(viewName);

        // The fields to include in the query come from the view.
        String fields;

        if ((fields = view.getFilteredFieldsStatement(dataSourceName)) == null) {

            return null;
        }
        // The ordering also comes from the view.
        if ((ordering = view.getFilteredSortStatement(dataSourceName)) == null) {

            return null;
        }

        Object[] fieldsArgs = new Object[1];
        fieldsArgs[0] = fields;

        // MessageFormat inserts arguments verbatim; only quotes in a pattern itself are special,
        // and these patterns contain none.
        String allFields = MessageFormat.format(_ALLFIELDS_EXPRESSION, fieldsArgs);

        if (((filter == null) || "".equals(filter))
        ) { // no filter defined
            if (((userFilter == null) || "".equals(userFilter))
            ) {
                fieldsArgs = new Object[2];
                fieldsArgs[0] = allFields;
                fieldsArgs[1] = ordering;

                filteredQuery = MessageFormat.format(UNFILTERED_QUERY_EXPRESSSION, fieldsArgs);
            } else {
                fieldsArgs = new Object[3];
                fieldsArgs[0] = allFields;
                fieldsArgs[1] = userFilter;
                fieldsArgs[2] = ordering;

                filteredQuery = MessageFormat.format(FILTERED_QUERY_EXPRESSSION, fieldsArgs);
            }
        } else { // entity filter defined
            if (((userFilter == null) || "".equals(userFilter))
            ) {
                fieldsArgs = new Object[3];
                fieldsArgs[0] = allFields;
                fieldsArgs[1] = filter;
                fieldsArgs[2] = ordering;

                filteredQuery = MessageFormat.format(FILTERED_QUERY_EXPRESSSION, fieldsArgs);
            } else {
                fieldsArgs = new Object[4];
                fieldsArgs[0] = allFields;
                fieldsArgs[1] = filter;
                fieldsArgs[2] = userFilter;
                fieldsArgs[3] = ordering;

                filteredQuery = MessageFormat.format(AND_FILTERED_QUERY_EXPRESSSION, fieldsArgs);
            }
        }

        return filteredQuery;
    }

    /** Checks to see if a group has any subgroups */
    public boolean groupHasSubGroups(String groupName) {
        // A null name answers true, which makes processDeleteGroup refuse a null group, and an
        // unknown group answers false. Otherwise any non-null subgroup array counts as having
        // subgroups.
        if (groupName == null) {
            return true;
        }

        EntityGroup group = (EntityGroup) _groups.get(groupName);

        if (group == null) {
            return false;
        }

        String[] subGroups = group.getSubGroups();

        if (subGroups != null) {
            return true;
        } else {
            return false;
        }
    }

    /** Checks to see if a group has any members */
    public boolean groupHasMembers(String groupName) {
        // An unknown group answers false because getEntitiesInGroup throws for it; a null name
        // maps to the root group there.
        try {
            return getEntitiesInGroup(groupName).length != 0;
        } catch (EntityException ee) {
            return false;
        }
    }

    /** Checks to see if a group has any parents */
    public boolean groupHasParent(String groupName) {
        // The group must exist. The answer depends on getParentGroupName finding an entry before
        // the group's name in its relative path.
        EntityGroup group = (EntityGroup) _groups.get(groupName);
        String parentGroup = getParentGroupName(groupName, group);

        if (parentGroup == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finds groupName in the group's relative path and returns the entry before it: for path
     * ["<default>", "Ops", "Db"] and name "Db" it returns "Ops". Paths of length 0 or 1 give null,
     * which processDeleteGroup turns into "<default>".
     */
    private String getParentGroupName(String groupName,
            EntityGroup group) {
        String[] relativePath = group.getRelativePath();

        if ((relativePath.length == 1) && !group.equals(relativePath[0])) {
            relativePath[0] = groupName;
        }

        String parentGroupName = null;

        if (relativePath.length > 1) {
            for (int i = 0; i < relativePath.length; i++) {
                if (relativePath[i].equals(groupName)) {
                    parentGroupName = relativePath[i - 1];
                    break;
                }
            }
        }

        return parentGroupName;
    }

    /**
     * Deletes only a group with no subgroups and no members. It is removed from its parent (the
     * root group when no parent is found), the parent is saved, the group leaves _groups, and its
     * directory contents and directory are deleted from disk. A failed parent save or file
     * deletion is only logged, while a group that is not empty raises NoSuchEntityException.
     */
    public void processDeleteGroup(
            String groupToKillName)
        throws NoSuchEntityException {

        // only empty groups can be deleted
        if (!groupHasSubGroups(groupToKillName)
                && !groupHasMembers(groupToKillName)) {
            EntityGroup groupToKill = (EntityGroup) _groups.get(
                    groupToKillName);

            // get the parent
            String parentGroupName = getParentGroupName(groupToKillName,
                    groupToKill);

            // if parent is null make the default
            if (parentGroupName == null) {
                parentGroupName = "<default>";
            }

            // Delete reference from parent
            EntityGroup parentGroup = (EntityGroup) _groups.get(
                    parentGroupName);

            parentGroup.removeSubGroup(groupToKillName);

            try {
                parentGroup.save();
            } catch (IOException ioe) {
                LogFile.println(
                        "EntityEngine: processDeleteGroup: IOException while saving group " + groupToKillName);
                Utility.debug(
                        4, "EntityEngine: processDeleteGroup: IOException while saving group " + groupToKillName);
            }

            _groups.remove(groupToKillName);


            // Now remove the actual files
            if (doDeleteGroup(groupToKill)) {
                LogFile.println(
                        "EntityEngine: processDeleteGroup: group " + groupToKillName + " successfully deleted");
                _groups.remove(groupToKillName);
            } else {
                LogFile.println(
                        "EntityEngine: processDeleteGroup: group " + groupToKillName + " NOT deleted");
            }
        } else {
            LogFile.println(
                    "EntityEngine: processDeleteGroup: Group " + groupToKillName + " is not empty: contains either subgroups or entities");
            Utility.debug(
                    4, "EntityEngine: processDeleteGroup: Group " + groupToKillName + " is not empty: contains either subgroups or entities");
            throw new NoSuchEntityException("Group "+ groupToKillName+ " is not empty: contains either subgroups or entities");
        }
    }

    /**
     * Takes the directory part of the group file path, up to and including the last "/":
     * "/base/Ops/group.file" gives "/base/Ops/". It deletes each entry listed there, then the
     * directory itself. File.delete fails on a non-empty subdirectory, so the directory then stays
     * and false is returned. A null listing, as for a missing directory, goes straight to the
     * directory delete.
     */
    private boolean doDeleteGroup(EntityGroup groupToKill) {
        boolean successful = false;
        String fileName = groupToKill.getFileName();
        String fullFileName = groupToKill.getFullFileName(fileName);
        String dirname = fullFileName.substring(0,
                fullFileName.lastIndexOf("/") + 1);

        // get the directory listing
        File file = new File(dirname);
        String[] filelist = file.list();
        if (filelist == null) {
            // the directory may have been removed externally
        } else {
            // get all the files in the directory and delete
            File delfile = null;
            for (int n = 0; n < filelist.length; n++) {
                delfile = new File(dirname + filelist[n]);
                delfile.delete();
            }
        }

        // now delete the directory
        File dir = new File(dirname);
        try {
            successful = dir.delete();
        } catch (SecurityException se) {
            LogFile.println(
                    "EntityEngine: doDeleteGroup: SecurityException attempting to delete group " + groupToKill);
        }

        return successful;
    }

    /**
     * Deletes only the group's own file instead of its directory, returning File.delete's result;
     * the result is false as well when a SecurityException is logged.
     */
    private boolean doDeleteGroupFile(EntityGroup groupToKill) { // not used at present
        boolean successful = false;
        String fileName = groupToKill.getFileName();
        String fullFileName = groupToKill.getFullFileName(fileName);

        File file = new File(fullFileName);
        try {
            successful = file.delete();
        } catch (SecurityException se) {
            LogFile.println(
                    "EntityEngine: doDeleteGroup: SecurityException attempting to delete file " + fullFileName);
        }

        return successful;
    }

    /** Queues a command to resync all entities. */
    private void createEntityResyncCommand() {
        // Called once per modify or delete, so a batch that changes three entities queues three
        // "resync all" commands.
        Command entityCommand = new Command("resync all");
        _commandQueue.addCommand(entityCommand);
    }

    /** Returns the fields that exist in the datasource's alerts.status table. */
    private String[] getFieldsThatExist(String[] fields,
            NCWRelationalDataSource dataSource) {
        // Keeps, in input order, the names whose alerts.status address exists in the given data
        // source: for [Node, Bogus, Summary] with no Bogus field it returns [Node, Summary].
        Vector actualFields = new Vector();
        for (int i = 0; i < fields.length; i++) {
            NCWFieldAddress fieldAddress = new NCWFieldAddress(_tableRef,
                    fields[i]);
            if (dataSource.fieldExists(fieldAddress)) {
                actualFields.add(fields[i]);
            }
        }
        return (String[]) actualFields.toArray(new
                String[actualFields.size()]);
    }
}
