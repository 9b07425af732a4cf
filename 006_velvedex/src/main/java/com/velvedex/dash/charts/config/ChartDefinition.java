/*
 * Describes a loaded chart definition tied to the store location it came from. getState returns
 * one of the three constants below, and the loader uses that value to choose between serving
 * cached contents, reloading, or dropping the definition.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.ncoweb.nova.Nova;

public interface ChartDefinition {
    
    static final int UNCHANGED = 0;
    static final int UPDATED = 1; 
    static final int DELETED = 2;
    
    public abstract String getChartName();
    
    public abstract Nova getDefinitionContents();
    
    public abstract void reload();
    
    public abstract int getState();
    
    public abstract ChartStoreLocation getChartStoreLocation();
    
    public abstract void setChartStoreLocation(
                                                ChartStoreLocation chartStoreLocation
                                            );
    
    public abstract void delete();
   
}
