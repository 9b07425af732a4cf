/*
 * Stores byte values in HSQL tables, one table and one connection pool per namespace, with each
 * row addressed by a lower-cased path plus a key and a type. Rows of type "@store" act as
 * directory nodes linked through parent_id, and other rows hold values filed under a store's path.
 * setProperties must run first: it builds the pools and creates any missing tables, and every
 * other method looks the pool up by namespace and throws if none is found. Each operation borrows
 * a connection, runs its statements and hands the connection back in a finally block; put first
 * creates any missing store rows along the path.
 */
package com.velvedex.ncw.configstore;

import com.velvedex.wave.utility.LogFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class handle a pool of connections and some basic semantics
 * to ensure that they are not stealing others connection (the clear
 * up methods prevent leakage).
 *
 */
class HsqlAccessGateway implements StoreAccessGateway {

    /**
     * Type value that marks a row as a store node rather than a stored value; children selects
     * only these rows and keys selects everything else.
     */
    private static final String TYPE_STORE = "@store";

    /**
     * Static initialization block to load HSQL.
     */
    static {
	// Loading the driver class registers it with DriverManager; if it is absent, class
	// initialisation fails with a RuntimeException and the gateway cannot be used at all.
	try {
	    Class.forName("org.hsqldb.jdbcDriver");
	} catch (ClassNotFoundException cnfe) {
	    LogFile.println("HsqlAccessStore failure: " + cnfe.getMessage());
	    throw new RuntimeException(cnfe);
	}
    }

    /**
     * Connection settings for one namespace plus a stack of idle connections; getConnection and
     * returnConnection are synchronized on the pool so threads never take the same idle
     * connection.
     */
    private class DatabasePool {

	private String _url;
	private String _user;
	private String _password;
	private String _table;
	/**
	 * Idle connections only; a connection that has been handed out is not in this list until it is
	 * returned.
	 */
	private ArrayList _pool = new ArrayList();

	DatabasePool(String url, String user, String password, String table) {
	    _url      = url;
	    _user     = user;
	    _password = password;
	    _table    = table;
	}

	String getTable() {
	    return _table;
	}

	/**
	 * Reuses the most recently returned connection (LIFO) and opens a new one only when none is
	 * idle. A popped connection that reports itself closed is dropped and the method recurses, so
	 * it walks the stack until it finds an open one or the stack empties. The caller owns the
	 * connection until it passes it to returnConnection.
	 */
	synchronized Connection getConnection() throws SQLException {
	    Connection conn = null;

	    if (_pool.isEmpty()) {
		conn = DriverManager.getConnection(_url, _user, _password);
	    } else {
		conn = (Connection) _pool.remove(_pool.size() - 1);
		if (conn.isClosed()) {
		    conn = getConnection();
		}
	    }

	    return conn;
	}

	/**
	 * Null is ignored. The list has no size limit, so it grows to the largest number of
	 * connections that were out at the same time.
	 */
	synchronized void returnConnection(Connection conn) {
	    if (conn != null) {
		_pool.add(conn);
	    }
	}

	/**
	 * Closes the idle connections when the pool is collected, ignoring close errors; connections
	 * still lent out are not in the list and are not touched.
	 */
	protected void finalize() throws Throwable {

	    Iterator it = _pool.iterator();
	    while (it.hasNext()) {
		Connection conn = (Connection) it.next();

		try {
		    conn.close();
		} catch (SQLException sqle) {}

		it.remove();
	    }
	}
    }

    /**
     * Namespace name, matched case-sensitively, mapped to its DatabasePool.
     */
    private HashMap _pools = new HashMap();

