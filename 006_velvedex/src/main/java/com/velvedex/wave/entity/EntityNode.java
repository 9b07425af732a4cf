/*
 * Caches summary data for one named entity, with one entry per user filter and data source, and
 * tells registered listeners when the entity changes. Each cache entry is a row in obtainedValues
 * keyed by Utility.generateKey(filter, dataSource): column 0 holds a DataHolderStore and the row's
 * count records staleness. getData takes the read lock, builds the row on first use or refreshes
 * it when its count is above zero, then returns the store's current holder. smudge raises every
 * row's count and desmudge zeroes one row. The metric definition passed to the summary query is
 * rebuilt from metricShow and metricOf whenever either changes.
 */
package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.utility.NCWSimpleMutex;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.DataHolderStore;
import com.velvedex.wave.utility.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class EntityNode extends EntityObject {


  String name;

  // whether or not this needs re-eval'ing
  boolean reeval = true;

  // whether this is evaluated at all. Although things use this bit, it should never be set to false!
  boolean resolved = false;

  // the view, if any, to which this entity applies.
  String view;

  String _metricLabel;

  String _metricLabelDefault = "Metric:";


  String _metricShow;

  String _metricOf;

  /**
   * Set while a refresh runs with the read lock released, so other getData callers serve the
   * existing holder instead of starting a second refresh.
   */
  protected boolean _updating = false;
  protected NCWSimpleMutex _readLock = new NCWSimpleMutex();

  // the callbacks associated with this entity. The entity name keys are weak, so the
  // dependees need to be kept strongly referenced from elsewhere.
  Map _dependees = new WeakHashMap(89);

  /**
   * Derived by getMetricString; null when either part is null or the show name is not in
   * _metricMap.
   */
  protected String _metricDef = null;

  /**
   * Shared by all instances and filled once by the static block below; maps a display name such as
   * "Count" to its operator token.
   */
  protected static Map _metricMap = new HashMap(7);

  protected int _storeType;

  protected String _group;

  protected String _fileName = null;

  protected String _displayNameSeed = null;

  public static final String DEFAULT_VIEW = "default";

  public static final String DEFAULT_ENTRY = "_de";

  public static final String DEFAULT_METRIC_SHOW = "Average";

  public static final String DEFAULT_METRIC_OF = "Severity";

  /**
   * Row per cache key; insertUser adds {key, store}, and getColumn(key, 0) reads the
   * DataHolderStore back.
   */
  CountTable obtainedValues = null;

  static {
    _metricMap.put("Average", "avg");
    _metricMap.put("Count", "count");
    _metricMap.put("Sum", "sum");
    _metricMap.put("Minimum", "min");
    _metricMap.put("Maximum", "max");
  }


  public EntityNode(String groupPath[], EntityConfig config, String name, String view,
                    String metricLabel, String metricShow, String metricOf, String group, int storeType) {

    super(config, groupPath);

    this.name = name;

    // The literal matches DEFAULT_VIEW, so an entity in the default view reports a null view from
    // getView.
    this.view = "default".equals(view) ? null : view;

    _storeType = storeType;
    // magic numbers
    obtainedValues = new CountTable(2, config.getMaxCountAge());

    _metricLabel = metricLabel;

    _metricShow = metricShow;

    _metricOf = metricOf;

    if (Utility.debug()) {
      Utility.debug(15, "EntityNode: creating new entity " + name + " in group " + group + " with view: " + view);
    }


    // For example, "Average" and "Severity" give "avg(Severity), ".
    _metricDef = getMetricString(metricShow, metricOf);

    _group = group;

    // Computed once here; delete later passes this value to backupFile.
    _fileName = getFullFileName(name);

  } // EntityNode

  public abstract String getFilter();

  public EntityNode(String groupPath[], EntityConfig config, String name, String view,
                    String metricLabel, String metricShow, String metricOf, int storeType) {

    // Entities built without a group get the group "<default>".
    this(groupPath, config, name, view, metricLabel, metricShow, metricOf, "<default>", storeType);
  }


  public int getStoreType() {
    return _storeType;
  }

  public void setStoreType(int storeType) {
    _storeType = storeType;
  }

  protected String getFileName() {
    return (name);
  }

  /**
   * The seed falls back to the entity name on first use. With the property unset or "true" and
   * more than one data source, a seed "Router" and data source "A" give "Router@A"; otherwise the
   * bare seed is returned.
   */
  public String getDisplayName(String dataSource) {

    if (_displayNameSeed == null) {
      _displayNameSeed = name;
    }

    // The comparison is exact, so any value other than "true" turns the suffix off.
    if (System.getProperty("entitydisplayname.showosname", "true").equals("true")) {

      Map dataSources = NCWDataSourceFactory.getInstance().getDataSources();

      if (dataSources.size() > 1) {

        return (_displayNameSeed + "@" + dataSource);

      } else {

        return _displayNameSeed;
      }

    } else {
      return _displayNameSeed;
    }
  } // getDisplayName

  // allow the name used as an element in the displayName to be tweaked

  public void setDisplayNameSeed(String displayNameSeed) {
    _displayNameSeed = displayNameSeed;
  }

  public String[] getGroupPath() {
    return (_groupPath);
  }

  public String getGroup() {
    return _group;
  }

  public void setGroup(String group) {
    _group = group;
  }

  /**
   * Builds one change event with this entity as its source and passes that same event to every
   * listener in _dependees.
   */
  public void wakeUpListeners() {

    if (Utility.debug()) {
      Utility.debug(20, "EntityNode:" + name + " wakeUpListeners() waking up " + _dependees.size() + " dependees");
    }

    Iterator iterator = _dependees.keySet().iterator();
    EntityNodeChangeEvent event = new EntityNodeChangeEvent(this);
    EntityNodeChangeListener entity = null;
    String entityName = null;


    while (iterator.hasNext()) {

      entityName = (String) iterator.next();
      entity = (EntityNodeChangeListener) _dependees.get(entityName);

      entity.stateChanged(event);

    }

  } // wakeUpListeners

  /**
   * Replaces the whole map, so listeners added before this call are no longer notified.
   */
  public void setListenerMap(Map dependees) {
    _dependees = dependees;
  }

  public void addListener(String entityName, EntityNodeChangeListener entity) {

    if (Utility.debug()) {
      Utility.debug(20,
                    "EntityNode:" + name + " addListener:" + name + " for " + entityName);
    }

    // A second listener under the same entity name replaces the first.
    _dependees.put(entityName, entity);
  } // addListener

  public void removeListener(String entityName) {
    _dependees.remove(entityName);
  }

  /**
   * Returns the operator token, the metricOf name in parentheses and a trailing comma and space,
   * or null when either argument is null or metricShow is not a key of _metricMap.
   */
  protected String getMetricString(String metricShow, String metricOf) {

    StringBuffer buffer = new StringBuffer();

    String op = null;

    if ((metricShow == null) || (metricOf == null)) {
      return null;
    }

    op = ((String) _metricMap.get(metricShow));

    if (op == null) {
      return (null);
    }

    buffer.append(op).append("(");

    buffer.append(metricOf).append(")").append(", ");

    return buffer.toString();

  }

  // need to have a reverse mapping, so that when an entity is deleted, we have all the entities
  // referenced in its exp tree, to remove it from their dependee lists.

  Map getDependees() {
    return _dependees;
  }

  /**
   * Failures from backupFile are printed and swallowed, so callers cannot tell whether the backup
   * happened.
   */
  public void delete() {

    if (Utility.debug()) {
      Utility.debug(20, "EntityNode:delete(): preparing to delete file: " + _fileName);
    }

    try {
      backupFile(_fileName);

    } catch (Exception Ex) {
      Ex.printStackTrace();
    }
  }

  public String getMetricShow() {
    return _metricShow;
  }

  public String getMetricOf() {
    return _metricOf;
  }

  /**
   * Both metric setters rebuild _metricDef, so the next summary query uses the new definition.
   */
  public void setMetricShow(String value) {
    _metricShow = value;
    _metricDef = getMetricString(value, _metricOf);
  }

  public void setMetricOf(String value) {
    _metricOf = value;
    _metricDef = getMetricString(_metricShow, value);
  }

  public void setMetricLabel(String label) {
    _metricLabel = label;
  }

  public String getMetricLabel() {
    // Falls back to "Metric:" until a label is set.
    return (_metricLabel == null) ? _metricLabelDefault : _metricLabel;
  }

  protected String getFileExtension() {
    return ".ent";
  }

  public String getName() {
    return (name);
  }

  /**
   * Get the maximum severity of the data for this entity.
   */

  public int getMaxValue(String userName, String dataSource) {
    return (getData(userName, dataSource).getMaxSeverity());
  } // getMaxValue

  /**
   * Return the metric value at present, count, sum, avg, whatever.
   */

  public int getMetricValue(String userName, String dataSource) {

    return (getData(userName, dataSource).getMetric());

  } // getMetricValue

  /**
   * Get the minimum severity of the data for this entity.
   */

  public int getMinValue(String userName, String dataSource) {
    return (getData(userName, dataSource).getMinSeverity());

  } // getMinValue

  /*
   * Get the distribution of severities for this entity.
   */

  public int[] getDistribution(String userName, String dataSource) {

    return (getData(userName, dataSource).getDistribution());

  }; // getDistribution

  /**
   *  Get the data used by this entity. This is essentiall a tabular summary of various metrics
   */

  public DataHolder getDataValue(String userName, String dataSource) {
    return getData(userName, dataSource);
  }


  protected NCWSimpleMutex getReadLock() {
    return (_readLock);
  }

  /* Get the data for this entity and return it in a form that is useful**/

  public DataHolder getData(String userName, String dataSource) {

    // The key depends on the user's filter, not the user name, so users with the same filter and
    // data source share one cache row.
    String userFilter = getConfigResource().getFilter(userName);

    String key = Utility.generateKey(userFilter, dataSource);

    DataHolder dataHolder = null;

    try {

      try {
        // If the wait is interrupted, an empty DataHolder is returned and nothing is cached.
        getReadLock().acquire();

      } catch (InterruptedException IEx) {
        IEx.printStackTrace();
        return (new DataHolder());
      }


      // A new key is loaded in full while the lock is held. A known key is reloaded only if
      // smudged and no refresh is running; otherwise the current holder is returned as it is.
      if (!isInitialised(key)) {

        doInitialiseDataHolder(userName, dataSource, userFilter, key);

      } else if (isSmudged(key) && !isUpdating()) {

        updateNewDataHolder(userName, dataSource, userFilter, key);

      } // isSmudged

    } catch (RuntimeException re) {
      System.err.println(new Date() + " NBS 33550: Caught RuntimeException" +
          " in EntityNode.getData(). Please contact Example Corp Support.");
      re.printStackTrace();
      throw (re);
    } finally {

      getReadLock().release();

    }

    // Read after the lock is released, so a refresh in another thread may be filling the store at
    // the same time.
    dataHolder = getCurrentEntityHolder(key);

    return dataHolder;

  } // getData

  protected void doInitialiseDataHolder(String userName, String dataSource, String userFilter, String key) {
    initData(userName, dataSource, userFilter, key);
    setUpdating(false);
    desmudge(key);

  }

  /**
   * Releases the read lock for the duration of the summary query so readers are not blocked. The
   * _updating flag keeps other threads from starting another refresh. The lock is taken again
   * before the flags are cleared, because getData's finally block releases it once more.
   */
  protected void updateNewDataHolder(String userName, String dataSource, String userFilter, String key) {

    setUpdating(true);
    getReadLock().release();

    updateData(userName, dataSource, userFilter, key);

    try {
      getReadLock().acquire();

    } catch (InterruptedException IEx) {
      // An interrupt here is only printed; the flags are still cleared below.
      IEx.printStackTrace();

    }

    setUpdating(false);
    desmudge(key);

  }

  protected CountTable getObtainedValues() {
    return obtainedValues;
  }


  protected void desmudge(String key) {

    // Zeroing the row's count makes isSmudged false until the next smudge.
    getObtainedValues().zero(key);

  }

  protected void initData(String userName, String dataSource, String userFilter, String key) {

    // The row must exist before updateData, because getNextEntityHolder and incrementDataHolder
    // both look up column 0 of this key.
    DataHolderStore dataStoreHolder = new DataHolderStore();

    insertUser(key, dataStoreHolder);

    updateData(userName, dataSource, userFilter, key);

  } // initData

  /**
   * Fills the store's next holder from the summary query, then calls increment on the store;
   * getData later reads the store's current holder.
   */
  protected void updateData(String userName, String dataSource, String userFilter, String key) {
    DataHolder dataHolder = null;

    dataHolder = getNextEntityHolder(key);
    updateDataHolder(dataHolder, userFilter, dataSource);
    incrementDataHolder(key);
  }


  protected void incrementDataHolder(String key) {

    ((DataHolderStore) getObtainedValues().getColumn(key, 0)).increment();

  }

  protected void updateDataHolder(DataHolder dataHolder, String userFilter, String dataSource) {

    try {
      // Errors from the summary query are printed, and the holder keeps whatever was written to it
      // before the failure.
      getConfigResource().getStatusSummary(userFilter, getFilter(), getMetricDefinition(), dataSource, dataHolder);

    } catch (Exception Ex) {
      Ex.printStackTrace();
    }
  }

  protected String getMetricDefinition() {
    return (_metricDef);
  }

  protected DataHolder getNextEntityHolder(String key) {

    DataHolderStore store = (DataHolderStore) getObtainedValues().getColumn(key, 0);

    return (store.getNextDataHolder());

  } // getNextDataHolder

  protected DataHolder getCurrentEntityHolder(String key) {

    DataHolderStore store = (DataHolderStore) getObtainedValues().getColumn(key, 0);

    return (store.getCurrentDataHolder());

  }

  protected EntityConfig getConfigResource() {
    return (_configResource);
  }


  // this only marks an entity as being dirty, i.e changed in a timeframe.
  public void smudge() {
    // Raises the count of every key at once, so each cached row reports smudged on its next
    // getData.
    obtainedValues.updateIncrementAll();
  } // smudge

  protected boolean isInitialised(String key) {
    return (getObtainedValues().containsKey(key));
  }

  protected boolean isSmudged(String key) {
    // Any count above zero means the entity changed since that row was last loaded.
    return (getObtainedValues().getCount(key) > 0);
  } // isSmudged

  /**
   * Mark the entity as resolved.
   */

  public boolean resolve() throws EntityException {

    // Always returns true.
    resolved = true;

    return (resolved);

  }

  abstract void generateFilter();

  // return the view if applicable.

  public String getView() {
    return view;
  }

  protected void insertUser(String key, DataHolderStore value) {
    Object inserter[] = {key, value};

    obtainedValues.insert(inserter);

  }

  protected boolean isUpdating() {
    return _updating;
  }

  protected void setUpdating(boolean updating) {
    _updating = updating;
  }

  /**
   * Puts the given holder directly into column 0 and zeroes the count, so the row reads as fresh.
   */
  protected void updateUser(String key, DataHolder value) {
    obtainedValues.setColumn(key, 0, value);
    obtainedValues.zero(key);

  }

} // EntityNode
