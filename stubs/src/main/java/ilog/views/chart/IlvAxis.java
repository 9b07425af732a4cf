// Stand-in for the charting library (ilog.views.chart), which no registry serves: the value range
// of a chart axis. The y axis range bounds the bars; auto ranges follow the data.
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

    /** An explicit bound turns the automatic one off. */
    public void setDataMin(double min)
    {
        dataMin = min;
        autoDataMin = false;
    }

    public void setDataMax(double max)
    {
        dataMax = max;
        autoDataMax = false;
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

    /** The range drawn: data bounds unless fixed, or the visible range when that is not automatic. */
    double[] range(double min, double max)
    {
        if (!autoDataMin)
            min = dataMin;
        if (!autoDataMax)
            max = dataMax;
        if (!autoVisibleRange && visibleMax > visibleMin)
            return new double[] {visibleMin, visibleMax};
        return new double[] {min, max > min ? max : min + 1};
    }
}
