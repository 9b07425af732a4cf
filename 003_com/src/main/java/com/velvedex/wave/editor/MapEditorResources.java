/*
 * Holds the fixed English labels, mnemonic characters and shortcut key codes for the editor's
 * File, Edit, View, Server and Help menus as interface constants. Classes in this package can
 * refer to them by name or by implementing the interface. Every menu item has a label string and a
 * mnemonic, and only some also have a key code.
 */
package com.velvedex.wave.editor;

import java.awt.event.KeyEvent;

/**
 * Package-private, so only classes in this package can use these names; fields declared in an
 * interface are implicitly public, static and final.
 */
interface MapEditorResources {

    // File menu
    String FILE_MENU_LABEL_STRING = "File";

    char FILE_MENU_MNEMONIC_CHAR = 'f';

    String FILE_MENU_NEW_LABEL_STRING = "New";

    char FILE_MENU_NEW_MNEMONIC_CHAR = 'n';

    /**
     * Key codes are KeyEvent virtual key constants and carry no modifier keys themselves.
     */
    int FILE_MENU_NEW_SHORTCUT_KEYCODE = KeyEvent.VK_N;

    String FILE_MENU_OPEN_LABEL_STRING = "Open";

    char FILE_MENU_OPEN_MNEMONIC_CHAR = 'o';

    int FILE_MENU_OPEN_SHORTCUT_KEYCODE = KeyEvent.VK_O;

    String FILE_MENU_SAVE_LABEL_STRING = "Save";

    char FILE_MENU_SAVE_MNEMONIC_CHAR = 's';

    int FILE_MENU_SAVE_SHORTCUT_KEYCODE = KeyEvent.VK_S;

    String FILE_MENU_SAVE_AS_LABEL_STRING = "Save As";

    char FILE_MENU_SAVE_AS_MNEMONIC_CHAR = 'a';

    int FILE_MENU_SAVE_AS_SHORTCUT_KEYCODE = KeyEvent.VK_A;

    String FILE_MENU_CLOSE_LABEL_STRING = "Close";

    char FILE_MENU_CLOSE_MNEMONIC_CHAR = 'c';

    /**
     * Close uses the W key, while C is already Copy's shortcut and A is Save As's.
     */
    int FILE_MENU_CLOSE_SHORTCUT_KEYCODE = KeyEvent.VK_W;

    String FILE_MENU_IMPORT_LABEL_STRING = "Import";

    char FILE_MENU_IMPORT_MNEMONIC_CHAR = 'i';

    int FILE_MENU_IMPORT_SHORTCUT_KEYCODE = KeyEvent.VK_I;

    String FILE_MENU_EXIT_LABEL_STRING = "Exit";

    /**
     * Exit has a label and mnemonic but no shortcut key code, as do Bring to Front, Send to Back,
     * Properties, Grid Size, Snap to Grid, Autolayout and About.
     */
    char FILE_MENU_EXIT_MNEMONIC_CHAR = 'x';

    // Edit menu
    String EDIT_MENU_LABEL_STRING = "Edit";

    char EDIT_MENU_MNEMONIC_CHAR = 'e';

    String EDIT_MENU_CUT_LABEL_STRING = "Cut";

    char EDIT_MENU_CUT_MNEMONIC_CHAR = 't';

    int EDIT_MENU_CUT_SHORTCUT_KEYCODE = KeyEvent.VK_X;

    String EDIT_MENU_COPY_LABEL_STRING = "Copy";

    char EDIT_MENU_COPY_MNEMONIC_CHAR = 'c';

    int EDIT_MENU_COPY_SHORTCUT_KEYCODE = KeyEvent.VK_C;

    String EDIT_MENU_PASTE_LABEL_STRING = "Paste";

    char EDIT_MENU_PASTE_MNEMONIC_CHAR = 'P';

    int EDIT_MENU_PASTE_SHORTCUT_KEYCODE = KeyEvent.VK_V;

    String EDIT_MENU_DELETE_LABEL_STRING = "Delete";

    char EDIT_MENU_DELETE_MNEMONIC_CHAR = 'D';

    /**
     * Delete is bound to the Delete key itself rather than to a letter.
     */
    int EDIT_MENU_DELETE_SHORTCUT_KEYCODE = KeyEvent.VK_DELETE;

    String EDIT_MENU_BRING_TO_FRONT_LABEL_STRING = "Bring to Front";

    char EDIT_MENU_BRING_TO_FRONT_MNEMONIC_CHAR = 'f';

    String EDIT_MENU_SEND_TO_BACK_LABEL_STRING = "Send to Back";

    char EDIT_MENU_SEND_TO_BACK_MNEMONIC_CHAR = 'b';

    String EDIT_MENU_PROPERTIES_LABEL_STRING = "Properties...";

    char EDIT_MENU_PROPERTIES_MNEMONIC_CHAR = 'P';

    // View menu
    String VIEW_MENU_LABEL_STRING = "View";

    char VIEW_MENU_MNEMONIC_CHAR = 'v';

    String VIEW_MENU_SHOW_GRID_LABEL_STRING = "Show Grid";

    char VIEW_MENU_SHOW_GRID_MNEMONIC_CHAR = 'g';

    int VIEW_MENU_SHOW_GRID_SHORTCUT_KEYCODE = KeyEvent.VK_G;

    String VIEW_MENU_GRID_SIZE_LABEL_STRING = "Grid Size...";

    char VIEW_MENU_GRID_SIZE_MNEMONIC_CHAR = 's';

    String VIEW_MENU_SNAP_TO_GRID_LABEL_STRING = "Snap to Grid";

    char VIEW_MENU_SNAP_TO_GRID_MNEMONIC_CHAR = 'n';

    String VIEW_MENU_AUTOLAYOUT_LABEL_STRING = "Autolayout";

    char VIEW_MENU_AUTOLAYOUT_MNEMONIC_CHAR = 'a';

    // Server menu
    String SERVER_MENU_LABEL_STRING = "Server";

    char SERVER_MENU_MNEMONIC_CHAR = 's';

    String SERVER_MENU_RESYNC_LABEL_STRING = "Resync";

    char SERVER_MENU_RESYNC_MNEMONIC_CHAR = 'r';

    int SERVER_MENU_RESYNC_SHORTCUT_KEYCODE = KeyEvent.VK_R;

    // Help menu
    String HELP_MENU_LABEL_STRING = "Help";

    char HELP_MENU_MNEMONIC_CHAR = 'h';

    String HELP_MENU_ABOUT_LABEL_STRING = "About...";

    char HELP_MENU_ABOUT_MNEMONIC_CHAR = 'a';

    String HELP_MENU_INDEX_LABEL_STRING = "Index...";

    char HELP_MENU_INDEX_MNEMONIC_CHAR = 'i';

    /**
     * Index is the only item bound to a function key, F1.
     */
    int HELP_MENU_INDEX_SHORTCUT_KEYCODE = KeyEvent.VK_F1;
}
