/*
 * Stand-in for the JClass cell library (not served by any registry): what a cell renderer is
 * told about the cell it draws.
 */
package com.klg.jclass.cell;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

public interface JCCellInfo
{
    Color getBackground();

    Insets getBorderInsets();

    int getBorderStyle();

    int getClipHints();

    Class getDataType();

    /** The area to draw in, in the coordinates of the Graphics handed to the renderer. */
    Rectangle getDrawingArea();

    Font getFont();

    Color getForeground();

    /** A javax.swing.SwingConstants value: LEFT, CENTER or RIGHT. */
    int getHorizontalAlignment();

    Insets getMarginInsets();

    boolean getSelectAll();

    Color getSelectedBackground();

    Color getSelectedForeground();

    /** A javax.swing.SwingConstants value: TOP, CENTER or BOTTOM. */
    int getVerticalAlignment();

    boolean isEditable();

    boolean isEnabled();
}
