/*
 * Keeps a single shared index of menu definitions held in the "ncwMenus" config store and builds
 * NCWMenu objects from them on request. The index maps each menu name to its store key. The
 * constructor builds it, and each add or remove rebuilds it, so lookups reflect store changes made
 * through this class. A second store, "ncwMenuConfig", holds an ordered list of add and remove
 * commands. These are replayed to produce the ordered list of menu names a user sees.
 */
package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerMenuStoreManager
{
  /**
   * Replaced as a whole by readStore rather than edited in place, so a reader holds either the old
   * map or the new one.
   */
  private Map _menuKeys;
  private Map _menuCache = new HashMap(89);
  private Store _menuStore = Store.getRoot("ncwMenus");
  private Store _menuConfig = Store.getRoot("ncwMenuConfig");
  private static final String MENU_NAMESPACE = "ncwMenus";
  private static final String MENU_CONFIG_NAMESPACE = "ncwMenuConfig";
  private static final String MENU_CONFIG_DEFAULT_NAMESPACE = "default";
  private static final String MENU_CONFIG_USER_NAMESPACE = "user";
  private static final String MENU_CONFIG_GROUP_NAMESPACE = "group";
  private static final String MENU_COMMAND_ADDMENU = "addMenu";
  private static final String MENU_COMMAND_REMOVEMENU = "removeMenu";
  private static final String MENU_COMMAND_PARAM_MENUNAME = "name";
  private static final String MENU_COMMAND_PARAM_ADD_OP = "addOp";
  private static final String MENU_COMMAND_PARAM_ADD_VALUE = "addValue";
  private static final String MENU_COMMAND_VALUE_ADDOP_FIRST = "before";
  private static final String MENU_COMMAND_VALUE_ADDOP_LAST = "last";
  private static final String MENU_COMMAND_VALUE_ADDOP_BEFORE = "before";
  private static final String MENU_COMMAND_VALUE_ADDOP_AFTER = "after";
  private static final String MENU_COMMAND_VALUE_ADDOP_INDEX = "index";
  private static ServerMenuStoreManager _INSTANCE;
  
  /**
   * Synchronized so that concurrent first calls create only one instance; the constructor fills
   * the name index before the instance is returned.
   */
  public static synchronized ServerMenuStoreManager getInstance()
  {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerMenuStoreManager();
    }
    return _INSTANCE;
  }
  
  private ServerMenuStoreManager()
  {
    readStore();
  }
  
  /**
   * The menu is stored under its "name" property and the index is then rebuilt. A store exception
   * propagates before the rebuild, leaving the index unchanged.
   */
  public void addMenu(Nova menu)
    throws Exception
  {
    _menuStore.putNova((String)menu.getProperty("name"), menu);
    readStore();
  }
  
  /**
   * As with addMenu, the index is rebuilt only if the store removal does not throw.
   */
  public void removeMenu(String name)
    throws Exception
  {
    _menuStore.removeNova(name);
    readStore();
  }
  
  /**
   * Tries the cache first, then resolves the name to a store key and builds a menu from the stored
   * definition. An unknown name, a missing definition or an IllegalArgumentException from the
   * NCWMenu constructor each give null.
   */
  public NCWMenu getMenu(String menuName)
  {
    NCWMenu result = null;
    


    result = (NCWMenu)_menuCache.get(menuName);
    if (result == null)
    {
      String menuKey = (String)_menuKeys.get(menuName);
      if (menuKey != null)
      {
        Nova menuDef = _menuStore.getNova(menuKey);
        if (menuDef != null) {
          try
          {
            result = new NCWMenu(menuDef);
          }
          catch (IllegalArgumentException iae)
          {
            iae.printStackTrace();
            result = null;
          }
        }
      }
      else
      {
        System.out.println("Menu " + menuName + " does not exist");
      }
    }
    return result;
  }
  
  public List getMenuNames()
  {
    // Order follows HashMap iteration, which is unspecified, not store order.
    List menuNames = new ArrayList();
    if (_menuKeys != null)
    {
      Set keys = _menuKeys.keySet();
      Iterator i = keys.iterator();
      while (i.hasNext())
      {
        String name = (String)i.next();
        menuNames.add(name);
      }
    }
    return menuNames;
  }
  
  public List getUserMenuNames()
  {
    return getUserMenuNames(null);
  }
  
  /**
   * Starts empty and replays each child command of the "default" entry in order, so each command
   * acts on the list left by earlier ones; with no such entry the result is empty.
   */
  public List getUserMenuNames(String username)
  {
    List result = new ArrayList(17);
    Nova menuConfig = _menuConfig.getNova("default");
    if (menuConfig != null)
    {
      Enumeration menuCommands = menuConfig.getNova();
      while (menuCommands.hasMoreElements())
      {
        Nova menuCommand = (Nova)menuCommands.nextElement();
        processMenuConfigCommand(result, menuCommand);
      }
    }
    assert (result != null);
    return result;
  }
  
  /**
   * Commands of other types are ignored, as are add and remove commands without a name.
   */
  private void processMenuConfigCommand(List result, Nova command)
  {
    assert (command != null);
    String commandType = command.getType();
    if (commandType.equals("addMenu"))
    {
      String menuName = (String)command.getAttributeValueByName("name");
      String addOp = (String)command.getAttributeValueByName("addOp");
      String addValue = (String)command.getAttributeValueByName("addValue");
      if (menuName != null)
      {
        if (addOp == null) {
          addOp = "last";
        }
        // "first" puts the menu at the front; "before" inserts it ahead of addValue.
        if (addOp.equals("first"))
        {
          result.add(0, menuName);
        }
        else if (addOp.equals("last"))
        {
          result.add(menuName);
        }
        else if (addOp.equals("before"))
        {
          // Example: with [a, b] and addValue b, index is 1 and the result is [a, X, b]; a missing
          // addValue appends.
          if (addValue != null)
          {
            int index = result.indexOf(addValue);
            if (index != -1) {
              result.add(index, menuName);
            } else {
              result.add(menuName);
            }
          }
          else
          {
            result.add(menuName);
          }
        }
        else if (addOp.equals("after"))
        {
          if (addValue != null)
          {
            int index = result.indexOf(addValue);
            // Example: with [a, b, c] and addValue b, index goes from 1 to 2, giving [a, b, X, c].
            // A missing addValue gives -1 and then 0, so the menu is appended, as it is when
            // addValue is the last element.
            if ((++index > 0) && (index < result.size())) {
              result.add(index, menuName);
            } else {
              result.add(menuName);
            }
          }
          else
          {
            result.add(menuName);
          }
        }
        else if (addOp.equals("index"))
        {
          try
          {
            // A null or non-numeric value, or an index outside 0..size, appends.
            int index = Integer.parseInt(addValue);
            result.add(index, menuName);
          }
          catch (NumberFormatException nfe)
          {
            result.add(menuName);
          }
          catch (IndexOutOfBoundsException ioobe)
          {
            result.add(menuName);
          }
        }
      }
    }
    else if (commandType.equals("removeMenu"))
    {
      String menuName = (String)command.getAttributeValueByName("name");
      if (menuName != null) {
        // List.remove(Object) drops only the first occurrence of the name, and an absent name
        // changes nothing.
        result.remove(menuName);
      }
    }
  }
  
  private void readStore()
  {
    // Builds a fresh name-to-key map from every key in the menu store. Definitions that cannot be
    // read are reported and left out.
    StoreObjectKey[] storeKeys = _menuStore.getStoreKeys();
    Map newMenus = new HashMap(89);
    for (int i = 0; i < storeKeys.length; i++)
    {
      Nova def = _menuStore.getNova(storeKeys[i].getKey());
      if (def != null)
      {
        String name = (String)def.getAttributeValueByName("name");
        // If two definitions share a name, the one read later replaces the earlier key.
        newMenus.put(name, storeKeys[i].getKey());
      }
      else
      {
        System.out.println("Failed to retreive configuration for menu :" + storeKeys[i].getKey());
      }
    }
    _menuKeys = newMenus;
  }
}
