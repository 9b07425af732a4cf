package com.velvedex.wave.applets.ael.detail;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.AlertDataSource;

/**
 * <code>AlertDataSource</code> that navigates the children of a
 * <code>Nova</code>.
 */
public class NovaDataSource implements AlertDataSource {
	
	/**
	 * The position in the data.
	 * 
	 */
	int _position;
	
	/**
	 * The datasource that we are describing.
	 * 
	 */
	Nova _data;
	
	/**
	 * The currently selected serial id in the data.
	 * 
	 */
	String _currentSerial;

	/**
	 *  This was the name of the datasource that the info in the
	 *  underlying Nova data source was destined for.
	 */ 
	String _dataSourceName;
	
	boolean _isWriteable = false;

	/**
	 * Basic constructor.
	 * 
	 * @param source
	 *            The data to be navigated.
	 */
	public NovaDataSource(Nova source) throws IllegalArgumentException {
		
		try
		{
			_dataSourceName = (String) source.getProperty("datasourcename");
			
		    Boolean isWriteable = (Boolean) source.getProperty("iswriteable");
			_isWriteable = isWriteable.booleanValue();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this._data = source;
		this._position = 0;
	}

	/**
	 * Retrieves the 'previous' data item in this NovaDataSource.
	 * 
	 * @return The previous Nova in the series.
	 */
	public Nova getPrevious() {
		if (this._data == null)
			return null;

		if (this._position < 0) {
			return null;
		} else {
			try {
				return this._data.getNovaAt(--this._position);
			} catch (Exception e) {
				System.err.println("Failed to retrieve information!");
				return null;
			}
		}
	}

	/**
	 * Retrieves the 'next' data item in this NovaDataSource.
	 * 
	 * @return The next Nova in the series.
	 */
	public Nova getNext() {
		if (this._data == null)
			return null;
		try {
			if (this._position >= (this._data.getNovaCount())) {
				return null;
			} else {
				return this._data.getNovaAt(++this._position);
			}
		} catch (Exception e) {
			System.err.println("Failed to retrieve information!");
			return null;
		}
	}

	/**
	 * Retrieves the currently accessed data item.
	 * 
	 * @return The current data item.
	 */
	public Nova getCurrent() {
		if (this._data == null)
			return null;
		try {
			return this._data.getNovaAt(this._position);
		} catch (Exception e) {
			System.err.println("Failed to retrieve information!");
			return null;
		}
	}

	/**
	 * Retrieves the count.
	 * 
	 * @return The count of the data contained.
	 */
	public int getCount() {
		if (this._data == null)
			return 0;
		return this._data.getNovaCount();
	}
	/**
	 * Retrieves the position.
	 * 
	 * @return The current position.
	 */
	public int getPosition() {
		return this._position;
	}

	/**
	 * Sets the position.
	 * 
	 * @param pos
	 *            The position to go to.
	 */
	public void setPosition(int pos) {
		if (pos >= 0 && pos < this._data.getNovaCount())
			this._position = pos;
	}

	/**
	 * Sets the Nova at the specified index.
	 * 
	 * @param pos
	 *            The position at which to place the Nova.
	 * @param value
	 *            The Nova to place at the index.
	 * @return true if the placement was successful, false otherwise
	 */
	public boolean setNovaAt(int pos, Nova value) {
		if (this._data == null || value == null)
			return false;
		if (pos < 0 || pos >= this._data.getNovaCount())
			return false;
		this._data.setNovaAt(pos, value);
		return true;
	}

	/**
	 * Retrieves the <code>Nova</code> at the specified index.
	 * 
	 * @param pos
	 *            The position to retrieve data from.
	 * @return The data found at the specified index.
	 */
	public Nova getNovaAt(int pos) {
		if (this._data == null)
			return null;
		if (pos < 0 || pos >= this._data.getNovaCount())
			return null;
		return this._data.getNovaAt(pos);
	}

	/**
	 * Indicates whether there are more elements succeeding the current one.
	 * 
	 * @return true if there is another item, false otherwise.
	 */
	public boolean hasNext() {
		if (this._data == null)
			return false;
		return this._position < (this._data.getNovaCount() - 1);
	}

	/**
	 * Indicates whether there are more elements preceding the current one.
	 * 
	 * @return true if there is another item, false otherwise.
	 */
	public boolean hasPrevious() {
		return this._position > 0;
	}
	
	/**
	 * Indicates whether this NovaDataSource is writeable.
	 * 
	 * @return true if this data source is writeable, false otherwise.
	 */	
	public boolean isWriteable()
	{
		return this._isWriteable;	
	}
	
	/**
	 * 
	 * @return The name of the datasource responsible for generating the data
	 * 	held within this NovaDataSource instance.
	 */
	public String getDataSourceName()
	{
	  return this._dataSourceName;	 
	}
}
