/*
 * Keeps one shared catalog of tool definitions held as Nova objects in the "ncwTools" store
 * namespace. When the catalog is created, and after each add or remove, readStore rebuilds an
 * index from each definition's "name" attribute to its store key. getTool looks a name up in that
 * index and builds an NCWTool from the stored Nova, and getToolNames lists the indexed names.
 * Callers reach the catalog only through getInstance.
 */
package com.velvedex.ncw.tools.tool;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.configstore.Store;
import com.velvedex.ncw.configstore.StoreObjectKey;
import com.velvedex.wave.utility.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerToolStoreManager
{

    private static final String TOOL_NAMESPACE = "ncwTools";

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static ServerToolStoreManager _INSTANCE;

    /**
     * Maps tool name to store key, and is replaced as a whole by readStore rather than edited in
     * place.
     */
    private Map _toolKeys;

    private Map _toolCache = new HashMap(89);

    // the store object
    private Store _toolStore;

    private ServerToolStoreManager()
    {
        _toolStore = Store.getRoot(TOOL_NAMESPACE);
        readStore();
    }

    public NCWTool getTool(String toolName)
    {
        NCWTool result = null;

        Utility.debug(2, "TOOL:REQUEST: name=" + toolName);

        result = null;

        if (result == null)
        {
            // A name missing from the index returns null without touching the store, so the store
            // is only seen as it was at the last readStore.
            String toolKey = (String) _toolKeys.get(toolName);
            if (toolKey != null)
            {
                Nova toolDef = _toolStore.getNova(toolKey);
                if (toolDef != null)
                {
                    try
                    {
                        // A new NCWTool is built on every call, and a Nova it rejects with
                        // IllegalArgumentException yields null rather than an exception.
                        result = new NCWTool(toolDef);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // Can't make a tool out of this Nova
                        iae.printStackTrace();
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    public List getToolNames()
    {
        // Copies the names into a fixed-size list, so later store changes don't show up in it, and
        // add or remove on it throws UnsupportedOperationException.
        List result = Arrays.asList(_toolKeys.keySet().toArray());
        assert result != null;
        return result;
    }

    public void addTool(NCWTool toolDefinition) throws Exception
    {
        Nova nova = toolDefinition.getDefinition();
        // The definition's "name" property becomes the store key, and readStore then re-indexes so
        // getTool sees the new entry.
        _toolStore.putNova((String) nova.getProperty("name"), nova);
        this.readStore();
    }

    public void removeTool(String toolName) throws Exception
    {
        // The given name is used directly as the store key.
        _toolStore.removeNova(toolName);
        this.readStore();
    }

    public static final synchronized ServerToolStoreManager getInstance()
    {
        if (_INSTANCE == null)
            _INSTANCE = new ServerToolStoreManager();
        return _INSTANCE;
    }

    private void readStore()
    {
        StoreObjectKey[] storeKeys = _toolStore.getStoreKeys();
        Map newTools = new HashMap(89);
        for (int i = 0; i < storeKeys.length; i++)
        {
            try
            {
                Utility.debug(2, "Reading tool " + storeKeys[i].getKey());
                Nova def = _toolStore.getNova(storeKeys[i].getKey());
                // A missing Nova fails here with NullPointerException, which the catch below turns
                // into a skipped entry; if two entries share a name, the later key in store order
                // wins.
                String name = (String) def.getAttributeValueByName("name");
                newTools.put(name, storeKeys[i].getKey());
            }
            catch (RuntimeException pe)
            {
                // bad tool
                Utility.debug(2, "Tool " + storeKeys[i].getKey() + " is corrupted in storeage");
            }
        }
        // Building a fresh map and assigning it only at the end drops tools deleted from the
        // store, while a corrupt entry loses only that one tool.
        this._toolKeys = newTools;
    }


}
