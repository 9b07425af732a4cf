// Stand-in for the charting library (ilog.views.chart), which no registry serves: the box beside
// the plot that lists each legend item's symbol and text. Its title (a titled border) and
// anti-aliasing settings are only held.
package ilog.views.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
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

    /** The title goes in a titled border around the items. */
    public void setTitle(String title)
    {
        setBorder(new TitledBorder(title));
    }

    /** Draws the items on the given side (BorderLayout's names) of the area; returns the rest. */
    Rectangle draw(Graphics2D g, List items, Rectangle area, String position, Font defaultFont)
    {
        Font font = getFont() != null ? getFont() : defaultFont;
        FontMetrics fm = g.getFontMetrics(font);
        int line = Math.max(symbolSize.height, fm.getHeight()) + 2;
        int width = 0;
        for (int i = 0; i < items.size(); i++)
            width = Math.max(width, fm.stringWidth(String.valueOf(((IlvLegendItem)items.get(i)).getText())));
        width += symbolSize.width + symbolTextSpacing;
        int height = items.size() * line;
        Rectangle rest = new Rectangle(area);
        int x, y;
        if (BorderLayout.NORTH.equals(position) || BorderLayout.SOUTH.equals(position))
        {
            x = area.x + (area.width - width) / 2;
            y = BorderLayout.NORTH.equals(position) ? area.y + PAD : area.y + area.height - height - PAD;
            rest.height -= height + 2 * PAD;
            if (BorderLayout.NORTH.equals(position))
                rest.y += height + 2 * PAD;
        }
        else
        {
            x = BorderLayout.WEST.equals(position) ? area.x + PAD : area.x + area.width - width - PAD;
            y = area.y + (area.height - height) / 2;
            rest.width -= width + 2 * PAD;
            if (BorderLayout.WEST.equals(position))
                rest.x += width + 2 * PAD;
        }
        g.setFont(font);
        for (int i = 0; i < items.size(); i++, y += line)
        {
            IlvLegendItem item = (IlvLegendItem)items.get(i);
            Rectangle symbol = new Rectangle(x, y + (line - symbolSize.height) / 2, symbolSize.width, symbolSize.height);
            IlvChartRenderer.fillAndStroke(g, symbol, item.getStyle());
            g.setPaint(getForeground() != null ? getForeground() : Color.black);
            g.drawString(String.valueOf(item.getText()), x + symbolSize.width + symbolTextSpacing,
                y + (line + fm.getAscent() - fm.getDescent()) / 2);
        }
        return rest;
    }
}
