/*
 * Keeps one shared manager that refreshes the menu, prompt, variable and conversion stores from
 * the server for each registered data source name, then notifies listeners. getInstance creates it
 * lazily and registers it with the dispatcher under the "update webtop menus" command, so
 * doCommand and actionPerformed both lead to resync. resync clears the resynchronized flag,
 * refreshes the stores once per distinct data source, fires a data update and a message event, and
 * then sets the flag. Stores are looked up by name from the store singleton manager.
 */
package com.velvedex.wave.applets.ael.data;

import com.velvedex.ncw.applet.tools.SingletonManager;
import com.velvedex.ncw.applet.tools.comms.ToolCommsManager;
import com.velvedex.ncw.applet.tools.store.ClientToolStore;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.MenuStore;
import com.velvedex.ncw.applet.tools.store.PromptStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.tools.store.VariableStore;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.utils.CommandHandler;
import com.velvedex.wave.uicomponents.ProgressWindow;
import com.velvedex.wave.utility.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MenuManager extends DataManager
    implements ActionListener ,CommandHandler
{
  protected static MenuManager _instance = null;
  /**
   * registerDataSource adds names without checking, so this list can hold duplicates; resyncStores
   * collapses them.
   */
  private Collection _dataSources = new ArrayList();
  
  protected static String _emptyMenuItemLabel = 
      ResourceManager.getStringResource("ael.uiresources",
                                        "generic.empty.label","(empty)");
  
  /**
   * Stays false if resyncStores throws, because that call is outside the try; exceptions from
   * firing the events are caught, so the flag is still set true in that case.
   */
  protected boolean _menusResynchronized = false;
  
  
  protected MenuManager(ProgressWindow progressWindow)
  {
    Utility.appletDebug(0,"D0025",DebugMessages.D0025);
    progressWindow.updateBar(InfoMessages.I0007);
  }  //  MenuManager()
  
  
  
  /**
   * The window must be non-null on the first call because the constructor calls updateBar on it;
   * later calls ignore the argument, so they may pass null.
   */
  public static synchronized MenuManager getInstance(ProgressWindow progressWindow)
  {
    if (_instance == null)
    {
      _instance = new MenuManager(progressWindow);
      // _instance is assigned before this call, so the nested getInstance(null) inside
      // registerWithDispatcher returns this instance instead of building one with a null window;
      // the lock is reentrant, so the nested call does not block.
      _instance.registerWithDispatcher();
    }
    return _instance;
  }  //  getInstance()
  
  
  
  /**
   * The menu manager is a singleton holding the menu info got from the
   * server. This method re-synchronizes all stores for every registered
   * data source and then notifies listeners.
   *
   */
  public synchronized void resync()
  {
    _menusResynchronized = false;
    resyncStores();
    try
    {
      fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
      fireMessageEvent(InfoMessages.I0015);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    _menusResynchronized = true;
  }  //  resync()
  
  
  
  /**
   * Shares the monitor with resync, so a caller on another thread waits until a running resync
   * finishes.
   */
  public synchronized boolean isResynchronized()
  {
    return _menusResynchronized;
  }  //  isResynchronized()
  
  
  
  public void actionPerformed(ActionEvent ae)
  {
    resync();
  }  //  actionPerformed()
  
  
  
  public void registerWithDispatcher()
  {
    _dispatcher.registerHandler("update webtop menus", getInstance(null));
    
    System.err.println("MenuManager::registerWithDispatcher");
  }  //  registerWithDispatcher()
  
  
  
  /**
   * Called by the Dispatcher to run the registered command.
   */
  public void doCommand()
  {
    resync();
  }
  
  
  
  public void registerDataSource(String dataSource)
  {
    // A name added twice is still resynced only once.
    _dataSources.add(dataSource);
  }
  
  
  
  public void deregisterDataSource(String dataSource)
  {
    // Collection.remove drops a single occurrence, so a name registered twice stays active until
    // it is deregistered twice.
    _dataSources.remove(dataSource);
  }
  
  
  
  private void resyncStores()
  {
    // _dataSources may contain duplicates; copy it into a set so that
    // each data source is resynchronized only once.
    Set dataSourceSet = new HashSet(_dataSources);
    
    Iterator it = dataSourceSet.iterator();
    
    // resync all stores for every datasource
    while (it.hasNext())
      resyncAllStores((String)it.next());
  }
  
  
  
  private void resyncAllStores(String dataSource)
  {
    // A new comms manager is made for each data source and shared by all four store resyncs for
    // it.
    ToolCommsManager commsMgr = createToolCommsMgr();
    
    // populate menu store
    MenuStore menuStore = (MenuStore)getStore("menuStore");
    menuStore.resync(commsMgr,dataSource);
    
    //  populate prompt store
    ClientToolStore toolStore = (ClientToolStore)getStore("toolStore");
    // The prompt names to fetch come from the tool store, which is not itself resynced here.
    Collection promptNamesColl = toolStore.getPrompts(dataSource);
    PromptStore promptStore = (PromptStore)getStore("promptStore");
    promptStore.resync(promptNamesColl,commsMgr,dataSource);
    
    //  populate variables store
    VariableStore varStore = (VariableStore)getStore("varStore");
    varStore.resync(commsMgr,dataSource);
    
    //  populate conversion store
    ConversionStore convStore = (ConversionStore)getStore("convStore");
    convStore.resync(commsMgr,dataSource);
  }
  
  
  
  private Object getStore(String store)
  {
    SingletonManager storeSinglMgr = StoreSingletonManager.getInstance();
    // The caller casts the result, so a store registered under this name with a different type
    // causes a ClassCastException.
    Object storeObj = storeSinglMgr.getSingleton(store);
    
    return storeObj;
  }
  
  
  
  // overridable factory for the comms manager
  protected ToolCommsManager createToolCommsMgr()
  {
    return new ToolCommsManager();
  }
}  //  MenuManager
