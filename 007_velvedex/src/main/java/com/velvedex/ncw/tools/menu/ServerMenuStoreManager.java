package com.velvedex.ncw.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;
import com.velvedex.wave.menus.MenuMigrationWorker;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes care of controling the storage of menu objects and retrieveal of menu
 * objects.
 *
 */
public class ServerMenuStoreManager {

    /**
     * a named cache of menu keys (menu keys maps menu names to keys in the
     * backing store)
     */
    private Map _menuKeys; // cache for menu names and keys
    /**
     * a named cache of menus (String name to NCWMenu)
     */
    private Map _menuCache;

    /**
     * the store that menus are stored in
     */
    private Store _menuStore;

    /**
     * the store that menu configurations are stored in
     */
    private Store _menuConfig;

    /**
     * the type of config object stored by this store
     */
    private final String type = "menu";

    /**
     * the namespace for menus
     */
    private static final String MENU_NAMESPACE = "ncwMenus";

    /**
     * the namespace for menu configs
     */
    private static final String MENU_CONFIG_NAMESPACE = "ncwMenuConfig";

    private static final String MENU_CONFIG_DEFAULT_NAMESPACE = "default";
    private static final String MENU_CONFIG_USER_NAMESPACE = "user";
    private static final String MENU_CONFIG_GROUP_NAMESPACE = "group";

    // Operations
    static private final String MENU_COMMAND_ADDMENU = "addMenu";
    static private final String MENU_COMMAND_REMOVEMENU = "removeMenu";

    // commnad parameters
    static private final String MENU_COMMAND_PARAM_MENUNAME = "name";
    static private final String MENU_COMMAND_PARAM_ADD_OP = "addOp";
    static private final String MENU_COMMAND_PARAM_ADD_VALUE = "addValue";

    // possible values for addop param
    static private final String MENU_COMMAND_VALUE_ADDOP_FIRST = "first";
    static private final String MENU_COMMAND_VALUE_ADDOP_LAST = "last";
    static private final String MENU_COMMAND_VALUE_ADDOP_BEFORE = "before";
    static private final String MENU_COMMAND_VALUE_ADDOP_AFTER = "after";
    static private final String MENU_COMMAND_VALUE_ADDOP_INDEX = "index";

    static private final String MENU_NOVA_ATTR_NAME = "name";
    static private final String MENU_NOVA_ATTR_LABEL = "label";

    private static final String MENU_NOVA_TYPE_TOOL = "tool";

    /**
     * The one shared instance, created lazily on the first call to getInstance().
     */
    private static ServerMenuStoreManager _INSTANCE = null;

    /**
     * get the manager. always returns the same one
     */
    public static synchronized ServerMenuStoreManager getInstance() {
        // The method is synchronized, so two threads calling it at once cannot each build a
        // separate manager.
        if (_INSTANCE == null)
            _INSTANCE = new ServerMenuStoreManager();
        return _INSTANCE;
    }

    /**
     * makes sure constructor can't be called from outside the class
     */
    private ServerMenuStoreManager() {
        _menuCache = new HashMap(89);
        _menuStore = Store.getRoot(MENU_NAMESPACE);
        _menuConfig = Store.getRoot(MENU_CONFIG_NAMESPACE);
        // Fills _menuKeys here, because getMenu dereferences _menuKeys without a null check.
        readStore();
    }

    /**
     * adds a menu to the store
     *
     * @param menu the menu to add (menu name is determined from the nova)
     * @exception Exception thrown if there was a problem persisting the menu
     */
    public void addMenu(Nova menu) throws Exception {
        // The store key is the menu's "name" property, so adding a menu with an existing name
        // replaces the stored one.
        _menuStore.putNova((String) menu.getProperty(MENU_NOVA_ATTR_NAME), menu);
        // Rebuilds the name-to-key map so getMenuNames and getMenu see the change straight away.
        readStore();
    }

