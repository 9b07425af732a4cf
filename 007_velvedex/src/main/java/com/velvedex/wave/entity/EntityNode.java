package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.utility.NCWSimpleMutex;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.DataHolderStore;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Nodes defined to the entity management engine inherit from this class. It can
 * be extended to enhance or override the default behaviour of the view handling
 * of entities.
 */
public abstract class EntityNode
    extends
    EntityObject {

  /**
   * Set only by the constructor; it is the key used for the file name and for lookups in the
   * loader's entities map.
   */
  String name;

  boolean reeval = true;

  boolean resolved = false;

  String view;

  String _metricLabel;

  String _metricLabelDefault = "Metric:";

  String _metricShow;

  String _metricOf;

  protected boolean _updating = false;

  /**
   * Guards the check-then-initialise sequence in getData. updateNewDataHolder releases it while it
   * fetches data.
   */
  protected NCWSimpleMutex _readLock = new NCWSimpleMutex();

  /**
   * Keys are entity names held weakly: a listener disappears once its name string is no longer
   * referenced elsewhere. Initial capacity 89.
   */
  Map _dependees = new WeakHashMap( 89 );

  // eg "avg(Severity), "
  protected String _metricDef = null;

  /**
   * Maps display metric names to SQL aggregate names. Keys are case-sensitive, so "average" gives
   * no metric definition.
   */
  protected static Map _metricMap = new HashMap( 7 );
  static {
    _metricMap.put( "Average", "avg" );
    _metricMap.put( "Count", "count" );
    _metricMap.put( "Sum", "sum" );
    _metricMap.put( "Minimum", "min" );
    _metricMap.put( "Maximum", "max" );
  }

  protected int _storeType;

  protected String _group;

  protected String _fileName = null;

  protected String _displayNameSeed = null;

  /**
   * the view name that stands for the default view
   */
  public static final String DEFAULT_VIEW = "default";

  public static final String DEFAULT_ENTRY = "_de";

  /**
   * the default metric to show
   */
  public static final String DEFAULT_METRIC_SHOW = "Average";

  /**
   * the default metric field to use
   */
  public static final String DEFAULT_METRIC_OF = "Severity";

  CountTable obtainedValues = null;

  /**
   * Constructs a new entity node.
   * @param name of this entity
   * @param view the name of the view to be linked to this node. Null signifies
   *      the default view.
   * @param storeType should be one of( STYPE_PERMANENT, STYPE_TEMPORARY,
   *      STYPE_MODIFIABLE )
   */
  public EntityNode(String[] path,
                    EntityConfig config,
                    String name,
                    String view,
                    String metricLabel,
                    String metricShow,
                    String metricOf,
                    String group,
                    int storeType ) {

    super( config, path );

    this.name = name;
    // The literal view name "default" is stored as null, which means the default view.
    this.view =  DEFAULT_VIEW.equals( view ) ? null : view;

    _storeType = storeType;

    // Two columns, with entries aged by config.getMaxCountAge(). Column 0 holds the key's
    // DataHolderStore, and its count marks the entry as out of date.
    obtainedValues = new CountTable( 2,
                                     config.getMaxCountAge() );

    _metricLabel = metricLabel;
    _metricShow = metricShow;
    _metricOf = metricOf;

    if ( Utility.debug() )
      Utility.debug( 15, "EntityNode: creating new entity " + name + " in group " + group + " with view: " + view );

    // For example, "Average" and "Severity" give "avg(Severity), ". The trailing comma is kept for
    // the caller to build onto.
    _metricDef = getMetricString( metricShow, metricOf );
    _group = group;

    _fileName = getFullFileName( name );

  }

  /**
   * Returns the filter that this node represents.
   * @return The filter associated with this node.
   */
  public abstract String getFilter();

  /**
   * Constructs a new entity node.
   * @param name of this entity
   * @param view the name of the view to be linked to this node. Null signifies
   *      the default view.
   * @param storeType should be one of( STYPE_PERMANENT, STYPE_TEMPORARY,
   *      STYPE_MODIFIABLE )
   */
  public EntityNode(String[] path,
                    EntityConfig config,
                    String name,
                    String view,
                    String metricLabel,
                    String metricShow,
                    String metricOf,
                    int storeType ) {

    // Nodes built without a group get the same "<default>" name the loader gives the root group.
    this( path,
          config,
          name,
          view,
          metricLabel,
          metricShow,
          metricOf,
          "<default>",
          storeType );

  }

  /**
   * Returns the storetype of the node.
   */
  public int getStoreType() {
    return _storeType;
  }

  /**
   * Sets the storetype of the node.
   */
  public void setStoreType(int storeType) {
    _storeType = storeType;
  }

  /**
   * Gets the filename of this node. May not have the 'ent' extension.
   */
  protected String getFileName() {
    return name;
  }

  /**
   * Returns the unique OS displayname of this entity.
   */
  public String getDisplayName(String dataSource) {
    // The seed is fixed on the first call if unset, so a later change of name does not affect it.
    if ( _displayNameSeed == null ) _displayNameSeed = name;

    // The "@dataSource" suffix is added only when more than one data source is configured and the
    // system property is absent or "true". Any other value turns it off.
    if ( System.getProperty( "entitydisplayname.showosname", "true" ).equals( "true" ) ) {

      Map dataSources = NCWDataSourceFactory.getInstance().getDataSources();
      if ( dataSources.size() > 1 ) {
        return _displayNameSeed + "@" + dataSource;
      }
      else {
        return _displayNameSeed;
      }
    }
    else
      return _displayNameSeed;
  }

  /**
   * Sets the seed from which to generate the OS name
   * @param displayNameSeed eg myEntity@MyDatasource
   */
  public void setDisplayNameSeed(String displayNameSeed) {
    _displayNameSeed = displayNameSeed;
  }

  /**
   * Returns the group path of this entity.
   */
  public String[] getGroupPath() {
    return _groupPath;
  }

  public String getGroup() {
    return _group;
  }

  public void setGroup(String group) {
    _group = group;
  }

  /**
   * wakes up the listeners dependent on this entity
   */
  public void wakeUpListeners() {

    if ( Utility.debug() )
      Utility.debug( 20, "EntityNode:" + name +
                     " wakeUpListeners() waking up " + _dependees.size() + " dependees" );

    // Listeners are notified synchronously on the caller's thread. A listener that adds or removes
    // a listener on this node during the loop can trigger ConcurrentModificationException.
    Iterator iterator = _dependees.keySet().iterator();
    EntityNodeChangeEvent event = new EntityNodeChangeEvent( this );
    EntityNodeChangeListener entity = null;
    String entityName = null;

    while ( iterator.hasNext() ) {
      entityName = ( String )iterator.next();
      entity = ( EntityNodeChangeListener )_dependees.get( entityName );
      entity.stateChanged( event );
    }
  }

  /**
   * Sets the listenermap, ie for cloning
   */
  public void setListenerMap(Map dependees) {
    // The map is used as given and replaces the weak map, so the weak-key behaviour holds only if
    // the caller passes a weak map.
    _dependees = dependees;
  }

  /**
   * Adds a dependent listener.
   * @param entityName the global name of the entity from which to get events.
   */
  public void addListener(String entityName, EntityNodeChangeListener entity) {

    if ( Utility.debug() )
      Utility.debug( 20, "EntityNode:" + name + " addListener:" + name +
                     " for " + entityName );
    _dependees.put( entityName, entity );

  }

  /**
   * Removes a dependent listener.
   */
  public void removeListener(String entityName) {
    _dependees.remove( entityName );
  }

  /**
   * Gets the metric definition string for use in the back end.
   * @param metricShow The metric to display, e.g. Average.
   * @param metricOf The field the metric is calculated over.
   */
  protected String getMetricString(String metricShow,
                                   String metricOf) {

    StringBuffer buffer = new StringBuffer();
    String op = null;

    // Returns null when either argument is null or metricShow is not a key of _metricMap.
    if ( metricShow != null && metricOf != null ) {

      op = ( String )_metricMap.get( metricShow );
      if ( op == null ) return null;
      buffer.append( op ).append( "(" );
      buffer.append( metricOf )
          .append( ")" )
          .append( ", " );

      return buffer.toString();
    }
    return null;
  }

  /**
   * Getter for listeners.
   */
  Map getDependees() {
    return _dependees;
  }

  /**
   * Deletes this entity node.
   */
  public void delete() {

    if ( Utility.debug() ) {
      Utility.debug( 20, "EntityNode:delete(): preparing to delete file: " + _fileName );
    }

    try {
      // Deleting only backs up the file. The in-memory node and its listeners are left as they
      // are.
      backupFile( _fileName );
    }
    catch ( Exception Ex ) {
      Utility.printStackTrace( Ex );
    }

  }

  public String getMetricShow() {
    return _metricShow;
  }

  public String getMetricOf() {
    return _metricOf;
  }

  /**
   * Set the metric to display for this view. e.g. Average, Count...
   * @param value The metric value to use.
   */
  public void setMetricShow(String value) {
    // The derived definition is rebuilt on every change so it stays consistent with show and of.
    _metricShow = value;
    _metricDef = getMetricString( value, _metricOf );
  }

  /**
   * Specify the field against which to search for the specified Metric. e.g.
   * Severity, PortNumor...
   * @param value The field to search on.
   */
  public void setMetricOf(String value) {
    _metricOf = value;
    _metricDef = getMetricString( _metricShow, value );
  }

  /**
   * Sets the default label to associate with this Node's Metric to display.
   */
  public void setMetricLabel(String label) {
    _metricLabel = label;
  }

  public String getMetricLabel() {
    if ( _metricLabel == null ) return _metricLabelDefault;
    else return _metricLabel;
  }

  /**
   * Gets the file extension for this node, eg ".ent"
   */
  protected String getFileExtension() {
    return ".ent";
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the maxSeverity attribute of the EntityNode object
   * @param userName the name of the user from which to get the information.
   * @param dataSource the name of a required datasource. If null, the datasource
   *      is insignificant
   *      ( ie the first one found ).
   */

  public int getMaxValue(String userName, String dataSource) {
    return getData( userName, dataSource ).getMaxSeverity();
  }

  /**
   * Returns the metric attribute of the EntityNode object
   * @param userName the name of the user from which to get the information.
   * @param dataSource the name of a required datasource. If null, the datasource
   *      is insignificant
   *      ( ie the first one found ).
   */
  public int getMetricValue(String userName, String dataSource) {
    return getData( userName, dataSource ).getMetric();
  }

  /**
   * Returns the minSeverity attribute of the EntityNode object
   * @param userName the name of the user from which to get the information.
   * @param dataSource the name of a required datasource. If null, the datasource
   *      is insignificant
   *      ( ie the first one found ).
   */
  public int getMinValue(String userName, String dataSource) {
    return getData( userName, dataSource ).getMinSeverity();
  }

  /**
   * Returns the weighted distribution of this node.
   * @param userName the name of the user from which to get the information.
   * @param dataSource the name of a required datasource. If null, the datasource
   *      is insignificant
   *      ( ie the first one found ).
   */
  public int[] getDistribution(String userName, String dataSource) {
    return getData( userName, dataSource ).getDistribution();
  }

  /**
   * Returns the datatypes held in this combined object.
   * @param userName the name of the user from which to get the information.
   * @param dataSource the name of a required datasource. If null, the datasource
   *      is insignificant
   *      ( ie the first one found ).
   */
  public DataHolder getDataValue(String userName, String dataSource) {
    return getData( userName, dataSource );
  }

  protected NCWSimpleMutex getReadLock() {
    return _readLock;
  }

  /**
   * @return a reference to the datastructure to be read...can mutate
   */
  public DataHolder getData(String userName, String dataSource) {

    // Data is cached per user filter and data source. Users who share a filter share one entry.
    String userFilter = getConfigResource().getFilter( userName );
    String key = Utility.generateKey( userFilter, dataSource );

    DataHolder dataHolder = null;

    try {
      try {
        // If the wait is interrupted, an empty holder is returned. The finally block still
        // releases a lock that was not taken.
        getReadLock().acquire();
      }
      catch ( InterruptedException IEx ) {
        Utility.printStackTrace( IEx );
        return new DataHolder();
      }

      // check if  dataHolder is intialised
      if ( isInitialised( key ) == false ) {
        // A new key is filled in while the lock is held. A key that exists but is out of date is
        // refreshed only if no refresh is already running.
        doInitialiseDataHolder( userName, dataSource, userFilter, key );
      }
      else if ( isSmudged( key ) && isUpdating() == false ) {
        updateNewDataHolder( userName, dataSource, userFilter, key );
      }
    }
    catch ( Exception e ) {
      Utility.printStackTrace( e );
      Utility.debug( 9, "EntityNode:getData: Cannot release the entity '" +
                     getName() + "' locked by user '" + userName + "' during runtime, it will be forced to released!" );
    }
    finally {
      getReadLock().release();
    }

    // Read outside the lock so callers do not block on a refresh; they may get the previous holder
    // while a new one is being filled.
    dataHolder = getCurrentEntityHolder( key );

    return dataHolder;
  }

  /**
   * Responsible for initialising the current datastructure for the passed in user,
   * and dataSource.
   */
  protected void doInitialiseDataHolder(String userName, String dataSource, String userFilter, String key) {

    initData( userName, dataSource, userFilter, key );
    // mutate the state of the data store.
    setUpdating( false );
    desmudge( key );
  }

  protected void updateNewDataHolder(String userName, String dataSource, String userFilter, String key) {

    // The lock is released during the backend fetch so other readers can get the current holder.
    // Its matching acquire happens before getData's finally release.
    setUpdating( true );
    getReadLock().release();

    updateData( userName, dataSource, userFilter, key );

    try {
      getReadLock().acquire();
    }
    catch ( InterruptedException IEx ) {
      Utility.printStackTrace( IEx );
    }

    setUpdating( false );
    desmudge( key );

  }

  protected CountTable getObtainedValues() {
    return obtainedValues;
  }

  /**
   * sets the count of the User to zero.
   * @param key indicates the user in a user dataSource key
   */
  protected void desmudge(String key) {
    // A zero count is what isSmudged treats as up to date.
    getObtainedValues().zero( key );
  }

  /**
   * may be overridden by subclasses to provide each datastructure
   * relavant to its implementation.
   */
  protected void initData(String userName, String dataSource, String userFilter, String key) {

    DataHolderStore dataStoreHolder = new DataHolderStore();

    // The store must be registered before updateData, because getNextEntityHolder and
    // incrementDataHolder look it up by key.
    insertUser( key, dataStoreHolder );
    updateData( userName, dataSource, userFilter, key );
  }

  protected void updateData( String userName, String dataSource, String userFilter, String key ) {

    DataHolder dataHolder = null;

    dataHolder = getNextEntityHolder( key );

    updateDataHolder( dataHolder, userFilter, dataSource );

    incrementDataHolder( key );

  }

  /**
   * Increments the updateCount on the current dataHolder
   */
  protected void incrementDataHolder( String key ) {

    DataHolderStore store = ( DataHolderStore ) getObtainedValues().getColumn( key, 0 );

    if ( store != null )
      store.increment();
  }

  /**
   * updates the passed in dataholder with the new details.
   */
  protected void updateDataHolder( DataHolder dataHolder,
                                   String userFilter,
                                   String dataSource) {

    try {
      getConfigResource().getStatusSummary( userFilter,
                                            getFilter(),
                                            getMetricDefinition(),
                                            dataSource,
                                            dataHolder );
    }
    catch ( Exception Ex ) {
      Utility.printStackTrace( Ex );
    }
  }

  /**
   * Returns a the sql definition that outlines the metric to be gathered for
   * this node.
   */
  protected String getMetricDefinition() {
    return _metricDef;
  }

  /**
   * gets the next datastruct holder. Leave this at function as
   * it will be accessed by subclasses.
   */
  protected DataHolder getNextEntityHolder( String key ) {

    DataHolderStore store = ( DataHolderStore ) getObtainedValues().getColumn( key, 0 );

    // If no store exists for the key, a throwaway store is created. The caller then updates a
    // holder that is never stored.
    if ( store == null ) {
      store = new DataHolderStore();
    }

    return store.getNextDataHolder();
  }

  /**
   * get the current holder whos state is valid. The holder may be in the
   * process
   * of being updated, which means that that instance of this holder is now about
   * to become the current holder.
   */
  protected DataHolder getCurrentEntityHolder( String key ) {

    DataHolderStore store = ( DataHolderStore ) getObtainedValues().getColumn( key, 0 );

    if ( store == null ) {
      store = new DataHolderStore();
    }

    return store.getCurrentDataHolder();
  }

  /**
   * Get the associated filter resource for this entity.
   */
  protected EntityConfig getConfigResource() {
    return _configResource;
  }

  /** mutates the obtained values of this entity */
  public void smudge() {

    // Marks every cached key as out of date at once. Each key is refreshed lazily on its next
    // getData.
    obtainedValues.updateIncrementAll();

  }

  /**
   * does a user exist
   */
  protected boolean isInitialised(String key) {
    return getObtainedValues().containsKey( key );
  }

  /**
   * is user's data structure out of date
   */
  protected boolean isSmudged(String key) {
    return getObtainedValues().getCount( key ) > 0;
  }

  /**
   * Called to resolve any interdependances of this node. Called from EntityEngine
   * object.
   * @returns true if node has been resolved correctly.
   */
  public boolean resolve() throws EntityException {
    resolved = true;

    return resolved;
  }

  /**
   * Generates the filter of this node.
   */
  abstract void generateFilter();

  /**
   * get the view that associatd with this entity.
   */
  public String getView() {
    return view;
  }

  /**
   * adds a user to this entity
   */
  protected void insertUser(String key, DataHolderStore value) {
    Object[] inserter = {
        key, value};

    obtainedValues.insert( inserter );
  }

  protected boolean isUpdating() {
    return _updating;
  }

  protected void setUpdating(boolean updating) {

    _updating = updating;

  }

  /**
   * replaces the existing consisting of the key with the new specified value.
   */
  protected void updateUser(String key, DataHolder value) {
    // This overwrites column 0, where other methods expect a DataHolderStore, with a DataHolder,
    // and then marks the entry as up to date.
    obtainedValues.setColumn( key, 0, value );
    obtainedValues.zero( key );
  }
}
