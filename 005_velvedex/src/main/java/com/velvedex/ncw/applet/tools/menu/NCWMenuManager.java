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
import com.velvedex.wave.applets.ael.EventPanel;
import com.velvedex.wave.applets.ael.EventSelectionListener;
import com.velvedex.wave.applets.ael.FieldValueRule;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.uicomponents.JLightWeightMenu;
import com.velvedex.wave.uicomponents.SmartMenu;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class NCWMenuManager
{
    public static final String ALERTS_MENU = "alerts";
    public static final String TOOLS_MENU = "tools";

    private EventSelectionListener _selectionListener;
    private Map _eventSelListenersMap = new HashMap();
    /**
     * Largest number of entries a menu shows before SmartMenu splits the overflow into sub-menus.
     */
    private static final int MAX_ITEMS = 15;
    /**
     * Loaded once for the class. "(empty)" is the fallback when the resource is missing.
     */
    private static String _emptyMenuItemLabel = ResourceManager.getStringResource("ael.uiresources",
            "generic.empty.label", "(empty)");
    private String _dataSource;


    /**
     *  NCWMenuManager constructor.
     *  The supplied dataSource is used with the various stores (MenuStore, ToolStore)
     *  and with ToolManager.
     *
     * @param dataSource data source name
     **/
    public NCWMenuManager(String dataSource)
    {
        _dataSource = dataSource;
    }


    /**
     * Given the name of a menu returns a menu which represents the nova stored
     * in MenuStore under the given key and populated with menu items according to
     * the nova. Optionally appends a (empty) place holder with the menu if no items were
     * configured for the menu - this could be configured by the client. If the optional
     * param addPlaceHolderIfEmpty is true, a disabled place holder item will be displayed
     * only when the menu is empty (no other items in the menu).
     *
     * @param menuName name identifying the menu
     * @param toolMgr ToolManager
     * @param addPlaceHolderIfEmpty flag indicating whether or not to add a place holder if the menu is empty
     * @param listenerColl if a menu item is configured when its corresponding tool has
     * one or more fields params (a/c data), the menu item is added to the collection. This
     * allows a component listener to enable/disable the menu item based on what is selected
     * on the table. Note supplying param cannot be null.
     * @param allowTools if true tools are added (subject to access control)
     * @return JMenu
     **/
    private JMenu buildMenu(String menuName, ToolManager toolMgr, boolean addPlaceHolderIfEmpty,
            Collection listenerColl, boolean allowTools)
    {
        assert menuName != null: "menuName must not be null!";
        assert toolMgr != null: "toolMgr must not be null!";

        MenuStore menuStore = (MenuStore) getStore("menuStore");
        Nova menuNova = null;
        try {
            menuNova = menuStore.getMenu(menuName, _dataSource);
        } catch (MenuNotFoundException mnfe)
        {
            ClientLogger.logException(mnfe);
            // A missing menu is logged and replaced with an empty "menu" Nova, so the caller still
            // receives a menu, with only the place holder if one was asked for.
            menuNova = new Nova("menu");
        }
        JMenu menu = createMenu(menuNova, toolMgr, addPlaceHolderIfEmpty, listenerColl, allowTools);
        return menu;
    }


    private JMenu createMenu(Nova menuNova, ToolManager toolMgr, boolean addPlaceHolderIfEmpty,
            Collection listenerColl, boolean allowTools)
    {
       String menuLabel = NCWMenuUtils.getMenuLabel(menuNova);
       String mnemonic = NCWMenuUtils.getMenuMnemonic(menuNova);

       JMenu menu = new JLightWeightMenu(menuLabel);
       if (mnemonic != null)
           menu.setMnemonic(mnemonic.charAt(0));
       for (int i = 0; i < menuNova.getNovaCount(); i++)
       {
          Nova itemNova = menuNova.getNovaAt(i);
          addMenuItems(menu, itemNova, toolMgr, addPlaceHolderIfEmpty, listenerColl, allowTools);
          // Runs after every item is added, not once at the end, so sub-menus are kept within
          // MAX_ITEMS as the menu grows. The result replaces the menu, and the null check below
          // allows for a null result.
          menu = SmartMenu.adjustSubMenuSizes(menu, MAX_ITEMS);  // adjust sizes if necessary
       }
      // add a place holder if the menu is empty
      if (menu != null && addPlaceHolderIfEmpty && menu.getItemCount() < 1)
       {
           JMenuItem mi = new JMenuItem(_emptyMenuItemLabel);
           mi.setEnabled(false);
           menu.add(mi);
       }
       return menu;
    }


    private void addMenuItems(JMenu menu, Nova itemNova, ToolManager toolMgr,
            boolean addPlaceHolderIfEmpty, Collection listenersColl, boolean allowTools)
    {
        if (itemNova.getType().equals("menu"))
        {
            JMenu subMenu = createMenu(itemNova, toolMgr, addPlaceHolderIfEmpty, listenersColl, allowTools);
            if (subMenu != null)
                menu.add(subMenu);
        }
        else if (itemNova.getType().equals("separator"))
        {
            // A separator is added only after at least one item, so a menu never starts with one.
            // Separators that follow hidden or missing tools can still appear next to each other
            // or at the end.
            if (menu.getItemCount() > 0)
                menu.addSeparator();
        }
        else if (itemNova.getType().equals("tool"))
        {
            if (allowTools)
            {
              String toolName = NCWMenuUtils.getToolName(itemNova);

              CompoundTool cmpdTool = null;
              try
              {
                  cmpdTool = getTool(toolName, toolMgr.getDataSourceName());
              } catch (ToolNotFoundException tnfe)
              {
                  ClientLogger.log(0, "NCWMenuManager", "addMenuItems",
                                   "Unable to find tool: {0}", new Object [] {toolName});
                  // A tool the store does not know is skipped and logged, and the rest of the menu
                  // still builds. The return leaves only this item, not the whole menu.
                  return;
              }

              String promptName = getToolPrompt(itemNova, toolMgr.getDataSourceName());
              // With no prompt configured the tool gets a single menu item. With a prompt it gets
              // a sub-menu holding one item for each prompt value.
              if (promptName == null)
              {
                 NCWMenuItem menuItem = createNCWMenuItem(itemNova, toolMgr);
                 if (menuItem != null)
                     applyAccessCtrl(cmpdTool, menuItem, menu, listenersColl);
               }
               else
               {
                   JMenu promptMenu = createPromptMenu(itemNova, toolMgr, promptName);
                   if (promptMenu != null)
                       applyAccessCtrl(cmpdTool, promptMenu, menu, listenersColl);
                }
            } // allowtools
        }
       else
           ClientLogger.log(0, "NCWMenuManager", "addMenuItems",
                   "Unexpected Nova type in the menu Nova: {0}",
                    new Object [] {itemNova.getType()});
    }


    private void applyAccessCtrl(CompoundTool cmpdTool, JMenuItem item, JMenu menu, Collection listenersColl)
    {
        if (isEnabled(cmpdTool))
        {
            menu.add(item);
            // Only items whose tool takes field parameters are collected for selection tracking.
            // They are disabled at first and enabled by the selection listener according to the
            // selected row.
            if (hasFieldParam(cmpdTool))
                listenersColl.add(item);
        }
    }


    /**
     * return the enabled state of the parent tool. Since the parent tool
     * should statisfy the requirements/conditions/etc that the embedded tools
     * satisfy - it should be ok to return the enabled state of any of its
     * embedded tools (rather than examine all the tools).
     *
     * @param cmpdTool CompoundTool
     * @return true if enabled
     **/
    private boolean isEnabled(CompoundTool cmpdTool)
    {
        // Only the first embedded tool is checked: the loop returns on its first pass. A compound
        // tool with no embedded tools counts as disabled, so its item is never added.
        Iterator it = cmpdTool.getTools().iterator();
        while(it.hasNext())
            return ((Tool) it.next()).isEnabled();
        return false;
    }


    /**
     * @param itemNova Nova
     * @param toolMgr ToolManager
     * @param promptName name identifying what the prompt values are
     * @return JMenu
     **/
    private JMenu createPromptMenu(Nova itemNova, ToolManager toolMgr, String promptName)
    {
        String toolName = NCWMenuUtils.getToolName(itemNova);
        String promptMenuLabel = NCWMenuUtils.getToolLabel(itemNova);
        String promptMenuMnemonic = NCWMenuUtils.getToolMnemonic(itemNova);

        JMenu promptMenu = new JLightWeightMenu(promptMenuLabel);
        if (promptMenuMnemonic != null)
            promptMenu.setMnemonic(promptMenuMnemonic.charAt(0));

        PromptStore promptStore = (PromptStore) getStore("promptStore");
        Map promptMap = promptStore.getPromptMap(promptName, _dataSource);
        // One item is made for each prompt entry. The map key becomes the value passed to the tool
        // and the map value becomes the label shown, and each item gets its own tool data so the
        // prompt data is never shared. Items follow the map's iteration order.
        Iterator it = promptMap.keySet().iterator();
        while(it.hasNext())
        {
            String promptValue = (String) it.next();
            String promptLabel = (String) promptMap.get(promptValue);
            NCWToolData toolData = createToolData(toolMgr);
            toolData.setPromptData(promptLabel, promptValue);
            NCWMenuItem menuItem = (NCWMenuItem) SmartMenu.createMenuItem(promptLabel, '0', null,
                    toolName, toolMgr, 3, false, -1, -1);
            menuItem.putMenuItemData((NCWMenuItemData) toolData);
            promptMenu.add(menuItem);
        }
        return promptMenu;
    }


    private NCWMenuItem createNCWMenuItem(Nova toolNova, ToolManager toolMgr)
    {
       String toolLabel = NCWMenuUtils.getToolLabel(toolNova);
       String toolMnemonic = NCWMenuUtils.getToolMnemonic(toolNova);
       int[] shortcutCodes = NCWMenuUtils.getToolShortcut(toolNova);
       String actionCmd = NCWMenuUtils.getToolName(toolNova);

       // By default the mnemonic is the first character of the label, so an empty label would
       // throw here. A configured mnemonic overrides it.
       char mnemonic = toolLabel.charAt(0);
       if (toolMnemonic != null)
           mnemonic = toolMnemonic.charAt(0);
       NCWToolData toolData = createToolData(toolMgr);

       NCWMenuItem menuItem = (NCWMenuItem) SmartMenu.createMenuItem(toolLabel, mnemonic, null,
               actionCmd, toolMgr, 3, false, shortcutCodes[0], shortcutCodes[1]);
       menuItem.putMenuItemData((NCWMenuItemData) toolData);
       return menuItem;
    }


    private NCWToolData createToolData(ToolManager toolMgr)
    {
        NCWToolData toolData = new ToolData();
        toolData.setTableModel(toolMgr.getTableModel());
        toolData.setDataSource(_dataSource);
        toolData.setAelApplet(toolMgr.getAelApplet());
        return toolData;
    }


    private String getToolPrompt(Nova toolNova, String dataSource)
    {
        String toolName = NCWMenuUtils.getToolName(toolNova);
        ClientToolStore toolStore = (ClientToolStore) getStore("toolStore");
        Map toolPromptsMap = toolStore.getToolPromptsMap(dataSource);
        // Every tool named in a menu is expected to have an entry in the prompts map. When
        // assertions are off, a missing entry returns null and is handled as "no prompt".
        assert toolPromptsMap.containsKey(toolName) :
            "toolPromptsMap does not contain tool: "+toolName;
        return (String) toolPromptsMap.get(toolName);

    }


    private Object getStore(String store)
    {
        SingletonManager storeSinglMgr = StoreSingletonManager.getInstance();
        Object storeObj = storeSinglMgr.getSingleton(store);
        return storeObj;
    }


    /**
     * Given a menu name and a ToolManager, this returns a menu which represents a
     * menu which has been configured. Menu items that depend on the event selection
     * are registered with the event selection listener.
     *
     * @param name identifies the menu
     * @param toolMgr ToolManager
     * @param listener ActionListener
     * @param addPlaceHolder specify whether or not to add place holders if required
     * @param allowTools if true tools are added (subject to access control)
     * @param isTep if true TEP menu items will be added
     *
     * @return JMenu the menu
     **/
    public synchronized JMenu getMenu(String name, ToolManager toolMgr, ActionListener listener,
            boolean addPlaceHolder, boolean allowTools, boolean isTep)
    {
        Collection eventListenerColl = new ArrayList();

        JMenu menu;

        if (ALERTS_MENU.equals(name))
            menu = buildAlertsMenu(toolMgr, listener, addPlaceHolder, eventListenerColl, allowTools, isTep);
        else
            menu = buildMenu(name, toolMgr, addPlaceHolder, eventListenerColl, allowTools);

        // Listeners are registered only when some item depends on the selection. A menu with
        // nothing registered is not kept in _eventSelListenersMap, and discardMenu ignores it.
        if (eventListenerColl.size() > 0) // collection is not empty
            registerEventSelListeners(menu, eventListenerColl, toolMgr.getTable());

        return menu;
    }


    /**
     * Builds the "alerts" menu. Note that access control will be applied to all
     * the tools. TEP specific tools will be added if param isTep is true.
     *
     * @param toolMgr ToolManager
     * @param listener ActionListener
     * @param addPlaceHolder specify whether or not to add place holders if required
     * @param listenerColl if a menu item is configured when its corresponding tool has
     * one or more field params, the menu item is added to the collection
     * @param allowTools if true tools are added (subject to access control)
     * @param isTep if true TEP menu items will be added
     * @return JMenu
     **/
    private JMenu buildAlertsMenu(ToolManager toolMgr, ActionListener listener, boolean addPlaceHolder,
             Collection listenerColl, boolean allowTools, boolean isTep)
    {
       PreferenceManager preferenceManager = PreferenceManager.getInstance();

       // If selection is not allowed, null is returned and no alerts menu is built at all. Callers
       // must handle a null menu.
       boolean allowSelect = preferenceManager.getBooleanValue("ael_user_properties_allow_select");

       JMenu alertsMenu = null;
       if (allowSelect)
       {
          alertsMenu = buildMenu(ALERTS_MENU, toolMgr, addPlaceHolder, listenerColl, allowTools);

          if (isTep)
          {
              // buildMenu is not expected to return null, but a default Alerts menu is created
              // here as a fallback.
              if (alertsMenu == null)
              {
                  alertsMenu = new JLightWeightMenu(Resources.ALERTS_STRING);
                  alertsMenu.setMnemonic(Resources.ALERTS_MNEMONIC);
              }

              // add Tools menu
              // The tools menu may already be part of the alerts menu. If so it is reused.
              // If not found, then create a new one.
              boolean createdToolsMenu = false;
              // A Tools sub-menu already present in the configured alerts menu is reused. Only a
              // newly built one is appended, which avoids a duplicate Tools entry.
              JMenu toolsMenu = NCWMenuUtils.getSubMenu(Resources.TOOLS_STRING, alertsMenu);
              if (toolsMenu == null)
              {
                  toolsMenu = buildMenu(TOOLS_MENU, toolMgr, addPlaceHolder, listenerColl, allowTools);
                  createdToolsMenu = true;
              }
              if (toolsMenu == null) // fall back to a blank tools menu
              {
                  toolsMenu = new JLightWeightMenu(Resources.TOOLS_STRING);
                  toolsMenu.setMnemonic(Resources.TOOLS_MNEMONIC);
                  createdToolsMenu = true;
              }

              if (createdToolsMenu)
              {
                  if (alertsMenu.getItemCount() > 0)
                    alertsMenu.addSeparator();
                  alertsMenu.add(toolsMenu);
              }

              // The ITM Tools menu may already be part of the tools menu. If so it is reused.
              // If not found, then create a new one.
              JMenu itmMenu = NCWMenuUtils.getSubMenu(Resources.ITM_MENU_STRING, toolsMenu);
              if (itmMenu == null)
              {
                  if (toolsMenu.getItemCount() > 0)
                     toolsMenu.addSeparator();

                  itmMenu = new JLightWeightMenu(Resources.ITM_MENU_STRING);
                  itmMenu.setMnemonic(Resources.ITM_MENU_MNEMONIC);
              }

              // add the EventResults item to the ITM Tools menu
              try
              {
                  CompoundTool cmpdTool = getTool("EventResults", toolMgr.getDataSourceName());
                  Nova itemNova = new Nova("tool");
                  itemNova.setProperty("label", Resources.EVENT_RESULTS_STRING);
                  itemNova.setProperty("mnemonic", ""+Resources.EVENT_RESULTS_MNEMONIC);
                  itemNova.setProperty("name", "EventResults");
                  NCWMenuItem menuItem = createNCWMenuItem(itemNova, toolMgr);
                  if (menuItem != null)
                      applyAccessCtrl(cmpdTool, menuItem, itmMenu, listenerColl);
                  // The ITM menu is added to the tools menu only when the EventResults tool
                  // exists. If the ITM menu was already there it is added again, and Swing moves
                  // it to the end.
                  toolsMenu.add(itmMenu);
              } catch (ToolNotFoundException tnfe)
              {
                  ClientLogger.log(0, "NCWMenuManager", "buildAlertsMenu",
                                   "Unable to find tool: {0}", new Object [] {"EventResults"});
              }

          } // isTep

          boolean showInfo = preferenceManager.getBooleanValue("ael_user_properties_show_info");
          boolean showJournal = preferenceManager.getBooleanValue("ael_user_properties_show_journal");

          // integrate Info/Journal
          if (showInfo || showJournal)
          {
              if (alertsMenu == null)
              {
                  alertsMenu = new JLightWeightMenu(Resources.ALERTS_STRING);
                  alertsMenu.setMnemonic(Resources.ALERTS_MNEMONIC);
              }

              // When Info/Journal items are present they sit after a separator. The Filter menu
              // below is always added last, after its own separator.
              if (alertsMenu.getItemCount() > 0)
                  alertsMenu.addSeparator();
              if (showInfo)
              {
                JMenuItem info = NCWMenuUtils.createInfoItem(listener);
                // Info and Journal are always added to the selection collection, so they stay
                // disabled until an event is selected.
                listenerColl.add(info);
                alertsMenu.add(info);
                bindShortcutKey(listener, info, toolMgr, KeyEvent.VK_I, InputEvent.SHIFT_MASK,
                        "Shift+I", Resources.INFORMATION_STRING);
              }
              if (showJournal)
              {
                  JMenuItem journal = NCWMenuUtils.createJournalItem(listener);
                  listenerColl.add(journal);
                  alertsMenu.add(journal);
                  bindShortcutKey(listener, journal, toolMgr, KeyEvent.VK_J, InputEvent.CTRL_MASK,
                          "Ctrl+J", Resources.JOURNAL_STRING);
              }
          } // end integrate Info/Journal

          if (alertsMenu.getItemCount() > 0)
            alertsMenu.addSeparator();
          alertsMenu.add(NCWMenuUtils.createFilterMenu(listener));
       }
       return alertsMenu;
    }


    private CompoundTool getTool(String toolName, String dataSource)
            throws ToolNotFoundException
    {
        SingletonManager storeMgr = StoreSingletonManager.getInstance();
        ClientToolStore toolStore = (ClientToolStore) storeMgr.getSingleton(
                "toolStore");
        return toolStore.getTool(toolName, dataSource);
    }


    private boolean hasFieldParam(CompoundTool cmpdTool)
    {
        Collection fieldsColl = cmpdTool.getFields();
        if (fieldsColl != null && fieldsColl.size() > 0)
            return true;
        return false;
    }


    /**
     * We will register each of the listener components. Each component has a specific
     * field/value that must be selected. Note, the menu is registered (key) as a mean
     * of maintaining state. The Map is maintained because it will be necessary to remove
     * the listener components (they were added to _selectionListener) if the menu is
     * discarded. The menu is the key to make it easy to lookup the collection of comps
     *
     * @param menu The Menu to determine specific field/value(s) required to be selected.
     * @param eventListenerColl
     */
    private void registerEventSelListeners(JMenu menu, Collection eventListenerColl, JCTable table)
    {
       // The collection is stored under the menu so that discardMenu can later remove these items
       // from the shared listener. Registering the same menu again replaces its earlier entry in
       // the map.
       _eventSelListenersMap.put(menu, eventListenerColl);
       if (_selectionListener == null) {
           // One selection listener, created lazily, is shared by every menu from this manager. It
           // is bound to the table given on first use, and later calls reuse it even if they pass
           // a different table.
           _selectionListener = new EventSelectionListener(table);
       }

       Iterator it = eventListenerColl.iterator();
       while (it.hasNext())
       {
           JMenuItem menuItem = (JMenuItem) it.next();
           // The item starts disabled and stays that way until the listener sees a matching
           // selection.
           menuItem.setEnabled(false);
           _selectionListener.addComponent(menuItem);
           // tep specific item, enabled when appropriate field value is selected
           if (menuItem.getLabel().equals(Resources.EVENT_RESULTS_STRING))
           {
               ArrayList tepFieldRules = new ArrayList();

               FieldValueRule rule = new FieldValueRule();
               rule.setFieldName("ITMDisplayItem");
               tepFieldRules.add(rule);
               _selectionListener.addFieldComponent(menuItem, tepFieldRules);
           }
       }
    }


    /**
     *  The menu is no longer required...so we have to undo any assosiations it may
     *  have made - for example, with _selectionListener - if any listeners had been
     *  added to _selectionListener using this menu, they must be removed. Note these
     *  were stored in _eventSelListenersMap using the menu as key.
     */
    public void discardMenu(JMenu menu)
    {
        Collection eventListenerColl = (Collection)  _eventSelListenersMap.get(menu);
        if (eventListenerColl != null)
        {
          Iterator it = eventListenerColl.iterator();
          while(it.hasNext())
          {
            assert _selectionListener != null : "_selectionListener has not been set!";
            JMenuItem menuItem = (JMenuItem) it.next();
            _selectionListener.removeComponent(menuItem);
            if (menuItem.getLabel().equals(Resources.EVENT_RESULTS_STRING))
                _selectionListener.removeFieldComponent(menuItem);
          }
           // The entry is removed after its items are detached, so calling this twice, or with an
           // unknown menu, does nothing.
           _eventSelListenersMap.remove(menu);
        }
    }

    private void bindShortcutKey(final ActionListener alistener, final JMenuItem menuItem, final ToolManager toolMgr,
            final int key, final int shiftState, final String bindVal, final String baseAction)
    {
        ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey", "adding keybinding for "+bindVal);

        Container panel = toolMgr.getTable().getParent();

        // Climbs the parent chain from the table to the nearest EventPanel so the key binding
        // covers the whole panel, not just the table. If no EventPanel ancestor exists the loop
        // ends on null and no binding is made.
        while(!(panel instanceof EventPanel))
        {
            ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey", "panel class = "+panel.getClass());
            panel = panel.getParent();
            if (panel == null) break;
        }

        if (panel != null && panel instanceof EventPanel) {
          EventPanel evtPanel = (EventPanel) panel;
          ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey", "Found EventPanel, setting keybinding");

          // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires the binding whenever focus is anywhere inside
          // the panel. The bindVal string is the key that joins the input map entry to the action
          // map entry, so both puts must use the same value.
          evtPanel.getInputMap(JLightWeightMenu.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(key, shiftState), bindVal);

          evtPanel.getActionMap().put(bindVal, new AbstractAction() {
              public void actionPerformed(ActionEvent e) {
                  ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey",
                                   bindVal+" has been invoked!");
                  // The re-issued event uses the menu item as its source and the base action name
                  // as its command, so the listener handles a key press exactly as if the menu
                  // item had been chosen.
                  ActionEvent ae = new ActionEvent(menuItem, e.getID(), baseAction);
                  alistener.actionPerformed(ae);
              }
          });
        }
    }

}
