package com.velvedex.dash.charts.data;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Represents an Axis used by a GroupByDataSet to access data </p>
 */

public class GroupByDataAxis
	implements DistinctDataSetFilterIfc
{
	protected String _axisName = null;

	public GroupByDataAxis()
	{
	}

	/**
	 * The supplied name ought to match a database field/column name
	 * @param axisName String
	 */
	public void setAxisName(String axisName)
	{
		// The name is expected to match a database column, since the worker fills it from the
		// query's field names.
		_axisName = axisName;
	}

	public String getAxisName()
	{
		return _axisName;
	}
}
