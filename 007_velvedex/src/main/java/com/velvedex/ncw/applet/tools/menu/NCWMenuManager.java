/*
 * Builds Swing menus from menu trees held in a MenuStore and turns each child node into a submenu,
 * a separator, a tool item or a prompt submenu, with the ToolManager as every tool item's action
 * listener. getMenu is the entry point. The alerts name goes through buildAlertsMenu, which takes
 * the stored alerts menu and adds items chosen by user preferences, plus a tools submenu and an
 * EventResults item when isTep is set. Any other name goes through buildMenu, createMenu and
 * addMenuItems, which call each other recursively for nested menus. One EventSelectionListener is
 * created lazily, shared by every menu this manager builds, and used to apply access control,
 * which discardMenu later removes.
 */
package com.velvedex.ncw.applet.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.ael.NCWMenuItem;
import com.velvedex.ncw.applet.ael.NCWMenuItemData;
import com.velvedex.ncw.applet.tools.CompoundTool;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.SingletonManager;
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
import com.velvedex.wave.applets.ael.data.Context;
import com.velvedex.wave.applets.ael.data.ContextSetable;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.applets.ael.resources.ResourceManager;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.applets.ael.tools.ToolManager;
import com.velvedex.wave.uicomponents.JLightWeightMenu;
import com.velvedex.wave.uicomponents.SmartMenu;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Implements ContextSetable so the context can be swapped through setContext; menus already built
 * keep the tool data they were given.
 */
public class NCWMenuManager implements ContextSetable {
  /**
   * The Alerts menu string.
   * 
   */
  public static final String ALERTS_MENU = "alerts";

  /**
   * The Tools menu string.
   * 
   */
  public static final String TOOLS_MENU = "tools";

  /**
   * Created from the table of the first ToolManager that needs it and reused afterwards, even when
   * a later call passes a different ToolManager.
   */
  private EventSelectionListener _selectionListener;

  /**
   * Size bound passed to SmartMenu.adjustSubMenuSizes after each child node is added to a menu.
   */
  private static final int MAX_ITEMS = 15;
  /**
   * Label of the disabled placeholder item, read once when the class loads, with "(empty)" as the
   * fallback.
   */
  private static String _emptyMenuItemLabel = ResourceManager.getStringResource(
    "ael.uiresources",
    "generic.empty.label",
    "(empty)");
  /**
   * Supplies the data source for prompt maps and new tool data; tool prompt lookup and access
   * control use the ToolManager's own context instead.
   */
  private Context _context;

  public NCWMenuManager(Context context) {
    _context = context;
  }

  /**
   * Loads the named menu tree; on MenuNotFoundException it logs and builds from an empty "menu"
   * node, so the caller still gets a menu that holds at most the placeholder. The asserts check
   * only when assertions are enabled.
   */
  private JMenu buildMenu(String menuName, ToolManager toolMgr,
      boolean addPlaceHolderIfEmpty, Collection listenerColl, boolean allowTools) {
    assert (menuName != null)
        : "menuName must not be null!";

    assert (toolMgr != null)
        : "toolMgr must not be null!";

    MenuStore menuStore = (MenuStore) getStore("menuStore");
    Nova menuNova = null;
    try {
      menuNova = menuStore.getMenu(menuName, _context);
    } catch (MenuNotFoundException mnfe) {
      ClientLogger.logException(mnfe);
      menuNova = new Nova("menu");

    }

    JMenu menu = createMenu(menuNova, toolMgr, addPlaceHolderIfEmpty, listenerColl,
        allowTools);
    return menu;
  }

  /**
   * Recursive step: takes the label and mnemonic from the node, then adds every child node in
   * order.
   */
  private JMenu createMenu(final Nova menuNova, final ToolManager toolMgr,
      final boolean addPlaceHolderIfEmpty, Collection listenerColl, boolean allowTools) {
    String menuLabel = NCWMenuUtils.getMenuLabel(menuNova);
    String mnemonic = NCWMenuUtils.getMenuMnemonic(menuNova);

    JMenu menu = new JLightWeightMenu(menuLabel);
    if (mnemonic != null) {
      // Only the first character of the mnemonic string is used.
      menu.setMnemonic(mnemonic.charAt(0));
    }
    for (int i = 0; i < menuNova.getNovaCount(); i++) {
      Nova itemNova = menuNova.getNovaAt(i);
      addMenuItems(menu, itemNova, toolMgr, addPlaceHolderIfEmpty, listenerColl,
          allowTools);
      // The menu is reassigned because adjustSubMenuSizes returns the menu to keep using, and it
      // is rerun after each child rather than once at the end.
      menu = SmartMenu.adjustSubMenuSizes(menu, MAX_ITEMS);
    }

    // A menu whose children were all skipped still gets the placeholder, for example one with only
    // leading separators or tools while allowTools is false.
    if (menu != null && addPlaceHolderIfEmpty && menu.getItemCount() < 1) {
      JMenuItem mi = new JMenuItem(_emptyMenuItemLabel);
      mi.setEnabled(false);
      menu.add(mi);
    }
    return menu;
  }

