/*
 * Builds one cartesian chart from a worker request: it fetches the data and chart configuration,
 * labels the X scale from the first label set, feeds the data sets to a renderer styled from the
 * last label set, then applies data labelling and chart-wide properties before returning the chart
 * in a response. Failures while adding the renderer or its styles are printed and do not stop the
 * build, so a chart is still returned.
 */
package com.velvedex.dash.charts;

import com.velvedex.dash.charts.data.DataProviderResponse;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDefaultDataSource;

public class CartesianChartFactoryWorker
  extends ChartFactoryWorker
{
  public ChartFactoryWorkerResponse generateChart(ChartFactoryWorkerRequest _workerRequest)
  {
    ChartFactoryWorkerResponse workerResponse = new ChartFactoryWorkerResponse();

    IlvChart returnChart = new IlvChart(1);

    // grab the data to use
    DataProviderResponse dataProviderResponse = getData(_workerRequest);

    // grab the config to use
    Nova bvfNova = _workerRequest.getChartConfig();

    // grab the renderer needed
    IlvChartRenderer myRenderer = getChartRenderer(bvfNova);

    // add the base labeling
    addBaseLabeling(dataProviderResponse, returnChart);

    // Set the renderers data source
    myRenderer.setDataSource(new IlvDefaultDataSource(dataProviderResponse.getDataSets()));

    // Set the styles for the data source
    int labelSetCount = dataProviderResponse.getLabelSetsList().size();

    // With an empty label set list, get(-1) throws after the renderer is already added, so the
    // chart keeps an unstyled renderer; with three label sets, styles come from index 2 while the
    // X labels come from index 0.
    try
    {
      returnChart.addRenderer(myRenderer);
      IlvStyle[] ilvStyles = getStyles(
        returnChart, bvfNova,
        (String[])dataProviderResponse.getLabelSetsList().get(labelSetCount - 1),
        dataProviderResponse
        );
      myRenderer.setStyles(ilvStyles);
    }
    catch (Throwable th)
    {
      Utility.printStackTrace(th);
    }

    // This lookup passes true for the exception flag, unlike the optional attribute reads in the
    // handlers, which pass false.
    Nova dataLabelsNova = getPathEngine().getNovaValue("/ncchart[1]/chartelement[1]/charttype[1]/chartrenderer[1]",
      bvfNova, true);
    setDataLabelling(dataLabelsNova, myRenderer);

    setChartProperties(bvfNova, returnChart);

    workerResponse.setChart(returnChart);
    return workerResponse;
  }

  /**
   * Adds an X scale annotation for each label of the first label set.
   */
  protected void addBaseLabeling(DataProviderResponse dataProviderResponse, IlvChart returnChart)
  {
    IlvScale ilvScale = returnChart.getXScale();
    String[] scaleLabels = null;
    IlvScaleAnnotation ilvScaleAnnotation = null;
	  IlvLabelRenderer ilvLabelRenderer = null;
    if (dataProviderResponse.getLabelSetsList().size() != 0)
    {
      scaleLabels = (String[])dataProviderResponse.getLabelSetsList().get(0);
    }
    if (scaleLabels != null && scaleLabels.length != 0)
    {
    }
    // Annotation i sits at X value i, so labels Mon and Tue land at 0 and 1; a missing or empty
    // first label set adds nothing.
    for (int i = 0; scaleLabels != null && i < scaleLabels.length; i++)
    {
      ilvScaleAnnotation = new IlvScaleAnnotation(i, scaleLabels[i]);
      ilvLabelRenderer = ilvScaleAnnotation.getLabelRenderer();
      ilvScale.addAnnotation(ilvScaleAnnotation);
    }
  }

  public CartesianChartFactoryWorker()
  {
  }
}
