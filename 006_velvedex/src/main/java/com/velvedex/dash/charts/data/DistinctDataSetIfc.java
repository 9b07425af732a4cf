package com.velvedex.dash.charts.data;

import java.util.List;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Describes an object that can return a list of distinct values </p>
 */

public interface DistinctDataSetIfc
{
	/**
	 * Get all the data associated with this 'DistinctDataSet' object that can be used to filter the results returned
	 * @param dataSetFilter DistinctDataSetFilterIfc
	 * @return List
	 */
	public List getData(DistinctDataSetFilterIfc dataSetFilter);
}
