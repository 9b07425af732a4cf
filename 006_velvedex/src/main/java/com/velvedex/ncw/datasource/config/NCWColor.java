package com.velvedex.ncw.datasource.config;

import java.awt.Color;

/**
 * <p>Container for presistently storing information about an event
 * severity colour.  Alarm color mappings are severity driven in all workspaces.
 * </p>
 */
public class NCWColor
{
	//Acknowledged and UnAcknowledged Color
	private Color _unackedColor = Color.GRAY,_ackedColor = Color.DARK_GRAY;;
	
	/**
	 * <p>The numeric value of the severity this color
	 * definition represents.</p>
	 */	
	private int _numericValue= -1;

	/**
	 * <p>Sets the colour to be used when 
	 * representing this severity when unacknowledged.</p>
	 * @param c <code>Color</code> the unacknowledged severity colour.
	 * @throws NullPointerException if <code>c</code> is null.
	 */
	public void setUnacknowledgedColor(Color c) throws NullPointerException
	{
		// Null is rejected so that getUnacknowledgedColor never returns null; the field starts out
		// as gray.
		if(c == null)
			throw new NullPointerException();
		_unackedColor = c;
	}

	/**
	 * <p>Sets the colour to be used when 
	 * representing this severity when acknowledged.</p>
	 * @param c <code>Color</code> the acknowledged severity colour.
	 * @throws NullPointerException if <code>c</code> is null.
	 */
	public void setAcknowledgedColor(Color c) throws NullPointerException
	{
		// Null is rejected so that getAcknowledgedColor never returns null; the field starts out
		// as dark gray.
		if(c == null)
			throw new NullPointerException();
		_ackedColor = c;
	}
	
	/**
	 * <p>Sets the numeric value of the severity this color
	 * definition represents.</p>
	 * @param i <code>int</code> the numeric severity level.
	 */
	public void setNumericValue(int i)
	{
		// The value is the key under which NCWColors stores this object, so it should be set
		// before the object is added there. Until it is set it stays at -1.
		_numericValue = i;	
	}
	
	/**
	 * <p>Gets the colour to be used when 
	 * representing this severity when unacknowledged.</p>
	 * @return <code>Color</code> the unacknowledged severity colour.
	 */
	public Color getUnacknowledgedColor()
	{
		return _unackedColor;
	}

	/**
	 * <p>Gets the colour to be used when 
	 * representing this severity when acknowledged.</p>
	 * @return <code>Color</code> the acknowledged severity colour.
	 */
	public Color getAcknowledgedColor()
	{
		return _ackedColor;
	}

	/**
	 * <p>Gets the numeric value of the severity this color
	 * definition represents.</p>
	 * @return <code>int</code> the numeric severity level.
	 */
	public int getNumericValue()
	{
		return _numericValue;	
	}
}
