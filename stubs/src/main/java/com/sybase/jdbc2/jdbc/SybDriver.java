/*
 * Stand-in for the Sybase jConnect JDBC driver (com.sybase.jdbc2.jdbc.SybDriver), which no
 * registry serves. It reaches the event database replacement (an HSQLDB server started by
 * ObjectServerStandIn) at the host and port of a "jdbc:sybase:Tds:host:port" URL, signs the user
 * on against master.names and hands the SQL on (see ObjectServerSQL).
 */
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver
{
    static final String PREFIX = "jdbc:sybase:Tds:";

    static
    {
        try
        {
            DriverManager.registerDriver(new SybDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The protocol version the real driver should speak; the stand-in speaks one only, so the
     * version asked for changes nothing.
     */
    public void setVersion(int version)
    {
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * Connects to the HSQLDB server at host:port and checks the properties user and password
     * against master.names. Lost or refused connections are reported as the real driver does,
     * with messages starting "JZ006", a failed sign-on with "JZ00L: Login failed.".
     */
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String user = info.getProperty("user", "");
        String password = info.getProperty("password", "");
        Connection hsql;
        try
        {
            hsql = new org.hsqldb.jdbcDriver().connect(
                "jdbc:hsqldb:hsql://" + url.substring(PREFIX.length()) + "/" + ObjectServerStandIn.DATABASE,
                ObjectServerStandIn.internalAccount());
        }
        catch (SQLException e)
        {
            throw ObjectServerSQL.translate(e);
        }
        boolean signedOn = false;
        try
        {
            PreparedStatement ps = hsql.prepareStatement("select \"Passwd\" from master.names where \"Name\" = ?");
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            signedOn = rs.next() && password.equals(rs.getString(1));
            ps.close();
        }
        finally
        {
            if (!signedOn)
            {
                hsql.close();
            }
        }
        if (!signedOn)
        {
            throw new SQLException("JZ00L: Login failed. User " + user + " was refused.", "JZ00L");
        }
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
            new ObjectServerSQL(hsql, hsql));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[] {new DriverPropertyInfo("user", info.getProperty("user")),
            new DriverPropertyInfo("password", info.getProperty("password"))};
    }

    public int getMajorVersion()
    {
        return 5;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
