/*
 * Combines the reports of a list of read data sources into one report and keeps a list of
 * connection listeners. getReport walks the configured servers in list order, asks each for its
 * own report and nests each report's content under one container node. Listeners are notified in
 * registration order by fireConnectionEvent. The state queries and the incoming connectionEvent do
 * not depend on any stored state.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWDataSourceReadCloud
    implements NCWConnectionListener,
               NCWConnectionEventDispatcher
{
  protected List _readServers = new ArrayList();
  protected List _connectionListeners = new ArrayList();

  public NCWDataSourceReadCloud()
  {
  }

  /**
   * Rejects null with NullPointerException and an empty list with IllegalArgumentException, then
   * keeps the given list itself. Until this is called, the default empty list makes getReport
   * return an empty container.
   */
  public void setReadServers(List readServers)
      throws NullPointerException, IllegalArgumentException
  {
    if (readServers == null)
      throw new NullPointerException();
    if (readServers.size() == 0)
      throw new IllegalArgumentException();

    _readServers = readServers;
  }

  public List getReadServers()
  {
    return _readServers;
  }

  public synchronized boolean isInUnavailable()
  {
    return true;
  }

  public synchronized boolean isInConnection_Lost()
  {
    return true;
  }

  public synchronized boolean isInConnection_Wait()
  {
    return true;
  }

  public synchronized boolean isInAvailable()
  {
    return true;
  }

  public synchronized boolean isInConnecting()
  {
    return true;
  }

  public void connectionEvent(NCWConnectionEvent connectionEvent)
  {
  }

  public void removeConnectionListener(NCWConnectionListener listener)
  {
    _connectionListeners.remove(listener);
  }

  /**
   * The contains check keeps each listener registered at most once, so a repeated add does not
   * cause repeated notifications.
   */
  public void addConnectionListener(NCWConnectionListener listener)
  {
    if (!_connectionListeners.contains(listener))
      _connectionListeners.add(listener);
  }

  protected void fireConnectionEvent(NCWConnectionEvent event)
  {
    NCWConnectionListener listener = null;
    Iterator i = _connectionListeners.iterator();
    while (i.hasNext())
    {
      listener = (NCWConnectionListener) i.next();
      listener.connectionEvent(event);
    }
  }

  public com.velvedex.ncw.NCWReport getReport(NCWReportRequest reportRequest)
  {
    NCWSimpleReport report = new NCWSimpleReport();
    NCWDataSource dataSource = null;
    Nova dataSourceContent = null;
    Nova content = null;
    // The container is named after the class in debug mode and carries a fixed label otherwise.
    if (Utility.debug())
      content = new Nova(this.getClass().getName());
    else
      content = new Nova("MSD Read Cloud");
    Iterator i = _readServers.iterator();
    while (i.hasNext())
    {
      dataSource = (NCWDataSource) i.next();
      NCWReport dataSourceReport = dataSource.getReport(reportRequest);

      dataSourceContent = dataSourceReport.getContent();
      content.addNova(dataSourceContent);
    }
    report.setContent(content);
    return report;
  }

}
