package com.velvedex.ncw.applet.tools.menu;

import com.klg.jclass.table.JCTable;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.ael.NCWMenuItem;
import com.velvedex.ncw.applet.ael.NCWMenuItemData;
import com.velvedex.ncw.applet.tools.CompoundTool;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.SingletonManager;
import com.velvedex.ncw.applet.tools.Tool;
import com.velvedex.ncw.applet.tools.ToolData;
import com.velvedex.ncw.applet.tools.store.ClientToolStore;
import com.velvedex.ncw.applet.tools.store.MenuNotFoundException;
import com.velvedex.ncw.applet.tools.store.MenuStore;
import com.velvedex.ncw.applet.tools.store.PromptStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.tools.store.ToolNotFoundException;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.EventSelectionListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.uicomponents.JLightWeightMenu;
import com.velvedex.wave.uicomponents.SmartMenu;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * NCWMenuManager constructs UI Menus based on the menu structure in the
 * menu store.
 */

public class NCWMenuManager {
    
    /**
     * Built-in Alerts menu.
     */
    public static final String ALERTS_MENU = "alerts";
    
    /**
     * Built-in Tools menu.
     */
    public static final String TOOLS_MENU = "tools";
    
    /**
     * Map of UI menus and Collections of registered
     * menu items that the EventSelectionListener is responsible for handling.
     */
    private Map _eventSelListenersMap = new HashMap();
    
    /**
     * The EventSelectionListener that is responsible for enabling/disabling
     * menu items for the current set of events in the EventList.
     */
    private EventSelectionListener _selectionListener;
    
    /**
     * Maxium number of menu items for a single menu.
     * Used to support paging for menus with large numbers of items.
     */
    private static final int MAX_ITEMS = 15;
    
    /**
     * Text that is displayed on a menu when it is empty.
     */
    private static String _emptyMenuItemLabel =
            ResourceManager.getStringResource("ael.uiresources",
                    "generic.empty.label",
                    "(empty)");
    
    private String _dataSource;

    /**
     * Constructs an NCWMenuManager instance.
     * Only one instance of this class should be created per data source.  The
     * data source is used as a key to manage the menu structures associated
     * with that data source.
     *
     * @param dataSource - the dataSource to construct menus for.
     */
    public NCWMenuManager(String dataSource) {
        _dataSource = dataSource;
    }

    /**
     * Build a menu UI component for the specified menuName.
     * <p>
     * NOTE: Any EventSelectionListeners must be set on the UI menu
     *       components created here, when appropriate.
     *
     * @param menuName - the menu to construct a UI component for.
     * @param toolMgr - the ToolManager associated with the EventList.
     * @param addPlaceHolderIfEmpty - whether or not to add a placeholder
     *        menu item if the resulting menu is empty.  This is generally
     *        because of an insufficient access controls.
     * @param listenerColl - contains a Collection a menu items that need an
     *        EventSelectionListener.  These menu items will be disabled by
     *        default.
     * @return the menu UI component, or null if something unexpected happened.
     */
    private JMenu buildMenu(String menuName,
            ToolManager toolMgr,
            boolean addPlaceHolderIfEmpty,
            Collection listenerColl) {
        assert(menuName != null) : "menuName must not be null!";
        assert(toolMgr != null) : "toolMgr must not be null!";
        
        // Get the menu Nova for the menu.
        MenuStore menuStore = (MenuStore) getStore("menuStore");
        Nova menuNova = null;
        try {
            menuNova = menuStore.getMenu(menuName, _dataSource);
        } catch (MenuNotFoundException mnfe) {
            ClientLogger.logException(mnfe);
            // A missing menu is logged and replaced by an empty "menu" Nova, so the caller still
            // gets a menu (possibly only the placeholder) rather than null.
            menuNova = new Nova("menu");
        }
        JMenu menu = createMenu(menuNova, toolMgr, addPlaceHolderIfEmpty, listenerColl);
        return menu;
    }

