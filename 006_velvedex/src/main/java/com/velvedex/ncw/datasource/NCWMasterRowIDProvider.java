package com.velvedex.ncw.datasource;

import com.velvedex.ncw.datasource.db.NCWField;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;

import java.text.MessageFormat;
import java.util.Iterator;

class NCWMasterRowIDProvider
{
  /**
   * The SQL template to use to query for master serial numbers. The template
   * contains five parameters that must be resolved by using MessageFormat.
   * <p/>
   * 1st - the associated alerts table's field that contains the master serial
   * numbers (MasterSerial)
   * <p/>
   * 2nd - the database containing the table (alerts)
   * <p/>
   * 3rd  - the table to select master serials from (status)
   * <p/>
   * 4th - the associated alerts table's field that contains the serial number
   * that is associated with the master serial number (Serial)
   * <p/>
   * 5th - list of associated alerts table Serial values for whom the master
   * serial numbers will be selected
   */

  protected String _sql = "select {0} from {1}.{2} where {3} in ( {4} );";
  protected NCWTableReference _tableRef = new NCWTableReference("alerts",
      "status");
  protected NCWFieldDes _masterFieldDes = new NCWField("MasterSerial");
  protected NCWFieldDes _associatedFieldDes = new NCWField("Serial");

  public NCWMasterRowIDProvider()
  {

  }

  public void setMasterField(NCWFieldDes fieldDes)
  {
    _masterFieldDes = fieldDes;
  }

  public NCWFieldDes getMasterField()
  {
    return _masterFieldDes;
  }

  /**
   * Sets the assoicated field that contains values that are assoicated with
   * their associated master field. For example, in the disambiguated case the
   * associated field is "Serial."
   */
  public void setAssociatedField(NCWFieldDes fieldDes)
  {
    _associatedFieldDes = fieldDes;
  }

  public NCWFieldDes getAssociatedField()
  {
    return _associatedFieldDes;
  }

  public void setTableReference(NCWTableReference tableRef)
  {
    _tableRef = tableRef;
  }

  public NCWTableReference getTableReference()
  {
    return _tableRef;
  }

  Object[] getMasterRowIDs(Object[] associateRowIds, NCWDataSource dataSource)
      throws Exception
  {
    if (associateRowIds.length == 0)
    {
      return null;
    }

    String associatedRowListStr = "";
    for (int i = 0; i < associateRowIds.length; i++)
    {
      associatedRowListStr = associatedRowListStr + associateRowIds[i];
      if (i < associateRowIds.length - 1)
      {
        associatedRowListStr = associatedRowListStr + ",";
      }
    }
    //query master IDs using associated row ids and master and associated
    //field de scriptors and table reference

    Object[] args =
        {
        _masterFieldDes.getFieldName(),
        _tableRef.getDatabaseName(), _tableRef.getTableName(),
        _associatedFieldDes.getFieldName(),
        associatedRowListStr
    };

    String finalSQL = MessageFormat.format(_sql, args);
    NCWSimpleSQLQueryRequest request = new
        NCWSimpleSQLQueryRequest(finalSQL);
    NCWSimpleSQLQueryResult results = (NCWSimpleSQLQueryResult) dataSource.
        doQuery(request);
    Object[] resultsArray = new Object[results.getResultsList().size()];
    int j = 0;
    for (Iterator i = results.getResultsList().iterator(); i.hasNext(); ++j)
    {
      resultsArray[j] = ( (Object[]) i.next())[0];
    }
    return resultsArray;
  }
}
