/*
 * Part of the stand-in for the Sybase jConnect JDBC driver (see SybDriver): the event database
 * server it reaches. An HSQLDB server listening on 127.0.0.1 only, holding the alerts and master
 * tables of stubs/objectserver.sql (schema and seed data).
 *
 *   java com.sybase.jdbc2.jdbc.ObjectServerStandIn start PORT [SCRIPT]   serves until stopped
 *   java com.sybase.jdbc2.jdbc.ObjectServerStandIn stop PORT             stops the one on PORT
 *
 * Tests start and stop one in-process with start(port, script) and stop().
 */
package com.sybase.jdbc2.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.hsqldb.Server;
import org.hsqldb.ServerConstants;

public class ObjectServerStandIn
{
    static final String DATABASE = "os";

    private final Server _server = new Server();

    private ObjectServerStandIn()
    {
    }

    /** The account the stand-in itself uses inside HSQLDB (HSQLDB's default administrator). */
    static Properties internalAccount()
    {
        Properties account = new Properties();
        account.setProperty("user", "sa");
        account.setProperty("password", "");
        return account;
    }

    /**
     * Starts a server on 127.0.0.1:port with a new in-memory database filled by the script (SQL
     * statements, each ending with ";" at the end of a line; lines starting with "--" are
     * comments).
     */
    public static ObjectServerStandIn start(int port, File script) throws SQLException, IOException, InterruptedException
    {
        ObjectServerStandIn standIn = new ObjectServerStandIn();
        Server server = standIn._server;

        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setSilent(true);
        server.setNoSystemExit(true);
        server.setAddress("127.0.0.1");
        server.setPort(port);
        server.setDatabaseName(0, DATABASE);
        server.setDatabasePath(0, "mem:objectserver" + port);
        server.start();
        while (server.getState() == ServerConstants.SERVER_STATE_OPENING)
        {
            Thread.sleep(10);
        }
        if (server.getState() != ServerConstants.SERVER_STATE_ONLINE)
        {
            throw new IOException("Unable to serve on 127.0.0.1:" + port, server.getServerError());
        }
        Connection connection = connect(port);
        try
        {
            Statement statement = connection.createStatement();
            String[] statements = read(script).split(";[ \t\r]*\n");
            for (int i = 0; i < statements.length; i++)
            {
                String sql = statements[i].replaceAll("(?m)^\\s*--.*$", "").trim();
                if (sql.length() > 0)
                {
                    statement.execute(sql);
                }
            }
        }
        finally
        {
            connection.close();
        }
        return standIn;
    }

    private static Connection connect(int port) throws SQLException
    {
        return new org.hsqldb.jdbcDriver().connect("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/" + DATABASE, internalAccount());
    }

    private static String read(File file) throws IOException
    {
        StringBuffer text = new StringBuffer();
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try
        {
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                text.append(buffer, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        return text.append('\n').toString();
    }

    public int getPort()
    {
        return _server.getPort();
    }

    /** Stops serving and drops the database; open connections break. */
    public void stop() throws SQLException
    {
        connect(getPort()).createStatement().execute("SHUTDOWN");
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length >= 2 && args[0].equals("start"))
        {
            start(Integer.parseInt(args[1]), new File(args.length > 2 ? args[2] : "stubs/objectserver.sql"));
            System.out.println("ObjectServer stand-in serving on 127.0.0.1:" + args[1]);
        }
        else if (args.length == 2 && args[0].equals("stop"))
        {
            connect(Integer.parseInt(args[1])).createStatement().execute("SHUTDOWN");
        }
        else
        {
            System.err.println("usage: ObjectServerStandIn start PORT [SCRIPT] | stop PORT");
            System.exit(2);
        }
    }
}
