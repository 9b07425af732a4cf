/*
 * Turns the detail section of an event-details Nova into an array of field/value entries plus a
 * pair of column titles, all read through the PathEngine that LwselEventDetails hands in. The path
 * engine must be set before setAlertDetailNova is called, because every extraction goes through
 * it; the object server is only stored here and handed back by its getter. After
 * setAlertDetailNova has run, getAlertFieldsEntries and getTitles return what it built.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.utility.PathEngine;

import java.util.Iterator;
import java.util.List;

public class LwselAlertDetails implements LwselEventDetailsPaths {

  protected LwselAlertFieldsEntry[] _alertFieldsEntries;
  protected PathEngine _pathEngine = null;
  protected LwselAlertFieldsTitles _alertFieldsTitles = null;
  protected NCWDataSource _objectServer = null;

  public LwselAlertDetails() {
  }

  void setObjectServer(NCWDataSource objectServer) {
    _objectServer = objectServer;
  }
  protected NCWDataSource getObjectServer() {
    return _objectServer;
  }

  void setPathEngine(PathEngine pathEngine) {
    _pathEngine = pathEngine;
  }

  protected PathEngine getPathEngine() {
    return _pathEngine;
  }

  void setAlertDetailNova(Nova alertFieldsNova) {
    // Each row Nova under FIELD_DATA_ROW becomes one entry; the array is sized to the row count,
    // so an empty row list yields an empty array rather than null.
    List rows = getPathEngine().getNovaListValues(FIELD_DATA_ROW, alertFieldsNova, true);
    LwselAlertFieldsEntry[] alertFieldsEntries = new LwselAlertFieldsEntry[rows.size()];
    LwselAlertFieldsTitles alertFieldsTitles = new LwselAlertFieldsTitles();
    Iterator iterator = rows.iterator();
    int count = 0;
    Nova rowNova = null;
    String field = null;
    String value = null;

    while (iterator.hasNext()) {

      // count advances in step with the iterator, so entries keep the order in which the path
      // engine returned the rows.
      alertFieldsEntries[count] = new LwselAlertFieldsEntry();
      rowNova = (Nova) iterator.next();
      field = getField(rowNova);
      value = getValue(rowNova);

      alertFieldsEntries[count].setField(field);

      alertFieldsEntries[count].setValue(value);

      count++;

    }

    setAlertFieldsEntries(alertFieldsEntries);

    List titleList = getPathEngine().getNovaListValues(FIELD_DATA_TITLE, alertFieldsNova, true);

    // At least two title entries must be present or get(1) throws; entry 0 becomes the
    // field-column title and entry 1 is stored as the value-column title.
    alertFieldsTitles.setFieldFieldTitle(getFieldFieldTitle( (Nova) titleList.get(0)));
    alertFieldsTitles.setValueFieldTitle(getFieldFieldTitle( (Nova) titleList.get(1)));

    setAlertFieldsTitles(alertFieldsTitles);
  }

  protected String getFieldFieldTitle(Nova alertFieldsTitlesNova) {
    return getPathEngine().getStringValue(FIELD_TITLE_FIELD_TITLE, alertFieldsTitlesNova, true);
  }

  protected String getValueFieldTitle(Nova alertFieldsTitlesNova) {
    return getPathEngine().getStringValue(FIELD_TITLE_FIELD_NAME, alertFieldsTitlesNova, true);
  }

  protected String getField(Nova alertFieldsRowNova) {
    return getPathEngine().getStringValue(FIELD_DATA_ROW_FIELD, alertFieldsRowNova, true);
  }

  protected String getValue(Nova alertFieldsRowNova) {
    return getPathEngine().getStringValue(FIELD_DATA_ROW_VALUE, alertFieldsRowNova, true);
  }

  protected void setAlertFieldsEntries(LwselAlertFieldsEntry[] alertFieldsEntries) {
    _alertFieldsEntries = alertFieldsEntries;
  }

  protected void setAlertFieldsTitles(LwselAlertFieldsTitles alertFieldsTitles) {
    _alertFieldsTitles = alertFieldsTitles;
  }

  public LwselAlertFieldsTitles getTitles() {
    return _alertFieldsTitles;
  }

  public LwselAlertFieldsEntry[] getAlertFieldsEntries() {
    if (_alertFieldsEntries == null)
      ;
    // Stays null until setAlertDetailNova has run.
    return _alertFieldsEntries;
  }



}
