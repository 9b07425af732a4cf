/*
 * Holds one sort column of an XMLView: the field name fixed at construction, an order string that
 * starts as "desc", and a sequence number that XMLView.getSortColumns uses as the column's array
 * slot.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.Constants;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;

public final class XMLSortColumn
    implements SortColumn {
  public XMLSortColumn(XMLView view, String fieldName) {
    this.view = view;
    this.fieldName = fieldName;
  }

  private XMLView view = null;
  private String fieldName = null;
  private String order = "desc";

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

  public String getOrder() {
    return order;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  public View getView() {
    return view;
  }

  /**
   * Returns Constants.ORDER_BY[1] only when order equals it exactly (case-sensitive); any other
   * order, including null, yields entry 0.
   */
  public String getOrderType() {
    int orderBy = 0;
    if (Constants.ORDER_BY[1].equals(order))
      orderBy = 1;
    return Constants.ORDER_BY[orderBy];
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("SortColumn[fieldName=");

    sb.append(fieldName);
    sb.append(", order=");
    sb.append(order);
    sb.append("]");
    return (sb.toString());
  }
}
