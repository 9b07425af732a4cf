/*
 * Supplies configuration values by property name from one shared instance that holds a map of
 * built-in defaults, most of them paths under CONFIG_BASE. getInstance builds that map once, on
 * the first call. getProperty returns a JVM system property and falls back to the default.
 * getFileProperty skips system properties and passes the name and its default to
 * Utility.expandPath. Both go through getDefaultProp, which logs a warning and yields an empty
 * string for a name with no default.
 */
package com.velvedex.wave.utility;

import java.util.HashMap;
import java.util.Map;

public class WebtopProps {

    /**
     * Each public String constant ending in a key name is a lookup key for getProperty or
     * getFileProperty, and most have a default entry added in init.
     */
    public static final String MENUS_DIR = "menus.directory";

    public static final String TOOLS_DIR = "tools.directory";

    public static final String EE_ENTITYFILE = "ee.entityfile";

    public static final String EE_ENTITYDIR = "ee.entitydir";

    public static final String DATA_FILE = "data.file";

    public static final String SYSTEM_DIR = "system.directory";

    public static final String ACL_DIR = "acl.dir";

    public static final String BROWSERS_PRP = "browsers.prp";

    public static final String VIEWS_DIR = "views.directory";

    public static final String FILE_BASE = "file.base";

    public static final String RESOURCES_DIR = "resources.directory";

    public static final String ADMIN_STYLESHEETS = "admin.stylesheets";

    public static final String ADMIN_SCRIPTS = "admin.scripts";

    public static final String TEMPLATE_DIR = "template.directory";

    public static final String CGI_FILES_PATH = "cgi.files.path";

    public static final String CGI_CONFIG_PATH = "cgi.config.path";

    public static final String RESOURCES_DIR_COMMON = "resources.directory.common";

    public static final String MAPS_DIR = "maps.directory";

    public static final String CHARTS_RENDERER_MAP = "charts.renderer.map";

    public static final String CHARTS_RENDERER_PARAMS = "charts.renderer.params";

    public static final String CHARTS_QUERY_TYPES = "charts.query.types";

    public static final String CHARTS_LAYOUT_PARAMS = "charts.layout.params";

    public static final String CHARTS_LEGEND_LAYOUT_PARAMS = "charts.legend.layout.params";

    public static final String CHARTS_FONT_STYLES = "charts.font.styles";

    public static final String CHARTS_PROVIDER_MAP = "charts.provider.map";

    public static final String CHARTS_CONSTRAINTS = "charts.constraints";

    public static final String CHARTS_DEFINITIONS_DIR = "charts.definitions.directory";

    public static final String CHARTS_DIR = "charts.directory";

    public static final String CHARTS_FACTORY_MAP = "charts.factory.map";

    public static final String DATASOURCE_DEFINITIONS_FILE = "datasource.definitions.file";

    public static final String DATASOURCE_DEFAULTS_FILE = "datasource.defaults.file";

    public static final String FILE_ENCODING_CHARSET = "file.encoding.charset";

    public static final String SYSTEM_FILE_PATH = "systemfile.path";

    /**
     * SERVER_MODE_DEFAULT and SERVER_MODE_RAD are the two values documented for
     * SERVER_MODE_PROPERTY, and init stores SERVER_MODE_DEFAULT as its default.
     */
    public static final String SERVER_MODE_DEFAULT = "0";

    public static final String SERVER_MODE_RAD = "1";

    public static final String SERVER_MODE_PROPERTY = "server.mode";

    /**
     * This is a path value, not a key, so it has no entry in the map, and passing it to
     * getProperty would log a warning.
     */
    public static final String RAD_MODE_ALLOWPATHS_FILENAME = "etc/webtop/system/radmodepaths.lst";

    public static final String USERS_DIR = "users.directory";

    public static final String ILLEGAL_CHAR_FILE = "illegalchar.file";

    public static final String PASSWD_FILE = "passwd.file";

    public static final String AEL_TOPN_REFRESH = "ael.top-n.refresh";
    
    public static final String TIMEDTASKS_ENABLED   = "timedtasks.enabled";
    
    /**
     * These timed-task keys get string defaults in init: "false" for running always, "120" and
     * "300" for start delay and run period, and "true" for both tests.
     */
    public static final String TIMEDTASKS_FILTERVIEWS_RUNALWAYS        = "timedtasks.filterviews.runalways";
    public static final String TIMEDTASKS_FILTERVIEWS_STARTDELAY       = "timedtasks.filterviews.startdelay";
    public static final String TIMEDTASKS_FILTERVIEWS_RUNPERIOD        = "timedtasks.filterviews.runperiod";
    public static final String TIMEDTASKS_FILTERVIEWS_TESTTIMESTAMP    = "timedtasks.filterviews.testTimestamp";
    public static final String TIMEDTASKS_FILTERVIEWS_TESTFILESIZE     = "timedtasks.filterviews.testFileSize";

    public static final String USERS_RELOAD_MODE = "users.reload.mode";

    public static final String USERS_RELOAD_MODE_DEFAULT = "0";

