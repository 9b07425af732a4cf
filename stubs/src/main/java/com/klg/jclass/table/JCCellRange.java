/*
 * Stand-in for the JClass table library (not served by any registry): a block of selected
 * cells; start may lie after end.
 */
package com.klg.jclass.table;

public class JCCellRange
{
    public int start_row;
    public int start_column;
    public int end_row;
    public int end_column;

    public JCCellRange()
    {
    }

    JCCellRange(int startRow, int startColumn, int endRow, int endColumn)
    {
        start_row = startRow;
        start_column = startColumn;
        end_row = endRow;
        end_column = endColumn;
    }

    boolean contains(int row, int column)
    {
        return row >= Math.min(start_row, end_row) && row <= Math.max(start_row, end_row)
            && column >= Math.min(start_column, end_column) && column <= Math.max(start_column, end_column);
    }
}
