/*
 * Stand-in for the JClass table library (not served by any registry): a data source of a set
 * size with column labels; the stand-in holds no cell values, so its cells are empty.
 */
package com.klg.jclass.table.data;

import com.klg.jclass.table.TableDataModel;

import java.util.Vector;

public class JCVectorDataSource implements TableDataModel
{
    protected int numRows;
    protected int numColumns;
    protected Vector columnLabels = new Vector();

    public void setNumRows(int rows)
    {
        numRows = rows;
    }

    public void setNumColumns(int columns)
    {
        numColumns = columns;
    }

    public void setColumnLabels(Vector labels)
    {
        columnLabels = labels;
    }

    public int getNumRows()
    {
        return numRows;
    }

    public int getNumColumns()
    {
        return numColumns;
    }

    public Object getTableDataItem(int row, int column)
    {
        return null;
    }

    public Object getTableColumnLabel(int column)
    {
        return (column < columnLabels.size()) ? columnLabels.get(column) : null;
    }
}
