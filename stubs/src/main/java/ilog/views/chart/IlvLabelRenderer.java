// Stand-in for the charting library (ilog.views.chart), which no registry serves: the look of a
// scale annotation's label. The stand-in draws labels plainly, so it only holds these settings.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;

public class IlvLabelRenderer
{
    Font font;
    Color color, background;
    double rotation;

    public void setFont(Font font)
    {
        this.font = font;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setBackground(Color background)
    {
        this.background = background;
    }

    public void setRotation(double rotation)
    {
        this.rotation = rotation;
    }
}
