package com.velvedex.ncw.applet.tools.menu;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.resources.Resources;
import com.velvedex.wave.uicomponents.JLightWeightMenu;
import com.velvedex.wave.uicomponents.SmartMenu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Utility class to help with creating JMenus from the menu Nova structures.
 */

class NCWMenuUtils {
    /**
     * Creates the Information menu item.
     */
    static JMenuItem createInfoItem(ActionListener listener) {
        JMenuItem menuItem = SmartMenu.createMenuItem(Resources.INFORMATION_STRING,
                Resources.INFORMATION_MNEMONIC,
                null,
                Resources.INFORMATION_STRING,
                listener,
                0,
                false,
                KeyEvent.VK_I,
                KeyEvent.SHIFT_MASK);

        assert(menuItem != null) : "null menuItem!";

        return(menuItem);
    }

    /**
     * Creates the Journal menu item.
    */
    static JMenuItem createJournalItem(ActionListener listener) {
        JMenuItem menuItem = SmartMenu.createMenuItem(Resources.JOURNAL_STRING,
                Resources.JOURNAL_MNEMONIC,
                null,
                Resources.JOURNAL_STRING,
                listener,
                0,
                false,
                KeyEvent.VK_J,
                KeyEvent.CTRL_MASK);

        assert(menuItem != null) : "null menuItem!";

        return(menuItem);
    }    