    /**
     * A namespace is any key prefix before the first dot. For example, "cfg.url", "cfg.user",
     * "cfg.password" and "cfg.table" define namespace "cfg"; an absent property is passed on as
     * null. Each table is created before its pool is registered, so a createTable failure stops
     * the loop and leaves later namespaces unregistered. A repeated call replaces pools that have
     * the same namespace.
     */
    public void setProperties(Properties props)
	throws StoreAccessGatewayException {

	HashSet nameSpaces = new HashSet();
	Iterator it = props.keySet().iterator();
	while (it.hasNext()) {
	    String key = (String) it.next();
	    int index = key.indexOf('.');
	    // index > 0 skips keys with no dot and keys that start with a dot.
	    if (index > 0) {
		nameSpaces.add(key.substring(0, index));
	    }
	}

	// For each name-space found (assumed connection pool definition)
	Iterator it1 = nameSpaces.iterator();
	while (it1.hasNext()) {
	    String nameSpace = (String) it1.next();
	    String url       = props.getProperty(nameSpace + ".url");
	    String user      = props.getProperty(nameSpace + ".user");
	    String pwd       = props.getProperty(nameSpace + ".password");
	    String table     = props.getProperty(nameSpace + ".table");

	    DatabasePool pool = new DatabasePool(url, user, pwd, table);
	    createTable(pool);
	    _pools.put(nameSpace, pool);
	}
    }

    /**
     * The subquery finds the store row at pathName, and the outer query returns the key (the
     * lower-cased last path element, set by createStore) of each store row whose parent is that
     * row. If no store exists at the path, the subquery yields NULL, nothing matches and the array
     * is empty.
     */
    public String[] children(String nameSpace, String pathName)
	throws StoreAccessGatewayException {

	ArrayList results = new ArrayList();

	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();

	String sql =
	    " select key from " + table +
	    " where parent_id = " +
	    "		(select id from " + table +
	    " 		where path = ? and type = ?)" +
	    " and type = ?";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    // Paths are always stored lower-cased, so callers may pass any case.
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, TYPE_STORE);
	    stmt.setString(3, TYPE_STORE);

