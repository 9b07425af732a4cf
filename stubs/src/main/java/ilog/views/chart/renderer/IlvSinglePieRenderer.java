// Stand-in for the charting library (ilog.views.chart.renderer), which no registry serves: one pie
// of the first data set of its data source, a slice per point, sized by the point's value.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.IlvPieRendererLegendItem;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IlvSinglePieRenderer extends IlvChartRenderer
{
    private final Map sliceStyles = new HashMap();

    public void setSliceStyle(int index, IlvStyle style)
    {
        sliceStyles.put(new Integer(index), style);
    }

    protected IlvStyle getStyle(int set, int index)
    {
        IlvStyle style = (IlvStyle)sliceStyles.get(new Integer(index));
        return style != null ? style : super.getStyle(set, index);
    }

    /** The slice's value. */
    public String getLegendText(IlvLegendItem legendItem)
    {
        return format(getDataSource().getDataSet(0).getYData(((IlvPieRendererLegendItem)legendItem).getDataIndex()));
    }

    List getSliceLegendItems()
    {
        List items = new ArrayList();
        for (int i = 0; getDataSource().getDataSetCount() > 0 && i < getDataSource().getDataSet(0).getDataCount(); i++)
        {
            IlvPieRendererLegendItem item = new IlvPieRendererLegendItem(i, getStyle(0, i));
            item.setText(getLegendText(item));
            items.add(item);
        }
        return items;
    }

    /** Slices run clockwise from twelve o'clock; points of 0 or less get none. */
    void drawPie(Graphics2D g, Rectangle area)
    {
        if (getDataSource().getDataSetCount() == 0)
            return;
        IlvDataSet set = getDataSource().getDataSet(0);
        double total = 0;
        for (int i = 0; i < set.getDataCount(); i++)
            total += Math.max(0, set.getYData(i));
        int size = Math.min(area.width, area.height) - 4;
        if (total <= 0 || size <= 0)
            return;
        double x = area.x + (area.width - size) / 2.0, y = area.y + (area.height - size) / 2.0;
        double start = 90;
        for (int i = 0; i < set.getDataCount(); i++)
        {
            double extent = -360 * Math.max(0, set.getYData(i)) / total;
            if (extent == 0)
                continue;
            Arc2D slice = new Arc2D.Double(x, y, size, size, start, extent, Arc2D.PIE);
            fillAndStroke(g, slice, getStyle(0, i));
            if (getDataLabelling() != 0)
            {
                double mid = Math.toRadians(start + extent / 2);
                drawLabel(g, format(set.getYData(i)), x + size / 2.0 + Math.cos(mid) * size / 3,
                    y + size / 2.0 - Math.sin(mid) * size / 3);
            }
            start += extent;
        }
    }
}
