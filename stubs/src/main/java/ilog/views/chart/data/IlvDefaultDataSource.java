// Stand-in for the charting library (ilog.views.chart.data), which no registry serves: the data
// sets a renderer draws.
package ilog.views.chart.data;

public class IlvDefaultDataSource
{
    private final IlvDataSet[] dataSets;

    /** A null array is taken as no data sets. */
    public IlvDefaultDataSource(IlvDataSet[] dataSets)
    {
        this.dataSets = dataSets == null ? new IlvDataSet[0] : dataSets;
    }

    public int getDataSetCount()
    {
        return dataSets.length;
    }

    public IlvDataSet getDataSet(int index)
    {
        return dataSets[index];
    }
}
