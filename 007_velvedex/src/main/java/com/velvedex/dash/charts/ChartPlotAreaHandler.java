/*
 * Sets the chart's plot-area background from the chart configuration. A list of colour entries
 * takes precedence over a single background value. An "xaxis" orientation is passed to the chart
 * area as a boolean flag along with the resulting Color array.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartPlotAreaHandler extends BaseChartHandler {
	
  public ChartPlotAreaHandler() {
    super();
    setPathEngine(new PathEngine());
  }

  public void handleChartPlotArea(IlvChart chart, Nova chartConfig) {
    setPlotAreaBackground(chartConfig, chart);
  }

  protected void setPlotAreaBackground(Nova chartConfig, IlvChart chart) {
    // set plot area background
    String bgColor = getPathEngine().getStringValue(templateBackgroundColorPath(), chartConfig, true);
    List bgColors = getPathEngine().getNovaListValues(templatePlotAreaBackgroundColorPath(), chartConfig, true);
    String orientation = getPathEngine().getStringValue(templatePlotAreaBackgroundColorOrientationPath(), chartConfig, true);
    // A non-empty colour list wins. The single value attribute is used only when the list is
    // absent or empty. When both are missing, the background is left unchanged.
    if(bgColors != null && bgColors.size() > 0) {
      setChartAreaPlotBackgroundColors(orientation, bgColors, chart);
    }
    else if(bgColor != null && !"".equals(bgColor)) {
      chart.setPlotAreaBackground(getColor(bgColor));
    }
  }

  protected void setChartAreaPlotBackgroundColors(String orientation, List bgColors, IlvChart chart) {
    Iterator iterator = bgColors.iterator();
    List validBgColors = new ArrayList();
    Color[] generated = null;
    String bgColorElement = null;
    // Only the exact string "xaxis" gives true. Any other orientation, or none at all, gives
    // false.
    boolean useAxis = "xaxis".equals(orientation);
    while (iterator.hasNext()) {
      // Each list element is expected to be an NPathAttribute whose value is a String.
      bgColorElement = (String)((NPathAttribute)iterator.next()).getValue();
      // Empty and null entries are skipped. Three entries with an empty middle one produce a
      // two-element Color array.
      if(!"".equals(bgColorElement) && bgColorElement != null) {
        validBgColors.add(getColor(bgColorElement));
      }
    }
    generated = (Color[])validBgColors.toArray(new Color[validBgColors.size()]);
    chart.getChartArea().setPlotBackground(generated, useAxis);
  }

  protected String templatePlotAreaBackgroundColorOrientationPath() {
    return "/ncchart[1]/chartarea[1]/plotareabackground[1]/@orientation";
  }

  protected String templateBackgroundColorPath() {
    return "/ncchart[1]/chartarea[1]/plotareabackground[1]/@value";
  }

  protected String templatePlotAreaBackgroundColorPath() {
    return "/ncchart[1]/chartarea[1]/plotareabackground[1]/color/@value";
  }

}
