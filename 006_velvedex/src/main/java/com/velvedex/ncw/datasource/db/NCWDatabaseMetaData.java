/*
 * Adapts a connection to JDBC's DatabaseMetaData. getColumns runs a describe query through the
 * connection given to setNCWConnection and copies each returned row into a two-column
 * CachedRowSet. Every other interface method throws: SQLFeatureNotSupportedException via
 * unsupported(), or UnsupportedOperationException where the interface declares no SQLException.
 * setNCWConnection has to be called before getColumns. Each call asks the server again, and
 * nothing is kept between calls.
 */
package com.velvedex.ncw.datasource.db;

import com.velvedex.ncw.datasource.NCWConnection;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;

import java.sql.*;
import java.util.Iterator;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The database meta data of an NCWConnection. Only the columns of a table are known: the server
 * is asked for them through the connection ("describe database.table;", one row per column: its
 * name, its type code and its length), so the answer follows the connection across reconnects.
 * Everything else is unsupported.
 */
public class NCWDatabaseMetaData implements DatabaseMetaData
{
    /**
     * Null until setNCWConnection is called. Until then getColumns fails with the "Unable to
     * describe" SQLException, because the NullPointerException is raised inside its catch.
     */
    protected NCWConnection _connection = null;

    /**
     * Only stores the reference. The next getColumns call queries whichever connection was set
     * last, so swapping it redirects later lookups without building a new object.
     */
    public void setNCWConnection(NCWConnection connection)
    {
        _connection = connection;
    }

    /**
     * The columns of table tableNamePattern of database schemaPattern, in table order: column 1
     * holds the field name and column 2 its type code, as text. The catalog and column patterns
     * are not used.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        NCWSimpleSQLQueryResult result;
        // The cast sits inside the try, so a result of another type ends in the same SQLException
        // as a failed query, with the ClassCastException's message appended.
        try
        {
            // Example: schemaPattern "alerts" and tableNamePattern "status" send "describe
            // alerts.status;". The names are pasted in unchanged, so a null schema gives "describe
            // null.status;".
            result = (NCWSimpleSQLQueryResult) _connection.doQuery(
                new NCWSimpleSQLQueryRequest("describe " + schemaPattern + "." + tableNamePattern + ";"));
        }
        catch (Exception e)
        {
            // The cause's message is folded into the text, but the exception object itself is not
            // chained.
            throw new SQLException("Unable to describe " + schemaPattern + "." + tableNamePattern + ": " + e.getMessage());
        }
        // A query that runs but yields no result object becomes an SQLException rather than an
        // empty row set.
        if (result == null)
        {
            throw new SQLException("No description of " + schemaPattern + "." + tableNamePattern);
        }
        // A new row set is built on each call, so a returned set is independent of later calls.
        // RowSetProvider.newFactory() picks the platform's default RowSet implementation.
        CachedRowSet columns = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
        // The row set needs its meta data before rows can be inserted. The two VARCHAR columns
        // hold the name and the type code as text.
        metaData.setColumnCount(2);
        metaData.setColumnName(1, "COLUMN_NAME");
        metaData.setColumnType(1, Types.VARCHAR);
        // The name TYPE_NAME is kept although the value is the type code made into text by
        // String.valueOf: an Integer 3 becomes "3".
        metaData.setColumnName(2, "TYPE_NAME");
        metaData.setColumnType(2, Types.VARCHAR);
        columns.setMetaData(metaData);
        // Each element of the results list is taken to be one Object[] row per field. An empty
        // list leaves the row set empty rather than failing.
        for (Iterator i = result.getResultsList().iterator(); i.hasNext();)
        {
            // Only row[0] and row[1] are read, and the length in the third element is dropped. A
            // row shorter than two elements ends in an ArrayIndexOutOfBoundsException, not an
            // SQLException.
            Object[] row = (Object[]) i.next();
            columns.moveToInsertRow();
            // String.valueOf turns a null field into the text "null", not an SQL NULL.
            columns.updateString(1, String.valueOf(row[0]));
            columns.updateString(2, String.valueOf(row[1]));
            // insertRow adds the row built on the insert row. moveToCurrentRow then leaves the
            // insert row so the cursor can move again.
            columns.insertRow();
            columns.moveToCurrentRow();
            // Parks the cursor on the last row before the next moveToInsertRow.
            columns.last();
        }
        // Rewinds so a caller's loop of next() calls starts at the first described field. Left on
        // the last row, the first next() would find no more rows.
        columns.beforeFirst();
        return columns;
    }

    /**
     * Returns the exception instead of throwing it, so each caller can write throw unsupported()
     * and the compiler sees the method end without a return value. SQLFeatureNotSupportedException
     * is an SQLException, so callers catching SQLException see these too.
     */
    protected SQLException unsupported()
    {
        return new SQLFeatureNotSupportedException("Not supported by NCWDatabaseMetaData");
    }

