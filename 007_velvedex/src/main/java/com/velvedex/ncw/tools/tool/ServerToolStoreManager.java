/*
 * Keeps tool definitions in the "ncwTools" configuration store and serves them by tool name
 * through one shared instance. The constructor and every mutation end with readStore, which
 * rebuilds the name-to-store-key map that getTool, getToolNames and toolExists consult. Changing
 * an existing tool, removing a tool or renaming one also queues an "update webtop menus" command.
 * Removals and renames update menus through ServerMenuStoreManager before the old store entry is
 * deleted.
 */
package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;
import com.velvedex.ncw.tools.menu.ServerMenuStoreManager;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerToolStoreManager
{
  private static final String TOOL_NAMESPACE = "ncwTools";
  private static ServerToolStoreManager _INSTANCE;
  /**
   * Maps each tool's "name" attribute to the store key it was read from. readStore replaces the
   * whole map rather than editing it in place.
   */
  private Map _toolKeys;
  private Map _toolCache;
  private Store _toolStore;
  private final String type = "tool";

  private ServerToolStoreManager()
  {
    _toolCache = new HashMap(89);
    _toolStore = Store.getRoot("ncwTools");

    readStore();
  }

  /**
   * Builds a fresh NCWTool from the stored definition on each call. Returns null when the name is
   * not in _toolKeys or the store has no entry for its key. It also returns null when the NCWTool
   * constructor throws IllegalArgumentException, which is logged.
   */
  public NCWTool getTool(String toolName)
  {
    NCWTool result = null;

    Utility.debug(2, new StringBuffer().append("TOOL:REQUEST: name=").append(toolName).toString());

    result = null;
    if (result == null) {
      String toolKey = (String)_toolKeys.get(toolName);
      if (toolKey != null) {
        Nova toolDef = _toolStore.getNova(toolKey);
        if (toolDef != null) {
          try
          {
            result = new NCWTool(toolDef);
          }
          catch (IllegalArgumentException iae) {
            Utility.printStackTrace(iae);
            result = null;
          }
        }
      }

    }

    return result;
  }

  public List getToolNames()
  {
    // The list is built from an array snapshot, so it has a fixed size and does not reflect later
    // store changes.
    List result = Arrays.asList(_toolKeys.keySet().toArray());

    assert (result != null);

    return result;
  }

  public boolean toolExists(String toolName) {
    return _toolKeys.keySet().contains(toolName);
  }

  /**
   * Stores the definition under its "name" property, overwriting any entry with that key. The menu
   * resync command is queued only when the name was already known, that is, on a modification; a
   * brand new tool only triggers readStore.
   */
  public void addTool(NCWTool toolDefinition)
    throws Exception
  {
    Nova nova = toolDefinition.getDefinition();
    boolean modify = false;
    String name = getToolName(nova);

    if (toolExists(name)) {
      modify = true;
    }

    _toolStore.putNova(name, nova);

    if (modify) {
      createToolResyncCommand();
    }

    readStore();
  }

  private String getToolName(Nova nova)
    throws NoSuchItemException
  {
    return (String)nova.getProperty("name");
  }

  public void removeTool(String toolName)
    throws Exception
  {
    // Menu references to the tool are dropped first, then the store entry is removed, then a
    // resync is queued and the index is rebuilt.
    ServerMenuStoreManager menuStore = ServerMenuStoreManager.getInstance();

    menuStore.removeChildFromNova(toolName, "tool");

    _toolStore.removeNova(toolName);

    createToolResyncCommand();

    readStore();
  }

  /**
   * Saves under the new name first, so the new entry exists before menus are repointed at it and
   * the old entry is removed.
   */
  public void renameTool(NCWTool toolDefinition, String origToolName)
    throws Exception
  {
    String newName = getToolName(toolDefinition.getDefinition());

    addTool(toolDefinition);

    Utility.debug(2, new StringBuffer().append("ServerToolStoreManager.renameTool(): Saved ").append(newName).toString());

    ServerMenuStoreManager.getInstance().renameToolInMenus(newName, origToolName);

    _toolStore.removeNova(origToolName);

    Utility.debug(2, new StringBuffer().append("ServerToolStoreManager.renameTool(): Removed ").append(origToolName).toString());

    createToolResyncCommand();

    readStore();
  }

  public static final synchronized ServerToolStoreManager getInstance() {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerToolStoreManager();
    }

    return _INSTANCE;
  }

  /**
   * Rebuilds the name index from every store key. An entry that throws a RuntimeException while
   * being read is logged as corrupted and left out, so it disappears from getToolNames. If two
   * entries carry the same name, the one read last wins.
   */
  private void readStore()
  {
    StoreObjectKey[] storeKeys = _toolStore.getStoreKeys();
    Map newTools = new HashMap(89);

    for (int i = 0; i < storeKeys.length; i++) {
      try {
        Utility.debug(2, new StringBuffer().append("Reading tool ").append(storeKeys[i].getKey()).toString());

        Nova def = _toolStore.getNova(storeKeys[i].getKey());
        String name = (String)def.getAttributeValueByName("name");

        newTools.put(name, storeKeys[i].getKey());
      } catch (RuntimeException pe) {
        Utility.printStackTrace(pe);

        Utility.debug(2, new StringBuffer().append("Tool ").append(storeKeys[i].getKey()).append(" is corrupted in storeage").toString());
      }

    }

    // The new map replaces the old one only after the loop has finished.
    this._toolKeys = newTools;
  }

  private void createToolResyncCommand() {
    Command toolCommand = new Command("update webtop menus");
    CommandQueue.getInstance().addCommand(toolCommand);
  }
}
