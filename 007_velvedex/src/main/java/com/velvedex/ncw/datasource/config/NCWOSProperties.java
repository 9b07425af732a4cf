/*
 * Loads the data source's OS properties with one query and keeps them sorted by name for lookup
 * and reporting. resync clears the map, runs the query and turns each row into an NCWOSProperty
 * through createProperty, which picks the value column by the row's type. getProperty and
 * getPropertyValue throw for an unknown name, and getReport lists the non-null values, rendering
 * names containing "time" as dates.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.Utility;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The OS properties, read with "show props;" and kept by name.
 * 
 * Each result row holds the property name and type; the value is taken from
 * the column that matches the type (1 = boolean, 2 = integer, 3 = string).
 */
public class NCWOSProperties
	extends
		com.velvedex.ncw.datasource.config.NCWConfigElementContainer
	implements
		NCWResyncable,
		NCWObject
{
    
    /**
     * A TreeMap keyed by property name, so getReport walks properties in name order.
     */
    protected Map _properties;
    
    protected static String _sqlQuery = "show props;";
    

    public NCWOSProperties()
    {
        _properties = new TreeMap();
    }

    protected void addProperty(NCWOSProperty property)
    {
        // A second property with the same name replaces the first.
        _properties.put(property.getName(), property);
    }

	public Object getPropertyValue(String propertyName) throws NCWDataSourceConfigException
	{		
		// getProperty already throws for an unknown name, so this returns only an existing
		// property's value, which may itself be null.
		NCWOSProperty property = getProperty(propertyName);
		if(property == null)
			throw new NCWDataSourceConfigException("No such property '" + propertyName + "'");
		return property.getValue();
	}
	
    public NCWOSProperty getProperty(String propertyName) throws NCWDataSourceConfigException
    {		
		NCWOSProperty property = (NCWOSProperty)_properties.get(propertyName);		
		if(property == null)
			throw new NCWDataSourceConfigException("No such property '" + propertyName + "'");
        return property;
    }

    public synchronized void resync() throws NCWDataSourceException
    {
        Utility.monitor(1,
                "NCWOSProperties.resync() resynchronizing properties.");
        
        NCWDataSource dataSource = getDataSource();
        
        if ( dataSource != null && dataSource.isInAvailable())
        {            
		    // Cleared before the query, so if it fails the map stays empty or holds only the rows
		    // read so far; errors inside the try are printed, not rethrown.
		    _properties.clear();
			NCWSimpleSQLQueryRequest query = new NCWSimpleSQLQueryRequest();			
			NCWSimpleSQLQueryResult results = null;
			
		    try
		    {
		    	query.setSQL(getSQLQuery());
		        // The cast assumes the data source answers a simple SQL request with a simple SQL
		        // result.
		        results = (NCWSimpleSQLQueryResult) getDataSource().doQuery(query);
				Utility
						.monitor(1,
								"NCWOSProperties.resync() processing results...");
				
				List resultElements = results.getResultsList(); 				
				Iterator i = resultElements.iterator();
				while (i.hasNext())
				{	Object[] fields = (Object[]) i.next();				    
                    // A null from createProperty makes addProperty throw, which the last catch
                    // reports and which ends the loop for the remaining rows.
                    NCWOSProperty property = createProperty(fields);
					addProperty(property);
				}

				Utility
						.monitor(1,
								"NCWOSProperties.resync() results processed!");
		    } catch (IllegalArgumentException iaex) {
		        Utility.printStackTrace(iaex);
		    } catch (NCWUnknownQueryTypeException uqtex) {
		        Utility.printStackTrace(uqtex);
		    } catch (Exception ex) {
                Utility.printStackTrace(ex);
            }        
        }
        else
        {
            Utility.monitor(1,
                    "NCWOSProperties resync aborted! No available datasource assigned.");
            // This is the only failure resync passes to its caller.
            throw new NCWDataSourceException("No available datasource.");
        }
    }
    
    protected NCWOSProperty createProperty(Object[] rowData)
    {
        NCWOSProperty property = null;
        try
        {          
            // Row layout: 0 name, 1 type, 3 boolean value, 4 integer value and 5 string value;
            // column 2 is not read.
            property = new NCWOSProperty((String) rowData[0]);            
            // An unknown type makes setType throw, so the property keeps its name with the default
            // boolean type and a null value.
            property.setType((Integer) rowData[1]);
            if(property.getType() == NCWOSProperty.BOOLEAN_PROPERTY)
                property.setValue(rowData[3]);
            else if(property.getType() == NCWOSProperty.INTEGER_PROPERTY)
                property.setValue(rowData[4]);
            else if(property.getType() == NCWOSProperty.STRING_PROPERTY)
                property.setValue(rowData[5]);
                
        }
        catch (Exception ex)
        {
            // Failures are printed and whatever was built is returned; it is null only when
            // construction itself failed, as on a missing or non-string name.
            Utility.printStackTrace(ex);
        }
        return property;
    }
    
    protected String getSQLQuery()
    {
        return _sqlQuery;
    }

    public NCWReport getReport(NCWReportRequest request)
    {
        NCWSimpleReport report = new NCWSimpleReport();

        Nova content = new Nova(getClass().getName());
        
        Collection props = _properties.values();
        
        for(Iterator i = props.iterator(); i.hasNext();)
        {
            NCWOSProperty prop = (NCWOSProperty)i.next();
            Object value = prop.getValue();
            // Properties with a null value are left out of the report.
            if(value != null)
            {
                //get those strings in times into dates if can
                if(prop.getName().toLowerCase().indexOf("time") != -1)
                {
                    try
                    {
                        // The value is read as seconds since the epoch: "1000" becomes 1,000,000
                        // ms and is formatted in the default locale's long date and time; a value
                        // that doesn't parse is printed and shown as is.
                        long time = Long.parseLong(value.toString()) * 1000;
                        Date date = new Date(time);
                        value = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date);
                    }
                    catch (Exception ex)
                    {
                        Utility.printStackTrace(ex);
                    }         
                }
                content.setProperty(prop.getName(), value);
            }
        }        

        report.setContent(content);
        return report;
    }
}
