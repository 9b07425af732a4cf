/*
 * Keeps the editor's table of maps by name, along with the entity, data source and ACL name lists,
 * and talks to the server through glue objects taken from StandardCommunication.getServer(). The
 * table is filled from the server's map list with MapData entries, and each map's content is
 * fetched only on the first getMap or getMapData call for its name. saveMap and saveAsMap write
 * map text back through the same map glue, and resync fetches the lists again and rebuilds the
 * table. Each s_ helper obtains its glue object first if the field is still null.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.editor.glue.ACLGlue;
import com.velvedex.wave.editor.glue.DataSourceGlue;
import com.velvedex.wave.editor.glue.EntityGlue;
import com.velvedex.wave.editor.glue.MapGlue;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JComponent;

public class MapDataGroup
        implements MapGroupServices {

    /**
     * Map name to MapData; an entry whose getMap() is null has not yet been loaded from the
     * server.
     */
    protected Hashtable _maps;

    protected String[] _entities;

    protected String[] _datasources;

    protected String[] _acls;

    /**
     * Set by getMap to the map it most recently returned; cleared by resync.
     */
    protected WaveMap _lastMap;

    protected JComponent _canvas;

    protected String[] _emptyData = {""};

    protected MapGlue _mapAPI;

    protected EntityGlue _entityAPI;

    protected DataSourceGlue _dataSourceAPI;

    protected UserGlue _userGlue;

    protected ACLGlue _aclAPI = null;

    protected static NCWTranslator translator = null;

    private Locale locale = Locale.getDefault();

    public MapDataGroup() {
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }
        _maps = new Hashtable();
        // The map list is fetched first, then the three name lists; each call obtains its own glue
        // object if needed.
        s_getMapList();
        s_getEntityList();
        s_getAclList();
        s_getDataSourceList();
    }

    public void resync() {
        s_getEntityList();
        s_getAclList();
        s_getDataSourceList();

        Hashtable oldMapList = _maps;
        WaveMap oldLastMap = _lastMap;

        if (_mapAPI == null)
            s_getMapAPI();
        // A fresh table replaces the old one, so any map content already loaded is no longer
        // reachable from this group, and each map is fetched again on its next access.
        _maps = new Hashtable();
        _lastMap = null;
        // If the server returns no maps, the table stays empty.
        s_getMapList();
    }

    public String[] getMapList() {
        int mapCount = _maps.size();
        // The array is sized from the table's count, and names fill it in the Hashtable's
        // enumeration order, which is not sorted.
        String[] mapNames = new String[mapCount];

        Enumeration elements = _maps.keys();
        String name;
        int i = 0;

        Utility.debug(7, "There are " + mapCount + " maps");

        while (elements.hasMoreElements()) {
            name = ((String) elements.nextElement());
            mapNames[i] = name;
            i++;
        }
        return mapNames;
    }

    public WaveMap getMap(String name)
            throws CommunicationException {
        if (name == null) {
            return null;
        }

        // An unknown name returns null rather than throwing; a known but unloaded name is loaded
        // by s_getMap, which can throw CommunicationException.
        MapData md = (MapData) _maps.get(name);
        if (md == null) {
            return null;
        }
        if (md.getMap() == null) {
            s_getMap(name);
        }
        _lastMap = md.getMap();
        return _lastMap;
    }

    public MapData getMapData(String name)
            throws CommunicationException {
        if (name == null) {
            return null;
        }

        // Same lookup as getMap, but it returns the MapData wrapper, logs unknown names and leaves
        // _lastMap unchanged.
        MapData md = (MapData) _maps.get(name);
        if (md == null) {
            Utility.debug(1,
                    "Tried to select a map not in the list retreived from the server");
            return null;
        }
        if (md.getMap() == null) {
            s_getMap(name);
        }
        return md;
    }

    /**
     * Checks if name is valid on the map list for the server.
     * It makes sure that there are no spaces in the name, that it
     * passes Utility.validateNameString and that no map of that
     * name exists yet.
     *
     * @param name is the Map Name we are testing
     * @return  a boolean, true for valid, false for invalid
     *
     */
    public boolean isValidName(String name) {
        // Checks run in order: a space anywhere fails at once (e.g. "my map"), then the shared
        // name validator, then a name already in the table; a null name throws
        // NullPointerException here.
        if (name.indexOf(" ") != -1) {
            return false;
        }
        if (!Utility.validateNameString(name)) {
            return false;
        }

        if (_maps.get(name) != null) {
            return false;
        }
        return true;
    }

    public boolean isExistingMap(String name) {
        if (_maps.get(name) != null)
            return true;
        else
            return false;
    }

    // Register a new map under the given name
    // Return the new map name, or null if it already exists
    public String newMap(String name) {
        Object o;

        if ((o = _maps.get(name)) != null) {
            Utility.debug(6, "Existing map:" + o);
            return null;
        }

        // MapData reads its translator from a static field, so the field is set before each
        // construction.
        MapData.translator = translator;
        // Unlike the entries built from the server list, this MapData receives its name; this
        // method adds it only to the local table and sends nothing to the server.
        MapData md = new MapData(this, name);
        _maps.put(name, md);
        return name;
    }

    /** Saves the map to the server.
     * Throws a MapException if the map was not already on the server.
     */
    public void saveMap(String name)
            throws MapException, CommunicationException {
        if (name == null) {
            return;
        }

        WaveMap m = getMap(name);
        if (m != null) {
            if (_mapAPI == null)
                s_getMapAPI();

            boolean mapOnServer = false;
            // The server's map list is fetched on every save to find out whether this name is
            // already stored there.
            Nova serverMapList = _mapAPI.getMapList();
            if (serverMapList == null)
                throw new CommunicationException("the server " + System.getProperty(
                        "wave.server", "") + " is down");

            // Entries whose mapname cannot be read are skipped by the empty catch.
            for (int i = 0; i < serverMapList.getNovaCount(); i++) {
                try {
                    // make sure map already exists on server
                    if (name.equals( (String) serverMapList.getNovaAt(i).
                            getProperty("mapname")))
                        mapOnServer = true;
                }
                catch (Exception e) {
                    // Do nothing if map not on the server
                }
            }
            // The map text is uploaded and the changed flag cleared before the existence check, so
            // a map that was not on the server is still saved, and the MapException only reports
            // this afterwards.
            s_putMap(m.getMapText());
            getMapData(name).clearChanged();

            if (! mapOnServer)
                throw new MapException("Map does not exist on server");
        }
    }

    // Save as another name
    // Returns true if successful, false if not
    // set the table's map key to be the string 'newName'
    public boolean saveAsMap(String existingName, String newName)
            throws CommunicationException {
        if (existingName == null || newName == null) {
            return false;
        }

        WaveMap existingMap = getMap(existingName);
        if (existingMap == null) {
            return false;
        }

        // Server-side resources are duplicated first; if that fails, nothing is added to the local
        // table.
        if (!s_cloneMap(existingName, newName)) {
            Utility.debug(1,
                    "Failed to duplicated Map resource on server, oldmap=\"" +
                    existingName + "\", new=\"" +
                    newName + "\"");
            throw new CommunicationException("Unable to duplicate resources for map " +
                    newName);
        }

        MapData.translator = translator;
        MapData md = new MapData(this);

        if (md != null) {
            // The copy is built from the source map's text and then renamed, so the original entry
            // keeps its old name; the copy is already in the table under newName before s_putMap
            // can throw.
            md.initialiseMap(existingMap.getMapText());
            _maps.put(newName, md);
            md.getMap().setName(newName);
            Utility.debug(8,
                    "New map is called \"" + newName + "\"");
            s_putMap(md.getMap().getMapText());
            return true;
        }
        Utility.debug(2,
                "Unable to create new map in Save as");
        return false;
    }

    public String[] getEntityList() {
        return _entities;
    }

    public String[] getDataSourceList() {
        return _datasources;
    }

    public String[] getAclList() {
        return _acls;
    }

    /**
     * Replaces the map glue; every caller invokes it only while _mapAPI is null.
     */
    private void s_getMapAPI() {
        _mapAPI = StandardCommunication.getServer().getMapGlue();
    }

    private void s_getMapList() {
        if (_mapAPI == null)
            s_getMapAPI();

        Nova mapNames = null;
        if (_mapAPI != null)
            mapNames = _mapAPI.getMapList();

        // Returning before the clear below leaves the current table unchanged on an empty answer;
        // after resync, that table is the new empty one.
        if (mapNames == null || mapNames.getNovaCount() == 0) {
            // If server returns NULL we should display an emply list
            // without cycling through it
            // so we return to the calling method instead
            return;
        }

        _maps.clear();
        for (int i = 0; i < mapNames.getNovaCount(); i++) {
            try {
                // Each entry's mapname property becomes the key; an entry that throws while being
                // read or cast is skipped, and a duplicate name replaces the earlier MapData.
                String name = (String) mapNames.getNovaAt(i).getProperty("mapname");
                MapData.translator = translator;
                MapData md = new MapData(this);
                _maps.put(name, md);
            }
            catch (Exception e) {
                // Skip entries that cannot be read
            }
        }

    }

    private boolean s_cloneMap(String oldName, String newName) {
        if (_mapAPI == null)
            s_getMapAPI();
        // The glue's boolean result is the success flag that saveAsMap checks.
        return _mapAPI.duplicateMapResources(oldName, newName);
    }

    private void s_getMap(String name)
            throws CommunicationException {
        MapData md = (MapData) _maps.get(name);
        if (md != null) {
            if (_mapAPI == null)
                s_getMapAPI();
            String mapString = _mapAPI.getMap(name);
            if (mapString == null) {
                throw new CommunicationException("Unable to connect to the server");
            }
            else if (mapString.indexOf("<HTML>") != -1 && mapString.indexOf("</HTML>") != -1) {
                throw new CommunicationException("Access to map \"" + name +
                        "\" forbidden");
            }
            md.initialiseMap(mapString);
        }
        else {
            // Names missing from the table fail here instead of being fetched.
            throw new CommunicationException("Unable to retreive map \"" + name +
                    "\" from the server");
        }
    }

    private void s_putMap(String mapData)
            throws CommunicationException {

        // Null text is ignored without error; otherwise a false result from saveMap becomes a
        // CommunicationException naming the wave.server value from EditorProps.
        if (mapData != null) {
            if (_mapAPI == null)
                s_getMapAPI();
            Utility.debug(8, mapData);

            if (!_mapAPI.saveMap(mapData)) {
                throw new CommunicationException("Unable to save map to server " +
                        EditorProps.getProperty("wave.server", ""));
            }
        }
    }

    private void s_getAclAPI() {
        _aclAPI = StandardCommunication.getServer().getACLGlue();
    }

    private void s_getAclList() {
        if (_aclAPI == null)
            s_getAclAPI();
        // The ACL array is replaced wholesale by the server's answer; the entity and data source
        // lists below follow the same pattern with their own glue.
        _acls = _aclAPI.getACLList();
    }

    private void s_getEntityAPI() {
        _entityAPI = StandardCommunication.getServer().getEntityGlue();
    } //s_getEntityAPI

    private void s_getDataSourceAPI() {
        _dataSourceAPI = StandardCommunication.getServer().getDataSourceGlue();
    } //s_getDataSourceAPI

    private void s_getEntityList() {
        if (_entityAPI == null)
            s_getEntityAPI();
        _entities = _entityAPI.getEntitiesList();

    } //s_getEntityList

    private void s_getDataSourceList() {
        if (_dataSourceAPI == null)
            s_getDataSourceAPI();
        _datasources = _dataSourceAPI.getDataSourceList();
    } //s_getDataSourceList

    public void setLocale(Locale locale) {
        this.locale = locale;

    }
}
