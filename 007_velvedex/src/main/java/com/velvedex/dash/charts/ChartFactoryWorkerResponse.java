package com.velvedex.dash.charts;

import ilog.views.chart.IlvChart;

/**
 * What a worker hands back to the chart factory: the chart it built.
 */
public class ChartFactoryWorkerResponse {

    protected IlvChart _chart = null;

    public IlvChart getChart() {
        return _chart;
    }

    public void setChart(IlvChart chart) {
        _chart = chart;
    }
}
