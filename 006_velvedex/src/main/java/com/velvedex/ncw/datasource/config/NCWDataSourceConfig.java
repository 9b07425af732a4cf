package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.NCWObject;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWConnectionListener;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Data source configuration provider.</p>
 * <p>This provides some basic functionality that will always be required by the
 * majority of data sources.</p>
 */
public class NCWDataSourceConfig implements NCWResyncable,NCWConnectionListener,NCWObject
{
	/**
	 * <p>Localized holder of the datasource.</p>
	 */
	protected NCWDataSource _dataSource = null;

	public void setDataSource(NCWDataSource ds) throws NullPointerException
	{
		if(ds == null)
			throw new NullPointerException();
		_dataSource = ds;
		// The name is copied once. A later rename of the datasource is not reflected here.
		_dataSourceName = ds.getName();
	}
	
	public NCWDataSource getDataSource()
	{
		return _dataSource;	
	}

 	/**
 	 * <p>An instance of this object may have a name assigned.</p>
 	 */
 	protected String _dataSourceName = "";
	
	/**
	 * <p>Data source configuartion change listeners assigned to this.</p>
	 */
	protected List _configListeners = new ArrayList();
	
	/**
	 * <p>Adds a new configuration update listener to this.</p>
	 * @param ccl <code>NCWDataSourceConfigListener</code> the listener
	 * to be added.
	 */
	public void addListener(NCWDataSourceConfigListener ccl)
	{
		// Duplicates are found with the listener's equals, so each listener is notified at most
		// once per event.
		if(!_configListeners.contains(ccl))
			_configListeners.add(ccl);
	}
	
	/**
	 * <p>Removes an existing configuration update listener.</p>
	 * @param ccl <code>NCWDataSourceConfigListener</code> the listener
	 * to be removed.  If the datasource does not possess this
	 * listener then this method does nothing.
	 */
	public void removeListener(NCWDataSourceConfigListener ccl)
	{
		_configListeners.remove(ccl);
	}
	
	/**
	 * <p>Fires a configuration change to all listeners.</p>
	 * <p>This allows configuration objects to tell the datasource
	 * source that the conifiguration has changed.</p>
	 * @param evt <code>NCWConfigChangeEvent</code> containing
	 * specific data regarding this configuration change.
	 * @see com.velvedex.ncw.datasource.config.NCWConfigChangeEvent
	 */
	protected void fireEvent(NCWConfigChangeEvent evt)
	{
		NCWDataSourceConfigListener listener;
		// A listener that adds or removes listeners during configChanged makes this iterator throw
		// ConcurrentModificationException.
		Iterator i = _configListeners.iterator();
		while(i.hasNext())
		{
			listener = (NCWDataSourceConfigListener)i.next();
			// An exception from one listener stops delivery to the listeners after it.
			listener.configChanged(evt);
		}
	}
	
	public void resync() throws NCWDataSourceException
	{		
	}
	
	public void connectionEvent(NCWConnectionEvent e)
	{
		
	}

	public NCWReport getReport(NCWReportRequest request)
	{
		return null;
	}
}
