/*
 * Carries the chart name that ChartBox.getChartConfig looks up; a null name produces an empty
 * response.
 */
package com.velvedex.dash.charts.config;

public class ChartConfigRequest {

    protected String _chartName;
        
    public String getChartName() {
        return _chartName;    
    }
    
    public void setChartName(String chartName) {
        _chartName = chartName;    
    }

   
}
