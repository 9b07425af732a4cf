package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;

/**
 * What the chart factory hands a worker: the chart definition to build.
 */
public class ChartFactoryWorkerRequest {

    protected Nova _chartConfig = null;

    public Nova getChartConfig() {
        return _chartConfig;
    }

    public void setChartConfig(Nova chartConfig) {
        _chartConfig = chartConfig;
    }
}