    public static final String USERS_GLOBAL_FILTER_MODE = "users.global.filter.mode";

    public static final String USERS_GLOBAL_FILTER_MODE_DEFAULT = "1";

    public static final String USERS_GLOBAL_VIEW_MODE = "users.global.view.mode";

    public static final String USERS_GLOBAL_VIEW_MODE_DEFAULT = "1";
    
    public static final String TABLEVIEW_PIXEL_MULTIPLY_PROPERTY = "tableview.pixelmultiply";
    /**
     * The map holds only strings, so the int default is kept for callers and its String form "10"
     * is what init stores.
     */
    public static final int TABLEVIEW_PIXEL_MULTIPLY_DEFAULT_INTVALUE = 10;
    public static final String TABLEVIEW_PIXEL_MULTIPLY_DEFAULT = String.valueOf(TABLEVIEW_PIXEL_MULTIPLY_DEFAULT_INTVALUE);

    public static final String MAPSTATE_DS_RESPONSE_TIMEOUT_PROPERTY = "datasource.response.timeout";
    /**
     * Stored in the map as the string "3000", derived from the int constant.
     */
    public static final int MAPSTATE_DS_RESPONSE_TIMEOUT_DEFAULT_INTVALUE = 3000;
    public static final String MAPSTATE_DS_RESPONSE_TIMEOUT_DEFAULT = String.valueOf(MAPSTATE_DS_RESPONSE_TIMEOUT_DEFAULT_INTVALUE);

    public static final String NCHOME = "nchome";

    /**
     * Although named like a directory, this is the key "demo2", whose default value is "/demo2/".
     */
    public static final String DEMO_DIR = "demo2";
    
    /**
     * Raw map from key name to default value, and every value put in init is a String, which the
     * cast in getDefaultProp depends on.
     */
    private Map _propsMap = new HashMap();

    /**
     * Prefix put in front of every path default built from CONFIG_BASE and of the FILE_BASE
     * default, so these defaults reach getFileProperty still starting with "%%".
     */
    private static final String BASE_PREFIX = "%%";

    public static final String CONFIG_BASE = BASE_PREFIX + "/etc/webtop/";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static WebtopProps _instance;

    /**
     * Private, so instances come only from getInstance, and the map is fully populated before the
     * instance is returned.
     */
    private WebtopProps() {
        init();
    }

