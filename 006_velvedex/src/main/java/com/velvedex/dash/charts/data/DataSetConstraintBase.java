package com.velvedex.dash.charts.data;

import com.velvedex.dash.charts.utility.BVErrorLog;
import com.velvedex.ncoweb.nova.Nova;

/**
 * DataSetConstraintBase
 * <p>
 * Description:
 * <code>DataSetConstraintBase</code> is the base class for all DataSet constraint decendents. All
 * DataSet constraint decendents must implement DataSetConstraint
 * </p>
 *
 */
public abstract class DataSetConstraintBase
{
	/**
	 * @param nova Nova
	 * @param property String
	 * @return int, or -1 if the property is missing or not an integer
	 */
	protected int getIntNovaProperty(Nova nova, String property)
	{
		// -1 is the default for a missing or non-integer property, which keeps count constraints
		// inactive.
		return getIntNovaProperty(nova, property, -1);
	}

	/**
	 * Get an integer representation of a property from the supplied Nova. On any exceptions, this property will be
	 * assigned the 'default' passed in.
	 * @param nova Nova
	 * @param property String
	 * @param defaultValue int
	 * @return int
	 */
	protected int getIntNovaProperty(Nova nova, String property, int defaultValue)
	{
		int value = defaultValue;
		String stringValue = getNovaProperty(nova, property);
		// Null or empty strings skip parsing silently; only malformed text is logged.
		if (stringValue != null && stringValue.length() > 0)
		{
			try
			{
				value = Integer.parseInt(stringValue);
			}
			catch (Throwable throwable)
			{
				BVErrorLog.printErrorMessage(new StringBuffer().
				append("Unable to obtain integer value for property ").
				append(property).append(" in DataSetConstraintBase.").toString(), throwable);
			}
		}
		return value;
	}

	protected String getNovaProperty(Nova nova, String property)
	{
		String value = null;

		try
		{
			value = (String) nova.getProperty(property);
		}
		catch (Throwable throwable)
		{
			BVErrorLog.printErrorMessage(new StringBuffer().
										 append("Unable to obtain property ").
										 append(property).append(" in DataSetConstraintBase.").
										 toString(), throwable);
		}
		return value;
	}

}
