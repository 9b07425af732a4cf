package com.velvedex.wave.menus;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.migrate.NCWMigrator;
import com.velvedex.ncw.tools.menu.NCWMenu;
import com.velvedex.ncw.tools.menu.ServerMenuStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.tools.ToolBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

public class MenuBox implements MenuSource, CommandConstants, NCWMigrator {
  static final String         RESOURCE_FILE_DYNAMICMENUS = "dynamicmenus";
  static final String         RESOURCE_FILE_COMMON       = "common";

  private static MenuBox      _instance                  = null;
  protected Hashtable         _menuTable;
  protected ACLManager        _aclManager                = ACLManager
      .getInstance();

  private static final String _DESCRIPTION_STRING        = "Migrates Webtop1.2 menu definitions to Webtop1.3 menu definitons";

  protected String            _menusDir                  = Utility
      .expandPath("menus.directory", "%%/config/menus/");
  static final String         DATA_FORMAT_STRING         = "#606f81bd33707cb4782a79b7852a6aad755e82b84d5082ba806b8768696f85bb7c79816844384352";

  private CommandQueue        _commandQueue              = CommandQueue
      .getInstance();

  static final String         MENU                       = "menu";
  static final String         TOOL                       = "tool";
  static final String         NAME                       = "name";
  static final String         LABEL                      = "label";
  static final String         MNEMONIC                   = "mnemonic";

  private MenuBox() {
    _menuTable = new Hashtable();
    init();
  }

  /**
   * This class is a singleton class (there is only one instance in the system)
   * so the static getInstance method returns the current instance.
   */
  public static MenuBox getInstance() {
    if (_instance == null) _instance = new MenuBox();

    return _instance;
  }

  /**
   * Registers the XML-RPC handler and loads the menu nova file definitions
   * found in the menus directory.
   */
  protected void init() {
    AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
    // The handler is registered under "menu" before any files are read, so it exists even when no
    // menu files load.
    _xmlrpc.addHandler("menu", this);

    File f = new File(_menusDir);
    // A missing or non-directory menus path leaves _menuTable empty, and migrate then does
    // nothing.
    if (!f.isDirectory()) return;

    // Only files ending in ".menu" are read, so backups made by backupFile are ignored. A file
    // that fails to load is logged and the remaining files are still read.
    String[] files = f.list();
    for (int n = 0; n < files.length; n++) {
      if (files[n].endsWith(".menu")) {
        try {
          addMenu(_menusDir + files[n]);
        } catch (FileNotFoundException fnfe) {
          LogFile.println("Error: MenuBox: Unable to find file " + _menusDir
              + files[n]);
        } catch (IOException ioe) {
          LogFile.println("Error: MenuBox: " + files[n]
              + " caused IOException when read");
        }
      }
    }
  }

  /**
   * Add a new menu.
   * @param filename the filename of the menu.
   */
  protected void addMenu(String filename) throws FileNotFoundException,
      IOException {
    FileInputStream is = new FileInputStream(filename);
    WAVEDataParser dp = new WAVEDataParser();
    Nova nova;

    try {
      // The stream is closed in the finally block as soon as parsing ends. The Nova is already
      // fully built in memory by then, so nothing below reads from the file.
      nova = dp.parseInputStream(is);
      // A wrong type is only logged. The Nova still falls through and is stored under its name
      // property.
      if (!nova.getType().equals(MenuBox.MENU)) LogFile
          .println("Error: MenuBox: Incorrect Nova Format. Expected type 'menu' "
              + _menusDir + filename + nova.getType());
    } catch (ParseException e) {
      LogFile.println("Error: MenuBox: " + e.getMessage() + " " + _menusDir
          + filename);
      // On a parse failure nova is never assigned, so returning here is required before the table
      // lookup below.
      return;
    } finally {
      try {
        is.close();
      } catch (IOException closeError) {
      }
    }

    try {
      String name = (String) nova.getProperty(MenuBox.NAME);
      // Keyed by the name property, not the file name. A later file with the same name replaces
      // the earlier entry.
      _menuTable.put(name, nova);
    } catch (NoSuchItemException e) {
      LogFile.println("Error: MenuBox: " + e.getMessage() + " " + _menusDir
          + filename);
    }
  }

