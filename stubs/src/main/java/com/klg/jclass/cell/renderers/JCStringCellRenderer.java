/*
 * Stand-in for the JClass cell library (not served by any registry): draws a cell value as one
 * line of text, in the cell info's font and foreground, aligned within its drawing area.
 */
package com.klg.jclass.cell.renderers;

import com.klg.jclass.cell.JCCellInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

public class JCStringCellRenderer
{
    public void draw(Graphics g, JCCellInfo info, Object value, boolean selected)
    {
        if (value == null)
            return;

        String text = value.toString();
        Font font = info.getFont();
        if (font != null)
            g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        Rectangle r = info.getDrawingArea();

        int x = r.x;
        int width = fm.stringWidth(text);
        if (info.getHorizontalAlignment() == SwingConstants.CENTER)
            x = r.x + (r.width - width) / 2;
        else if (info.getHorizontalAlignment() == SwingConstants.RIGHT)
            x = r.x + r.width - width;

        int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
        if (info.getVerticalAlignment() == SwingConstants.TOP)
            y = r.y + fm.getAscent();
        else if (info.getVerticalAlignment() == SwingConstants.BOTTOM)
            y = r.y + r.height - fm.getDescent();

        g.setColor(info.getForeground());
        g.drawString(text, x, y);
    }
}
