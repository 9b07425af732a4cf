/*
 * Draws a cell's label text through EventCellRenderer and, for the column the ListTableEx is
 * sorted on, paints a small sort-direction icon at the cell's right edge. Both icons are built
 * once from the pixel rows and shared by all instances through static fields. In the sorted column
 * the label is clipped or padded to leave room for the icon; other columns just get clipped text.
 */
package com.velvedex.wave.applets.ael;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.util.swing.JCIconCreator;
import com.velvedex.wave.applets.ael.data.ConversionManager;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class SortLabelCellRenderer extends EventCellRenderer
{

  public SortLabelCellRenderer(ConversionManager cm, JCTable table,
    String dataSourceName)
  {
    super(cm, table, dataSourceName);
  }

  /**
   * Static, so the icons built on the first draw are shared by every renderer.
   */
  private static JCIconCreator creator = null;
  private static Image asc_image = null;
  private static Image desc_image = null;
  private static final String[] asc_pixels =
    {
    ".............", ".............", ".............", ".............",
    ".............", "..ddddddddd..", "...d.....l...", "....d...l....",
    ".....d.l.....", "......l......", ".............", ".............",
    "............."};

  private static final String[] desc_pixels =
    {
    ".............", ".............", ".............", ".............",
    ".............", "......d......", ".....d.l.....", "....d...l....",
    "...d.....l...", "..dllllllll..", ".............", ".............",
    "............."};

  public void draw(Graphics gc, JCCellInfo info,
    Object value, boolean selected)
  {
    // The colors come from the background of the first cell drawn, and later cells with another
    // background reuse them. Width and height both use the row count, 13.
    if (creator == null)
    {
      creator = new JCIconCreator();
      creator.setColor('l', Color.white);
      creator.setColor('b', info.getBackground());
      creator.setColor('d', info.getBackground().darker());
      creator.setSize(asc_pixels.length, asc_pixels.length);
      creator.setPixels(asc_pixels);
      asc_image = creator.getIcon().getImage();
      creator.setSize(desc_pixels.length, desc_pixels.length);
      creator.setPixels(desc_pixels);
      desc_image = creator.getIcon().getImage();
    }

    // The icons are built even when this returns early. The cast below requires the table to be a
    // ListTableEx.
    if (value == null || !(info instanceof JCTableCellInfo))
    {
      return;
    }
    JCTableCellInfo cellInfo = (JCTableCellInfo) info;
    ListTableEx table = (ListTableEx) cellInfo.getTable();
    Rectangle r = gc.getClipBounds();

    if (table.getSortColumn() == cellInfo.getColumn())
    {
      String label = value.toString();
      int alignment = getHorizontalAlignment(cellInfo.getColumn());
      if (alignment == JLabel.LEFT || alignment == JLabel.CENTER)
      {
        // Leaves the icon's width plus 4 pixels free so the text stays clear of the icon.
        Rectangle labelBounds = new Rectangle(r);
        labelBounds.width = labelBounds.width
          - creator.getIcon().getIconWidth() - 4;
        label = maybeClipText(gc, labelBounds, label);
      }

      // Five spaces pad centered and right-aligned labels; left-aligned labels get none.
      if (alignment == JLabel.CENTER)
        label = label + "     ";
      else
      if (alignment == JLabel.RIGHT)
      {
        label = maybeClipText(gc, r, label);
        label = label + "     ";
      }

      super.draw(gc, info, label, selected);
      FontMetrics fm = gc.getFontMetrics();
      // Example: a clip at x=100 with width 80 gives x=100+80-13-2=165. With ascent 15,
      // y=(15-13)/2=1. A direction other than 0 or 1 draws no icon.
      int x = r.x + r.width - asc_pixels.length - 2;
      int y = (fm.getAscent() - asc_pixels.length) / 2;
      // sort direction: 0 is descending, 1 is ascending
      int direction = table.getSortDirection();
      if (direction == 0)
        gc.drawImage(desc_image, x, y, null);
      else
      if (direction == 1)
        gc.drawImage(asc_image, x, y, null);
    }
    else
    {
      // The trailing space is added before clipping.
      String label = maybeClipText(gc, r, value.toString() + " ");
      super.draw(gc, info, label, selected);
    }
  }

}
