/*
 * Holds the input for generating one chart: a name and the Nova definition that describes it. Both
 * are null until set, and the plain getters and setters do no checking.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;

public class ChartGenerationRequest {

    protected String _chartName = null;
    protected Nova _chartDefinition = null;

    public Nova getChartDefinition() {
        return _chartDefinition;
    }

    public void setChartDefinition(Nova chartDefinition) {
        _chartDefinition = chartDefinition;
    }

    public String getChartName() {
        return _chartName;
    }

    public void setChartName(String chartName) {
        _chartName = chartName;
    }
}
