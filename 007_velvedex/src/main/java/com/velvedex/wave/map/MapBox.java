package com.velvedex.wave.map;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionEventDispatcher;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.config.NCWConfigChangeEvent;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigListener;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.modules.actions.PortletData;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Because the class is itself a Hashtable, the inherited get, put, remove, keys and containsKey
 * work directly on the map store. Every value this class stores is a ParsedMapPage, and the
 * unchecked casts throughout depend on that.
 */
public class MapBox extends Hashtable implements
        NCWDataSourceConfigListener, NCWConnectionListener {
    public static final String _errorBadName =
            "A Map name can only contain alpha-numeric, '_' and '.' characters.";
    private MapBox() {
        this.MAP_GENERATE_PROTOCOL = System.getProperty("mapgen.protocol",
                "http");
        this.MAP_GENERATE_HOST = System.getProperty("mapgen.host", "localhost");
        // Integer.getInteger returns the default 5404 both when the property is absent and when
        // its value can't be parsed as an integer.
        this.MAP_GENERATE_PORT = Integer.getInteger("mapgen.port", 5404).
                intValue();
        this.MAP_GENERATE_PATH = System.getProperty(
                "mapgen.path",
                "/servlet/com.velvedex.response.servlet.HTTPActionTreeServlet?PRTL_action=Webtop_GenerateDynamicMap&MapName=");
        this.DYNAMIC_MAP_PREFIX = System.getProperty("mapgen.prefix", "DYNAMIC_");
        // The value is in seconds; init multiplies it by 1000 before passing it to the cleaner
        // thread.
        this.DYNAMIC_MAP_CLEANER_SLEEP_TIME = Integer.getInteger(
                "mapgen.sleeptime", 3600).intValue();
        // The translator factory must be set before init runs, because map loading can reach
        // modifyMap-style code paths that format localized messages.
        this._translatorFactory = NCWTranslatorFactory.getInstance();
        init();


    }

    /** Singleton object */
    private static MapBox instance = null;

    /** Used to check if recources has been initialised
     *  successfully or not
     */
    protected boolean _initialised = false;

    /**
     * Creates the instance on the first call; the constructor already loads the maps. Listener
     * registration is kept out of the constructor, and any exception from it is only printed. The
     * instance is still returned in that case, and the next call retries the registration because
     * the flag is still false.
     */
    public static MapBox getInstance() {
        if (instance == null) {
            instance = new MapBox();
        }

        if (!instance.isInitialised()) {
            try {
                instance.initialise();
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }

        return instance;
    }

    /**
     * Registers this instance with each data source the factory knows at this moment, both as
     * connection listener and as config listener. It relies on every data source being an
     * NCWConnectionEventDispatcher whose config is an NCWOSConfig; a failed cast throws out of the
     * loop, and getInstance catches it. Data sources that appear in the factory later are not
     * registered by this method.
     */
    protected void initialise() {
        if (MapBox.instance == null) {
            return;
        }

        Map dataSources = instance._dataSourceFactory.getDataSources();
        Collection dsVals = dataSources.values();

        for (Iterator i = dsVals.iterator(); i.hasNext(); ) {
            NCWDataSource ds = (NCWDataSource) i.next();
            ((NCWConnectionEventDispatcher) ds).addConnectionListener( (
                    NCWConnectionListener) (MapBox.instance));
            ((NCWOSConfig) ds.getDataSourceConfig()).
                    addListener( (NCWDataSourceConfigListener) (MapBox.instance));
        }

        // Reached only after the loop finishes without an exception, which is what stops
        // getInstance from repeating the registration.
        setInitialised(true);
    }

    protected void setInitialised(boolean initialised) {
        this._initialised = initialised;
    }

    protected boolean isInitialised() {
        return this._initialised;
    }

    /**
     * Used only by accessible, to test whether a user passes a map's ACL when that ACL is not "*".
     */
    ACLManager aclmanager = ACLManager.getInstance();
    /**
     * Property keys read from each parsed Nova item in the batch operations; the width and height
     * keys are the literals "w" and "h".
     */
    public static final String MAP_NAME = "name";
    public static final String BG_IMAGE = "bgImage";
    public static final String BG_COLOR = "bgColor";
    public static final String ACL_NAME = "acl";

    /**
     * Told about each newly created map (setNewMapResources) and about each deleted map
     * (removeMap), so its state tracks this table.
     */
    private ResourceBox resbox = ResourceBox.getInstance();
    /**
     * Used to check that a visual's "datasource" names a known source, to supply the default
     * source when a visual has none, and in initialise to enumerate the sources to listen to.
     */
    private NCWDataSourceFactory _dataSourceFactory =
            NCWDataSourceFactory.getInstance();

    /**
     * These static settings are set once by the constructor. getParsedMapPage joins them as
     * protocol "://" host ":" port path to form the base URL for fetching dynamic maps.
     */
    protected static String MAP_GENERATE_PROTOCOL;
    protected static String MAP_GENERATE_HOST;
    protected static int MAP_GENERATE_PORT;
    protected static String MAP_GENERATE_PATH;
    /**
     * Compared against the upper-cased map name in getParsedMapPage, so with the default prefix
     * "dynamic_x" and "DYNAMIC_X" both qualify.
     */
    protected static String DYNAMIC_MAP_PREFIX;
    protected static int DYNAMIC_MAP_CLEANER_SLEEP_TIME;
    /**
     * Supplies localized "maps" messages for the exceptions thrown by the locale-aware modifyMap.
     */
    protected NCWTranslatorFactory _translatorFactory;

    /**
     * Registers the XML-RPC handler before anything else, so the handler exists even when loading
     * stops early. If the maps directory is missing, the method returns straight after logging,
     * which means no maps load, the settings are not logged and the cleaner thread is not started.
     */
    public void init() {

        AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
        _xmlrpc.addHandler("map", this);

        // The directory path is joined to each file name by plain string concatenation in
        // addMap(mapsdir + files[n]), so the property value must end with a path separator for the
        // files to be found.
        String mapsdir = WebtopProps.getInstance().getFileProperty(
                "maps.directory");
        File f = new File(mapsdir);

        if (!f.isDirectory()) {
            LogFile.println("No Map Directory");
            return;
        }

        // File.list gives names in no guaranteed order. Since each page is stored under the name
        // it reports, two files declaring the same map name leave whichever one was loaded last.
        String[] files = f.list();
        // The ClockCard records how long the whole loading loop takes; endJob must use the same
        // label as startJob.
        ClockCard mapCard = new ClockCard("maploading");
        mapCard.startJob("Starting Loading Maps");

        for (int n = 0; n < files.length; n++) {

            // Backup copies are skipped, and any name not ending in ".map" is ignored without a
            // message.
            if (files[n].endsWith(".bak")) {
                continue;
            }

            if (files[n].endsWith(".map")) {
                try {
                    // addMap(String) already catches its own parse failures, logging "Bad map
                    // file" and returning "", so one bad file doesn't stop the rest from loading.
                    addMap(mapsdir + files[n]);
                } catch (FileNotFoundException fnfe) {
                    LogFile.println("Error: MapBox: Unable to find file " +
                            mapsdir + files[n]);
                } catch (IOException ioe) {
                    LogFile.println("Error: MapBox: " + files[n] +
                            " caused IOException when read");
                }
            }
        }

        mapCard.endJob("Starting Loading Maps");
        mapCard.closeCard();
        Utility.debug(9, "MAP_GENERATE_PROTOCOL=" + this.MAP_GENERATE_PROTOCOL);
        Utility.debug(9, "MAP_GENERATE_HOST=" + this.MAP_GENERATE_HOST);
        Utility.debug(9, "MAP_GENERATE_PORT=" + this.MAP_GENERATE_PORT);
        Utility.debug(9, "MAP_GENERATE_PATH=" + this.MAP_GENERATE_PATH);
        Utility.debug(9, "DYNAMIC_MAP_PREFIX=" + this.DYNAMIC_MAP_PREFIX);
        Utility.debug(9, "DYNAMIC_MAP_CLEANER_SLEEP_TIME=" +
                this.DYNAMIC_MAP_CLEANER_SLEEP_TIME);
        // start a thread to cleanup the dynamic maps periodically
        // convert the sleep times to millisecs
        long dynamicSleepTime = MapBox.
                                 DYNAMIC_MAP_CLEANER_SLEEP_TIME * 1000;
        // Sleep time in milliseconds; with the default of 3600 seconds this is 3600 * 1000 =
        // 3,600,000 ms, i.e. one hour between runs.
        DynamicMapCleanerThread dMCT = new DynamicMapCleanerThread(
                dynamicSleepTime);
        dMCT.start();
    }

    /**
     * Parses one map file into a ParsedMapPage and stores it. Any exception during parsing or
     * storing is logged as "Bad map file" and turned into an empty-string return instead of being
     * thrown. A successful call returns the name the page declares.
     */
    public String addMap(String filename) throws FileNotFoundException,
            IOException {

        try {
            File filehandle = new File(filename);
            ParsedMapPage m = new ParsedMapPage(filehandle);

            if (m == null) {
                return null;
            }

            return addMap(m);
        } catch (Exception e) {
            LogFile.println("Bad map file: " + filename);
            return "";
        }

    }

    /**
     * Adds the name to the shared PortletData "Maps" list and then stores the page. A page with
     * the same name replaces the earlier one in the table, while the list gets the name added
     * again.
     */
    public String addMap(ParsedMapPage m) {
        PortletData pt = PortletData.getPortletObject();
        String name = m.getName();
        pt.add("Maps", name);
        put(name, m);

        return name;
    }

    /**
     * Returns the page's full text, header line included. Through getParsedMapPage, an unknown
     * name with the dynamic prefix can trigger an HTTP fetch.
     */
    public String getMapText(String name) throws NoSuchMapException {
        ParsedMapPage p = getParsedMapPage(name);
        return p.getMapPage();
    }

    /**
     * Returns the page text without its first line when the text starts with "map". For example,
     * "map name=A\nvisual x\n" becomes "visual x\n". Because "map" takes indexes 0 to 2, any
     * newline found is at index 3 or later, so cr > 0 holds whenever one exists. Text with no
     * newline comes back unchanged.
     */
    public String getMapData(String name) throws NoSuchMapException {
        ParsedMapPage p = getParsedMapPage(name);
        String data = p.getMapPage();
        String outdata = new String();

        if (data.startsWith("map")) {
            int cr = data.indexOf("\n");

            if (cr > 0) {
                outdata = data.substring(cr + 1);
            } else {
                outdata = data;
            }
        } else {
            outdata = data;
        }

        return outdata;
    }

    /**
     * A map counts as public only when its ACL is exactly "*". An unknown name, or a dynamic fetch
     * that fails, gives false.
     */
    public boolean publicmap(String mapname) {
        try {
            ParsedMapPage p = getParsedMapPage(mapname);
            String acl = p.getACL();
            return acl.equals("*");
        } catch (NoSuchMapException nsme) {
            return false;
        }
    }

    /**
     * The argument is not read. The result is a title line, a line from Utility.appendStars, then
     * one map name per line in the sorted order from getMaps.
     */
    public String getList(Vector ignor) {
        String[] s = getMaps();
        String title = "\nMaps hosted on the server\n";

        StringBuffer message = new StringBuffer(title);
        message.append(Utility.appendStars());

        for (int j = 0; j < s.length; j++) {
            message.append("\n" + s[j]);
        }

        return message.toString();
    }

    /**
     * Collects every key whose page is not transient; dynamic pages are included unless they are
     * transient. The names are returned sorted by Utility.sortStringArray, and the result is an
     * empty array rather than null when nothing qualifies.
     */
    public String[] getMaps() {
        Enumeration e = this.keys();
        Vector maps = new Vector();

        while (e.hasMoreElements()) {
            String mapName = (String) e.nextElement();
            ParsedMapPage mp = (ParsedMapPage) get(mapName);
            if (!mp.isTransient()) {
                maps.add(mapName);
            }
        }

        String[] aMaps = (String[]) maps.toArray(new String[maps.size()]);
        aMaps = Utility.sortStringArray(aMaps);
        return aMaps;
    }

    /**
     * Returns the sorted names of every page whose ACL equals aclname exactly, with transient
     * pages included, unlike getMapsUsingEntity. Returns null instead of an empty array when
     * nothing matches, so callers must check for null. aclname must not be null, because the
     * comparison is called on it.
     */
    public String[] getMapsUsingACL(String aclname) {
        Enumeration e = this.elements();
        Vector tmp = new Vector(10, 10);

        while (e.hasMoreElements()) {
            ParsedMapPage mp = (ParsedMapPage) e.nextElement();
            if (aclname.equals(mp.getACL())) {
                tmp.addElement(mp.getName());
            }
        }

        // Copies the collected names into an array in collection order before sorting; this block
        // is only reached when at least one map matched.
        if (tmp.size() != 0) {
            int size = tmp.size();
            String[] maps = new String[size];
            Enumeration ee = tmp.elements();
            int n = 0;

            while (ee.hasMoreElements()) {
                maps[n] = (String) ee.nextElement();
                n++;
            }

            return Utility.sortStringArray(maps);
        }

        return (String[]) null;
    }

    /**
     * Like getMapsUsingACL, but it skips transient pages and matches on ParsedMapPage.checkEntity.
     * It also returns null when no page qualifies.
     */
    public String[] getMapsUsingEntity(String entname) {
        Enumeration e = this.elements();
        Vector tmp = new Vector(10, 10);

        while (e.hasMoreElements()) {
            ParsedMapPage mp = (ParsedMapPage) e.nextElement();
            if (!mp.isTransient() && mp.checkEntity(entname)) {
                tmp.addElement(mp.getName());
            }
        }

        if (tmp.size() != 0) {
            int size = tmp.size();
            String[] maps = new String[size];
            Enumeration ee = tmp.elements();
            int n = 0;

            while (ee.hasMoreElements()) {
                maps[n] = (String) ee.nextElement();
                n++;
            }

            return Utility.sortStringArray(maps);
        }

        return (String[]) null;
    }

    /**
     * This getter and the four after it read the table directly, with no dynamic fetch and no
     * existence check. An unknown name makes get return null, and the call then throws
     * NullPointerException. createOrReplaceMap calls them only after containsKey has confirmed the
     * name.
     */
    public String getMapACL(String name) {
        ParsedMapPage mp = (ParsedMapPage) get(name);
        return mp.getACL();
    }

    public int getMapHeight(String name) {
        ParsedMapPage mp = (ParsedMapPage) get(name);
        return mp.getHeight();
    }

    public String getMapBackdropImage(String name) {
        ParsedMapPage mp = (ParsedMapPage) get(name);
        return mp.getBackdropImage();
    }

    public String getMapBackdropColor(String name) {
        ParsedMapPage mp = (ParsedMapPage) get(name);
        return mp.getBackdropColor();
    }

    public int getMapWidth(String name) {
        ParsedMapPage mp = (ParsedMapPage) get(name);
        return mp.getWidth();
    }

    /**
     * For each item, the Nova's "name" picks an existing map and each child Nova is one visual. A
     * visual is first added as new; if that fails with a message not containing "invalid", the
     * existing visual is read back and replaced instead. After each visual the page is saved and
     * put back, and if the save throws, the old visual data is re-added in memory. The result is
     * "" on success, otherwise "Error" followed by one line per failure.
     */
    public String createOrReplaceMapVisual(Vector mapdata) {
        String mapName = null;
        ParsedMapPage mp = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                // A string that fails to parse, or an item with no "name" property (getProperty
                // without a default throws NoSuchItemException), falls through to the outer catch.
                // That abandons every remaining item in the batch.
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                mapName = (String) nova.getProperty(MAP_NAME);
                mp = (ParsedMapPage) get(mapName);
                if (mp == null) {
                    sb.append("\nCannot createOrReplace visual to map " +
                            mapName + " - map does not exist");
                    continue;
                }
                Enumeration children = nova.getNova();
                while (children.hasMoreElements()) {
                    Nova visualNova = (Nova) children.nextElement();
                    try {
                        String dataSourceName = (String) visualNova.getProperty(
                                "datasource");
                        // A visual naming an unknown data source is skipped with a message. If it
                        // has no "datasource" at all, getProperty throws NoSuchItemException and
                        // the catch writes in the default source's name.
                        if (!_dataSourceFactory.dataSourceExists(dataSourceName)) {
                            sb.append("\nCannot createOrReplace visual " +
                                      (String) visualNova.getProperty(
                                              MAP_NAME) + " to map " + mapName +
                                      " - Object Server " + dataSourceName +
                                      " does not exist");
                            continue;
                        }
                        visualNova.setProperty("datasource",
                                               dataSourceName);
                    } catch (NoSuchItemException e) {
                        NCWDataSource defaultDataSource =
                                _dataSourceFactory.getDefaultDataSource();
                        visualNova.setProperty("datasource",
                                               defaultDataSource.getName());
                    }
                    // Stays null unless the replace path below runs, so the restore after a failed
                    // save only has old data when a visual was replaced.
                    String oldVisualData = null;
                    try {
                        // Any MapDataException whose message contains "invalid" is treated as bad
                        // input and the visual is skipped. Any other message is taken as meaning
                        // the visual can't be added as new, and the code switches to replacing it.
                        mp.addMapVisual(waveStorer.storeString(visualNova));
                    } catch (MapDataException me) {
                        String err = me.getMessage();
                        if (err.indexOf("invalid") != -1) {
                        sb.append("\nCannot createOrReplace visual " + (String) visualNova.getProperty(MAP_NAME) + " to " + mapName + " - " +
                                    me.getMessage());
                        continue;
                        }
                        // The old visual is captured before modifyMapVisual overwrites it, so it
                        // can be re-added if the save fails. A MapDataException thrown here or by
                        // modifyMapVisual isn't caught locally and ends the whole batch through
                        // the outer catch.
                        oldVisualData = mp.getOldMapVisual(waveStorer.storeString(visualNova));
                            mp.modifyMapVisual(waveStorer.storeString(visualNova));
                    }

                    try {
                        // Saves before put. On IOException the message is recorded and
                        // restoreOldMapVisual re-adds the captured data to the in-memory page,
                        // which is not saved again.
                        mp.saveMapPage();
                        put(mapName, mp);
                    } catch (IOException me) {
                        sb.
                                append("\nCannot createOrReplace visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " to " + mapName + " - " +
                                       me.getMessage());
                        restoreOldMapVisual(mp, oldVisualData);
                    }
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot createOrReplace visual to " + mapName + " - " +
                      ne.getMessage());
        }
        // This convention is shared by every batch method: an empty string means every item
        // succeeded. Otherwise the text is logged and "Error" is put in front, giving for example
        // "Error\nCannot createOrReplace visual v to map M - ...".
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Re-adds previously captured visual data to the page in memory only; a MapDataException from
     * the add is ignored.
     */
    public void restoreOldMapVisual(ParsedMapPage mp, String visualData) {
        try {
            mp.addMapVisual(visualData);
        } catch (MapDataException me) {}
    }

    /**
     * Follows the same per-visual steps as createOrReplaceMapVisual, but never falls back to
     * replacing. A MapDataException or IOException on one visual is recorded and the loop goes on
     * to the next, so earlier visuals in the same item stay added and saved.
     */
    public String addMapVisual(Vector mapdata) {
        String mapName = null;
        ParsedMapPage mp = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                mapName = (String) nova.getProperty(MAP_NAME);
                mp = (ParsedMapPage) get(mapName);
                if (mp == null) {
                    sb.append("\nCannot add visual to map " + mapName +
                            " - map does not exist");
                    continue;
                }
                Enumeration children = nova.getNova();
                while (children.hasMoreElements()) {
                    Nova visualNova = (Nova) children.nextElement();
                    try {
                        String dataSourceName = (String) visualNova.getProperty(
                                "datasource");
                        if (!_dataSourceFactory.dataSourceExists(dataSourceName)) {
                            sb.append("\nCannot add visual " +
                                      (String) visualNova.getProperty(
                                              MAP_NAME) + " to map " + mapName +
                                      " - Object Server " + dataSourceName +
                                      " does not exist");
                            continue;
                        }
                        visualNova.setProperty("datasource",
                                               dataSourceName);
                    } catch (NoSuchItemException e) {
                        NCWDataSource defaultDataSource =
                                _dataSourceFactory.getDefaultDataSource();
                        visualNova.setProperty("datasource",
                                               defaultDataSource.getName());
                    }
                    try {
                        // The page object here is the same one held in the table. If addMapVisual
                        // succeeds but saveMapPage throws, the added visual remains on that
                        // in-memory page.
                        mp.addMapVisual(waveStorer.storeString(visualNova));
                        mp.saveMapPage();
                        put(mapName, mp);
                    } catch (MapDataException me) {
                        sb.
                                append("\nCannot add visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " to " + mapName + " - " +
                                       me.getMessage());
                    } catch (IOException me) {
                        sb.
                                append("\nCannot add visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " to " + mapName + " - " +
                                       me.getMessage());
                    }
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot add visual to " + mapName + " - " + ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * No data source check is done for deletes. Each child Nova is serialized back to text, and
     * that text is what ParsedMapPage.deleteMapVisual receives to identify the visual to remove.
     */
    public String deleteMapVisual(Vector mapdata) {
        String mapName = null;
        ParsedMapPage mp = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                mapName = (String) nova.getProperty(MAP_NAME);
                mp = (ParsedMapPage) get(mapName);
                if (mp == null) {
                    sb.append("\nCannot delete visual from map " + mapName +
                            " - map does not exist");
                    continue;
                }
                Enumeration children = nova.getNova();
                while (children.hasMoreElements()) {
                    Nova visualNova = (Nova) children.nextElement();
                    try {
                        mp.deleteMapVisual(waveStorer.storeString(visualNova));
                        mp.saveMapPage();
                        put(mapName, mp);
                    } catch (MapDataException me) {
                        sb.
                                append("\nCannot delete visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " from " + mapName + " - " +
                                       me.getMessage());
                    } catch (IOException me) {
                        sb.
                                append("\nCannot delete visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " from " + mapName + " - " +
                                       me.getMessage());
                    }
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot delete visual from " + mapName + " - " +
                      ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Validates a named data source as the add path does. A visual without a "datasource" property
     * is left without one here, because the catch is empty and no default is filled in.
     */
    public String modifyMapVisual(Vector mapdata) {
        String mapName = null;
        ParsedMapPage mp = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                mapName = (String) nova.getProperty(MAP_NAME);
                mp = (ParsedMapPage) get(mapName);
                if (mp == null) {
                    sb.append("\nCannot modify visual of map " + mapName +
                            " - map does not exist");
                    continue;
                }
                Enumeration children = nova.getNova();
                while (children.hasMoreElements()) {
                    Nova visualNova = (Nova) children.nextElement();
                    try {
                        String datasource = (String) visualNova.getProperty(
                                "datasource");
                        if (!_dataSourceFactory.dataSourceExists(datasource)) {
                            sb.append("\nCannot modify visual " +
                                      (String) visualNova.getProperty(
                                              MAP_NAME) + " of map " + mapName +
                                      " - Object Server " + datasource +
                                      " does not exist");
                            continue;
                        }
                        visualNova.setProperty("datasource",
                                               datasource);
                    } catch (NoSuchItemException e) {}

                    try {
                        mp.modifyMapVisual(waveStorer.storeString(visualNova));
                        mp.saveMapPage();
                        put(mapName, mp);
                    } catch (MapDataException me) {
                        sb.
                                append("\nCannot modify visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " of map " + mapName +
                                       " - " + me.getMessage());
                    } catch (IOException me) {
                        sb.
                                append("\nCannot modify visual " +
                                       (String) visualNova.getProperty(
                                        MAP_NAME) + " of map " + mapName +
                                       " - " + me.getMessage());
                    }
                }
            }
        } catch (Exception pe) {
            sb.append("\nCannot modify visual " + mapName + " - " +
                      pe.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * For each item it validates the name and ACL (default "*"), reads the backdrop and size with
     * defaults "", "white", 250 and 250, and serializes the child visuals into one text. If the
     * map already exists, its settings and body are snapshotted and the map is deleted. A fresh
     * map is then created, registered with ResourceBox and given the visuals through modifyMap. On
     * a MapDataException, NumberFormatException or IOException, a replaced map is rebuilt from the
     * snapshot.
     */
    public String createOrReplaceMap(Vector mapdata) {
        String mapName = null;
        String bgImage = null;
        String bgColor = null;
        int width = 0;
        int height = 0;
        String acl = null;
        String oldBgImage = null;
        String oldBgColor = null;
        int oldWidth = 0;
        int oldHeight = 0;
        String oldAcl = null;
        String oldMapData = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            main_loop:
            for (int m = 0; m < mapdata.size(); m++) {
                // Reset for every item and set to false only once the old map has been
                // snapshotted, so a restore is attempted only when something was actually deleted.
                boolean creating = true;
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                try {
                    mapName = (String) nova.getProperty(MAP_NAME);
                    // An invalid name skips the item before anything is read or changed.
                    if (Utility.validateNameString(mapName) == false) {
                        sb.append("\nCannot createOrReplace map " + mapName +
                                " - map name is invalid");
                        continue;
                    }
                    acl = (String) nova.getProperty(ACL_NAME, "*");
                    if (!Utility.validateACL(acl)) {
                        sb.append("\nCannot createOrReplace map " + mapName +
                                " - Group " + acl + " does not exist");
                        continue;
                    }
                    bgImage = (String) nova.getProperty(BG_IMAGE, "");
                    bgColor = (String) nova.getProperty(BG_COLOR, "white");
                    // A non-numeric "w" such as "abc" throws NumberFormatException here. Since
                    // creating is still true and nothing has been deleted yet, that catch only
                    // records the message.
                    width = Integer.
                            parseInt( (String) nova.getProperty("w", "250"));
                    height = Integer.
                             parseInt( (String) nova.getProperty("h", "250"));
                    Enumeration children = nova.getNova();
                    StringBuffer visualSb = new StringBuffer();
                    while (children.hasMoreElements()) {
                        Nova visualNova = (Nova) children.nextElement();
                        try {
                            String datasource = (String) visualNova.getProperty(
                                    "datasource");
                            // An unknown data source on any child abandons the whole map item
                            // through continue main_loop, before the existing map is touched.
                            if (!_dataSourceFactory.dataSourceExists(datasource)) {
                                sb.append("\nCannot createOrReplace map " +
                                        mapName + " - Object Server " +
                                        datasource + " does not exist");
                                continue main_loop;
                            }
                            visualNova.setProperty("datasource",
                                    datasource);
                        } catch (NoSuchItemException e) {
                            NCWDataSource ds =
                                    _dataSourceFactory.getDefaultDataSource();
                            visualNova.setProperty("datasource",
                                    ds.getName());
                        }
                        // The visuals are concatenated in child order into one text, which
                        // modifyMap later parses as the map body.
                        visualSb.append(waveStorer.storeString(visualNova));
                    }
                    // The old-value variables are declared outside the loop, but they are only
                    // read when creating is false, and that happens only after this block has
                    // filled them for the current item.
                    if (containsKey(mapName)) {
                        creating = false;
                        oldBgImage = getMapBackdropImage(mapName);
                        oldBgColor = getMapBackdropColor(mapName);
                        oldWidth = getMapWidth(mapName);
                        oldHeight = getMapHeight(mapName);
                        oldAcl = getMapACL(mapName);
                        // getMapData drops the header line, so the snapshot body is in the same
                        // header-less form as visualSb and can be passed straight back to
                        // modifyMap.
                        oldMapData = getMapData(mapName);
                        // After this call the map is gone from the table, the PortletData list and
                        // ResourceBox. Any later failure in this item must therefore rebuild it
                        // from the snapshot.
                        deleteMap(mapName);
                    }
                    createMap(mapName, bgImage, bgColor, width, height, acl);
                    resbox.setNewMapResources(mapName);
                    // With no children, the new map keeps only what createMap wrote, and modifyMap
                    // is not called.
                    if (visualSb.length() != 0) {
                        modifyMap(mapName, acl, bgImage, bgColor, height, width,
                                  visualSb.toString());
                    }
                } catch (MapDataException me) {
                    sb.append("\nCannot createOrReplace map " + mapName + " - " +
                            me.getMessage());
                    // The restore's own failure is added as a second line, so one item can report
                    // two errors.
                    if (!creating) {
                        try {
                            restoreOldMap(mapName, oldBgImage, oldBgColor,
                                          oldWidth, oldHeight, oldAcl,
                                          oldMapData);
                        } catch (Exception e) {
                            sb.append("\nCannot createOrReplace map " + mapName +
                                    " - " + e.getMessage());
                        }
                    }
                } catch (NumberFormatException me) {
                    sb.
                            append("\nCannot createOrReplace map " + mapName +
                                   " - wrong number format " + me.getMessage());
                    if (!creating) {
                        try {
                            restoreOldMap(mapName, oldBgImage, oldBgColor,
                                          oldWidth, oldHeight, oldAcl,
                                          oldMapData);
                        } catch (Exception e) {
                            sb.append("\nCannot createOrReplace map " + mapName +
                                    " - " + e.getMessage());
                        }
                    }
                } catch (IOException me) {
                    sb.append("\nCannot createOrReplace map " + mapName + " - " +
                            me.getMessage());
                    if (!creating) {
                        try {
                            restoreOldMap(mapName, oldBgImage, oldBgColor,
                                          oldWidth, oldHeight, oldAcl,
                                          oldMapData);
                        } catch (Exception e) {
                            sb.append("\nCannot createOrReplace map " + mapName +
                                    " - " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot createOrReplace map " + mapName + " - " +
                      ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Rebuilds a map from saved settings: it deletes whatever now exists under the name, creates
     * it again, registers it with ResourceBox and, if a body was saved, applies it through
     * modifyMap. Any failure is rethrown as a plain Exception whose message names the map.
     */
    public void restoreOldMap(String mapName, String bgImage, String bgColor,
                              int width, int height, String acl,
                              String mapData) throws Exception {
        try {
            if (containsKey(mapName)) {
                deleteMap(mapName);
            }
            createMap(mapName, bgImage, bgColor, width, height, acl);
            resbox.setNewMapResources(mapName);
            if (mapData != null) {
                modifyMap(mapName, acl, bgImage, bgColor, height, width,
                          mapData);
            }
        } catch (Exception e) {
            throw new Exception("Cannot restore old map " + mapName + ": " +
                                e.getMessage());
        }
    }

    /**
     * Behaves like createOrReplaceMap except for an existing name: the map isn't replaced, and
     * createMap's MapExistsException is recorded for that item. Nothing is rolled back here, so if
     * modifyMap fails after createMap succeeds, the new map stays with just its settings.
     */
    public String createMap(Vector mapdata) {
        String mapName = null;
        String bgImage = null;
        String bgColor = null;
        int width = 0;
        int height = 0;
        String acl = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        WAVEDataStorer waveStorer = new WAVEDataStorer();
        try {
            main_loop:
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));

                try {
                    mapName = (String) nova.getProperty(MAP_NAME);
                    if (Utility.validateNameString(mapName) == false) {
                        sb.append("\nCannot create map " + mapName +
                                " - map name is invalid");
                        continue;
                    }
                    acl = (String) nova.getProperty(ACL_NAME, "*");
                    if (!Utility.validateACL(acl)) {
                        sb.append("\nCannot create map " + mapName +
                                " - Group " + acl + " does not exist");
                        continue;
                    }
                    bgImage = (String) nova.getProperty(BG_IMAGE, "");
                    bgColor = (String) nova.getProperty(BG_COLOR, "white");
                    width = Integer.
                            parseInt( (String) nova.getProperty("w", "250"));
                    height = Integer.
                             parseInt( (String) nova.getProperty("h", "250"));
                    Enumeration children = nova.getNova();
                    StringBuffer visualSb = new StringBuffer();
                    while (children.hasMoreElements()) {
                        Nova visualNova = (Nova) children.nextElement();
                        try {
                            String datasource = (String) visualNova.getProperty(
                                    "datasource");
                            if (!_dataSourceFactory.dataSourceExists(datasource)) {
                                sb.append("\nCannot create map " +
                                        mapName + " - Object Server " +
                                        datasource + " does not exist");
                                continue main_loop;
                            }
                            visualNova.setProperty("datasource",
                                    datasource);
                        } catch (NoSuchItemException e) {
                            NCWDataSource ds =
                                    _dataSourceFactory.getDefaultDataSource();
                            visualNova.setProperty("datasource",
                                    ds.getName());
                        }
                        visualSb.append(waveStorer.storeString(visualNova));
                    }
                    createMap(mapName, bgImage, bgColor, width, height, acl);
                    resbox.setNewMapResources(mapName);
                    if (visualSb.length() != 0) {
                        modifyMap(mapName, acl, bgImage, bgColor, height, width,
                                  visualSb.toString());
                    }
                } catch (MapExistsException me) {
                    sb.append("\nCannot create map " + mapName + " - " + me.getMessage());
                } catch (MapDataException me) {
                    sb.append("\nCannot create map " + mapName + " - " + me.getMessage());
                } catch (NumberFormatException me) {
                    sb.append("\nCannot create map " + mapName +
                            " - wrong number format " + me.getMessage());
                } catch (IOException me) {
                    sb.append("\nCannot create map " + mapName + " - " + me.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot create map " + mapName + " - " + ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Requires the name to be absent from the table and throws MapExistsException otherwise. It
     * builds the page from the arguments, writes it with createMapPage, and only then stores it
     * through addMap, which also adds it to the PortletData list.
     */
    public ParsedMapPage createMap(String name, String bgImage, String bgColor, int width, int height, String acl) throws MapExistsException, IOException, MapDataException {
        LogFile.println("Create map " + name);
        if (containsKey(name)) {
            LogFile.println(name + " already exists");
            throw new MapExistsException(name + " already exists");
        } else {
            ParsedMapPage mp = new ParsedMapPage(name, bgImage, bgColor, width, height, acl);
            mp.createMapPage();
            addMap(mp);
            return mp;
        }
    }

    /**
     * The prefix test is case-sensitive.
     */
    public boolean isUserMap(String mapName) {
        return mapName.startsWith("__USER_FILTER_MAP");
    }

    /**
     * Builds a page from its complete text, saves it and registers it exactly as
     * addMap(ParsedMapPage) does, replacing any page of the same name. Any exception prints a
     * stack trace and returns false.
     */
    public boolean saveMap(String page) {
        // make a newParsedmapPage here.

        try {
            Utility.debug(6, "MapBox.saveMap > " + page);
            ParsedMapPage mp = new ParsedMapPage(page);
            mp.saveMapPage();
            String name = mp.getName();
            PortletData pt = PortletData.getPortletObject();
            pt.add("Maps", name);
            put(name, mp);
            return true;
        } catch (Exception e) {
            Utility.printStackTrace(e);
            return false;
        }
    }

    /**
     * Each of acl, bgImage, bgColor, w and h is optional: when one is absent, getProperty throws
     * NoSuchItemException and that field is left as it is. An ACL naming an unknown group skips
     * the whole item before anything changes. After the setters, the page text is rebuilt, saved
     * and put back.
     */
    public String modifyMap(Vector mapdata) {
        String mapName = null;
        String bgImage = null;
        String bgColor = null;
        int width = 0;
        int height = 0;
        String acl = null;
        StringBuffer sb = new StringBuffer();
        ParsedMapPage mp = null;
        WAVEDataParser _wdp = new WAVEDataParser();
        new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                try {
                    mapName = (String) nova.getProperty(MAP_NAME);
                    mp = (ParsedMapPage) get(mapName);
                    if (mp == null) {
                        sb.append("\nCannot modify map " + mapName +
                                " - map does not exist");
                        continue;
                    }
                    try {
                        // The setters change the page object held in the table. If a later "w" or
                        // "h" fails to parse, the ACL, image and colour already set stay changed
                        // in memory but are not saved.
                        acl = (String) nova.getProperty(ACL_NAME);
                        if (!Utility.validateACL(acl)) {
                            sb.append("\nCannot modify map " + mapName +
                                    " - Group " + acl + " does not exist");
                            continue;
                        }
                        mp.setACL(acl);
                    } catch (NoSuchItemException e) {}
                    try {
                        bgImage = (String) nova.getProperty(BG_IMAGE);
                        mp.setBackdropImage(bgImage);
                    } catch (NoSuchItemException e) {}
                    try {
                        bgColor = (String) nova.getProperty(BG_COLOR);
                        mp.setBackdropColor(bgColor);
                    } catch (NoSuchItemException e) {}
                    try {
                        // For example, "w" = "300" calls setWidth(300), while "3x" throws
                        // NumberFormatException, which is caught per item and recorded as "wrong
                        // number format".
                        width = Integer.parseInt( (String) nova.getProperty("w"));
                        mp.setWidth(width);
                    } catch (NoSuchItemException e) {}
                    try {
                        height = Integer.parseInt( (String) nova.getProperty("h"));
                        mp.setHeight(height);
                    } catch (NoSuchItemException e) {}
                    // The page text is regenerated from the changed fields before saving, so the
                    // saved file reflects the setters.
                    mp.rebuildPage();
                    mp.saveMapPage();
                    put(mapName, mp);
                } catch (NumberFormatException ne) {
                    sb.
                            append("\nCannot modify map " + mapName +
                                   " - wrong number format " + ne.getMessage());
                } catch (IOException me) {
                    sb.append("\nCannot modify map " + mapName + " - " + me.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot modify map " + mapName + " - " + ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Passes a null locale, leaving the choice of language to the translator factory.
     */
    public void modifyMap(String name, String acl, String bdi, String bdc, int height, int width, String page) throws MapDataException, IOException{

        modifyMap(name, acl, bdi, bdc, height, width, page, null);
    }

    /**
     * Requires the name to exist, and reports its absence with a localized MapDataException.
     * Instead of editing the stored page, it builds a whole new ParsedMapPage from the arguments,
     * copies over the original's transient flag, loads the body text, saves, and only then
     * replaces the table entry. A MapDataException from the body leaves the original page in the
     * table.
     */
    public void modifyMap(String name, String acl, String bdi, String bdc, int height, int width, String page, Locale locale) throws MapDataException, IOException {
        LogFile.println("Modify map " + name);
        if (!containsKey(name)) {
            LogFile.println(name + " does not exist");
            NCWTranslator translator =
                    this._translatorFactory.getTranslator(locale, "maps");
            String message = translator.format(
                    "errormessage.mapdoesnotexist", "{0} does not exist",
                    new Object[] {name});
            throw new MapDataException(message);
        }
        ParsedMapPage originalPage = (ParsedMapPage) get(name);
        // Copying the transient flag keeps the map's visibility in getMaps and getMapsUsingEntity
        // unchanged after the rewrite.
        boolean isTransient = originalPage.isTransient();
        int w = width;
        int h = height;
        try {
            // The method takes height before width, but the constructor takes width before height.
            // So modifyMap(n, acl, img, col, 200, 300, page) produces a page 300 wide and 200
            // high.
            ParsedMapPage mp = new ParsedMapPage(name, bdi, bdc, w, h, acl);
            mp.setTransient(isTransient);
            mp.setMapData(page, locale);
            mp.saveMapPage();
            // An IOException from saveMapPage propagates unchanged and leaves the original page in
            // the table.
            put(name, mp);
        } catch (MapDataException e) {
            LogFile.println("problem with map data - " + e.getMessage());
            NCWTranslator translator =
                    this._translatorFactory.getTranslator(locale, "maps");
            // The "{0}" in the message or its default pattern is filled with the underlying
            // exception's message.
            String message = translator.format(
                    "errormessage.incorrectmapdata",
                    "problem with map data - {0}", new Object[] {e.getMessage()});
            throw new MapDataException(message);
        }
    }

    /**
     * Deletes each named map. An unknown name is recorded as an error through MapDataException,
     * while an IOException or a missing "name" property reaches the outer catch and stops the
     * batch.
     */
    public String deleteMap(Vector mapdata) {
        String mapName = null;
        StringBuffer sb = new StringBuffer();
        WAVEDataParser _wdp = new WAVEDataParser();
        new WAVEDataStorer();
        try {
            for (int m = 0; m < mapdata.size(); m++) {
                Nova nova = (Nova) _wdp.parseString( (String) mapdata.get(m));
                try {
                    mapName = (String) nova.getProperty(MAP_NAME);
                    deleteMap(mapName);
                } catch (MapDataException me) {
                    sb.append("\nCannot delete map " + mapName + " - " +
                            me.getMessage());
                }
            }
        } catch (Exception ne) {
            sb.append("\nCannot delete map " + mapName + " - " + ne.getMessage());
        }
        if (sb.length() != 0) {
            LogFile.println("WAAPI: " + sb.toString());
            sb.insert(0, "Error");
        }
        return sb.toString();
    }

    /**
     * Requires the name to be present. It calls destroy on the page, removes it from the table and
     * the PortletData list, and finally asks ResourceBox to drop it; a NoSuchMapException from
     * ResourceBox is ignored.
     */
    public void deleteMap(String name) throws IOException, MapDataException {
        LogFile.println("Delete map " + name);
        if (!containsKey(name)) {
            LogFile.println(name + " does not exist");
            throw new MapDataException(name + " does not exist");
        }
        ParsedMapPage mp = (ParsedMapPage) get(name);
        mp.destroy(name);
        remove(name);
        PortletData pt = PortletData.getPortletObject();
        pt.remove("Maps", name);
        try {
            resbox.removeMap(name);
        } catch (NoSuchMapException nsme) {}

    }

    /**
     * A map with ACL "*" is open to everyone; any other ACL is checked through ACLManager.isValid
     * for the user. An unknown name, including a failed dynamic fetch, gives false.
     */
    public boolean accessible(String username, String mapname) {

        try {
            ParsedMapPage p = getParsedMapPage(mapname);
            String acl = p.getACL();

            if (acl.equals("*")) {
                return true;
            } else {
                return aclmanager.isValid(acl, username);
            }
        } catch (NoSuchMapException nsme) {
            // the mapname does not map to a known map!
            return false;
        }
    }

    /**
     * Checks the table only, with no dynamic fetch. A dynamic map counts only after it has been
     * fetched and stored under its upper-case name.
     */
    public boolean validMapName(String mapname) {
        return containsKey(mapname);
    }

    /**
     * Reuses getMapsUsingEntity and scans its result for the map's name. Because that method skips
     * transient pages, a transient map gives false even when it contains the entity.
     */
    public boolean mapContainsEntity(String map, String entity) {

        boolean found;

        if (!validMapName(map)) {
            return false;
        }

        // Get all the maps that contain this entity
        String[] maps = getMapsUsingEntity(entity);

        // no map contains the entity
        if (maps == null) {
            return false;
        }

        found = false;
        for (int i = 0; i < maps.length; i++) {
            if (maps[i].equals(map)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * A null base URL makes the dynamic fetch build its URL from the generator settings.
     */
    public ParsedMapPage getParsedMapPage(String mapName) throws
            NoSuchMapException {
        return getParsedMapPage(mapName, null);
    }

    /**
     * Returns the stored page if there is one. Otherwise, for a name carrying the dynamic prefix,
     * it fetches the page text over HTTP, parses it, flags it dynamic and stores it. Every failure
     * along the way (bad URL, I/O error, unparsable text) becomes a NoSuchMapException, so callers
     * handle dynamic and stored maps the same way.
     */
    public ParsedMapPage getParsedMapPage(String mapName, String baseurl) throws
            NoSuchMapException {
        ParsedMapPage parsedmappage = (ParsedMapPage) get(mapName);
        if (parsedmappage != null) {
            return parsedmappage;
        }
        // the mapname may have the dynamic prefix
        // then we want to fetch it from the mapservlet
        if (! (mapName.toUpperCase().startsWith(DYNAMIC_MAP_PREFIX))) {
            // Only names whose upper-cased form starts with the prefix go on to the network fetch;
            // any other unknown name is reported as missing.
            throw new NoSuchMapException("No map called " + mapName);
        }

        // MapName does start off with the DYNAMIC PREFIX
        String mapUrlBase = null;
        if (baseurl == null) {
            if (!MAP_GENERATE_PATH.startsWith("/")) {
                mapUrlBase = MAP_GENERATE_PROTOCOL + "://" + MAP_GENERATE_HOST +
                             ":" + MAP_GENERATE_PORT + "/" + MAP_GENERATE_PATH;
            } else {
                mapUrlBase = MAP_GENERATE_PROTOCOL + "://" + MAP_GENERATE_HOST +
                             ":" + MAP_GENERATE_PORT + MAP_GENERATE_PATH;
            }
        } else {
            // A caller-supplied base is used as-is, so it must contain everything up to where the
            // map name goes.
            mapUrlBase = baseurl;
        }

        // The map name is appended as it was passed in, without URL encoding.
        String mapUrl = mapUrlBase + mapName;

        URL dynamicMapURL = null;
        String mapContentStr = null;
        ParsedMapPage pmp = null;

        // check that the map url is not malformed
        try {
            dynamicMapURL = new URL(mapUrl);
        } catch (MalformedURLException ex) {
            Utility.debug(3, "Invalid MapURL:" + ex);
            throw new NoSuchMapException("Invalid URL:" + ex);
        }

        // read in the map contents into a string
        try {
            // Reads the response line by line and appends "\n" after each line. The stored text
            // therefore uses "\n" line endings and ends with one, whatever the server sent. The
            // 16384 initial capacity is only a starting size; the buffer grows as needed.
            URLConnection con = dynamicMapURL.openConnection();
            StringBuffer buffer = new StringBuffer(16384);
            DataInputStream input = new DataInputStream(con.
                    getInputStream());
            boolean done = false;
            while (!done) {
                String line = input.readLine();
                if (line == null) {
                  done = true;
                } else {
                  buffer.append(line);
                  buffer.append("\n");
                }
            }
            input.close();
            Utility.debug(8,
                          "MapBox.getDynamicParsedMapPage() fetched map of size=" +
                          buffer.length() + " from mapurl=" + mapUrl);

            mapContentStr = buffer.toString();
        } catch (IOException ex) {
            Utility.debug(3,
                          "Could not get map, please check the mapbase url: " +
                          ex);
            throw new NoSuchMapException(
                    "Could not get map, please check the mapbase url:" + ex);
        }

        // now parse map contents
        try {
            // Parsing uses the same full-text constructor as saveMap, so the generator must return
            // a complete page, header line included.
            pmp = new ParsedMapPage(mapContentStr);
        } catch (Exception ex) {
            Utility.debug(3,
                          "Could not create map, mallformed mapdata:" + ex);
            throw new NoSuchMapException(
                    "Could not create map, mallformed mapdata:" + ex);
        }

        // The dynamic flag is what lets deleteDynamicMap and deleteAllDynamicMaps remove this
        // page; stored maps without it are never removed by them.
        pmp.setDynamic(true);
        // store the dynamic map under its upper-case name
        mapName = mapName.toUpperCase();
        // The page is put only into the table; unlike addMap, it isn't added to the PortletData
        // list or registered with ResourceBox here.
        this.put(mapName, pmp);

        return pmp;
    }

    /**
     * Deletes a dynamic map from the mapbox.
     * */
    public ParsedMapPage deleteDynamicMap(String mapName) {
        // Returns the removed page, or null when the name is null, isn't stored, or belongs to a
        // page that isn't dynamic; such pages stay in place.
        if (mapName == null) {
            return null;
        }

        // map to uppercase, for consistency.
        mapName = mapName.toUpperCase();

        // The name is upper-cased before lookup because getParsedMapPage stores fetched pages
        // under upper-case keys.
        ParsedMapPage m = (ParsedMapPage) get(mapName);
        if (m == null) {
            return null;
        }
        if (m.getDynamic()) {
            try {
                // Errors from ResourceBox are ignored, so the page is removed from the table even
                // when it had no resources registered.
                resbox.removeMap(mapName);
            } catch (IOException ioe) {} catch (NoSuchMapException nme) {}
            Utility.debug(
                    8,
                    "MapBox.deleteDynamicMap() deleting map:" +
                    mapName);
            return (ParsedMapPage) this.remove(mapName);
        }

        return null;
    }

    /**
     * Deletes all dynamic maps from the mapbox.
     * */
    public ParsedMapPage[] deleteAllDynamicMaps() {
        // Removes every page flagged dynamic and returns them; the array has length zero when
        // there were none.
        Enumeration e = keys();
        String mapName = null;
        ArrayList mapArrayList = new ArrayList();

        while (e.hasMoreElements()) {
            mapName = (String) e.nextElement();

            ParsedMapPage m = (ParsedMapPage) get(mapName);
            // get can return null if the key was removed after keys() listed it, and the check
            // skips such entries.
            if (m == null) {
                continue;
            }

            if (m.getDynamic()) {
                try {
                    resbox.removeMap(mapName);
                } catch (IOException ioe) {} catch (NoSuchMapException nsme) {}
                Utility.debug(
                        8,
                        "MapBox.deleteAllDynamicMap() deleting map:" +
                        mapName);

                mapArrayList.add(this.remove(mapName));
            }
        }

        // Copies the removed pages into a typed array in removal order.
        ParsedMapPage[] mapArray = new ParsedMapPage[mapArrayList.size()];
        Object[] tmpArrayList = mapArrayList.toArray();

        for (int i = 0; i < mapArrayList.size(); i++) {
            mapArray[i] = (ParsedMapPage) tmpArrayList[i];
        }

        return mapArray;
    }

    /**
     * Implementation of the ConfigListener interface. Updates the modification
     * time of all ParsedMapPage objects to trigger a reload of their resources
     *
     * @param event the ConfigChangeEvent notification object
     */
    public void configChanged(NCWConfigChangeEvent event) {
        // The event's contents are not read: any configuration change on any registered data
        // source refreshes every map.
        updateTimestampsForAllMaps();
        if (Utility.debug()) {
            Utility.debug(10,
                          "MapBox: 'ConfigChangeEvent' all maps set to be refreshed");
        }
    }

    /**
     * Implementation of the ConnectionListener interface. Updates the
     * modification time of all ParsedMapPage objects to trigger a reload of
     * their resources
     *
     * @param connectionEvent the ConnectionEvent describing the change
     *                        in the connection state
     */
    public void connectionEvent(final NCWConnectionEvent connectionEvent) {
        // As with configChanged, the event isn't inspected, so every connection state change
        // refreshes all maps.
        updateTimestampsForAllMaps();
        if (Utility.debug()) {
            Utility.debug(10,
                          "MapBox: 'ConnnectionEvent' all maps set to be refreshed");
        }
    }

    /**
     * Sets the modification time of all Maps to be equal to the
     * current time. This is used to signal  that all sources referenced by all
     * Maps have been updated and should be reloaded when next requested.
     * <p>The updates of the times are made in a worker thread to avoid locking
     * up the calling thread while the maps are updated.
     */
    private void updateTimestampsForAllMaps() {
        // Each event starts its own thread, and the caller returns at once.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                // One timestamp is taken before the loop, so every map gets the same modification
                // time from a single run.
                long time = System.currentTimeMillis();
                Iterator iter = MapBox.this.values().iterator();
                ParsedMapPage nextMap = null;

                while (iter.hasNext()) {
                    nextMap = (ParsedMapPage) iter.next();
                    nextMap.setMapModTime(time);
                }
            }
        });
        worker.start();
    }
} // end class MapBox
