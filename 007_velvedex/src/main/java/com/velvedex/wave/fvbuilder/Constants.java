/*
 * Shared session keys, request parameter names and default column settings for the view and filter
 * builder actions. Some actions read these keys while others write the same values as literals, so
 * each value here must match those literals or an object stored by one action is not found by the
 * next.
 */
package com.velvedex.wave.fvbuilder;

/**
 * Global constant values for the Struts View and Filter Builder Module.
 */
 
public final class Constants {
	public final static String FILTER_KEY = "filter";
	public final static String TYPE_KEY = "type";
	public final static String VIEW_KEY = "view";
	public final static String FILTERBOX_KEY = "filterbox";
	public final static String VIEWBOX_KEY = "viewbox";
	/**
	 * Session attribute holding the WebtopUser that both type-change actions update.
	 */
	public final static String USER_KEY = "user";
	public final static String GLOBAL_DATA = "Global";
	public final static String USER_DATA = "My";
	public final static String GROUP_DATA = "Group";
	public final static String USER_FILTERS = "My "+"Filters";
	public final static String USER_VIEWS = "My "+"Views";
	public final static String GLOBAL_FILTERS = "Global "+"Filters";
	public final static String GLOBAL_VIEWS = "Global "+"Views";
	public final static String GLOBAL = "global";
	public final static String GROUPS = "groups";
	public final static String USERS = "users";
	/**
	 * CopyFilterAction copies match, field, comparator and value into the form only when the
	 * filter's mode equals this.
	 */
	public final static String BASIC = "basic";
	public final static String ADVANCED = "advanced";
	public final static String ADMIN = "admin";
	public final static String USER_GLOBAL_FILTER_MODE = "gfilter";
	public final static String USER_GLOBAL_VIEW_MODE = "gview";
	public final static String []COMPARATORS = {"", "=", "!=", ">=", ">", "<=", "<"};
    public final static String []STRING_COMPARATORS = {"", "=", "!=", ">=", ">", "<=", "<", "not like", "like"};
    public final static String []METRICSHOWS = {"Average", "Count", "Sum", "Minimum", "Maximum"};
    public final static String []ORDER_BY = {"asc", "desc"};
	/**
	 * These four default column arrays run parallel by index; index 4, for example, gives Summary
	 * left justification and width 40.
	 */
	public final static String []DEFAULT_FIELD_TITLES = {"Serial", "Node", "Count", "LastOccurrence", "Summary"};
	public final static String []DEFAULT_FIELD_NAME_JUSTIFY = {"center", "center", "center", "center", "left"};
	public final static String []DEFAULT_COLUMN_TITLE_JUSTIFY = {"center", "center", "center", "center", "center"};
	public final static int []DEFAULT_COLUMN_WIDTH = {12, 12, 12, 12, 40};
	public final static String []DEFAULT_ASCENSION = {"desc"};
	public final static String FILTER_TYPE_CHANGE_PARAM = "userFilterTypeChange";
	public final static String VIEW_TYPE_CHANGE_PARAM = "userViewTypeChange";
}
