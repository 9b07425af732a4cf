/*
 * Stand-in for the JClass table library (not served by any registry): the table's keyboard
 * handling. The up and down keys move the current row by one (past either end it cycles when
 * the table's traverse cycle is on), page up and down by a page, and the row reached is selected
 * and scrolled into view; left and right scroll sideways.
 */
package com.klg.jclass.table;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class KeyInputHandler extends KeyAdapter
{
    protected JCTable table;

    public KeyInputHandler(JCTable table)
    {
        this.table = table;
    }

    public void keyPressed(KeyEvent e)
    {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_KP_LEFT)
        {
            table.hsb.setValue(table.hsb.getValue() - table.hsb.getUnitIncrement());
            return;
        }
        if (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_KP_RIGHT)
        {
            table.hsb.setValue(table.hsb.getValue() + table.hsb.getUnitIncrement());
            return;
        }

        int rows = table.getNumRows();
        if (rows == 0)
            return;
        int row = (table.currentCell == null) ? -1 : table.currentCell.row;
        int page = table.visibleRowCount();
        if (code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP)
            row = (row <= 0 && table.traverseCycle) ? rows - 1 : row - 1;
        else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN)
            row = (row >= rows - 1 && table.traverseCycle) ? 0 : row + 1;
        else if (code == KeyEvent.VK_PAGE_UP)
            row -= page;
        else if (code == KeyEvent.VK_PAGE_DOWN)
            row += page;
        else
            return;
        row = Math.max(0, Math.min(rows - 1, row));

        table.currentCell = new JCCellPosition(row, 0);
        table.setRowSelection(row, row);
        table.makeRowVisible(row);
        table.fireSelect(0, row);
    }
}