    /**
     * deletes a menu from the store
     *
     * @param name menu name to delete
     * @exception Exception thrown if there was a problem persisting the menu
     */
    public void removeMenu(String name) throws Exception {
        removeChildFromNova(name, "menu");
        Utility.debug(5, _menuStore.getNova(name));
        removeChildFromNova(name, "menu");
        // The menu is removed from the store only after references to it have been stripped from
        // the other menus.
        _menuStore.removeNova(name);
        readStore();
    }

    /**
     * get a menu by name
     *
     * @param menuName the name of the menu
     * @return NCWMenu the requested menu ( may be null if no matching menu
     *         exists )
     */
    public NCWMenu getMenu(String menuName) {
        NCWMenu result = null;

        Utility.debug(5, new StringBuffer().append("Retreive MENU ").append(menuName).toString());
        // Tries the cache first; on a miss, the name is mapped to its store key and the definition
        // is loaded from the store.
        result = (NCWMenu) _menuCache.get(menuName);

        if (result == null) {
            String menuKey = (String) _menuKeys.get(menuName);
            if (menuKey != null) {
                Nova menuDef = _menuStore.getNova(menuKey);
                if (menuDef != null) {
                    Utility.debug(5, new StringBuffer().append("MENU ").append(menuDef).toString());
                    try {
                        // A definition that NCWMenu rejects with IllegalArgumentException is
                        // logged, and null is returned as for a missing menu.
                        result = new NCWMenu(menuDef);
                    } catch (IllegalArgumentException iae) {
                        Utility.printStackTrace(iae);
                        result = null;
                    }
                }
            } else
                Utility.debug(5, new StringBuffer().append("Menu ").append(menuName).append(" does not exist").toString());
        }

        return result;
    }

