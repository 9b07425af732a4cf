package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Container for all colours managed by the server for the 
 * datasource.  Colours are static for a running server, but may change
 * between server instances.  </p>
 */
public class NCWColors extends NCWConfigElementContainer implements NCWResyncable
{
	/**
	 * <p>Here the severity colours is maintained using the severity
	 * integer as the key.</p>
	 */
	protected Map _colors = new HashMap();
	
	/**
	 * <p>Database query neccessary to access the colour definitions.</p>
	 */
	protected static String _sqlQuery = "select Severity,"+
		"UnackedRed,UnackedGreen,UnackedBlue,"+
		"AckedRed,AckedGreen,AckedBlue "+
		"from alerts.colors;";
       	
	/**
	 * <p>Set a new severity colour.  Severity colours are 
	 * stored by thier integer value using a hashmap.</p>
	 */
	protected void addColor(NCWColor nc)
	{
		// A later colour with the same severity replaces the earlier one. Changing the numeric
		// value after adding does not move the entry.
		_colors.put(new Integer(nc.getNumericValue()),nc);
	}
	
	/**
	 * <p>Remove a severity colour from the existing set.</p>
	 */
	protected void removeColor(NCWColor nc)
	{
		// Removal goes by severity alone, so any colour stored under that severity is removed,
		// even a different object.
		_colors.remove(new Integer(nc.getNumericValue()));
	}
		
	/**
	 * <p>Gets a <code>Map</code> of all severity colours.</p>
	 * @return a <code>Map</code> containing the severity colours.
	 */
	public Map getColors()
	{
		return _colors;
	}
	
	/**
	 * <p>Gets the colour of the highest known severity, or
	 * <code>null</code> if no colours are known.</p>
	 */
	public NCWColor getMaxSeverityColor() throws NCWDataSourceConfigException
	{
		// Starting at the smallest int means any key counts, including negative severities. On an
		// empty map the result is null.
		int maxSeverity = Integer.MIN_VALUE;
		NCWColor maxColor = null;
		Integer severity;
		Set rowCollection = _colors.keySet();
		Iterator i = rowCollection.iterator();
		while(i.hasNext())
		{
			severity = (Integer)i.next();
			if(severity.intValue() > maxSeverity)
			{
				maxSeverity = severity.intValue();
				maxColor = (NCWColor)_colors.get(severity);
			}
		}
		return maxColor;
	}
	
	/**
	 * <p>Gets the severity colours for the specified severity.</p>
	 * <p>Should a severity colour not be found an exception will
	 * be thrown.  Any given datasource should bulk load severity
	 * colours upon intitialization in order to prevent the rare
	 * exception against a new colour entry.</p>
	 * @param severity <code>int</code> containing the severity
	 * intever value.
	 * @return <code>NCWColor</code> colours for the specified severity.
	 * @throws NCWDataSourceConfigException if no colours are 
	 * found for the specified severity.
	 */
	public NCWColor getColor(int severity)
		throws NCWDataSourceConfigException
	{
		// There is no fallback colour. A severity missing from the last resync always throws.
		NCWColor nc= (NCWColor)_colors.get(new Integer(severity));
		if(nc == null)
			throw new NCWDataSourceConfigException("NCWColor.getColor()"+
				" no color for severity "+severity);
		return nc;
	}
	
	/**
	 * <p>Resynchronizes the colour definitions with the server.</p>
	 * @throws NCWDataSourceException if no available datasource is assigned.
	 * @see com.velvedex.ncw.datasource.config.NCWResyncable#resync()
	 */	
	public synchronized void resync() throws NCWDataSourceException
	{
		Utility.monitor(1,
			"NCWColors.resync() resynchronizing colors.");
		NCWDataSource ds = getDataSource();
		// The check comes before the clear, so a failed availability check keeps the colours
		// already loaded.
		if((ds == null) || (!ds.isInAvailable()))
		{
			Utility.monitor(1,"NCWColors resync aborted!"+
				" No available datasource assigned.");
			throw new NCWDataSourceException("No available datasource.");
		}

		NCWSimpleSQLQueryRequest sqs = new NCWSimpleSQLQueryRequest();

		try
		{			
			sqs.setSQL(getSQLQuery());
			// This calls getDataSource() again rather than using ds, so the container's datasource
			// should not change during a resync.
			NCWSimpleSQLQueryResult srs = (NCWSimpleSQLQueryResult)getDataSource().doQuery(sqs);
			Utility.monitor(1,
				"NCWColors.resync() processing results...");
			List l = srs.getResultsList();
			// The map is cleared only once the query has answered, so a failed query keeps the
			// colours already loaded.
			_colors.clear();
			Iterator i = l.iterator();
			Object[] row;
			while(i.hasNext())
			{
				row = (Object[])i.next();
				// A row that fails to parse still yields a colour with severity -1 and gray
				// defaults, which then takes the -1 slot in the map.
				NCWColor nc = createColor(row);
				addColor(nc);
			}
			Utility.monitor(1,
				"NCWColors.resync() results processed!");
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		catch(NCWUnknownQueryTypeException uqte)
		{
			uqte.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>Creates a new <code>NCWColor</code> representing a
	 * colour definition given a database column record.</p>
	 * <p>This processing assumes knowledge of the database structure
	 * specified in <code>sqlQuery</code>.</p>
	 * @see com.velvedex.ncw.datasource.config.NCWColor
	 * @param rowData <code>Object[]</code> containing the database
	 * values for all fields speciifed in <code>sqlQuery</code>.
	 * @return <code>NCWColor</code>
	 */
	protected NCWColor createColor(Object[] rowData)
	{
		NCWColor nc = new NCWColor();

		try
		{
			// The column order here must match _sqlQuery: severity, then the unacked RGB triple,
			// then the acked RGB triple. The cast needs Integer values from the query result.
			int severity = ((Integer)rowData[0]).intValue();
			int unackedred = ((Integer)rowData[1]).intValue();
			int unackedgreen = ((Integer)rowData[2]).intValue();
			int unackedblue = ((Integer)rowData[3]).intValue();
			int ackedred = ((Integer)rowData[4]).intValue();
			int ackedgreen = ((Integer)rowData[5]).intValue();
			int ackedblue = ((Integer)rowData[6]).intValue();

			//Create acknowledged and unacknowledeged Color
			Color unacked = new Color(unackedred,unackedgreen,unackedblue);
			// Each component must be within 0 to 255, or the Color constructor throws
			// IllegalArgumentException and the catch below runs.
			Color acked = new Color(ackedred,ackedgreen,ackedblue);
			
			// If any cast or Color construction fails, none of these setters run and the object
			// keeps every default.
			nc.setAcknowledgedColor(acked);
			nc.setUnacknowledgedColor(unacked);
			nc.setNumericValue(severity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
		return nc;
	}
	
	/**
	 * <p>Profile the database query required to properly access the
	 * fields required to create the representative colours severity
	 * colour definition objects.</p>
	 * @return <code>String</code> representing the database queryString.
	 */
	protected String getSQLQuery()
	{
		return _sqlQuery;	
	}	
}
