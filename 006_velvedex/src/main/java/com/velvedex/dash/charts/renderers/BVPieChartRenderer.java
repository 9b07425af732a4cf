/*
 * Renders pie charts whose legend entries come from a per-slice name list mapped through a
 * name-to-MatchItem table, not from raw labels. Each child pie built by createChild looks up its
 * slice name by data index and may append the slice's value. Call setIndexList and setNcLegendMap
 * before legends are drawn, since the lookup reads both without checking for null.
 */
package com.velvedex.dash.charts.renderers;

import com.velvedex.dash.charts.utility.MatchItem;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.IlvPieRendererLegendItem;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvSinglePieRenderer;

import java.util.Iterator;
import java.util.Map;

public class BVPieChartRenderer extends IlvPieChartRenderer
{
    protected Map _ncLegendMap = null;

    public Map getNcLegendMap()
    {
       return _ncLegendMap;
    }

    public void setNcLegendMap(Map ncLegendMap)
    {
       _ncLegendMap = ncLegendMap;
    }

    //
    // Original entity names of the slices, by data index
    //
    protected String[] _indexList;

    public String[] getIndexList()
    {
       return _indexList;
    }

    public void setIndexList(String[] indexList)
    {
       _indexList = indexList;
    }

    /**
     * Gives slice i of every child pie styles[i], so all pies share one style order; slices past
     * the end of the array keep their current style.
     */
    public void setStyles(IlvStyle[] styles)
    {
       Iterator it = getChildIterator();

       IlvSinglePieRenderer spr = null;
       int styleCount = styles.length;
       while (it.hasNext()) {
         spr = (IlvSinglePieRenderer)it.next();
         for(int i = 0; i < styleCount; i++)
            {
              spr.setSliceStyle(i, styles[i]);
            }
       }

    }

    protected IlvChartRenderer createChild (IlvDataSet ds)
    {
       IlvSinglePieRenderer r = new IlvSinglePieRenderer()
       {
          // override
          public String getLegendText(IlvLegendItem legendItem)
          {
             int idx = ((IlvPieRendererLegendItem)legendItem).getDataIndex();
             // use the legend item index to obtain the original
             // entity name for the legend text.
             String indexValue = getIndexList()[idx];
             // The key is the slice's name and the value is the y value at the same index of data
             // set 0, so the name list and the data must stay aligned index for index.
             return getMatchValue(indexValue, getNcLegendMap(), getDataSource().getDataSet(0).getYData(idx));
          }

       }; //end anonymus class

       return r;
    }

    protected String getFormattedMatchValue(MatchItem item, double value)
    {
      StringBuffer formattedValue = new StringBuffer();
      // Example: base "Critical", show start " (", end ")" and value 3 give "Critical (3.0)",
      // since Double.toString prints 3 as 3.0.
      formattedValue.append(item.getBaseString());
      if (item.getShowValue())
         {
            formattedValue.append(item.getShowStart()).append(Double.toString(value)).append(item.getShowEnd());
         }

      return formattedValue.toString();
    } // end method

    protected String getMatchValue(String key, Map matchMap, double value)
    {
       MatchItem item = null;

       item = (MatchItem) matchMap.get(key);

       // On an exact key miss, the wildcard entry under "'__*__'" is used; if that is also absent,
       // the raw name is shown unformatted.
       if (item == null)
          {
            item = (MatchItem) matchMap.get("'__*__'");
          }

       if (item == null)
          {
             return key;
          }

       return getFormattedMatchValue(item, value);

    } // end getMatchValue

} // end class