  /**
   * Checks whether a specified menu resides in any other
   * of the menu definitions specified. This recurses through
   * the menu definitions until either the specified sub menu
   * is found, or all of the submenus have been searched.
   */
  protected boolean isSubMenuRecursive(String menuName)
      throws NoSuchMenuException, NoSuchItemException {
    Nova menu;
    Nova item;
    String name;
    NCWMenu ncwmenu = null;

    ServerMenuStoreManager manager = ServerMenuStoreManager.getInstance();
    ncwmenu = manager.getMenu(menuName);
    if (ncwmenu == null) { return false; }

    menu = ncwmenu.toNova();

    for (int i = 0; i < menu.getNovaCount(); i++) {
      item = menu.getNovaAt(i);

      // Only the first submenu child decides the result, and later submenus are not examined.
      if (item.getType().equals(MENU)) {
        name = (String) item.getProperty(NAME);
        if (name.equals(menuName)) return true;
        else return menuContainsItem(name, menuName);
      }
    }
    return false;
  }

  /**
   * Searches through the submenu and menu definitions to see if a specified
   * tool or menu resides within a menu definition.
   */
  protected boolean menuContainsItem(String menuName, String itemName)
      throws NoSuchMenuException {
    return menuContainsItem(menuName, itemName, new HashSet());
  }

  private boolean menuContainsItem(String menuName, String itemName, Set visited)
      throws NoSuchMenuException {
    // Stops the recursion when the walk reaches the item itself. menuContainsItem("a", "a") is
    // true. A menu already visited is not searched again, so a menu nested in itself ends too.
    if (menuName.equals(itemName)) return true; // recursive end
    if (!visited.add(menuName)) return false;

    Nova menu;
    Nova item;
    String type;
    String name;
    Object value = null;
    NCWMenu ncwmenu = null;

    ServerMenuStoreManager manager = ServerMenuStoreManager.getInstance();
    ncwmenu = manager.getMenu(menuName);
    if (ncwmenu == null) { return false; }

    menu = ncwmenu.toNova();
    boolean found = false;

    if (menu == null) return false;

    for (int i = 0; i < menu.getNovaCount(); i++) {
      item = menu.getNovaAt(i);

      // Children without a name property throw NoSuchItemException. They are skipped, and the scan
      // goes on with the next child.
      try {
        type = item.getType();
        if (type.equals(MENU) || type.equals(TOOL)) {
          value = item.getProperty(NAME);
          name = (String) value;

          if (name.equals(itemName)) return true;
          // Only "menu" children are descended into. Tools are leaves and are matched only by
          // name.
          if (type.equals(MENU)) found = menuContainsItem(name, itemName, visited);
        }
      } catch (NoSuchItemException e) {
      }
      if (found) return true;
    }
    return false;
  }

  /**
   * Gets the label of a specified menu.
   */
  public String getMenuLabel(String menuName) throws NoSuchMenuException {
    if (menuName == null) { throw new NoSuchMenuException("No Name Specified"); }

    NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);
    if (menu == null) { throw new NoSuchMenuException(menuName); }

