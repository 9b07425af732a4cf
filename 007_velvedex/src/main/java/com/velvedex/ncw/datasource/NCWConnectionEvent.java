/*
 * Describes a connection event as its source object and a type code that the constructor checks. A
 * code outside the accepted set is printed and replaced by UNKNOWN, so getType() always returns a
 * known constant.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.NCWObject;
import com.velvedex.wave.utility.Utility;

public class
	NCWConnectionEvent
{


	public static final int CONNECTION_UP = -101;

	public static final int CONNECTION_DOWN = -102;

    public static final int TRY_CONNECT_FAILED = -103;

    public static final int READ_CONNECTION_DOWN = -104;

    public static final int FAILBACK_COMPLETED = -105;

	public static final int UNKNOWN = -100;

	protected int _type = UNKNOWN;

	protected NCWObject _source;

	protected NCWConnectionEvent()
	{
		_source = null;
	}

	public static String
		getEventDesc(
			int eventType )
	{
		// FAILBACK_COMPLETED is an accepted type but has no case here, so it is described as
		// "Unknown Connection Event Type".
		String desc = "Unknown Connection Event Type";

		switch ( eventType )
		{
			case CONNECTION_UP:
				desc = "Connection Up";
				break;

			case CONNECTION_DOWN:
				desc = "Connection Down";
				break;

			case TRY_CONNECT_FAILED:
             desc = "Connection Attempt Failed";
             break;

			case READ_CONNECTION_DOWN:
             desc = "Read Connection Down";
             break;

			default:
				break;
		}

		return desc;
	}

	public
		NCWConnectionEvent(
			NCWObject source,
			int type)
	{
		setSource(source);
		try
		{
			setType(type);
		}
		catch (NCWDataSourceException e)
		{
			Utility.printStackTrace(e);
			// An invalid type never reaches listeners as raw data; the event is kept with type
			// UNKNOWN.
			_type = UNKNOWN;
		}
	}

	public NCWObject
		getSource()
	{
		return _source;
	}

	public int
		getType()
	{
		return _type;
	}

	protected void
		setSource(
			NCWObject source)
	{
		_source = source;
	}

	protected void
		setType(
			int type)
		throws
			NCWDataSourceException
	{
		// UNKNOWN itself is rejected, so it can only come from the default field value or the
		// constructor's fallback.
		switch ( type )
		{
			case CONNECTION_DOWN:
			case CONNECTION_UP:
			case TRY_CONNECT_FAILED:
            case READ_CONNECTION_DOWN:
            case FAILBACK_COMPLETED:
            {
				break;
			}
			default:
			{
				throw new NCWDataSourceException("NCWConnectionEvent.setType() invalid type ( " + type + ")");
			}
		}

		_type = type;
	}

}
