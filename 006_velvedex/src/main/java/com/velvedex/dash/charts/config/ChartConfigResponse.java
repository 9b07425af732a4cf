/*
 * Holds the result of a chart configuration lookup. ChartBox.getChartConfig fills only the parsed
 * definition contents, which are null when no valid definition was found, and leaves the chart
 * name unset.
 */
package com.velvedex.dash.charts.config;

import com.velvedex.ncoweb.nova.Nova;

public class ChartConfigResponse {
    protected String _chartName = null;
    protected Nova _definitionContents = null;    
    
    public Nova getDefinitionContents() {
        return _definitionContents;    
    }
    
    public void setDefinitionContents(Nova definitionContents) {
        _definitionContents = definitionContents;    
    }
    
    public String getChartName() {
        return _chartName;    
    }
    
    public void setChartName(String chartName) {
        _chartName = chartName; 
    }
   
}
