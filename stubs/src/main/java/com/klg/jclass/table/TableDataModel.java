/*
 * Stand-in for the JClass table library (not served by any registry): the data source a table
 * shows. Rows and columns count from 0.
 */
package com.klg.jclass.table;

public interface TableDataModel
{
    int getNumRows();

    int getNumColumns();

    Object getTableDataItem(int row, int column);

    Object getTableColumnLabel(int column);
}