  /**
   * Dispatches on the node type; submenus recurse with the same flags, so nested menus can also
   * get placeholders.
   */
  private void addMenuItems(JMenu menu, Nova itemNova, ToolManager toolMgr,
      boolean addPlaceHolderIfEmpty,
      Collection listenersColl, boolean allowTools) {
    if (itemNova.getType().equals("menu")) {
      JMenu subMenu = createMenu(itemNova, toolMgr, addPlaceHolderIfEmpty,
          listenersColl,
          allowTools);
      if (subMenu != null) {
        menu.add(subMenu);
      }
    } else if (itemNova.getType().equals("separator")) {
      // A separator is dropped while the menu is still empty, so no menu starts with one.
      if (menu.getItemCount() > 0) {
        menu.addSeparator();
      }
    } else if (itemNova.getType().equals("tool")) {
      // With allowTools false, tool nodes are skipped without logging.
      if (allowTools) {
        String toolName = NCWMenuUtils.getToolName(itemNova);
        if (_selectionListener == null) {
          _selectionListener = new EventSelectionListener(toolMgr.getTable());
        }
        // A null prompt name gives a plain item; otherwise the tool becomes a submenu with one
        // item per prompt value.
        String promptName = getToolPrompt(itemNova, toolMgr.getContext());
        if (promptName == null) {
          NCWMenuItem menuItem = createNCWMenuItem(itemNova, toolMgr);
          if (menuItem != null) {
            menu.add(menuItem);
            // Access control is keyed by the tool name and the data source of the ToolManager's
            // context.
            _selectionListener.applyAccessCtrl(toolName,
                menuItem,
                toolMgr.getContext().getDataSource());
          }
        } else {
          JMenu promptMenu = createPromptMenu(itemNova, toolMgr, promptName);
          if (promptMenu != null) {
            menu.add(promptMenu);
            _selectionListener.applyAccessCtrl(toolName,
                promptMenu,
                toolMgr.getContext().getDataSource());
          }
        } // if
      }
    } else {
      // Unknown node types are logged and skipped, and the rest of the menu is still built.
      ClientLogger.log(0,
          "NCWMenuManager",
          "addMenuItems",
          "Unexpected Nova type in the menu Nova: {0}",
          new Object[] { itemNova.getType() });
    }
  }

  /**
   * Each prompt map key is a prompt value, and the mapped value is its label. Every item shares
   * the tool name as action command but gets its own tool data holding that label and value, so
   * the ToolManager can tell the entries apart. Item order follows the map's key iteration order.
   */
  private JMenu createPromptMenu(Nova itemNova, ToolManager toolMgr,
      String promptName) {
    String toolName = NCWMenuUtils.getToolName(itemNova);
    String promptMenuLabel = NCWMenuUtils.getToolLabel(itemNova);
    String promptMenuMnemonic = NCWMenuUtils.getToolMnemonic(itemNova);
    JMenu promptMenu = new JLightWeightMenu(promptMenuLabel);
    if (promptMenuMnemonic != null) {
      promptMenu.setMnemonic(promptMenuMnemonic.charAt(0));
    }
    PromptStore promptStore = (PromptStore) getStore("promptStore");
    Map promptMap = promptStore.getPromptMap(promptName, _context.getDataSource());
    for (Iterator it = promptMap.keySet().iterator(); it.hasNext();) {
      String promptValue = (String) it.next();
      String promptLabel = (String) promptMap.get(promptValue);

      NCWToolData toolData = createToolData(toolMgr);
      toolData.setPromptData(promptLabel, promptValue);

      // Prompt items pass -1 as key code and modifier, unlike plain tool items, which take the
      // node's shortcut codes.
      NCWMenuItem menuItem = (NCWMenuItem) SmartMenu.createMenuItem(promptLabel,
          '0', // mnemonic
          (String) null, // accelerator key
          toolName, // actionCommand
          (ActionListener) toolMgr, // actionListener
          3, // type
          false,
          -1, // keyEvOrientation,
          -1 //keyModifier
          );
      menuItem.putMenuItemData((NCWMenuItemData) toolData);

      promptMenu.add(menuItem);
    } //for
    return promptMenu;
  }

