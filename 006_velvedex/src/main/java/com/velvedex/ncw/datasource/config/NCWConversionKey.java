package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.utility.NCWKey;

/**
 * <p>Container for presistently storing information about an data
 * value transformation key.</p>
 *
 * <p>Valid keys are compound of the following elements:</p>
 * <p>Field- the field to which this conversion key applies
 * (Inherited from <code>NCWConvertOn</code>)</p>
 * <p>value- the value for which this conversion applies</p>
 *
 * see com.velvedex.ncw.datasource.config.NCWConversion
 * see com.velvedex.ncw.datasource.config.NCWConversions
 * see com.velvedex.ncw.utility.NCWKey
 */
public class NCWConversionKey extends NCWConvertOn implements NCWKey
{
	protected String _key = "";
	protected int _value = -1;
	
	/**
	 * <p>Constructs a new conversion key with an empty field
	 * and the default value.</p>
	 */
	public NCWConversionKey()
	{
		// With no field set, the key is the empty field followed by -1, which is the string "-1".
		buildKey();
	}
	
	public NCWConversionKey(String field,int value)
	{
		try
		{
			// A null field is ignored, and an empty one makes the superclass throw. Either way the
			// field stays null, and the key is then built from the value alone by buildKey.
			setField(field);
			setValue(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * <p>Contstructs the resident key value from internal data.</p>
	 * <p>This involves the concatenation of the field name
	 * with the value.</p>
	 */
	protected void buildKey()
	{
		if(_field == null)
			_field = "";
		// For example, field "Severity" with value 5 gives the key "Severity5". Different pairs
		// can give the same key: "Type1" with 23 and "Type12" with 3 both give "Type123".
		_key = _field+_value;
	}
	
	public void setField(String field) throws NullPointerException
	{
		// Null is silently ignored here, while the superclass throws on null.
		if(field == null)
			return;
		super.setField(field);
		buildKey();
	}
	
	public void setValue(int value)
	{
		_value = value;
		buildKey();
	}
	
	public int getValue()
	{
		return _value;	
	}

	public int hashCode()
	{
		// The hash comes from the built string, so changing the field or value after the key is
		// put in a map makes it unfindable there.
		return keyValue().hashCode();
	}
	
	/**
	 * <p>Returns the key for this <code>NCWObject</code>.</p>
	 * <p>The Key value must me a character <code>String</code>
	 * which is made up from the natural key elements of the
	 * the objects identity.</p>
	 * @return <code>String</code> key value for this object.
	 */
	public String keyValue()
	{
		return _key;
	}
	
	/**
	 * <p>Returns <code>true</code> if the comparitor (<code>comp</code>) has the same
	 * key value as this objects key.</p>
	 * <p>If <code>hashCode()</code> of <code>comp</code> is equal to this
	 * objects <code>hashCode</code> then this returns <code>true</code>.</p>
	 * @param comp Object the comparitor
	 * @return boolean -> <code>true</code> if this has the same key
	 * as the comparator.
	 */
	public boolean equals(Object comp)
	{
		boolean result = false;
		// Equality is decided by hash code only. Any object with the same hash code counts as
		// equal, including objects that are not keys and keys with different strings that collide.
		if(comp != null && comp.hashCode() == hashCode())
			result = true;
		return result;
	}
}
