package com.velvedex.ncw.applet.ael;

import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.view.ViewManager;

import java.util.Collection;
import java.util.Iterator;

/**
 * provides a way for the server side to get data, properly wrapped in a nova,
 * about what is selected.
 */
public class TableModelImpl implements com.velvedex.ncw.applet.ael.TableModel
{
	private JCTable _table;
	private ViewManager _viewMgr;


	public TableModelImpl()
	{
		super();
		_viewMgr = ViewManager.getInstance();
	}


	public void setTable(JCTable table)
	{
		_table = table;
	}


	/**
	 * Returns -1 when the view manager has no type for the field; that case is only logged.
	 */
	public int getFieldType(String dataSource, String fieldName)
	{
		assert dataSource != null : "dataSource must not be null!";
		assert fieldName != null : "fieldName must not be null!";

		int fieldType;
		fieldType = _viewMgr.getColumnType(dataSource, fieldName);
		if (fieldType == -1)
		{
			System.err.println("Unknown field type for field: " + fieldName);
		}

		return fieldType;
	}


	/**
	 * gets the data for the selected rows in a Nova
	 * @return a nova holding the data of selected rows.
	 */
	public Nova getSelectedRows()
	{
		assert _table != null : "_table has not been set!";

		// A null collection yields an empty "rows" Nova.
		Collection cells = _table.getSelectedCells();
		return sortSelectedRowData(cells);
	}

	/**
	 * collects the row data of the selected cell ranges, mapping view rows
	 * to data rows when the table view is sortable.
	 */
	private Nova sortSelectedRowData(Collection cells)
	{
		int i;
		JCCellRange cellRange;
		int start, end;
		Nova rows = new Nova("rows");
		if (cells == null)
		{
			return rows;
		}

		NovaJCDataSource dataSource;
		dataSource = (NovaJCDataSource) _table.getDataSource();
		Iterator it = cells.iterator();
		Nova rowNova;

		while (it.hasNext())
		{
			cellRange = (JCCellRange) it.next();
			start = cellRange.start_row;
			end = cellRange.end_row;
			// A range may be selected bottom-up, so the ends are swapped to loop upward.
			if (cellRange.start_row > cellRange.end_row)
			{
				start = cellRange.end_row;
				end = cellRange.start_row;
			}

			int numRows = _table.getNumRows();
			// Clamps to the table bounds. For example, a range of -1..12 on a 10-row table becomes
			// 0..9.
			end = end >= numRows ? numRows - 1 : end;
			start = start < 0 ? 0 : start;
			int row;
			for (i = start; i <= end; i++)
			{
				try
				{
					row = i;
					DataViewModel dataView = _table.getDataView();
					// With a sorted view, the view row index is mapped back to the data row so the
					// right record is fetched.
					if ((dataView instanceof SortableDataViewModel))
					{
						SortableDataViewModel myDataView = (SortableDataViewModel) dataView;
						row = myDataView.getDataRow(row);
					}

					rowNova = dataSource.getRowNova(row);
					rows.addNova(rowNova);
				}
				catch (Exception e)
				{
					System.err.println("TableModelImpl.sortSelectedRowData Unable to find row data for row " + e.getMessage());
				}
			}
		}

		return rows;
	}
}
