package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

import java.util.List;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Describes an object that constrains a DataSet </p>
 */

public interface DataSetConstraint
{
	/**
	 * Initializes this DataSetConstraint object with the configuration details
	 * @param configuration Nova
	 * @throws Exception
	 */
	public void init(Nova configuration) throws Exception;

	/**
	 * Contrain a DataSet based on the 'state'
	 * @param state DataSetConstraintState
	 * @param dataSet List
	 */
	public void applyConstraint(DataSetConstraintState state, List dataSet);
}
