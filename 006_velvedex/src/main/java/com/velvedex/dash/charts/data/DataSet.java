package com.velvedex.dash.charts.data;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Base class for all DataSets </p>
 */

public abstract class DataSet
{
	/**
	 * Name of the data source queried when data is loaded on demand.
	 */
	protected String _dataSourceName = null;

	protected String getDataSourceName()
	{
		return _dataSourceName;
	}

	protected void setDataSourceName(String dataSourceName)
	{
		_dataSourceName = dataSourceName;
	}
}
