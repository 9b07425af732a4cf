/*
 * Stand-in for the JClass table library (not served by any registry): the table's mouse
 * handling. A press on a column label starts the table's actions (sorting); a press on a row
 * selects it and makes it the current cell; a drag extends the selection to the row under the
 * mouse.
 */
package com.klg.jclass.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseInputHandler extends MouseAdapter
{
    protected JCTable table;

    public MouseInputHandler(JCTable table)
    {
        this.table = table;
    }

    public void mousePressed(MouseEvent e)
    {
        table.requestFocus();
        JCCellPosition cell = table.XYToCell(e.getX(), e.getY());
        if (cell.row == -1 && cell.column >= 0)
        {
            table.labelPressed(e, cell.column);
            return;
        }
        if (cell.row < 0 || cell.column < 0)
            return;
        table.currentCell = cell;
        table.setRowSelection(cell.row, cell.row);
        table.fireSelect(0, cell.row);
    }

    public void mouseDragged(MouseEvent e)
    {
        JCCellPosition cell = table.XYToCell(e.getX(), e.getY());
        if (cell.row < 0 || table.currentCell == null || table.currentCell.row < 0)
            return;
        table.setRowSelection(table.currentCell.row, cell.row);
        table.makeRowVisible(cell.row);
        table.fireSelect(1, table.currentCell.row);
    }
}
