package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;

/**
 * <p>Abstracted class for the maintenance of a datasource
 * configuration element.</p>
 */
abstract public class NCWConfigElementContainer implements NCWResyncable
{
	/**
	 * <p>A reference to the parent datasource.</p>
	 */
	protected NCWDataSource _dataSource = null;

	/**
	 * <p>Applies a parent datasource to this container.</p>
	 * @param ds <code>NCWDataSource</code> the parent object.
	 */
	void setDataSource(NCWDataSource ds)
	{
		// This is package-private, so only classes in this package can attach a datasource. Until
		// then, resync in the subclasses throws.
		_dataSource = ds;	
	}

	/**
	 * <p>Returns the containers parent datasource.</p>
	 * @return <code>NCWDataSource</code> the parent object.
	 */
	public NCWDataSource getDataSource()
	{
		return _dataSource;
	}
	
	/**
	 * Each subclass refills its own store from the datasource and throws NCWDataSourceException
	 * when no available datasource is attached.
	 */
	abstract public void resync() throws NCWDataSourceException;
}
