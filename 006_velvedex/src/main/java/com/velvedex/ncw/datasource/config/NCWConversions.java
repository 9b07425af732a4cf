package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Container for presistently storing information about all
 * datasource value conversions.  This object represents conversion definitions 
 * for an entire datasource.</p>
 *
 * <p>Conversions are used to transform data values to extended
 * view values.  An example is the need to transform an 
 * <code>Integer</code> into a descripive <code>String</code>.</p>
 */
public class NCWConversions extends NCWConfigElementContainer implements NCWResyncable
{
	/**
	 * <p>The all encompassing conversion definition container
	 * for this datasource.</p>
	 */
	protected Map _conversions = new HashMap();
	
 	/**
 	 * <p>Used to build the query that retrieves all conversion
 	 * information for all fields from the server.</p>
 	 * @see com.velvedex.ncw.datasource.config.NCWConversions#getSQLQuery()
 	 */
 	protected static String _sqlQuery = "select KeyField,Colname,Value,Conversion "+
		"from alerts.conversions;";
	
	/**
	 * <p>Retrieves all conversions within a datasource.</p>
	 */
	public Map getConversions()
	{
		return _conversions;
	}
	
	/**
	 * <p>Adds a conversion under the given key.</p>
	 * @param key
	 * @param conversion
	 */
	protected void addConversion(NCWConversionKey key,NCWConversion conversion)
	{
		Utility.monitor(3,"Adding Conversion: "+key.hashCode()+
			":"+conversion.getConversion());
		// Keys are compared through NCWConversionKey.equals, which goes by hash code, so a
		// colliding key replaces the existing entry.
		_conversions.put(key,conversion);
	}
	
	/**
	 * <p>Removes a specific conversion.</p>
	 */
	public void removeConversion(NCWConversionKey key,NCWConversion conversion)
	{
		// Only the key is used. The conversion argument is ignored.
		_conversions.remove(key);
	}
	
	/**
	 * <p>Retrieves a valid <code>NCWConversion</code> for
	 * the given conversion key.</p>
	 */
	public NCWConversion getConversion(NCWConversionKey key) throws NCWDataSourceConfigException
	{
		if(key == null)
			throw new NCWDataSourceConfigException("NCWConversions.getConversion() null key passed!");
		NCWConversion nc = (NCWConversion)_conversions.get(key);
		
		if(nc == null)
		{
			// A missing conversion is not an error. A new object is returned with the value itself
			// as its text, and it is not stored.
			nc = new NCWConversion();
			try
			{
				nc.setValue(key.getValue());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();	
			}
			// For example, key value 7 with no stored entry gives the conversion text "7".
			nc.setConversion(key.getValue()+"");
		}
		
		return nc;
	}
	
	/**
	 * <p>Retreives the maximum converted value for the specified field.</p>
	 * @param convertOn the field for which a conversion maximum value is required.
	 * @return  <code>int</code> the maximum converted value, or -1 if none.
	 */
	public int getMaxConvertedValue(NCWConvertOn convertOn) throws NCWDataSourceConfigException
	{
		NCWConversionKey key;
		String field;
		if(convertOn == null)
			throw new NCWDataSourceConfigException("NCWConversions.getMaxConvertedValue() null key passed!");
		field = convertOn.getField();
		// The result is -1 when the field has no conversions, and also when all of its values are
		// below -1.
		int maxValue = -1,value;
		
		Set rowCollection = _conversions.keySet();
		Iterator i = rowCollection.iterator();
		while(i.hasNext())
		{
			key = (NCWConversionKey)i.next();
			// A key whose field stayed null during parsing makes this throw NullPointerException.
			if(key.getField().equals(field))
			{
				value = key.getValue();
				if(value > maxValue)
					maxValue = value;
			}
		}
		return maxValue;
	}
	
