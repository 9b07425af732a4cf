/*
 * Holds one filter's display settings, its SQL text, and its basic-mode conditions as a match
 * setting plus parallel field, comparator and value arrays. toString reports all of these; in
 * basic mode it either builds SQL from the arrays or parses the stored SQL back into the arrays,
 * replacing them.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.parser.sqlfilter.ParseException;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Vector;

public final class XMLFilter
	extends XMLData
	implements Filter
{

	public XMLFilter(XMLFilterBox filterbox, String filtername)
	{
		this.filterbox = filterbox;
		this.filtername = filtername;
	}

	private XMLFilterBox filterbox = null;
	private String filtername = null;
	private String description = null;
	private String mode = "basic";
	private String metriclabel = "Metric:";
	private String metricshow ="Average";
	private String metricof = "Severity";
	private String match = "any";
	/**
	 * The three arrays are read by the same index up to field.length, so comparator and value need
	 * at least as many entries as field; each starts with one empty string.
	 */
	private String[] field = {""};
	private String[] comparator = {""};
	private String[] value = {""};
	private String sql = "";
	
	public String getFiltername()
	{
		return filtername;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public String getMetriclabel()
	{
		return metriclabel;
	}

	public void setMetriclabel(String metriclabel)
	{
		this.metriclabel = metriclabel;
	}

	public String getMetricshow()
	{
		return metricshow;
	}

	public void setMetricshow(String metricshow)
	{
		this.metricshow = metricshow;
	}

	public String getMetricof()
	{
		return metricof;
	}

	public void setMetricof(String metricof)
	{
		this.metricof = metricof;
	}

	public String getMatch()
	{
		return match;
	}

	public void setMatch(String match)
	{
		this.match = match;
	}
	
	public String[] getField()
	{
		return field;
	}
	
	public void setField(String[] field)
	{
		this.field = field;
	}
	
	public String[] getComparator()
	{
		return comparator;
	}
	
	public void setComparator(String[] comparator)
	{
		this.comparator = comparator;
	}
	
	public String[] getValue()
	{
		return value;
	}
	
	public void setValue(String[] value)
	{
		this.value = value;
	}
	
	public String getSql(){
		return sql;
	}
	
	public void setSql(String sql){
		this.sql = sql;
	}
	
	public FilterBox getFilterBox()
	{
		return filterbox;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("Filter[");
		sb.append("filtername='"); 
		sb.append(filtername);
		sb.append("'");
		sb.append(", description='");
		sb.append(description);
		sb.append("'");
		sb.append(", Object Server='");
		// os is inherited from XMLData.
		sb.append(os);
		sb.append("'");
		sb.append(", mode='");
		sb.append(mode);
		sb.append("'");
		sb.append(", metriclabel='");
		sb.append(metriclabel);
		sb.append("'");
		sb.append(", metricshow='");
		sb.append(metricshow);
		sb.append("'");
		sb.append(", metricof='");
		sb.append(metricof);
		sb.append("'");
		
		String sqlText = sql;
		// Outside basic mode only the stored sql is reported, with no condition entries.
		if(mode.equals("basic")) {
			// With the defaults (field {""} of length 1, sql "") SQL is calculated from the
			// arrays; any non-empty sql, or an empty field array, takes the parsing branch
			// instead.
			if((field.length >= 1) && sql.equals("")) {
				sqlText = Utility.caculateSql(match, field, comparator, value);
			}
			else {
				try {
					Vector result = Utility.parseSql(sql);
					// parseSql returns match, field, comparator and value in positions 0 to 3;
					// they overwrite this object's fields, so calling toString changes its state.
					match = (String)result.get(0);
					field = (String[])result.get(1);
					comparator = (String[])result.get(2);
					value = (String[])result.get(3);
		
					String[] tmpValue = new String[field.length];
					for(int i=0; i<field.length; i++) {
						tmpValue[i] = value[i];
						if(tmpValue[i].indexOf("\"") != -1) {
							// For example a value a"b is stored back as a&quot;b.
							tmpValue[i] = Utility.replaceString(tmpValue[i],"\"","&quot;");
						}
					}	
					value = tmpValue;		
				}
				catch(ParseException pe) {
					LogFile.println("XMLFilter: Advanced SQL Statement '" + sql + "' is invalid - " + pe.getMessage());
					// An unparsable sql is logged and toString returns null instead of a
					// description.
					return null;
				}
			}

			sb.append(", match='");
			sb.append(match);
			sb.append("'");
			for(int i=0; i<field.length; i++) {
				sb.append(", field");
				sb.append(i);
				sb.append("='");
				sb.append(field[i]);
				sb.append("'");

				sb.append(", comparator");
				sb.append(i);
				sb.append("='");
				sb.append(comparator[i]);
				sb.append("'");

				sb.append(", value");
				sb.append(i);
				sb.append("='");
				sb.append(value[i]);
				sb.append("'");
			}
		}
		
		sb.append(", sql='");
		// sqlText is the calculated SQL in the first basic branch and the stored sql otherwise.
		sb.append(sqlText);
		sb.append("'");
		sb.append("]");

		return sb.toString();
	}

}
