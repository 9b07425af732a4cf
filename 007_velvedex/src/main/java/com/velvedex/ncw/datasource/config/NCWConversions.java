package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWUnknownQueryTypeException;
import com.velvedex.wave.utility.ConcurrentHashMap;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds field value conversions.  Used to determine what
 * column values should be converted into more textual forms, rather
 * than showing the underlying numeric or other values.
 * <p/>
 * These conversions are stored using two objects... The key, which is made
 * up of the combination of the column name and its underlying value.  And
 * the conversion itself, which defines what value it should be converted
 * to for us to appear.
 * <br> Only one level of conversion is assumed.  i.e. Once we
 * have obtained the conversion for a particular field and value
 * combination, that is what should appear to the user and no other
 * conversions will be applied against it.
 */
public class NCWConversions
    extends NCWConfigElementContainer
    implements NCWResyncable {

  /**
   * Map containing conversions.  Key is instance of NCWConversionKey
   * containing both a column fieldname and value from datasource.  Value
   * is conversion of field and value when displayed to user.
   */
  protected Map _conversions = new ConcurrentHashMap();

  /**
   * Datasource obtains conversions from following table through
   * following sql query.
   */
  protected static String _sqlQuery
      = "select KeyField,Colname,Value,Conversion from alerts.conversions;";

  public NCWConversions() {
  }

  public Map getConversions() {
    return _conversions;
  }

  /**
   * Keys are compared through NCWConversionKey.equals and hashCode, so a row with the same field
   * and value replaces the earlier one.
   */
  protected void addConversion(NCWConversionKey key, NCWConversion conversion) {
    Utility.monitor(3, "Adding Conversion: " + key.hashCode() + ":" + conversion.getConversion());
    _conversions.put(key, conversion);
  }

  public void removeConversion(NCWConversionKey key, NCWConversion conversion) {
    _conversions.remove(key);
  }

  public NCWConversion getConversion(NCWConversionKey key)
      throws NCWDataSourceConfigException {
    if (key == null) {
      throw new NCWDataSourceConfigException("NCWConversions.getConversion() "
          + "null key passed!");
    }

    // Lookup uses key.hashCode, which comes from the built key string.
    NCWConversion con = (NCWConversion) _conversions.get(key);

    //if null, no conversion have.
    if (con == null) {
      // When no conversion is stored, a fallback is returned that shows the raw value as text,
      // e.g. 5 gives "5"; it is not stored in the map.
      con = new NCWConversion();

      try {
        con.setValue(key.getValue());
      }
      catch (Exception Ex) {
        Utility.printStackTrace(Ex);
      }
      con.setConversion(new StringBuffer().append("").append(key.getValue()).toString());
    }

    return con;
  }

  /**
   * Returns highest numeric value from the datasource that the field on the
   * passed in convertOn can take.  This is useful in a lot of cases, e.g.
   * a pie chart, where it needs to know how many wedge slices it needs to
   * load - this will tell it!
   * <br> Should be noted that this functionality relies on the assumption
   * that the value contained by the convertOn are
   * -1, 0, 1, 2, 3, 4, 5, 6, 7, 8,...
   * therefor if the returned value of -1 then means the no numeric values
   * could be found in datasource.
   */
  public int getMaxConvertedValue(NCWConvertOn convertOn)
      throws NCWDataSourceConfigException {
    if (convertOn == null) {
      throw new NCWDataSourceConfigException("NCWConversions.getMaxConvertedValue() "
          + "null key passed!");
    }

    String field = convertOn.getField();

    // Starting at -1, so -1 is returned when the field has no conversions.
    int maxVal = -1;

    Set keys = _conversions.keySet();
    for (Iterator i = keys.iterator(); i.hasNext();) {
      NCWConversionKey k = (NCWConversionKey) i.next();
      // Matching is by exact, case-sensitive field name; a key with a null field would throw here.
      if (k.getField().equals(field)) {
        //field equals passed in, so get the numeric value and see if its higher
        int val = k.getValue();

        if (val > maxVal) {
          maxVal = val;
        }
      }
    }

    return maxVal;
  }

  /**
   * Returns conversions associated with passed in column value def.
   * Will typically be used by configuration objects to load the
   * visual representation of a particular item.
   */
  public List getConversions(NCWConvertOn convertOn) {
    // A null convertOn throws NullPointerException here, unlike getMaxConvertedValue, and the
    // order of the returned list follows map iteration.
    String field = convertOn.getField();
    ArrayList fieldConversions = new ArrayList();

    Set keys = _conversions.keySet();
    for (Iterator i = keys.iterator(); i.hasNext();) {
      NCWConversionKey k = (NCWConversionKey) i.next();
      if (k.getField().equals(field)) {
        //field equals passed in, so get the conversion and add it too
        //the list.
        NCWConversion conv = (NCWConversion) _conversions.get(k);
        fieldConversions.add(conv);
      }
    }

    return fieldConversions;
  }

  /**
   * Called to resynchronize prvisous conversions.  Causes new set of
   * conversions to be pulled down from db.
   * First deletes the old conversion objects from memory before attempt
   * to obtain the new ones.
   */
  public void resync()
      throws NCWDataSourceException {
    Utility.monitor(2, "NCWConversions.resync() resynchronizing conversions.");

    // Cleared before the availability check, so a missing datasource leaves no conversions. Unlike
    // the other containers this method is not synchronized.
    _conversions.clear();

    NCWDataSource source = getDataSource();
    if (source == null || !source.isInAvailable()) {
      Utility.monitor(2, "NCWConversions resync aborted! "
          + "No available datasource assigned.");
      throw new NCWDataSourceException("No available datasource.");
    }

    NCWSimpleSQLQueryRequest gcq = new NCWSimpleSQLQueryRequest();

    try {
      gcq.setSQL(getSQLQuery());

      NCWSimpleSQLQueryResult rg = (NCWSimpleSQLQueryResult) getDataSource().doQuery(gcq);

      Utility.monitor(2, "NCWConversions.resync() processing results...");

      List v = rg.getResultsList();

      for (Iterator i = v.iterator(); i.hasNext();) {
        Object row[] = (Object[]) i.next();

        NCWConversion c = createConversion(row);
        // A key whose creation failed is null; such a row is skipped and the remaining rows are
        // still added.
        NCWConversionKey k = createConversionKey(row);

        if (k != null)
          addConversion(k, c);
      }

      Utility.monitor(2, "NCWConversions.resync() results processed!");

    }
    catch (NCWUnknownQueryTypeException uqte) {
      Utility.printStackTrace(uqte);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
  }

  protected NCWConversion createConversion(Object row[]) {
    NCWConversion c = new NCWConversion();

    try {
      c.setConversion((String) row[3]);
      c.setValue(((Integer) row[2]));
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
    return c;
  }

  /**
   * Uses Colname in row[1] and Value in row[2]; KeyField in row[0] is not read.
   */
  protected NCWConversionKey createConversionKey(Object row[]) {
    NCWConversionKey k = null;

    try {
      String colname = (String) row[1];
      int val = ((Integer) row[2]).intValue();
      k = new NCWConversionKey(colname, val);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }

    return k;
  }

  protected String getSQLQuery() {
    return _sqlQuery;
  }
}