  /**
   * If the node has no mnemonic, the label's first character is used, so a label "Ping" gives 'P'.
   * An empty label makes charAt throw StringIndexOutOfBoundsException.
   */
  private NCWMenuItem createNCWMenuItem(Nova toolNova, ToolManager toolMgr) {
    String toolLabel = NCWMenuUtils.getToolLabel(toolNova);
    String toolMnemonic = NCWMenuUtils.getToolMnemonic(toolNova);
    // Element 0 is passed as the key code and element 1 as the modifier, so the array needs at
    // least two entries.
    int[] shortcutCodes = NCWMenuUtils.getToolShortcut(toolNova);
    String actionCmd = NCWMenuUtils.getToolName(toolNova);

    char mnemonic = toolLabel.charAt(0);
    if (toolMnemonic != null) {
      mnemonic = toolMnemonic.charAt(0);
    }
    NCWToolData toolData = createToolData(toolMgr);

    NCWMenuItem menuItem = (NCWMenuItem) SmartMenu.createMenuItem(toolLabel, // label
        mnemonic, // mnemonic
        (String) null, // accelerator key
        actionCmd, // actionCommand
        (ActionListener) toolMgr, // actionListener
        3, // type
        false,
        shortcutCodes[0], // keyEvOrientation,
        shortcutCodes[1] // keyModifier
        );
    menuItem.putMenuItemData((NCWMenuItemData) toolData);
    return menuItem;
  }

  /**
   * Builds a new ToolData on each call, so no two menu items share prompt data.
   */
  private NCWToolData createToolData(ToolManager toolMgr) {
    NCWToolData toolData = new ToolData();
    toolData.setTableModel(toolMgr.getTableModel());
    toolData.setDataSource(_context.getDataSource());
    toolData.setAelApplet(toolMgr.getAelApplet());
    return toolData;
  }

  /**
   * Returns the prompt name mapped to the tool in the tool store, or null when there is none. With
   * assertions off, a tool missing from the map also gives null and becomes a plain item.
   */
  private String getToolPrompt(Nova toolNova, Context context) {
    String toolName = NCWMenuUtils.getToolName(toolNova);
    ClientToolStore toolStore = (ClientToolStore) getStore("toolStore");
    Map toolPromptsMap = toolStore.getToolPromptsMap(context.getDataSource());
    assert (toolPromptsMap.containsKey(toolName)) :
    "toolPromptsMap does not contain tool: " + toolName;
    return (String) toolPromptsMap.get(toolName);
  }

  /**
   * Looks up a store singleton by name; callers cast the result to the store type they expect.
   */
  private Object getStore(String store) {
    SingletonManager storeSinglMgr = StoreSingletonManager.getInstance();
    Object storeObj = storeSinglMgr.getSingleton(store);
    return storeObj;
  }

  /**
   * Synchronized, so two builds on one manager do not run at once, including the lazy creation of
   * the shared listener.
   */
  public synchronized JMenu getMenu(String name, ToolManager toolMgr,
      ActionListener listener, boolean addPlaceHolder, boolean allowTools, boolean isTep) {

    // Collects the info and journal items that buildAlertsMenu creates.
    Collection eventListenerColl = new ArrayList();

    JMenu menu = null;
    if (this.ALERTS_MENU.equals(name)) {
      menu = buildAlertsMenu(toolMgr, listener, addPlaceHolder, eventListenerColl,
          allowTools, isTep);
    } else {
      menu = buildMenu(name, toolMgr, addPlaceHolder, eventListenerColl, allowTools);
    }
    return menu;
  }

