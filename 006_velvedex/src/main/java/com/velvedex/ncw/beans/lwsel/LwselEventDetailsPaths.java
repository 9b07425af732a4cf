/*
 * Path expressions that PathEngine evaluates against an alert's Nova: the three section paths
 * start at the alertinfo root, the row and title paths are relative to a section, and the @ names
 * pick attributes from a single row or title node.
 */
package com.velvedex.ncw.beans.lwsel;

public interface LwselEventDetailsPaths {

  public final static String FIELD_DATA = "/alertinfo[1]/alert[1]/fieldData[1]";
  public final static String FIELD_DATA_ROW = "/data[1]/row";
  public final static String FIELD_DATA_ROW_FIELD = "@field";
  public final static String FIELD_DATA_ROW_FIELD_TYPE = "@fieldtype";
  public final static String FIELD_DATA_ROW_VALUE = "@value";
  public final static String FIELD_DATA_TITLE = "/titles[1]/title";
  public final static String FIELD_TITLE_FIELD_TITLE = "@fieldTitle";
  public final static String FIELD_TITLE_FIELD_NAME = "@fieldName";
  public final static String DETAIL_DATA = "/alertinfo[1]/alert[1]/detailData[1]";
  public final static String JOURNAL_DATA = "/alertinfo[1]/alert[1]/journalData[1]";
  public final static String JOURNAL_DATA_ROW = "/data[1]/row";
  public final static String JOURNAL_DATA_ROW_VALUE = "@journal";
  public final static String JOURNAL_TITLE = "/titles[1]/title[1]/@fieldTitle";
}
