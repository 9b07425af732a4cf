package com.velvedex.wave.applets.ael.detail;

import com.klg.jclass.table.JCListTable;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;

import javax.swing.plaf.ComponentUI;

/**
 * Flexible table that resizes with its containing parent to fill all available space.
 */
class FlexiTable extends JCListTable {

  private static final int SCROLLER_WIDTH = 45;

  public FlexiTable() {
    super();
    addComponentListener(new FlexiTableHandler(this));
  }

  // We add a wildcard "Exception" to catch exceptions thrown from the jclass library
  public void setUI(ComponentUI newUI) {
    try {
      super.setUI(newUI);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(new StringBuffer().append("ListTableEx.setUI() Failed to setUI() ").append(e.getMessage()).toString());
    }
  }

  /**
   * Overridden to make a single column fill all available width.
   */
  public void setBounds(int x, int y, int width, int height) {
    setRepaintEnabled(false);
    super.setBounds(x, y, width, height);
    int lastColumnWidth;
    int numColumns = getNumColumns();
    if (numColumns > 0 && numColumns == 1) {
      lastColumnWidth = getColumnPixelWidth(1);
      if (lastColumnWidth < width)
        setPixelWidth(0, width);
    }
    setRepaintEnabled(true);
  }


  public void componentResized(ComponentEvent e) {
    Dimension d = e.getComponent().getParent().getSize();
    int columnWidths = 0;
    for (int i = 0; i < getNumColumns() - 1; i++)
      columnWidths += getColumnPixelWidth(i);      // Don't include last column width, it expands to fill remaining table viewport, we don't want this
    int oldWidth = getPixelWidth(1);
    int newWidth = (int) (d.getWidth() - (columnWidths + SCROLLER_WIDTH));
    if (newWidth > oldWidth)
      setPixelWidth(1, newWidth);
  }

}