	/**
	 * <p>Gets a <code>List</code> of all conversions for the specified
	 * field.</p>
	 */
	public List getConversions(NCWConvertOn convertOn)
	{
		NCWConversionKey key;
		// Unlike getMaxConvertedValue, a null convertOn here throws NullPointerException instead
		// of NCWDataSourceConfigException.
		String field = convertOn.getField();
		ArrayList fieldConversions = new ArrayList();
		
		Set rowCollection = _conversions.keySet();
		Iterator i = rowCollection.iterator();
		while(i.hasNext())
		{
			key = (NCWConversionKey)i.next();
			if(key.getField().equals(field))
			{
				// The result order follows HashMap iteration and is not sorted by value.
				NCWConversion nc = (NCWConversion)_conversions.get(key);
				fieldConversions.add(nc);
			}
		}
		return fieldConversions;
	}
	
	/**
	 * This method is not synchronized, unlike resync in NCWColors and NCWColumnVisuals.
	 */
	public void resync() throws NCWDataSourceException
	{
		Utility.monitor(2,"NCWConversions.resync() "+
			"resynchronizing conversions.");
		// Clearing comes before the availability check, so an aborted resync leaves no
		// conversions.
		_conversions.clear();
		NCWDataSource ds = getDataSource();
		if((ds == null) || (!ds.isInAvailable()))
		{
			Utility.monitor(2,"NCWConversions resync aborted!"+
				" No available datasource assigned.");
			throw new NCWDataSourceException("No available datasource.");
		}
		
		NCWSimpleSQLQueryRequest sqs = new NCWSimpleSQLQueryRequest();
		try
		{			
			sqs.setSQL(getSQLQuery());
			NCWSimpleSQLQueryResult srs = (NCWSimpleSQLQueryResult)getDataSource().doQuery(sqs);
			Utility.monitor(2,
				"NCWConversions.resync() processing results...");
			List l = srs.getResultsList();
			Iterator i = l.iterator();
			Object[] row;
			while(i.hasNext())
			{
				row = (Object[])i.next();
				NCWConversion cv = createConversion(row);
				// If parsing fails, the key may be null. Such a row is skipped, since
				// addConversion uses key.hashCode(), and the remaining rows are still added.
				NCWConversionKey cvk = createConversionKey(row);
				if(cvk != null)
					addConversion(cvk,cv);
			}
			Utility.monitor(2,
				"NCWConversions.resync() results processed!");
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
	 * <p>Creates a conversion information object.  This
	 * is a lightweight object use to store presentation oriented
	 * configuration information for a datasource column.</p>
	 * @param rowData <code>Object</code> array representing
	 * a database column record of a candidate conversion.
	 * @return <code>NCWConversion</code> representing the
	 * required conversion for a given datasource
	 * column.
	 * @see com.velvedex.ncw.datasource.config.NCWConversion
	 */
	protected NCWConversion createConversion(Object[] rowData)
	{
		NCWConversion cv = new NCWConversion();
		
		try
		{
			// Column indexes follow _sqlQuery: 1 is Colname, 2 is Value and 3 is Conversion.
			// KeyField at index 0 is not read.
			cv.setConversion((String)rowData[3]);
			cv.setValue(((Integer)rowData[2]).intValue());
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		return cv;
	}

	/**
	 * <p>Creates a conversion key.  This
	 * is a lightweight object use to store presentation oriented
	 * configuration information for a datasource column.</p>
	 * @param rowData <code>Object</code> array representing
	 * a database column record of a candidate conversion.
	 * @return <code>NCWConversionKey</code> representing the
	 * conversion key for a given datasource
	 * column.
	 * @see com.velvedex.ncw.datasource.config.NCWConversionKey
	 */
	protected NCWConversionKey createConversionKey(Object[] rowData)
	{
		NCWConversionKey cvk = null;
		
		try
		{
			// The key is built from Colname and Value, so it matches the conversion built from the
			// same row.
			cvk = new NCWConversionKey((String)rowData[1],((Integer)rowData[2]).intValue());
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		return cvk;
	}
	
	protected String getSQLQuery()
	{
		return _sqlQuery;	
	}
}
