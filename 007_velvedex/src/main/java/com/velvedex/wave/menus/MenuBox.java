/*
 * Serves menu queries and menu edits from one shared instance, which registers itself as the
 * "menu" handler on the auto-admin XML-RPC server when first created. Menu data is read from
 * ServerMenuStoreManager as NCWMenu objects and turned into Nova trees for searching, listing and
 * describing. Change requests and the Vector-based batch calls funnel into doAddMenu, doChangeMenu
 * or doDeleteMenu, which save through MenuMigrationWorker or remove from the store and queue an
 * "update webtop menus" command on the shared CommandQueue. Nesting checks carry a visited set, so
 * menus that contain each other still terminate. Batch calls return an empty string on success,
 * otherwise "Error" followed by one message line per failed entry.
 */
package com.velvedex.wave.menus;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.tools.menu.NCWMenu;
import com.velvedex.ncw.tools.menu.ServerMenuStoreManager;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Vector;

/**
 * Field initialisers run before the constructor body, so _aclManager, _menusDir and _commandQueue
 * are already set when the private constructor calls init().
 */
public class MenuBox implements MenuSource, CommandConstants {

    /**
     * Resource bundle base names read by getBundles; dynamicmenus is placed first, so its strings
     * win over common ones for the same key.
     */
    static final String RESOURCE_FILE_DYNAMICMENUS = "dynamicmenus";
    static final String RESOURCE_FILE_COMMON = "common";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MenuBox _instance = null;

    /**
     * Filled only by addMenu during init, keyed by each file's name property; a later file with
     * the same name replaces the earlier Nova.
     */
    protected Hashtable _menuTable;

    protected ACLManager _aclManager = ACLManager.getInstance();

    /**
     * Paths are built as _menusDir + fileName with no separator added, so this value must end with
     * a separator for the joined paths to point inside the directory.
     */
    protected String _menusDir = WebtopProps.getInstance()
            .getFileProperty("menus.directory");

    static final String DATA_FORMAT_STRING = "#606f81bd33707cb4782a79b7852a6aad755e82b84d5082ba806b8768696f85bb7c79816844384352";

    /**
     * Receives one resync command from createMenuResyncCommand after each completed add, change or
     * delete.
     */
    private CommandQueue _commandQueue = CommandQueue.getInstance();

    /**
     * Nova type names and property keys shared by the file loader, the nesting search and the
     * batch parsers.
     */
    static final String MENU = "menu";
    static final String TOOL = "tool";
    static final String NAME = "name";
    static final String LABEL = "label";
    static final String MNEMONIC = "mnemonic";

    /**
     * The table is created before init() runs, because addMenu puts into it during the directory
     * scan.
     */
    private MenuBox() {
        _menuTable = new Hashtable();
        init();
    }

    /**
     * The first call does the XML-RPC registration and the directory scan; later calls return the
     * same object.
     */
    public static MenuBox getInstance() {
        if (_instance == null) {
            _instance = new MenuBox();
        }

        return _instance;
    }

    /**
     * Registers the handler first, so registration happens even when the menus directory is
     * missing. Then each directory entry ending in ".menu" is loaded; a missing or unreadable file
     * is logged and the scan goes on with the next entry.
     */
    protected void init() {
        AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();

        _xmlrpc.addHandler(MENU, this);

        File f = new File(_menusDir);

        // A path that is not a directory leaves _menuTable empty.
        if (!f.isDirectory()) {
            return;
        }

        String[] files = f.list();
        // With menus.directory set to "menus/" and an entry "main.menu", addMenu receives
        // "menus/main.menu".
        for (int n = 0; n < files.length; n++) {
            if (files[n].endsWith(".menu")) {
                try {
                    addMenu(_menusDir + files[n]);
                }
                catch (FileNotFoundException fnfe) {
                    LogFile.println("Error: MenuBox: Unable to find file "
                            + _menusDir + files[n]);
                }
                catch (IOException ioe) {
                    LogFile.println("Error: MenuBox: " + files[n]
                            + " caused IOException when read");
                }
            }
        }
    }

    /**
     * Parses the whole stream into one Nova and stores it under its name property. A parse failure
     * is logged and nothing is stored; a missing name property is logged the same way.
     */
    protected void addMenu(String filename) throws FileNotFoundException,
            IOException {
        FileInputStream is = new FileInputStream(filename);
        WAVEDataParser dp = new WAVEDataParser();
        Nova nova;
        try {
            nova = dp.parseInputStream(is);

            // This type check only writes a log line and does not stop the store below.
            if (!nova.getType().equals(MENU)) {
                LogFile.println("Error: MenuBox: Incorrect Nova Format. "
                        + "Expected type 'menu' " + _menusDir + filename
                        + nova.getType());
            }
        }
        catch (ParseException e) {
            LogFile.println("Error: MenuBox: " + e.getMessage() + " "
                    + _menusDir + filename);
            return;
        }

        try {
            String name = (String) nova.getProperty(NAME);
            _menuTable.put(name, nova);
        }
        catch (NoSuchItemException e) {
            LogFile.println("Error: MenuBox: " + e.getMessage() + " "
                    + _menusDir + filename);
        }
    }

