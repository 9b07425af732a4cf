package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.detail.DetailDataManager;
import com.velvedex.wave.applets.ael.filter.FilterManager;
import com.velvedex.wave.applets.ael.view.ViewManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Factory which creates, caches and temporarily stores instaces of
 * <code>DataManager</code>s for each <code>Context</code>
 */
public
class DataManagerFactory
  implements DataManagerTypes
{

  /**
   * Container for all DataManagers.
   */
  private Map   _contextDataManagers                      = null;

  /**
   * Singleton reference 
   */
  private static DataManagerFactory INSTANCE              = null;

  private DataManagerFactory() {
    _contextDataManagers  = new HashMap();
      
    ClientLogger.
      log(3,
          getClass().getName(),  
          "DataManagerFactory",  
          "DataManagerFactory Initialized");
  }

  /**
   * Gets an instance of this factory.
   * Creates one if not already present.
   */
  public static synchronized DataManagerFactory getInstance() {
    // The check is safe only because this method is synchronized; without it two threads could
    // each build a factory.
    if (INSTANCE == null)
      INSTANCE = new DataManagerFactory();
    return INSTANCE;
  }

  /**
   * Gets a <code>DataManager</code> for the AEL Client
   * that in context owns the source object.
   *
   * The type of DataManager returned depends on type.
   *
   *   e.g. EntitiyManager, ViewManager, ColorManager etc...
   *
   * Note that a DataManager will be created for the context specified
   * if, and only if for that type, a DataManager does not exists.
   * The existing DataManager, if there is one, will be returned.
   *
   */
  public synchronized DataManager getDataManager(String type, Context context) {
    // The per-context map is created on first use, so every context ever passed stays referenced
    // by the factory.
    Map cdm = getContextDataManagers(context);

    DataManager dm = (DataManager)cdm.get(type);

    // Only a missing entry triggers creation; an existing manager is returned as is, whatever its
    // state.
    if (dm == null) {
      // Each branch stores under the same constant it tests, so the key always equals the type
      // that was asked for.
      if (ENTITYMANAGER.equals(type)) {
        dm = new EntityManager(context);
        cdm.put(ENTITYMANAGER, dm);
      }

      else if (CONVERSIONMANAGER.equals(type)) {
        dm = new ConversionManager(context);
        cdm.put(CONVERSIONMANAGER, dm);
      }

      else if (COLORMANAGER.equals(type)) {
          dm = new ColorManager(context);
          cdm.put(COLORMANAGER, dm);
      }

      else if (DETAILSMANAGER.equals(type)) {
        dm = new DetailDataManager(context);
        cdm.put(DETAILSMANAGER, dm);
      }
      else if (MENUMANAGER.equals(type)) {
        dm = new MenuManager(context);
        cdm.put(MENUMANAGER, dm);
      }

      else if (TRANSIENTENTITYREGISTER.equals(type)) {
        dm = new TransientEntityRegister(context);
        cdm.put(TRANSIENTENTITYREGISTER, dm);
      }

      else if (VIEWMANAGER.equals(type)) {
        dm = new ViewManager(context);
        cdm.put(VIEWMANAGER, dm);
      }

      else if (FILTERMANAGER.equals(type)) {
        dm = new FilterManager(context);
        cdm.put(FILTERMANAGER, dm);
      }

      else {
        // An unknown type is logged and null is returned; nothing is cached for it, so each later
        // call logs again.
        ClientLogger.log(0,
                         getClass().getName(),
                         "getDataManager",
                         "Invalid type " + type);
      } // end if-else

    } // end if dm == null

    return dm;
  }

  /**
   * Callers must hold the factory lock, since the backing HashMap is not synchronized.
   */
  private Map getContextDataManagers(Context context) {
    Map cdm = (Map)_contextDataManagers.get(context);
    if (cdm == null) {
      cdm = new HashMap();
      _contextDataManagers.put(context, cdm);
    }
    return cdm;
  }

  /**
   *
   * @param type the target type to retrun
   * @return List containing all DataManagers of that type
   */
  public synchronized java.util.List getLiveDataManagers(String type) {
    // This method is synchronized, so it cannot read the map while getDataManager changes it on
    // another thread.
    Vector results = new Vector();

    // Contexts that never asked for this type add nothing, so an empty list means no context holds
    // one yet.
    Iterator iter = _contextDataManagers.values().iterator();
    while (iter.hasNext()) {
      Map dataManagers = (Map)iter.next();
      DataManager dataManager = (DataManager)dataManagers.get(type);
      if (dataManager != null) {
        results.add(dataManager);
      }
    }

    ClientLogger.log(3,
                     getClass().getName(),
                     "getLiveDataManagers",
                     "returned " + results.size() + " " + type);

    return results;
  }
}
