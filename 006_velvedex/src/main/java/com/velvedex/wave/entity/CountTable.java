package com.velvedex.wave.entity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This <code>Hashtable</code> subclass adds a special last-column to every
 * entry. It was written to tally record counts such as returned by a database
 * query and to compare differently timed queries for occurrences of new
 * records and vanishing records.
 * <p>
 * A subclass of Hashtable which has its data stored in Object arrays, indexed
 * on the first field of the object array.<br> The number of columns needs to be
 * known at instantiation time.<br> The last column of every row is used to hold
 * a tally count, which is set by the insert() and update() methods taking a
 * count, and incremented by updateIncrementAll().
 */
public class CountTable
        extends Hashtable
{

    /**  the number of columns(elements) expected per vector/array */
    int _columns = 1;
    /**
     *   the number of columns containing data (ie: _columns - 1) last column
     *   contains the tally
     */
    int _dataColumns = 0;
    /**
     *   rows whose incremented count reaches this value are removed
     *   by updateIncrementAll()
     */
    int _ceiling = 10;


    /**
     * Constructor<br> Create a new table in which every mapped
     * entry stores data in Object arrays, indexed by the first field<br>
     * The number of columns <b>MUST</b> be known at instantiation
     * time.<br> The count of how many updates have occurred for each key
     * is a <b>non</b> index zero element in the array, and is specially
     * handled.
     * @param columns   the number of columns in the arrays indexed on
     */
    public CountTable(int columns)
    {

        // Initial capacity 89. The column count must be at least 1; with 1, rows hold only the
        // tally.
        super(89);
        _columns = columns;
        _dataColumns = _columns - 1;
    }


    /**
     * Constructor<br> Create a new table in which every mapped
     * entry stores data in Object arrays, indexed by the first field<br>
     * The number of columns <b>MUST</b> be known at instantiation
     * time.<br> The count of how many updates have occurred for each key
     * is a <b>non</b> index zero element in the array, and is specially
     * handled.
     * @param columns   the number of columns in the arrays indexed on
     * @param ceiling   age of row before it is removed from table
     */
    public CountTable(int columns, int ceiling)
    {

        super(89);
        _columns = columns;
        _dataColumns = _columns - 1;
        this._ceiling = ceiling;
    }


    /**
     * Add <i>entry</i> to table. <i>entry</i>'s tally is set to
     * zero
     * @param entry     Contains the row values
     */
    public void insert(Vector entry)
    {

        // A Vector longer than _columns makes copyInto throw. A shorter one leaves trailing nulls,
        // which are stored as data.
        Object insertEntry[] = new Object[_columns];
        entry.copyInto(insertEntry);
        insert(insertEntry);
    }


    /**
     * Add <i>insertEntry</i> to table. <i>insertEntry</i>'s tally is set to
     * zero
     * @param insertEntry     derived object's Object[] representation
     */
    public void insert(Object insertEntry[])
    {

        insert(insertEntry, 0);
    }


    /**
     * Add <i>insertEntry</i>, entry's tally (last column) is set to
     * <i>count</i>. If <i>count</i> == 0 then the entry is as
     * being entered for the first time.
     * @param insertEntry
     * @param count     count for this entries tally
     */
    public void insert(Object insertEntry[], int count)
    {

        // Index on first field of insertEntry
        Object key = insertEntry[0];

        // new expanded entry (+1 for count field)
        Object newEntry[] = new Object[_columns];

        // copy the original values skipping the first column to new entry
        for( int i = 1; i < _columns; i++ )
        {
            newEntry[ i-1 ] = insertEntry[i];
        }
        // save the new tally
        newEntry[ _dataColumns ] = new _Int(count);

        // put into hashtable
        put(key, newEntry);
    }


    /**
     * Get a field of an entry.
     * @param key      the key into the table
     * @param column   the element number (zero based)
     * @return the value contained at the column element index
     * @exception IndexOutOfBoundsException thrown if <i>column</i> is not ((length
     *     - 1) >= column) || (column < 0)
     */
    public Object getColumn(Object key, int column)
    {
        // Columns are the shifted stored row. Column 0 is the second input field, not the key, and
        // column _dataColumns is the _Int tally. A missing key throws NullPointerException.
        return ( (Object []) get(key) )[column];
    }


    /**
     * Set the value of a particular field of an entry.
     * @param key the key into the table
     * @param column the element number (zero based)
     * @exception IndexOutOfBoundsException thrown if <i>column</i> is not ( column
     *     > (length - 1) ) || (column < 0)
     */
    public void setColumn(Object key, int column, Object value)
    {

        ((Object [])get(key))[column] = value;
    }


    /**
     * Update indexed by first field of <i>entry</i>. The tally
     * of this entry is left unchanged.
     * @param entry lookup index is field 0
     */
    public void update(Vector entry)
    {

        // The key must already exist. Entries shorter than _columns leave the remaining data
        // columns unchanged. One element longer overwrites the tally slot with data, and a longer
        // entry throws.
        updateEntry(entry);
    }


    /**
     * Update indexed by first field of <i>entry</i> set the
     * incremental value of this entry to <i>count</i>
     * @param entry lookup index is field 0
     * @param count set this entries incremental count to this
     */
    public void update(Vector entry, int count)
    {

        Object tableEntry[] = updateEntry(entry);
        ((_Int)tableEntry[_dataColumns])._value = count;
    }


    /**
     * Update indexed by first field of <i>entry</i>. The delta value
     * of this entry is left unchanged.
     * @param entry lookup index is field 0
     */
    public void update(Object entry[])
    {
        updateEntry(entry);
    }


    /**
     * update indexed by first field of <i>entry</i> to the delta
     * value of this entry to <i>count</i>
     * @param entry lookup index is field 0
     * @param count set this entries delta count to this
     */
    public void update(Object entry[], int count)
    {
        Object tableEntry[] = updateEntry(entry);
        ((_Int)tableEntry[_dataColumns])._value = count;
    }


    /**
     * Index on key, then zero the incremental count
     * @param key lookup index
     */
    public void zero(Object key)
    {
        // The row must already exist.
        Object tableEntry[] = (Object [])get(key);
        ((_Int)tableEntry[_dataColumns])._value = 0;
    }


    /**
     * Iterate over hashtable and increment incremental count on every
     * item. If an entry's count reaches <b>ceiling</b> the
     * entry is removed from hashtable.
     * @return returns number of newly removed items
     */
    public int updateIncrementAll()
    {
        int numRemoved = 0;
        Enumeration tableKeys = keys();

        while ( tableKeys.hasMoreElements() )
        {
            Object key = tableKeys.nextElement();

            Object tableEntry[] = (Object[]) get(key);

            // Pre-increment before comparing: with ceiling 10, a row inserted at tally 0 survives
            // nine calls and is removed on the tenth.
            if ( ++( (_Int)tableEntry[_dataColumns] )._value >= _ceiling )
            {
                remove(key);
                ++numRemoved;
            }
        }

        return numRemoved;
    }


    /**
     * Get the tally count for <i>key</i>.
     * @return int representing tally count
     * @param key hash table mapping
     * @exception java.lang.NullPointerException thrown if <i>key</i> is
     *     null or not in the table
     */
    public int getCount(Object key)
    {
        Object tableEntry[] = (Object [])get(key);
        _Int theInt = (_Int)tableEntry[_dataColumns];
        return theInt._value;
    }


    /**
     * Get a string containing the data
     * @return the entries and their tallies
     */
    public String toString()
    {
        StringBuffer string = new StringBuffer("{{");
        boolean isFirst = true;
        boolean hasEntries = false;

        Enumeration tableKeys = keys();

        while ( tableKeys.hasMoreElements() )
        {
            Object key = tableKeys.nextElement();

            // if not first entry, separate with "},{"
            if ( !isFirst )
            {
                string.append("},{");
            }
            else
            {
                isFirst = false;
            }
            Object entry[] = (Object [])get(key);

            // A 3-column row "k" holding {a,b} with tally 2 prints as "k = {a,b,2}". An empty
            // table prints "{{}}".
            string.append(""+key+" = {");

            for( int i=0; i<_dataColumns; i++ )
            {
                string.append(""+entry[i]+",");
            }
            // add count field
            string.append(""+(((_Int)entry[_dataColumns])._value)+"}");
        }
        string.append("}}");

        return string.toString();
    }


    /**
     * Index for entry and replace Object[] element equivalent
     * @param entry
     */
    private Object[] updateEntry(Object entry[])
    {
        Object key = entry[0];
        Object tableEntry[] = (Object [])get(key);

        // put data into correct fields
        int size = entry.length;
        for( int i = 1; i < size; i++ )
        {
            tableEntry[i-1] = entry[i];
        }

        return tableEntry;
    }


    /**
     * Index for entry and replace Vector obj with Object[] element
     * equivalent
     * @param entry
     */
    private Object[] updateEntry(Vector entry)
    {
        Object key = entry.elementAt(0);
        Object tableEntry[] = (Object [])get(key);

        int size = entry.size();
        for( int i = 1; i < size; i++ )
        {
            tableEntry[i-1] = entry.elementAt(i);
        }

        return tableEntry;
    }


    /**
     * Mutable holder, so tallies change in place without putting the row again.
     */
    class _Int
    {
        int _value = 0;


        _Int(int value)
        {
            _value = value;
        }
    }
}
