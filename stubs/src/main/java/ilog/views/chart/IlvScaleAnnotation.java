// Stand-in for the charting library (ilog.views.chart), which no registry serves: a text placed at
// a value of a scale, e.g. the category name under a bar.
package ilog.views.chart;

public class IlvScaleAnnotation
{
    private final double value;
    private String label;
    private final IlvLabelRenderer labelRenderer = new IlvLabelRenderer();

    public IlvScaleAnnotation(double value, String label)
    {
        this.value = value;
        this.label = label;
    }

    public double getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public IlvLabelRenderer getLabelRenderer()
    {
        return labelRenderer;
    }
}
