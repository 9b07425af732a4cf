/*
 * Keeps an OS configuration cache for one data source: six configuration elements (properties,
 * users, groups, colours, conversions and column visuals) are pointed at the data source by
 * setDataSource and reloaded together by resync. A background thread, started from the
 * constructor, calls resync and notifyResyncables whenever the data source is available, then
 * sleeps the configured number of seconds. setResyncTime and stopLoop interrupt that sleep, either
 * to apply a new period or to end the thread. Connection events from the assigned data source can
 * also trigger a resync, and getReport summarises resync timing plus the properties report.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.NCWConnectionEvent;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.definition.NCWConfigCacheConfigurationProperties;
import com.velvedex.ncw.utility.LoopCmdListener;
import com.velvedex.ncw.utility.LoopRegister;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;

public class NCWOSConfig
	extends
		NCWDataSourceConfig
	implements
		Runnable,
		LoopCmdListener
{

	protected NCWGroups _groups;

	protected NCWOSUsers _users;

	protected NCWColors _colors;

	protected NCWConversions _conversions;

	protected NCWColumnVisuals _columnVisuals;

	protected NCWOSProperties _osProperties;

	/**
	 * Set only after a full successful resync and stays 0 until then, which getReport uses to
	 * leave out the last-resync line.
	 */
	protected long _lastResyncTime = 0;

	/**
	 * Lower bound in seconds; setResyncTime raises any value at or below it to this one.
	 */
	public static final long MINIMUM_RESYNC_TIME = 60;

	public static final long DEFAULT_RESYNC_TIME = 3600; // 3600 secs in one hour

	/**
	 * Period in seconds between resync cycles; run multiplies it by 1000 for Thread.sleep.
	 */
	protected long _resyncTime = DEFAULT_RESYNC_TIME;

	protected boolean _resyncEnabled = true;

	/**
	 * The running resync thread, or null when none runs; run clears it on exit so
	 * maybeStartResyncThread can start a fresh one.
	 */
	protected Thread _resyncThread = null;

	protected NCWConfigCacheConfigurationProperties _configCacheProperties;

	public NCWOSConfig()
	{
		_groups = new NCWGroups();
		_users = new NCWOSUsers();
		_colors = new NCWColors();
		_conversions = new NCWConversions();
		_columnVisuals = new NCWColumnVisuals();
		_osProperties = new NCWOSProperties();

		_configCacheProperties = new NCWConfigCacheConfigurationProperties();

		LoopRegister.getInstance().addLoopCmdListener(
			this);
		// Runs only after all elements exist, because it wires users into groups and, with resync
		// enabled by default, starts the thread; until a data source is set and available, each
		// cycle skips the resync and only sleeps.
		initialise();
	}

	protected void initialise()
	{
		// Groups hold the users element, which resync reloads before groups.
		_groups.setUsers(_users);
		maybeStartResyncThread();
	}

	public void setConfigCacheProperties(
		NCWConfigCacheConfigurationProperties cacheProperties)
		throws NullPointerException
	{
		if (cacheProperties == null)
			throw new NullPointerException();
		_configCacheProperties = cacheProperties;
		// The cache's period passes through the clamp in setResyncTime.
		setResyncTime(_configCacheProperties.getResyncTime());
	}

	public NCWConfigCacheConfigurationProperties getConfigCacheProperties()
	{
		return _configCacheProperties;
	}

	protected void setResyncTime(long resyncTime)
	{
		// Example: 30 or 60 gives 60, while 120 stays 120.
		if (resyncTime <= MINIMUM_RESYNC_TIME)
			_resyncTime = MINIMUM_RESYNC_TIME;
		else
			_resyncTime = resyncTime;
		
		// Interrupting the sleep while resync is still enabled makes run begin a new cycle at
		// once, so the new period applies from the next sleep instead of after the old one ends.
		if(_resyncThread != null)
			_resyncThread.interrupt();
	}

	protected long getResyncTime()
	{
		return _resyncTime;
	}

	public void setResyncEnabled(boolean enabled)
	{
		_resyncEnabled = enabled;
		// Enabling starts a thread if none runs; disabling only clears the flag, so the running
		// thread exits after its current sleep, unlike stopLoop, which also interrupts it.
		maybeStartResyncThread();
	}

	public boolean getResyncEnabled()
	{
		return _resyncEnabled;
	}

	/**
	 * Synchronized so two concurrent callers cannot both see null and start two threads.
	 */
	protected synchronized void maybeStartResyncThread()
	{
		if (_resyncThread == null && getResyncEnabled())
		{
			_resyncThread = new Thread(this, "NCWOSConfig");
			_resyncThread.start();
		}
	}

	public void run()
	{
		while (_resyncEnabled)
		{

			NCWDataSource dataSource = getDataSource();

			// Resync if we got an available datasource
			if (dataSource != null && dataSource.isInAvailable())
			{
				try
				{
					resync();
					notifyResyncables();
				}
				catch (Exception exception)
				{
					Utility.printStackTrace(exception);
				}
			}

			try
			{
				// The default of 3600 seconds gives a 3,600,000 ms sleep.
				Thread.sleep(_resyncTime * 1000);
			}
			catch (InterruptedException iex)
			{
				if (_resyncEnabled)
				{
					// Still enabled (e.g. the resync time was changed):
					// carry on with the next cycle
					Utility.debug(1,
						"NCWOSConfig.resync() caught Interrupted Exception: "
							+ _dataSourceName);
					continue; //back up to the while
				}

				// Resync was disabled by stopLoop(): stop the thread
				LogFile
					.println("WARNING NCWOSConfig.run(): Caught InterruptedException. Stopping thread...");
				break; //out of while
			}
			
		}//while resync is enabled
		// Cleared so a later setResyncEnabled(true) can start a new thread.
		_resyncThread = null;
	}

	public void stopLoop()
	{

		// Disable resync and wake the resync thread so that it ends
		Utility.debug(2, "Stopping NCWOSConfig...");
		// The flag is cleared before the interrupt so that run, on catching the
		// InterruptedException, sees resync disabled and breaks out of the loop.
		_resyncEnabled = false;
		
		if ( _resyncThread != null)
			_resyncThread.interrupt();
	}

	public NCWGroups getGroups()
	{
		return _groups;
	}

	public NCWOSUsers getUsers()
	{
		return _users;
	}

	public NCWConversions getConversions()
	{
		return _conversions;
	}

	public NCWColors getColors()
	{
		return _colors;
	}

	public NCWColumnVisuals getColumnVisuals()
	{
		return _columnVisuals;
	}

	public NCWOSProperties getProperties()
	{
		return _osProperties;
	}

	public void setDataSource(NCWDataSource dataSource)
		throws NullPointerException
	{
		if (dataSource == null)
			throw new NullPointerException();
		// Null is rejected before anything changes; otherwise the same data source goes to all six
		// elements without reloading them, so their content stays as it is until the next resync.
		_dataSource = dataSource;
		_dataSourceName = dataSource.getName();

		_osProperties.setDataSource(dataSource);
		_users.setDataSource(dataSource);
		_groups.setDataSource(dataSource);
		_colors.setDataSource(dataSource);
		_conversions.setDataSource(dataSource);
		_columnVisuals.setDataSource(dataSource);
	}

	/**
	 * Reloads all configuration elements from the datasource, firing a change
	 * event before and after.
	 *
	 * @throws NCWDataSourceException if no available datasource is assigned
	 */
	public synchronized void resync() throws NCWDataSourceException
	{
		NCWDataSource dataSource = getDataSource();

		if (dataSource != null && dataSource.isInAvailable())
		{
			Utility.monitor(1, "Resynchronizing OS config for "
				+ dataSource.getName());

			// The two events bracket the reload; if any element throws, the method exits without
			// the closing event and without updating the last resync time.
			NCWConfigChangeEvent event = new NCWConfigChangeEvent(getDataSource(), 2);
			fireEvent(event);
			
			
			// Properties go first because NCWOSUsers.resync reads the ServerMajorRel property
			// through this config, and users come before groups, which hold the users element.
			_osProperties.resync();
			_users.resync();
			_groups.resync();
			_colors.resync();
			_conversions.resync();
			_columnVisuals.resync();

			setLastResyncTime(NCWTimeProvider.getInstance().getCurrentTime());

			event = new NCWConfigChangeEvent(getDataSource(), 1);
			fireEvent(event);
			Utility.monitor(1,
				"Resynchronized OS config for " + dataSource.getName());
		}
		else
		{
			Utility.monitor(1,
				"Aborting Resynchronizing OS config. No available datasource assigned.");
			throw new NCWDataSourceException("No available datasource.");
		}
		
	}

	public void connectionEvent(NCWConnectionEvent connectionEvent)
	{

		Object source = connectionEvent.getSource();

		// Compared by identity, so events from any other data source object are logged and
		// ignored.
		if (source != _dataSource)
		{
			Utility.debug(1, "NCWOSConfig.connectionEvent() received from "
				+ "unknown source:" + source.toString());
			return;
		}

		Object[] args =
			{
				new Integer(connectionEvent.getType()),
				getDataSource().getName() };
		String msg = MessageFormat.format(
			" NCWOSConfig.connectionEvent() {0}, from datasource {1}", args);
		Utility.debug(1, msg);

		// Event type -101: resync and notify; event type -102: resync only
		if (connectionEvent.getType() == -101)
		{
			try
			{
				resync();
				notifyResyncables();
			}
			catch (NCWDataSourceException exception)
			{
				Utility.printStackTrace(exception);
			}
		}
		else if (connectionEvent.getType() == -102)
		{
			//then resync everything
			try
			{
				resync();
			}
			catch (NCWDataSourceException exception)
			{
				Utility.printStackTrace(exception);
			}
		}
	}

	protected void setLastResyncTime(long time)
	{
		_lastResyncTime = time;
	}

	public long getLastResyncTime()
	{
		return _lastResyncTime;
	}

	public com.velvedex.ncw.NCWReport getReport(NCWReportRequest reportRequest)
	{
		NCWSimpleReport report = new NCWSimpleReport();

		Nova content = new Nova("Configuration");

		if (getLastResyncTime() > 0)
		{
			// Example: a current time of 1,000,000 and a last resync of 940,000 give 60,000 / 1000
			// = 60, shown as "60 seconds ago".
			content.setProperty("Last Resynchronized", ""
				+ (NCWTimeProvider.getInstance().getCurrentTime() - getLastResyncTime())
				/ 1000 + " seconds ago");
		}

		// Only the elapsed difference is divided by 1000 before it is subtracted from the cycle
		// length: a 3600-second cycle with 60 seconds elapsed shows 3540 seconds.
		content.setProperty("Next Resynchronization", ""
			+ (long) (getResyncTime() - (NCWTimeProvider.getInstance().getCurrentTime() - getLastResyncTime())
				/ 1000) + " seconds");

		content.setProperty("Resynchronization Cycle", "" + getResyncTime() + " seconds");

		// Only the properties element contributes a nested report here.
		NCWReport propsReport = _osProperties.getReport(reportRequest);

		content.addNova(propsReport.getContent());

		report.setContent(content);

		return report;
	}
}//class
