// Stand-in for the charting library (ilog.views.chart.renderer), which no registry serves: one pie
// per data set, side by side; each pie is a child renderer made by createChild.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IlvPieChartRenderer extends IlvChartRenderer
{
    private final List children = new ArrayList();

    /** Makes one child per data set, each drawing that set alone. */
    public void setDataSource(IlvDefaultDataSource dataSource)
    {
        super.setDataSource(dataSource);
        children.clear();
        for (int i = 0; i < dataSource.getDataSetCount(); i++)
        {
            IlvChartRenderer child = createChild(dataSource.getDataSet(i));
            child.setDataSource(new IlvDefaultDataSource(new IlvDataSet[] {dataSource.getDataSet(i)}));
            children.add(child);
        }
    }

    protected IlvChartRenderer createChild(IlvDataSet dataSet)
    {
        return new IlvSinglePieRenderer();
    }

    public Iterator getChildIterator()
    {
        return children.iterator();
    }

    protected List getLegendItems()
    {
        List items = new ArrayList();
        for (int i = 0; i < children.size(); i++)
            items.addAll(((IlvSinglePieRenderer)children.get(i)).getSliceLegendItems());
        return items;
    }

    protected void draw(Graphics2D g, Rectangle plot, double min, double max, int slots)
    {
        for (int i = 0; i < children.size(); i++)
        {
            Rectangle column = new Rectangle(plot.x + plot.width * i / children.size(), plot.y,
                plot.width / children.size(), plot.height);
            ((IlvSinglePieRenderer)children.get(i)).drawPie(g, column);
        }
    }
}
