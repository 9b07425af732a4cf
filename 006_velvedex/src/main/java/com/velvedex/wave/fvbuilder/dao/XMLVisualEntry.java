/*
 * Describes one column shown by an XMLView: its field name and title, data and title justification
 * (both "centre" at start), a width of 15, and a sequence number that sets its position in
 * XMLView.getVisualEntrys. getFieldType asks the data source named by the view's os setting for
 * the descriptor of this field in the alerts.status table. When that name cannot be resolved, it
 * falls back to the default data source.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.LogFile;

public final class XMLVisualEntry
    implements VisualEntry {

  /**
   * Taken from NCWDataSourceFactory.getInstance at construction and used by getFieldType on each
   * call.
   */
  protected NCWDataSourceFactory ncwDataSourceFactory;

  public XMLVisualEntry(XMLView view, String fieldName) {
    ncwDataSourceFactory = NCWDataSourceFactory.getInstance();
    this.view = view;
    this.fieldName = fieldName;
  }

  private XMLView view = null;
  private String fieldName = null;
  private String fieldTitle = null;
  private String dataJustify = "centre";
  private String titleJustify = "centre";
  private int columnWidth = 15;
  /**
   * The index of this entry in the array from XMLView.getVisualEntrys; every new entry starts at
   * 0.
   */
  private int sequenceNumber = 0;

  public void setSequenceNumber(int num) {
    sequenceNumber = num;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getFieldTitle() {
    return fieldTitle;
  }

  public void setFieldTitle(String fieldTitle) {
    this.fieldTitle = fieldTitle;
  }

  public String getDataJustify() {
    return dataJustify;
  }

  public void setDataJustify(String dataJustify) {
    this.dataJustify = dataJustify;
  }

  public String getTitleJustify() {
    return titleJustify;
  }

  public void setTitleJustify(String titleJustify) {
    this.titleJustify = titleJustify;
  }

  public int getColumnWidth() {
    return columnWidth;
  }

  public void setColumnWidth(int columnWidth) {
    this.columnWidth = columnWidth;
  }

  /**
   * The type is looked up again on each call and is not cached.
   */
  public int getFieldType() {
    String osName = view.getOs();
    NCWDataSource os = null;
    try {
      os = ncwDataSourceFactory.getDataSource(osName);
    }
    catch (NCWDataSourceException osFE) {
      // When the named data source is not found, the default one is used and a warning naming both
      // is logged. If the default also fails, the method returns 2 without a descriptor lookup.
      try {
        os = ncwDataSourceFactory.getDefaultDataSource();
        LogFile.println("WARNING! " +
                        "XMLVisualEntry.getFieldType(): View can not be created/loaded since OS missing: " +
                        osFE.getMessage() + ", setting it to default " +
                        os.getName());
      }
      catch (Exception ie) {
        LogFile.println("XMLVisualEntry: Error getting default os - " +
                        ie.getMessage());
        return 2;
      }
    }
    NCWTableReference tableRef = new NCWTableReference("alerts", "status");
    NCWFieldAddress address = new NCWFieldAddress(tableRef, fieldName);
    // The data source is cast to NCWRelationalDataSource, so a non-relational source throws
    // ClassCastException here.
    NCWFieldDes fieldDes = ( (NCWRelationalDataSource) os).
        getFieldDescriptor(address);
    // fallback type when the field has no descriptor
    int fieldType = 2;

    // With no descriptor the result stays 2, the same value that is returned when no data source
    // is available.
    if (fieldDes != null) {
      fieldType = fieldDes.getFieldType();
    }
    return fieldType;
  }

  public View getView() {
    return view;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("VisualEntry[fieldName=");

    sb.append(fieldName);
    sb.append(", fieldTitle=");
    sb.append(fieldTitle);
    sb.append(", dataJustify=");
    sb.append(dataJustify);
    sb.append(", titleJustify=");
    sb.append(titleJustify);
    sb.append(", columnWidth=");
    sb.append(columnWidth);
    sb.append(", sequenceNumber=");
    sb.append(sequenceNumber);
    sb.append("]");
    return (sb.toString());
  }
}
