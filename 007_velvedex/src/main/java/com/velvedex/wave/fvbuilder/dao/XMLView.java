/*
 * Holds one named view of a view box: its visual entries and sort columns, each kept in a map
 * keyed by field name and guarded by locking on that map. Entries and columns are added through
 * the create methods, which refuse a second one under the same name, and the getters hand back
 * fresh arrays sorted by sequence number. The filtered getters test each field against the fixed
 * table reference alerts/status of a named data source and keep only fields that exist there. The
 * sort statement is then built from the filtered sort columns.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class XMLView extends XMLData implements View
{

	public XMLView(XMLViewBox viewbox, String name) {
		super();
		this.viewbox = viewbox;
		this.viewName = name;
	}

	private XMLViewBox viewbox = null;
	/**
	 * Maps each field name to the visual entry made for it; every read and write in this class
	 * locks on the map itself.
	 */
	private HashMap visualentrys = new HashMap();
	private HashMap sortcolumns = new HashMap();
	private String viewName = null;
	/**
	 * Stays 0 until setViewtype is called; the value is stored and returned as given, with no
	 * range check.
	 */
	private int _viewtype = 0;
 
	// view interfaces implementation
	public int getViewtype()
	{
		return _viewtype ;
	}

	public void setViewtype( int type)
	{
		this._viewtype = type ;
	}

	public String getViewName()
	{
		return viewName;
	}

	public ViewBox getViewBox()
	{
		return this.viewbox;
	}

	/**
	 * Returns the visual entries ordered by their sequence numbers.
	 */
	public VisualEntry[] getVisualEntrys()
	{
		VisualEntry[] results = null;
		synchronized(this.visualentrys)
		{
			// The entries are sorted by sequence number, so gaps, repeats and negative numbers
			// keep every entry.
			results = new VisualEntry[this.visualentrys.size()];
			this.visualentrys.values().toArray(results);
			Arrays.sort(results, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					int x = ((VisualEntry) a).getSequenceNumber();
					int y = ((VisualEntry) b).getSequenceNumber();
					// Compares instead of subtracting, so extreme values such as Integer.MIN_VALUE
					// against 1 still order correctly; entries with equal numbers keep the map's
					// iteration order, which HashMap does not define.
					return x < y ? -1 : (x == y ? 0 : 1);
				}
			});
		}
		return results;
	}

	public SortColumn[] getSortColumns()
	{
		SortColumn[] results = null;
		synchronized(this.sortcolumns)
		{
			// Same ordering rule as the visual entries.
			results = new SortColumn[this.sortcolumns.size()];
			this.sortcolumns.values().toArray(results);
			Arrays.sort(results, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					int x = ((SortColumn) a).getSequenceNumber();
					int y = ((SortColumn) b).getSequenceNumber();
					return x < y ? -1 : (x == y ? 0 : 1);
				}
			});
		}
		return results;
	}

	public List getFilteredSortColumns(String dataSourceName) {
		List filteredSortColumns = new ArrayList();

		// Get the sort columns
		// ---------------------
		SortColumn[] sortCols = getSortColumns();
		if (sortCols != null) {
			// Get dataSource
			// --------------
			NCWTableReference viewTable =
					new NCWTableReference("alerts", "status");
			// One address object is reused for every column: its table stays fixed and only its
			// field is swapped, starting from Serial.
			NCWFieldAddress address = new NCWFieldAddress(viewTable, "Serial");
			// Any exception here, including a failed lookup or cast of the data source, ends the
			// loop, and the columns already accepted are still returned.
			try {
				NCWRelationalDataSource dataSource =
						(NCWRelationalDataSource) NCWDataSourceFactory
						.getInstance().getDataSource(dataSourceName);

				for (int i = 0; i < sortCols.length; i++) {
					address.setField(sortCols[i].getFieldName());
					if (dataSource.fieldExists(address)) {
						filteredSortColumns.add(sortCols[i]);
					}
				}
			}
			catch (Exception e) {
				Utility.printStackTrace(e);
			}
		}
		return filteredSortColumns;
	}

	public List getFilteredVisualEntries(String dataSourceName) {
		List filteredVisEntries = new ArrayList();

		// Get the visual entries
		// ---------------------
		VisualEntry[] visEntries = getVisualEntrys();
		if (visEntries != null) {
			// Get dataSource
			// --------------
			NCWTableReference viewTable =
					new NCWTableReference(/*table_label*/ "alerts", /*realTableName*/
					"status");
			NCWFieldAddress address = new NCWFieldAddress(viewTable, "Serial");
			try {
				NCWRelationalDataSource dataSource =
						(NCWRelationalDataSource) NCWDataSourceFactory
						.getInstance().getDataSource(dataSourceName);

				for (int i = 0; i < visEntries.length; i++) {
					// A failure on one entry is caught here, logged and the entry skipped, so the
					// later entries are still checked; only a failure in getting the data source
					// reaches the outer catch.
					try {
						address.setField(visEntries[i].getFieldName());
						if (dataSource.fieldExists(address)) {
                            filteredVisEntries.add(visEntries[i]);
						}
					}
					catch (Throwable t) {
						Utility.debug(1, "Field '" + address.getField() +
							"' does not exist in DataSource '" +
							dataSourceName);

					}
				}
			}
			catch (Exception e) {
				Utility.printStackTrace(e);
                Utility.debug(1,"caught Exception  "+e.getMessage());
			}
		}
		return filteredVisEntries;
	}

	public String getFilteredSortStatement(String dataSourceName) {
		// Returned when no sort column survives the filter, which also covers the case where the
		// data source could not be read.
		String statement = " order by Severity desc ";

		List sortCols = getFilteredSortColumns(dataSourceName);

		if (sortCols.size() > 0) {
			StringBuffer statementBuf = new StringBuffer(" order by ");
			int j = 0;
			for (Iterator i = sortCols.iterator(); i.hasNext(); ) {

				SortColumn sortCol = (SortColumn) i.next();

				statementBuf.append(sortCol.getFieldName());
				statementBuf.append(" ");
				statementBuf.append(sortCol.getOrder());
				// The counter marks the last column so no comma follows it; for example Node with
				// order asc and Summary with order desc give ' order by Node asc, Summary desc'.
				if (j != (sortCols.size() - 1)) {
                    statementBuf.append(", ");
                }
				j++;
			}
			statement = statementBuf.toString();
		}
        
		return statement;
	}

	public VisualEntry getVisualEntry(String name)
	{
		synchronized(this.visualentrys)
		{
			return (VisualEntry)visualentrys.get(name);
		}
	}

	public VisualEntry createVisualEntry(String fieldName)
	{
		VisualEntry ve = null;
		synchronized(visualentrys)
		{
			// The check and the insert happen under one lock, so two threads cannot both create an
			// entry for the same field name.
			if (visualentrys.get(fieldName) != null)
			{
				throw new IllegalArgumentException(
					"Duplicate field name '"
					+ fieldName
					+ "' for visual entry");
			}
			ve = new XMLVisualEntry(this,fieldName);
			this.visualentrys.put(fieldName,ve);
		}
		return ve;
	}


	public void removeVisualEntry(VisualEntry ve)
	{
		// Compared by identity, so an entry belonging to another view is refused even when it has
		// the same field name.
		if (this != ve.getView())
		{
			throw new IllegalArgumentException(
				"VisualEntry not associated with this view");
		}
		synchronized(this.visualentrys)
		{
			// Removes by field name, so whatever entry this view holds under that name is dropped.
			this.visualentrys.remove(ve.getFieldName());
		}
	}

	public SortColumn getSortColumn(String name)
	{
		synchronized(this.sortcolumns)
		{
			return (SortColumn)this.sortcolumns.get(name);
		}
	}

	public SortColumn createSortColumn(String fieldName)
	{
		SortColumn sc = null;
		synchronized(sortcolumns)
		{
			if (sortcolumns.get(fieldName) != null)
			{
				throw new IllegalArgumentException(
					"Duplicate field name '"
					+ fieldName
					+ "' for sort column");
			}
			sc = new XMLSortColumn(this,fieldName);
			// Keyed by field name, which is what getSortColumn and removeSortColumn look up.
			sortcolumns.put(fieldName,sc);
		}
		return sc;
	}

	public void removeSortColumn(SortColumn sc)
	{
		if (this !=  sc.getView())
		{
			throw new IllegalArgumentException(
				"SortColumn not associated with this view");
		}
		synchronized(this.sortcolumns)
		{
			sortcolumns.remove(sc.getFieldName());
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("View[");
		sb.append("viewName='");
		sb.append(this.viewName);
		sb.append("'");
		sb.append(", Object Server='");
		// os is a field inherited from XMLData.
		sb.append(this.os);
		sb.append("'");
		sb.append("]");
		return sb.toString();
	}
}
