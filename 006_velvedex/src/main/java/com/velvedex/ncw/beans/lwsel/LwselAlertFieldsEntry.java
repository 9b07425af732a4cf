/*
 * Mutable holder for one displayed row: the field label and its value as strings, both null until
 * their setters are called.
 */
package com.velvedex.ncw.beans.lwsel;

public class LwselAlertFieldsEntry {

  protected String _field = null;
  protected String _value = null;

  public LwselAlertFieldsEntry() {
  }

  public void setField(String field) {
    _field = field;
  }

  public String getField() {

    return _field;
  }

  public void setValue(String value) {

    _value = value;
  }

  public String getValue() {
    return _value;
  }

}
