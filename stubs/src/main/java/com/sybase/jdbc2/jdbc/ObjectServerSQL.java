/*
 * Part of the stand-in for the Sybase jConnect JDBC driver (see SybDriver): the connection,
 * statements and result sets the driver gives out. They hand the SQL on to the HSQLDB event
 * database and translate only what HSQLDB does not take as the real server does:
 * - string literals in single or double quotes with backslash escapes (\' \\ \n), sent on in
 *   HSQLDB's form;
 * - column names, which the schema keeps in mixed case (Serial, Severity, ...), quoted;
 * - several statements separated by ";" in one call;
 * - the server's own statements: "show props", "get prop Name", "show restriction filter user
 *   'name' on db.table", "password 'user','new'" and "password 'user','old','new'",
 *   "sync table db.table" (nothing to synchronize on one server) and "describe db.table" (the
 *   columns of a table: name, type code 0 integer, 1 time, 2 string, and length);
 * - the aggregate dist(column, value), the number of rows whose column has the value;
 * - lost or refused connections, reported as the real driver does (JZ006);
 * - varchar values shorter than their column, which carry one trailing terminator character as
 *   the program's query workers expect (see NCWConnectionRequestWorker.getRow).
 */
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ObjectServerSQL implements InvocationHandler
{
    private static final String PROPS =
        "select \"Name\", \"Type\", \"Description\", \"BoolValue\", \"IntValue\", \"StringValue\" from standin.props";

    private static final Pattern SHOW_PROPS = Pattern.compile("(?is)\\s*show\\s+props\\s*");
    private static final Pattern GET_PROP = Pattern.compile("(?is)\\s*get\\s+prop\\s+(\\w+)\\s*");
    private static final Pattern RESTRICTION = Pattern.compile("(?is)\\s*show\\s+restriction\\s+filter\\s+user\\s+'.*'\\s+on\\s+[\\w.]+\\s*");
    private static final Pattern PASSWORD = Pattern.compile("(?is)\\s*password\\s+'.*'\\s*");
    private static final Pattern SYNC = Pattern.compile("(?is)\\s*sync\\s+table\\s+[\\w.]+\\s*");
    private static final Pattern DESCRIBE = Pattern.compile("(?is)\\s*describe\\s+(\\w+)\\.(\\w+)\\s*");
    private static final Pattern DIST = Pattern.compile("(?i)\\bdist\\(\\s*([^,()]+?)\\s*,\\s*([^,()]+?)\\s*\\)");

    private final Object _target;
    private final Connection _hsql;
    /** Lower case column name to column name; shared by a connection and its statements. */
    private final Map _columns;
    private final List _prepared = new ArrayList();
    private ResultSet _result;
    private int _updateCount = -1;

    ObjectServerSQL(Object target, Connection hsql)
    {
        this(target, hsql, new HashMap());
    }

    private ObjectServerSQL(Object target, Connection hsql, Map columns)
    {
        _target = target;
        _hsql = hsql;
        _columns = columns;
    }

    private Object wrap(Class type, Object target)
    {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, new ObjectServerSQL(target, _hsql, _columns));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        int count = args == null ? 0 : args.length;
        boolean statement = _target instanceof Statement && !(_target instanceof PreparedStatement);

        if (_target instanceof Connection && name.equals("createStatement") && count == 0)
        {
            return wrap(Statement.class, _hsql.createStatement());
        }
        if (_target instanceof Connection && name.equals("prepareStatement"))
        {
            List statements = split((String) args[0]);
            args[0] = statements.isEmpty() ? args[0] : ((Object[]) statements.get(0))[1];
        }
        if (statement && count == 1 && args[0] instanceof String
            && (name.equals("executeQuery") || name.equals("execute") || name.equals("executeUpdate")))
        {
            run((String) args[0]);
            if (name.equals("executeQuery"))
            {
                return _result;
            }
            return name.equals("execute") ? (Object) Boolean.valueOf(_result != null) : (Object) Integer.valueOf(_updateCount);
        }
        if (statement && name.equals("getResultSet"))
        {
            return _result;
        }
        if (statement && name.equals("getUpdateCount"))
        {
            return Integer.valueOf(_updateCount);
        }
        if (statement && name.equals("close"))
        {
            closePrepared();
        }
        try
        {
            Object value = method.invoke(_target, args);
            if (_target instanceof ResultSet && count == 1 && args[0] instanceof Integer
                && (name.equals("getObject") || name.equals("getString")))
            {
                return terminate(value, ((Integer) args[0]).intValue());
            }
            if (value instanceof PreparedStatement && _target instanceof Connection)
            {
                return wrap(PreparedStatement.class, value);
            }
            return value instanceof ResultSet && _target instanceof Statement ? wrap(ResultSet.class, value) : value;
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof SQLException ? translate((SQLException) e.getCause()) : e.getCause();
        }
    }

    static SQLException translate(SQLException e)
    {
        String state = e.getSQLState();

        if (state != null && state.startsWith("08"))
        {
            return new SQLException("JZ006: Caught IOException: " + e.getMessage(), "JZ006", e.getErrorCode());
        }
        return e;
    }

    private Object terminate(Object value, int column) throws SQLException
    {
        if (value instanceof String)
        {
            ResultSetMetaData md = ((ResultSet) _target).getMetaData();
            int type = md.getColumnType(column);

            if ((type == Types.VARCHAR || type == Types.LONGVARCHAR) && ((String) value).length() < md.getColumnDisplaySize(column))
            {
                return value + "\0";
            }
        }
        return value;
    }

    private void run(String sql) throws SQLException
    {
        closePrepared();
        _result = null;
        _updateCount = -1;
        try
        {
            List statements = split(sql);
            for (int i = 0; i < statements.size(); i++)
            {
                Object[] statement = (Object[]) statements.get(i);
                execute((String) statement[0], (String) statement[1], (List) statement[2]);
            }
        }
        catch (SQLException e)
        {
            throw translate(e);
        }
    }

    private void execute(String raw, String sql, List literals) throws SQLException
    {
        Matcher m;
        _result = null;
        _updateCount = -1;

        if (SHOW_PROPS.matcher(raw).matches())
        {
            query(PROPS + " order by \"Name\"", new Object[0]);
        }
        else if ((m = GET_PROP.matcher(raw)).matches())
        {
            query(PROPS + " where \"Name\" = ?", new Object[] {m.group(1)});
        }
        else if (RESTRICTION.matcher(raw).matches())
        {
            query("select p.\"Restrict1\" || p.\"Restrict2\" || p.\"Restrict3\" || p.\"Restrict4\""
                + " from master.profiles p, master.names n"
                + " where p.\"UID\" = n.\"UID\" and p.\"HasRestriction\" = 1 and n.\"Name\" = ?", new Object[] {literals.get(0)});
        }
        else if (PASSWORD.matcher(raw).matches() && (literals.size() == 2 || literals.size() == 3))
        {
            PreparedStatement ps = prepare(literals.size() == 2
                ? "update master.names set \"Passwd\" = ? where \"Name\" = ?"
                : "update master.names set \"Passwd\" = ? where \"Name\" = ? and \"Passwd\" = ?");
            ps.setString(1, (String) literals.get(literals.size() - 1));
            ps.setString(2, (String) literals.get(0));
            if (literals.size() == 3)
            {
                ps.setString(3, (String) literals.get(1));
            }
            _updateCount = ps.executeUpdate();
            if (_updateCount == 0)
            {
                throw new SQLException("Password of user " + literals.get(0) + " not changed.");
            }
        }
        else if (SYNC.matcher(raw).matches())
        {
            _updateCount = 0;
        }
        else if ((m = DESCRIBE.matcher(raw)).matches())
        {
            query("select COLUMN_NAME, case DATA_TYPE when " + Types.INTEGER + " then 0 when " + Types.BIGINT + " then 1 else 2 end,"
                + " COLUMN_SIZE from INFORMATION_SCHEMA.SYSTEM_COLUMNS where TABLE_SCHEM = ? and TABLE_NAME = ? order by ORDINAL_POSITION",
                new Object[] {m.group(1).toUpperCase(), m.group(2).toUpperCase()});
        }
        else
        {
            Statement statement = (Statement) _target;
            if (statement.execute(DIST.matcher(sql).replaceAll("sum(case when $1 = $2 then 1 else 0 end)")))
            {
                _result = (ResultSet) wrap(ResultSet.class, statement.getResultSet());
            }
            else
            {
                _updateCount = statement.getUpdateCount();
            }
        }
    }

    private void query(String sql, Object[] values) throws SQLException
    {
        PreparedStatement ps = prepare(sql);
        for (int i = 0; i < values.length; i++)
        {
            ps.setObject(i + 1, values[i]);
        }
        _result = (ResultSet) wrap(ResultSet.class, ps.executeQuery());
    }

    private PreparedStatement prepare(String sql) throws SQLException
    {
        PreparedStatement ps = _hsql.prepareStatement(sql);
        _prepared.add(ps);
        return ps;
    }

    private void closePrepared() throws SQLException
    {
        for (int i = 0; i < _prepared.size(); i++)
        {
            ((PreparedStatement) _prepared.get(i)).close();
        }
        _prepared.clear();
    }

    /**
     * The statements of sql, each as {raw text, text for HSQLDB, values of its string literals}.
     */
    private List split(String sql) throws SQLException
    {
        List statements = new ArrayList();
        StringBuffer raw = new StringBuffer();
        StringBuffer out = new StringBuffer();
        List literals = new ArrayList();
        int i = 0;
        int n = sql.length();

        while (i <= n)
        {
            char c = i < n ? sql.charAt(i) : ';';
            if (c == '\'' || c == '"')
            {
                int start = i++;
                StringBuffer value = new StringBuffer();
                while (i < n)
                {
                    char d = sql.charAt(i++);
                    if (d == '\\' && i < n)
                    {
                        char e = sql.charAt(i++);
                        value.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
                    }
                    else if (d == c && i < n && sql.charAt(i) == c)
                    {
                        value.append(c);
                        i++;
                    }
                    else if (d == c)
                    {
                        break;
                    }
                    else
                    {
                        value.append(d);
                    }
                }
                raw.append(sql.substring(start, i));
                literals.add(value.toString());
                out.append('\'').append(value.toString().replaceAll("'", "''")).append('\'');
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int start = i;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'))
                {
                    i++;
                }
                String word = sql.substring(start, i);
                String column = (String) columns().get(word.toLowerCase());
                raw.append(word);
                out.append(column == null ? word : "\"" + column + "\"");
            }
            else if (c == ';')
            {
                if (raw.toString().trim().length() > 0)
                {
                    statements.add(new Object[] {raw.toString(), out.toString(), literals});
                }
                raw = new StringBuffer();
                out = new StringBuffer();
                literals = new ArrayList();
                i++;
            }
            else
            {
                raw.append(c);
                out.append(c);
                i++;
            }
        }
        return statements;
    }

    private Map columns() throws SQLException
    {
        synchronized (_columns)
        {
            if (_columns.isEmpty())
            {
                ResultSet rs = _hsql.createStatement().executeQuery(
                    "select distinct COLUMN_NAME from INFORMATION_SCHEMA.SYSTEM_COLUMNS where TABLE_SCHEM <> 'INFORMATION_SCHEMA'");
                while (rs.next())
                {
                    _columns.put(rs.getString(1).toLowerCase(), rs.getString(1));
                }
                rs.getStatement().close();
            }
            return _columns;
        }
    }
}
