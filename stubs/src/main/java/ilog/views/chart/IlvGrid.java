// Stand-in for the charting library (ilog.views.chart), which no registry serves: the lines drawn
// across the plot at the major (and minor) steps of a scale.
package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

public class IlvGrid
{
    boolean majorLineVisible, minorLineVisible;
    Paint majorPaint = Color.lightGray, minorPaint = Color.lightGray;
    Stroke majorStroke = new BasicStroke(), minorStroke = new BasicStroke();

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
