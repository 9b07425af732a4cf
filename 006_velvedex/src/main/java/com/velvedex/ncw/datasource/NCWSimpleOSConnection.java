/*
 * Holds the settings one database connection needs and hands them to request workers. These
 * settings are credentials, a definition that supplies host and port, a JDBC Connection and a
 * timeout. getOSConnectionProperties builds the driver Properties by calling five overridable add
 * hooks in a fixed order. initWorkers passes the connection and timeout current at that moment to
 * each new worker, so both must be set first. Later calls to setConnection or setConnectionTimeout
 * change only this object's fields. SQL errors are sorted by message prefix: some reach the
 * subclass's handleConnectionFailed, the rest are only logged.
 */
package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.definition.NCWOSDefinition;
import com.velvedex.wave.utility.Utility;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * ObjectServer connection component.
 */

public abstract class NCWSimpleOSConnection
{

    /*
     * OSConnection properties
     */
    protected NCWDataSourceCredentials _credentials = new NCWDataSourceCredentials();
    /**
     * Stays null until setOSDefinition is called, and addRemoteHostProps and getConnectionUrl
     * dereference it, so it must be set before properties or the URL are built.
     */
    protected NCWOSDefinition _osDefinition = null;

    /*
     * Connection
     */
    protected Connection _connection = null;
    /**
     * Defaults to 30, and the setter keeps it above 4.
     */
    int _connectionTimeout = 30;
    /**
     * These workers stay null until initWorkers creates them.
     */
    protected NCWSimpleSQLQueryConnectionRequestWorker _sQLQueryConnectionRequestWorker = null;
    protected NCWMonitorBoxQueryConnectionRequestWorker _monitorBoxQueryConnectionRequestWorker = null;

    protected NCWSimpleSQLUpdateConnectionRequestWorker _sQLUpdateConnectionRequestWorker = null;
    /**
     * initWorkers does not create this worker; it is only ever assigned through its setter.
     */
    protected NCWConnectionMetaDataWorker _connectionMetaDataWorker = null;

    public NCWSimpleOSConnection()
    {
    }

    /**
     * Getter for {@link #_connectionTimeout}
     */
    public int getConnectionTimeout()
    {
        return _connectionTimeout;
    }

    /**
     * Setter for {@link #_connectionTimeout}
     */
    public void setConnectionTimeout(int connectionTimeout)
    {
        // Zero, negative values and 4 are silently ignored and the previous value stays;
        // setConnectionTimeout(3) on a new object leaves 30.
        if (connectionTimeout > 4)
        {
            _connectionTimeout = connectionTimeout;
        }
    }

    /**
     * Getter for {@link #_sQLUpdateConnectionRequestWorker}
     */
    protected NCWSimpleSQLUpdateConnectionRequestWorker getSQLUpdateConnectionRequestWorker()
    {
        return _sQLUpdateConnectionRequestWorker;
    }

    /**
     * Setter for {@link #_sQLUpdateConnectionRequestWorker}
     */
    protected void setSQLUpdateConnectionRequestWorker(NCWSimpleSQLUpdateConnectionRequestWorker worker)
    {
        _sQLUpdateConnectionRequestWorker = worker;
    }

    /**
     * Getter for {@link #_sQLQueryConnectionRequestWorker}
     */
    protected NCWSimpleSQLQueryConnectionRequestWorker getSQLQueryConnectionRequestWorker()
    {
        return _sQLQueryConnectionRequestWorker;
    }

    /**
     * Setter for {@link #_sQLQueryConnectionRequestWorker}
     */
    protected void setSQLQueryConnectionRequestWorker(NCWSimpleSQLQueryConnectionRequestWorker worker)
    {
        _sQLQueryConnectionRequestWorker = worker;
    }

    /**
     * Setter for {@link #_monitorBoxQueryConnectionRequestWorker}
     */
    protected void setMonitorBoxQueryConnectionRequestWorker(NCWMonitorBoxQueryConnectionRequestWorker worker)
    {
        _monitorBoxQueryConnectionRequestWorker = worker;
    }

