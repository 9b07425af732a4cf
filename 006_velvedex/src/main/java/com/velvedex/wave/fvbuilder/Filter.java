/*
 * Declares the contract for a stored filter: its description, metric settings, a match rule,
 * parallel arrays of field, comparator and value for each condition, the SQL text and the
 * FilterBox that holds it.
 */
package com.velvedex.wave.fvbuilder;

public interface Filter extends Data
{
    /**
     * No setter exists, so a filter's name is fixed once it is created.
     */
    public String getFiltername();

    public String getDescription();

    public void setDescription( String description );

    public String getMode();

    public void setMode( String filtermode );

    public String getMetriclabel();

    public void setMetriclabel( String metriclabel );

    public String getMetricshow();

    public void setMetricshow( String metricshow );

    public String getMetricof();

    public void setMetricof( String metricof );

    public String getMatch();

    public void setMatch( String match );

    public String[] getField();

    public void setField( String[] fieldnames );

    public String[] getComparator();

    public void setComparator( String[] comparators );

    public String[] getValue();

    public void setValue( String[] values );

    public String getSql();

    public void setSql( String sql );

    public FilterBox getFilterBox();
}
