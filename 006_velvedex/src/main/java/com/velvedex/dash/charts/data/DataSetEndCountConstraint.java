package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

import java.util.List;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: DataSet constraint which keeps only the first 'n' elements in a DataSet, ignoring the rest. </p>
 */

public class DataSetEndCountConstraint extends DataSetConstraintBase
	implements DataSetConstraint
{
	protected int _operand = 0;

	public void init(Nova configuration) throws Exception
	{
		initOperand(configuration);
	}

	protected int getOperand()
	{
		return _operand;
	}

	protected void setOperand(int operand)
	{
		_operand = operand;
	}

	protected int getTrueOperand()
	{
		if (getOperand() > 0)
		{
			return getOperand() - 1;
		}
		return getOperand();
	}

	protected boolean isValidConstraint(DataSetConstraintState state, List dataSet)
	{
		// Applies only when 1 <= operand < size; otherwise nothing would be excluded anyway.
		return (getOperand() < dataSet.size() && getOperand() >= 1);
	}

	/**
	 * Constrain the entire data set by ignoring every element from position 'n' onward.
	 * @param state DataSetConstraintState
	 * @param dataSet List
	 */
	public void applyConstraint(DataSetConstraintState state, List dataSet)
	{
		if (isValidConstraint(state, dataSet))
		{
			try
			{
				// Starts at the operand itself, not getTrueOperand(): operand 3 keeps indices 0 to
				// 2 and excludes the rest.
				for (int i = getOperand(); i < dataSet.size(); i++)
				{
					state.getExclusionSet().add((String) dataSet.get(i));
				}
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}
	}

	protected void initOperand(Nova configuration)
	{
		int value = -1;

		value = getIntNovaProperty(configuration, "operand");
		setOperand(value);
	}

}
