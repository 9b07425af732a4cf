// Stand-in for the charting library (ilog.views.chart.data), which no registry serves: a data set
// that keeps its points in the order they were added.
package ilog.views.chart.data;

import java.util.ArrayList;
import java.util.List;

public class IlvDefaultDataSet implements IlvDataSet
{
    private final String name;
    private final List points = new ArrayList();

    public IlvDefaultDataSet(String name)
    {
        this.name = name;
    }

    public void addData(double x, double y)
    {
        points.add(new double[] {x, y});
    }

    public int getDataCount()
    {
        return points.size();
    }

    public double getXData(int index)
    {
        return ((double[])points.get(index))[0];
    }

    public double getYData(int index)
    {
        return ((double[])points.get(index))[1];
    }

    public String getName()
    {
        return name;
    }
}
