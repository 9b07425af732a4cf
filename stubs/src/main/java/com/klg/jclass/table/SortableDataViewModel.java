/*
 * Stand-in for the JClass table library (not served by any registry): the row map of a sorted
 * table. View rows are the rows as shown, data rows those of the data source; with no sort in
 * force both are the same.
 */
package com.klg.jclass.table;

public class SortableDataViewModel implements DataViewModel
{
    protected JCTable table;
    protected int[] rowMap;

    public SortableDataViewModel(JCTable table)
    {
        this.table = table;
    }

    public int getDataRow(int viewRow)
    {
        if (rowMap == null || viewRow < 0 || viewRow >= rowMap.length)
            return viewRow;
        return rowMap[viewRow];
    }

    public int getViewRow(int dataRow)
    {
        if (rowMap == null)
            return dataRow;
        for (int i = 0; i < rowMap.length; i++)
            if (rowMap[i] == dataRow)
                return i;
        return dataRow;
    }

    /** Drops the sort: rows show in data source order and the table has no sort column. */
    public void resetRowMap()
    {
        rowMap = null;
        table.sort_column = -1;
        table.sort_direction = -1;
        table.repaint();
    }
}
