// Stand-in for the charting library (ilog.views.chart), which no registry serves: a chart of type
// 3 (pie) or any other type (cartesian: bars over an x scale), drawn with Java2D by draw() with its
// header, footer and legend. The look settings (3D view, grids, axes, plot background, ...) are
// only held. Only the members the chart code calls, plus draw().
package ilog.views.chart;

import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.UIResource;

/**
 * Paints its settings and renderers with Java2D in draw(), which fills the background, takes the
 * header from the top and the footer from the bottom, gives a visible legend its side, and passes
 * the plot that is left, the y range and the bar slot count to the renderers. It holds at most one
 * y axis, grid and scale: getYAxisCount gives 0 or 1, and any index other than 0 gives null. That
 * differs from the library, whose cartesian charts can carry several y axes.
 */
public class IlvChart extends JComponent
{
    private static final int PIE = 3;

    /** The plot's margins inside the chart (and its background colours, held only). */
    public static class Area
    {
        int top = 10, left = 10, bottom = 10, right = 10;
        Color[] plotColors;
        boolean alongX;

        public void setTopMargin(int margin)
        {
            top = margin;
        }

        public void setLeftMargin(int margin)
        {
            left = margin;
        }

        public void setBottomMargin(int margin)
        {
            bottom = margin;
        }

        public void setRightMargin(int margin)
        {
            right = margin;
        }

        public void setPlotBackground(Color[] colors, boolean alongX)
        {
            plotColors = colors;
            this.alongX = alongX;
        }
    }

    /** The fonts a chart derives while it is drawn; dispose() lets them go. */
    public static class FontManager
    {
        private final Map fonts = new HashMap();

        Font getFont(int style, int size)
        {
            String key = style + ":" + size;
            if (!fonts.containsKey(key))
                fonts.put(key, new Font("Dialog", style, size));
            return (Font)fonts.get(key);
        }

        public void dispose()
        {
            fonts.clear();
        }
    }

    private final int type;
    private final List renderers = new ArrayList();
    private final Area area = new Area();
    private final FontManager fontManager = new FontManager();
    private final JLabel header = new JLabel("", JLabel.CENTER);
    private final JLabel footer = new JLabel("", JLabel.CENTER);
    private final IlvLegend legend = new IlvLegend();
    private final IlvChart3DView view3D = new IlvChart3DView();
    private final IlvAxis xAxis, yAxis;
    private final IlvGrid xGrid, yGrid;
    private final IlvScale xScale, yScale;
    private boolean legendVisible, antiAliasing, antiAliasingText, threeD, projectorReversed;
    private String legendPosition = BorderLayout.EAST;
    private Color plotAreaBackground;

    /** A pie chart has no axes, grids or scales. */
    public IlvChart(int type)
    {
        this.type = type;
        boolean cartesian = type != PIE;
        xAxis = cartesian ? new IlvAxis() : null;
        yAxis = cartesian ? new IlvAxis() : null;
        xGrid = cartesian ? new IlvGrid() : null;
        yGrid = cartesian ? new IlvGrid() : null;
        xScale = cartesian ? new IlvScale() : null;
        yScale = cartesian ? new IlvScale() : null;
    }

    public void addRenderer(IlvChartRenderer renderer)
    {
        renderers.add(renderer);
    }

    public Area getChartArea()
    {
        return area;
    }

    public FontManager getFontManager()
    {
        return fontManager;
    }

    public JComponent getHeader()
    {
        return header;
    }

    public JComponent getFooter()
    {
        return footer;
    }

    public void setHeaderText(String text)
    {
        header.setText(text);
    }

    public void setFooterText(String text)
    {
        footer.setText(text);
    }

    public IlvLegend getLegend()
    {
        return legend;
    }

    public void setLegendVisible(boolean visible)
    {
        legendVisible = visible;
    }

    /** One of BorderLayout's EAST, WEST, NORTH, SOUTH. */
    public void setLegendPosition(String position)
    {
        legendPosition = position;
    }

    public IlvChart3DView get3DView()
    {
        return view3D;
    }

    public void set3D(boolean threeD)
    {
        this.threeD = threeD;
    }

    public void setProjectorReversed(boolean reversed)
    {
        projectorReversed = reversed;
    }

    public void setAntiAliasing(boolean antiAliasing)
    {
        this.antiAliasing = antiAliasing;
    }

    public void setAntiAliasingText(boolean antiAliasingText)
    {
        this.antiAliasingText = antiAliasingText;
    }

    public void setPlotAreaBackground(Color color)
    {
        plotAreaBackground = color;
    }

    public IlvAxis getXAxis()
    {
        return xAxis;
    }

    public IlvGrid getXGrid()
    {
        return xGrid;
    }

    public IlvScale getXScale()
    {
        return xScale;
    }

    public int getYAxisCount()
    {
        return yAxis == null ? 0 : 1;
    }

    public IlvAxis getYAxis(int index)
    {
        return index == 0 ? yAxis : null;
    }

    public IlvGrid getYGrid(int index)
    {
        return index == 0 ? yGrid : null;
    }

    public IlvScale getYScale(int index)
    {
        return index == 0 ? yScale : null;
    }

