/*
 * Orders LwselTableRow objects by one column so that a table view can be sorted. The constructor
 * resolves the column's position in the row data through LwselFieldIndex and its type code through
 * the data source's field descriptor. compare then picks integer, floating-point or string
 * comparison from that code and swaps the operands when sorting in descending order.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.Utility;

import java.util.Comparator;

public class LwselColumnSortComparator implements Comparator {
  /**
   * Stays 2, which selects plain text comparison, when the descriptor lookup fails in the
   * constructor.
   */
  protected int _fieldType = 2;
  protected int _fieldIndex = 0;
  protected NCWConnectionSessions _connectionSessions = null;
  protected boolean _isAscending = true;
  protected NCWTableReference _tableRef = new NCWTableReference("alerts", "status");

  protected NCWTableReference getTableReference() {
    return _tableRef;
  }

  public LwselColumnSortComparator(String columnName, LwselFieldIndex fieldsIndex, boolean isAscending, String dataSourceName, NCWConnectionSessions connectionSessions) {
    NCWDataSource dataSource = null;
    NCWTableReference tableRef = getTableReference();
    NCWFieldAddress fieldAddress = new NCWFieldAddress(tableRef, columnName);
    setFieldIndex(fieldsIndex.getViewFieldIndex(columnName));
    setConnectionSessions(connectionSessions);

    try {
      dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
      // Only NCWDataSourceException is caught; in that case the trace is printed and the column
      // keeps type 2.
      setFieldType(((NCWRelationalDataSource) dataSource).getFieldDescriptor(fieldAddress).getFieldType());
    }
    catch (NCWDataSourceException e) {
      Utility.printStackTrace(e);
    }
    setAscending(isAscending);
  }

  public void setConnectionSessions(NCWConnectionSessions connectionSessions) {
    _connectionSessions = connectionSessions;
  }

  protected NCWConnectionSessions getConnectionSessions() {
    return _connectionSessions;
  }

  protected void setFieldType(int fieldType) {
    _fieldType = fieldType;
  }

  protected int getFieldType() {
    return _fieldType;
  }

  protected void setAscending(boolean isAscending) {
    _isAscending = isAscending;
  }

  protected boolean isAscending() {
    return _isAscending;
  }

  public int compare(Object object1, Object object2) {
    LwselTableRow row1 = (LwselTableRow) object1;
    LwselTableRow row2 = (LwselTableRow) object2;
    // Both cells are compared through their toString text, so numeric columns are parsed again on
    // every comparison.
    String str1 = row1.getData()[getFieldIndex()].toString();
    String str2 = row2.getData()[getFieldIndex()].toString();

    // Codes 0, 5 and 6 compare as integers and 8 as doubles; for example "9" and "10" put 9 first
    // numerically, whereas the default string branch would put "10" first.
    switch (getFieldType()) {
    case 0:
      return compareInt(str1, str2);
    case 5:
      return compareInt(str1, str2);
    case 6:
      return compareInt(str1, str2);
    case 8:
      return compareDate(str1, str2);
    default:
      if (isAscending()) {
        return str1.compareTo(str2);
      }
      else {
        return str2.compareTo(str1);
      }
    }
  }

  protected int compareInt(String str1, String str2) {
    // Non-integer text makes new Integer throw NumberFormatException, which escapes compare to the
    // caller.
    Integer int1 = new Integer(str1);
    Integer int2 = new Integer(str2);

    // Descending order swaps the operands instead of negating the result.
    if (isAscending()) {
      return int1.compareTo(int2);
    }
    else {
      return int2.compareTo(int1);
    }
  }

  protected int compareDouble(String str1, String str2) {
    Double double1 = new Double(str1);
    Double double2 = new Double(str2);

    if (isAscending()) {
      return double1.compareTo(double2);
    }
    else {
      return double2.compareTo(double1);
    }
  }

  protected int compareDate(String str1, String str2) {
    // Type-8 cells are compared as numbers parsed by Double, so they must hold numeric text.
    return compareDouble(str1, str2);
  }

  public boolean equals(Object object) {
    // Equality stays identity-based, as inherited from Object.
    return super.equals(object);
  }

  protected void setFieldIndex(int fieldIndex) {
    _fieldIndex = fieldIndex;
  }

  protected int getFieldIndex() {
    return _fieldIndex;
  }

}
