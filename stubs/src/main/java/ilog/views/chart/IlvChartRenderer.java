// Stand-in for the charting library (ilog.views.chart), which no registry serves: a plain renderer
// that draws the data sets it is given as bars, one slot per x value, the sets side by side.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class IlvChartRenderer
{
    private static final Color[] PALETTE = {
        new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
        new Color(0x990099), new Color(0x0099c6), new Color(0xdd4477), new Color(0x66aa00)};

    private IlvDefaultDataSource dataSource = new IlvDefaultDataSource(null);
    private IlvStyle[] styles = new IlvStyle[0];
    private int dataLabelling;

    public void setDataSource(IlvDefaultDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public IlvDefaultDataSource getDataSource()
    {
        return dataSource;
    }

    public void setStyles(IlvStyle[] styles)
    {
        this.styles = styles == null ? new IlvStyle[0] : styles;
    }

    /** Any mode but 0 writes each value on its bar or slice. */
    public void setDataLabelling(int dataLabelling)
    {
        this.dataLabelling = dataLabelling;
    }

    protected int getDataLabelling()
    {
        return dataLabelling;
    }

    /**
     * Styles go by data set when there are several, else by point; a missing style takes a
     * colour of the palette.
     */
    protected IlvStyle getStyle(int set, int index)
    {
        int i = dataSource.getDataSetCount() > 1 ? set : index;
        if (i < styles.length && styles[i] != null)
            return styles[i];
        Color color = PALETTE[i % PALETTE.length];
        return new IlvStyle(color.darker(), color);
    }

    /** One legend line per data set. */
    protected List getLegendItems()
    {
        List items = new ArrayList();
        for (int s = 0; s < dataSource.getDataSetCount(); s++)
        {
            IlvLegendItem item = new IlvLegendItem(getStyle(s, s));
            item.setText(dataSource.getDataSet(s).getName());
            items.add(item);
        }
        return items;
    }

    /** Draws the bars in the plot, whose height spans the values min to max. */
    protected void draw(Graphics2D g, Rectangle plot, double min, double max, int slots)
    {
        int sets = dataSource.getDataSetCount();
        if (sets == 0 || slots == 0)
            return;
        double slot = plot.width / (double)slots;
        double bar = slot * 0.8 / sets;
        double scale = plot.height / (max - min);
        double base = plot.y + plot.height - (Math.max(min, Math.min(0, max)) - min) * scale;
        for (int s = 0; s < sets; s++)
        {
            IlvDataSet set = dataSource.getDataSet(s);
            for (int i = 0; i < set.getDataCount(); i++)
            {
                double y = plot.y + plot.height - (Math.max(min, Math.min(max, set.getYData(i))) - min) * scale;
                Rectangle2D r = new Rectangle2D.Double(plot.x + set.getXData(i) * slot + slot * 0.1 + s * bar,
                    Math.min(y, base), bar, Math.abs(base - y));
                IlvStyle style = getStyle(s, i);
                fillAndStroke(g, r, style);
                if (dataLabelling != 0)
                    drawLabel(g, format(set.getYData(i)), r.getCenterX(), r.getY() - 2);
            }
        }
    }

    protected static void fillAndStroke(Graphics2D g, java.awt.Shape shape, IlvStyle style)
    {
        if (style.getFillPaint() != null)
        {
            g.setPaint(style.getFillPaint());
            g.fill(shape);
        }
        if (style.getStrokePaint() != null)
        {
            g.setPaint(style.getStrokePaint());
            g.draw(shape);
        }
    }

    protected static void drawLabel(Graphics2D g, String text, double centerX, double baseline)
    {
        g.setPaint(Color.black);
        g.drawString(text, (float)(centerX - g.getFontMetrics().stringWidth(text) / 2.0), (float)baseline);
    }

    /** Whole numbers without a fraction, others as they are. */
    protected static String format(double value)
    {
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long)value) : Double.toString(value);
    }
}