  /**
   * Returns null when the allow_select preference is off; everything else is built only when it is
   * on.
   */
  private JMenu buildAlertsMenu(ToolManager toolMgr, ActionListener listener,
      boolean addPlaceHolder, Collection listenerColl, boolean allowTools,
      boolean isTep) {
    PreferenceManager preferenceManager = PreferenceManager.getInstance();
    boolean allowSelect = preferenceManager.getBooleanValue("ael_user_properties_allow_select");

    JMenu alertsMenu = null;

    if (allowSelect) {
      alertsMenu = buildMenu(ALERTS_MENU, toolMgr, addPlaceHolder, listenerColl,
          allowTools);
      // For TEP, makes sure an alerts menu exists and that it holds a tools submenu, found by its
      // label or else built from the "tools" store entry, and finally an empty one.
      if (isTep) {
        //if alertsMenu is null or there is no tools menu under
        //an existing alerts menu then add a tools menu.
        if (alertsMenu == null) {
          alertsMenu = new JLightWeightMenu(Resources.ALERTS_STRING);
          alertsMenu.setMnemonic(Resources.ALERTS_MNEMONIC);
        }
        boolean createdToolsMenu = false;
        JMenu toolsMenu = NCWMenuUtils.getSubMenu(Resources.TOOLS_STRING, alertsMenu);
        if (toolsMenu == null) {
          toolsMenu = buildMenu(TOOLS_MENU, toolMgr, addPlaceHolder, listenerColl,
              allowTools);
          createdToolsMenu = true;
        }
        if (toolsMenu == null) {
          toolsMenu = new JLightWeightMenu(Resources.TOOLS_STRING);
          toolsMenu.setMnemonic(Resources.TOOLS_MNEMONIC);
          createdToolsMenu = true;
        }
        // Only a newly built tools menu is attached, after a separator if the alerts menu already
        // has items; one found by its label is already in place.
        if (createdToolsMenu) {
          if (alertsMenu.getItemCount() > 0) {
            alertsMenu.addSeparator();
          }
          alertsMenu.add(toolsMenu);
        }

        //get or create ITM menu item, add item to tools menu
        JMenu itmMenu = NCWMenuUtils.getSubMenu(Resources.ITM_MENU_STRING, toolsMenu);
        // An existing ITM submenu is reused; a new one gets a separator before it in a non-empty
        // tools menu.
        if (itmMenu == null) {
          if (toolsMenu.getItemCount() > 0) {
            toolsMenu.addSeparator();
          }
          itmMenu = new JLightWeightMenu(Resources.ITM_MENU_STRING);
          itmMenu.setMnemonic(Resources.ITM_MENU_MNEMONIC);
        }

        // The lookup only checks that EventResults exists. If it does not, the error is logged and
        // the ITM submenu is not added to the tools menu.
        try {
          CompoundTool cmpdTool =
              getTool("EventResults", toolMgr.getContext());

          // A tool node is built in code so the EventResults item goes through the same
          // createNCWMenuItem path as stored tools.
          Nova itemNova = new Nova("tool");
          itemNova.setProperty("label",
              Resources.EVENT_RESULTS_STRING);
          itemNova.setProperty("mnemonic",
              (""
              + Resources.EVENT_RESULTS_MNEMONIC));
          itemNova.setProperty("name",
              "EventResults");

          NCWMenuItem menuItem = createNCWMenuItem(itemNova, toolMgr);
          if (menuItem != null) {
            if (_selectionListener == null) {
              _selectionListener = new EventSelectionListener(toolMgr.getTable());
            }
            // Access control uses the name of the tool found in the store, not the literal passed
            // to getTool.
            _selectionListener.applyAccessCtrl(cmpdTool.getName(),
                menuItem,
                toolMgr.getContext().getDataSource());
            itmMenu.add(menuItem);
          }
          toolsMenu.add(itmMenu);
        } catch (ToolNotFoundException tnfe) {
          ClientLogger.log(0,
              "NCWMenuManager",
              "buildAlertsMenu",
              "Unable to find tool: {0}",
              new Object[] { "EventResults" });
        }
      }

      boolean showInfo = preferenceManager.getBooleanValue("ael_user_properties_show_info");
      boolean showJournal = preferenceManager.getBooleanValue(
          "ael_user_properties_show_journal");
      // The alerts menu is created here if the TEP branch did not create it and the stored one was
      // missing.
      if (showInfo || showJournal) {
        if (alertsMenu == null) {
          alertsMenu = new JLightWeightMenu(Resources.ALERTS_STRING);
          alertsMenu.setMnemonic(Resources.ALERTS_MNEMONIC);
        }
        if (alertsMenu.getItemCount() > 0) {
          alertsMenu.addSeparator();
        }

        if (showInfo) {
          JMenuItem info = NCWMenuUtils.createInfoItem(listener);
          listenerColl.add(info);
          if (_selectionListener == null) {
            _selectionListener = new EventSelectionListener(toolMgr.getTable());
          }
          // Info and journal items are registered with null tool and data source.
          _selectionListener.applyAccessCtrl((String) null, info, (String) null);
          alertsMenu.add(info);
          if (isTep) {
            bindShortcutKey(listener, info, toolMgr, KeyEvent.VK_I,
                KeyEvent.SHIFT_MASK, "Shift+I", Resources.INFORMATION_STRING);
          }
        }
        if (showJournal) {
          JMenuItem journal = NCWMenuUtils.createJournalItem(listener);
          listenerColl.add(journal);
          if (_selectionListener == null) {
            _selectionListener = new EventSelectionListener(toolMgr.getTable());
          }
          _selectionListener.applyAccessCtrl(null, journal, null);
          alertsMenu.add(journal);
          if (isTep) {
            // Ctrl+J activates Journal the same way.
            bindShortcutKey(listener, journal, toolMgr, KeyEvent.VK_J,
                KeyEvent.CTRL_MASK, "Ctrl+J", Resources.JOURNAL_STRING);
          }
        }
      }
      if (alertsMenu.getItemCount() > 0) {
        alertsMenu.addSeparator();
      }
      // The quick filter item is added whenever selection is allowed, after a separator if other
      // items come before it.
      JMenuItem quickFilter = NCWMenuUtils.createFilterMenu(listener);
      if (_selectionListener == null) {
        _selectionListener = new EventSelectionListener(toolMgr.getTable());
      }
      _selectionListener.applyAccessCtrl((String) null, quickFilter, (String) null);
      alertsMenu.add(quickFilter);
      return alertsMenu;
    }
    return null;
  }

