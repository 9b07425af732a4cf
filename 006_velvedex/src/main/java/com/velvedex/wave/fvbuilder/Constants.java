/*
 * Shared string keys, labels and default values for the filter and view builder actions and forms;
 * every member is a public static final constant.
 */
package com.velvedex.wave.fvbuilder;

/**
 * Constants within the FV builder application.
 *
 */

public final class Constants {

    // Package Public Keys within the FV builder application
    public static final String FILTER_KEY = "filter";
    /**
     * FILTER_KEY and VIEW_KEY name the session attributes for the currently selected filter or
     * view, while FILTERBOX_KEY and VIEWBOX_KEY name the attributes for the loaded box the
     * selection came from.
     */
    public static final String VIEW_KEY = "view";
    public static final String FILTERBOX_KEY = "filterbox";
    public static final String VIEWBOX_KEY = "viewbox";
    /**
     * The actions cast the session attribute under this key to WebtopUser.
     */
    public static final String USER_KEY = "user";

    // Datatype names
    public static final String GLOBAL_DATA = "Global";
    public static final String USER_DATA = "My";
    public static final String GROUP_DATA = "Group";

    public static final String USER_FILTERS = "My Filters";
    public static final String USER_VIEWS = "My Views";
    public static final String GLOBAL_FILTERS = "Global Filters";
    public static final String GLOBAL_VIEWS = "Global Views";

    public static final String GLOBAL = "global";
    public static final String GROUPS = "groups";
    public static final String USERS = "users";

    // Modes
    public static final String BASIC = "basic";
    public static final String ADVANCED = "advanced";

    // Admin role
    public static final String ADMIN = "admin";

    // Basic String comparators
    public static final String[] COMPARATORS = {"", "=", "!=", ">=", ">",
                                                "<=", "<"};

    // Advanced String comparators
    public static final String[] STRING_COMPARATORS = {"", "=", "!=", ">=", ">",
                                                       "<=", "<", "not like", "like"};

    // Use of each field in a filter
    public static final String[] METRICSHOWS = {"Average", "Count", "Sum", "Minimum",
    "Maximum"};

    /**
     * These are the sort directions; DEFAULT_ASCENSION below uses the "desc" value.
     */
    public static final String[] ORDER_BY = {"asc", "desc"};

    // Default properties for a new View
    public static final String[] DEFAULT_FIELD_TITLES = {"Serial", "Node", "Count",
    "LastOccurrence", "Summary"};

    /**
     * The DEFAULT_ arrays run parallel to DEFAULT_FIELD_TITLES by index, five entries each: index
     * 4, for example, is "Summary", with a left-justified field name, a centred column title and a
     * width of 40.
     */
    public static final String[] DEFAULT_FIELD_NAME_JUSTIFY = {"center", "center", "center",
    "center", "left"};

    public static final String[] DEFAULT_COLUMN_TITLE_JUSTIFY = {"center", "center", "center",
    "center", "center"};

    public static final int[] DEFAULT_COLUMN_WIDTH = {12, 12, 12, 12, 40};

    /**
     * This array holds one entry, not five like the arrays above.
     */
    public static final String[] DEFAULT_ASCENSION = {"desc"};

}
