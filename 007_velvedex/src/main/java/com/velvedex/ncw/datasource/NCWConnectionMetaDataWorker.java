package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.config.NCWResyncable;
import com.velvedex.ncw.datasource.db.NCWDatabase;
import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTable;
import com.velvedex.ncw.datasource.db.NCWTableDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.datasource.db.NCWUnknownFieldException;
import com.velvedex.wave.utility.Utility;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A class to abstract the access to database's metadata.
 * Field descriptors are looked up in cached results, which are re-read when an unknown field is requested.
 */
public class NCWConnectionMetaDataWorker implements NCWResyncable
{

  /**
   *The cached MetaData data structure.
   * Is mapping from String databaseName to its NCWDatabase.
   * See NCWDatabase.
  */
  protected Map _cachedMetaData = new HashMap();

  /**
   * A DatabaseMetaData instance (from database server).
   * Provides methods to query the metadata about a database.
  */
  protected DatabaseMetaData _databaseMetaData = null;


  public NCWConnectionMetaDataWorker()
  {
  }


  /**
  * returns the db. meta data
  */
  public DatabaseMetaData getMetaData()
  {
    return _databaseMetaData;
  }


  public void setDatabaseMetaData(DatabaseMetaData databaseMetaData)
  {
    _databaseMetaData = databaseMetaData;
  }

  /**
  * Reads the database metadata and stores it in cache.
  */
  public void cacheMetaDataResults()
  {
    _cachedMetaData = readMetaData();
  }

  /**
  * Does the actual reading of the db. meta data (reads it from server)
  */
  private Map readMetaData()
  {

    Map cache = new HashMap();
    try
    {
      // Only the alerts.status table is read; every other database or table is absent from the
      // returned map.
      NCWDatabase db = new NCWDatabase();
      db.setDatabaseName("alerts");

      NCWTable table = new NCWTable();
      table.setTableName("status");
      db.addTable(table);

      NCWTableReference tableRef = new NCWTableReference(
          "alerts", "status");

      // getFieldDescriptors logs metadata errors and returns an empty array, so the table can end
      // up cached with no fields.
      NCWFieldDes[] fieldDescs = getFieldDescriptors(tableRef);

      for (int i = 0; i < fieldDescs.length; i++)
      {
        table.addFieldDescriptor(fieldDescs[i]);
      }

      // The database is keyed by its own name, which is what getFieldDescriptor looks up.
      cache.put(db.getDatabaseName(), db);

      return cache;

    }
    catch (Exception e)
    {
      // On failure the map is returned as far as it was filled, possibly empty, and the caller
      // replaces the cache with it.
      Utility.printStackTrace(e);
    }
    return cache;
  } // end method readMetaData

  /**
  * Returns the FieldDes for a given field. This FieldDes gets retrieved from a metadata cache.
  * If the field is unknown, the metadata is resynced and the lookup is repeated.
  *@param address The address of the field (database.table.field).
  *@return NCWFieldDes  instance
  *@throws NullPointerException if NCWFieldAddress is null or the lookup fails.
  *@throws IllegalArgumentException if NCWFieldAddress does not contain a table reference, database, table and field name
  */
  public NCWFieldDes getFieldDescriptor(NCWFieldAddress address) throws NullPointerException,
      IllegalArgumentException
  {
    //Check for method parameters correctness.
    validateGetFieldDescriptorParams(address);
    NCWTableReference tableRef = address.getTableReference();
    String databaseName = tableRef.getDatabaseName();
    String tableName = tableRef.getTableName();
    String fieldName = address.getField();

    NCWFieldDes fieldDes = null;
    try
    {
      try
      {
        // A database missing from the cache yields null here and a NullPointerException, which the
        // outer catch turns into the documented NullPointerException without a resync.
        NCWTableDes tableDes =
            ((NCWDatabase) _cachedMetaData.get(databaseName)).
            getTable(tableName);
        fieldDes = tableDes.getFieldDescriptor(fieldName);
      }
      catch (NCWUnknownFieldException ex)
      {
        // Only an unknown field triggers a re-read; the lookup is repeated once, and a second miss
        // goes to the outer catch.
        resync();
        NCWTableDes tableDes =
            ((NCWDatabase) _cachedMetaData.get(databaseName)).
            getTable(tableName);
        fieldDes = tableDes.getFieldDescriptor(fieldName);
      }
    }
    catch (Exception e)
    {
      // Every failure, including the retried miss, surfaces to the caller as a bare
      // NullPointerException after logging.
      Utility.printStackTrace(e);
      throw new NullPointerException();
    }
    return fieldDes;
  }

  /**
  * Does the method parameters argument sanity checks for getFieldDescriptor method of this class.
  * @throws NullPointerException if NCWFieldAddress is null.
  * @throws IllegalArgumentException if NCWFieldAddress has no table reference or lacks database, table or field name
  */
  protected void validateGetFieldDescriptorParams(NCWFieldAddress address) throws
      NullPointerException, IllegalArgumentException
  {
    // These checks run before any cache access so bad addresses fail with their own exception
    // types rather than the lookup's NullPointerException.
    if (address == null)
    {
      throw new NullPointerException();
    }
    NCWTableReference tableRef = address.getTableReference();
    if (tableRef == null)
    {
      throw new IllegalArgumentException("Invalid NCWTableReference. Expected table reference!");
    }
    String databaseName = tableRef.getDatabaseName();
    String tableName = tableRef.getTableName();
    String fieldName = address.getField();

    // Empty strings are rejected like null, since an empty name could never match a cached entry.
    if (databaseName == null || "".equals(databaseName) || tableName == null
        || "".equals(tableName) || fieldName == null || "".equals(fieldName))
    {
      throw new IllegalArgumentException(
          "Invalid NCWTableReference. Expected database, table and field name!");
    }
  }

