// Stand-in for the charting library (ilog.views.chart), which no registry serves: one line of a
// chart's legend, a symbol in a style and a text.
package ilog.views.chart;

public class IlvLegendItem
{
    private final IlvStyle style;
    private String text;

    public IlvLegendItem(IlvStyle style)
    {
        this.style = style;
    }

    public IlvStyle getStyle()
    {
        return style;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