    /**
     * Recursively create the UI menu structures.
     *
     * @param menuNova - the menu structure for a menu or submenu.
     * @param toolMgr - ToolManager for the associated EventList.
     * @param addPlaceHolderIfEmpty - whether or not to add a placeholder
     *        menu item if the resulting menu is empty.  This is generally
     *        because of an insufficient access controls.
     * @param listenerColl - contains a Collection a menu items that need an
     *        EventSelectionListener.  These menu items will be disabled by
     *        default.
     * @return JMenu for menuNova.
     */
    private JMenu createMenu(Nova menuNova,
            ToolManager toolMgr,
            boolean addPlaceHolderIfEmpty,
            Collection listenerColl) {

        String menuLabel = NCWMenuUtils.getMenuLabel(menuNova);
        String mnemonic = NCWMenuUtils.getMenuMnemonic(menuNova);

        JMenu menu = new JLightWeightMenu(menuLabel);
        // The mnemonic getters never return null or empty, falling back to "0", so charAt(0)
        // cannot throw here.
        menu.setMnemonic(mnemonic.charAt(0));

        // Go through the contents of the menu Nova and add appropriate
        // UI menu items.
        for (int i=0; i < menuNova.getNovaCount(); i++) {
            Nova itemNova = menuNova.getNovaAt(i);
            addMenuItems(menu, itemNova, toolMgr, addPlaceHolderIfEmpty, listenerColl);
            // The result of adjustSubMenuSizes replaces menu; it is applied after every item so a
            // menu growing past MAX_ITEMS (15) is paged as it fills, and a null result is allowed
            // for by the check below.
            menu = SmartMenu.adjustSubMenuSizes(menu,MAX_ITEMS);            
        }

        // If there are no items in this menu, add the placeholder menu item
        // if the caller has requested it.
        if (menu != null && addPlaceHolderIfEmpty && menu.getItemCount() < 1) {
            JMenuItem mi = new JMenuItem(_emptyMenuItemLabel);
            mi.setEnabled(false);
            menu.add(mi);
        }
        
        return menu;                    
    }
    
    /**
     * Adds the menu items from itemNova to the menu UI component.
     * The itemNova param is either a menu, tool, or separator typed Nova.
     *
     * @param menu - the UI menu to add the menu items to.
     * @param itemNova - either a menu, tool, or separator typed Nova.
     * @param toolMgr - ToolManager for the associated EventList.
     * @param addPlaceHolderIfEmpty - whether or not to add a placeholder
     *        menu item if the resulting menu is empty.  This is generally
     *        because of an insufficient access controls.
     * @param listenersColl - contains a Collection a menu items that need an
     *        EventSelectionListener.  These menu items will be disabled by
     *        default.
     */
    private void addMenuItems(JMenu menu, Nova itemNova, ToolManager toolMgr,
            boolean addPlaceHolderIfEmpty,
            Collection listenersColl) {
        // If the current item is a sub-menu, call createMenu.
        if (itemNova.getType().equals("menu")) {
            // Recursion follows the Nova nesting; each submenu gets its own placeholder and
            // paging, and its listener items go into the same shared collection.
            JMenu subMenu = createMenu(itemNova, toolMgr, addPlaceHolderIfEmpty, listenersColl);
            if (subMenu != null) {
                menu.add(subMenu);
            }            
        // If the current item is a separator, add a separator.
        } else if (itemNova.getType().equals("separator")) {
            // Leading separators are skipped.
            if (menu.getItemCount() > 0)
                menu.addSeparator();

        // If the current item is a tool, create a menu item to represent it.
        } else if (itemNova.getType().equals("tool")) {
            String toolName = NCWMenuUtils.getToolName(itemNova);
            CompoundTool cmpdTool = null;
            try {
                cmpdTool = getTool(toolName, toolMgr.getDataSourceName());
            } catch (ToolNotFoundException tnfe) {
                ClientLogger.log(0, "NCWMenuManager", "addMenuItems",
                        "Unable to find tool: {0}", new Object[] { toolName });
                // An unknown tool is skipped entirely, so no item is added for it and the rest of
                // the menu still builds.
                return;
            }
            // A non-null prompt name turns the tool into a submenu with one item per prompt value
            // instead of a single item.
            String promptName = getToolPrompt(itemNova, toolMgr.getDataSourceName());

            if (promptName == null) {
                NCWMenuItem menuItem = createNCWMenuItem(itemNova, toolMgr);
                if (menuItem != null) {
                    // Access is checked against the tool, not the item; an item the user may not
                    // run is never added to the menu.
                    applyAccessCtrl(cmpdTool, menuItem, menu, listenersColl);
                }
            } else {
                JMenu promptMenu = createPromptMenu(itemNova, toolMgr, promptName);
                if (promptMenu != null) {
                    applyAccessCtrl(cmpdTool, promptMenu, menu, listenersColl);
                }
            }
        } else {
            ClientLogger.log(0, "NCWMenuManager", "addMenuItems",
                    "Unexpected Nova type in the menu Nova: {0}", new Object[] { itemNova.getType() });
        }        
    }

