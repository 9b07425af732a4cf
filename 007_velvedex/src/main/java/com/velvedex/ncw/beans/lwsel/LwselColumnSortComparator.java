/*
 * Orders LwselTableRow objects by one column for sorting. The constructor finds the column's
 * position in the row data through LwselFieldIndex. It also gets the field type from the named
 * relational data source's descriptor for the fixed alerts.status table, then stores the sort
 * direction. compare turns both cells into strings. OwnerUID cells are mapped through the row's
 * NCWConversions and compared as text. Other cells are compared by field type as Integer, Double
 * or plain strings, with the order reversed when descending.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.utility.Utility;

import java.util.Comparator;

public class LwselColumnSortComparator
    implements Comparator {
  /**
   * Stays 2 when the data source lookup in the constructor throws, and 2 falls to the default
   * string comparison in compare.
   */
  protected int _fieldType = 2;

  /**
   * Position of the sorted column within each row's getData() array, set once from the view field
   * index of the column name.
   */
  protected int _fieldIndex = 0;

  protected NCWConnectionSessions _connectionSessions = null;

  protected boolean _isAscending = true;

  /** @todo fix static table reference to alerts.status */
  protected NCWTableReference _tableRef = new NCWTableReference("alerts",
      "status");

  protected NCWTableReference getTableReference() {
    return _tableRef;
  }

  public LwselColumnSortComparator(String columnName,
                                   LwselFieldIndex fieldsIndex,
                                   boolean isAscending, String dataSourceName,
                                   NCWConnectionSessions connectionSessions) {
    super();
    NCWTableReference tableRef = getTableReference();
    NCWFieldAddress fieldAddress = new NCWFieldAddress(tableRef, columnName);
    setFieldIndex(fieldsIndex.getViewFieldIndex(columnName));
    setConnectionSessions(connectionSessions);
    // The cast requires the named source to be relational; an NCWDataSourceException is only
    // printed, so the default field type stays and the direction is still set below.
    try {
      NCWDataSource dataSource = NCWDataSourceFactory.getInstance().
          getDataSource(dataSourceName);
      setFieldType( ( (NCWRelationalDataSource) dataSource).
                   getFieldDescriptor(fieldAddress).getFieldType());
    }
    catch (NCWDataSourceException ex) {
      Utility.printStackTrace(ex);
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

  public int compare(Object o1, Object o2) {

    LwselTableRow tableRow1 = (LwselTableRow) o1;
    LwselTableRow tableRow2 = (LwselTableRow) o2;

    String objectValue1 = tableRow1.getData()[getFieldIndex()].toString();
    String objectValue2 = tableRow2.getData()[getFieldIndex()].toString();

    // This check runs on every comparison: when the sorted column is OwnerUID, both raw values are
    // read as integer keys and replaced by their converted text, so the order follows that text
    // rather than the numbers.
    String convertedColumnName = "OwnerUID"; // only one OwnerUID conversion at the moment
    int convertedColumnId = tableRow1.getFieldsIndex().getViewFieldIndex(
        convertedColumnName);
    if(getFieldIndex() == convertedColumnId){
       NCWConversions conversions = tableRow1.getConversions();
       try {
         objectValue1 = getNCWConversion(conversions, convertedColumnName, objectValue1);
         objectValue2 = getNCWConversion(conversions, convertedColumnName, objectValue2);
         if (isAscending()) {
           return objectValue1.compareTo(objectValue2);
         }
         else {
           return objectValue2.compareTo(objectValue1);
         }
       }
       catch (NCWDataSourceConfigException ex) {
         // On a failed conversion lookup the trace is printed and the values fall through to the
         // type-based comparison below.
         ex.printStackTrace();
       }
    }

    // Compare the two field values
    switch (getFieldType()) {
      // Types 0, 5 and 6 parse both values as Integer, so "9" and "10" sort as 9 before 10
      // ascending, where string order would put "10" first.
      case 0:
        return compareInt(objectValue1, objectValue2);

      case 5:
        return compareInt(objectValue1, objectValue2);

      case 6:
        return compareInt(objectValue1, objectValue2);
        // Dates are compared by their numeric value, so more recent
        // dates sort after older ones
      case 8:
        return compareDate(objectValue1, objectValue2);
        // all other types are compared as strings
      default:
        if (isAscending()) {
            return objectValue1.compareTo(objectValue2);
        }
        else{
            return objectValue2.compareTo(objectValue1);
        }
    }
  }

  /**
   * new Integer throws NumberFormatException for non-integer text, and it leaves compare uncaught;
   * swapping the operands, not negating the result, gives descending order.
   */
  protected int compareInt(String val1, String val2) {
    Integer int1 = new Integer(val1);
    Integer int2 = new Integer(val2);
    if (isAscending()) {
      return int1.compareTo(int2);
    }
    else {
      return int2.compareTo(int1);
    }
  }

  protected int compareDouble(String val1, String val2) {
    Double d1 = new Double(val1);
    Double d2 = new Double(val2);
    if (isAscending()) {
      return d1.compareTo(d2);
    }
    else {
      return d2.compareTo(d1);
    }
  }

  /**
   * Date cells are parsed as doubles, so their text must be numeric.
   */
  protected int compareDate(String val1, String val2) {
    return compareDouble(val1, val2);
  }

  public boolean equals(Object o) {
    return super.equals(o);
  }

  protected void setFieldIndex(int fieldIndex) {
    _fieldIndex = fieldIndex;
  }

  protected int getFieldIndex() {
    return _fieldIndex;
  }

  /**
   * Builds the key from the column name and the value parsed as an int, then returns the matching
   * conversion's text; parseInt throws NumberFormatException for non-integer values.
   */
  private String getNCWConversion(NCWConversions conversions,
                                  String convertedColumnName, String value) throws
      NCWDataSourceConfigException {
    NCWConversionKey key = new NCWConversionKey(convertedColumnName,
                                                Integer.parseInt(value));
    NCWConversion conversion = conversions.getConversion(key);
    return conversion.getConversion();
  }
}
