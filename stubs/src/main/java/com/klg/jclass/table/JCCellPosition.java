/*
 * Stand-in for the JClass table library (not served by any registry): a cell of a table; row -1
 * is the column label row, and -999 marks a position outside the rows or columns.
 */
package com.klg.jclass.table;

public class JCCellPosition
{
    public int row;
    public int column;

    public JCCellPosition(int row, int column)
    {
        this.row = row;
        this.column = column;
    }
}
