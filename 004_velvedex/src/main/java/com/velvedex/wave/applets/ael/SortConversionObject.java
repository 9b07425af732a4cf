package com.velvedex.wave.applets.ael;

/**
 * An event list cell value shown as its conversion (e.g. an OwnerUID shown as the user's name) but
 * holding the number it stands for.
 */
public class SortConversionObject
{
	private final Integer _value;

	private final String _conversion;

	public SortConversionObject(Integer value, String conversion)
	{
		_value = value;
		_conversion = conversion;
	}

	public int intValue()
	{
		return _value.intValue();
	}

	public String toString()
	{
		return _conversion;
	}
}
