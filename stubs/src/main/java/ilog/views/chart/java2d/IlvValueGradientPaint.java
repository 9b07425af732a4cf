// Stand-in for the charting library (ilog.views.chart.java2d), which no registry serves: a paint
// whose colour follows the value scale, from the lowest value at the bottom of the painted shape
// to the highest at its top.
package ilog.views.chart.java2d;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class IlvValueGradientPaint implements Paint
{
    private final float[] fractions;
    private final Color[] colors;

    /** Values must rise; the chart and axis index name the scale they belong to. */
    public IlvValueGradientPaint(IlvChart chart, int axisIndex, double[] values, Color[] colors)
    {
        this.colors = colors;
        fractions = new float[values.length];
        double span = values[values.length - 1] - values[0];
        for (int i = 0; i < values.length; i++)
            fractions[i] = (float)((values[i] - values[0]) / span);
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
        AffineTransform xform, RenderingHints hints)
    {
        return new LinearGradientPaint((float)userBounds.getX(), (float)userBounds.getMaxY(),
            (float)userBounds.getX(), (float)userBounds.getY() - 1, fractions, colors)
            .createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency()
    {
        return TRANSLUCENT;
    }
}