    /**
     * Applies access controls for the cmpdTool.
     * Calls isEnabled to determine if the menu item should be added to the UI menu.
     * Also, if the menu item corresponds to a tool that requires a field parameter,
     * the menu item is added to the listenerColl to get an EventSelectionListener.
     *
     * @param cmpdTool - the CompoundTool to check access rights for.
     * @param item - the JMenuItem to be added to the UI menu if access allows.
     * @param menu - the UI menu to add the JMenuItem to.
     * @param listenersColl - contains a Collection a menu items that need an
     *        EventSelectionListener.  These menu items will be disabled by
     *        default.
     */
    private void applyAccessCtrl(CompoundTool cmpdTool, JMenuItem item,
            JMenu menu, Collection listenersColl) {
        // Only items actually added are queued for the selection listener, so hidden items are
        // never registered.
        if (isEnabled(cmpdTool)) {
            menu.add(item);
            if (hasFieldParam(cmpdTool)) {
                listenersColl.add(item);
            }
        }
    }
    
    /**
     * Returns whether the first Tool used by cmpdTool is enabled.
     * @param cmpdTool - the CompoundTool to check access rights for.
     */
    private boolean isEnabled(CompoundTool cmpdTool) {
        // Only the first Tool decides; a CompoundTool with no tools counts as disabled and is
        // hidden.
        Iterator it = cmpdTool.getTools().iterator();
        if (it.hasNext()) {
            return ((Tool) it.next()).isEnabled();
        }
        return false;
    }
    
    /**
     * Creates a JMenu instance that corresponds to the promptName from Prompt.map.
     *
     * @param itemNova - the Nova structure that corresponds to the menu item to create.
     * @param toolMgr - the ToolManager associated with the EventList.
     * @param promptName - the promptName from Prompt.map that corresponds to this Nova.
     */
    private JMenu createPromptMenu(Nova itemNova, ToolManager toolMgr, String promptName) {

        // Get the Tool name and label from the itemNova.
        String toolName = NCWMenuUtils.getToolName(itemNova);
        String promptMenuLabel = NCWMenuUtils.getToolLabel(itemNova);
        String promptMenuMnemonic = NCWMenuUtils.getToolMnemonic(itemNova);

        JMenu promptMenu = new JLightWeightMenu(promptMenuLabel);
        // The tool mnemonic falls back to "0", so this charAt(0) is always in range.
        promptMenu.setMnemonic(promptMenuMnemonic.charAt(0));

        // retrieve the prompt Map.
        PromptStore promptStore = (PromptStore) getStore("promptStore");
        // Map order decides item order; each key is the prompt value and its mapped value is the
        // label shown.
        Map promptMap = promptStore.getPromptMap(promptName, _dataSource);

        // for each entry in the map, create a JMenuItem.
        Iterator it = promptMap.keySet().iterator();
        while (it.hasNext()) {
            String promptValue = (String) it.next();
            String promptLabel = (String) promptMap.get(promptValue);

            // setup ToolData with the prompt name and value pair.
            NCWToolData toolData = createToolData(toolMgr);
            toolData.setPromptData(promptLabel, promptValue);

            // Note: that we do not use the toolLabel here.  The menu
            //       label should be the same as the construct.
            NCWMenuItem menuItem = (NCWMenuItem)SmartMenu.createMenuItem(promptLabel,
                                                                         '0',
                                                                         null,
                                                                         toolName,
                                                                         toolMgr,
                                                                         3,
                                                                         false,
                                                                         -1,
                                                                         -1);
            // The cast holds only while the object made by createToolData is an NCWMenuItemData.
            menuItem.putMenuItemData((NCWMenuItemData)toolData);
            promptMenu.add(menuItem);            
        }
        
        return promptMenu;
    }