    /**
     * Creates the Filter submenu.
     */
    static JMenu createFilterMenu(ActionListener listener) {
        
        JMenu filterMenu = new JLightWeightMenu(Resources.FILTER_STRING);
        filterMenu.setMnemonic(Resources.FILTER_MNEMONIC);

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_EQUALS_STRING,
                Resources.FILTER_EQUALS_MNEMONIC,
                null,
                Resources.FILTER_EQUALS_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_NOT_EQUALS_STRING,
                Resources.FILTER_NOT_EQUALS_MNEMONIC,
                null,
                Resources.FILTER_NOT_EQUALS_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_GREATER_THAN_STRING,
                Resources.FILTER_GREATER_THAN_MNEMONIC,
                null,
                Resources.FILTER_GREATER_THAN_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_GREATER_THAN_EQUALS_STRING,
                '0',
                null,
                Resources.FILTER_GREATER_THAN_EQUALS_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_LESS_THAN_STRING,
                Resources.FILTER_LESS_THAN_MNEMONIC,
                null,
                Resources.FILTER_LESS_THAN_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_LESS_THAN_EQUALS_STRING,
                '0',
                null,
                Resources.FILTER_LESS_THAN_EQUALS_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_LIKE_STRING,
                Resources.FILTER_LIKE_MNEMONIC,
                null,
                Resources.FILTER_LIKE_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_NOT_LIKE_STRING,
                Resources.FILTER_NOT_LIKE_MNEMONIC,
                null,
                Resources.FILTER_NOT_LIKE_STRING,
                listener,
                0,
                false,
                -1,
                -1));

        // Separates the comparison filters from the item that turns filtering off.
        filterMenu.addSeparator();

        filterMenu.add(SmartMenu.createMenuItem(Resources.FILTER_OFF_STRING,
                Resources.FILTER_OFF_MNEMONIC,
                null,
                Resources.FILTER_OFF_STRING,
                listener,
                0,
                false,
                -1,
                -1));
        
        return filterMenu;
    }
    
    /**
     * Get the sub-menu of a menu by its label.
     *
     * @param label - the label of the sub-menu.
     * @param menu - the menu to look in.
     * @return the sub-menu, or null if the menu holds none with that label.
     */
    static JMenu getSubMenu(String label, JMenu menu) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item instanceof JMenu && label.equals(item.getText())) {
                return (JMenu) item;
            }
        }
        return null;
    }

    /**
     * Get the name of the tool as defined in the menu hierarchy.
     *
     * @param toolNova - the tool's menu Nova structure.
     * @return the name of the tool.
     */
    static String getToolName(Nova toolNova) {
        String toolName = (String) toolNova.getProperty("name", null);
        if (toolName == null) {
            ClientLogger.log(1, "NCWMenuUtils", "getToolName",
                    "Found null tool name.");
            // A missing name becomes "" so callers never receive null; lookups then use the empty
            // name.
            toolName = "";
        }
        return toolName;
    }
    
    /**
     * Get the label of the tool as defined in the menu hierarchy.
     *
     * @param toolNova - the tool's menu Nova structure.
     * @return the label of the tool.
     */
    static String getToolLabel(Nova toolNova) {
        String toolLabel = (String) toolNova.getProperty("label", null);
        if (toolLabel == null) {
            ClientLogger.log(1, "NCWMenuUtils", "getToolLabel",
                    "Found null tool label.");
            toolLabel = "";
        }
        return toolLabel;
    }
    
    /**
     * Get the mnemonic of a tool as defined in the menu hierarchy.
     *
     * @param toolNova - the tool's menu Nova structure.
     * @return the mnemonic of the tool.
     */
    static String getToolMnemonic(Nova toolNova) {    
        String mnemonic = (String) toolNova.getProperty("mnemonic", null);

        if ((mnemonic == null) || (mnemonic.equals(""))) {
            ClientLogger.log(1, "NCWMenuUtils", "getToolMnemonic",
                    "Tool mnemonic not found.");
            // "0" keeps charAt(0) in callers from failing on a missing or empty mnemonic.
            mnemonic = "0";  
        }

        return mnemonic;
    }

    /**
     * Get the keyboard shortcut of a tool as defined in the menu hierarchy.
     * The returned value is a two element int array.  Element 0 contains
     * the shortcut key, and element 1 contains the modifier key (CTRL, ALT,
     * etc.).  Both are -1 if not set.
     *
     * @param toolNova - the tool's menu Nova structure.
     * @return the keyboard shortcut of the tool.
     */
    static int[] getToolShortcut(Nova toolNova) {
        
        String shortcut = (String) toolNova.getProperty("shortcut", null);
        int[] codes = new int[] { -1, -1 };
        
        if ((shortcut == null) || (shortcut.equals(""))) {
            ClientLogger.log(1, "NCWMenuUtils", "getToolShortcut",
                    "Tool shortcut not found.");
            shortcut = "";

        } else {
            // formats the shortcut entry into two keyCodes
            shortcut = shortcut.toUpperCase();
            
            // Only one leading modifier is recognised; in "CTRL+SHIFT+A" the SHIFT stays and the
            // key becomes 'S'.
            if (shortcut.startsWith("CTRL")) {
                codes[1]  = KeyEvent.CTRL_MASK;
                shortcut = shortcut.replaceFirst("CTRL", "");
            } else if (shortcut.startsWith("SHIFT")) {
                codes[1] = KeyEvent.SHIFT_MASK;
                shortcut = shortcut.replaceFirst("SHIFT", "");
            } else if (shortcut.startsWith("ALT")) {
                codes[1] = KeyEvent.ALT_MASK;
                shortcut = shortcut.replaceFirst("ALT", "");
            }

            // Removes every '+' so "CTRL+F" and "CTRL F" both leave "F" after trim.
            shortcut = shortcut.replaceAll("\\+", "");
            shortcut = shortcut.trim();
            if (shortcut.length() > 0) {
                // Only the first remaining character is used; a modifier with no key keeps
                // codes[0] at -1.
                codes[0] = shortcut.charAt(0);
            }
        }
        return codes;  
    }

    /**
     * Get the label of the menu as defined in the menu hierarchy.
     *
     * @param menuNova - the menu Nova structure.
     * @return the label of the menu.
     */
    static String getMenuLabel(Nova menuNova) {
        String label = (String) menuNova.getProperty("label", null);
        if (label == null) {
            ClientLogger.log(1, "NCWMenuUtils", "getMenuLabel",
                    "Found null menu label.");
            // A missing label becomes "" so the menu is still built, just unlabeled.
            label = "";
        }

        return label;
    }
    
    /**
     * Get the mnemonic of a menu as defined in the menu hierarchy.
     *
     * @param menuNova - the menu Nova structure.
     * @return the mnemonic of the menu.
     */
    static String getMenuMnemonic(Nova menuNova) {
        String mnemonic = (String) menuNova.getProperty("mnemonic", null);

        if ((mnemonic == null) || (mnemonic.equals(""))) {
            ClientLogger.log(1, "NCWMenuUtils", "getMenuMnemonic",
                    "Menu mnemonic not found.");
            // "0" keeps charAt(0) in createMenu from failing on a missing or empty mnemonic.
            mnemonic = "0";  
        }

        return mnemonic;
    }
}