    /**
     * Getter for {@link #_monitorBoxQueryConnectionRequestWorker}
     */
    protected NCWMonitorBoxQueryConnectionRequestWorker getMonitorBoxQueryConnectionRequestWorker()
    {
        return _monitorBoxQueryConnectionRequestWorker;
    }

    /*
     * getter
     */
    protected NCWConnectionMetaDataWorker getConnectionMetaDataWorker()
    {
        return _connectionMetaDataWorker;
    }

    /*
     * Setter
     */
    protected void setConnectionMetaDataWorker(NCWConnectionMetaDataWorker connectionMetaDataWorker)
    {
        _connectionMetaDataWorker = connectionMetaDataWorker;
    }

    /**
     * Each call replaces all three workers with new ones. getConnection() may still be null here
     * if no connection was set, and the worker then receives null.
     */
    protected void initWorkers()
    {
        setSQLQueryConnectionRequestWorker(new NCWSimpleSQLQueryConnectionRequestWorker());
        getSQLQueryConnectionRequestWorker().setConnection(getConnection());
        getSQLQueryConnectionRequestWorker().setConnectionTimeout(getConnectionTimeout());

        setSQLUpdateConnectionRequestWorker(new NCWSimpleSQLUpdateConnectionRequestWorker());
        getSQLUpdateConnectionRequestWorker().setConnection(getConnection());
        getSQLUpdateConnectionRequestWorker().setConnectionTimeout(getConnectionTimeout());

        setMonitorBoxQueryConnectionRequestWorker(new NCWMonitorBoxQueryConnectionRequestWorker());
        getMonitorBoxQueryConnectionRequestWorker().setConnection(getConnection());
        getMonitorBoxQueryConnectionRequestWorker().setConnectionTimeout(getConnectionTimeout());
    }

    /**
     * Called by handleSQLException only for messages starting with one of its two specific
     * prefixes.
     */
    protected abstract void handleConnectionFailed();

    protected void handleSQLException(SQLException SQLEx)
    {
        String message = SQLEx.getMessage();
        // The two specific prefixes are tested before the general "JZ" prefix. If the general test
        // came first, they would take the logging branch and handleConnectionFailed would never
        // run. A null message skips both tests.
        if (message != null && (message.startsWith("JZ006") || message.startsWith("JZ0C0")))
        {
            Utility.monitor(1, message);
            handleConnectionFailed();
        }
        else if (message != null && message.startsWith("JZ"))
        {
            // Other "JZ" messages get a stack trace and a monitor entry. Null or non-"JZ" messages
            // get only the stack trace below.
            Utility.printStackTrace(SQLEx);
            Utility.monitor(1, message);
        }
        else
        {
            Utility.printStackTrace(SQLEx);
        }
    }

    /**
     * Setter for {@link #_osDefinition}
     */
    public void setOSDefinition(NCWOSDefinition def)
        throws NullPointerException
    {
        // Rejecting null here makes the failure surface at assignment rather than later, inside
        // addRemoteHostProps.
        if (def == null)
        {
            throw new NullPointerException();
        }
        _osDefinition = def;
    }

    /**
     * Getter for {@link #_osDefinition}
     */
    public NCWOSDefinition getOSDefinition()
    {
        return _osDefinition;
    }

    /**
     * Sets {@link #_credentials}
     */
    public void setCredentials(NCWDataSourceCredentials cred)
    {
        // The assert runs only when assertions are enabled; otherwise null is stored and
        // addCredentialsProps later fails on isEncrypted().
        assert cred != null;
        _credentials = cred;
    }

    /**
     * Gets {@link #_credentials}
     */
    public NCWDataSourceCredentials getCredentials()
    {
        return _credentials;
    }

    /**
     * Gets a Properties object (for
     *  <code>java.sql.DriverManager.getConnection()</code>)
     * based on the {@link #_osDefinition}'s host and port and the given
     * credentials. Sub-classes may create presets. They can
     * get a populated props via this method and further add to it.
     */
    protected Properties getOSConnectionProperties(NCWDataSourceCredentials credentials)
    {
        // Later steps overwrite any key an earlier step set, and subclasses can add further keys
        // to the returned object.
        Properties props = new Properties();
        addRemoteHostProps(props);
        addCredentialsProps(props, credentials);
        addApplicationProps(props);
        addLocalInfoProps(props);
        addLocalizationProps(props);
        return props;
    }

