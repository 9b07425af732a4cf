package com.velvedex.dash.charts.data;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Represents an Axis Location used by a GroupByDataSet to access data </p>
 */

public class GroupByDataAxisLocation extends GroupByDataAxis
{
	protected String _axisCoordinate = null;

	public GroupByDataAxisLocation()
	{
	}

	/**
	 * The supplied value should be a datapoint for the axis name
	 * @param axisCoordinate String
	 */
	public void setAxisCoordinateValue(String axisCoordinate)
	{
		// The value pairs with the axis name to select a single point along that axis.
		_axisCoordinate = axisCoordinate;
	}

	/**
	 * Retrieve the axis coordinate value
	 * @return String
	 */
	public String getAxisCoordinate()
	{
		return _axisCoordinate;
	}
}
