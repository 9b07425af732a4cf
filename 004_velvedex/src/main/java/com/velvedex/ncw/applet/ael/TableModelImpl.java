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
 * The implementation of <code>TableModel</code> that hides any details
 * related to the current table-like structure (<code>JCTable</code> or otherwise).
 */
public class TableModelImpl implements TableModel {

	/**
	 * Stays null until setTable is called; getSelectedRows depends on it being set first.
	 */
	private JCTable _table; // the table used by a particular app. client
	private ViewManager _viewMgr = ViewManager.getInstance();

	public TableModelImpl() {
	}

	/* (non-Javadoc)
	 * @see com.velvedex.ncw.applet.ael.TableModel#setTable(com.klg.jclass.table.JCTable)
	 */
	public void setTable(JCTable table) {
		_table = table;
	}


	/* (non-Javadoc)
	 * @see com.velvedex.ncw.applet.ael.TableModel#getFieldType(java.lang.String, java.lang.String)
	 */
	public int getFieldType(String dataSource, String fieldName) {
		assert dataSource != null : "dataSource must not be null!";
		assert fieldName != null : "fieldName must not be null!";

		// A result of -1 is only logged here. The caller still receives -1 and must handle it.
		int fieldType = _viewMgr.getColumnType(dataSource, fieldName);
		if (fieldType == -1)
			System.err.println("Unknown field type for field: " + fieldName);

		return fieldType;
	}

	public Nova getSelectedRows() {
		assert _table != null : "_table has not been set!";

		Collection cells = _table.getSelectedCells();
		return sortSelectedRowData(cells);
	}

	/**
	 * Despite the name, nothing is sorted: each selected range is walked top to bottom and the
	 * rows are mapped back to the underlying data order. A null selection gives an empty "rows"
	 * Nova.
	 */
	private Nova sortSelectedRowData(Collection cells) {
		Nova rows = new Nova("rows");
		if (cells == null) {
			return rows;
		} else {
			NovaJCDataSource dataSource =
				(NovaJCDataSource) (_table.getDataSource());

			Iterator it = cells.iterator();
			while (it.hasNext()) {
				JCCellRange cellRange = (JCCellRange) it.next();

				// A selection made upwards has start_row above end_row, so the two are swapped.
				// For example, a range of 7..3 is read as rows 3..7.
				int start = cellRange.start_row;
				int end = cellRange.end_row;

				// Take care of selecting rows from bottom upwards
				if (cellRange.start_row > cellRange.end_row) {
					start = cellRange.end_row;
					end = cellRange.start_row;
				}

				// Make sure we do not go over or under the
				// boundaries of the table.
				int numRows = _table.getNumRows();

				// Clamp to the table's bounds so that whole-column or open-ended ranges do not
				// index past the last row. If numRows is 0, end becomes -1 and the loop below
				// never runs.
				end = (end >= numRows) ? numRows - 1 : end;
				start = (start < 0) ? 0 : start;

				// Harvest the data
				for (int i = start; i <= end; i++) {
					try {
						int row = i;
						// When the view is sorted, the visible row i differs from the data source
						// row, so it is converted before getRowNova is called.
						DataViewModel dataView = _table.getDataView();
						if (dataView instanceof SortableDataViewModel) {
							SortableDataViewModel sortDataView =
								(SortableDataViewModel) dataView;
							row = sortDataView.getDataRow(row);
						}

						Nova rowNova = dataSource.getRowNova(row);
						rows.addNova(rowNova);
					} catch (Exception e) {
						System
							.err
							.println(
								"TableModelImpl.sortSelectedRowData Unable to find row data for row "
									+ e.getMessage());
					}
				}
			}

		}

		return rows;
	}
	
}
