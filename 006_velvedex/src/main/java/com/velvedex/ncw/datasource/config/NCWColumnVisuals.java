package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Container for extended datasource information.</p>
 */
public class NCWColumnVisuals extends NCWConfigElementContainer
{
	/**
	 * <p>Database query used to retrieve the column visuals.</p>
	 */
	protected static String _sqlQuery = "select Colname,"+
		"Title,DefWidth,MaxWidth,TitleJustify,DataJustify "+
		"from alerts.col_visuals;";
	/**
	 * <p>Container to hold all column visual information objects for
	 * the source.</p>
	 */
	protected List _columnVisuals = new ArrayList();
	
	/**
	 * <p>Adds a new column visual to the existing set.</p>	
	 * @param cv <code>NCWColumnVisual</code> to be added.
	 */
	protected void addColumnVisual(NCWColumnVisual cv)
	{
		// Duplicates are checked with contains, which uses equals. NCWColumnVisual does not
		// override equals in its own code, so two separate objects with the same field are both
		// kept.
		if(!_columnVisuals.contains(cv))
			_columnVisuals.add(cv);
	}

	/**
	 * <p>Removes a extended column visual information from the existing set.</p>	
	 * @param cv <code>NCWColumnVisual</code> to be removed.
	 */
	protected void removeColumnVisual(NCWColumnVisual cv)
	{
		_columnVisuals.remove(cv);
	}
	
	/**
	 * <p>Returns a <code>List</code> of all columns visual
	 * information objects for the source.</p>
	 * @see 
	 * com.velvedex.ncw.datasource.config.NCWColumnVisual
	 * @return <code>List</code> containing all visual information for
	 * columns known to the source. 
	 */
	public List getColumnVisuals()
	{
		return _columnVisuals;
	}
	
 	
	public synchronized void resync() throws NCWDataSourceException
	{
		Utility.monitor(1,"NCWColumnVisuals.resync() "+
			"resynchronizing Column Visuals.");
		// Unlike NCWColors, this clears before the availability check, so an aborted resync also
		// leaves the list empty.
		_columnVisuals.clear();
		NCWDataSource ds = getDataSource();
		if((ds == null) || (!ds.isInAvailable()))
		{
			Utility.monitor(1,"NCWColumnVisuals resync aborted!"+
				" No available datasource assigned.");
			throw new NCWDataSourceException("No available datasource.");
		}
		
		NCWSimpleSQLQueryRequest sqs = new NCWSimpleSQLQueryRequest();
	
		try
		{			
			sqs.setSQL(getSQLQuery());
			// An exception below is printed and fails the resync, leaving the list empty or partly
			// filled.
			NCWSimpleSQLQueryResult srs = (NCWSimpleSQLQueryResult)getDataSource().doQuery(sqs);
			Utility.monitor(1,
				"NCWColumnVisuals.resync() processing results...");
			List l = srs.getResultsList();
			Iterator i = l.iterator();
			Object[] row;
			while(i.hasNext())
			{
				row = (Object[])i.next();
				// Only Colname and Title are read. The width and justify columns in the query are
				// ignored.
				NCWColumnVisual cv = createColumnVisual(row);
				addColumnVisual(cv);
			}
			Utility.monitor(1,
				"NCWColumnVisuals.resync() results processed!");
		}
		catch(NCWUnknownQueryTypeException uqte)
		{
			uqte.printStackTrace();
			throw new NCWDataSourceException("Failed to load column visuals.");
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
			throw new NCWDataSourceException("Failed to load column visuals.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new NCWDataSourceException("Failed to load column visuals.");
		}
	}
	
	/**
	 * <p>Creates a column visual information object.  This
	 * is a lightweight object use to store presentation oriented
	 * configuration information for a datasource column.</p>
	 * @param rowData <code>Object</code> array representing
	 * a database column record of a candidate column visual.
	 * @return <code>NCWColumnVisual</code> representation the
	 * required visual information for a given datasource
	 * column.
	 * @see com.velvedex.ncw.datasource.config.NCWColumnVisual
	 */
	protected NCWColumnVisual createColumnVisual(Object[] rowData)
	{
		NCWColumnVisual cv = new NCWColumnVisual();
		
		try
		{
			// Column order follows _sqlQuery. A null or empty Colname leaves the field empty and
			// skips setting the title, but the object is still added.
			cv.setField((String)rowData[0]);
			cv.setTitle((String)rowData[1]);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		
		return cv;
	}
	
	protected String getSQLQuery()
	{
		return _sqlQuery;	
	}
}
