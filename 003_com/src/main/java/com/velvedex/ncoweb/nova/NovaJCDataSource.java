package com.velvedex.ncoweb.nova;

import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TableDataModel;

/**
 * The data source the applets' tables read. The rows are the children of a row Nova; the
 * columns are the children of a column Nova, each naming the row property it shows
 * ("fieldName"), its label ("fieldTitle") and, in views, its field type ("fieldType"). A table
 * given to the constructor is repainted when the rows change.
 */
public class NovaJCDataSource implements TableDataModel
{
    protected Nova _columnData;
    protected Nova _rowData;
    protected String[] _columnNames = new String[0];
    protected JCTable _table;

    public NovaJCDataSource()
    {
        this(new Nova(), new Nova());
    }

    public NovaJCDataSource(Nova columnData, Nova rowData)
    {
        this(columnData, rowData, null);
    }

    public NovaJCDataSource(Nova columnData, Nova rowData, JCTable table)
    {
        _table = table;
        _rowData = rowData;
        setColumnNames(columnData);
    }

    public void setColumnNames(Nova columnData)
    {
        _columnData = columnData;
        _columnNames = new String[columnData.getNovaCount()];
        for (int i = 0; i < _columnNames.length; i++)
            _columnNames[i] = (String) columnData.getNovaAt(i).getProperty("fieldName", null);
        fireTableChanged();
    }

    public String[] getColumnNames()
    {
        return _columnNames.clone();
    }

    public String getColumnName(int column)
    {
        return _columnNames[column];
    }

    /** The column's field type; throws NoSuchItemException when the column names none. */
    public int getColumnType(int column) throws NoSuchItemException
    {
        return ((Integer) _columnData.getNovaAt(column).getProperty("fieldType")).intValue();
    }

    public Nova getRowData()
    {
        return _rowData;
    }

    public void setRowData(Nova rowData)
    {
        _rowData = rowData;
        fireTableChanged();
    }

    public Nova getRowNova(int row)
    {
        return _rowData.getNovaAt(row);
    }

    public int getNumRows()
    {
        return _rowData.getNovaCount();
    }

    public int getNumColumns()
    {
        return _columnNames.length;
    }

    /** The row's value of the column's property, or null when the row has none. */
    public Object getTableDataItem(int row, int column)
    {
        if (_columnNames[column] == null)
            return null;
        return getRowNova(row).getProperty(_columnNames[column], null);
    }

    public Object getTableColumnLabel(int column)
    {
        return _columnData.getNovaAt(column).getProperty("fieldTitle", _columnNames[column]);
    }

    /** Redraws a row (e.g. one whose flash colour turned on or off). */
    public void fireRowChanged(int row)
    {
        fireTableChanged();
    }

    protected void fireTableChanged()
    {
        if (_table != null)
            _table.repaint();
    }
}
