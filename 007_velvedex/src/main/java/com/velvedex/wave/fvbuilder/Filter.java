/*
 * Defines the data a filter exposes to the filter builder: its name, description, user or global
 * type, mode, metric settings, match mode, the field, comparator and value arrays that make up its
 * conditions, its SQL text, and the FilterBox it belongs to. The name has only a getter here.
 */
package com.velvedex.wave.fvbuilder;

/**
 *
 * The Filter used in the Filter Builder
 *
 *
 */

public interface Filter extends Data {
    /**
     * Values for getFiltertype and setFiltertype; FilterForm starts new filters as user filters.
     */
    public final static int USER_FILTER_TYPE = 0;
    public final static int GLOBAL_FILTER_TYPE = 1;

    public String getFiltername();
    public String getDescription();
    public void setDescription(String description);
    public void setFiltertype(int filtertype);
    public int getFiltertype();
    public String getMode();
    public void setMode(String mode);
    public String getMetriclabel();
    public void setMetriclabel(String metriclabel);
    public String getMetricshow();
    public void setMetricshow(String metricshow);
    public String getMetricof();
    public void setMetricof(String metricof);
    public String getMatch();
    public void setMatch(String match);
    public String[] getField();
    public void setField(String[] field);
    public String[] getComparator();
    public void setComparator(String[] comparator);
    public String[] getValue();
    public void setValue(String[] value);
    public String getSql();
    public void setSql(String sql);

    /**
     * Returns the FilterBox that holds this filter.
     */
    public FilterBox getFilterBox();


}
