package com.velvedex.dash.charts.config;

import com.velvedex.ncoweb.nova.Nova;

/**
 * Where a chart definition is stored: loads it, says whether what was loaded is a valid
 * definition, and gives its time stamp (-1 when gone) so changes can be seen.
 */
public interface ChartStoreLocation {
    
    public abstract void loadDefinition();
    
    public abstract boolean isValid();
    
    public abstract ChartDefinition getChartDefinition();
    
    public abstract Nova getDefinitionContents() throws Exception;
    
    public abstract long getCurrentTimeStamp();
    
    public abstract void delete();
   
}