  /**
   * Same store lookup as getStore, returning the named tool for the context's data source; it
   * throws if the tool is missing.
   */
  private CompoundTool getTool(String toolName, Context context) throws
      ToolNotFoundException {
    SingletonManager storeMgr = StoreSingletonManager.getInstance();
    ClientToolStore toolStore = (ClientToolStore) storeMgr.getSingleton("toolStore");
    return toolStore.getTool(toolName, context.getDataSource());
  }

  /**
   * Removes the access control that the shared listener set up for the menu; it does nothing if no
   * listener was ever created.
   */
  public void discardMenu(JMenu menu) {
    if (_selectionListener != null) {
      _selectionListener.removeAccessCtrl(menu);
    }
  }

  /**
   * Walks up from the table to the nearest EventPanel and binds the keystroke in that panel's
   * ancestor-of-focused-component input map under bindVal. If no EventPanel is found, no binding
   * is made.
   */
  private void bindShortcutKey(final ActionListener alistener,
      final JMenuItem menuItem, ToolManager toolMgr, int key, int shiftState,
      final String bindVal, final String baseAction) {
    ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey",
        ("adding keybinding for " + bindVal));

    // walk up the component hierarchy to the enclosing EventPanel
    Container panel = toolMgr.getTable().getParent();
    while (!(panel instanceof EventPanel)) {
      ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey",
          ("panel class = " + panel.getClass()));
      panel = panel.getParent();
      if (panel == null) {
        break;
      }
    }

    if (panel != null && panel instanceof EventPanel) {
      final EventPanel evtPanel = (EventPanel) panel;
      ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey",
          "Found EventPanel, setting keybinding");
      evtPanel.getInputMap(JComponent.
          WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
          put(KeyStroke.getKeyStroke(key, shiftState), bindVal);
      // The action resends the event with the menu item as source and baseAction as command, so
      // the listener handles the key exactly like a click on the item.
      evtPanel.getActionMap().put(bindVal, new javax.swing.AbstractAction() {

        public void actionPerformed(ActionEvent e) {
          ClientLogger.log(3, "NCWMenuManager", "bindShortcutKey",
              (bindVal + " has been invoked!"));
          ActionEvent ae = new ActionEvent(menuItem, e.getID(), baseAction);
          alistener.actionPerformed(ae);
        }
      });
    }
  }

  /**
   * Affects only menus built afterwards, through the data source used for prompt maps and new tool
   * data.
   */
  public void setContext(Context context) {
    _context = context;
  }
}
