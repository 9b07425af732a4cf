package com.velvedex.dash.charts.data;

import com.velvedex.ncoweb.nova.Nova;

import java.util.List;

/**
 * <p>Title: Impact3 Dashboard Next Generation</p>
 * <p>Description: DataSet constraint which causes the elements before position 'n' in a DataSet to be ignored </p>
 */

public class DataSetBeginCountConstraint extends DataSetConstraintBase
	implements DataSetConstraint
{
	/**
	 * -1 marks an unset or unparsable operand, which makes the constraint a no-op.
	 */
	protected int _operand = -1;

	public DataSetBeginCountConstraint()
	{}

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

	protected boolean isValidConstraint(DataSetConstraintState state, List dataSet)
	{
		return (getOperand() > 0);
	}

	/**
	 * The operand is 1-based: an operand of 3 excludes the first 2 elements (indices 0 and 1).
	 */
	protected int getTrueOperand()
	{
		if (getOperand() > 0)
		{
			return getOperand() - 1;
		}
		return getOperand();
	}

	/**
	 * Constrain the entire data set depending on the number of elements to ignore from the start.
	 * @param state DataSetConstraintState
	 * @param dataSet List
	 */
	public void applyConstraint(DataSetConstraintState state, List dataSet)
	{
		if (isValidConstraint(state, dataSet))
		{
			// Bounded by size so an operand larger than the list excludes everything without
			// throwing.
			for (int i = 0; i < getTrueOperand() && i < dataSet.size(); i++)
			{
				state.getExclusionSet().add((String) dataSet.get(i));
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