    /**
     * Creates the NCWMenuItem that represents toolNova.
     *
     * @param toolNova - the Nova structure that corresponds to the tool to create a menu item for.
     * @param toolMgr - the ToolManager associated with the EventList.
     * @return a NCWMenuItem that represents toolNova.
     */
    private NCWMenuItem createNCWMenuItem(Nova toolNova, ToolManager toolMgr) {
        String toolLabel = NCWMenuUtils.getToolLabel(toolNova);
        String toolMnemonic = NCWMenuUtils.getToolMnemonic(toolNova);
        int[] shortcutCodes = NCWMenuUtils.getToolShortcut(toolNova);
        String actionCmd = NCWMenuUtils.getToolName(toolNova);
                        
        // setup ToolData.
        NCWToolData toolData = createToolData(toolMgr);

        // The shortcut array always has two elements; -1 in both means no accelerator.
        NCWMenuItem menuItem = (NCWMenuItem)SmartMenu.createMenuItem(toolLabel,
                                                                     toolMnemonic.charAt(0),
                                                                     null,
                                                                     actionCmd,
                                                                     toolMgr,
                                                                     3,
                                                                     false,
                                                                     shortcutCodes[0],
                                                                     shortcutCodes[1]);
        
        menuItem.putMenuItemData((NCWMenuItemData)toolData);            
        return menuItem;
    }

    /**
     * Creates NCWToolData for the menu item to be passed to NCWToolAction.
     * NOTE: The promptName and promptValue are set afterwards when appropriate.
     */
    private NCWToolData createToolData(ToolManager toolMgr) {
        NCWToolData toolData = new ToolData();
        toolData.setTableModel(toolMgr.getTableModel());
        toolData.setDataSource(_dataSource);
        toolData.setAelApplet(toolMgr.getAelApplet());
        return toolData;
    }
    
    /**
     * Determines if the tool represented by toolNova has a prompt associated
     * with it.
     *
     * @param toolNova - the Nova structure that corresponds to the tool to create a menu item for.
     * @param dataSource - the data source of the tool.
     * @return the promptName associated with this tool, or null if no prompt is associated.
     */
    private String getToolPrompt(Nova toolNova, String dataSource) {
        String toolName = NCWMenuUtils.getToolName(toolNova);

        // Request a Map of all tool/prompt name entries.
        // This is cached in the ClientToolStore.
        ClientToolStore toolStore = (ClientToolStore) getStore("toolStore");
        Map toolPromptsMap = toolStore.getToolPromptsMap(dataSource);
        // With assertions off, a tool absent from the map reads as having no prompt, since get
        // returns null.
        assert(toolPromptsMap.containsKey(toolName)) : "toolPromptsMap does not contain tool: " + toolName;

        return (String) toolPromptsMap.get(toolName);
    }
    
    /**
     * Retrives the specified store object from the singleton manager.
     */
    private Object getStore(String store) {
        SingletonManager storeSinglMgr = StoreSingletonManager.getInstance();
        Object storeObj = storeSinglMgr.getSingleton(store);
        return storeObj;
    }
    
    /**
     * Get the JMenu instance for a specified menu name.
     * The resulting JMenu is not cached.
     *
     * @param name - the name of the menu, as specified in the MenuStore.
     * @param toolMgr - ToolManager associated with the associated EventList.
     * @param listener - ActionListener used for the built-in menu items (i.e. Alerts menu).
     * @param addPlaceHolder - whether to include a placeholder menu item if the resulting
     *        menu is empty (generally because of access rights).
     */
    public synchronized JMenu getMenu(String name, ToolManager toolMgr,
            ActionListener listener, boolean addPlaceHolder) {
        // Collects every item needing a selected event, from all nested submenus, so one
        // registration covers the whole menu.
        Collection eventListenerColl = new ArrayList();

        JMenu menu;
        if (ALERTS_MENU.equals(name)) {
            // The Alerts menu may come back null when selection is disallowed by preference;
            // callers must allow for that.
            menu = buildAlertsMenu(toolMgr, listener, addPlaceHolder, eventListenerColl);
        } else {
            menu = buildMenu(name, toolMgr, addPlaceHolder, eventListenerColl); 
        }
        
        // Register with EventSelectionListener if necessary.
        if (eventListenerColl.size() > 0) {
            registerEventSelListeners(menu, eventListenerColl, toolMgr.getTable());
        }
        return menu;
    }
    
