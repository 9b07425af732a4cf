package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;

/**
 * <p>Container for all configuration change and connection
 * events.</p>
 * <p>These events are used to handle both connection statuses
 * for the datasource as well as configuration detail changes.
 * This event object can be polled to resolve the change
 * type event.</p>
 */
public class NCWConfigChangeEvent
{
	/**
	 * <p>The datasource has completed resynchronising enabling a 
	 * collection of newly initialized confinguration data.</p>
	 */
	public static final int RESYNCHRONIZED = 1;
	/**
	 * <p>The datasource is currently resyncronizing and may not
	 * be available.</p>
	 */
	public static final int IS_RESYNCHRONIZING = 2;
	/**
	 * <p>The datasource has lost a connection and a new connection
	 * will need to be established.</p>
	 */
	public static final int DATASOURCE_CONNECTION_LOST = 3;
	/**
	 * <p>This event is of unknown type.  This will be used when
	 * an error has occured.</p>
	 */
	public static final int UNKNOWN = 4;

	/**
	 * <p>The type of event.  Valid event types are
	 * <code>RESYNCHRONIZED</code>, <code>IS_RESYNCHRONIZING</code>,
	 * <code>DATASOURCE_CONNECTION_LOST</code>.</p>
	 * @see #setType(int)
	 */
	protected int _type = UNKNOWN;
	/**
	 * <p>The datasource that fired this event.</p>
	 */
	protected NCWDataSource _source = null;

	/**
	 * <p>Constructs a new <code>NCWConfigChangeEvent</code>.</p>
	 * @param type <code>int</code> representing the enumerated
	 * type of this event.
	 * @param ds <code>NCWDataSource</code> that fired this event.
	 * @see #setType(int)
	 */
	public NCWConfigChangeEvent(NCWDataSource ds,int type)
	{
		// The source is stored before the type is checked, so an invalid type still keeps its
		// datasource.
		setSource(ds);
		try
		{
			setType(type);
		}
		catch(NCWDataSourceConfigException dce)
		{
			dce.printStackTrace();
			// An invalid type falls back to UNKNOWN here instead of throwing out of the
			// constructor.
			_type = UNKNOWN;
		}
	}
	
	/**
	 * <p>Sets the event type for this object.</p>
	 * <p>Constant types are prescribed by 
	 * <code>NCWConfigChangeEvent</code>.</p>
	 * @param type <code>int</code> value representing the 
	 * extended type of event.
	 * @throws NCWDataSourceConfigException is an invalid
	 * event type (<code>type</code>) has been passed passed
	 * to this method. 
	 */
	protected void setType(int type) throws NCWDataSourceConfigException
	{
		// Only the three real event types are accepted. UNKNOWN itself is rejected, so it can only
		// be set by the constructor's fallback.
		if(type != RESYNCHRONIZED && type != IS_RESYNCHRONIZING  && 
			type != DATASOURCE_CONNECTION_LOST)
			throw new NCWDataSourceConfigException(
				"NCWConfigChangeEvent.setType() invalid type passed "+
				type);
		_type = type;
	}
	
	/**
	 * <p>Sets the source datasource for this event.</p>
	 * @param ds <code>NCWDataSource</code> that this object
	 * represents.
	 */
	public void setSource(NCWDataSource ds)
	{
		_source = ds;	
	}
	
	/**
	 * <p>Gets the source datasource for this event.</p>
	 * @return <code>NCWDataSource</code> that this object
	 * represents.
	 */
	public NCWDataSource getSource()
	{
		return _source;
	}
	
	/**
	 * <p>Returns the event type given this event object
	 * as the owner of said event type.</p>
	 * @return <code>int</code> 
	 * see com.velvedex.ncw.datasource.config.NCWConfigChangeEvent
	 */
	public int getType()
	{
		return _type;
	}
}
