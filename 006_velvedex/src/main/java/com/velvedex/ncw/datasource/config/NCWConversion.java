package com.velvedex.ncw.datasource.config;

/**
 * <p>Container for presistently storing information about an data
 * value transformation.  This object represents conversion 
 * definitions.</p>
 * <p>Conversions are used to transform data values to extended
 * view values.  An example is the need to transform an 
 * <code>Integer</code> into a descripive <code>String</code>.</p>
 */
public class NCWConversion
{
	/**
	 * The conversion text is never null after construction. An empty string is allowed here,
	 * unlike in the other setters.
	 */
	protected String _conversion = "";
	/**
	 * This defaults to 0, while the matching key's value defaults to -1.
	 */
	protected int _value= 0;

	/**
	 * <p>Gets the string representation of the value.</p>
	 * @return <code>String</code> the human readable representation of this value.
	 */
	public String getConversion()
	{
		return _conversion;
	}
	
	/**
	 * <p>Gets the numeric value stored by this container.</p>
	 * @return <code>int</code> the numeric value of this container.
	 */
	public int getValue()
	{
		return _value;
	}
	
	/**
	 * <p>Sets the string representation of this value.</p>
	 * @param conversion <code>String</code> the human readable representation of this value.
	 */
	public void setConversion(String conversion) throws NullPointerException
	{
		if(conversion == null)
			throw new NullPointerException();
		_conversion = conversion;
	}
	
	/**
	 * <p>Sets the numeric representation of this value.</p>
	 * @param value <code>int</code> representing this conversion.
	 */
	public void setValue(int value)
	{
		_value = value;
	}
}
