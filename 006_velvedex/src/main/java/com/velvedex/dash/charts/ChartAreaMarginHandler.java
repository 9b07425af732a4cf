/*
 * Sets the top, bottom, left and right margins of an IlvChart's chart area from attributes of a
 * configuration node. A side whose attribute is absent or empty keeps its current margin, while
 * text that does not parse as an int, such as 10px, sets that margin to 0.
 */
package com.velvedex.dash.charts;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.PathEngine;

import ilog.views.chart.IlvChart;

public class ChartAreaMarginHandler extends BaseChartHandler
{
  public ChartAreaMarginHandler()
  {
    setPathEngine(new PathEngine());
  }

  public void handleChartAreaMargin(IlvChart target, Nova bvfNova)
  {
	  String topMargin = getPathEngine().getStringValue("/@top", bvfNova, false);
	  String bottomMargin = getPathEngine().getStringValue("/@bottom", bvfNova, false);
	  String leftMargin = getPathEngine().getStringValue("/@left", bvfNova, false);
	  String rightMargin = getPathEngine().getStringValue("/@right", bvfNova, false);

	  if (topMargin != null && topMargin.length() > 0)
	  {
		  target.getChartArea().setTopMargin(getInt(topMargin));
	  }

	  if (bottomMargin != null && bottomMargin.length() > 0)
	  {
		  target.getChartArea().setBottomMargin(getInt(bottomMargin));
	  }

	  if (leftMargin != null && leftMargin.length() > 0)
	  {
		  target.getChartArea().setLeftMargin(getInt(leftMargin));
	  }

	  if (rightMargin != null && rightMargin.length() > 0)
	  {
		  target.getChartArea().setRightMargin(getInt(rightMargin));
	  }

  }
}