    /**
     * Props for character encoding.
     */
    protected void addLocalizationProps(Properties props)
    {
        props.setProperty(
            "CHARSET",
            "utf8");
    }

    /**
     * Props for application identification.
     */
    protected void addApplicationProps(Properties props)
    {
        props.setProperty("APPLICATIONNAME", "WEBTOP");
    }

    /**
     * Getter for {@link #_connection}
     */
    protected Connection getConnection()
    {
        return _connection;
    }

    /**
     * Setter for {@link #_connection}
     */
    protected void setConnection(Connection conn)
    {
        _connection = conn;
    }

    protected void handleConnectingException(SQLException SQLEx)
    {
        String message = SQLEx.getMessage();
        // "Loginfail" (exact) and anything starting with "JZ00L: Login failed." both report bad
        // credentials with the URL. The exact refused-connection text reports an unreachable
        // server, and any other message, null included, is passed on unchanged.
        if ("Loginfail".equals(message))
        {
            Utility.monitor(
                1,
                new StringBuffer().append("BAD USERNAME/PASSWORD for ").append(getConnectionUrl()).toString());
        }
        else if (null != message && (message.startsWith("JZ00L: Login failed.")))
        {
            Utility.monitor(
                1,
                new StringBuffer().append("BAD USERNAME/PASSWORD for ").append(getConnectionUrl()).toString());
        }
        else if ("JZ006: Caught IOException: java.net.ConnectException: Connection refused".equals(message))
        {
            Utility.monitor(
                1,
                new StringBuffer().append("Unable to connect to ObjectServer ").append(getConnectionUrl()).toString());
        }
        else
        {
            Utility.monitor(1, message);
        }
    }

    /**
     * Props for the TDS version and the local host name.
     */
    protected void addLocalInfoProps(Properties props)
    {
        InetAddress inetLocalHost = null;
        String localHostName = null;
        // Set before the lookup so it is present even when the local host name cannot be resolved;
        // in that case HOSTNAME is simply left out.
        props.setProperty("TDS", "5.0");
        try
        {
            inetLocalHost = InetAddress.getLocalHost();
            localHostName = inetLocalHost.getHostName();
            props.setProperty("HOSTNAME", localHostName);
        }
        catch (UnknownHostException UHEx)
        {
            Utility.printStackTrace(UHEx);
        }
    }

    /*
     * Username and password from the given credentials; the encryption flag
     * is taken from {@link #_credentials}.
     */
    protected void addCredentialsProps(Properties props, NCWDataSourceCredentials credentials)
    {
        // This changes the caller's credentials object as well as props. The encryption flag is
        // copied from the base credentials before getPassword is read, so the flag is already in
        // place when the password is fetched.
        props.setProperty("user", credentials.getUserName());
        NCWDataSourceCredentials baseCredentials = getCredentials();
        credentials.setEncrypted(baseCredentials.isEncrypted());
        props.setProperty("password", credentials.getPassword());
    }

    /*
     * Host and port via {@link #_osDefinition}.
     */
    protected void addRemoteHostProps(Properties props)
    {
        props.setProperty("host", getOSDefinition().getHost());
        // The port goes in as a decimal string, so port 4100 becomes "4100".
        props.setProperty("port", Integer.toString(getOSDefinition().getPort()));
    }

    /**
     * jConnect driver name.
     */
    protected String getDriverName()
    {
        // Only the class name is returned; nothing shown here loads it.
        return "com.sybase.jdbc2.jdbc.SybDriver";
    }

    /**
     * jConnect driver address.
     */
    protected String getConnectionUrl()
    {
        // Host "db1" and port 4100 give "jdbc:sybase:Tds:db1:4100". handleConnectingException uses
        // this text in its messages.
        return new StringBuffer().append("jdbc:sybase:Tds:").append(getOSDefinition().getHost()).append(":").append(
            Integer.toString(
                getOSDefinition().getPort())).toString();
    }
}
