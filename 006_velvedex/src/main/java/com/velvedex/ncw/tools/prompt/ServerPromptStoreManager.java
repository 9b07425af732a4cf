package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This object manages the NCW prompt definitions held in the NCW configuration store.
 * <p/>
 * The prompts are stored inside a Nova that is identified by a namespace. Prompts live inside this
 * namespace as nova entries identified by a key. Each prompt has a unique name property associated
 * with it.
 * <p/>
 * Prompt definitions are stored inside the namespace PROMPT_NAMESPACE.
 */

public class ServerPromptStoreManager {

    /**
     * Store root that holds every prompt definition.
     */
    private final static String PROMPT_NAMESPACE = "ncwPrompts";

    // singleton instance of this object
    private static ServerPromptStoreManager _INSTANCE;

    // map between user supplied key and the underlying store key.
    private Map _promptKeys;
    // cache of the promts from the store.
    private Map _promptCache = new HashMap(89);

    // the prompt store manager.
    private Store _promptStore;


    /**
     * private construct for the prompt store manager, this object is implemented as a singleton.
     */
    private ServerPromptStoreManager() {
        _promptStore = Store.getRoot(PROMPT_NAMESPACE);
        readStore();
    }

    /**
     * Return a prompt object for a given name.
     * <p/>
     * Prompts are stored in the prompt namespace inside sub nova's with a name attribute which
     * uniquely identifies that prompt.
     *
     * @param promptName String value containing the name of the prompt. This would have been
     *                   supplied from the <code>name</code> attribute in the prompt request.
     * @return the prompt object that is associated with the specified name.
     */
    public NCWPrompt getPrompt(String promptName) {
        NCWPrompt result = null;
        // look for the prompt in the cache first
        result = (NCWPrompt)_promptCache.get(promptName);
        if (result == null) {
            // Names absent from the last readStore return null even if the store now holds them.
            String promptKey = (String)_promptKeys.get(promptName);
            if (promptKey != null) {
                Nova promptDef = _promptStore.getNova(promptKey);
                if (promptDef != null) {
                    try {
                        result = new NCWPrompt(promptDef);
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Return a List of the names of the prompts that have been registered.
     *
     * @return List of the prompt names
     */
    public List getPromptNames() {
        List result;
        // Snapshot of names at call time; later readStore calls do not change the returned list.
        result = Arrays.asList(_promptKeys.keySet().toArray());
        System.out.println("PROMTPT NAMES:" + result);
        assert result != null;
        return result;
    }

    /**
     * Add a prompt to the store.
     * <p>The prompt is stored under its name and the name to key map is then rebuilt</p>
     *
     * @param prompt a NCWPrompt object that is to be added.
     */
    public void addPrompt(NCWPrompt prompt) throws Exception {
        Nova promptDefinition = prompt.getDefinition();
        // The store key is the prompt name, so adding a prompt with an existing name overwrites
        // it.
        _promptStore.putNova((String)promptDefinition.getProperty(NCWPrompt.PARAM_PROMPT_NAME), promptDefinition);
        readStore();
    }

    /**
     * Remove a prompt from the store.
     *
     * @param promptName String value containing the unique name of Prompt that is to be removed.
     * @throws Exception if the request was not able to be processed.
     */
    public void removePrompt(String promptName) throws Exception {
        // Removal is by store key; this matches the prompt name only for prompts written by
        // addPrompt.
        _promptStore.removeNova(promptName);
        readStore();
    }

    /**
     * Synchronized so the store is read only once on first use.
     */
    public static final synchronized ServerPromptStoreManager getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new ServerPromptStoreManager();
        }
        return _INSTANCE;
    }

    /**
     * readStore
     */
    private void readStore() {

        // Reads every definition in the namespace, so each add or remove costs a full scan.
        StoreObjectKey[] storeKeys = _promptStore.getStoreKeys();
        Map newPrompts = new HashMap(89);

        // for each of the store keys read the object and map its prompt name to the store key.
        for (int i = 0; i < storeKeys.length; i++) {
            Nova def = _promptStore.getNova(storeKeys[i].getKey());
            if (def != null) {
                // Definitions without a name attribute are mapped under a null key, and duplicate
                // names keep the last store key read.
                String name = (String)def.getAttributeValueByName(NCWPrompt.PARAM_PROMPT_NAME);
                newPrompts.put(name, storeKeys[i].getKey());
            }
        }
        // The new map is built aside and swapped in whole, so readers never see a half-built map.
        _promptKeys = newPrompts;
    }


}