	    rset = stmt.executeQuery();
	    while (rset.next()) {
		results.add(rset.getString("key"));
	    }

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}

	return (String[]) results.toArray(new String[results.size()]);
    }

    public StoreObjectKey[] keys(String nameSpace, String pathName)
	throws StoreAccessGatewayException {

	ArrayList results = new ArrayList();

	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();

	String sql =
	    " select * from " + table +
	    " where parent_id = " +
	    "		(select id from " + table +
	    " 		where path = ? and type = ?)" +
	    " and type != ?";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, TYPE_STORE);
	    stmt.setString(3, TYPE_STORE);

	    rset = stmt.executeQuery();
	    while (rset.next()) {
		results.add(new StoreObjectKey(nameSpace.toLowerCase(),
					       rset.getString("path"),
					       rset.getString("key"),
					       rset.getString("type")));
	    }

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}

	return (StoreObjectKey[]) results.toArray(new StoreObjectKey[results.size()]);
    }

    /**
     * Returns the stored bytes, or null when no row matches. Only the path is lower-cased; key and
     * type must match exactly. The unique (path, key, type) constraint allows at most one row.
     */
    public byte[] get(String nameSpace, String pathName, String key, String type)
	throws StoreAccessGatewayException {

	byte[] result = null;

	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();

	String sql =
	    " select value from " + table +
	    " where path = ? " +
	    " and 	key = ? " +
	    " and 	type = ?";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, key);
	    stmt.setString(3, type);

	    rset = stmt.executeQuery();
	    if (rset.next()) {
		result = rset.getBytes("value");
	    }
	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}

	return result;
    }

    /**
     * Updates the existing row and inserts a new one when no row
     * was updated.
     */
    public void put(String nameSpace, String pathName,
		    String key, String type, byte[] b)
	throws StoreAccessGatewayException{

	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();
	// Creates the store row and every missing ancestor before writing, and gives the parent_id for
	// a new value row.
	int storeId = createAndGetStoreId(pool, pathName);

	String sqlUpdate =
	    " update " + table + " set value = ?, modified = 'now' " +
	    " where path = ? " +
	    " and 	key = ? " +
	    " and 	type = ?";

	String sqlInsert =
	    " insert into " + table + " (parent_id, path, key, type, value) " +
	    " values " + " (?, ?, ?, ?, ?)";

	Connection conn    = null;
	PreparedStatement istmt = null;
	PreparedStatement ustmt = null;

	try {
	    conn = pool.getConnection();

	    ustmt = conn.prepareStatement(sqlUpdate);
	    ustmt.setBytes(1, b);
	    ustmt.setString(2, pathName.toLowerCase());
	    ustmt.setString(3, key);
	    ustmt.setString(4, type);

	    // A count of zero means no row exists yet for this path, key and type, so a new one is
	    // inserted under the store's id.
	    int count = ustmt.executeUpdate();
	    if (count == 0) {
		istmt = conn.prepareStatement(sqlInsert);
		istmt.setInt(1, storeId);
		istmt.setString(2, pathName.toLowerCase());
		istmt.setString(3, key);
		istmt.setString(4, type);
		istmt.setBytes(5, b);
		istmt.executeUpdate();
	    }

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (ustmt != null) {
		try { ustmt.close(); } catch (SQLException sqle) {}
	    }

	    if (istmt != null) {
		try { istmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}
    }

    /**
     * Deletes the store's own row and values (path equal) and every row of any descendant store
     * (path under the prefix). Deleting rows that do not exist is not an error.
     */
    public void removeStore(String nameSpace, String pathName)
	throws StoreAccessGatewayException {
	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();

	String sql =
	    " delete from " + table +
	    " where path = ? or path like ? escape '\\' ";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    // Removes the store row itself and every row under "path/"; "_" and "%" in the path are
	    // escaped so they match literally.
	    String prefix = pathName.toLowerCase();
	    // The trailing slash keeps "/a/b" from also matching the sibling "/a/bc"; the pattern
	    // becomes "/a/b/%".
	    if (!prefix.endsWith("/")) {
		prefix = prefix + "/";
	    }
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, escapeLike(prefix) + "%");

	    stmt.executeUpdate();

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}
    }

    /**
     * Deletes a single value row; the store row stays even when this was its last value, and a
     * missing row is not an error.
     */
    public void remove(String nameSpace, String pathName, String key, String type)
	throws StoreAccessGatewayException {

	DatabasePool pool = getDatabasePool(nameSpace);
	String table = pool.getTable();

	String sql =
	    " delete from " + table +
	    " where path = ? " +
	    " and 	key = ? " +
	    " and 	type = ?";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, key);
	    stmt.setString(3, type);

	    stmt.executeUpdate();

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}


    }

    /**
     * Walks up the path until it finds an existing store or reaches "/", then creates rows on the
     * way back down. For example, with an empty table, "/a/b/" asks for "/a/", which asks for "/";
     * the root is created with parent_id -1, then "/a/" under the root's id, then "/a/b/" under
     * the id of "/a/".
     */
    private int createAndGetStoreId(DatabasePool pool, String pathName)
	throws StoreAccessGatewayException {

	int storeId = getStoreId(pool, pathName);
	if (storeId < 0) {
	    int parentId = -1;
	    if (!pathName.equals("/")) {
		String parent = getParentPath(pathName);
		parentId = createAndGetStoreId(pool, parent);
	    }

	    storeId = createStore(pool, pathName, parentId);
	}

	return storeId;
    }

    /**
     * Puts a backslash before each backslash, "_" and "%" to match the escape '\\' clause in
     * removeStore, so "/a_b/" becomes "/a\_b/".
     */
    private String escapeLike(String s) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '\\' || c == '_' || c == '%') {
		sb.append('\\');
	    }
	    sb.append(c);
	}
	return sb.toString();
    }

    private String getName(String pathName) {
	if (pathName.equals("/")) {
	    return "@ROOT";
	}

	File parser = new File(pathName);
	return parser.getName();
    }

    /**
     * Rebuilds the path from every element except the last, always with a leading and a trailing
     * slash: "/a/b/" gives "/a/", "/a/" gives "/", and a path with no elements gives "/".
     */
    private String getParentPath(String pathName) {
	if (pathName.equals("/")) {
	    return "/";
	}

	StringBuffer sb  = new StringBuffer("/");
	StringTokenizer st = new StringTokenizer(pathName, "/");
	int pathItems = st.countTokens() - 1;
	int i = 0;

	while ((i < pathItems) && (st.hasMoreTokens())) {
	    sb.append(st.nextToken());
	    sb.append("/");
	    i++;
	}

	return sb.toString();
    }

    /**
     * Returns -1 when no store row exists at the path, which createAndGetStoreId uses as its
     * "create it" signal.
     */
    private int getStoreId(DatabasePool pool, String pathName)
	throws StoreAccessGatewayException {

	String table = pool.getTable();
	int storeId = -1;

	String sql =
	    " select id from " + table +
	    " where path = ? " +
	    " and type = ? ";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, pathName.toLowerCase());
	    stmt.setString(2, TYPE_STORE);

	    rset = stmt.executeQuery();
	    if (rset.next()) {
		storeId = rset.getInt("id");
	    }

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}

	return storeId;
    }

    /**
     * Inserts a store row whose key is the lower-cased last path element and whose value holds the
     * path's bytes in the platform default charset, because the value column is not null.
     */
    private int createStore(DatabasePool pool, String pathName, int parentId)
	throws StoreAccessGatewayException {

	String table = pool.getTable();

	String sql =
	    " insert into " + table + " (parent_id, path, key, type, value) " +
	    " values " + " (?, ?, ?, ?, ?)";

	Connection conn    = null;
	PreparedStatement stmt = null;
	ResultSet         rset = null;

	try {
	    conn = pool.getConnection();
	    stmt = conn.prepareStatement(sql);
	    stmt.setInt(1, parentId);
	    // The path is stored lower-cased, matching the lower-cased search in getStoreId below.
	    stmt.setString(2, pathName.toLowerCase());
	    stmt.setString(3, getName(pathName).toLowerCase());
	    stmt.setString(4, TYPE_STORE);
	    stmt.setBytes(5, pathName.getBytes());

	    stmt.executeUpdate();

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}

	// The insert does not return the generated identity, so the id is read back by looking the
	// path up again.
	return getStoreId(pool, pathName);
    }

    /**
     * Throws for any namespace that setProperties did not register; the lookup is exact and
     * case-sensitive.
     */
    private DatabasePool getDatabasePool(String nameSpace)
	throws StoreAccessGatewayException {

	DatabasePool pool = (DatabasePool) _pools.get(nameSpace);
	if (pool == null) {
	    throw new StoreAccessGatewayException(
		"No database definition for namespace - " + nameSpace);
	}

	return pool;
    }

    private void createTable(DatabasePool pool)
	throws StoreAccessGatewayException {

	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;

	try {
	    boolean exists = false;

	    String table = pool.getTable();
	    conn = pool.getConnection();

	    // With every filter null the metadata lists all tables, and the name is compared
	    // case-insensitively because the database may report it in a different case.
	    rset = conn.getMetaData().getTables(null, null, null, null);
	    while (rset.next()) {
		String tn = rset.getString("TABLE_NAME");
		if (tn != null && tn.equalsIgnoreCase(table)) {
		    exists = true;
		    break;
		}
	    }

	    // The unique (path, key, type) constraint is what lets get read only the first row; a
	    // "cached" table keeps its rows on disk rather than holding them all in memory.
	    if (!exists) {
		// parent_id: -1 indicates root
		// path:      "/" indicates root
		String sqlCreateTable =
		    " create cached table " + table + " (" +
		    " id int not null identity, " +
		    " parent_id int not null, " +
		    " path varchar not null, " +
		    " type varchar not null, " +
		    " key varchar not null, " +
		    " value binary not null, " +
		    " modified timestamp default 'now', " +
		    " unique (path, key, type) " +
		    " )";

		stmt = conn.createStatement();
		stmt.executeUpdate(sqlCreateTable);
	    }

	} catch (SQLException sqle) {
	    throw new StoreAccessGatewayException(sqle);
	} finally {
	    if (rset != null) {
		try { rset.close(); } catch (SQLException sqle) {}
	    }

	    if (stmt != null) {
		try { stmt.close(); } catch (SQLException sqle) {}
	    }

	    if (conn != null) {
		pool.returnConnection(conn);
	    }
	}
    }
}
