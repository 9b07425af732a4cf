/*
 * Builds a pie chart for a request. The worker fetches the data, creates the renderer from the
 * chart configuration and feeds it the data sets as its data source. Styles come from the last
 * label set. Annotation labels come from the first label set and the configured datasetlegend
 * entries. The renderer must be a BVPieChartRenderer, because setAnnotationLabels casts it to one.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.data.DataProviderResponse;
import com.velvedex.dash.charts.renderers.BVPieChartRenderer;
import com.velvedex.ncoweb.nova.Nova;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.List;
import java.util.Map;

public class PieChartFactoryWorker extends ChartFactoryWorker {

  public ChartFactoryWorkerResponse generateChart(ChartFactoryWorkerRequest request) {
    ChartFactoryWorkerResponse chartResponse = new ChartFactoryWorkerResponse();
    IlvChart chart = new IlvChart(3);
    DataProviderResponse dataResponse = getData(request);
    Nova chartConfig = request.getChartConfig();
    IlvChartRenderer renderer = getChartRenderer(chartConfig);
    renderer.setDataSource(new IlvDefaultDataSource(dataResponse.getDataSets()));
    int size = dataResponse.getLabelSetsList().size();
    // Styles are built from the last label set. If anything fails, including an empty label list
    // where get(-1) throws, the renderer keeps its default styles.
    try {
      IlvStyle[] styles = getStyles(chart, chartConfig, 
          (String[])dataResponse.getLabelSetsList().get(size -1), dataResponse);
          renderer.setStyles(styles);
    }
    catch(Throwable t) {
    //ignore, no styles set.
    }
    chart.addRenderer(renderer);
    getPathEngine().getNovaValue("/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]", chartConfig, true);
    // This cast throws ClassCastException if the configured renderer is not a BVPieChartRenderer,
    // and it is not caught here.
    setAnnotationLabels(dataResponse, ( (BVPieChartRenderer)renderer), chartConfig);
    setChartProperties(chartConfig, chart);
    chartResponse.setChart(chart);
    return chartResponse;
  }

  protected void setAnnotationLabels(DataProviderResponse dataResponse, BVPieChartRenderer renderer, Nova chartConfig) {
    //initialize labels
    List legends = getPathEngine().getNovaListValues("/ncchart[1]/chartelement[1]/dataconfig[1]/datasetlegend", chartConfig);
    // The renderer receives a map built from the datasetlegend nodes, plus the first label set as
    // its index list when at least one label set exists.
    Map matchMap = createMatchMap(legends);
    renderer.setNcLegendMap(matchMap);
    if(dataResponse.getLabelSetsList().size() > 0) {
      renderer.setIndexList( (String[])dataResponse.getLabelSetsList().get(0));
    }
  }
}