    /**
     * Initialises the local mapping of properties to their default values.
     */
    private void init() {
        // For example, MENUS_DIR defaults to "%%" + "/etc/webtop/" + "menus/", which is
        // "%%/etc/webtop/menus/".
        _propsMap.put(MENUS_DIR, CONFIG_BASE + "menus/");
        _propsMap.put(TOOLS_DIR, CONFIG_BASE + "tools/");
        _propsMap.put(EE_ENTITYFILE, CONFIG_BASE + "entities/entity.group");
        _propsMap.put(EE_ENTITYDIR, CONFIG_BASE + "entities/");
        _propsMap.put(DATA_FILE, CONFIG_BASE + "data/");
        _propsMap.put(SYSTEM_DIR, CONFIG_BASE + "system/");
        _propsMap.put(ACL_DIR, CONFIG_BASE + "acls/");
        _propsMap.put(BROWSERS_PRP, CONFIG_BASE + "browsers.prp");
        _propsMap.put(VIEWS_DIR, CONFIG_BASE + "views/");
        // This default is the only prefixed path not under CONFIG_BASE, giving
        // "%%/guifoundation/webapps/webtop/".
        _propsMap.put(FILE_BASE, BASE_PREFIX + "/guifoundation/webapps/webtop/");
        _propsMap.put(RESOURCES_DIR, CONFIG_BASE + "resources/");
        _propsMap.put(ADMIN_STYLESHEETS, CONFIG_BASE + "system/stylesheets/");
        _propsMap.put(ADMIN_SCRIPTS, CONFIG_BASE + "system/scripts/");
        _propsMap.put(TEMPLATE_DIR, CONFIG_BASE + "templates/");
        _propsMap.put(CGI_FILES_PATH, CONFIG_BASE + "cgi-bin/");
        _propsMap.put(CGI_CONFIG_PATH, CONFIG_BASE + "cgi/");
        _propsMap.put(RESOURCES_DIR_COMMON, CONFIG_BASE
                + "resources/__common/");
        _propsMap.put(MAPS_DIR, CONFIG_BASE + "maps/");
        _propsMap.put(CHARTS_RENDERER_MAP, CONFIG_BASE
                + "charts/chartrenderermap.xml");
        _propsMap.put(CHARTS_RENDERER_PARAMS, CONFIG_BASE
                + "charts/chartrendererparams.xml");
        _propsMap.put(CHARTS_QUERY_TYPES, CONFIG_BASE
                + "charts/dataquerytypes.xml");
        _propsMap.put(CHARTS_LAYOUT_PARAMS, CONFIG_BASE
                + "charts/chartlayoutparams.xml");
        _propsMap.put(CHARTS_LEGEND_LAYOUT_PARAMS, CONFIG_BASE
                + "charts/chartlegendlayoutparams.xml");
        _propsMap.put(CHARTS_FONT_STYLES, CONFIG_BASE
                + "charts/fontstyles.xml");
        _propsMap.put(CHARTS_PROVIDER_MAP, CONFIG_BASE
                + "charts/dataprovidermap.xml");
        _propsMap.put(CHARTS_CONSTRAINTS, CONFIG_BASE
                + "charts/constraints.xml");
        _propsMap.put(CHARTS_DEFINITIONS_DIR, CONFIG_BASE
                + "charts/definitions/");
        _propsMap.put(CHARTS_DIR, CONFIG_BASE + "charts/");
        _propsMap.put(CHARTS_FACTORY_MAP, CONFIG_BASE
                + "charts/factorymap.xml");
        _propsMap.put(DATASOURCE_DEFINITIONS_FILE, CONFIG_BASE
                + "datasources/ncwDataSourceDefinitions.xml");
        _propsMap.put(DATASOURCE_DEFAULTS_FILE, CONFIG_BASE
                + "datasources/ncwDataSourceDefinitions.xml");
        // Plain values like this charset, and the modes and numbers below, are not paths and carry
        // no prefix.
        _propsMap.put(FILE_ENCODING_CHARSET, "UTF-8");
        _propsMap.put(SYSTEM_FILE_PATH, CONFIG_BASE + "system/");
        _propsMap.put(USERS_DIR, CONFIG_BASE + "users/");
        _propsMap.put(PASSWD_FILE, CONFIG_BASE + "users/passwds");
        _propsMap.put(ILLEGAL_CHAR_FILE, CONFIG_BASE + "illegalChar.prop");

        // With no system property set, getProperty on this key returns "0", the default mode
        // rather than the RAD mode "1".
        _propsMap.put(SERVER_MODE_PROPERTY, SERVER_MODE_DEFAULT);

        _propsMap.put(USERS_RELOAD_MODE, USERS_RELOAD_MODE_DEFAULT);

        _propsMap.put(USERS_GLOBAL_FILTER_MODE, USERS_GLOBAL_FILTER_MODE_DEFAULT);

        _propsMap.put(USERS_GLOBAL_VIEW_MODE, USERS_GLOBAL_VIEW_MODE_DEFAULT);

        _propsMap.put(TABLEVIEW_PIXEL_MULTIPLY_PROPERTY, TABLEVIEW_PIXEL_MULTIPLY_DEFAULT);
        
        _propsMap.put(MAPSTATE_DS_RESPONSE_TIMEOUT_PROPERTY, MAPSTATE_DS_RESPONSE_TIMEOUT_DEFAULT);

        // Absolute path default with no "%%" prefix.
        _propsMap.put(NCHOME, "/opt/netcool/");

        _propsMap.put(AEL_TOPN_REFRESH, "0");
        
        _propsMap.put(DEMO_DIR, "/demo2/");
        
        // The flags and periods are stored as strings, so callers must parse them themselves.
        _propsMap.put(TIMEDTASKS_ENABLED,                  "false");
        _propsMap.put(TIMEDTASKS_FILTERVIEWS_RUNALWAYS,    "false");
        _propsMap.put(TIMEDTASKS_FILTERVIEWS_STARTDELAY,   "120");
        _propsMap.put(TIMEDTASKS_FILTERVIEWS_RUNPERIOD,    "300");
        _propsMap.put(TIMEDTASKS_FILTERVIEWS_TESTTIMESTAMP, "true");
        _propsMap.put(TIMEDTASKS_FILTERVIEWS_TESTFILESIZE,  "true");

    }

    /**
     * The first call creates the instance and runs init, and later calls return that same object.
     */
    public static WebtopProps getInstance() {
        if (_instance == null)
            _instance = new WebtopProps();
        return _instance;
    }

    /**
     * Unlike getProperty, a system property of the same name is not consulted here, and the name
     * and its default are both handed to Utility.expandPath.
     */
    public String getFileProperty(String propName) {
        return Utility.expandPath(propName, getDefaultProp(propName));
    }

    /**
     * A JVM system property of this name, such as one set with -D, wins over the default. Because
     * the default is looked up before the call, an unknown name logs a warning even when the
     * system property is set.
     */
    public String getProperty(String propName) {
        return System.getProperty(propName, getDefaultProp(propName));
    }

    /**
     * Check if the local mapping has a default value, and return it. Logs a
     * warning in the logfile and returns blank string if not.
     * 
     * @param propName
     *            The name of the property
     * @return the default value, or an empty string if there is none
     */
    private String getDefaultProp(String propName) {
        // Returns null for any key init did not add, including RAD_MODE_ALLOWPATHS_FILENAME and
        // CONFIG_BASE.
        String propDefault = (String) _propsMap.get(propName);
        if (propDefault == null) {
            // Log a warning
            LogFile
                    .println("WARNING WebtopProps.getProperty(): No default value for property: "
                            + propName);
            // Callers get "" for an unknown key, so a missing default looks the same as an empty
            // value, and the log line is the only sign of it.
            propDefault = "";
        }
        return propDefault;
    }

}
