package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.utility.NCWKey;
import com.velvedex.wave.utility.Utility;

/**
 * Key/Value pairs.  Where the key is the combined name of the column value on
 *  which we are converting and value is the numeric for which we are
 * substituting.
 * <p/>
 * Base class is used as key of conversions.  Base class is NCWConvertOn,
 * which is interface for DOs that define the item on which a column value
 *  should
 * be converted onto some other format.
 */
public class NCWConversionKey
    extends NCWConvertOn
    implements NCWKey {

  //the key field & value combination.
  protected String _key = "";

  /**
   * Key is the field name joined to the value, e.g. field "Severity" with value 3 gives
   * "Severity3".
   */
  protected int _value = -1;

  public NCWConversionKey() {
    //build the key for use
    buildKey();
  }

  /**
   * A null field is ignored, so the key is then built from an empty field and the value.
   */
  public NCWConversionKey(String field, int value) {
    try {
      setField(field);
      setValue(value);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }
  }

  /**
   * Forms the key used to uniquely identify this conversion key object.
   * If one of the fields is reset, then the key will need to be rebuilt.
   */
  protected void buildKey() {
    // Guards against building a key such as "null5" when no field has been set.
    if (_field == null) {
      _field = "";
    }

    // Concatenation can collide: field "A1" with value 2 and field "A" with value 12 both give
    // "A12".
    _key = _field + _value;
  }

  public void setField(String field)
      throws NullPointerException {
    if (field == null) {
      return;
    }

    super.setField(field);
    //rebuild the _key as have changed one of the fields
    buildKey();

  }

  public void setValue(int value) {
    _value = value;

    //rebuild the _key as have changed one of the fields
    buildKey();
  }

  public int getValue() {
    return _value;
  }

  public int hashCode() {
    return keyValue().hashCode();
  }

  //NCWKey interface method implementation
  public String keyValue() {
    return _key;
  }

  public boolean equals(Object c) {
    boolean ans = false;

    // Equality compares hash codes only, so distinct keys whose strings hash alike count as equal;
    // a null argument throws NullPointerException.
    if (c.hashCode() == hashCode()) {
      ans = true;
    }

    return ans;
  }

}
