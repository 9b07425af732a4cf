/*
 * Holds the outcome of one table render: the entity name, the inclusive start and end row indexes,
 * the total row count, the per-severity alert counts and the visible columns. TableViewRenderer
 * builds it with the alert-count constructor and attaches the columns afterwards through the
 * setter.
 */
package com.velvedex.wave.servlets;

public class TableViewSummary {
	
	protected String  _entityName = null;
	protected int _startPoint = 0;
	protected int _endPoint = 0;
	protected int _totalRows = 0;
	protected TableViewColumns _columns = null;
	/**
	 * Seven slots as filled by the renderer: severities 0 to 5, then one for any other value; null
	 * when built without counts.
	 */
	protected int[] _alertCount = null;
	
	/**
	 * Constructor for TableViewSummary.
	 */
	public TableViewSummary(String entityName, 
				int startPoint, 
				int endPoint, 
				int totalRows,
				int[] alertCount) {
				
		this(entityName, startPoint, endPoint, totalRows);
		_alertCount = alertCount;
	}


	/**
	 * Constructor for TableViewSummary.
	 */
	public TableViewSummary(String entityName, 
				int startPoint, 
				int endPoint, 
				int totalRows) {
				
		super();
		_entityName = entityName;
		_startPoint = startPoint;
		_endPoint = endPoint;
		_totalRows = totalRows;
	}
	
	/**
	 * Constructor for TableViewSummary.
	 */
	public TableViewSummary(String entityName, 
				int startPoint, 
				int endPoint, 
				int totalRows,
				TableViewColumns columns) {
				
		this(entityName, startPoint, endPoint, totalRows);
		_columns = columns;
	}
	
	public String getEntityName() {
			
		return _entityName;
	}
	
	public void setTableViewColumns( TableViewColumns columns) {
	
		_columns = columns;
	}

	public TableViewColumns getTableViewColumns() {

		return _columns;
	}
	
	public int getStartPoint() {
	
		return _startPoint;
	}
	
	public int getEndPoint() {
	
		return _endPoint;
	}

	public int[] getAlertCount() {

		// The array itself is returned, so changes made by the caller also appear in this summary.
		return _alertCount;
	}

	public int getTotalRows() {
	
		return _totalRows;
	}

	public String toString() {
	
		// Example: start 10, end 19 and 50 rows print as "( 10 | 19 | 50 ) ".
		return ("( "  + _startPoint + " | " +
				     _endPoint + " | " +
				     _totalRows + " ) ");
	}
}
