package com.velvedex.wave.entity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CountTable keeps a row of columns and a count for each key, and drops a row
 * once its count reaches a given ceiling.
 */
//
// Each inserted entry holds _columns values, the first one being the key.
// The stored row holds the remaining _columns - 1 values followed by the
// count, which is kept at index _dataColumns.
//
// updateIncrementAll increments the count of every row and removes any row
// whose count reaches _ceiling, i.e. the row is no longer maintained.
//
public class CountTable extends Hashtable
{
	int		_columns	   = 1;	// number of values per entry, key included

	int		_dataColumns   = 0;	// number of stored values, i.e. the index of
									// the count in a stored row

	int		_ceiling	   = 10;

	/**
	 * Mutable int holder stored in the rows, java.lang.Integer can't be used
	 * because it is immutable.
	 */

	class _Int
	{
		int	_value = 0;

		_Int(int value)
		{
			_value = value;
		}
	}

	public CountTable(int columns)
	{
		super( 89 );

		_columns = columns;

		_dataColumns = _columns - 1;
	}

	public CountTable(int columns, int ceiling)
	{
		super( 89 );

		_columns = columns;

		_dataColumns = _columns - 1;

		_ceiling = ceiling;
	}

	public void insert(Vector entry)
	{
		// The array has _columns slots so copyInto fits only if the vector holds at most _columns
		// values; a longer vector throws IndexOutOfBoundsException.
		Object insertEntry[] = new Object[_columns];

		entry.copyInto( insertEntry );

		insert( insertEntry );
	}

	public void insert(Object[] insertEntry)
	{
		insert( insertEntry, 0 );
	}

	/**
	 * Stores the entry under its first value with the given count.
	 */

	public void insert(Object[] insertEntry, int count)
	{

		Object key = insertEntry[0];

		Object[] newEntry = new Object[_columns];

		// Values shift down by one so the key is not stored; with _columns 3, entry {k,a,b}
		// becomes row {a,b,count}.
		for (int i = 1; i < _columns; i++)
		{
			newEntry[i - 1] = insertEntry[i];
		}

		// The count takes the last slot, index _dataColumns, which the shift above leaves free.
		newEntry[_dataColumns] = new _Int( count );

		// An existing key is replaced outright, resetting its count to the given value.
		put( key, newEntry );
	}

	public Object getColumn(Object key, int column)
	{
		// Column indexes count from the first stored value, not the key; an unknown key throws
		// NullPointerException.
		return ((Object[])get(key))[column];
	}

	public void setColumn(Object key, int column, Object value)
	{
		((Object[])get(key))[column] = value;
	}

	public void update(Vector entry)
	{
		updateEntry( entry );
	}

	public void update(Vector entry, int count)
	{
		// The key must already be present, otherwise updateEntry returns null and the cast below
		// throws.
		Object[] tableEntry = updateEntry( entry );

		((_Int)tableEntry[_dataColumns])._value = count;
	}

	public void update(Object[] entry)
	{
		updateEntry( entry );
	}

	public void update(Object[] entry, int count)
	{
		Object[] tableEntry = updateEntry( entry );

		((_Int)tableEntry[_dataColumns])._value = count;
	}

	/**
	 * Resets the count of the specified entry to zero.
	 */

	public void zero(Object key)
	{
		Object[] tableEntry = (Object[])get( key );

		((_Int)tableEntry[_dataColumns])._value = 0;
	}

	/**
	 * Increments the count of every row by one and removes any row whose count
	 * reaches the _ceiling limit. Returns the number of removed rows.
	 */

	public int updateIncrementAll()
	{
		int numRemoved = 0;

		Object key;

		Enumeration tableKeys = keys();

		while (tableKeys.hasMoreElements())
		{
			key = tableKeys.nextElement();

			Object tableEntry[] = (Object[])get( key );

			// Increment happens before the compare, so with _ceiling 10 a row inserted with count
			// 0 is dropped on the tenth call.
			if (++((_Int)tableEntry[_dataColumns])._value >= _ceiling)
			{
				// Hashtable key enumerations do not fail on removal during the walk, so removing
				// here keeps the loop going.
				remove( key );

				numRemoved++;
			}
		}

		return numRemoved;
	}

	/**
	 * Returns the count of the specified entry.
	 */

	public int getCount(Object key)
	{
		Object[] tableEntry = (Object[])get( key );

		_Int theInt = (_Int)tableEntry[_dataColumns];

		return theInt._value;
	}

	public String toString()
	{
		boolean isFirst = true, hasEntries = false;

		StringBuffer string = new StringBuffer( "{{" );

		Object key, entry[];

		Enumeration tableKeys = keys();

		while (tableKeys.hasMoreElements())
		{
			key = tableKeys.nextElement();

			if (!isFirst) string.append( "},{" );
			else
				isFirst = false;

			entry = (Object[])get( key );

			string.append( key + " = {" );

			// Only the stored values are printed here; the count is appended after them, closing
			// the row's braces.
			for (int i = 0; i < _dataColumns; i++)
			{
				string.append( entry[i] + "," );
			}

			string.append( ((_Int)entry[_dataColumns])._value + "}" );
		}

		string.append( "}}" );

		return string.toString();
	}

	/**
	 * Updates the specified Table with the new values, note that the first
	 * column is assumed to be the key. Returns the updated entry.
	 */

	private Object[] updateEntry(Object[] entry)
	{
		Object key = entry[0];

		Object[] tableEntry = (Object[])get( key );

		int size = entry.length;

		// The loop runs to the entry's length, so an entry longer than _columns overwrites the
		// count slot with a value that is not an _Int.
		for (int i = 1; i < size; i++)
		{
			tableEntry[i - 1] = entry[i];
		}

		return tableEntry;
	}

	private Object[] updateEntry(Vector entry)
	{
		Object[] tableEntry;

		Object key = entry.elementAt( 0 );

		tableEntry = (Object[])get( key );

		int i, size;

		size = entry.size();

		for (i = 1; i < size; i++)
		{
			tableEntry[i - 1] = entry.elementAt( i );
		}

		return tableEntry;
	}
}
