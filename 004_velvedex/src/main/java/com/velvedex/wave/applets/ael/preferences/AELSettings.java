/*
 * Reads six boolean display flags from the applet's parameters once, when the object is built, and
 * keeps them for the getters and toString. Each flag is true unless its parameter is set, in which
 * case only the text "true", in any case, turns it on.
 */
package com.velvedex.wave.applets.ael.preferences;

import com.velvedex.wave.applets.ael.AEL;

public class AELSettings {

    /**
     * These names are the parameter keys passed to getParameter, and toString uses them as the
     * labels in its output.
     */
    public static final String PARAMETER_SHOW_TITLE_BAR = "showtitlebar";

    public static final String PARAMETER_SHOW_MENU_BAR = "showmenubar";

    public static final String PARAMETER_SHOW_TOOL_BAR = "showtoolbar";

    public static final String PARAMETER_SHOW_FILTERS_VIEWS = "showfiltersviews";

    public static final String PARAMETER_SHOW_SUMMARY_BAR = "showsummarybar";

    public static final String PARAMETER_SHOW_STATUS_BAR = "showstatusbar";

    /**
     * These initial true values never last, because the constructor overwrites every flag; the
     * real default for an absent parameter comes from getValue.
     */
    private boolean showTitleBar = true;
    
    private boolean showMenuBar = true;

    private boolean showToolBar = true;

    private boolean showFiltersViews = true;
    
    private boolean showSummaryBar = true;
    
    private boolean showStatusBar = true;

    /**
     * @param ael the applet whose parameters are read
     */
    public AELSettings(AEL ael) {
        showTitleBar = getValue(ael, PARAMETER_SHOW_TITLE_BAR);
        showMenuBar = getValue(ael, PARAMETER_SHOW_MENU_BAR);
        showToolBar = getValue(ael, PARAMETER_SHOW_TOOL_BAR);
        showFiltersViews = getValue(ael, PARAMETER_SHOW_FILTERS_VIEWS);
        showSummaryBar = getValue(ael, PARAMETER_SHOW_SUMMARY_BAR);
        showStatusBar = getValue(ael, PARAMETER_SHOW_STATUS_BAR);
    }

    /**
     * @param ael the applet whose parameters are read
     * @param optionName the parameter name
     * @return the parameter as a boolean, true when it is not set
     */
    private boolean getValue(AEL ael, String optionName) {
        String value = ael.getParameter(optionName);
        // Boolean.valueOf gives true only for "true", ignoring case, so a set value of "TRUE"
        // gives true while "yes", "1" or an empty string gives false. Only a parameter that is
        // absent (null) gives true.
        return value != null ? Boolean.valueOf(value).booleanValue() : true;
    }

    /**
     * @return the showTitleBar
     */
    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    /**
     * @return the showMenuBar
     */
    public boolean isShowMenuBar() {
        return showMenuBar;
    }
    
    /**
     * @return the showToolBar
     */
    public boolean isShowToolBar() {
        return showToolBar;
    }

    /**
     * @return the showFiltersViews
     */
    public boolean isShowFiltersViews() {
        return showFiltersViews;
    }
    
    /**
     * @return the showSummaryBar
     */
    public boolean isShowSummaryBar() {
        return showSummaryBar;
    }

    /**
     * @return the showStatusBar
     */
    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The result is the class name followed by every flag, for example
        // "...AELSettings[showtitlebar=true, showmenubar=false, showtoolbar=true,
        // showfiltersviews=true, showsummarybar=true, showstatusbar=true]".
        StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append("[");
        buf.append(PARAMETER_SHOW_TITLE_BAR);
        buf.append("=");
        buf.append(showTitleBar);
        buf.append(", ");
        buf.append(PARAMETER_SHOW_MENU_BAR);
        buf.append("=");
        buf.append(showMenuBar);
        buf.append(", ");
        buf.append(PARAMETER_SHOW_TOOL_BAR);
        buf.append("=");
        buf.append(showToolBar);
        buf.append(", ");
        buf.append(PARAMETER_SHOW_FILTERS_VIEWS);
        buf.append("=");
        buf.append(showFiltersViews);
        buf.append(", ");
        buf.append(PARAMETER_SHOW_SUMMARY_BAR);
        buf.append("=");
        buf.append(showSummaryBar);
        buf.append(", ");
        buf.append(PARAMETER_SHOW_STATUS_BAR);
        buf.append("=");
        buf.append(showStatusBar);
        buf.append("]");
        return buf.toString();
    }

}
