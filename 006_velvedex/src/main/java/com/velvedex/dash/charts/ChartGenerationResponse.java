/*
 * Holds the result of generating a chart: the built IlvChart and the name it was generated under.
 * Both are null until set, and the plain setters do no checking.
 */
package com.velvedex.dash.charts;

import ilog.views.chart.IlvChart;

public class ChartGenerationResponse {

    protected IlvChart _generatedChart = null;
    protected String _generatedChartName = null;

    public String getGeneratedChartName() {
        return _generatedChartName;
    }

    public void setGeneratedChartName(String generatedChartName) {
        _generatedChartName = generatedChartName;
    }

    public IlvChart getGeneratedChart() {
        return _generatedChart;
    }

    public void setGeneratedChart(IlvChart generatedChart) {
        _generatedChart = generatedChart;
    }
}