    /**
     * get list of the names of all the ncw menus
     *
     * @return List of menu names
     */
    public List getMenuNames() {
        // Returns a new list, which is empty if the keys have never been read.
        List menuNames = new ArrayList();
        if (_menuKeys != null) {
            Set keys = _menuKeys.keySet();
            Iterator i = keys.iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                menuNames.add(name);
            }
        }
        return menuNames;
    }

    /**
     * gets a list of the menus that a given user has access to
     * @return List of menu names
     */
    public List getUserMenuNames() {
        return getUserMenuNames(null);
    }

    /**
     * gets a list of the menus that a given user has access to
     *
     * @param username the name of the user
     * @return List of menu names
     */
    public List getUserMenuNames(String username) {
        List result = new ArrayList(17);

        // Only the "default" configuration is read. Its commands are applied in stored order, so
        // each command works on the list left by the earlier ones.
        Nova menuConfig = _menuConfig.getNova(MENU_CONFIG_DEFAULT_NAMESPACE);

        if (menuConfig != null) {
            // process each command in sequence
            Enumeration menuCommands = menuConfig.getNova();
            while (menuCommands.hasMoreElements()) {
                Nova menuCommand = (Nova) menuCommands.nextElement();
                processMenuConfigCommand(result, menuCommand);
            }
        }

        Utility.debug(5, new StringBuffer().append("MENUS:").append(result).toString());

        assert result != null;
        return result;
    }

    /**
     * rocesses a command which adjusts the default menu configuration
     * @param result the list of actual menu names in the 
     * current order, this will be adjusted
     * @param command a command request which adjusts the
     * default menu configuration, this can be one of the
     * following types:
     * <ul>
     * <li>addMenu - add a menu to the list</li>
     * <li>removeMenu - remove a menu from the list</li>
     * </ul>
     */
    private void processMenuConfigCommand(List result, Nova command) {
        assert command != null;

        // A command whose type is neither addMenu nor removeMenu leaves the list unchanged.
        String commandType = command.getType();
        Utility.debug(5, new StringBuffer().append("MENU CONFIG OPERATION:").append(command).toString());
        if (commandType.equals(MENU_COMMAND_ADDMENU)) {

            String menuName = (String) command.getAttributeValueByName(MENU_COMMAND_PARAM_MENUNAME);
            String addOp = (String) command.getAttributeValueByName(MENU_COMMAND_PARAM_ADD_OP);
            String addValue = (String) command.getAttributeValueByName(MENU_COMMAND_PARAM_ADD_VALUE);
            Utility.debug(5, new StringBuffer().append("MENU REQUEST:name=").append(menuName).append(":addOp=").append(addOp).append(":addValue=").append(addValue).toString());


            if (menuName != null) {
                // A missing addOp means append at the end.
                if (addOp == null) {
                    addOp = MENU_COMMAND_VALUE_ADDOP_LAST;
                }

                if (addOp.equals(MENU_COMMAND_VALUE_ADDOP_FIRST)) {
                    // Inserts at position 0, which shifts every existing entry down by one.
                    result.add(0, menuName);
                } else if (addOp.equals(MENU_COMMAND_VALUE_ADDOP_LAST)) {
                    Utility.debug(5, "Adding last");
                    result.add(menuName);
                } else if (addOp.equals(MENU_COMMAND_VALUE_ADDOP_BEFORE)) {

                    if (addValue != null) {
                        // If addValue is null or not in the list, the menu is appended instead.
                        int index = result.indexOf(addValue);
                        if (index != -1) {
                            result.add(index, menuName);
                        } else {
                            result.add(menuName);
                        }
                    } else {
                        result.add(menuName);
                    }
                } else if (addOp.equals(MENU_COMMAND_VALUE_ADDOP_AFTER)) {
                    if (addValue != null) {
                        // indexOf returns -1 for a missing target, which becomes 0 and fails the >
                        // 0 test, so the menu is appended. Example: in [a,b], "after a" gives 1
                        // and yields [a,x,b]; "after b" gives 2, which equals size, so it appends.
                        int index = result.indexOf(addValue);
                        ++index;
                        if ((index > 0) && (index < result.size())) {
                            result.add(index, menuName);
                        } else {
                            result.add(menuName);
                        }
                    } else {
                        result.add(menuName);
                    }
                } else if (addOp.equals(MENU_COMMAND_VALUE_ADDOP_INDEX)) {
                    try {
                        // A null or non-numeric addValue throws NumberFormatException and the menu
                        // is appended. An index outside 0..size also appends the menu.
                        int index = Integer.parseInt(addValue);
                        result.add(index, menuName);
                    } catch (NumberFormatException nfe) {
                        result.add(menuName);
                    } catch (IndexOutOfBoundsException ioobe) {
                        result.add(menuName);
                    }
                }
            }
        } else if (commandType.equals(MENU_COMMAND_REMOVEMENU)) {
            String menuName = (String) command.getAttributeValueByName(MENU_COMMAND_PARAM_MENUNAME);
            if (menuName != null) {
                // Removes only the first occurrence; a name that is not in the list is ignored.
                result.remove(menuName);
            }
        }
        Utility.debug(5, new StringBuffer().append("RESULTS=").append(result).toString());
    }

    /**
     * Reads the store for all menu defs
     */
    private void readStore() {
        // read in all menu's from the store.
        StoreObjectKey[] storeKeys = _menuStore.getStoreKeys();
        // Builds a fresh map and swaps it in with one assignment, so readers never see a
        // half-filled map.
        Map newMenus = new HashMap(89);
        for (int i = 0; i < storeKeys.length; i++) {
            Nova def = _menuStore.getNova(storeKeys[i].getKey());
            if (def != null) {
                String name = (String) def.getAttributeValueByName(MENU_NOVA_ATTR_NAME);
                // Keyed by the "name" attribute; if two stored menus share a name, the later store
                // key wins.
                newMenus.put(name, storeKeys[i].getKey());
            } else {
                Utility.debug(1, new StringBuffer().append("Failed to retreive configuration for menu :").append(storeKeys[i].getKey()).toString());
            }
        }
        _menuKeys = newMenus;
    }

    /**
     * Method to delete a child to a menu
     *
     * @param name
     * @param type
     * @throws Exception
     */
    public void removeChildFromNova(String name, String type) throws Exception {
        // Scans every known menu for direct children of the given type whose "name" property
        // matches.
        List menuNames = getMenuNames();
        int menuSize = 0;
        int childrenSize = 0;
        if (menuNames != null) {
            menuSize = menuNames.size();
            for (int i = 0; i < menuSize; i++) {
                boolean menuModified = false;
                NCWMenu ncwMenu = getMenu(menuNames.get(i).toString());
                if (ncwMenu == null) {
                    continue;
                }
                Nova nova = ncwMenu.toNova();
                List childrenSet = nova.getChildrenSet();
                if (childrenSet != null) {
                    childrenSize = childrenSet.size();
                    for (int j = 0; j < childrenSize; j++) {
                        Nova childNova = (Nova) childrenSet.get(j);
                        if (type.equals(childNova.getType())) {
                            //Check names
                            if (name.equals(childNova.getProperty("name"))) {
                                nova.removeNova(childNova);
                                menuModified = true;
                            }
                        }
                    }
                }
                if (menuModified) {
                    // Update!
                    MenuMigrationWorker worker = new MenuMigrationWorker();
                    // Only menus that actually lost a child are written back, through
                    // MenuMigrationWorker.
                    worker.migrate(nova);
                }
            }
        }
    }

    /**
     * Remove all occurences of a given tool name from menus, and replace
     * with a new name
     * @param newToolName new tool name
     * @param origToolName existing tool name
     */
    public void renameToolInMenus(String newToolName, String origToolName) {
        Iterator menuNamesIt = getMenuNames().iterator();
        while (menuNamesIt.hasNext()) {
            boolean menuModified = false;
            String menuName = (String) menuNamesIt.next();
            // Only the menu's direct children are examined.
            NCWMenu menu = getMenu(menuName);
            if (menu == null) {
                continue;
            }
            Nova menuNova = menu.toNova();
            Enumeration menuItemsEnum = menuNova.getNova();
            while (menuItemsEnum.hasMoreElements()) {
                Nova menuItem = (Nova) menuItemsEnum.nextElement();
                if (!ServerMenuStoreManager.MENU_NOVA_TYPE_TOOL.equals(menuItem.getType())) {
                    continue;
                }

                // Check the tool name
                String menuToolName = (String) menuItem.getProperty(
                        ServerMenuStoreManager.MENU_NOVA_ATTR_NAME, "");
                // A missing "name" property defaults to "", so it matches only when origToolName
                // is "".
                if (menuToolName.equals(origToolName)) {
                    menuItem.setProperty(ServerMenuStoreManager.MENU_NOVA_ATTR_NAME,
                            newToolName);

                    // If the label is the same as the name, change the
                    // label also
                    String menuToolLabel = (String) menuItem.getProperty(
                            ServerMenuStoreManager.MENU_NOVA_ATTR_LABEL, "");
                    // menuToolName still holds the old name here, so the label is renamed only
                    // when it equalled the original tool name.
                    if (menuToolLabel.equals(menuToolName)) {
                        menuItem.setProperty(ServerMenuStoreManager.MENU_NOVA_ATTR_LABEL,
                                newToolName);
                    }
                    menuModified = true;
                }
            }
            if (menuModified) {
                try {
                    // Saves again under the menu's name property and refreshes the keys. A failure
                    // is logged and the remaining menus are still processed.
                    addMenu(menuNova);
                } catch (Exception exc) {
                    LogFile.println(new StringBuffer().append("ERROR ServerMenuStoreManager.renameToolInMenus() Unable to save menu: ").append(menuName).toString());
                    Utility.printStackTrace(exc);
                }
            }
        }
    }


}
