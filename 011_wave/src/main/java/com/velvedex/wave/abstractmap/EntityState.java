/*
 * Holds an entity's status, parsed from a comma-separated string, in one Hashtable keyed by
 * strings. The string gives max severity, min severity, metric and flash, then one or more
 * severity distribution values. setState fills the table, and the typed getters read it back. Each
 * getter catches a missing or wrong-typed entry and returns a fallback instead: -1, or 0 for
 * flash, severityCount and getSeverity.
 */
package com.velvedex.wave.abstractmap;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class EntityState
{
	/**
	 * Leading values before the distribution, so the distribution array holds tokenCount minus
	 * four entries.
	 */
	protected static final int NUMBER_OF_FIXED_ENTRIES = 4;
	/**
	 * Four fixed values plus at least one distribution value.
	 */
	protected static final int MIN_TOKEN_COUNT = 5;

	protected Hashtable _dataValues = null;


	public EntityState()
	{
		_dataValues = new Hashtable();
	}


	/**
	 * This has a void return type, so it is an ordinary method, not a constructor; calling it
	 * resets the table to the -1/0 defaults.
	 */
	public void EntityState()
	{
		_dataValues = new Hashtable();

		_dataValues.put( "max severity", new Integer( -1 ) );
		_dataValues.put( "min severity", new Integer( -1 ) );
		_dataValues.put( "metric", new Integer( -1 ) );
		_dataValues.put( "total", new Integer( 0 ) );
		_dataValues.remove( "severity distribution" );
	}


	/**
	 * Has a void return type, so it is an ordinary method that re-parses a string through
	 * setState, not a constructor.
	 */
	public void EntityState( String state )
	{
		setState( state );
	}


	public void put( String property, Object value )
	{
		_dataValues.put( property, value );
	}


	public Object get( String property )
	{
		return _dataValues.get( property );
	}


	public void setState( String state )
	{
		// StringTokenizer skips empty fields, so "3,,1" counts as two tokens, not three.
		StringTokenizer tokenizer = new StringTokenizer( state, "," );
		int tokenCount = tokenizer.countTokens();
		int totalValue = 0;

		// The entity state may not have been initialised yet
		if ( _dataValues == null )
		{
			_dataValues = new Hashtable();
		}

		// A short string resets the fields to defaults but leaves any earlier "total" entry
		// unchanged.
		if ( tokenCount < MIN_TOKEN_COUNT )
		{
			_dataValues.put( "max severity", new Integer( -1 ) );
			_dataValues.put( "min severity", new Integer( -1 ) );
			_dataValues.put( "metric", new Integer( -1 ) );
			_dataValues.put( "flash", new Integer( 0 ) );
			_dataValues.remove( "severity distribution" );

			return ;
		}

		// For "5,1,2,0,3,4" the six tokens give a distribution array of two entries.
		_dataValues.put( "severity distribution", new Integer[ tokenCount - NUMBER_OF_FIXED_ENTRIES ] );
		_dataValues.put( "flash", new Integer( 0 ) );

		try
		{
			int maxSeverity = Integer.parseInt( ( String )tokenizer.nextElement() );

			_dataValues.put( "max severity", new Integer( maxSeverity ) );

			int minSeverity = Integer.parseInt( ( String )tokenizer.nextElement() );


			_dataValues.put( "min severity", new Integer( minSeverity ) );

			int metric = Integer.parseInt( ( String )tokenizer.nextElement() );

			_dataValues.put( "metric", new Integer( metric ) );

			int flash = Integer.parseInt( ( String )tokenizer.nextElement() );


			_dataValues.put( "flash", new Integer( flash ) );

			Integer[] severities = ( Integer[] )_dataValues.get( "severity distribution" );

			// The array length equals the number of remaining tokens, so every position gets
			// filled.
			for ( int position = 0; tokenizer.hasMoreElements(); position++ )
			{
				int severity = Integer.parseInt( ( String )tokenizer.nextElement() );

				severities[ position ] = new Integer( severity );
			}


			// Sums the distribution through getSeverity; the example above gives 3 + 4 = 7.
			for ( int k = severities.length; k > 0; k-- )
			{
				totalValue += getSeverity( k - 1 );
			}

			_dataValues.put( "total", new Integer( totalValue ) );
		}
		catch ( Exception e )
		{
			// On any parse failure the fields become 0 rather than -1. Flash keeps whatever value
			// it reached earlier in this call.
			_dataValues.put( "total", new Integer( 0 ) );
			_dataValues.put( "max severity", new Integer( 0 ) );
			_dataValues.put( "min severity", new Integer( 0 ) );
			_dataValues.put( "metric", new Integer( 0 ) );
			_dataValues.remove( "severity distribution" );
			LogFile.println( "Invalid update status received" );
			Utility.printStackTrace( e );
		}
	}


	public int getMaxSeverity()
	{
		try
		{
			Integer value = ( Integer )_dataValues.get( "max severity" );

			return value.intValue();
		}
		catch ( Exception e )
		{
			return -1;
		}
	}


	public int getMinSeverity()
	{
		try
		{
			Integer value = ( Integer )_dataValues.get( "min severity" );

			return value.intValue();
		}
		catch ( Exception e )
		{
			return -1;
		}
	}


	public int getFlash()
	{
		try
		{
			Integer value = ( Integer )_dataValues.get( "flash" );

			return value.intValue();
		}
		catch ( Exception e )
		{
			return 0;
		}
	}


	public int getMetric()
	{
		try
		{
			Integer value = ( Integer )_dataValues.get( "metric" );

			return value.intValue();
		}
		catch ( Exception e )
		{
			return -1;
		}
	}


	public int getTotal()
	{
		try
		{
			Integer value = ( Integer )_dataValues.get( "total" );

			return value.intValue();
		}
		catch ( Exception e )
		{
			return -1;
		}
	}


	public int severityCount()
	{
		try
		{
			Integer[] values = ( Integer[] )_dataValues.get( "severity distribution" );

			return values.length;
		}
		catch ( Exception e )
		{
			return 0;
		}
	}


	public int getSeverity( int index )
	{
		try
		{
			Integer[] values = ( Integer[] )_dataValues.get( "severity distribution" );

			// An out-of-range index, or no distribution at all, falls into the catch and yields 0.
			return values[ index ].intValue();
		}
		catch ( Exception e )
		{
			return 0;
		}
	}

}