    /**
     * Looks the menu up in the store and scans its direct children for the first one of type menu.
     * That child decides the result: true if it has the same name as menuName, otherwise the
     * result of menuContainsItem(subMenuName, menuName). A store miss or a menu without submenu
     * children gives false.
     */
    protected boolean isSubMenuRecursive(String menuName)
            throws NoSuchMenuException, NoSuchItemException {
        NCWMenu ncwmenu = ServerMenuStoreManager.getInstance()
                .getMenu(menuName);
        if (ncwmenu == null) {
            return false;
        }
        Nova menu = ncwmenu.toNova();

        for (int i = 0; i < menu.getNovaCount(); i++) {
            Nova item = menu.getNovaAt(i);
            if (item.getType().equals(MENU)) {
                String subMenuName = (String) item.getProperty(NAME);
                if (subMenuName.equals(menuName)) {
                    return true;
                }
                else {
                    return menuContainsItem(subMenuName, menuName);
                }
            }
        }

        return false;
    }

    /**
     * Recursive search through nested menus for an entry named itemName, either a menu or a tool;
     * a menu counts as containing itself. Menus already visited are skipped, so a menu nested
     * inside itself does not recurse without end.
     */
    protected boolean menuContainsItem(String menuName, String itemName)
            throws NoSuchMenuException {
        return menuContainsItem(menuName, itemName, new HashSet());
    }

