package com.velvedex.dash.charts.data;

import java.util.Set;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: Holds the 'state' of a DataSetConstraint </p>
 */

public class DataSetConstraintState
{
	/**
	 * Values added here are removed from the data set once all constraints have run; the worker
	 * sets it before use.
	 */
	protected Set _exclusionSet = null;

	public DataSetConstraintState()
	{
		super();
	}

	public Set getExclusionSet()
	{
		return _exclusionSet;
	}

	public void setExclusionSet(Set exclusionSet)
	{
		_exclusionSet = exclusionSet;
	}
}
