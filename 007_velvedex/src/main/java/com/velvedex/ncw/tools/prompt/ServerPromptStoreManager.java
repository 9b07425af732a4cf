package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerPromptStoreManager {

  private final static String PROMPT_NAMESPACE = "ncwPrompts";
  private static ServerPromptStoreManager _INSTANCE = null;

  /*   *
   * *  Map of the prompt key - the name of the prompt is the key and the value
   * *  the full path to its configuration store entry
   * *
   */
  private Map _promptKeys;

  /*   *
   * *  Cache of prompts already read from the store
   * *
   */
  private Map _promptCache = new HashMap(89);
  //
  // Reference to the store for storage of prompts
  //
  private Store _promptStore;

  /** Creates a new instance of ServerPromptStoreManager */
  private ServerPromptStoreManager() {
    _promptStore = Store.getRoot(PROMPT_NAMESPACE);
    readStore();
  }

  /**
   * Get a NCWPrompt object specified by the named.
   * 
   * @param promptName
   *          The name of the prompt
   * @return The associated NCWPrompt object or null if not found
   */
  public NCWPrompt getPrompt(String promptName) {
    NCWPrompt result = null;
    //
    // Check if we have initialized it before
    //
    result = (NCWPrompt) _promptCache.get(promptName);
    Utility.debug(5, "Request for prompt:" + promptName + "=" + result);
    // On a cache miss, the definition is read from the store and a new NCWPrompt is built each
    // time. An invalid definition gives null.
    if (result == null) {
      String promptKey = (String) _promptKeys.get(promptName);
      Utility.debug(5, "Request for promptKey:" + promptKey);
      if (promptKey != null) {
        Nova promptDef = _promptStore.getNova(promptKey);
        Utility.debug(5, "Request for promptDef:" + promptDef);
        if (promptDef != null) {
          try {
            result = new NCWPrompt(promptDef);
          } catch (IllegalArgumentException iae) {
            Utility.printStackTrace(iae);
            result = null;
          }
        }
      }
    }
    return result;
  }

  /**
   * Gets a list of all the available prompts
   * 
   * @return A list of the prompts
   */
  public List getPromptNames() {
    // This returns a snapshot of the current names. Later store changes do not affect it.
    List result = Arrays.asList(_promptKeys.keySet().toArray());
    assert (result != null);
    return result;
  }

  /**
   * Determine if the specified prompt exists.
   * 
   * @param promptName
   * @return True if it does else false.
   */
  public boolean promptExists(String promptName) {

    return _promptKeys.keySet().contains(promptName);
  }

  /**
   * Add a prompt to the prompt store. Note that the name of the prompt in the nova or definition of
   * the prompt is used as the key in the store.
   * 
   * @param prompt
   *          The prompt to add.
   * @throws Exception
   *           If the prompt cannot be stored
   */
  public void addPrompt(NCWPrompt prompt) throws Exception {
    Nova promptDefinition = prompt.getDefinition();
    boolean modify = false;
    String name = (String) promptDefinition.getProperty("name");
    // The resync command is posted only when an existing prompt is replaced, not when a new one is
    // added.
    if (promptExists(name)) {
      modify = true;
    }
    // The prompt's own "name" property is used as the store key, so adding a prompt with an
    // existing name overwrites it.
    _promptStore.putNova(name, promptDefinition);
    if (modify) {
      createToolResyncCommand();
    }
    // The name map is rebuilt after every change so that getPrompt and promptExists see the
    // update.
    readStore();
  }

  /**
   * Remove the prompt specified by the prompt name.
   * 
   * @param promptName
   *          The name of the prompt to remove.
   * @throws Exception
   */
  public void removePrompt(String promptName) throws Exception {

    _promptStore.removeNova(promptName);
    readStore();
  }

  /**
   * Get the singleton instance of the object
   * 
   * @return The singleton
   */
  public static final synchronized ServerPromptStoreManager getInstance() {

    if (_INSTANCE == null) {
      _INSTANCE = new ServerPromptStoreManager();
    }
    return _INSTANCE;
  }

  /**
   * Find all the prompts in the store and rebuild the map of prompt names to store keys
   */
  private void readStore() {
    StoreObjectKey[] storeKeys = _promptStore.getStoreKeys();
    Map newPrompts = new HashMap(89);
    String name;
    // Entries that do not hold a Nova are skipped. If two entries have the same name, the later
    // store key wins.
    for (int i = 0; i < storeKeys.length; i++) {
      Nova def = _promptStore.getNova(storeKeys[i].getKey());
      //
      // Provided that there is something valid at the key (i.e. a nova)
      //
      if (def != null) {
        name = (String) def.getAttributeValueByName("name");
        newPrompts.put(name, storeKeys[i].getKey());
      }
    }
    // The new map is built first and then assigned in one step, so readers never see a partly
    // filled map.
    _promptKeys = newPrompts;
  }

  /**
   * Create and post a toolmanager reset command to the commandqueue.
   */
  private void createToolResyncCommand() {
    Command toolCommand = new Command("update webtop menus");
    CommandQueue.getInstance().addCommand(toolCommand);
  }

}