    /**
     * The equality test comes before the visited test, so a menu reached a second time still
     * matches when it is the target. Example: A holds B and B holds A; searching A for X visits A,
     * then B, then meets A again, where visited.add returns false and the branch ends with false.
     */
    private boolean menuContainsItem(String menuName, String itemName,
            Set visited) throws NoSuchMenuException {
        if (menuName.equals(itemName)) {
            return true;
        }
        if (!visited.add(menuName)) {
            return false;
        }

        NCWMenu ncwmenu = ServerMenuStoreManager.getInstance()
                .getMenu(menuName);
        // A name with no menu in the store counts as containing nothing, the same as an empty
        // menu.
        if (ncwmenu == null) {
            return false;
        }
        Nova menu = ncwmenu.toNova();
        boolean found = false;

        if(menu == null) {
            return false;
        }

        // Only children of type menu or tool are compared by name, and only menu children are
        // searched further. Children without a name property make getProperty throw, which the
        // catch below absorbs, so separators are skipped.
        for (int i = 0; i < menu.getNovaCount(); i++) {
            Nova item = menu.getNovaAt(i);
            try {
                if (item.getType().equals(MENU)
                        || item.getType().equals(TOOL)) {
                    String name = (String) item.getProperty(NAME);

                    if (name.equals(itemName)) {
                        return true;
                    }

                    if (item.getType().equals(MENU)) {
                        found = menuContainsItem(name, itemName, visited);
                    }
                }
            }
            catch (NoSuchItemException e) {
                //Swallow exception. This is to deal with separators.
                //that have no names.
            }
            // found is checked after each child, so the first match deeper down ends the whole
            // search at once.
            if (found) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the label as stored, without the URL decoding that getMenuItem applies.
     */
    public String getMenuLabel(String menuName) throws NoSuchMenuException {
        if (menuName == null) {
            throw new NoSuchMenuException("No Name Specified");
        }
        NCWMenu menu = ServerMenuStoreManager.getInstance()
                .getMenu(menuName);
        if (menu == null) {
            throw new NoSuchMenuException(menuName);
        }
        else {
            return menu.getLabel();
        }
    }

    /**
     * Builds a name and label pair for the menu, with the stored label URL-decoded as UTF-8:
     * "My%20Tools" and "My+Tools" both become "My Tools". If decoding throws, the stack trace is
     * printed and the raw label is kept.
     */
    protected MenuItemSubMenu getMenuItem(String name)
            throws NoSuchMenuException {
        NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(name);
        if (menu == null) {
            throw new NoSuchMenuException(name);
        }
        String label = menu.getLabel();
        try {
            label = URLDecoder.decode(label, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            Utility.printStackTrace(uee);
        }
        MenuItemSubMenu item = new MenuItemSubMenu(name, label);
        return item;
    }

    /**
     * Builds a MenuItemSubMenu for each menu name in sorted order. A name that getMenuItem cannot
     * find is logged and left out, so the result can be shorter than the name list.
     */
    public MenuItemSubMenu[] getMenusDetails() {
        String[] menus = getMenus();
        List validMenus = new ArrayList();
        //menus size. this should be >= to actual menus
        int size = menus.length;
        MenuItemSubMenu menu = null;
        for (int i = 0; i < size; i++) {
            try {
                menu = getMenuItem(menus[i]);
                validMenus.add(menu);
            }
            catch (NoSuchMenuException NSME) {
                //This should never happen.
                Utility.printStackTrace(NSME);
            }
        }
        //Convert list back into array to send
        return (MenuItemSubMenu[]) validMenus.toArray(new MenuItemSubMenu[validMenus
                .size()]);
    }

    /**
     * Keeps only menus that do not already hold currentMenuName anywhere inside them, so nesting
     * one of them under currentMenuName cannot form a loop. Example: with menus A, B and C where B
     * holds A, calling this for A returns only C.
     */
    public MenuItemSubMenu[] getMenusDetails(String currentMenuName) {
        List validMenus = new ArrayList();
        String[] allMenus = getMenus();
        //menus size. this should be >= to actual menus
        int size = allMenus.length;
        MenuItemSubMenu menu = null;
        for (int i = 0; i < size; i++) {
            // Skips the menu itself without a store lookup; menuContainsItem would also return
            // true for it.
            if (!currentMenuName.equals(allMenus[i])) {
                try {
                    if (!menuContainsItem(allMenus[i], currentMenuName)) {
                        menu = getMenuItem(allMenus[i]);
                        validMenus.add(menu);
                    }
                }
                catch (NoSuchMenuException NSME) {
                    Utility.printStackTrace(NSME);
                }
            }
        }
        //Convert list back into array to send
        return (MenuItemSubMenu[]) validMenus.toArray(new MenuItemSubMenu[validMenus
                .size()]);
    }

    /**
     * Same filtering as getMenusDetails(String), returning only the names in sorted order.
     */
    public String[] getMenus(String currentMenuName) {
        List validMenus = new ArrayList();
        String[] allMenus = getMenus();
        //menus size. this should be >= to actual menus
        int size = allMenus.length;
        for (int i = 0; i < size; i++) {
            if (!currentMenuName.equals(allMenus[i])) {
                try {
                    if (!menuContainsItem(allMenus[i], currentMenuName)) {
                        validMenus.add(allMenus[i]);
                    }
                }
                catch (NoSuchMenuException NSME) {
                    Utility.printStackTrace(NSME);
                }
            }
        }
        //Convert list back into array to send
        return (String[]) validMenus.toArray(new String[validMenus.size()]);
    }

    /**
     * Returns one Vector per direct child: [name, type] for named children and [type] alone for
     * separators. getList tells the two shapes apart by size.
     */
    public Vector getSubItems(String menuName) throws NoSuchItemException {
        NCWMenu ncwmenu = ServerMenuStoreManager.getInstance()
                .getMenu(menuName);
        Nova nova = ncwmenu.toNova();
        Nova tmpNova = null;
        Enumeration children = nova.getNova();
        String name = null;
        String type = null;
        Vector items = new Vector();
        Vector item = null;
        while (children.hasMoreElements()) {
            tmpNova = (Nova) children.nextElement();
            item = new Vector();
            type = tmpNova.getType();
            if (!type.equals("separator")) {
                name = (String) tmpNova.getProperty(NAME);
                item.add(name);
            }
            item.add(type);
            items.add(item);
        }

        return items;
    }// end getSubItems

    /**
     * Produces a plain-text report: a title, a line from Utility.appendStars, then for each menu
     * "Menu <name> contains:" followed by each child on its own line after six spaces, shown as
     * "type: name" or as the bare type for separators.
     */
    public String getList(Vector ignor) {
        String[] s = getMenus();
        String title = "\nMenus hosted on the server\n";
        StringBuffer message = new StringBuffer(title);
        Vector items = new Vector();
        Vector item = null;
        message.append(Utility.appendStars());
        for (int j = 0; j < s.length; j++) {
            getMenus();
            message.append("\n\nMenu " + s[j]);

            try {
                items = getSubItems(s[j]);
            }
            catch (NoSuchItemException ne) {
                message.append("\n" + ne.getMessage());
                // A child without a name ends the whole report here, so later menus are not
                // listed.
                break;
            }
            item = new Vector();
            if (items.size() > 0) {
                message.append(" contains:");
                for (int i = 0; i < items.size(); i++) {
                    item = (Vector) items.get(i);
                    message.append("\n");
                    for (int y = 0; y < 6; y++) {
                        message.append(" ");
                    }

                    // Named children have two entries, type at index 1 and name at index 0;
                    // separators have only the type.
                    if (item.size() > 1) {
                        message.append(((String) item.get(1)) + ": "
                                + ((String) item.get(0)));
                    }
                    else {
                        message.append(((String) item.get(0)));
                    }

                }
            }
        }

        return message.toString();

    }

    /**
     * get all the menu names on the server
     * 
     * @return String[]
     */
    public String[] getMenus() {
        // Sorts by natural String order, which is case-sensitive: ["tools", "Alerts", "main"]
        // becomes ["Alerts", "main", "tools"]. Every listing and existence check in this class
        // works from this sorted array.
        List menusList = ServerMenuStoreManager.getInstance().getMenuNames();
        Collections.sort(menusList);
        return (String[]) menusList.toArray(new String[menusList.size()]);
    }

    /**
     * Counts only direct children of type tool and returns true as soon as a second one is seen.
     * Children tool, separator, tool give true at the third child; a menu with a single tool gives
     * false.
     */
    protected boolean isSubMenu(Nova item) {
        int toolDefsFound = 0;
        for (int i = 0; i < item.getNovaCount(); i++) {
            Nova child = item.getNovaAt(i);
            if (child.getType().equals(TOOL)) {
                ++toolDefsFound;
            }
            if (toolDefsFound > 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies name, label and mnemonic from the stored menu, then sets the content to the WAVE text
     * of each direct child joined together, without the menu node itself. Any exception while
     * filling is printed and the partly filled description is still returned.
     */
    public MenuDescription getMenuDescription(String menuName)
            throws NoSuchMenuException {
        MenuDescription description = new MenuDescription(menuName);

        NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);
        if (menu == null) {
            throw new NoSuchMenuException("Menu " + menuName + " not found!");
        }

        Nova menuNova = menu.toNova();
        try {
            description.setName(menu.getName());
            description.setLabel(menu.getLabel());
            description.setMnemonic(menu.getMnemonic());
            description.setNovaContents(menuNova, this);

            WAVEDataStorer storer = new WAVEDataStorer();
            Nova submenu;
            // 255 is only the starting capacity; the buffer grows as children are appended.
            StringBuffer buffer = new StringBuffer(255);
            for (int i = 0; i < menuNova.getNovaCount(); ++i) {
                submenu = menuNova.getNovaAt(i);
                buffer.append(storer.storeString(submenu));
            }

            description.setContent(buffer.toString());
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return description;
    }

    /**
     * Dispatches on the request's runtime class. A request without a description, or of any other
     * class, gives null instead of a response, so callers must check for null.
     */
    public MenuChangeResponse handleChangeRequest(MenuChangeRequest request) {
        MenuDescription description = request.getMenuDescription();
        if (description == null) {
            return null;
        }

        if (request instanceof AddNewMenuRequest) {
            return tryAddNewMenu(description);
        }
        else if (request instanceof ModifyExistingMenuRequest) {
            return tryChangeMenu(description);
        }
        else if (request instanceof DeleteMenuRequest) {
            return tryDeleteMenu(description);
        }
        else {
            return null;
        }
    }

    /**
     * Checks run in this order: empty name, name rejected by Utility.validateNameString, name
     * already present (exact, case-sensitive match), then the add itself. Each check that fails is
     * returned as a response marked unsuccessful rather than thrown.
     */
    protected MenuChangeResponse tryAddNewMenu(MenuDescription description) {
        String name = description.getName();

        if ((name == null) || (name.length() == 0)) {
            return getFailed(new MenuCorruptException(
                    "NO NAME GIVEN FOR MENU"), description);
        }

        if (!Utility.validateNameString(name)) {
            return getFailed(new InvalidMenuNameException("Menu name " + name
                    + " is invalid"), description);
        }

        String[] menus = getMenus();

        for (int i = 0; i < menus.length; i++) {
            if (menus[i].equals(name)) {
                return getFailed(new MenuExistsException(name), description);
            }
        }

        // An IOException, such as a failed save, gives a failed response.
        try {
            return doAddMenu(description);
        }
        catch (IOException io) {
            return getFailed(io, description);
        }
    }// end of tryAddNewMenu

    /**
     * Only the presence of a name is checked here; doChangeMenu parses and saves the description
     * as a complete replacement.
     */
    protected MenuChangeResponse tryChangeMenu(MenuDescription description) {
        String name = description.getName();

        if ((name == null) || (name.length() == 0)) {
            return getFailed(new MenuCorruptException(
                    "A MENU MUST BE SELECTED"), description);
        }

        try {
            return doChangeMenu(description);
        }
        catch (IOException io) {
            return getFailed(io, description);
        }
    }// end of tryChangeMenu(description)

    /**
     * Rejects a missing name and the reserved names from isMenuDeleteable; whether the menu exists
     * is left to the store's removeMenu inside doDeleteMenu.
     */
    protected MenuChangeResponse tryDeleteMenu(MenuDescription description) {
        String name = description.getName();

        if ((name == null) || (name.length() == 0)) {
            return getFailed(new MenuCorruptException(
                    "A MENU MUST BE SELECTED"), description);
        }

        if (!isMenuDeleteable(name)) {
            return getFailed(new MenuCorruptException(name
                    + " is reserved and cannot be deleted"), description);
        }

        return doDeleteMenu(description);
    }

    /**
     * Wraps the exception and the description in a response marked unsuccessful, keyed by the
     * description's name.
     */
    protected MenuChangeResponse getFailed(Exception ex,
            MenuDescription description) {
        MenuChangeResponse menuFailed = new MenuChangeResponse(description
                .getName(), ex, description);
        menuFailed.setSuccessful(false);
        return menuFailed;
    }

    /**
     * Turns the description's string form back into a Nova through WAVEDataParser, so doAddMenu
     * and doChangeMenu depend on MenuDescription.toString producing parseable WAVE data.
     */
    protected Nova menuReader(MenuDescription description) throws ParseException {
        WAVEDataParser _parser = new WAVEDataParser();
        Nova _newMenu = _parser.parseString(description.toString());

        return _newMenu;
    }

    /**
     * Appends a child of type menu carrying only the name property to the end of the menu's
     * children and saves the whole menu. Saving goes through saveMenu, which logs failures instead
     * of throwing, and no resync command is queued here, unlike doAddMenu and doChangeMenu.
     */
    public void addSubMenu(String menuName, String subMenuName)
            throws NoSuchMenuException {
        //Get Menu Nova
        NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);

        if (menu == null) {
            throw new NoSuchMenuException(menuName);
        }

        //Create Menu Item
        Nova menuNova = menu.toNova();
        Nova subMenuNova = new Nova(MENU);
        subMenuNova.setProperty(NAME, subMenuName);
        //Add Menu Item to Menu Nova
        if (menuNova == null) {
            throw new NoSuchMenuException(menuName);
        }
        menuNova.addNova(subMenuNova);

        saveMenu(menuNova);
    }

    /**
     * Renames the file to the same name with ".bak" added, e.g. "main.menu" to "main.menu.bak". An
     * absent file leaves everything unchanged.
     */
    protected void backupFile(String fileName) {
        String backUpName = fileName + ".bak";
        File file = null;
        File backup = null;
        file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        backup = new File(backUpName);

        try {
            file.renameTo(backup);
        }
        catch (Exception ex) {
            LogFile.println("Exception while backing up file: " + backup);
        }
    }//End of backupFiles

    /**
     * The response starts as successful and is switched to unsuccessful only if removeMenu throws.
     * The resync command is queued before the removal and so is queued whatever the outcome.
     */
    MenuChangeResponse doDeleteMenu(MenuDescription description) {
        String menuName = description.getName();

        MenuChangeResponse response = new MenuChangeResponse(menuName,
                description);
        response.setSuccessful(true);

        createMenuResyncCommand();

        try {
            ServerMenuStoreManager.getInstance().removeMenu(menuName);

        }
        catch (Exception e) {
            response.setSuccessful(false);
        }

        return response;
    }

    /**
     * A description whose text does not parse gives an unsuccessful response and queues nothing.
     * After a good parse the menu is saved, and the resync command is queued only once the save
     * has finished.
     */
    protected MenuChangeResponse doChangeMenu(MenuDescription description)
            throws IOException {
        String menuName = description.getName();
        Nova newMenu = null;
        MenuChangeResponse response = null;

        try {
            newMenu = menuReader(description);
            response = new MenuChangeResponse(menuName, description);
        }
        catch (ParseException pe) {
            return getFailed(pe, description);
        }

        // A failed save is thrown as an IOException, so success is reported only once the menu is
        // saved.
        saveMenuOrThrow(newMenu);

        response.setSuccessful(true);

        createMenuResyncCommand();

        return response;
    }

    /**
     * returns false when there isn't a menu already existing on server that
     * corresponds to the passed name
     * 
     * @param name
     *            String
     * @return boolean
     */
    public boolean menuExist(String name) {
        // Exact, case-sensitive comparison against the sorted name list; "Main" does not match
        // "main".
        String[] existingMenu = getMenus();
        boolean exist = false;
        for (int i = 0; i < existingMenu.length; i++) {
            if (name.equals(existingMenu[i])) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * For each entry in turn: the name is validated, an existing menu is snapshotted with
     * getMenuDescription and deleted, then the new menu is built from the supplied label, mnemonic
     * and children. If that entry fails with an IOException or NoSuchItemException, its message is
     * appended and the snapshot is re-added. A parse failure in the batch data stops before any
     * entry is processed.
     */
    public String createOrReplaceMenu(Vector menudata) {
        Vector parsedData = null;
        Vector data = null;
        String name = "";
        String label = "";
        String mnemonic = "";
        StringBuffer sb = new StringBuffer();
        try {
            parsedData = parseConfigData("createOrReplace", menudata);
            MenuDescription md = null;
            MenuDescription oldMd = null;
            for (int i = 0; i < parsedData.size(); i++) {
                // Cleared for each entry, so a restore only ever puts back the menu deleted in the
                // same pass.
                oldMd = null;
                try {
                    data = (Vector) parsedData.get(i);

                    name = (String) data.get(0);
                    if (!Utility.validateNameString(name)) {
                        sb
                                .append("\nCannot createOrReplace menu "
                                        + name + " - name is invalid");
                        continue;
                    }

                    label = (String) data.get(1);
                    mnemonic = (String) data.get(2);

                    md = new MenuDescription(name);
                    md.setLabel(label);
                    md.setMnemonic(mnemonic);
                    if (menuExist(name)) {
                        try {
                            // If the lookup fails the snapshot stays null, and a later failure for
                            // this entry has nothing to restore.
                            oldMd = getMenuDescription(name);
                        }
                        catch (NoSuchMenuException e) {
                        }

                        doDeleteMenu(md);
                    }

                    if (data.size() < 4) {
                        doAddMenu(md);
                    }
                    else {
                        // The children Enumeration comes from parseConfigData; modifyMenu checks
                        // every child and then saves the menu through doChangeMenu.
                        modifyMenu(md, (Enumeration) data.get(3));
                    }

                }
                catch (IOException ve) {
                    sb.append("\nCannot createOrReplace menu " + name + " - "
                            + ve.getMessage());
                    try {
                        if (oldMd != null) {
                            restoreMenu(oldMd);
                        }
                    }
                    catch (IOException re) {
                        sb.append("\nCannot createOrReplace menu " + name
                                + " - " + re.getMessage());
                    }

                }
                catch (NoSuchItemException ve) {
                    sb.append("\nCannot createOrReplace menu " + name + " - "
                            + ve.getMessage());
                    try {
                        if (oldMd != null) {
                            restoreMenu(oldMd);
                        }
                    }
                    catch (IOException re) {
                        sb.append("\nCannot createOrReplace menu " + name
                                + " - " + re.getMessage());
                    }

                }
            }
        }
        catch (NoSuchItemException ne) {
            sb.append("\nCannot createOrReplace menu " + name + " - "
                    + ne.getMessage());
        }
        catch (ParseException pe) {
            sb.append("\nCannot createOrReplace menu " + name + " - "
                    + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            // Each message starts with "\n", so the result reads like "Error\nCannot
            // createOrReplace menu x - name is invalid".
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Puts a snapshot from getMenuDescription back through the normal add path, so a failure there
     * surfaces as an IOException to the caller.
     */
    public void restoreMenu(MenuDescription md) throws IOException {

        doAddMenu(md);

    }

    /**
     * Entries whose name already exists are reported and skipped; the remaining entries are still
     * processed, so one call can partly succeed.
     */
    public String createMenu(Vector menudata) {
        Vector parsedData = null;
        Vector data = null;
        String name = "";
        String label = "";
        String mnemonic = "";
        StringBuffer sb = new StringBuffer();
        try {
            parsedData = parseConfigData("create", menudata);
            MenuDescription md = null;

            for (int i = 0; i < parsedData.size(); i++) {
                try {
                    data = (Vector) parsedData.get(i);

                    name = (String) data.get(0);
                    if (menuExist(name)) {
                        sb.append("\nCannot create menu " + name + " - "
                                + name + " already exists");
                        continue;
                    }

                    label = (String) data.get(1);
                    mnemonic = (String) data.get(2);

                    md = new MenuDescription(name);
                    md.setLabel(label);
                    md.setMnemonic(mnemonic);
                    if (data.size() < 4) {
                        doAddMenu(md);
                    }
                    else {
                        modifyMenu(md, (Enumeration) data.get(3));
                    }

                }
                catch (IOException ve) {
                    sb.append("\nCannot create menu " + name + " - "
                            + ve.getMessage());
                }
                catch (NoSuchItemException ve) {
                    sb.append("\nCannot create menu " + name + " - "
                            + ve.getMessage());
                }
            }
        }
        catch (NoSuchItemException ne) {
            sb.append("\nCannot create menu " + name + " - " + ne.getMessage());
        }
        catch (ParseException pe) {
            sb.append("\nCannot create menu " + name + " - " + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Checks each non-separator child: its name must pass validateNameString, a menu child must
     * name an existing menu and a tool child an existing tool. The first failing child throws
     * before anything is saved. The children's WAVE text becomes the description's content, and
     * doChangeMenu replaces the stored menu with it.
     */
    public void modifyMenu(MenuDescription md, Enumeration children)
            throws NoSuchItemException, IOException {
        Nova sub = null;
        StringBuffer elements = new StringBuffer();
        String tmp = "";
        String type = "";
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        while (children.hasMoreElements()) {
            sub = (Nova) children.nextElement();
            type = sub.getType();
            if (!type.equals("separator")) {
                tmp = (String) sub.getProperty(NAME);
                if (!Utility.validateNameString(tmp)) {
                    throw new IOException("name " + tmp + " is invalid");
                }
                boolean toolExists = ServerToolStoreManager.getInstance()
                        .toolExists(tmp);
                // The existence check matches the child's type: menus against menuExist, tools
                // against ServerToolStoreManager.
                if ((type.equals(MENU) && (!menuExist(tmp)))
                        || (type.equals(TOOL) && (!toolExists))) {
                    throw new NoSuchItemException(" add not existing " + type
                            + " " + tmp);
                }
            }

            elements.append(waveStorer.storeString(sub));
        }

        md.setContent(elements.toString());
        doChangeMenu(md);
    }

    /**
     * Only menus that already exist are changed; label, mnemonic and the full child list are
     * replaced by the supplied values for each entry.
     */
    public String modifyMenu(Vector menudata) {
        Vector parsedData = null;
        Vector data = null;
        String name = "";
        String label = "";
        String mnemonic = "";
        StringBuffer sb = new StringBuffer();
        MenuDescription md = null;

        try {
            parsedData = parseConfigData("modify", menudata);
            for (int i = 0; i < parsedData.size(); i++) {
                try {
                    data = (Vector) parsedData.get(i);

                    name = (String) data.get(0);
                    if (!menuExist(name)) {
                        sb.append("\nCannot modify menu " + name + " - "
                                + name + " does not exist");
                        continue;
                    }

                    label = (String) data.get(1);
                    mnemonic = (String) data.get(2);

                    md = new MenuDescription(name);
                    md.setLabel(label);
                    md.setMnemonic(mnemonic);
                    modifyMenu(md, (Enumeration) data.get(3));
                }
                catch (IOException ve) {
                    sb.append("\nCannot modify menu " + name + " - "
                            + ve.getMessage());
                }
                catch (NoSuchItemException ve) {
                    sb.append("\nCannot modify menu " + name + " - "
                            + ve.getMessage());
                }
            }
        }
        catch (NoSuchItemException ne) {
            sb.append("\nCannot modify menu " + name + " - " + ne.getMessage());
        }
        catch (ParseException pe) {
            sb.append("\nCannot modify menu " + name + " - " + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Names that are unknown or reserved are reported and the rest are removed one by one; a parse
     * failure in the batch data stops before any removal.
     */
    public String deleteMenu(Vector menudata) {
        Vector parsedData = null;
        Vector data = null;
        String name = "";
        StringBuffer sb = new StringBuffer();
        try {
            parsedData = parseConfigData("delete", menudata);
            MenuDescription md = null;

            for (int i = 0; i < parsedData.size(); i++) {
                data = (Vector) parsedData.get(i);

                name = (String) data.get(0);
                if (!menuExist(name)) {
                    sb.append("\nCannot delete menu " + name + " - " + name
                            + " does not exist");
                }
                else if (!isMenuDeleteable(name)) {
                    sb.append("\nCannot delete menu " + name + " - " + name
                            + " is reserved and cannot be deleted");
                }
                else {
                    md = new MenuDescription(name);
                    doDeleteMenu(md);
                }
            }
        }
        catch (NoSuchItemException ne) {
            sb.append("\nCannot delete menu " + name + " - " + ne.getMessage());
        }
        catch (ParseException pe) {
            sb.append("\nCannot delete menu " + name + " - " + pe.getMessage());
        }

        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * saves the menu through the menu migration worker
     * 
     * @param menu
     *            Nova
     */
    protected void saveMenu(Nova menu) {
        // Failures are printed and not passed on, so callers of this method cannot tell whether
        // the save worked.
        try {
            MenuMigrationWorker worker = new MenuMigrationWorker();
            worker.migrate(menu);
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Turns any failure of the migration worker into an IOException whose message starts with
     * "Unable to save menu: ", which the do* methods pass to their callers.
     */
    private void saveMenuOrThrow(Nova menu) throws IOException {
        try {
            MenuMigrationWorker worker = new MenuMigrationWorker();
            worker.migrate(menu);
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
            throw new IOException("Unable to save menu: " + e.getMessage());
        }
    }

    /**
     * Follows the same parse, save and resync steps as doChangeMenu; nothing here tells a new menu
     * apart from an existing one, so that difference is left to MenuMigrationWorker.
     */
    protected MenuChangeResponse doAddMenu(MenuDescription description)
            throws IOException {
        String menuName = description.getName();
        Nova newMenu = null;
        MenuChangeResponse response = null;

        try {
            newMenu = menuReader(description);
            response = new MenuChangeResponse(menuName, description);
        }
        catch (ParseException pe) {
            return getFailed(pe, description);
        }

        saveMenuOrThrow(newMenu);

        response.setSuccessful(true);

        createMenuResyncCommand();

        return response;
    }

    /**
     * Comparison is exact and case-sensitive: "tools" is reserved while "Tools" can be deleted.
     */
    public boolean isMenuDeleteable(String menuName) {
        String[] reservedMenus = { "alerts", "tools" };
        for (int i = 0; i < reservedMenus.length; i++) {
            if (reservedMenus[i].equals(menuName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns a Vector of Vectors representing the sub components of the menu
     * if it has any.
     * 
     * v{ name , label, mneumonic, submenu } @param methodname String
     * 
     * @param configData
     *            Vector
     * @throws ParseException
     * @throws NoSuchItemException
     * @return Vector
     */
    private Vector parseConfigData(String methodname, Vector configData)
            throws ParseException, NoSuchItemException {
        // Each configData element is the WAVE text of one menu, parsed into a Nova. A missing
        // name, or for non-delete calls a missing mnemonic, throws NoSuchItemException and ends
        // the whole batch. Example: name "extras", no label and mnemonic "E" become ["extras",
        // "extras", "E", children].
        Nova nova = null;
        WAVEDataParser _wdp = new WAVEDataParser();
        String datum = null;
        Vector parsedD = new Vector();
        Vector configDatum = null;
        new WAVEDataStorer();
        String tmpName = "";
        for (int j = 0; j < configData.size(); j++) {
            datum = (String) configData.get(j);
            nova = _wdp.parseString(datum);
            configDatum = new Vector();
            tmpName = (String) nova.getProperty(NAME);
            configDatum.add(tmpName);
            // Delete calls need only the name, so their entries hold a single element.
            if (!methodname.equals("delete")) {
                try {
                    // A missing label falls back to the menu name instead of failing the entry.
                    configDatum.add((String) nova.getProperty(LABEL));
                }
                catch (NoSuchItemException ie) {
                    //default name
                    configDatum.add(tmpName);
                }

                configDatum.add((String) nova.getProperty(MNEMONIC));
                configDatum.add(nova.getNova());
            }

            parsedD.add(configDatum);
        }
        return parsedD;
    }

    /**
     * Each call adds a separate command, so a batch that changes three menus queues three resync
     * commands.
     */
    private void createMenuResyncCommand() {
        Command menuCommand = new Command("update webtop menus");
        _commandQueue.addCommand(menuCommand);
    }

    /**
     * Tries the bundles in array order and returns the first string found. Any exception from a
     * bundle counts as not found, and if no bundle has the key, the key itself is returned
     * unchanged.
     */
    private String getLocalizedString(String text2localize,
            ResourceBundleSource[] bundles2Check) {

        // debug messages are written at level 9
        if (bundles2Check == null || bundles2Check.length == 0) {
            Utility.debug(9,
                    "No localised resource for string '" + text2localize + "'");
            return text2localize;
        }

        for (int i = 0; i < bundles2Check.length; i++) {
            try {
                return bundles2Check[i].getString(text2localize);
            }
            catch (Exception mRE) {
                Utility.debug(9,
                        "No localised resource for string '" + text2localize
                                + "'");
            }
        }

        Utility.debug(9,
                "No localised resource for string '" + text2localize + "'");

        return text2localize;

    }

    /**
     * Builds the lookup order for getLocalizedString: the dynamicmenus bundle for the locale
     * first, then the common bundle.
     */
    private ResourceBundleSource[] getBundles(Locale locale)
            throws MissingResourceException {
        ResourceBundleSource[] bundles2Check;

        bundles2Check = new ResourceBundleSource[] {
                ResourceBundleManager.getInstance().getResourceBundleSource(
                        RESOURCE_FILE_DYNAMICMENUS, locale),
                ResourceBundleManager.getInstance().getResourceBundleSource(
                        RESOURCE_FILE_COMMON, locale) };

        return bundles2Check;
    }
}
