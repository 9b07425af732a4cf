// Stand-in for the charting library (ilog.views.chart), which no registry serves: the grid line
// settings of a scale. The stand-in draws no grid lines, so it only holds them.
package ilog.views.chart;

import java.awt.Paint;
import java.awt.Stroke;

public class IlvGrid
{
    boolean majorLineVisible, minorLineVisible;
    Paint majorPaint, minorPaint;
    Stroke majorStroke, minorStroke;

    public void setMajorLineVisible(boolean visible)
    {
        majorLineVisible = visible;
    }

    public void setMajorPaint(Paint paint)
    {
        majorPaint = paint;
    }

    public void setMajorStroke(Stroke stroke)
    {
        majorStroke = stroke;
    }

    public void setMinorLineVisible(boolean visible)
    {
        minorLineVisible = visible;
    }

    public void setMinorPaint(Paint paint)
    {
        minorPaint = paint;
    }

    public void setMinorStroke(Stroke stroke)
    {
        minorStroke = stroke;
    }
}
