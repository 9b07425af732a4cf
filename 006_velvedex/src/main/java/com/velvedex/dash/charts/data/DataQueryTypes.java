package com.velvedex.dash.charts.data;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description:
 *  All valid types of queries</p>
 */

public interface DataQueryTypes
{
	/**
	 * Data provider query type specifications
	 */
	public static final String DATACONFIG_QUERY_TYPE_STACKED_SQL_GROUPED = "STACKED_SQL_GROUPED";
	/**
	 * These values are compared as strings, so changing them breaks existing configurations.
	 */
	public static final String DATACONFIG_QUERY_TYPE_BASIC_SQL_GROUPED = "BASIC_SQL_GROUPED";
	public static final String DATACONFIG_QUERY_TYPE_STACKED_SQL = "STACKED_SQL";
	public static final String DATACONFIG_QUERY_TYPE_BASIC_SQL = "BASIC_SQL";
	public static final String DATACONFIG_QUERY_TYPE_STACKED_TYPE = "STACKED_TYPE";
	public static final String DATACONFIG_QUERY_TYPE_BASIC_TYPE = "BASIC_TYPE";
}
