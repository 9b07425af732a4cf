// Stand-in for the charting library (ilog.views.chart), which no registry serves: the outline
// and fill with which a bar or slice is drawn.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Paint;

public class IlvStyle
{
    private final Color strokePaint;
    private final Paint fillPaint;

    public IlvStyle(Color strokePaint, Paint fillPaint)
    {
        this.strokePaint = strokePaint;
        this.fillPaint = fillPaint;
    }

    public Color getStrokePaint()
    {
        return strokePaint;
    }

    public Paint getFillPaint()
    {
        return fillPaint;
    }
}