  /**
  * Returns an Array Of NCWFieldDes - all the columns for the table referenced by tableRef. The columns are read from
  * the database metadata.
  *@param tableRef referencing the database.table where to get the fields for.
  *@return Array of all the columns
  *@throws IllegalArgumentException if NCWTableReference is null or does not contain database and table names
  */
  public NCWFieldDes[] getFieldDescriptors(NCWTableReference tableRef) throws NullPointerException,
      IllegalArgumentException
  {
    // Unlike getFieldNames, a null reference here is an IllegalArgumentException, not a
    // NullPointerException.
    if (tableRef == null)
    {
      throw new IllegalArgumentException("Invalid NCWTableReference. Expected table reference!");
    }
    String databaseName = tableRef.getDatabaseName();
    String tableName = tableRef.getTableName();
    if (databaseName == null || "".equals(databaseName) || tableName == null || "".equals(tableName))
    {
      throw new IllegalArgumentException(
          "Invalid NCWTableReference. Expected database and table names!");
    }
    Vector fields = new Vector();
    java.sql.ResultSet resultSet = null;

    try
    {
      DatabaseMetaData dbm = getMetaData();
      // The database name is passed as the schema pattern and the catalog is left null, so
      // matching is by schema and table name patterns.
      resultSet = dbm.getColumns(null, tableRef.getDatabaseName(),
                                 tableRef.getTableName(),
                                 null);
      java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
      rsmd.getColumnCount();
      while (resultSet.next())
      {
        // Columns 1 and 2 of this result set are taken as field name and field type; changing the
        // getColumns call changes what these indexes hold.
        NCWField fieldDes = new NCWField(resultSet.getString(1));
        fieldDes.setFieldType(resultSet.getString(2));
        fields.add(fieldDes);
      }
    }
    catch (SQLException sqle)
    {
      Utility.printStackTrace(sqle);
    }
    catch (Exception ex)
    {
      // Any other failure, such as no metadata set, is only logged, so the caller gets whatever
      // fields were read so far.
      Utility.printStackTrace(ex);
    }
    finally
    {
      if (resultSet != null)
      {
        try
        {
          resultSet.close();
        }
        catch (SQLException sqle1)
        {
          Utility.printStackTrace(sqle1);
        }
      }
    }

    // The array is typed NCWField, a subtype of NCWFieldDes, so the cast to NCWFieldDes[] holds.
    return (NCWFieldDes[]) fields.toArray(new NCWField[fields.size()]);
  } // end method getFieldDescriptors

  /**
  * Returns an Array Of the column names from the table referenced by tableRef. The column names are read from
  * the database metadata.
  * @see getFieldDescriptors (This method returns field descriptors for the columns).
  *@param tableRef referencing the database.table where to get the column names for.
  *@return Array containing all the column names
  *@throws NullPointerException if NCWTableReference is null.
  *@throws IllegalArgumentException if NCWTableReference does not contain database and table names
  */
  public String[] getFieldNames(NCWTableReference tableRef) throws NullPointerException,
      IllegalArgumentException, NCWDataSourceException
  {
    if (tableRef == null)
    {
      throw new NullPointerException();
    }
    String databaseName = tableRef.getDatabaseName();
    String tableName = tableRef.getTableName();
    if (databaseName == null || "".equals(databaseName) || tableName == null || "".equals(tableName))
    {
      throw new IllegalArgumentException(
          "Invalid NCWTableReference. Expected database and table name!");
    }

    Vector fieldNames = new Vector();

    java.sql.ResultSet resultSet = null;

    try
    {
      DatabaseMetaData dbm = getMetaData();
      resultSet = dbm.getColumns(null, tableRef.getDatabaseName(),
                                 tableRef.getTableName(),
                                 null);
      java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
      rsmd.getColumnCount();
      while (resultSet.next())
      {
        // Column 1 is read as the name, matching the name used by getFieldDescriptors.
        fieldNames.add(resultSet.getString(1));
      }
    }
    catch (SQLException e)
    {
      // SQL errors are only logged; an empty or partial array is returned.
      Utility.printStackTrace(e);
    }
    finally
    {
      if (resultSet != null)
      {
        try
        {
          resultSet.close();
        }
        catch (SQLException sqle)
        {
          Utility.printStackTrace(sqle);
        }
      }
    }
    return (String[]) fieldNames.toArray(new String[fieldNames.size()]);

  } // end method getFieldNames()

  /**
  * Tells if a field exists in the database of this connection. It uses the getFieldDescriptor method
  * of this class to do that.
  */
  protected boolean fieldExists(NCWFieldAddress address)
  {
    NCWFieldDes fieldDes = null;
    try
    {
      //Get the NCWFieldDes from the cache.
      fieldDes = getFieldDescriptor(address);
    } //end try
    catch (NullPointerException npe)
    {
      Utility.printStackTrace(npe);
    } // end catch
    catch (IllegalArgumentException iae)
    {
      Utility.printStackTrace(iae);
    }
    // False on any invalid address or failed lookup, since getFieldDescriptor throws rather than
    // returning null.
    return fieldDes != null;
  } // end method fieldExists

  /**
  * Refreshes the cached db meta data by reading it again from the server.
  */
  public void resync() throws NCWDataSourceException
  {

    // The new map is built fully before being swapped in, so readers keep seeing the old cache
    // until the assignment.
    Map cache = readMetaData();

    _cachedMetaData = cache;

  }

}
