// Stand-in for the charting library (ilog.views.chart), which no registry serves: the range
// settings of a chart axis. The stand-in scales its bars to the data, so it only holds them.
package ilog.views.chart;

public class IlvAxis
{
    boolean autoDataMin = true, autoDataMax = true, autoVisibleRange = true, reversed;
    double dataMin, dataMax, visibleMin, visibleMax;

    public void setAutoDataMin(boolean auto)
    {
        autoDataMin = auto;
    }

    public void setAutoDataMax(boolean auto)
    {
        autoDataMax = auto;
    }

    public void setAutoDataRange(boolean auto)
    {
        autoDataMin = auto;
        autoDataMax = auto;
    }

    public void setDataMin(double min)
    {
        dataMin = min;
    }

    public void setDataMax(double max)
    {
        dataMax = max;
    }

    public void setAutoVisibleRange(boolean auto)
    {
        autoVisibleRange = auto;
    }

    public void setVisibleMin(double min)
    {
        visibleMin = min;
    }

    public void setVisibleMax(double max)
    {
        visibleMax = max;
    }

    public void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }
}
