/*
 * Holds one data source's OS configuration (properties, users, groups, colors, conversions and
 * column visuals) and keeps it refreshed. setDataSource hands the same source to every element,
 * and resync refreshes them in a fixed order between two change events. A background thread
 * started from the constructor calls resync once per cycle, and connection events call it too;
 * resync is synchronized, so these runs never overlap. getReport summarises the cycle timing.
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
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;

public class NCWOSConfig extends NCWDataSourceConfig implements Runnable {
  protected NCWGroups _groups = new NCWGroups();
  protected NCWOSUsers _users = new NCWOSUsers();
  protected NCWColors _colors = new NCWColors();
  protected NCWConversions _conversions = new NCWConversions();
  protected NCWColumnVisuals _columnVisuals = new NCWColumnVisuals();
  protected NCWOSProperties _osProperties = new NCWOSProperties();
  /**
   * Set after a full resync; the report treats it as milliseconds and treats 0 as never
   * resynchronized.
   */
  protected long _lastResyncTime = 0L;

  /**
   * Both values are seconds; run multiplies by 1000 before sleeping.
   */
  public static final long MINIMUM_RESYNC_TIME = 60L; // one  minute
  public static final long DEFAULT_RESYNC_TIME = 3600L; // 1 hour

  protected long _resyncTime = DEFAULT_RESYNC_TIME;
  protected boolean _resyncEnabled = true;
  protected Thread _resyncThread = null;
  protected NCWConfigCacheConfigurationProperties _configCacheProperties = new NCWConfigCacheConfigurationProperties();

  public NCWOSConfig() {
    super();

    initialise();
  }

  /**
   * Groups share this users object so that member IDs resolve against the users that resync loads.
   * Resync is enabled by default, so the thread starts here before any data source is set, and
   * until one is, run only sleeps.
   */
  protected void initialise() {
    // tell groups who 'users' are
    //
    _groups.setUsers( _users );

    maybeStartResyncThread();
  }

  /**
   * Applying the resync time from these properties interrupts the thread, so the new cycle takes
   * effect at once.
   */
  public void setConfigCacheProperties( NCWConfigCacheConfigurationProperties ccp ) throws NullPointerException {
    if ( ccp == null ) {
      throw new NullPointerException();
    }

    _configCacheProperties = ccp;
    setResyncTime( _configCacheProperties.getResyncTime() );
  }

  public NCWConfigCacheConfigurationProperties getConfigCacheProperties() {
    return _configCacheProperties;
  }

  /**
   * Values at or below the minimum are raised to it: 30 or 60 gives 60, while 120 stays 120.
   */
  protected void setResyncTime( long time ) {
    // this method is dependent upon the following method:
    //
    //  public void run()

    // make sure we are not trying to resync too quickly
    if ( time <= MINIMUM_RESYNC_TIME ) {
      _resyncTime = MINIMUM_RESYNC_TIME;
    } else {
      _resyncTime = time;
    }

    // The interrupt wakes the sleeping thread, which then resyncs immediately and sleeps for the
    // new period.
    if ( _resyncThread != null ) {
      _resyncThread.interrupt();
    }
  }

  protected long getResyncTime() {
    return _resyncTime;
  }

  /**
   * Disabling does not interrupt the thread, so it exits only after its current sleep ends;
   * re-enabling before then finds _resyncThread still set and keeps that thread.
   */
  public void setResyncEnabled( boolean b ) {
    _resyncEnabled = b;
    maybeStartResyncThread();
  }

  public boolean getResyncEnabled() {
    return _resyncEnabled;
  }

  /**
   * Synchronized so that two callers cannot both see no thread and each start one.
   */
  protected synchronized void maybeStartResyncThread() {
    if ( ( _resyncThread == null ) && getResyncEnabled() ) {
      _resyncThread = new Thread( this );
      _resyncThread.start();
    }
  }

  /**
   * A failed resync is printed and the loop continues, and an interrupt only cuts the sleep short.
   * Clearing _resyncThread on exit lets maybeStartResyncThread start a fresh thread later.
   */
  public void run() {
    while ( _resyncEnabled ) {
      NCWDataSource dataSource = getDataSource();

      if ( ( dataSource != null ) && ( dataSource.isInAvailable() == true ) ) {
        try {
          resync();
        } catch ( Exception e ) {
          e.printStackTrace();
        }
      }

      try {
        Thread t = _resyncThread;
        Thread.sleep( _resyncTime * 1000L ); // resync time is in seconds
      } catch ( InterruptedException e ) {
        Utility.debug( 1, "NCWOSConfig.resync() caught Interrupted Exception: " + _dataSourceName );
      }
    }

    _resyncThread = null;
  }

  public NCWGroups getGroups() {
    return _groups;
  }

  public NCWOSUsers getUsers() {
    return _users;
  }

  public NCWConversions getConversions() {
    return _conversions;
  }

  public NCWColors getColors() {
    return _colors;
  }

  public NCWColumnVisuals getColumnVisuals() {
    return _columnVisuals;
  }

  public NCWOSProperties getProperties() {
    return _osProperties;
  }

  /**
   * The name is kept for the log message in run.
   */
  public void setDataSource( NCWDataSource dataSource ) throws NullPointerException {
    if ( dataSource == null ) {
      throw new NullPointerException();
    }

    _dataSource = dataSource;
    _dataSourceName = dataSource.getName();

    _osProperties.setDataSource( dataSource );
    _users.setDataSource( dataSource );
    _groups.setDataSource( dataSource );
    _colors.setDataSource( dataSource );
    _conversions.setDataSource( dataSource );
    _columnVisuals.setDataSource( dataSource );
  }

  /**
   * Users are refreshed before groups because group membership is built from the users object. If
   * an element throws, the exception propagates, so RESYNCHRONIZED is not fired and the last
   * resync time is not updated.
   */
  public synchronized void resync() throws NCWDataSourceException {
    NCWDataSource dataSource = getDataSource();
    NCWConfigChangeEvent event;

    if ( ( dataSource != null ) && dataSource.isInAvailable() ) {
      Utility.monitor( 1, "Resynchronizing OS config for " + dataSource.getName() );

      // tell everyone we are updating
      event = new NCWConfigChangeEvent( getDataSource(), NCWConfigChangeEvent.IS_RESYNCHRONIZING );
      fireEvent( event );

      _osProperties.resync();
      _users.resync();
      _groups.resync();
      _colors.resync();
      _conversions.resync();
      _columnVisuals.resync();

      setLastResyncTime( NCWTimeProvider.getInstance().getCurrentTime() );

      // tell everyone we have finished updating
      event = new NCWConfigChangeEvent( getDataSource(), NCWConfigChangeEvent.RESYNCHRONIZED );
      fireEvent( event );

      Utility.monitor( 1, "Resynchronized OS config for " + dataSource.getName() );
    } else {
      Utility.monitor( 1, "Aborting Resynchronizing OS config. No available datasource assigned." );
      throw new NCWDataSourceException( "No available datasource." );
    }
  }

  /**
   * Events from any source other than the assigned data source are logged and ignored. A resync
   * failure, including the exception thrown when the source reports itself unavailable, is printed
   * rather than passed on.
   */
  public void connectionEvent( NCWConnectionEvent ce ) {
    Object source = ce.getSource();

    if ( source != _dataSource ) {
      Utility.debug( 1, "NCWOSConfig.connectionEvent() received from unknown source:" + source.toString() );

      return;
    }

    Object[] args = new Object[] { new Integer( ce.getType() ), getDataSource().getName() };
    String msg = MessageFormat.format( " NCWOSConfig.connectionEvent() {0}, from datasource {1}", args );
    Utility.debug( 1, msg );

    // both of these connection event types trigger a resync
    if ( ce.getType() == NCWConnectionEvent.CONNECTION_UP ) {
      try {
        resync();
      } catch ( NCWDataSourceException e ) {
        e.printStackTrace();
      }
    } else if ( ce.getType() == NCWConnectionEvent.CONNECTION_DOWN ) {
      try {
        resync();
      } catch ( NCWDataSourceException e ) {
        e.printStackTrace();
      }
    }
  }

  protected void setLastResyncTime( long time ) {
    _lastResyncTime = time;
  }

  public long getLastResyncTime() {
    return _lastResyncTime;
  }

  /**
   * Elapsed time is converted from milliseconds to seconds and subtracted from the cycle: with a
   * 3600-second cycle and a resync 600000 ms ago, Next Resynchronization reads 3000 seconds. The
   * properties element's report is nested inside.
   */
  public NCWReport getReport( NCWReportRequest reportRequest ) {
    NCWSimpleReport report = new NCWSimpleReport();
    Nova content = new Nova( getClass().getName() );

    // Skipped before the first resync, while the last time is still 0.
    if ( getLastResyncTime() > 0L ) {
      content.setProperty( "Last Resynchronized", ( ( ( NCWTimeProvider.getInstance().getCurrentTime() ) - getLastResyncTime() ) / 1000 ) + " seconds ago" );
    }

    content.setProperty( "Next Resynchronization", ( getResyncTime() - ( ( NCWTimeProvider.getInstance().getCurrentTime() - getLastResyncTime() ) / 1000 ) ) + " seconds" );
    content.setProperty( "Resynchronization Cycle", getResyncTime() + " seconds" );

    NCWReport propsReport = _osProperties.getReport( reportRequest );
    content.addNova( propsReport.getContent() );

    report.setContent( content );

    return report;
  }
}