    return menu.getLabel();
  }

  /**
   * Gets the details of a specified menu. This does not add the
   * submenu items to the details. Just a super shallow menu.
   */
  protected MenuItemSubMenu getMenuItem(String name)
      throws NoSuchMenuException {
    NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(name);

    if (menu == null) { throw new NoSuchMenuException(name); }

    return new MenuItemSubMenu(name, menu.getLabel());
  }

  /**
   * Gets the details of every menu. This does not add the
   * submenu items to the details. Just a super shallow menu.
   */
  public MenuItemSubMenu[] getMenusDetails() {
    String[] menus = getMenus();
    List validMenus = new ArrayList();
    int size = menus.length;
    MenuItemSubMenu menu = null;

    for (int i = 0; i < size; i++) {
      try {
        menu = getMenuItem(menus[i]);
        validMenus.add(menu);
      } catch (NoSuchMenuException NSME) {
        NSME.printStackTrace();
      }
    }
    return (MenuItemSubMenu[]) validMenus.toArray(new MenuItemSubMenu[validMenus
        .size()]);
  }

  /**
   * Gets the details of every menu not containing a specified menu.
   * This does not add the
   * submenu items to the details. Just a super shallow menu.
   * It prevents infinite loops of menus containing themselves.
   */
  public MenuItemSubMenu[] getMenusDetails(String currentMenuName) {
    List validMenus = new ArrayList();
    String[] allMenus = getMenus();
    int size = allMenus.length;
    MenuItemSubMenu menu = null;

    for (int i = 0; i < size; i++) {
      // Leaves out the menu itself and every menu that already contains it, directly or through
      // submenus. Offering only these as parents keeps a menu from ending up inside itself.
      if (!currentMenuName.equals(allMenus[i])) {
        try {
          if (!menuContainsItem(allMenus[i], currentMenuName)) {
            menu = getMenuItem(allMenus[i]);
            validMenus.add(menu);
          }
        } catch (NoSuchMenuException NSME) {
          NSME.printStackTrace();
        }
      }
    }

    return (MenuItemSubMenu[]) validMenus.toArray(new MenuItemSubMenu[validMenus
        .size()]);
  }

  /**
   * Gets the names of every menu not containing a specified menu.
   * It prevents infinite loops of menus containing themselves.
   */
  public String[] getMenus(String currentMenuName) {
    List validMenus = new ArrayList();
    String[] allMenus = getMenus();
    int size = allMenus.length;

    for (int i = 0; i < size; i++) {
      // Same filter as getMenusDetails(String), but it returns names only.
      if (!currentMenuName.equals(allMenus[i])) {
        try {
          if (!menuContainsItem(allMenus[i], currentMenuName))
            validMenus.add(allMenus[i]);
        } catch (NoSuchMenuException NSME) {
          NSME.printStackTrace();
        }
      }
    }
    return (String[]) validMenus.toArray(new String[validMenus.size()]);
  }

  /**
   * Retrieves all the submenu items of a menu from the server menu store.
   * @param menuName the name of the menu you are retrieving.
   * @return a vector of vectors -- each inner vector holds the name
   * (absent for separators) and the type of one item.
   */
  public Vector getSubItems(String menuName) throws NoSuchItemException {
    NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);

    Nova nova = menu.toNova();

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

      // Separators have no name property. Their inner vector holds only the type, for example
      // ["separator"], while other items hold [name, type], for example ["edit", "tool"].
      if (!type.equals("separator")) {
        name = (String) tmpNova.getProperty(MenuBox.NAME);
        item.add(name);
      }
      item.add(type);
      items.add(item);
    }
    return items;
  }

  /**
   * Returns a list of menu names and contents to a formatted
   * string ready for displaying on a WAVE terminal.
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
      } catch (NoSuchItemException ne) {
        message.append("\n" + ne.getMessage());
        // The failure message is appended and the listing stops. Menus after the failing one are
        // not shown.
        break;
      }
      item = new Vector();
      if (items.size() > 0) {
        message.append(" contains:");
        for (int i = 0; i < items.size(); i++) {
          item = (Vector) items.get(i);
          message.append("\n");
          // Indents each item by six spaces under its menu heading.
          for (int y = 0; y < 6; y++) {
            message.append(" ");
          }
          // Relies on the layout from getSubItems. Two elements print as "type: name", and one
          // element is a separator's type.
          if (item.size() > 1) message.append((String) item.get(1) + ": "
              + (String) item.get(0));
          else {
            message.append(((String) item.get(0)));
          }
        }
      }
    }
    return message.toString();
  }

  /**
   * Get the sorted names of the menus held by the server menu store.
   */
  public String[] getMenus() {
    List menusList = ServerMenuStoreManager.getInstance().getMenuNames();

    // Sorts the list returned by the store in place, so callers always get names in alphabetical
    // order.
    Collections.sort(menusList);

    return (String[]) menusList.toArray(new String[menusList.size()]);
  }

  /**
   * Returns true if the menu description supplied is a submenu
   * instead of being a menu.
   */
  protected boolean isSubMenu(Nova item) {
    int toolDefsFound = 0;
    Nova child;
    for (int i = 0; i < item.getNovaCount(); i++) {
      child = item.getNovaAt(i);
      if (child.getType().equals(TOOL)) toolDefsFound++;

      // True as soon as a second tool child is seen. A menu with zero or one tool is not treated
      // as a submenu, whatever else it holds.
      if (toolDefsFound > 1) return true;
    }

    return false;
  }

  /**
   * Given the name of a menu, this retrieves a description of the menu.
   * This is supposed to reflect the menu description file as much as possible.
   */
  public MenuDescription getMenuDescription(String menuName)
      throws NoSuchMenuException {
    MenuDescription description = new MenuDescription(menuName);

    NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);

    if (menu == null) { throw new NoSuchMenuException("Menu " + menuName
        + " not found!"); }
    Nova menuNova = menu.toNova();

    try {
      description.setName(menu.getName());
      description.setLabel(menu.getLabel());
      description.setMnemonic(menu.getMnemonic());

      // The parsed children are set first. The raw content string is then rebuilt from the same
      // Nova so both forms describe the same items.
      description.setNovaContents(menuNova, this);

      Nova submenu;
      WAVEDataStorer storer = new WAVEDataStorer();
      StringBuffer buffer = new StringBuffer(255);

      for (int i = 0; i < menuNova.getNovaCount(); i++) {
        submenu = menuNova.getNovaAt(i);
        buffer.append(storer.storeString(submenu));
      }
      description.setContent(buffer.toString());
    } catch (Exception nsie) {
      nsie.printStackTrace();
    }

    return description;
  }

  /**
   * Dispatches a menu change request to the matching add, modify or delete handler.
   */
  public MenuChangeResponse handleChangeRequest(MenuChangeRequest request) {
    MenuDescription description = request.getMenuDescription();
    if (description == null) return null;

    // Only the three known request types are handled. Any other type, or a request without a
    // description, yields null instead of a response.
    if (request instanceof AddNewMenuRequest) return tryAddNewMenu(description);
    else if (request instanceof ModifyExistingMenuRequest) return tryChangeMenu(description);
    else if (request instanceof DeleteMenuRequest) return tryDeleteMenu(description);

    return null;
  }

  /**
   * Create a blank new menu.
   */
  protected MenuChangeResponse tryAddNewMenu(MenuDescription description) {
    String name = description.getName();
    if (name == null || name.length() == 0) return getFailed(
        new MenuCorruptException("NO NAME GIVEN FOR MENU"), description);
    if (menuExist(name)) return getFailed(new MenuExistsException(name), description);

    try {
      return doAddMenu(description);
    } catch (IOException io) {
      return getFailed(io, description);
    }
  }

  /**
   * Make changes to an existing menu.
   */
  protected MenuChangeResponse tryChangeMenu(MenuDescription description) {
    String name = description.getName();
    if (name == null || name.length() == 0) return getFailed(
        new MenuCorruptException("A MENU MUST BE SELECTED"), description);

    try {
      return doChangeMenu(description);
    } catch (IOException io) {
      return getFailed(io, description);
    }
  }

  /**
   * Delete the specified menu.
   */
  protected MenuChangeResponse tryDeleteMenu(MenuDescription description) {
    String name = description.getName();
    if (name == null || name.length() == 0) return getFailed(
        new MenuCorruptException("A MENU MUST BE SELECTED"), description);

    return doDeleteMenu(description);
  }

  /**
   * Returns an unsuccessful response to a menu edit request.
   */
  protected MenuChangeResponse getFailed(Exception ex,
                                         MenuDescription description) {
    MenuChangeResponse menuFailed = new MenuChangeResponse(
        description.getName(), ex, description);
    menuFailed.setSuccessful(false);

    return menuFailed;
  }

  /**
   * Parse some menu data and return a Nova file describing the menu.
   */
  protected Nova menuReader(MenuDescription description) throws ParseException {
    WAVEDataParser _parser = new WAVEDataParser();
    // The description's string form must be valid WAVE data text, or a ParseException is raised
    // and becomes a failed response.
    Nova _newMenu = _parser.parseString(description.toString());

    return _newMenu;
  }

  /**
   * Add a submenu to a menu definition. Then save the menu.
   */
  public void addSubMenu(String menuName, String subMenuName)
      throws NoSuchMenuException {
    NCWMenu menu = ServerMenuStoreManager.getInstance().getMenu(menuName);

    if (menu == null) { throw new NoSuchMenuException(menuName); }

    Nova menuNova = menu.toNova();
    // The new child holds only a name, so it refers to an existing menu by name and does not copy
    // its contents. It is appended after the existing items.
    Nova subMenuNova = new Nova(MENU);

    subMenuNova.setProperty(NAME, subMenuName);

    if (menuNova == null) { throw new NoSuchMenuException(menuName); }

    menuNova.addNova(subMenuNova);
    // The whole parent menu is written back through the migration worker.
    saveMenu(menuNova);
  }

  /**
   * Back up a filename. This is to protect users from accidentally
   * losing menu definitions after edits.
   */
  protected void backupFile(String fileName) {
    String backUpName = fileName + ".bak";
    File file = null, backup = null;

    file = new File(fileName);

    // Nothing to back up when the file does not exist. Any earlier .bak with the same name is the
    // target of the rename.
    if (!file.exists()) return;

    backup = new File(backUpName);

    try {
      file.renameTo(backup);
    } catch (Exception ex) {
      LogFile.println("Exception while backing up file: " + backup);
    }
  }

  /**
   * Removes the menu from the server menu store.
   * This method also triggers a resynchronisation of the menus with the menu front end.
   */
  MenuChangeResponse doDeleteMenu(MenuDescription description) {
    String menuName = description.getName();

    MenuChangeResponse response = new MenuChangeResponse(menuName, description);
    // Marked successful before the removal is tried, and reset only if removeMenu throws.
    response.setSuccessful(true);

    // The resync command is queued before the menu is removed from the store.
    createMenuResyncCommand();

    try {
      ServerMenuStoreManager.getInstance().removeMenu(menuName);
    } catch (Exception e) {
      response.setSuccessful(false);
    }

    return response;
  }

  /**
   * Parses and saves the modified menu.
   * This method also triggers a resynchronisation of the menus with the menu front end.
   */
  protected MenuChangeResponse doChangeMenu(MenuDescription description)
      throws IOException {
    String menuName = description.getName();
    Nova newMenu = null;
    MenuChangeResponse response = null;

    try {
      newMenu = menuReader(description);
      response = new MenuChangeResponse(menuName, description);
    } catch (ParseException pe) {
      return getFailed(pe, description);
    }

    // A failed save is thrown as an IOException, so success is reported only once the menu is
    // saved.
    saveMenuOrThrow(newMenu);

    response.setSuccessful(true);

    // The resync is queued only after the save, so the front end rebuilds from the updated store.
    createMenuResyncCommand();

    return response;
  }

  /**
   * Checks if a menu with a specified name already exists.
   * returns true if it does
   *         false if it does not
   */
  public boolean menuExist(String name) {
    String[] existingMenu = this.getMenus();
    boolean exist = false;
    for (int i = 0; i < existingMenu.length; i++) {
      // Exact, case-sensitive match against the store's current names. The loop keeps scanning
      // after a hit.
      if (name.equals(existingMenu[i])) exist = true;
    }
    return exist;
  }

  /**
   * Checks if a tool with a specified name already exists.
   */
  public boolean toolExist(String name) {
    ToolBox tb = ToolBox.getInstance();
    String[] existingTool = tb.getToolNames();

    Vector v = new Vector();

    for (int i = 0; i < existingTool.length; i++) {
      v.add(existingTool[i]);
    }

    // Exact, case-sensitive membership test against the names ToolBox reports at call time.
    return v.contains(name);
  }

  /**
   * Create a menu or menus
   * @param menudata a vector of nova strings, each describing a menu to create.
   * Each parsed entry holds, in this order:
   * <ul>
   * <li>The name of the menu</li>
   * <li>The label of the menu</li>
   * <li>The mnemonic of the menu</li>
   * <li>Optionally, the menu element(s), which must be existing menus or tools.</li>
   * </ul>
   * @return a string that indicates what, if any, errors occured.
   */
  public String createMenu(Vector menudata) {
    Vector parsedData = null, data = null;
    String name = "", label = "", mnemonic = "";
    StringBuffer sb = new StringBuffer();

    try {
      // A parse error or a missing name or mnemonic in any entry aborts the whole batch before any
      // menu is created.
      parsedData = parseConfigData("create", menudata);

      MenuDescription md = null;

      for (int i = 0; i < parsedData.size(); i++) {
        try {
          data = (Vector) parsedData.get(i);
          name = (String) data.get(0);

          if (menuExist(name)) {
            sb.append("\nCannot create menu ").append(name).append(" - ").append(
                name).append(" already exists");
          }
          else {
            label = (String) data.get(1);
            mnemonic = (String) data.get(2);
            md = new MenuDescription(name);
            md.setLabel(label);
            md.setMnemonic(mnemonic);

            // parseConfigData adds a fourth element only when the entry has children. A childless
            // entry creates a blank menu, and one with children is built through modifyMenu.
            if (data.size() < 4) doAddMenu(md);
            else modifyMenu(md, (Enumeration) data.get(3));
          }
        } catch (IOException ve) {
          sb.append("\nCannot create menu ").append(name).append(" - ").append(
              ve.getMessage());

        } catch (NoSuchItemException ve) {
          sb.append("\nCannot create menu ").append(name).append(" - ").append(
              ve.getMessage());

        }
      }
    } catch (NoSuchItemException ne) {
      sb.append("\nCannot create menu ").append(name).append(" - ").append(
          ne.getMessage());
    } catch (ParseException pe) {
      sb.append("\nCannot create menu ").append(name).append(" - ").append(
          pe.getMessage());
    }

    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      // An empty return string means every entry succeeded. Otherwise the collected messages
      // follow an "Error" prefix and are also logged.
      sb.insert(0, "Error");
    }

    return sb.toString();
  }

  /**
   * Modify an existing menu
   * @param md the MenuDescription of the menu to be modified
   * @param children A list of children of the menu.
   * This could be a single menu element or multiple menu elements.
   * Menu and tool elements must exist, otherwise a NoSuchItemException is thrown.
   * Separators are not checked.
   */
  public void modifyMenu(MenuDescription md, Enumeration children) throws
      NoSuchItemException, IOException {
    Nova sub = null;
    StringBuffer elements = new StringBuffer();
    String tmp = "", type = "";
    WAVEDataStorer waveStorer = new WAVEDataStorer();

    while (children.hasMoreElements()) {
      sub = (Nova) children.nextElement();
      type = sub.getType();

      // Separators carry no name and are copied through unchecked. Menu and tool children must
      // already exist.
      if (!type.equals("separator")) {
        tmp = (String) sub.getProperty(NAME);

        if ((type.equals(MENU) && !menuExist(tmp)) || (type.equals(TOOL) &&
            !toolExist(tmp)))
          throw new NoSuchItemException(" add not existing " + type + " " + tmp);
      }

      elements.append(waveStorer.storeString(sub));
    }

    // The content is replaced wholesale by the serialized children, in their given order, not
    // merged with the existing items.
    md.setContent(elements.toString());
    doChangeMenu(md);
  }

  /**
   * Modify an existing menu
   * @param menudata a vector of nova strings, each describing a menu to modify.
   * Each parsed entry holds, in this order:
   * <ul>
   * <li>The name of the menu</li>
   * <li>The label of the menu</li>
   * <li>The mnemonic of the menu</li>
   * <li>The menu element(s), which must be existing menus or tools.</li>
   * </ul>
   * @return a string that indicates what, if any, errors occured.
   */
  public String modifyMenu(Vector menudata) {
    Vector parsedData = null, data = null;
    String name = "", label = "", mnemonic = "";
    StringBuffer sb = new StringBuffer();
    MenuDescription md = null;

    try {
      parsedData = parseConfigData("modify", menudata);

      for (int i = 0; i < parsedData.size(); i++) {
        try {

          data = (Vector) parsedData.get(i);
          name = (String) data.get(0);

          if (!menuExist(name)) {
            sb.append("\nCannot modify menu ").append(name).append(" - ").append(
                name).append(" does not exist");
          }
          else {
            label = (String) data.get(1);
            mnemonic = (String) data.get(2);

            md = new MenuDescription(name);
            md.setLabel(label);
            md.setMnemonic(mnemonic);

            // parseConfigData adds a fourth element only for entries that have children. An entry
            // without one keeps the menu's current items.
            Enumeration children = data.size() < 4 ? ServerMenuStoreManager.getInstance()
                .getMenu(name).toNova().getNova() : (Enumeration) data.get(3);
            modifyMenu(md, children);
          }
        } catch (IOException ve) {
          sb.append("\nCannot modify menu ").append(name).append(" - ").append(
              ve.getMessage());

        } catch (NoSuchItemException ve) {
          sb.append("\nCannot modify menu ").append(name).append(" - ").append(
              ve.getMessage());

        }
      }
    } catch (NoSuchItemException ne) {
      sb.append("\nCannot modify menu ").append(name).append(" - ").append(
          ne.getMessage());
    } catch (ParseException pe) {
      sb.append("\nCannot modify menu ").append(name).append(" - ").append(
          pe.getMessage());
    }

    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }

    return sb.toString();
  }

  /**
   * Delete a menu
   * @param menudata a vector of nova strings, each giving the name of a menu to delete.
   * Reserved menus are not deleted.
   *
   * @return a string that indicates what, if any, errors occured.
   */
  public String deleteMenu(Vector menudata) {
    Vector parsedData = null, data = null;
    String name = "";
    StringBuffer sb = new StringBuffer();

    try {
      parsedData = parseConfigData("delete", menudata);

      MenuDescription md = null;

      for (int i = 0; i < parsedData.size(); i++) {
        data = (Vector) parsedData.get(i);
        name = (String) data.get(0);

        if (!menuExist(name)) {
          sb.append("\nCannot delete menu ").append(name).append(" - ").append(
              name).append(" does not exist");
        }
        else if (!isMenuDeleteable(name)){
          sb.append("\nCannot delete menu ").append(name).append(" - ").append(
                             name).append(" is reserved and cannot be deleted");
        }
        else {
          md = new MenuDescription(name);
          // The returned response is ignored, so a failed removal adds no message.
          doDeleteMenu(md);
        }
      }
    } catch (NoSuchItemException ne) {
      sb.append("\nCannot delete menu ").append(name).append(" - ").append(
          ne.getMessage());
    } catch (ParseException pe) {
      sb.append("\nCannot delete menu ").append(name).append(" - ").append(
          pe.getMessage());
    }

    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }

    return sb.toString();
  }

  protected void saveMenu(Nova menu) {
    try {
      MenuMigrationWorker worker = new MenuMigrationWorker();
      worker.migrate(menu);
    } catch (Exception e) {
      // Failures are printed here and not rethrown, so callers cannot tell a failed save from a
      // successful one.
      Utility.printStackTrace(e);
    }
  }

  private void saveMenuOrThrow(Nova menu) throws IOException {
    try {
      MenuMigrationWorker worker = new MenuMigrationWorker();
      worker.migrate(menu);
    } catch (Exception e) {
      Utility.printStackTrace(e);
      throw new IOException("Unable to save menu: " + e.getMessage());
    }
  }

  /**
   * Parses and saves a new menu.
   * This method also triggers a resynchronisation of the menus with the menu front end.
   */
  protected MenuChangeResponse doAddMenu(MenuDescription description) throws
      IOException {
    String menuName = description.getName();
    Nova newMenu = null;
    MenuChangeResponse response = null;

    try {
      newMenu = menuReader(description);
      response = new MenuChangeResponse(menuName, description);
    } catch (ParseException pe) {
      return getFailed(pe, description);
    }

    saveMenuOrThrow(newMenu);

    response.setSuccessful(true);
    createMenuResyncCommand();

    return response;
  }

  /**
   * Check if it is a reserved menu.
   * @param menuName
   * @return boolean
   */
  public boolean isMenuDeleteable(String menuName) {
     // "alerts" and "tools" can never be deleted through deleteMenu. The comparison is exact and
     // case-sensitive.
     String[] reservedMenus = {"alerts", "tools"};
     for(int i = 0; i < reservedMenus.length; i++) {
      if( reservedMenus[i].equals(menuName)) return false;
    }
     return true;
  }

  /**
   * Parses the nova strings passed in through xmlrpc for the create, modify
   * and delete operations.
   *
   * Each element of configData is a nova string. For every element a vector
   * is returned holding the menu name; unless methodname is "delete" it also
   * holds the label (the name if no label is given), the mnemonic and, if the
   * nova has children, an Enumeration of the menu elements.
   */
  private Vector parseConfigData(String methodname, Vector configData) throws
      ParseException, NoSuchItemException {
    Nova nova = null;
    WAVEDataParser _wdp = new WAVEDataParser();
    String datum = null;
    Vector parsedD = new Vector();
    Vector configDatum = null;
    new WAVEDataStorer();
    Enumeration children = null;
    String tmpName = "";

    for (int j = 0; j < configData.size(); j++) {
      datum = (String) configData.get(j);

      nova = _wdp.parseString(datum);
      configDatum = new Vector();

      // The name is mandatory for every operation, including delete.
      tmpName = (String) nova.getProperty(MenuBox.NAME);
      configDatum.add(tmpName);

      if (!methodname.equals("delete")) {
        try {
          // A missing label falls back to the menu name. For name "ops" with no label, the label
          // becomes "ops".
          configDatum.add( (String) nova.getProperty(MenuBox.LABEL));
        }
        catch (NoSuchItemException ie) {
          configDatum.add(tmpName);
        }

        // The mnemonic is mandatory for create and modify. Its absence throws NoSuchItemException
        // and ends the whole batch.
        configDatum.add( (String) nova.getProperty(MenuBox.MNEMONIC));

        children = nova.getNova();
        // The Enumeration is stored unconsumed. It can be walked only once, by modifyMenu.
        if (children.hasMoreElements()) {
          configDatum.add(children);
        }
      }
      parsedD.add(configDatum);
    }
    return parsedD;
  }

  /**
   * Queues an 'update webtop menus' command to resync the menus
   * with the front end.
   */
  private void createMenuResyncCommand() {
    // The front end rebuilds its menus only when this queued command runs, not at the moment of
    // the change.
    Command menuCommand = new Command("update webtop menus");
    _commandQueue.addCommand(menuCommand);
  }

  /**
   * Get the label for a given key from the appropriate resource bundle.
   */
  private String getLocalizedString(String text2localize,
      ResourceBundleSource[] bundles2Check) {
    int i;
    if (bundles2Check != null && bundles2Check.length != 0) {
      for (i = 0; i < bundles2Check.length; i++) {
        try {
          // Bundles are tried in order, and the first one holding the key wins. When none holds
          // it, the key itself is returned.
          return bundles2Check[i].getString(text2localize);
        } catch (Exception mRE) {
          Utility.debug(9, "No localised resource for string '" + text2localize + "'");
        }
      }
      Utility.debug(9, "No localised resource for string '" + text2localize + "'");
      return text2localize;
    }
    Utility.debug(9, "No localised resource for string '" + text2localize + "'");
    return text2localize;
  }
  
  /**
   * Get the array of resource bundles required from which the label is retrieved.  
   */
  private ResourceBundleSource[] getBundles(Locale locale) throws MissingResourceException {
    // The dynamicmenus bundle comes before common, so its entries take precedence for the same
    // key.
    ResourceBundleSource[] bundles2Check = {
        ResourceBundleManager.getInstance().getResourceBundleSource (RESOURCE_FILE_DYNAMICMENUS, locale),
        ResourceBundleManager.getInstance().getResourceBundleSource (RESOURCE_FILE_COMMON, locale)    
        };
    
    return bundles2Check;  
  }

  // implementation of the NCWMigrator Interface
  /**
   * Migrate the menu definitions from nova menu structures
   * to XML NCWMenu structures.
   */
  public void migrate() throws Exception {
    // Nothing to do when no legacy .menu files were loaded at init, for example when the menus
    // directory is absent.
    if (_menuTable.size() == 0) return;

    MenuMigrationWorker worker = new MenuMigrationWorker();
    Enumeration e = _menuTable.elements();
        
    while (e.hasMoreElements()) {
      Nova menu = (Nova) e.nextElement();
      worker.migrate(menu);

      String menuName = (String) menu.getProperty(MenuBox.NAME);
      // Rebuilt from the menu's name property, not from the file it was read from. For menu
      // "alerts" this gives _menusDir + "alerts.menu". A file whose name differs from its name
      // property is not renamed.
      String fileName = _menusDir + menuName + "."
          + MENU;
      Utility.monitor(1,
                      "Removing redundant menu definition file " + fileName);

      // Renaming the file to name.menu.bak takes it out of the ".menu" filter in init. The same
      // definition is then not loaded and migrated again on the next start.
      backupFile(fileName);

      // Drops the migrated entry so that a later migrate call skips it.
      _menuTable.remove(menuName);
    }
  }

  /**
   * Provides a description of this migrator.
   */
  public String getDescription() {
    return _DESCRIPTION_STRING;
  }
}
