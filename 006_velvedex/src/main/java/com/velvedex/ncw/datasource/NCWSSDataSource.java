package com.velvedex.ncw.datasource;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReport;
import com.velvedex.ncw.datasource.cache.NCWResultsCache;
import com.velvedex.ncw.datasource.cache.NCWResultsCacheException;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfig;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.utility.NCWSimpleKey;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A single server datasource: one ObjectServer, the primary, with an optional backup that takes
 * over while the primary is down. Queries and updates go to the primary whenever it is available,
 * else to the backup. Cachable query results are kept in the results cache, and the OS
 * configuration (colours, conversions, users, ...) is resynchronized from the server in use.
 * <p>
 * Listeners hear CONNECTION_UP (-101) when the datasource becomes available, CONNECTION_DOWN
 * (-102) when neither server is, and READ_CONNECTION_DOWN (-104) when it fails over to the backup
 * or back to the primary.
 */
public class NCWSSDataSource implements NCWRelationalDataSource, NCWFailoverDataSource,
        NCWConnectionListener, NCWConnectionEventDispatcher, NCWMSDataSourceStates
{
    protected String _name = null;

    protected boolean _enabled = true;

    protected NCWConnection _primaryConnection = null;

    protected NCWConnection _failoverConnection = null;

    protected NCWOSConfig _osConfig = new NCWOSConfig();

    protected NCWResultsCache _resultsCache = new NCWResultsCache();

    protected List _connectionListeners = Collections.synchronizedList(new ArrayList());

    protected int _state = CONNECTION_WAIT;

    protected boolean _failoverBroughtUp = false;

    public NCWSSDataSource()
    {
        _osConfig.setDataSource(this);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    public void setPrimaryConnection(NCWConnection connection) throws NullPointerException
    {
        if (connection == null)
        {
            throw new NullPointerException();
        }
        _primaryConnection = connection;
    }

    public void setFailoverConnection(NCWConnection connection)
    {
        _failoverConnection = connection;
    }

    public NCWResultsCache getResultsCache()
    {
        return _resultsCache;
    }

    public NCWDataSourceConfig getDataSourceConfig()
    {
        return _osConfig;
    }

    public int getFailoverState()
    {
        return _state;
    }

    public synchronized boolean isInAvailable()
    {
        return _state == PRIMARY_AVAILABLE || _state == FAILED_OVER;
    }

    /**
     * The primary while it is available, else the backup while it is, else null.
     */
    protected synchronized NCWConnection getCurrentConnection()
    {
        if (_state == PRIMARY_AVAILABLE)
        {
            return _primaryConnection;
        }
        return _state == FAILED_OVER ? _failoverConnection : null;
    }

    protected NCWConnection getAvailableConnection() throws NCWDataSourceException
    {
        NCWConnection connection = getCurrentConnection();

        if (connection == null)
        {
            throw new NCWDataSourceException("Datasource " + getName() + " is not available.");
        }
        return connection;
    }

    /**
     * Starts connecting to the primary; the backup is brought up once the primary has answered,
     * up or not, so that the datasource starts on the primary when it can.
     */
    public void bringUp()
    {
        LogFile.println("Bringing up datasource " + getName() + ".");

        _resultsCache.setDataSource(this);
        addConnectionListener(_resultsCache);
        _osConfig.setDataSource(this);
        addConnectionListener(_osConfig);

        _primaryConnection.addConnectionListener(this);
        if (_primaryConnection.isEnabled())
        {
            _primaryConnection.bringUp();
        }
        else
        {
            tryBringUpFailover();
        }
    }

    protected synchronized void tryBringUpFailover()
    {
        if (_failoverConnection != null && !_failoverBroughtUp)
        {
            _failoverBroughtUp = true;
            _failoverConnection.addConnectionListener(this);
            if (_failoverConnection.isEnabled())
            {
                _failoverConnection.bringUp();
            }
        }
    }

    public void shutDown()
    {
    }

    /**
     * A connection went up or down: the datasource uses the primary if it is available, else the
     * backup, and tells its listeners when that changes.
     */
    public void connectionEvent(NCWConnectionEvent connectionEvent)
    {
        int event = 0;

        if (connectionEvent.getSource() == _primaryConnection)
        {
            tryBringUpFailover();
        }

        synchronized (this)
        {
            int state = CONNECTION_WAIT;

            if (_primaryConnection.isInAvailable())
            {
                state = PRIMARY_AVAILABLE;
            }
            else if (_failoverConnection != null && _failoverConnection.isInAvailable())
            {
                state = FAILED_OVER;
            }

            if (state != _state)
            {
                if (_state == CONNECTION_WAIT)
                {
                    event = NCWConnectionEvent.CONNECTION_UP;
                }
                else if (state == CONNECTION_WAIT)
                {
                    event = NCWConnectionEvent.CONNECTION_DOWN;
                }
                else
                {
                    event = NCWConnectionEvent.READ_CONNECTION_DOWN;
                }
                _state = state;
            }
        }

        if (event != 0)
        {
            Utility.monitor(0, "Single server datasource " + getName() + " is now "
                + NCWMSDataSourceStatesHelper.getDescriptorStateString(getFailoverState()) + ".");
            fireConnectionEvent(new NCWConnectionEvent(this, event));
        }
    }

    public void addConnectionListener(NCWConnectionListener listener)
    {
        if (listener != null && !_connectionListeners.contains(listener))
        {
            _connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(NCWConnectionListener listener)
    {
        _connectionListeners.remove(listener);
    }

    /**
     * An exception from one listener is logged and does not stop the others.
     */
    protected void fireConnectionEvent(NCWConnectionEvent event)
    {
        Object[] listeners = _connectionListeners.toArray();

        for (int i = 0; i < listeners.length; i++)
        {
            try
            {
                ((NCWConnectionListener) listeners[i]).connectionEvent(event);
            }
            catch (Throwable Th)
            {
                Utility.printStackTrace(Th);
            }
        }
    }

    /**
     * A cachable SQL query is answered from the results cache while its result there is current;
     * otherwise the result is read from the server and, when the query succeeded, cached.
     */
    public NCWResult doQuery(NCWQueryRequest query) throws NCWDataSourceException, NCWUnknownQueryTypeException
    {
        NCWConnection connection = getAvailableConnection();

        if (!_resultsCache.isEnabled() || !query.getResultOptions().isCachable()
            || !(query instanceof NCWSimpleSQLQueryRequest))
        {
            return connection.doQuery(query);
        }

        NCWSimpleKey key = new NCWSimpleKey(((NCWSimpleSQLQueryRequest) query).getSQL());
        NCWResult result = null;

        try
        {
            result = _resultsCache.getResults(key);
            if (result == null)
            {
                result = connection.doQuery(query);
                if (result != null && result.getStatus() == 0)
                {
                    _resultsCache.storeResults(key, result);
                }
            }
        }
        catch (NCWResultsCacheException e)
        {
            Utility.printStackTrace(e);
            result = connection.doQuery(query);
        }
        return result;
    }

    /**
     * Status 1 when the datasource is not available. The row ids of a tool's parameters are the
     * server's own here, so they go into the tool's SQL as they are, in parameter order.
     */
    public NCWUpdateResponse doUpdate(NCWUpdateRequest updateRequest) throws NCWDataSourceException
    {
        NCWConnection connection = getCurrentConnection();

        if (connection == null)
        {
            return new NCWUpdateResponse(1);
        }
        if (updateRequest instanceof NCWSQLToolUpdateRequest)
        {
            Map params = ((NCWSQLToolUpdateRequest) updateRequest).getToolUpdateParams();
            List rowIds = new ArrayList();

            for (int i = 0; params != null && i < params.size(); i++)
            {
                rowIds.add(((NCWToolUpdateRowIDParam) params.get(new Integer(i))).getRowIdentifiers());
            }
            ((NCWSQLToolUpdateRequest) updateRequest).setRowIdList(rowIds);
        }
        return connection.doUpdate(updateRequest);
    }

    public NCWAuthenticationResponse authenticate(NCWDataSourceCredentials credentials)
    {
        NCWConnection connection = getCurrentConnection();

        if (connection == null)
        {
            NCWAuthenticationResponse response = new NCWAuthenticationResponse();
            response.setAuthenticated(false);
            return response;
        }
        return connection.authenticate(credentials);
    }

    public NCWFieldDes getFieldDescriptor(NCWFieldAddress address) throws NullPointerException, IllegalArgumentException
    {
        NCWConnection connection = getCurrentConnection();

        return connection == null ? null : connection.getFieldDescriptor(address);
    }

    public String[] getFieldNames(NCWTableReference tableRef) throws NullPointerException, IllegalArgumentException, NCWDataSourceException
    {
        return getAvailableConnection().getFieldNames(tableRef);
    }

    public boolean fieldExists(NCWFieldAddress address)
    {
        NCWConnection connection = getCurrentConnection();

        return connection != null && connection.fieldExists(address);
    }

    public String getVersionInfo()
    {
        NCWConnection connection = getCurrentConnection();

        return connection == null ? "unknown" : connection.getVersionInfo();
    }

    public NCWReport getReport(NCWReportRequest reportRequest)
    {
        NCWSimpleReport report = new NCWSimpleReport();
        Nova content = new Nova(Utility.debug() ? getClass().getName() : "ObjectServer");
        NCWConnection current = getCurrentConnection();

        content.setProperty("Name", getName());
        content.setProperty("Status", NCWMSDataSourceStatesHelper.getDescriptorStateString(getFailoverState()));
        content.setProperty("Enabled", isEnabled() ? "true" : "false");
        addConnectionReport(content, "Primary Connection", _primaryConnection, reportRequest);
        addConnectionReport(content, "Secondary Connection", _failoverConnection, reportRequest);
        if (current != null)
        {
            content.setProperty("Current Connection", current == _primaryConnection ? "Primary" : "Secondary");
        }
        content.addNova(_osConfig.getReport(reportRequest).getContent());
        content.addNova(_resultsCache.getReport(reportRequest).getContent());

        report.setContent(content);
        return report;
    }

    protected void addConnectionReport(Nova content, String title, NCWConnection connection, NCWReportRequest reportRequest)
    {
        if (connection == null)
        {
            content.setProperty(title, "null");
            return;
        }
        Nova connectionNova = new Nova(title);
        connectionNova.addNova(connection.getReport(reportRequest).getContent());
        content.addNova(connectionNova);
    }
}
