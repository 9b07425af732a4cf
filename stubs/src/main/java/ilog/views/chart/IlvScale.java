// Stand-in for the charting library (ilog.views.chart), which no registry serves: a scale along
// one side of the plot; the stand-in draws its annotations (the x labels) and holds the rest.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class IlvScale
{
    final List annotations = new ArrayList();
    boolean visible = true, axisVisible = true;
    Color foreground, labelColor;
    Font labelFont;
    double labelRotation, titleRotation;
    String title;
    int titlePlacement, logarithmBase, majorTickSize, minorTickSize;

    public void addAnnotation(IlvScaleAnnotation annotation)
    {
        annotations.add(annotation);
    }

    public IlvScaleAnnotation[] getAnnotations()
    {
        return (IlvScaleAnnotation[])annotations.toArray(new IlvScaleAnnotation[annotations.size()]);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setAxisVisible(boolean axisVisible)
    {
        this.axisVisible = axisVisible;
    }

    public void setForeground(Color foreground)
    {
        this.foreground = foreground;
    }

    public void setLabelColor(Color labelColor)
    {
        this.labelColor = labelColor;
    }

    public void setLabelFont(Font labelFont)
    {
        this.labelFont = labelFont;
    }

    public void setLabelRotation(double labelRotation)
    {
        this.labelRotation = labelRotation;
    }

    public void setTitle(String title, double rotation)
    {
        this.title = title;
        this.titleRotation = rotation;
    }

    public void setTitlePlacement(int titlePlacement)
    {
        this.titlePlacement = titlePlacement;
    }

    public void setLogarithmic(int base)
    {
        logarithmBase = base;
    }

    public void setMajorTickSize(int size)
    {
        majorTickSize = size;
    }

    public void setMinorTickSize(int size)
    {
        minorTickSize = size;
    }
}
