// Stand-in for the charting library (ilog.views.chart), which no registry serves: the legend
// line of one pie slice, which knows the index of its point in the data set.
package ilog.views.chart;

public class IlvPieRendererLegendItem extends IlvLegendItem
{
    private final int dataIndex;

    public IlvPieRendererLegendItem(int dataIndex, IlvStyle style)
    {
        super(style);
        this.dataIndex = dataIndex;
    }

    public int getDataIndex()
    {
        return dataIndex;
    }
}