    /** Draws the whole chart into a width by height area at the origin of g. */
    public void draw(Graphics2D g, int width, int height)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            antiAliasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            antiAliasingText ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setPaint(getBackground() != null ? getBackground() : Color.white);
        g.fillRect(0, 0, width, height);
        Rectangle rest = new Rectangle(0, 0, width, height);
        rest = drawTitle(g, header, rest, true);
        rest = drawTitle(g, footer, rest, false);
        List items = new ArrayList();
        for (int i = 0; legendVisible && i < renderers.size(); i++)
            items.addAll(((IlvChartRenderer)renderers.get(i)).getLegendItems());
        if (!items.isEmpty())
            rest = legend.draw(g, items, rest, legendPosition, fontManager.getFont(Font.PLAIN, 11));
        Rectangle plot = new Rectangle(rest.x + area.left, rest.y + area.top,
            rest.width - area.left - area.right, rest.height - area.top - area.bottom);
        g.setFont(fontManager.getFont(Font.PLAIN, 10));
        double[] range = type == PIE ? new double[] {0, 1} : yRange();
        int slots = type == PIE ? 0 : slots();
        if (type != PIE)
            plot = drawScales(g, plot, range, slots);
        for (int i = 0; plot.width > 0 && plot.height > 0 && i < renderers.size(); i++)
            ((IlvChartRenderer)renderers.get(i)).draw(g, plot, range[0], range[1], slots);
    }

    private Rectangle drawTitle(Graphics2D g, JLabel label, Rectangle rest, boolean top)
    {
        String text = label.getText();
        if (text == null || text.length() == 0)
            return rest;
        Font font = label.getFont() == null || label.getFont() instanceof UIResource
            ? fontManager.getFont(Font.BOLD, top ? 14 : 11) : label.getFont();
        FontMetrics fm = g.getFontMetrics(font);
        int h = fm.getHeight() + 8;
        g.setPaint(label.getForeground() != null ? label.getForeground() : Color.black);
        g.setFont(font);
        g.drawString(text, rest.x + (rest.width - fm.stringWidth(text)) / 2,
            (top ? rest.y : rest.y + rest.height - h) + 4 + fm.getAscent());
        return new Rectangle(rest.x, top ? rest.y + h : rest.y, rest.width, rest.height - h);
    }

    /** The y range of the bars: from the lowest to the highest value, taking in 0. */
    private double[] yRange()
    {
        double min = 0, max = 0;
        for (int i = 0; i < renderers.size(); i++)
        {
            IlvDefaultDataSource source = ((IlvChartRenderer)renderers.get(i)).getDataSource();
            for (int s = 0; s < source.getDataSetCount(); s++)
                for (int p = 0; p < source.getDataSet(s).getDataCount(); p++)
                {
                    min = Math.min(min, source.getDataSet(s).getYData(p));
                    max = Math.max(max, source.getDataSet(s).getYData(p));
                }
        }
        return new double[] {min, max > min ? max : min + 1};
    }

    /** The number of bar slots: one per x value, and at least one per x annotation. */
    private int slots()
    {
        int slots = xScale.annotations.size();
        for (int i = 0; i < renderers.size(); i++)
        {
            IlvDefaultDataSource source = ((IlvChartRenderer)renderers.get(i)).getDataSource();
            for (int s = 0; s < source.getDataSetCount(); s++)
                for (int p = 0; p < source.getDataSet(s).getDataCount(); p++)
                    slots = Math.max(slots, (int)source.getDataSet(s).getXData(p) + 1);
        }
        return slots;
    }

    /**
     * Draws the y axis with its values at round steps left of the plot and the x annotations
     * under their slots; returns the plot that is left.
     */
    private Rectangle drawScales(Graphics2D g, Rectangle area, double[] range, int slots)
    {
        FontMetrics fm = g.getFontMetrics();
        int left = Math.max(fm.stringWidth(IlvChartRenderer.format(range[0])),
            fm.stringWidth(IlvChartRenderer.format(range[1]))) + 8;
        Rectangle plot = new Rectangle(area.x + left, area.y, area.width - left, area.height - fm.getHeight() - 6);
        if (plot.width <= 0 || plot.height <= 0)
            return plot;
        double span = range[1] - range[0];
        double step = Math.pow(10, Math.floor(Math.log10(span / 5)));
        step *= span / step > 25 ? 5 : span / step > 10 ? 2 : 1;
        g.setPaint(Color.black);
        g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
        g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
        for (double v = Math.ceil(range[0] / step) * step; v <= range[1]; v += step)
        {
            int y = plot.y + plot.height - (int)Math.round((v - range[0]) / span * plot.height);
            String text = IlvChartRenderer.format(Math.rint(v / step) * step);
            g.drawLine(plot.x - 3, y, plot.x, y);
            g.drawString(text, plot.x - 5 - fm.stringWidth(text), y + fm.getAscent() / 2);
        }
        for (int i = 0; i < xScale.annotations.size() && slots > 0; i++)
        {
            IlvScaleAnnotation annotation = (IlvScaleAnnotation)xScale.annotations.get(i);
            String text = String.valueOf(annotation.getLabel());
            int x = plot.x + (int)((annotation.getValue() + 0.5) * plot.width / slots) - fm.stringWidth(text) / 2;
            g.drawString(text, x, plot.y + plot.height + 4 + fm.getAscent());
        }
        return plot;
    }
}
