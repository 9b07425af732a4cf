/*
 * Stand-in for the JClass table library (not served by any registry): a cell style holding the
 * renderer and the vertical alignment (a javax.swing.SwingConstants value) the table uses when
 * it draws the cells the style is set on. The stand-in draws no cell borders, so the border
 * settings are kept but not drawn.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.renderers.JCStringCellRenderer;

import javax.swing.SwingConstants;

public class JCCellStyle implements CellStyleModel
{
    JCStringCellRenderer renderer;
    int verticalAlignment = SwingConstants.CENTER;
    int borderSides;
    int borderColorMode;

    public void setCellRenderer(JCStringCellRenderer renderer)
    {
        this.renderer = renderer;
    }

    public void setVerticalAlignment(int alignment)
    {
        verticalAlignment = alignment;
    }

    public void setCellBorderSides(int sides)
    {
        borderSides = sides;
    }

    public void setCellBorderColorMode(int mode)
    {
        borderColorMode = mode;
    }
}
