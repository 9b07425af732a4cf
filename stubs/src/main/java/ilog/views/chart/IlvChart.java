// Stand-in for the charting library (ilog.views.chart), which no registry serves: a chart of type
// 3 (pie) or any other type (cartesian: bars over an x and a y scale), with header, footer and
// legend, drawn with Java2D by draw(). Only the members the chart code calls, plus draw().
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.UIResource;

public class IlvChart extends JComponent
{
    private static final int PIE = 3;

    /** The plot's margins inside the chart and its background colours. */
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

        /** Several colours blend along the x axis (alongX) or the y axis. */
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
        if (type != PIE)
            plot = layoutScales(g, plot);
        if (plot.width <= 0 || plot.height <= 0)
            return;
        fillPlot(g, plot);
        if (type == PIE)
        {
            for (int i = 0; i < renderers.size(); i++)
                ((IlvChartRenderer)renderers.get(i)).draw(g, plot, 0, 1, 0);
        }
        else
            drawCartesian(g, plot);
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
        int y = top ? rest.y : rest.y + rest.height - h;
        if (label.isOpaque() && label.getBackground() != null)
        {
            g.setPaint(label.getBackground());
            g.fillRect(rest.x, y, rest.width, h);
        }
        g.setPaint(label.getForeground() != null ? label.getForeground() : Color.black);
        g.setFont(font);
        g.drawString(text, rest.x + (rest.width - fm.stringWidth(text)) / 2, y + 4 + fm.getAscent());
        return new Rectangle(rest.x, top ? rest.y + h : rest.y, rest.width, rest.height - h);
    }

    private void fillPlot(Graphics2D g, Rectangle plot)
    {
        Color[] colors = area.plotColors;
        if (colors != null && colors.length > 1)
        {
            float[] fractions = new float[colors.length];
            for (int i = 0; i < colors.length; i++)
                fractions[i] = i / (float)(colors.length - 1);
            g.setPaint(new LinearGradientPaint(plot.x, plot.y + plot.height,
                area.alongX ? plot.x + plot.width : plot.x, area.alongX ? plot.y + plot.height : plot.y,
                fractions, colors));
        }
        else if (colors != null && colors.length == 1)
            g.setPaint(colors[0]);
        else if (plotAreaBackground != null)
            g.setPaint(plotAreaBackground);
        else
            return;
        g.fill(plot);
    }

    /** The y range drawn: from the data (taking in 0) unless the y axis fixes it. */
    private double[] yRange()
    {
        double min = 0, max = 0;
        for (int i = 0; i < renderers.size(); i++)
        {
            IlvDefaultDataSource source = ((IlvChartRenderer)renderers.get(i)).getDataSource();
            for (int s = 0; s < source.getDataSetCount(); s++)
            {
                IlvDataSet set = source.getDataSet(s);
                for (int p = 0; p < set.getDataCount(); p++)
                {
                    min = Math.min(min, set.getYData(p));
                    max = Math.max(max, set.getYData(p));
                }
            }
        }
        return yAxis.range(min, max);
    }

    /** The number of bar slots: one per x value, and at least one per x annotation. */
    private int slots()
    {
        int slots = xScale.annotations.size();
        for (int i = 0; i < renderers.size(); i++)
        {
            IlvDefaultDataSource source = ((IlvChartRenderer)renderers.get(i)).getDataSource();
            for (int s = 0; s < source.getDataSetCount(); s++)
            {
                IlvDataSet set = source.getDataSet(s);
                for (int p = 0; p < set.getDataCount(); p++)
                    slots = Math.max(slots, (int)set.getXData(p) + 1);
            }
        }
        return slots;
    }

    private static double step(double span)
    {
        double step = Math.pow(10, Math.floor(Math.log10(span / 5)));
        if (span / step > 25)
            return step * 5;
        return span / step > 10 ? step * 2 : step;
    }

    private Font labelFont(IlvScale scale)
    {
        return scale.labelFont != null ? scale.labelFont : fontManager.getFont(Font.PLAIN, 10);
    }

    /** Leaves room left of and under the plot for the scales' labels and titles. */
    private Rectangle layoutScales(Graphics2D g, Rectangle plot)
    {
        double[] range = yRange();
        FontMetrics fm = g.getFontMetrics(labelFont(yScale));
        int left = fm.stringWidth(IlvChartRenderer.format(range[0]));
        left = Math.max(left, fm.stringWidth(IlvChartRenderer.format(range[1])));
        left += yScale.majorTickSize + 4;
        FontMetrics xfm = g.getFontMetrics(labelFont(xScale));
        int bottom = xfm.getHeight() + xScale.majorTickSize + 4;
        if (xScale.title != null)
            bottom += xfm.getHeight();
        int top = yScale.title != null ? fm.getHeight() : 0;
        return new Rectangle(plot.x + left, plot.y + top, plot.width - left, plot.height - bottom - top);
    }

    private void drawCartesian(Graphics2D g, Rectangle plot)
    {
        double[] range = yRange();
        double span = range[1] - range[0];
        double step = step(span);
        int slots = slots();
        if (yGrid.majorLineVisible)
        {
            g.setPaint(yGrid.majorPaint);
            g.setStroke(yGrid.majorStroke);
            for (double v = Math.ceil(range[0] / step) * step; v <= range[1]; v += step)
            {
                int y = plot.y + plot.height - (int)Math.round((v - range[0]) / span * plot.height);
                g.drawLine(plot.x, y, plot.x + plot.width, y);
            }
        }
        if (xGrid.majorLineVisible && slots > 0)
        {
            g.setPaint(xGrid.majorPaint);
            g.setStroke(xGrid.majorStroke);
            for (int i = 1; i < slots; i++)
            {
                int x = plot.x + plot.width * i / slots;
                g.drawLine(x, plot.y, x, plot.y + plot.height);
            }
        }
        g.setStroke(new java.awt.BasicStroke());
        g.setFont(fontManager.getFont(Font.PLAIN, 10));
        for (int i = 0; i < renderers.size(); i++)
            ((IlvChartRenderer)renderers.get(i)).draw(g, plot, range[0], range[1], slots);
        if (yScale.visible)
        {
            g.setPaint(yScale.foreground != null ? yScale.foreground : Color.black);
            if (yScale.axisVisible)
                g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
            g.setFont(labelFont(yScale));
            FontMetrics fm = g.getFontMetrics();
            for (double v = Math.ceil(range[0] / step) * step; v <= range[1]; v += step)
            {
                int y = plot.y + plot.height - (int)Math.round((v - range[0]) / span * plot.height);
                g.setPaint(yScale.foreground != null ? yScale.foreground : Color.black);
                g.drawLine(plot.x - yScale.majorTickSize, y, plot.x, y);
                String text = IlvChartRenderer.format(Math.rint(v / step) * step);
                g.setPaint(yScale.labelColor != null ? yScale.labelColor : Color.black);
                g.drawString(text, plot.x - yScale.majorTickSize - 2 - fm.stringWidth(text), y + fm.getAscent() / 2);
            }
            if (yScale.title != null)
                g.drawString(yScale.title, plot.x, plot.y - fm.getDescent() - 2);
        }
        if (xScale.visible)
        {
            g.setPaint(xScale.foreground != null ? xScale.foreground : Color.black);
            if (xScale.axisVisible)
                g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
            int y = plot.y + plot.height + xScale.majorTickSize + 2;
            for (int i = 0; i < xScale.annotations.size() && slots > 0; i++)
            {
                IlvScaleAnnotation annotation = (IlvScaleAnnotation)xScale.annotations.get(i);
                IlvLabelRenderer renderer = annotation.getLabelRenderer();
                g.setFont(renderer.font != null ? renderer.font : labelFont(xScale));
                FontMetrics fm = g.getFontMetrics();
                String text = String.valueOf(annotation.getLabel());
                int x = plot.x + (int)((annotation.getValue() + 0.5) * plot.width / slots) - fm.stringWidth(text) / 2;
                if (renderer.background != null)
                {
                    g.setPaint(renderer.background);
                    g.fillRect(x, y, fm.stringWidth(text), fm.getHeight());
                }
                g.setPaint(renderer.color != null ? renderer.color : xScale.labelColor != null ? xScale.labelColor : Color.black);
                g.drawString(text, x, y + fm.getAscent());
            }
            if (xScale.title != null)
            {
                FontMetrics fm = g.getFontMetrics(labelFont(xScale));
                g.setFont(labelFont(xScale));
                g.setPaint(xScale.foreground != null ? xScale.foreground : Color.black);
                g.drawString(xScale.title, plot.x + (plot.width - fm.stringWidth(xScale.title)) / 2,
                    y + 2 * fm.getHeight());
            }
        }
    }
}