    /**
     * From here to the end each method throws and none returns a value. Callers that probe
     * capabilities, such as these boolean questions, must expect SQLFeatureNotSupportedException
     * rather than false.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw unsupported(); }
    public boolean allTablesAreSelectable() throws SQLException { throw unsupported(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported(); }
    public boolean deletesAreDetected(int a) throws SQLException { throw unsupported(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported(); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported(); }
    /**
     * The ResultSet lookups other than getColumns are refused too, so attributes, best row
     * identifiers, keys and privileges cannot be read from this object.
     */
    public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { throw unsupported(); }
    public String getCatalogSeparator() throws SQLException { throw unsupported(); }
    public String getCatalogTerm() throws SQLException { throw unsupported(); }
    public ResultSet getCatalogs() throws SQLException { throw unsupported(); }
    public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
    public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    /**
     * No java.sql.Connection is handed out, and this class offers no getter for the NCWConnection
     * set above.
     */
    public Connection getConnection() throws SQLException { throw unsupported(); }
    public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { throw unsupported(); }
    /**
     * The server's version numbers are not reported: getDatabaseMajorVersion and
     * getDatabaseMinorVersion throw rather than return 0.
     */
    public int getDatabaseMajorVersion() throws SQLException { throw unsupported(); }
    public int getDatabaseMinorVersion() throws SQLException { throw unsupported(); }
    public String getDatabaseProductName() throws SQLException { throw unsupported(); }
    public String getDatabaseProductVersion() throws SQLException { throw unsupported(); }
    public int getDefaultTransactionIsolation() throws SQLException { throw unsupported(); }
    /**
     * DatabaseMetaData declares these two without throws SQLException, so they throw the unchecked
     * UnsupportedOperationException instead. A caller's catch of SQLException does not catch it.
     */
    public int getDriverMajorVersion() { throw new UnsupportedOperationException("Not supported by NCWDatabaseMetaData"); }
    public int getDriverMinorVersion() { throw new UnsupportedOperationException("Not supported by NCWDatabaseMetaData"); }
    public String getDriverName() throws SQLException { throw unsupported(); }
    public String getDriverVersion() throws SQLException { throw unsupported(); }
    public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
    public String getExtraNameCharacters() throws SQLException { throw unsupported(); }
    public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw unsupported(); }
    public String getIdentifierQuoteString() throws SQLException { throw unsupported(); }
    public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
    public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { throw unsupported(); }
    /**
     * The JDBC version questions are refused as well, so a caller cannot use them to decide which
     * interface methods exist.
     */
    public int getJDBCMajorVersion() throws SQLException { throw unsupported(); }
    public int getJDBCMinorVersion() throws SQLException { throw unsupported(); }
    /**
     * The size limits are not known. These throw instead of returning 0, which in JDBC means no
     * limit or an unknown limit.
     */
    public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported(); }
    public int getMaxCatalogNameLength() throws SQLException { throw unsupported(); }
    public int getMaxCharLiteralLength() throws SQLException { throw unsupported(); }
    public int getMaxColumnNameLength() throws SQLException { throw unsupported(); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported(); }
    public int getMaxColumnsInIndex() throws SQLException { throw unsupported(); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported(); }
    public int getMaxColumnsInSelect() throws SQLException { throw unsupported(); }
    public int getMaxColumnsInTable() throws SQLException { throw unsupported(); }
    /**
     * The number of connections the server allows is not reported either.
     */
    public int getMaxConnections() throws SQLException { throw unsupported(); }
    public int getMaxCursorNameLength() throws SQLException { throw unsupported(); }
    public int getMaxIndexLength() throws SQLException { throw unsupported(); }
    public int getMaxProcedureNameLength() throws SQLException { throw unsupported(); }
    public int getMaxRowSize() throws SQLException { throw unsupported(); }
    public int getMaxSchemaNameLength() throws SQLException { throw unsupported(); }
    public int getMaxStatementLength() throws SQLException { throw unsupported(); }
    public int getMaxStatements() throws SQLException { throw unsupported(); }
    public int getMaxTableNameLength() throws SQLException { throw unsupported(); }
    public int getMaxTablesInSelect() throws SQLException { throw unsupported(); }
    public int getMaxUserNameLength() throws SQLException { throw unsupported(); }
    /**
     * The function lists are refused, not returned as empty strings.
     */
    public String getNumericFunctions() throws SQLException { throw unsupported(); }
    public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { throw unsupported(); }
    public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    public String getProcedureTerm() throws SQLException { throw unsupported(); }
    public ResultSet getProcedures(String a, String b, String c) throws SQLException { throw unsupported(); }
    public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw unsupported(); }
    /**
     * Holdability is not reported: getResultSetHoldability throws rather than naming a constant.
     */
    public int getResultSetHoldability() throws SQLException { throw unsupported(); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported(); }
    public String getSQLKeywords() throws SQLException { throw unsupported(); }
    public int getSQLStateType() throws SQLException { throw unsupported(); }
    public String getSchemaTerm() throws SQLException { throw unsupported(); }
    /**
     * Schemas cannot be listed, so a caller has to know the database name it passes to getColumns
     * as schemaPattern.
     */
    public ResultSet getSchemas() throws SQLException { throw unsupported(); }
    public ResultSet getSchemas(String a, String b) throws SQLException { throw unsupported(); }
    public String getSearchStringEscape() throws SQLException { throw unsupported(); }
    public String getStringFunctions() throws SQLException { throw unsupported(); }
    public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw unsupported(); }
    public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw unsupported(); }
    public String getSystemFunctions() throws SQLException { throw unsupported(); }
    public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw unsupported(); }
    public ResultSet getTableTypes() throws SQLException { throw unsupported(); }
    /**
     * Tables cannot be listed. getColumns is the only lookup, and it needs the table name up
     * front.
     */
    public ResultSet getTables(String a, String b, String c, String[] d) throws SQLException { throw unsupported(); }
    public String getTimeDateFunctions() throws SQLException { throw unsupported(); }
    public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
    public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw unsupported(); }
    /**
     * Neither the URL nor the user name of the connection is given out.
     */
    public String getURL() throws SQLException { throw unsupported(); }
    public String getUserName() throws SQLException { throw unsupported(); }
    public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw unsupported(); }
    public boolean insertsAreDetected(int a) throws SQLException { throw unsupported(); }
    public boolean isCatalogAtStart() throws SQLException { throw unsupported(); }
    public boolean isReadOnly() throws SQLException { throw unsupported(); }
    /**
     * isWrapperFor throws instead of answering false, and unwrap below throws for every class, so
     * nothing can be unwrapped from this object through JDBC.
     */
    public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
    public boolean locatorsUpdateCopy() throws SQLException { throw unsupported(); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported(); }
    /**
     * Null sort order is not reported: each of these four questions throws instead of giving an
     * answer.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported(); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported(); }
    public boolean nullsAreSortedHigh() throws SQLException { throw unsupported(); }
    public boolean nullsAreSortedLow() throws SQLException { throw unsupported(); }
    public boolean othersDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
    public boolean othersInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
    public boolean othersUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
    public boolean ownDeletesAreVisible(int a) throws SQLException { throw unsupported(); }
    public boolean ownInsertsAreVisible(int a) throws SQLException { throw unsupported(); }
    public boolean ownUpdatesAreVisible(int a) throws SQLException { throw unsupported(); }
    /**
     * Identifier case rules are not reported, so a caller cannot tell from here how to case the
     * table names it passes to getColumns.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw unsupported(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw unsupported(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    /**
     * Each supports... question that follows throws; none answers true or false.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported(); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported(); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported(); }
    public boolean supportsBatchUpdates() throws SQLException { throw unsupported(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsColumnAliasing() throws SQLException { throw unsupported(); }
    public boolean supportsConvert() throws SQLException { throw unsupported(); }
    public boolean supportsConvert(int a, int b) throws SQLException { throw unsupported(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported(); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported(); }
    public boolean supportsFullOuterJoins() throws SQLException { throw unsupported(); }
    /**
     * Generated keys are not offered, and the question throws.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported(); }
    public boolean supportsGroupBy() throws SQLException { throw unsupported(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported(); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported(); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw unsupported(); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported(); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported(); }
    public boolean supportsMultipleResultSets() throws SQLException { throw unsupported(); }
    public boolean supportsMultipleTransactions() throws SQLException { throw unsupported(); }
    public boolean supportsNamedParameters() throws SQLException { throw unsupported(); }
    public boolean supportsNonNullableColumns() throws SQLException { throw unsupported(); }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported(); }
    public boolean supportsOrderByUnrelated() throws SQLException { throw unsupported(); }
    public boolean supportsOuterJoins() throws SQLException { throw unsupported(); }
    public boolean supportsPositionedDelete() throws SQLException { throw unsupported(); }
    public boolean supportsPositionedUpdate() throws SQLException { throw unsupported(); }
    /**
     * These take ResultSet type, concurrency or holdability constants but throw without looking at
     * them.
     */
    public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { throw unsupported(); }
    public boolean supportsResultSetHoldability(int a) throws SQLException { throw unsupported(); }
    public boolean supportsResultSetType(int a) throws SQLException { throw unsupported(); }
    public boolean supportsSavepoints() throws SQLException { throw unsupported(); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported(); }
    public boolean supportsSelectForUpdate() throws SQLException { throw unsupported(); }
    public boolean supportsStatementPooling() throws SQLException { throw unsupported(); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported(); }
    public boolean supportsStoredProcedures() throws SQLException { throw unsupported(); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported(); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported(); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported(); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported(); }
    /**
     * The isolation level argument is ignored and the call throws.
     */
    public boolean supportsTransactionIsolationLevel(int a) throws SQLException { throw unsupported(); }
    public boolean supportsTransactions() throws SQLException { throw unsupported(); }
    public boolean supportsUnion() throws SQLException { throw unsupported(); }
    public boolean supportsUnionAll() throws SQLException { throw unsupported(); }
    public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
    public boolean updatesAreDetected(int a) throws SQLException { throw unsupported(); }
    public boolean usesLocalFilePerTable() throws SQLException { throw unsupported(); }
    /**
     * No local files are described; this throws like the rest.
     */
    public boolean usesLocalFiles() throws SQLException { throw unsupported(); }
}
