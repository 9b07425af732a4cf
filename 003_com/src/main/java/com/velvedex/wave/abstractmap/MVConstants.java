/*
 * Holds constants shared by the map visuals: alignment bit flags, attribute names, action names
 * and keys, default summary labels with their lookup ids, and section end markers.
 */
package com.velvedex.wave.abstractmap;

public interface MVConstants
{
	/**
	 * Vertical flags use bits 4 to 6 and horizontal flags bits 0 to 2, so one int holds both:
	 * TOP|RIGHT is 20, 20 & HORIZONTAL_MASK gives RIGHT (4) and 20 & VERTICAL_MASK gives TOP (16).
	 */
	int TOP = 16;
	int MIDDLE = 32;
	int BOTTOM = 64;	
	int LEFT = 1;
	int CENTER = 2;
	int RIGHT = 4;	
	int VERTICAL_MASK = 240;
	int HORIZONTAL_MASK = 15;

    /**
     * These are attribute names; MVisualEntity reads and writes its data source and flash values
     * under them.
     */
    static final String DATASOURCE = "datasource";
    static final String ENTITY = "entity";

    /* Actions */
    static final String TABLE_ACTION = "table";
    static final String GO_ACTION = "go";
    static final String AEL_ACTION = "ael";
    static final String OPEN_URL_ACTION = "Open URL";
    static final String ACTIVE_EVENT_LIST_ACTION = "Active Event List (AEL)";
    static final String EVENT_TABLE_ACTION = "Event Table (TableView)";
    static final String LIGHTWEIGHT_EVENT_LIST_ACTION = "Lightweight Event List (LEL)";
    static final String LEL_ACTION = "lel";
    static final String LIGHT_WEIGHT_EVENT_LIST_ACTION = "Light Weight Event List (LWEL)";

    /* Flash states */
    static final String FLASH = "flash";

    /* Other Constants */
    static final String DEFAULT_TOTAL_LABEL = "Total:";
    /**
     * This key pairs with the DEFAULT_ text above it, as each _ID key below does.
     */
    static final String TOTAL_LABEL_ID = "entity.total.label";
    static final String DEFAULT_HIGHEST_LABEL = "Highest:";
    static final String HIGHEST_LABEL_ID = "entity.highest.label";
    static final String DEFAULT_LOWEST_LABEL = "Lowest:";
    static final String LOWEST_LABEL_ID = "entity.lowest.label";
    static final String DEFAULT_METRIC_LABEL = "Metric:";
    static final String METRIC_LABEL_ID= "entity.metric.label";

    /* Delimiters */
    static final String END_COLOURS = "#ENDCOLOURS";
    static final String END_SEVERITY_CONVS = "#ENDSEVERITYCONVERSIONS";
    static final String END_ENTITY_METRIC_INFO = "#ENDENTITYMETRICINFO";
    static final String END_ENTITY_LABELS = "#ENDENTITYLABELS";
    static final String END_USER_INFO = "#ENDUSERINFO";
}