    /**
     * Builds the built-in Alerts menu.
     * @see NCWMenuManager#getMenu
    */
    private JMenu buildAlertsMenu(ToolManager toolMgr, ActionListener listener,
            boolean addPlaceHolder,
            Collection listenerColl) {

        // Get user preferences to see what should be displayed in the Alerts menu.
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        boolean allowSelect = preferenceManager.getBooleanValue(
                "ael_user_properties_allow_select");
        
        JMenu alertsMenu = null;
        if (allowSelect) {
        
            // Create the Alerts menu structure.
            alertsMenu = buildMenu(ALERTS_MENU, toolMgr, addPlaceHolder, listenerColl);

            // check the user's preferences to see what should be displayed in the Alerts menu.
            boolean showInfo = preferenceManager.getBooleanValue(
                    "ael_user_properties_show_info");
            boolean showJournal = preferenceManager.getBooleanValue(
                    "ael_user_properties_show_journal");

            // If there is at least one preference turned on...
            if (showInfo || showJournal) {
                // Create the menu if it hasn't been already.
                if (alertsMenu == null) {
                    alertsMenu = new JLightWeightMenu(Resources.ALERTS_STRING);
                    alertsMenu.setMnemonic(Resources.ALERTS_MNEMONIC);
                }

                // Add a separator to the menu if necessary.
                if (alertsMenu.getItemCount() > 0) {
                    alertsMenu.addSeparator();
                }
                
                // add "Information" to the Alerts menu.
                if (showInfo) {
                    JMenuItem info = NCWMenuUtils.createInfoItem(listener);
                    // Information and Journal are queued so they are disabled until events are
                    // selected.
                    listenerColl.add(info);
                    alertsMenu.add(info);
                }

                // add "Journal" to the Alerts menu.
                if (showJournal) {
                    JMenuItem journal = NCWMenuUtils.createJournalItem(listener);
                    listenerColl.add(journal);
                    alertsMenu.add(journal);
                }
            }

            // Add a separator to the menu if necessary.
            if (alertsMenu.getItemCount() > 0) {
                alertsMenu.addSeparator();
            }
            
            // add "Filter..." submenu to the Alerts menu.
            alertsMenu.add(NCWMenuUtils.createFilterMenu(listener));
        }
        return alertsMenu;        
    }

    /**
     * Gets the CompundTool instance for the given toolName.
     * @throws ToolNotFoundException if the tool could not be found.
     */
    private CompoundTool getTool(String toolName, String dataSource) throws ToolNotFoundException {
        SingletonManager storeMgr = StoreSingletonManager.getInstance();
        ClientToolStore toolStore = (ClientToolStore) storeMgr.getSingleton("toolStore");
        return toolStore.getTool(toolName, dataSource);
    }
    
    /**
     * Determines if the CompoundTool requires a field parameter.
     */
    private boolean hasFieldParam(CompoundTool cmpdTool) {
        Collection fieldsColl = cmpdTool.getFields();
        if (fieldsColl != null && fieldsColl.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Enables an EventSelectionListener to handle menu items that require
     * field parameters.
     *
     * @param menu - the UI menu to register listeners for.
     * @param eventListenerColl - a collection of JMenuItems that require field
     *        param access.
     * @param table - the JCTable to get a list of selected events from.
     */
    private void registerEventSelListeners(JMenu menu,
            Collection eventListenerColl,
            JCTable table) {
        
        // The menu object itself is the key, so discardMenu must be given the same instance
        // getMenu returned.
        _eventSelListenersMap.put(menu, eventListenerColl);
        
        // Create the listener if necessary.
        if (_selectionListener == null) {
            // One listener is created lazily and shared across all menus; the table passed on
            // later calls is ignored.
            _selectionListener = new EventSelectionListener(table);
        }
        
        // Register each of the menu items that requires field param access
        // to handle selections in the JCTable.
        Iterator it = eventListenerColl.iterator();
        while (it.hasNext()) {
            JMenuItem menuItem = (JMenuItem) it.next();
            // Items start disabled and are left to the selection listener to enable.
            menuItem.setEnabled(false);
            _selectionListener.addComponent(menuItem);
        }
    }

    /**
     * Discards all resources associated with menu.
     * Should be called when menu is not going to be used anymore.
     * 
     * @param menu - the UI menu to discard.
     */
    public void discardMenu(JMenu menu) {
        // Unregister the components all listeners for this menu.
        Collection eventListenerColl = (Collection)_eventSelListenersMap.get(menu);
        if (eventListenerColl != null) {
            Iterator it = eventListenerColl.iterator();
            while (it.hasNext()) {
                assert(_selectionListener != null) : "_selectionListener has not been set!";
                // Removes the items from the shared listener; without this, discarded menus would
                // stay referenced by it.
                _selectionListener.removeComponent((JMenuItem)it.next());
            }
            _eventSelListenersMap.remove(menu);
        }
    }
}
