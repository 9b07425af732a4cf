// Stand-in for the charting library (ilog.views.chart.data), which no registry serves: a named
// series of (x, y) points. Written from the chart code's calls.
package ilog.views.chart.data;

public interface IlvDataSet
{
    public void addData(double x, double y);

    public int getDataCount();

    public double getXData(int index);

    public double getYData(int index);

    public String getName();
}
