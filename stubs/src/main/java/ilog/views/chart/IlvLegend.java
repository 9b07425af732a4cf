// Stand-in for the charting library (ilog.views.chart), which no registry serves: the box beside
// the plot that lists each legend item's symbol and text, under an optional titled border.
package ilog.views.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

public class IlvLegend extends JComponent
{
    private static final int PAD = 6;

    private boolean antiAliasing, antiAliasingText;
    private Dimension symbolSize = new Dimension(10, 10);
    private int symbolTextSpacing = 4;

    public void setAntiAliasing(boolean antiAliasing)
    {
        this.antiAliasing = antiAliasing;
    }

    public void setAntiAliasingText(boolean antiAliasingText)
    {
        this.antiAliasingText = antiAliasingText;
    }

    public void setSymbolSize(Dimension symbolSize)
    {
        this.symbolSize = symbolSize;
    }

    public void setSymbolTextSpacing(int symbolTextSpacing)
    {
        this.symbolTextSpacing = symbolTextSpacing;
    }

    /** The title is shown in a titled border around the items. */
    public void setTitle(String title)
    {
        setBorder(new TitledBorder(title));
    }

    /** Draws the items on the given side of the area and returns the rest of the area. */
    Rectangle draw(Graphics2D g0, List items, Rectangle area, String position, Font defaultFont)
    {
        Graphics2D g = (Graphics2D)g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            antiAliasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            antiAliasingText ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        Font font = getFont() != null ? getFont() : defaultFont;
        FontMetrics fm = g.getFontMetrics(font);
        String title = getBorder() instanceof TitledBorder ? ((TitledBorder)getBorder()).getTitle() : null;
        Font titleFont = title != null && ((TitledBorder)getBorder()).getTitleFont() != null
            ? ((TitledBorder)getBorder()).getTitleFont() : font.deriveFont(Font.BOLD);
        int line = Math.max(symbolSize.height, fm.getHeight()) + 2;
        int width = title == null ? 0 : g.getFontMetrics(titleFont).stringWidth(title);
        for (int i = 0; i < items.size(); i++)
            width = Math.max(width, symbolSize.width + symbolTextSpacing
                + fm.stringWidth(String.valueOf(((IlvLegendItem)items.get(i)).getText())));
        width += 2 * PAD;
        int height = items.size() * line + 2 * PAD + (title == null ? 0 : g.getFontMetrics(titleFont).getHeight());
        Rectangle box;
        Rectangle rest = new Rectangle(area);
        if (BorderLayout.WEST.equals(position))
        {
            box = new Rectangle(area.x + PAD, area.y + (area.height - height) / 2, width, height);
            rest.x += width + 2 * PAD;
            rest.width -= width + 2 * PAD;
        }
        else if (BorderLayout.NORTH.equals(position) || BorderLayout.SOUTH.equals(position))
        {
            boolean north = BorderLayout.NORTH.equals(position);
            box = new Rectangle(area.x + (area.width - width) / 2,
                north ? area.y + PAD : area.y + area.height - height - PAD, width, height);
            if (north)
                rest.y += height + 2 * PAD;
            rest.height -= height + 2 * PAD;
        }
        else
        {
            box = new Rectangle(area.x + area.width - width - PAD, area.y + (area.height - height) / 2, width, height);
            rest.width -= width + 2 * PAD;
        }
        if (getBackground() != null)
        {
            g.setPaint(getBackground());
            g.fill(box);
        }
        Color foreground = getForeground() != null ? getForeground() : Color.black;
        int y = box.y + PAD;
        if (title != null)
        {
            Color titleColor = ((TitledBorder)getBorder()).getTitleColor();
            g.setPaint(titleColor != null ? titleColor : foreground);
            g.setFont(titleFont);
            y += g.getFontMetrics().getHeight();
            g.drawString(title, box.x + PAD, y - g.getFontMetrics().getDescent());
            g.setPaint(foreground);
            g.draw(box);
        }
        g.setFont(font);
        for (int i = 0; i < items.size(); i++)
        {
            IlvLegendItem item = (IlvLegendItem)items.get(i);
            Rectangle symbol = new Rectangle(box.x + PAD, y + (line - symbolSize.height) / 2, symbolSize.width, symbolSize.height);
            IlvChartRenderer.fillAndStroke(g, symbol, item.getStyle());
            g.setPaint(foreground);
            g.drawString(String.valueOf(item.getText()), symbol.x + symbol.width + symbolTextSpacing,
                y + (line + fm.getAscent() - fm.getDescent()) / 2);
            y += line;
        }
        g.dispose();
        return rest;
    }
}
